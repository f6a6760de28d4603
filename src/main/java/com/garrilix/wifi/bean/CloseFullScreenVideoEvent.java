package com.garrilix.wifi.bean;

/**
 * Posted when a full-screen reward video closes, for the place that asked for it.
 */
public class CloseFullScreenVideoEvent {

    /** The Wi-Fi list's free unlock. */
    public static final int POSITION_NET_WF = 1;

    private final int position;

    public CloseFullScreenVideoEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
