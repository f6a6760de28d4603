package com.garrilix.wifi.utils;

import android.app.Activity;
import android.net.wifi.WifiManager;

import com.garrilix.wifi.listener.DetectCallback;

/**
 * Reports the Wi-Fi switch to DetectCallback.updateWifiLayout.
 */
public class WifiWatcher extends WifiStateHelper {

    public WifiWatcher(Activity activity, DetectCallback callback) {
        super(activity, WifiManager.WIFI_STATE_CHANGED_ACTION, callback::updateWifiLayout);
    }
}
