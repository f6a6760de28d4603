package com.garrilix.wifi.v.sample.bean;

import android.content.Context;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garrilix.AppApplication;
import com.garrilix.wifi.R;

import java.io.Serializable;

/**
 * One Wi-Fi network of the list: built from a scan result or a saved configuration, it knows its
 * security, its signal, its saved configuration and, for the current connection, its state.
 */
public class AccessPoint implements Comparable<AccessPoint>, Serializable {

    public static final int SECURITY_NONE = 0;
    public static final int SECURITY_WEP = 1;
    public static final int SECURITY_PSK = 2;
    public static final int SECURITY_EAP = 3;

    public String ssid;
    public int security;
    public boolean secured;
    public int level;
    private int rssi;
    /** Secured and not saved: the point the app offers to unlock for free. */
    public boolean free;
    public int failCount;
    public transient WifiConfiguration config;
    private transient Context context;
    private String password;
    private boolean forgotten;
    private NetworkInfo.DetailedState state;

    public AccessPoint(Context context, ScanResult result) {
        this.context = context;
        ssid = result.SSID;
        security = result.capabilities.contains("WEP") ? SECURITY_WEP
                : result.capabilities.contains("PSK") ? SECURITY_PSK
                : result.capabilities.contains("EAP") ? SECURITY_EAP : SECURITY_NONE;
        secured = security != SECURITY_NONE;
        rssi = result.level;
        level = WifiManager.calculateSignalLevel(rssi, 4);
        free = secured;
    }

    public AccessPoint(WifiConfiguration config) {
        ssid = config.SSID == null ? "" : config.SSID.replaceAll("^\"|\"$", "");
        security = config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK) ? SECURITY_PSK
                : config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP) ? SECURITY_EAP
                : config.wepKeys[0] != null ? SECURITY_WEP : SECURITY_NONE;
        secured = security != SECURITY_NONE;
        setConfig(config);
    }

    public String getSsid() {
        return ssid;
    }

    /** The SSID in quotes, as WifiConfiguration.SSID holds it. */
    public String getQuotedSsid() {
        return "\"" + ssid + "\"";
    }

    public void setConfig(WifiConfiguration config) {
        this.config = config;
        free = secured && config == null;
    }

    public boolean isSaved() {
        return !forgotten && config != null && config.networkId != -1;
    }

    public void setForgotten(boolean forgotten) {
        this.forgotten = forgotten;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Keeps a saved configuration; otherwise makes one for an open, WEP or PSK network with the
     * password given.
     */
    public void buildConfig() {
        if (isSaved()) {
            return;
        }
        WifiConfiguration wifiConfig = new WifiConfiguration();
        wifiConfig.SSID = getQuotedSsid();
        if (security == SECURITY_NONE || security == SECURITY_WEP) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (security == SECURITY_WEP) {
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            wifiConfig.wepKeys[0] = password != null && password.matches("[0-9A-Fa-f]{10}|[0-9A-Fa-f]{26}|[0-9A-Fa-f]{58}")
                    ? password : "\"" + password + "\"";
            wifiConfig.wepTxKeyIndex = 0;
        } else if (security == SECURITY_PSK) {
            wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wifiConfig.preSharedKey = password != null && password.matches("[0-9A-Fa-f]{64}")
                    ? password : "\"" + password + "\"";
        }
        config = wifiConfig;
    }

    /**
     * Takes the state of the current connection when this is its point, matched by network id or
     * SSID, and clears it otherwise. Returns true when this point's state changed.
     */
    public boolean update(WifiConfiguration current, WifiInfo info, NetworkInfo networkInfo) {
        boolean active = info != null && ((current != null && current.networkId == info.getNetworkId()
                && getQuotedSsid().equals(current.SSID))
                || getQuotedSsid().equals(info.getSSID()) || ssid.equals(info.getSSID()));
        NetworkInfo.DetailedState newState = active && networkInfo != null ? networkInfo.getDetailedState() : null;
        if (newState == state) {
            return false;
        }
        state = newState;
        return true;
    }

    public String getStatusText() {
        Context ctx = context != null ? context : AppApplication.getContext();
        if (state == null) {
            return isSaved() ? ctx.getString(R.string.network_wifi_status_saved) : "";
        }
        switch (state) {
            case CONNECTED:
                return ctx.getString(R.string.network_wifi_status_connected);
            case VERIFYING_POOR_LINK:
            case CAPTIVE_PORTAL_CHECK:
                return ctx.getString(R.string.network_wifi_status_connected_no_internet);
            case AUTHENTICATING:
                return ctx.getString(R.string.network_wifi_status_authenticating);
            case OBTAINING_IPADDR:
                return ctx.getString(R.string.network_wifi_status_obtaining_ip_address);
            case SCANNING:
            case CONNECTING:
                return ctx.getString(R.string.network_wifi_status_connecting);
            case FAILED:
            case BLOCKED:
                return ctx.getString(R.string.network_wifi_status_failed);
            default:
                return ctx.getString(R.string.network_wifi_status_disconnected);
        }
    }

    private boolean isConnected() {
        return state == NetworkInfo.DetailedState.CONNECTED;
    }

    /** Connected first, then saved, then the stronger signal, then by SSID. */
    @Override
    public int compareTo(AccessPoint other) {
        if (isConnected() != other.isConnected()) {
            return isConnected() ? -1 : 1;
        }
        if (isSaved() != other.isSaved()) {
            return isSaved() ? -1 : 1;
        }
        if (rssi != other.rssi) {
            return other.rssi - rssi;
        }
        return ssid.compareToIgnoreCase(other.ssid);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AccessPoint && ssid.equals(((AccessPoint) o).ssid)
                && security == ((AccessPoint) o).security;
    }

    @Override
    public int hashCode() {
        return ssid.hashCode() * 31 + security;
    }
}
