/*
 * Drives a Wi-Fi safety check screen: it inflates the layout, asks WifiRequestModel for check data
 * and, when onDataLoaded gets it, runs a scan animation listing the check items. After scanDelay
 * it hands the items to the presenter, and showResult later swaps in a risk or safe result. On a
 * risk result, a countdown ends by saving the SSID to WifiRecordDb and setting needRepair, so
 * later scans mark every item safe. The flags safe, needRepair and resultShown are shared by the
 * click handler, the scan, the result and the Wi-Fi receiver. onCreate must run before getView
 * returns a view, and onDestroy unregisters the receiver that bindViews registers.
 */
package com.garrilix.wifi.s.view;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.AppApplication;
import com.garrilix.base.XLinearLayoutManager;
import com.garrilix.thread.DelayTask;
import com.garrilix.thread.ThreadUtils;
import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.BannerAdInfo;
import com.garrilix.wifi.bean.GoldEvent;
import com.garrilix.wifi.bean.GuideEnableEvent;
import com.garrilix.wifi.bean.WiFiRepairBean;
import com.garrilix.wifi.bean.WiFiSafeBean;
import com.garrilix.wifi.bean.WifiDetectBean;
import com.garrilix.wifi.listener.BannerAdListener;
import com.garrilix.wifi.listener.DetectCallback;
import com.garrilix.wifi.listener.DetectListener;
import com.garrilix.wifi.luckly.model.WifiRequestModel;
import com.garrilix.wifi.main.activity.HomeActivity;
import com.garrilix.wifi.s.presenter.DetectPresenter;
import com.garrilix.wifi.utils.LogUtils;
import com.garrilix.wifi.utils.ParamUtils;
import com.garrilix.wifi.utils.ToastUtils;
import com.garrilix.wifi.utils.WifiUtils;
import com.garrilix.wifi.utils.WifiWatcher;
import com.garrilix.wifi.utils.db.WifiRecordDb;
import com.garrilix.wifi.v.sample.MainActivity;
import com.garrilix.wifi.v.sample.bean.MainTabEvent;
import com.garrilix.wifi.view.BannerAdView;
import com.garrilix.wifi.web.X5WebViewActivity;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.multitype.MultiTypeAdapter;

/**
 * Wifi安全检测页面
 */
public class DetectView implements View.OnClickListener , DetectCallback, BannerAdListener {

    /**
     * Tag for every LogUtils call here, including those made from the inner receiver.
     */
    private String logTag = "WifiDetectView";

    /**
     * Backing list of the adapter; startScanning clears and refills it with the check entries, and
     * insertBannerAd may place the banner at index 0.
     */
    private List<Object> items = new ArrayList<>();
    private Activity activity;
    private WifiRecordDb dbHelper;
    private RelativeLayout wifiLayout;
    private RelativeLayout noWifiLayout;
    private RelativeLayout topLayout;
    private TextView actionButton;
    private LottieAnimationView scanAnimation;
    private FrameLayout scanLayout;
    private TextView scanText;
    private FrameLayout resultLayout;
    private TextView statusText;
    private ImageView statusIcon;
    private RecyclerView recyclerView;
    private MultiTypeAdapter adapter;
    private CountDownTimer countDownTimer;
    /**
     * Guards startCountDown so a second countdown is not started while one runs; cancelTimer
     * resets it along with countDownTimer.
     */
    private boolean timerRunning;
    /**
     * When true, the action button starts a rescan; onDataLoaded's delayed task also calls
     * startScan only while it is true.
     */
    private boolean safe = false;
    /**
     * Number shown in brackets on the button; showResult sets it to 3 and each tick decrements it
     * after drawing it.
     */
    private int countdown;
    /**
     * Set when the risk countdown finishes; the next scan then forces every item safe, and
     * showResult picks entry 2 instead of entry 3.
     */
    private boolean needRepair;
    private WifiWatcher wifiWatcher;
    private WifiChangeReceiver wifiReceiver;
    private boolean wifiConnected;
    /**
     * The receiver only shows the unknown status once a result has appeared, so a network change
     * during a scan leaves the scan screen alone.
     */
    private boolean resultShown; //标记结果界面是否已经显示过
    /**
     * Entry 0 gives the scanning title and the list of check items; showResult reads the later
     * entries.
     */
    private List<WiFiSafeBean.SafeDataBean> safeDataList;
    private FrameLayout rootView;
    private DetectPresenter presenter;
    private DetectListener detectListener;
    /**
     * Makes tryLoadBannerAd ask the presenter at most once per instance.
     */
    private boolean dataRequested;
    private BannerAdView bannerAdView;
    private BannerAdInfo bannerAdInfo;
    /**
     * Milliseconds between listing the items and reporting them to the presenter; chosen once in
     * bindViews.
     */
    private int scanDelay;
    private boolean hideBack;
    private boolean showGuide;//是否显示引导页

