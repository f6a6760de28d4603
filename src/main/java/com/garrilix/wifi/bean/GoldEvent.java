package com.garrilix.wifi.bean;

/**
 * The places in the app that a reward task or a rewarded page belongs to.
 */
public class GoldEvent {

    public static final int POSITION_WIFI_LIST = 1;
    public static final int POSITION_WITH_DRAW = 2;
}
