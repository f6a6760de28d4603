package com.garrilix.wifi.bean;

/**
 * Posted when the market list refreshes, for the host to reread its tab configuration.
 */
public class TabConfigEvent {
}