    /**
     * Only stores its arguments; no view exists until onCreate.
     */
    public DetectView(Activity activity, DetectPresenter presenter, DetectListener detectListener, boolean hideBack, boolean showGuide) {
        this.activity = activity;
        this.presenter = presenter;
        this.detectListener = detectListener;
        this.hideBack = hideBack;
        this.showGuide = showGuide;
    }

    /**
     * With a null activity nothing is built and getView keeps returning null. startScanning
     * null-checks each view it touches, so onDataLoaded is tolerated even if it arrives before
     * bindViews has run.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (activity == null) return;

        dbHelper = new WifiRecordDb(activity);
        rootView = (FrameLayout) LayoutInflater.from(activity).inflate(R.layout.wifi_detect_view, null);
        requestNetworkData();
        bindViews();
    }

    /**
     * 更新WIFI布局
     */
    @Override
    public void updateWifiLayout(int state){
        // State 1 shows the Wi-Fi layout and 3 the no-Wi-Fi layout; any other value, or a call
        // before bindViews, changes nothing.
        if (noWifiLayout != null && wifiLayout != null){
            switch (state){
                case 1:
                    noWifiLayout.setVisibility(View.GONE);
                    wifiLayout.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    noWifiLayout.setVisibility(View.VISIBLE);
                    wifiLayout.setVisibility(View.GONE);
                    break;
            }
        }
    }

    /**
     * Maps each item class to its binder: check rows, SafeListBean rows and the banner row.
     */
    private void setupAdapter(){
        adapter = new MultiTypeAdapter();
        adapter.register(WifiDetectBean.class, new WifiDetectItemBinder());
        adapter.register(WiFiSafeBean.SafeListBean.class, new SafeListItemBinder());
        adapter.register(BannerAdInfo.class,new BannerAdItemBinder());

        recyclerView.setAdapter(adapter);
    }

    /**
     * Full reload used after the list is rebuilt, then jumps back to the top row.
     */
    private void refreshAdapter(){
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) {
        LogUtils.log(logTag, "errCode = " + errCode + " errMsg = " + errMsg);
    }

    /**
     * Sets safe and clears needRepair, so the next button tap rescans instead of going to the
     * repair tab.
     */
    private void showUnknownStatus() {
        if (isActivityGone() || statusIcon == null || statusText == null || actionButton == null) return;
        if (topLayout != null) {
            needRepair = false;
            safe = true;
            topLayout.setBackgroundColor(Color.parseColor("#FEB838"));
            statusIcon.setImageResource(R.mipmap.wifi_safe_unknow);
            statusText.setText("当前WiFi状态未知");
            actionButton.setTextColor(Color.parseColor("#FEB838"));
            actionButton.setText("重新优化");
        }
    }

