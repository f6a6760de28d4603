package com.garrilix.wifi.bean;

/**
 * A line of text in the security check's list.
 */
public class WifiDetectBean {

    private final String title;

    public WifiDetectBean(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
