package com.garrilix.wifi.bean;

/**
 * One item of a feature grid. The server's items carry type, title (an icon URL) and describe
 * (the label); the app's own items carry type, title (the label) and an icon resource.
 */
public class StrBean {

    private String type;
    private String title;
    private String describe;
    private int iconRes;

    public StrBean(String type, String title, int iconRes) {
        this.type = type;
        this.title = title;
        this.iconRes = iconRes;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getDescribe() {
        return describe;
    }

    public int getIconRes() {
        return iconRes;
    }
}