    /**
     * Does nothing when ads are disabled or no banner has loaded yet; only the new first row is
     * announced to the adapter, not a full reload.
     */
    private void insertBannerAd(){
        if (AppApplication.adDisabled) return;
        if (bannerAdInfo != null){
            items.add(0,bannerAdInfo);
            if (adapter != null){
                adapter.setItems(items);
                adapter.notifyItemInserted(0);
            }
            if (recyclerView != null){
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Rebinds a single row; ignored once the activity is finishing or destroyed.
     */
    public void refreshItem(int position) {
        if (isActivityGone()) return;
        if (adapter != null) {
            adapter.notifyItemChanged(position);
        }
    }

    private void requestNetworkData() {
        // Passes this view to WifiRequestModel as the receiver of the response.
        new WifiRequestModel(this).requestData(ParamUtils.get("sid",activity),"8");
    }

    /**
     * A null list is stored and stops here, so no scan starts. On the very first detection
     * KEY_FIRST_DETECT defaults to true and is cleared without calling the listener; on later ones
     * detectListener.startScan runs 1500 ms after the scan starts, provided safe is still true
     * then.
     */
    public void onDataLoaded(List<WiFiSafeBean.SafeDataBean> safeDataList) {
        this.safeDataList = safeDataList;
        if (safeDataList == null) return;
        startScanning();
        if (Hawk.get("KEY_FIRST_DETECT",true)) {
            Hawk.put("KEY_FIRST_DETECT",false);
        } else {
            ThreadUtils.postDelayed(new DelayTask() {
                @Override
                public void run() {
                    if (isActivityGone()) return;
                    if (detectListener != null && safe ) {
                        detectListener.startScan();
                    }
                }
            }, 1500);
        }
    }

    @Override
    public void onClick(View v) {
        // Both back buttons share the back_iv id and land in the first case.
        switch (v.getId()) {
            case R.id.back_iv:
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            case R.id.buttonTv:
                // After a repair, the tap leaves any activity other than MainActivity or
                // HomeActivity and posts MainTabEvent(1); otherwise a safe state rescans. During a
                // risk result neither flag is set, so the tap does nothing.
                if (needRepair) {
                    if (!(activity instanceof MainActivity) && !(activity instanceof HomeActivity)&& activity != null) {
                        activity.finish();
                    }
                    needRepair = false;
                    actionButton.setText("重新优化");
                    EventBus.getDefault().post(new MainTabEvent(1));
                } else if (safe) {
                    // 重新扫描WiFi
                    if (WifiUtils.isWifiEnabled(activity)) {
                        startScanning();
                        // Same 1500 ms wait as in onDataLoaded before notifying the listener.
                        ThreadUtils.postDelayed(new DelayTask() {
                            @Override
                            public void run() {
                                if (isActivityGone()) return;
                                if (detectListener != null) {
                                    detectListener.startScan();
                                }
                            }
                        }, 1500);
                    } else {
                        ToastUtils.show("请开启WiFi后再进行检查！");
                    }
                }
                break;
        }
    }

    // 找到目标ID
    private void bindViews() {
        // Requires rootView from onCreate, and assumes every id exists in the layout, since none
        // of the results is null-checked.
        wifiLayout = rootView.findViewById(R.id.wifiLay);
        noWifiLayout = rootView.findViewById(R.id.no_wifi_lay);
        topLayout = rootView.findViewById(R.id.topLay);
        ImageView backIv = rootView.findViewById(R.id.back_iv);
        scanAnimation = rootView.findViewById(R.id.animationIv);
        statusIcon = rootView.findViewById(R.id.animationFinishIv);
        scanLayout = rootView.findViewById(R.id.scanLay);
        scanText = rootView.findViewById(R.id.scanTv);
        resultLayout = rootView.findViewById(R.id.resultLay);
        statusText = rootView.findViewById(R.id.wifi_detect_tv);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        actionButton = rootView.findViewById(R.id.buttonTv);

        // The no-Wi-Fi layout has its own back_iv, looked up inside it so both back buttons are
        // wired; hideBack hides only backIv.
        View viewBack = noWifiLayout.findViewById(R.id.back_iv);

        actionButton.setOnClickListener(this);
        backIv.setOnClickListener(this);
        viewBack.setOnClickListener(this);

        recyclerView.setLayoutManager(new XLinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        setupAdapter();
        if (hideBack){
            backIv.setVisibility(View.GONE);
        }

        // Reads the same first-detection flag that onDataLoaded clears later: a first check
        // reports after 300 to 999 ms, later checks after 6000 to 8999 ms.
        if (Hawk.get("KEY_FIRST_DETECT",true)) {
            scanDelay = randomInRange(300, 1000);
        } else {
            scanDelay = randomInRange(6000, 9000);
        }

        // Initial layout follows whether Wi-Fi is enabled; the guide event is posted only for the
        // disabled case here.
        if (!WifiUtils.isWifiEnabled(activity)) {
            noWifiLayout.setVisibility(View.VISIBLE);
            wifiLayout.setVisibility(View.GONE);
            if (showGuide){
                EventBus.getDefault().post(new GuideEnableEvent("KEY_WIFI_GUIDE_0"));
            }
        } else {
            noWifiLayout.setVisibility(View.GONE);
            wifiLayout.setVisibility(View.VISIBLE);
        }
        wifiWatcher = new WifiWatcher(activity, this);
        registerWifiReceiver();
    }

    /**
     * Returns min up to max minus one, because Math.random is below 1; for 300 and 1000 it is 300
     * plus a truncated random fraction of 700. Equal bounds return min.
     */
    private int randomInRange(int min, int max) {
        return min + (int) (Math.random() * (max - min));
    }

    /**
     * Rescans after 300 ms unless the activity has gone by then.
     */
    public void scheduleScan() {
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                if (isActivityGone()) return;
                startScanning();
            }
        }, 300);
    }

    public void tryLoadBannerAd() {
        // If Wi-Fi is off, dataRequested stays false, so a later call can still trigger the load.
        if (!dataRequested && WifiUtils.isWifiEnabled(activity)) {
            dataRequested = true;
            if (presenter != null) presenter.loadBannerAd();
        }
    }
    @Override
    public void onBannerAdLoaded(List<BannerAdInfo> bannerAdInfoList) {
        if (isActivityGone()) return;

        if (bannerAdInfoList == null || bannerAdInfoList.isEmpty()) {
            if (bannerAdView != null) {
                bannerAdView.setVisibility(View.GONE);
            }
            return;
        }
        bannerAdInfo = bannerAdInfoList.get(0);
        if (bannerAdView != null) {
            bannerAdView.setVisibility(View.VISIBLE);
            bannerAdView.setBannerAdInfo(bannerAdInfo);
            bannerAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads bannerAdInfo at click time, so a later load changes where the banner
                    // leads.
                    Intent intent = new Intent(activity, X5WebViewActivity.class);//跳转到web视图页面，显示网站
                    Bundle bundle = new Bundle();
                    bundle.putString("Url", bannerAdInfo.getUrl());
                    bundle.putString("Title", bannerAdInfo.getTitle());
                    bundle.putString("Task", "H5AD");
                    bundle.putInt("ViewTime", bannerAdInfo.getViewTime());
                    bundle.putBoolean("HasGot", bannerAdInfo.isHasGot());
                    bundle.putInt("position", GoldEvent.POSITION_WITH_DRAW);
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            });
        }

    }
    /**
     * Listens only for network state changes; onDestroy unregisters it.
     */
    private void registerWifiReceiver() {
        wifiReceiver = new WifiChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Checked by every delayed task here so that none of them touches views after the activity is
     * finishing or destroyed.
     */
    private boolean isActivityGone() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * Resets the screen to scanning, restarts the animation and rebuilds items from entry 0 of
     * safeDataList. If a repair has happened or the current SSID is in the database, every item is
     * marked safe first. After scanDelay the list goes to presenter.reportScanResult.
     */
    private void startScanning() {
        resultShown = false;
        if (scanLayout != null && resultLayout != null) {
            scanLayout.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
        }
        startAnimation();
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }
        if (recyclerView != null) {
            recyclerView.removeAllViews();
        }
        if (scanText != null && safeDataList != null && !safeDataList.isEmpty()) {
            if (safeDataList.get(0) != null) {
                scanText.setText(safeDataList.get(0).getTitle());
            }
            // The repair text overrides the entry title set just above.
            if (needRepair) {
                scanText.setText("正在进行安全修复");
            }
        }
        // With no entries (none loaded yet), a null first entry or no database, the scanning layout
        // stays up and no result is ever reported.
        if (safeDataList == null || safeDataList.isEmpty() || safeDataList.get(0) == null || dbHelper == null) return;
        final List<WiFiSafeBean.SafeListBean> list = safeDataList.get(0).getList();
        String ssid = WifiUtils.getSsid(activity);
        // The SSID is saved by the countdown's onFinish, so after one completed countdown on a
        // network, later scans there report all items safe.
        boolean isRecord = dbHelper.isRecorded(ssid);
        for (WiFiSafeBean.SafeListBean bean : list) {
            bean.setLoadTime(randomInRange(1, 1));
            // safe is only ever set to true here; without a repair or a record it keeps whatever
            // value the previous result left.
            if (needRepair || isRecord) {
                safe = true;
                if (!bean.isStatus()) {
                    bean.setStatus(true);
                    bean.setStatus_text("安全");
                }
            }
        }

        // The same bean objects as in safeDataList are added, so statuses forced safe above stay
        // forced in later scans.
        items.addAll(list);
        refreshAdapter();
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                if (isActivityGone()) return;
                if (presenter != null) {
                    presenter.reportScanResult(list);
                }
            }
        }, scanDelay);
    }

    /**
     * Shows the outcome of a scan. A multiplicity above 0 means risks were found. Entries of
     * safeDataList are read by position: 1 for the risk result, 2 for safe after a repair, 3 for
     * safe without one. A missing entry leaves the default title and button text.
     */
    public void showResult(int multiplicity) {
        if (isActivityGone()) return;

        // Lets the receiver switch to the unknown status on a later connection to an unrecorded
        // network.
        resultShown = true;
        if (scanLayout != null && resultLayout != null) {
            scanLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
        }
        WiFiSafeBean.SafeDataBean safeDataBean = null;
        if (topLayout != null && statusText != null) {
            // Risk branch: red header, safe cleared, and a countdown started on the button that
            // ends in the repair state.
            if (multiplicity > 0) {
                if (safeDataList.size() > 1) {
                    safeDataBean = safeDataList.get(1);
                }
                statusIcon.setImageResource(R.mipmap.wifi_safe_unsafe);
                topLayout.setBackgroundColor(Color.parseColor("#FD5243"));
                String title = safeDataBean != null && !TextUtils.isEmpty(safeDataBean.getTitle()) ? safeDataBean.getTitle() : "当前WiFi状态存在安全风险";
                statusText.setText(title);
                safe = false;
                if (actionButton != null) {
                    // With 3, the button first shows the text followed by (3), then each tick
                    // redraws and decrements.
                    countdown = 3;
                    actionButton.setTextColor(Color.parseColor("#FD5243"));
                    String btnText = safeDataBean != null ? safeDataBean.getBtn_text() : "立即修复";
                    actionButton.setText(btnText + "(" + countdown + ")");
                    startCountDown(actionButton, btnText);
                }
            } else {
                // Entry 2 for safe after a repair and entry 3 for safe without one; a shorter list
                // leaves safeDataBean null and uses the default texts.
                if (needRepair) {
                    if (safeDataList.size() > 2){
                        safeDataBean = safeDataList.get(2);
                    }
                } else {
                    if (safeDataList.size() > 3){
                        safeDataBean = safeDataList.get(3);
                    }
                }

                statusIcon.setImageResource(R.mipmap.wifi_safe_safe);
                topLayout.setBackgroundResource(R.drawable.bg_shape_light_green1);

                String title = safeDataBean != null && !TextUtils.isEmpty(safeDataBean.getTitle()) ? safeDataBean.getTitle() : "当前WiFi状态安全";
                statusText.setText(title);
                safe = true;
                if (actionButton != null) {
                    actionButton.setTextColor(activity.getColor(R.color.marketMainColor));
                    actionButton.setText(safeDataBean != null ? safeDataBean.getBtn_text() : "重新优化");
                }
                // After a repair the method returns here, skipping the banner, the guide and the
                // final adapter refresh.
                if(needRepair){
                    return;
                }
                // The banner and guide follow 500 ms after a plain safe result, and only if the
                // activity is still there.
                ThreadUtils.postDelayed(new DelayTask() {
                    @Override
                    public void run() {
                        if (isActivityGone()) return;
                        insertBannerAd();
                        if (showGuide) {
                            EventBus.getDefault().post(new GuideEnableEvent("KEY_WIFI_GUIDE_0"));
                        }
                    }
                }, 500);
            }
        }

        // Redraws rows so that status changes on the item beans show up.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Keeps the two layouts in step with the connection state and logs each change.
     */
    private class WifiChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                LogUtils.log(logTag, "--网络状态--" + networkInfo.toString());
                // The labelled block works as an if-else chain: each matched state breaks out, and
                // states not listed fall through with no effect.
                when:
                {
                    if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                        LogUtils.log(logTag, "wifi没连接上,已断开");
                        noWifiLayout.setVisibility(View.VISIBLE);
                        wifiLayout.setVisibility(View.GONE);
                        wifiConnected = false;
                        break when;
                    }
                    if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                        LogUtils.log(logTag, WifiUtils.getSsid(context) + "：wifi连接上了");
                        noWifiLayout.setVisibility(View.GONE);
                        wifiLayout.setVisibility(View.VISIBLE);
                        wifiConnected = true;
                        // Returning here ends onReceive just like breaking out of the block would.
                        if (dbHelper == null) return;
                        // A new connection to an SSID with no repair record after a result has
                        // been shown turns the result into the unknown status.
                        if (!dbHelper.isRecorded(WifiUtils.getSsid(context))  && resultShown) {
                            showUnknownStatus();
                        }
                        break when;
                    }
                    if (NetworkInfo.State.CONNECTING == networkInfo.getState()) {
                        WifiInfo wifiInfo = WifiUtils.getWifiInfo(context);
                        LogUtils.log(logTag, wifiInfo.getSSID() + "-->wifi正在连接");
                        break when;
                    }
                }
            }
        }
    }

    /**
     * Clears timerRunning as well, so startCountDown can start again afterwards.
     */
    private void cancelTimer() {
        LogUtils.log(logTag,"cancelTimerOut");
        timerRunning = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Null until onCreate has inflated the layout.
     */
    public View getView() {
        return rootView;
    }

    /**
     * Cancelling the timer last stops a pending onFinish from writing to the database after
     * teardown.
     */
    public void onDestroy() {
        if (scanAnimation != null) {
            scanAnimation.cancelAnimation();
        }
        if (wifiWatcher != null) {
            wifiWatcher.release();
        }
        if (activity != null && wifiReceiver != null) {
            activity.unregisterReceiver(wifiReceiver);
        }
        cancelTimer();
    }

    public void onDetached() {
    }

    /**
     * Ignored while a countdown runs. When it ends, the button loses its bracketed number,
     * needRepair is set and, with Wi-Fi on, the current SSID is saved with the current time.
     * detectListener is told right after the timer starts.
     */
    private void startCountDown(final TextView button, final String text) {
        if (timerRunning) return;
        cancelTimer();
        timerRunning = true;

        // Runs for 1500 ms with ticks 1000 ms apart.
        countDownTimer = new CountDownTimer(1500, 1000) {
            @Override
            public void onFinish() {
                button.setText(text);
                cancelTimer();
                // needRepair is set even when Wi-Fi is off, so the next tap still takes the repair
                // path.
                needRepair = true;
                if (WifiUtils.isWifiEnabled(activity)) {
                    dbHelper.save(new WiFiRepairBean(WifiUtils.getSsid(activity), System.currentTimeMillis(), 1));
                    if (showGuide) {
                        EventBus.getDefault().post(new GuideEnableEvent("KEY_WIFI_GUIDE_0"));
                    }
                } else {
                    ToastUtils.show("请开启WiFi后再进行检查！");
                }
            }

            @Override
            public void onTick(long millisUntilFinished) {
                button.setText(text + "(" + countdown + ")");
                countdown--;
            }
        };
        countDownTimer.start();
        if (detectListener != null) {
            detectListener.onCountDownStarted();
        }
    }

    /**
     * Reloads the animation from the assets folder on each scan and loops it until onDestroy
     * cancels it.
     */
    private void startAnimation() {
        if (scanAnimation == null) return;
        scanAnimation.setVisibility(View.VISIBLE);
        scanAnimation.loop(true);
        scanAnimation.setImageAssetsFolder("wifi_detect");
        scanAnimation.setAnimation("wifi_detect.json");
        scanAnimation.playAnimation();
    }
}
