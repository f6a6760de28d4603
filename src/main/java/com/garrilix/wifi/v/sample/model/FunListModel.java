package com.garrilix.wifi.v.sample.model;

import com.garrilix.wifi.bean.WiFiTextBean;
import com.garrilix.wifi.listener.DataCallback;
import com.garrilix.wifi.utils.ServerApi;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Loads the feature list of the Wi-Fi list screen from the server.
 */
public class FunListModel {

    private final DataCallback callback;

    public FunListModel(DataCallback callback) {
        this.callback = callback;
    }

    public void load(String sid) {
        ServerApi.<List<WiFiTextBean>>get("funList", new TypeToken<List<WiFiTextBean>>() {
        }.getType(), "sid", sid).subscribe(list -> callback.onSuccess(list, 0),
                e -> callback.onFailure(e.getMessage(), -1));
    }
}
