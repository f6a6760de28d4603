package com.garrilix.wifi.v.sample;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garrilix.wifi.R;
import com.garrilix.wifi.listener.DetectListener;
import com.garrilix.wifi.s.presenter.DetectPresenter;
import com.garrilix.wifi.s.view.DetectView;
import com.garrilix.wifi.v.sample.bean.AccessPoint;
import com.garrilix.wifi.v.sample.bean.MainTabEvent;
import com.garrilix.wifi.v.sample.fragment.WiFiListFragment;
import com.garrilix.wifi.v.sample.utils.WiFiListHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;

/**
 * The launcher: tab 0 the Wi-Fi list, tab 1 the security check, switched by the tab bar and by
 * MainTabEvent. Its status line shows WiFiListHelper's status code and network count.
 */
public class MainActivity extends Activity implements WiFiListHelper.StatusListener, DetectListener {

    private WiFiListHelper wifiListHelper;
    private DetectView detectView;
    private Fragment listFragment;
    private TextView statusText;
    private int status;
    private int networkCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        statusText = findViewById(R.id.statusTv);
        listFragment = createListFragment();
        getFragmentManager().beginTransaction().add(R.id.listContainer, listFragment).commit();
        DetectPresenter presenter = new DetectPresenter(this);
        detectView = new DetectView(this, presenter, this, true, false);
        presenter.attachView(detectView);
        detectView.onCreate(savedInstanceState);
        ((ViewGroup) findViewById(R.id.detectContainer)).addView(detectView.getView());
        findViewById(R.id.tabWifi).setOnClickListener(v -> showTab(0));
        findViewById(R.id.tabDetect).setOnClickListener(v -> showTab(1));
        EventBus.getDefault().register(this);
        wifiListHelper = new WiFiListHelper(this, this);
    }

    protected Fragment createListFragment() {
        return WiFiListFragment.newInstance();
    }

    public void showTab(int tab) {
        if (tab == 0) {
            getFragmentManager().beginTransaction().show(listFragment).commit();
        } else {
            getFragmentManager().beginTransaction().hide(listFragment).commit();
            detectView.tryLoadBannerAd();
        }
        findViewById(R.id.listContainer).setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        findViewById(R.id.detectContainer).setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainTabEvent(MainTabEvent event) {
        showTab(event.getTab());
        if (event.getTab() == 1) detectView.scheduleScan();
    }

    @Override
    protected void onStart() {
        super.onStart();
        wifiListHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wifiListHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        wifiListHelper.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        wifiListHelper.onDestroy();
        detectView.onDestroy();
    }

    @Override
    public void onStatusChanged(int status) {
        this.status = status;
        showStatus();
    }

    @Override
    public void onAccessPointsLoaded(List<AccessPoint> accessPoints) {
        networkCount = accessPoints == null ? 0 : accessPoints.size();
        showStatus();
    }

    private void showStatus() {
        statusText.setText(getString(R.string.main_status, status, networkCount));
    }

    @Override
    public void startScan() {
        ((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE)).startScan();
    }

    @Override
    public void onCountDownStarted() {
    }
}
