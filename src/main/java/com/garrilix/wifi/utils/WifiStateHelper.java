package com.garrilix.wifi.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.garrilix.wifi.listener.BannerAdListener;

import java.util.function.IntConsumer;

/**
 * Watches a switch for one activity and reports 1 when it is turned on and 3 when it is turned
 * off: the Wi-Fi switch here and in NetworkHelper and WifiWatcher, the location switch in
 * GpsHelper. release() stops it.
 */
public class WifiStateHelper extends BroadcastReceiver {

    private final Activity activity;
    private final IntConsumer callback;

    public WifiStateHelper(Activity activity, BannerAdListener listener) {
        this(activity, WifiManager.WIFI_STATE_CHANGED_ACTION, listener::onWifiStateChanged);
    }

    protected WifiStateHelper(Activity activity, String action, IntConsumer callback) {
        this.activity = activity;
        this.callback = callback;
        activity.registerReceiver(this, new IntentFilter(action));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction())) {
            callback.accept(LocationUtils.isLocationEnabled(context) ? 1 : 3);
            return;
        }
        int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
        if (state == WifiManager.WIFI_STATE_ENABLED) {
            callback.accept(1);
        } else if (state == WifiManager.WIFI_STATE_DISABLED) {
            callback.accept(3);
        }
    }

    public void release() {
        try {
            activity.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }
}
