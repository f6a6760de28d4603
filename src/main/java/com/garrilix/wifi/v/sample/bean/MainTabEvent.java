package com.garrilix.wifi.v.sample.bean;

/**
 * Asks the main screen to switch to a tab.
 */
public class MainTabEvent {

    private final int tab;

    public MainTabEvent(int tab) {
        this.tab = tab;
    }

    public int getTab() {
        return tab;
    }
}
