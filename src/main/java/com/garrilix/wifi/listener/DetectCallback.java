package com.garrilix.wifi.listener;

import com.garrilix.wifi.bean.WiFiSafeBean;

import java.util.List;

/**
 * What the security check screen is told: the Wi-Fi switch, the check items from the server, or
 * the server's error.
 */
public interface DetectCallback {

    void updateWifiLayout(int state);

    void onDataLoaded(List<WiFiSafeBean.SafeDataBean> safeDataList);

    void onError(int errCode, String errMsg);
}
