package com.garrilix.wifi.bean;

/**
 * A repair record: the network, when it was repaired (ms since the epoch) and the outcome.
 */
public class WiFiRepairBean {

    private final String ssid;
    private final long time;
    private final int status;

    public WiFiRepairBean(String ssid, long time, int status) {
        this.ssid = ssid;
        this.time = time;
        this.status = status;
    }

    public String getSsid() {
        return ssid;
    }

    public long getTime() {
        return time;
    }

    public int getStatus() {
        return status;
    }
}
