package com.garrilix.wifi.listener;

import com.garrilix.wifi.bean.BannerAdInfo;

import java.util.List;

/**
 * Callbacks of the ad presenter and of the switch watchers; state 1 means switched on, 3 switched
 * off. Each implementer overrides only the ones it gets.
 */
public interface BannerAdListener {

    default void onBannerAdLoaded(List<BannerAdInfo> bannerAdInfoList) {
    }

    default void onWifiStateChanged(int state) {
    }

    default void onStepChanged(int step) {
    }

    default void onStateChanged(int state) {
    }
}
