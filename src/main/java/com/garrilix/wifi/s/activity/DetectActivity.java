package com.garrilix.wifi.s.activity;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;

import com.garrilix.wifi.listener.DetectListener;
import com.garrilix.wifi.s.presenter.DetectPresenter;
import com.garrilix.wifi.s.view.DetectView;
import com.garrilix.wifi.utils.LogUtils;

/**
 * The Wi-Fi security check as a screen of its own, with its back button.
 */
public class DetectActivity extends Activity implements DetectListener {

    private static final String TAG = "DetectActivity";
    private DetectView detectView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DetectPresenter presenter = new DetectPresenter(this);
        detectView = new DetectView(this, presenter, this, false, false);
        presenter.attachView(detectView);
        detectView.onCreate(savedInstanceState);
        setContentView(detectView.getView());
        detectView.tryLoadBannerAd();
    }

    @Override
    protected void onDestroy() {
        detectView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void startScan() {
        ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).startScan();
    }

    @Override
    public void onCountDownStarted() {
        LogUtils.log(TAG, "repair countdown started");
    }
}
