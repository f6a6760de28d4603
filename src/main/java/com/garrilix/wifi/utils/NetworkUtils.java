package com.garrilix.wifi.utils;

import com.garrilix.AppApplication;

public class NetworkUtils {

    public enum NetworkType {
        NETWORK_WIFI, NETWORK_OTHER
    }

    public static boolean isWifiConnected() {
        return WifiUtils.isWifiConnected(AppApplication.getContext());
    }

    public static NetworkType getNetworkType() {
        return isWifiConnected() ? NetworkType.NETWORK_WIFI : NetworkType.NETWORK_OTHER;
    }
}
