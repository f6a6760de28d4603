package com.garrilix.wifi.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiUtils {

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static WifiInfo getWifiInfo(Context context) {
        return getWifiManager(context).getConnectionInfo();
    }

    /**
     * The SSID of the current connection without its quotes, or "" when there is none.
     */
    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        return info == null || info.getSSID() == null ? "" : unquote(info.getSSID());
    }

    public static String getConnectedSsid(Context context) {
        return getSsid(context);
    }

    public static boolean isWifiEnabled(Context context) {
        return getWifiManager(context).isWifiEnabled();
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Removes every saved configuration whose SSID matches, written with or without quotes.
     */
    public static void removeNetwork(String ssid, Context context) {
        WifiManager manager = getWifiManager(context);
        List<WifiConfiguration> configurations = manager.getConfiguredNetworks();
        if (ssid == null || configurations == null) {
            return;
        }
        for (WifiConfiguration configuration : configurations) {
            if (unquote(ssid).equals(unquote(configuration.SSID))) {
                manager.removeNetwork(configuration.networkId);
            }
        }
    }

    private static String unquote(String ssid) {
        if (ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
