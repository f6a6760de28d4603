package com.garrilix.wifi.listener;

/**
 * What the host of the security check does for it: starting a Wi-Fi scan, and being told that
 * the repair countdown has started.
 */
public interface DetectListener {

    void startScan();

    void onCountDownStarted();
}
