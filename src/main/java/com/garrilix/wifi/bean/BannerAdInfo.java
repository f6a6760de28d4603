package com.garrilix.wifi.bean;

/**
 * One banner ad: its title, the page it opens and the reward rules of that page.
 */
public class BannerAdInfo {

    private String title;
    private String url;
    private int viewTime;
    private boolean hasGot;

    public BannerAdInfo(String title, String url, int viewTime, boolean hasGot) {
        this.title = title;
        this.url = url;
        this.viewTime = viewTime;
        this.hasGot = hasGot;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getViewTime() {
        return viewTime;
    }

    public boolean isHasGot() {
        return hasGot;
    }
}
