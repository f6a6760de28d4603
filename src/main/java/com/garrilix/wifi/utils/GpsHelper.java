package com.garrilix.wifi.utils;

import android.app.Activity;
import android.location.LocationManager;

import com.garrilix.wifi.listener.BannerAdListener;

/**
 * Reports the location switch to onStateChanged.
 */
public class GpsHelper extends WifiStateHelper {

    public GpsHelper(Activity activity, BannerAdListener listener) {
        super(activity, LocationManager.PROVIDERS_CHANGED_ACTION, listener::onStateChanged);
    }
}
