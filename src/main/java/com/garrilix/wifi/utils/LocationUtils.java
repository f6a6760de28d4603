package com.garrilix.wifi.utils;

import android.content.Context;
import android.location.LocationManager;

public class LocationUtils {

    /**
     * True while the device's location switch is on.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isLocationEnabled();
    }
}
