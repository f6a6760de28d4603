package com.garrilix.wifi.bean;

/**
 * Asks the host screen to show the guide stored under this Hawk key.
 */
public class GuideEnableEvent {

    private final String key;

    public GuideEnableEvent(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
