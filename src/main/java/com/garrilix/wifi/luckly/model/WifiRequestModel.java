package com.garrilix.wifi.luckly.model;

import com.garrilix.wifi.bean.WiFiSafeBean;
import com.garrilix.wifi.listener.DetectCallback;
import com.garrilix.wifi.utils.ServerApi;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads the server's check items of one type for the security check.
 */
public class WifiRequestModel {

    private final DetectCallback callback;

    public WifiRequestModel(DetectCallback callback) {
        this.callback = callback;
    }

    public void requestData(String sid, String type) {
        ServerApi.<List<WiFiSafeBean.SafeDataBean>>get("wifiSafe", new TypeToken<List<WiFiSafeBean.SafeDataBean>>() {
        }.getType(), "sid", sid, "type", type).subscribe(callback::onDataLoaded,
                e -> callback.onError(-1, e.getMessage()));
    }
}
