package com.garrilix.wifi.s.presenter;

import android.content.Context;

import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.BannerAdInfo;
import com.garrilix.wifi.bean.WiFiSafeBean;
import com.garrilix.wifi.s.view.DetectView;

import java.util.Collections;
import java.util.List;

/**
 * Feeds the security check: its banner ad and the outcome of its scan.
 */
public class DetectPresenter {

    private final Context context;
    private DetectView view;

    public DetectPresenter(Context context) {
        this.context = context;
    }

    public void attachView(DetectView view) {
        this.view = view;
    }

    /**
     * Ad stand-in: no ad service can be reached here, so this hands the view one fixed banner
     * whose page is blank.
     */
    public void loadBannerAd() {
        view.onBannerAdLoaded(Collections.singletonList(
                new BannerAdInfo(context.getString(R.string.detect_banner_ad_title), "about:blank", 10, false)));
    }

    /**
     * Shows the result with the number of items that are not safe.
     */
    public void reportScanResult(List<WiFiSafeBean.SafeListBean> list) {
        int unsafe = 0;
        for (WiFiSafeBean.SafeListBean bean : list) {
            if (!bean.isStatus()) {
                unsafe++;
            }
        }
        view.showResult(unsafe);
    }
}
