package com.garrilix.wifi.bean;

/**
 * One step of a connection shown in the step dialog. state: 0 waiting, 1 done, 2 failed.
 */
public class WiFiStateBean {

    private final int id;
    private String content;
    private int state;

    public WiFiStateBean(int id, String content, int state) {
        this.id = id;
        this.content = content;
        this.state = state;
    }

    public int getId() {
        return id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
