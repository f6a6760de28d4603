package com.garrilix.wifi.utils;

import android.app.Activity;
import android.net.wifi.WifiManager;

import com.garrilix.wifi.listener.BannerAdListener;

/**
 * Reports the Wi-Fi switch to onStepChanged.
 */
public class NetworkHelper extends WifiStateHelper {

    public NetworkHelper(Activity activity, BannerAdListener listener) {
        super(activity, WifiManager.WIFI_STATE_CHANGED_ACTION, listener::onStepChanged);
    }
}
