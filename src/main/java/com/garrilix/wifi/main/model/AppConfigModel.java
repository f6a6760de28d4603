package com.garrilix.wifi.main.model;

import com.garrilix.wifi.utils.LogUtils;
import com.garrilix.wifi.utils.ServerApi;

/**
 * The app's configuration from the server; appConfig holds the last one loaded, an empty one
 * until then.
 */
public class AppConfigModel {

    public static AppConfigModel appConfig = new AppConfigModel();

    private String user_guid_switch;

    /** Which guides the market list shows, e.g. "1_2". */
    public String getUser_guid_switch() {
        return user_guid_switch;
    }

    public static void load(String sid) {
        ServerApi.<AppConfigModel>get("appConfig", AppConfigModel.class, "sid", sid)
                .subscribe(config -> appConfig = config, e -> LogUtils.i("AppConfigModel", "" + e.getMessage()));
    }
}
