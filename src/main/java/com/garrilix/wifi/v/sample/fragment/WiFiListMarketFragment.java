package com.garrilix.wifi.v.sample.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.base.PullRefreshLayout;
import com.garrilix.base.XLinearLayoutManager;
import com.garrilix.base.BaseFragment;
import com.garrilix.thread.DelayTask;
import com.garrilix.thread.ThreadUtils;
import com.garrilix.wifi.R;
import com.garrilix.wifi.adapter.BaseListAdapter;
import com.garrilix.wifi.adapter.CommonViewHolder;
import com.garrilix.wifi.bean.GoldEvent;
import com.garrilix.wifi.bean.StrBean;
import com.garrilix.wifi.bean.TabConfigEvent;
import com.garrilix.wifi.bean.TaskContinueEvent;
import com.garrilix.wifi.bean.WiFiStateBean;
import com.garrilix.wifi.dialog.fragment.ConnectStateDialog;
import com.garrilix.wifi.dialog.fragment.FreeFailDialog;
import com.garrilix.wifi.dialog.fragment.FreeTrialDialog;
import com.garrilix.wifi.listener.BannerAdListener;
import com.garrilix.wifi.listener.DialogClickListener;
import com.garrilix.wifi.main.activity.InnerSplashActivity;
import com.garrilix.wifi.main.model.AppConfigModel;
import com.garrilix.wifi.msdk.presenter.AdDialogPresenter;
import com.garrilix.wifi.s.activity.DetectActivity;
import com.garrilix.wifi.utils.AppStateUtils;
import com.garrilix.wifi.utils.GpsHelper;
import com.garrilix.wifi.utils.NetworkUtils;
import com.garrilix.wifi.utils.ToastUtils;
import com.garrilix.wifi.utils.WifiUtils;
import com.garrilix.wifi.utils.LogUtils;
import com.garrilix.wifi.utils.RandomUtils;
import com.garrilix.wifi.utils.LocationUtils;
import com.garrilix.wifi.v.sample.SpeedUpActivity;
import com.garrilix.wifi.v.sample.WiFiDetailActivity;
import com.garrilix.wifi.v.sample.adapter.AccessPointAdapter;
import com.garrilix.wifi.v.sample.bean.AccessPoint;
import com.garrilix.wifi.vfun.activity.AntivirusActivity;
import com.garrilix.wifi.vfun.dialog.PermissionDialog;
import com.garrilix.wifi.view.GuideDialog;
import com.garrilix.wifi.view.PasswordDialog;
import com.garrilix.wifi.web.X5WebViewActivity;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WiFiListMarketFragment extends BaseFragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener, BannerAdListener {

    public String logTag = "WiFiListMarketFragment";

    public Activity activity;
    public RelativeLayout wifiOffLayout;
    public TextView wifiNameText;
    public TextView wifiStateDesText;
    public ImageView wifiStateIcon;
    public RecyclerView recyclerView;
    public RelativeLayout gpsLayout;
    public PullRefreshLayout refreshLayout;

    public WifiManager wifiManager;
    public WifiInfo connectionInfo;
    public NetworkInfo networkInfo;
    public List<AccessPoint> accessPoints;
    public AccessPointAdapter accessPointAdapter;
    public WifiConfiguration lastWifiConfiguration;
    public WifiBroadcastReceiver wifiReceiver;
    public AccessPoint selectedPoint;
    /**
     * One-shot flag that forces the password input even for saved or open points. It is cleared
     * whenever showPasswordDialog decides.
     */
    public boolean forcePasswordPrompt;
    /**
     * True from connectToPoint until forgetAndRetry (with passwordMode true) or showFreeFailDialog.
     * The timeout and step updates act only while it is set.
     */
    public boolean connecting;
    public ConnectStateDialog connectDialog;
    public CountDownTimer connectTimer;
    public boolean timerRunning;
    public Disposable scanDisposable;

    public GpsHelper gpsHelper;

    /**
     * While true, scan-result broadcasts only reload the list. onActivityResult clears it, so the
     * next scan-results broadcast also refreshes connection status once and sets it back.
     */
    public boolean firstLocationPrompt = true;

    //解锁相关
    public FreeTrialDialog freeTrialDialog;
    public FreeFailDialog freeFailDialog;
    public ConnectStateDialog connectProgressDialog;
    public List<WiFiStateBean> cloudStateList;
    public List<WiFiStateBean> connectStateList;

    //为 false 时按云端解锁流程展示连接步骤
    public boolean passwordMode = true;
    public GridView gridView;
    public List<StrBean> funItems;
    public BaseListAdapter<StrBean> funAdapter;

    public static WiFiListMarketFragment newInstance() {
        return new WiFiListMarketFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        activity = getActivity();
        View view = inflater.inflate(R.layout.activity_wifi_list_market, container, false);
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // activity must already be set, since registerNetworkCallback reads it. initViews has to
        // run before showNoLocationView, which uses the views it finds.
        registerNetworkCallback();
        initViews(view);

        // With location on and the permission already held, requestFineLocation requests nothing.
        // Otherwise the location prompt layout is shown, and openGpsTv starts the request.
        if (LocationUtils.isLocationEnabled(activity) && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            requestFineLocation();
        } else {
            showNoLocationView();
        }
        return view;
    }

    public final void showNoLocationView() {
        gpsLayout.setVisibility(View.VISIBLE);
        wifiOffLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        wifiStateIcon.setImageResource(R.mipmap.market_wifi_unconn);
        wifiNameText.setText("定位权限未开启");
        wifiStateDesText.setText("连接WiFi获得更多的服务");
    }

    /**
     * Filled only by runWithStoragePermission and drained on a grant for request 111.
     */
    public List<Callable<Void>> pendingCallables = new ArrayList<>();
    /**
     * onAvailable records the network. Only capability changes on that recorded network trigger a
     * status refresh, and before the first onAvailable none do.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            onNetworkAvailable(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
            super.onCapabilitiesChanged(network, capabilities);
            if (network.equals(getActiveNetwork())) {
                loadAccessPointsAsync(null);
            }
        }
    };

    public Network activeNetwork;

    private void scanWifi(Long tick) throws Exception {
        wifiManager.startScan();
    }

    @Override
    public void onStart() {
        super.onStart();
        registerWifiReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterWifiReceiver();
    }

    public final void registerNetworkCallback() {
        scanTimerStart();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.registerNetworkCallback(new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
        }
    }

    /**
     * Unregisters the network callback that onCreateView registered, so a new view can register it
     * again and a destroyed fragment gets no more callbacks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            manager.unregisterNetworkCallback(networkCallback);
        }
    }

    //忘记当前选中的网络并更新连接步骤
    public void forgetAndRetry() {
        if (lastWifiConfiguration != null) {
            new AccessPoint(lastWifiConfiguration).setForgotten(true);
        }
        forgetNetwork(selectedPoint);
        if (passwordMode) {
            connecting = false;
            updateConnectStep(new WiFiStateBean(3, "验证密码", 2));
        } else {
            showFreeFinishDialog();
        }
    }

    public final void initFunItems() {
        List<StrBean> temp = new ArrayList<>();
        temp.add(new StrBean("bdcs", "病毒查杀", R.mipmap.market_icon_bdcs));
        temp.add(new StrBean("wlyh", "网络优化", R.mipmap.market_icon_wlyh));
        temp.add(new StrBean("wfjc", "WiFi检查", R.mipmap.market_icon_wfjc));
        temp.add(new StrBean("mfll", "免费流量", R.mipmap.market_icon_mfll));
        initFunGrid(temp);
    }

    /**
     * Ends by calling onRefresh for the first list load. gpsHelper is created only after that.
     */
    public final void initViews(View view) {
        wifiOffLayout = view.findViewById(R.id.openWifiLay);
        gpsLayout = view.findViewById(R.id.openGpsLay);

        View openWifiTv = view.findViewById(R.id.openWifiTv);
        wifiNameText = view.findViewById(R.id.wifiNameTv);
        wifiStateIcon = view.findViewById(R.id.iconStateIv);
        wifiStateDesText = view.findViewById(R.id.wifiStateDesTv);
        TextView openGpsTv = view.findViewById(R.id.openGpsTv);

        refreshLayout = view.findViewById(R.id.pull_refresh_layout);

        gridView = view.findViewById(R.id.gridView);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = view.findViewById(R.id.recyclerView);
        XLinearLayoutManager layoutManager =
                new XLinearLayoutManager(activity);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        openGpsTv.setOnClickListener(this);
        openWifiTv.setOnClickListener(this);
        accessPointAdapter = new AccessPointAdapter();
        accessPointAdapter.setHasStableIds(true);
        accessPointAdapter.setOnItemClickListener(this::onAccessPointClicked);
        accessPointAdapter.setOnStateChangedListener(this::updateConnectViews);
        accessPointAdapter.setOnDetailClickListener(this::openWifiDetail);
        recyclerView.setAdapter(accessPointAdapter);
        updateWifiViews();
        initFunItems();
        onRefresh();
        gpsHelper = new GpsHelper(activity, this);
    }

    public final void initConnectStates() {
        connectStateList = new ArrayList<>();
        connectStateList.add(new WiFiStateBean(1, "正在建立连接", 0));
        connectStateList.add(new WiFiStateBean(2, "正在分配接入", 0));
        connectStateList.add(new WiFiStateBean(3, "正在验证密码", 0));
        connectStateList.add(new WiFiStateBean(4, "正在获取ip地址", 0));
        connectStateList.add(new WiFiStateBean(5, "成功接入", 0));

        cloudStateList = new ArrayList<>();
        cloudStateList.add(new WiFiStateBean(11, "正在检查连接wifi的环境", 0));
        cloudStateList.add(new WiFiStateBean(12, "正在检查本机网络状态", 0));
        cloudStateList.add(new WiFiStateBean(13, "正在从云端获取解决方案", 0));
        cloudStateList.add(new WiFiStateBean(14, "成功获取云端数据，正在连接", 0));
    }

    /**
     * Guard for the delayed tasks and the receiver. It is true once the activity is finishing or
     * destroyed, or the fragment is no longer added.
     */
    public final boolean isFragmentInvalid() {
        return activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded() || isDetached();
    }

    /**
     * Rebuilds the list from scan results off the main thread and applies it on the main thread.
     * An empty result with location off switches to the no-location view, but the empty list is
     * still given to the adapter. Errors only stop the refresh spinner.
     */
    public final void reloadAccessPoints() {
        Single.<List<AccessPoint>>create(emitter -> {
            loadAccessPoints(emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<AccessPoint>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onSuccess(List<AccessPoint> list) {
                        if (list == null || list.isEmpty()) {
                            if (!LocationUtils.isLocationEnabled(activity)) {
                                showNoLocationView();
                            }
                        }
                        accessPoints = list;
                        if (accessPointAdapter != null) {
                            accessPointAdapter.setData(accessPoints);
                        }
                        if (refreshLayout != null) {
                            refreshLayout.setRefreshing(false);
                        }
                    }

                });
    }

    /**
     * Passes scanWifi, which only calls startScan, to a timer built with 0 and 12 seconds.
     * onDestroy disposes it, and a new view's timer replaces the last one. Scan results are
     * handled only while the receiver is registered between onStart and onStop.
     */
    public final void scanTimerStart() {
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        scanDisposable = Observable.interval(0L, 12, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext(this::scanWifi)
                .subscribe();
    }

    public final void registerWifiReceiver() {
        //register the broadcast receiver
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, filter);
    }

    /**
     * Exceptions, such as unregistering a receiver that is not registered, are printed and
     * ignored.
     */
    public final void unregisterWifiReceiver() {
        try {
            if (activity != null)
                activity.unregisterReceiver(wifiReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Code 1 registers the receiver and reloads after 500 ms. Code 3 unregisters it and refreshes
     * the views after 500 ms. Other codes are ignored.
     */
    @Override
    public void onStateChanged(int code) {
        switch (code) {
            case 1:
                registerWifiReceiver();
                ThreadUtils.postDelayed(new DelayTask() {
                    @Override
                    public void run() {
                        reloadAccessPoints();
                    }
                }, 500);
                break;
            case 3:
                unregisterWifiReceiver();
                ThreadUtils.postDelayed(new DelayTask() {
                    @Override
                    public void run() {
                        updateWifiViews();
                    }
                }, 500);
                break;
        }
    }

    /**
     * The guide check runs at 300 ms, before the status update at 500 ms.
     */
    @Override
    public void onFragmentVisible() {
        super.onFragmentVisible();
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                if (isFragmentInvalid()) {
                    return;
                }
                updateWifiStatus();
            }
        }, 500);
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                showGuide1();
            }
        }, 300);
    }

    @Override
    public void onFragmentInvisible() {
        super.onFragmentInvisible();
    }

    private static final int REQUEST_ACCESS_FINE_LOCATION = 1001;
    private static final int REQUEST_ACCESS_LOCATION_SERVICE = 1002;

    /**
     * Falls back from the location settings to the general settings. If neither can be started, it
     * requests the permission directly. The result arrives in onActivityResult under 1002.
     */
    public final void requestLocationService() {
        if (LocationUtils.isLocationEnabled(activity)) {
            requestFineLocation();
        } else {
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, REQUEST_ACCESS_LOCATION_SERVICE);
            } catch (Exception e) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, REQUEST_ACCESS_LOCATION_SERVICE);
                } catch (Exception ex) {
                    requestFineLocation();
                }
            }
        }
    }

    public final void requestFineLocation() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_ACCESS_FINE_LOCATION);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ACCESS_LOCATION_SERVICE) {
            boolean enabled = LocationUtils.isLocationEnabled(activity);
            if (enabled) {
                updateWifiViews();
                requestFineLocation();
                firstLocationPrompt = false;
            } else {
                ToastUtils.show("定位功能不开启，无法获取WiFi信息！");
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For the fine location request, the views are refreshed and a scan is started whether or
        // not the permission was granted.
        if (requestCode == REQUEST_ACCESS_FINE_LOCATION) {
            if (wifiManager != null) {
                updateWifiViews();
                wifiManager.startScan();
            }
        } else if (requestCode == 111) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (Callable<Void> callable : pendingCallables) {
                    try {
                        callable.call();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingCallables.clear();
            }
        }
    }

    /**
     * For a < b the result lies in [a, b), because Math.random() is below 1. Example:
     * randomInRange(300, 800) gives 300 to 799.
     */
    public final int randomInRange(int a, int b) {
        return a + (int) (Math.random() * (b - a));
    }

    /**
     * 根据当前网络状态更新相关的view
     */
    public final void updateWifiViews() {
        // Location being off overrides everything else. With WiFi on and connected, the header is
        // left for updateConnectViews to draw.
        if (!LocationUtils.isLocationEnabled(activity)) {
            showNoLocationView();
            return;
        }
        gpsLayout.setVisibility(View.GONE);
        if (isWifiEnabled(wifiManager)) {
            wifiOffLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if (!NetworkUtils.isWifiConnected()) {
                wifiStateIcon.setImageResource(R.mipmap.market_wifi_unconn);
                wifiNameText.setText("WiFi未连接");
                wifiStateDesText.setText("请选择附近WiFi连接");
            }
        } else {
            wifiOffLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            wifiStateIcon.setImageResource(R.mipmap.market_wifi_unconn);
            wifiNameText.setText("WiFi开关未开启");
            wifiStateDesText.setText("连接WiFi获得更多的服务");
        }
    }

    public final boolean isWifiEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public void onNetworkAvailable(Network network) {
        activeNetwork = network;
    }

    public NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null)
            return manager.getActiveNetworkInfo();

        return null;
    }

    /**
     * 更新wifi状态相关view信息
     */
    public final void updateWifiStatus() {
        if (isFragmentInvalid()) {
            return;
        }
        if (wifiNameText == null || wifiStateDesText == null || wifiStateIcon == null) return;
        if (NetworkUtils.isWifiConnected()) {
            networkInfo = getActiveNetworkInfo();
            connectionInfo = wifiManager.getConnectionInfo();
        } else {
            wifiNameText.setText("WiFi未连接");
            wifiStateDesText.setText("请选择附近WiFi连接");
            wifiStateIcon.setImageResource(R.mipmap.market_wifi_unconn);
        }
    }

    /**
     * 获取连接上wifi之后的详细信息
     */
    public void loadAccessPointsAsync(NetworkInfo networkInfo) {

        Single.<List<AccessPoint>>create(emitter -> {
            refreshConnectionStatus(networkInfo, emitter);
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<AccessPoint>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                    }

                    @Override
                    public void onSuccess(List<AccessPoint> list) {
                        accessPointAdapter.setData(list);
                    }

                });
    }

    /**
     * A point whose status equals the connected string opens the detail screen instead of
     * connecting. Any other point becomes selectedPoint.
     */
    public void onAccessPointClicked(AccessPoint accessPoint) {
        if (activity.getString(R.string.network_wifi_status_connected).equals(accessPoint.getStatusText())) {
            openWifiDetail(accessPoint);
            return;
        }

        selectedPoint = accessPoint;

        if (selectedPoint.free) {
            showFreeTrialDialog();
        } else {
            showPasswordDialog();
        }
    }

    /**
     * Nothing is shown when canShowFreeDialog is false. failCount and level are passed only
     * when the dialog is shown. Type 0 starts the reward task, which leads to onContinueEvent;
     * type 1 falls back to the password input.
     */
    public final void showFreeTrialDialog() {
        if (AppStateUtils.canShowFreeDialog()) {
            if (freeTrialDialog == null) {
                freeTrialDialog = FreeTrialDialog.newInstance();
                freeTrialDialog.showDialog(getChildFragmentManager(), logTag, selectedPoint.failCount, selectedPoint.level);
            } else if (!freeTrialDialog.isShowing()) {
                freeTrialDialog.showDialog(getChildFragmentManager(), logTag, selectedPoint.failCount, selectedPoint.level);
            }
            freeTrialDialog.setListener(new DialogClickListener() {
                @Override
                public void onClick(int type) {
                    if (type == 0) {
                        startFreeTaskPresenter();
                    } else if (type == 1) {
                        showPasswordDialog();
                    }
                }
            });
        }
    }

    public final void startFreeTaskPresenter() {
        AdDialogPresenter presenter = AdDialogPresenter.getInstance(activity);
        // Position and 5000 must stay equal to the checks in onContinueEvent, or the continue
        // event is ignored.
        presenter.setTaskInfo(GoldEvent.POSITION_WIFI_LIST, "", "");
        presenter.setListener(null);
        presenter.startTask(5000, activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(TaskContinueEvent event) {
        if (event == null) return;
        if (event.getPosition() != GoldEvent.POSITION_WIFI_LIST || event.getType() != 5000) return;
        // Only the continue event for POSITION_WIFI_LIST with type 5000 is handled, matching the
        // task set up in startFreeTaskPresenter. Setting passwordMode false here routes
        // updateConnectStep to cloudStateList and keeps connectToPoint from opening connectDialog.
        passwordMode = false;
        if (selectedPoint == null) {
            forgetAndRetry();
            return;
        }
        // An unsaved secured point gets a fixed password before connecting. Any other point only
        // refreshes the header. connectToPoint runs in both cases.
        if (!selectedPoint.isSaved() && selectedPoint.secured) {
            selectedPoint.setPassword("jl12345678");
        } else {
            updateConnectViews(selectedPoint);
        }
        // connectToPoint sets connecting and starts the 15 s timeout first; startConnectFlow then
        // shows the cloud step dialog.
        connectToPoint(selectedPoint);
        startConnectFlow();
    }

    /**
     * 启动连接流程
     */
    public final void startConnectFlow() {
        if (selectedPoint == null) {
            ToastUtils.show("当前WiFi信息已失效！");
            forgetAndRetry();
            return;
        }

        // Rebuilds both step lists with every state at 0, so progress from an earlier attempt is
        // dropped before the dialog is shown.
        initConnectStates();
        showConnectSteps(cloudStateList);

        // runCloudConnectSteps returns early unless connectProgressDialog reports showing, so it
        // is started after a delay instead of straight after showConnectSteps.
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                runCloudConnectSteps();
            }
        }, 500);

    }

    /**
     * 开始云端破解模式的连接步骤
     */
    public final void runCloudConnectSteps() {
        if (isFragmentInvalid()) {
            return;
        }

        // Stops if the progress dialog is gone or closed, or if the selected point is not a
        // free-unlock point. Later stages only re-check isFragmentInvalid, not the dialog.
        if (connectProgressDialog == null || !connectProgressDialog.isShowing() || !selectedPoint.free)
            return;

        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                updateConnectStep(new WiFiStateBean(11, "正在检查连接wifi的环境", 1));
                ThreadUtils.postDelayed(new DelayTask() {
                    @Override
                    public void run() {
                        if (isFragmentInvalid())
                            return;
                        updateConnectStep(new WiFiStateBean(12, "正在检查本机网络状态", 1));
                        ThreadUtils.postDelayed(new DelayTask() {
                            @Override
                            public void run() {
                                if (isFragmentInvalid())
                                    return;
                                updateConnectStep(new WiFiStateBean(13, "正在从云端获取解决方案", 1));
                                ThreadUtils.postDelayed(new DelayTask() {
                                    @Override
                                    public void run() {
                                        if (isFragmentInvalid())
                                            return;
                                        showFreeFinishDialog();
                                    }
                                }, randomInRange(2000, 4000));
                            }
                        }, randomInRange(1000, 1500));
                    }
                }, randomInRange(300, 800));
            }
        }, randomInRange(300, 800));
    }

    /**
     * Step 14 is always reported as failed (state 2). failCount is read before showFreeFailDialog
     * increments it. Counts 0, 1 and 2 therefore pass needForget false, and from 3 on it is true.
     */
    public final void showFreeFinishDialog() {
        LogUtils.d(logTag, "---showFreeFinish---");
        updateConnectStep(new WiFiStateBean(14, "成功获取云端数据，连接失败", 2));
        if (selectedPoint != null && selectedPoint.failCount > 2) {
            showFreeFailDialog(true);
        } else {
            showFreeFailDialog(false);
        }
    }

    /**
     * Steps are matched by id, not by position, so ids must increase in list order. Every step
     * with a lower id becomes state 1. The step with the same id takes the given state and text,
     * and if that state is 2 every later id is also set to 2. Example: with steps 1..5 and input
     * (3, state 2), steps 1-2 become 1, step 3 becomes 2 with the new text, and steps 4-5 become
     * 2. An id that is not in the list sets every smaller id to 1 and leaves the rest unchanged.
     */
    public final void updateConnectStep(WiFiStateBean newState) {

        // passwordMode true uses connectStateList (ids 1-5) and connectDialog. False uses
        // cloudStateList (ids 11-14) and connectProgressDialog. An id from the other list only
        // marks the lower steps as done.
        if (passwordMode) {
            if (connectStateList == null || connectStateList.isEmpty()) return;
            List<WiFiStateBean> data = connectStateList;
            for (WiFiStateBean state : data) {
                if (state.getId() < newState.getId()) {
                    state.setState(1);
                } else if (state.getId() == newState.getId()) {
                    state.setState(newState.getState());
                    state.setContent(newState.getContent());
                    if (newState.getState() == 2) {
                        for (WiFiStateBean laterState : data) {
                            if (laterState.getId() > newState.getId()) {
                                laterState.setState(2);
                            }
                        }
                    }
                    break;
                }
            }
            if (connectDialog != null)
                connectDialog.updateStates(data);
        } else {
            if (cloudStateList == null || cloudStateList.isEmpty()) return;
            List<WiFiStateBean> data = cloudStateList;
            for (WiFiStateBean state : data) {
                if (state.getId() < newState.getId()) {
                    state.setState(1);
                } else if (state.getId() == newState.getId()) {
                    state.setState(newState.getState());
                    state.setContent(newState.getContent());
                    if (newState.getState() == 2) {
                        for (WiFiStateBean laterState : data) {
                            if (laterState.getId() > newState.getId()) {
                                laterState.setState(2);
                            }
                        }
                    }
                    break;
                }
            }
            if (connectProgressDialog != null)
                connectProgressDialog.updateStates(data);
        }

    }

    /**
     * Dismisses the step dialog first. Returns early while a fail dialog is already visible, so
     * failCount rises only once per visible dialog. Clearing connecting and the timer keeps the
     * timeout from calling forgetAndRetry again.
     */
    public final void showFreeFailDialog(boolean needForget) {
        if (connectProgressDialog != null) {
            connectProgressDialog.dismissDialog();
        }
        if (freeFailDialog != null && freeFailDialog.isShowing()) {
            return;
        }
        if (selectedPoint != null) {
            selectedPoint.failCount++;
        }
        connecting = false;
        cancelConnectTimer();
        if (freeFailDialog == null) {
            freeFailDialog = FreeFailDialog.newInstance();
            freeFailDialog.showDialog(getChildFragmentManager(), logTag, needForget);
        } else if (!freeFailDialog.isShowing()) {
            freeFailDialog.showDialog(getChildFragmentManager(), logTag, needForget);
        }

        // The listener is set again on every call, because the dialog instance is reused. Type 0
        // starts the reward task again.
        freeFailDialog.setListener(new DialogClickListener() {
            @Override
            public void onClick(int type) {
                if (type == 0) {
                    startFreeTaskPresenter();
                }
            }
        });
        LogUtils.d(logTag, "---showFreeFailDialog---");
    }

    /**
     * Nothing is shown when the fragment is invalid, no point is selected, or AppStateUtils
     * refuses. The dialog instance is reused and its listener reset; type 1 starts the reward
     * task.
     */
    public final void showConnectSteps(List<WiFiStateBean> stateList) {
        if (!isFragmentInvalid() && selectedPoint != null && AppStateUtils.canShowConnectDialog()) {
            if (connectProgressDialog == null) {
                connectProgressDialog = ConnectStateDialog.newInstance();
                connectProgressDialog.showDialog(getChildFragmentManager(), logTag, stateList, selectedPoint.ssid, true);
            } else if (!connectProgressDialog.isShowing()) {
                connectProgressDialog.showDialog(getChildFragmentManager(), logTag, stateList, selectedPoint.ssid, true);
            }
            connectProgressDialog.setListener(new DialogClickListener() {
                @Override
                public void onClick(int type) {
                    if (type == 1) {
                        startFreeTaskPresenter();
                    }
                }
            });
        }
    }

    /**
     * Keeps at most four items and hides the grid when the list is empty. The click handler reads
     * funItems at click time, so later updates apply. initFunItems supplies only bdcs, wlyh, wfjc
     * and mfll.
     */
    public final void initFunGrid(List<StrBean> funStrings) {
        funItems = funStrings;
        if (funItems == null || funItems.isEmpty()) {
            if (gridView != null) {
                gridView.setVisibility(View.GONE);
            }
            return;
        }
        //保证只有四个
        if (funItems.size() > 4) {
            funItems = funItems.subList(0, 4);
        }
        if (funAdapter == null) {
            funAdapter = new BaseListAdapter<StrBean>(activity, R.layout.item_wifi_fun, funItems) {
                @Override
                public void convert(CommonViewHolder viewHolder, StrBean item, int position) {
                    ImageView iconIv = viewHolder.getView(R.id.iconIv);
                    TextView nameTv = viewHolder.getView(R.id.nameTv);
                    iconIv.setImageResource(item.getIconRes());
                    nameTv.setText(item.getTitle());
                }
            };
            gridView.setAdapter(funAdapter);
        } else {
            funAdapter.updateData(funItems);
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StrBean strBean = funItems.get(position);
                NetworkUtils.NetworkType nt = NetworkUtils.getNetworkType();
                if ("xhqd".equals(strBean.getType())) {

                    // xhqd opens only on a WiFi network.
                    if (nt != NetworkUtils.NetworkType.NETWORK_WIFI) {
                        return;
                    }
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 8);
                    activity.startActivity(intent);
                } else if ("wlcs".equals(strBean.getType())) {

                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 7);
                    activity.startActivity(intent);
                } else if ("fcw".equals(strBean.getType())) {

                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 11);
                    activity.startActivity(intent);
                } else if ("sjjw".equals(strBean.getType())) {

                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 6);
                    activity.startActivity(intent);
                } else if ("aqjc".equals(strBean.getType()) || "wfjc".equals(strBean.getType())) {

                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 5);
                    activity.startActivity(intent);
                } else if ("wlzd".equals(strBean.getType())) {

                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 9);
                    activity.startActivity(intent);
                } else if ("bdcs".equals(strBean.getType())) {
                    // bdcs goes through the storage permission check, and any exception is
                    // ignored.
                    try {
                        runWithStoragePermission(() -> {
                            startActivity(new Intent(activity, AntivirusActivity.class));
                            return null;
                        });
                    } catch (Exception e) {

                    }
                } else if ("wlyh".equals(strBean.getType())) {
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 12);
                    activity.startActivity(intent);
                    activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                } else if ("mfll".equals(strBean.getType())) {
                    Intent intent = new Intent(activity, X5WebViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Url", "https://h5.freetraffic.example/page/1/1_8/?hid=244");
                    bundle.putString("Title", "免费流量");
                    bundle.putString("Task","H5AD");
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Also posts TabConfigEvent on every refresh, including the first call from initViews. With
     * location off, the spinner is stopped at once.
     */
    @Override
    public void onRefresh() {
        LogUtils.d(logTag, "---onRefresh()---");
        if (!LocationUtils.isLocationEnabled(activity)) {
            showNoLocationView();
            refreshLayout.setRefreshing(false);
        } else {
            reloadAccessPoints();
        }

        EventBus.getDefault().post(new TabConfigEvent());

    }

    /**
     * Disposes the scan timer, hands this fragment to EventBus's unregister, and cancels the connect
     * timeout.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scanDisposable != null && !scanDisposable.isDisposed()) {
            scanDisposable.dispose();
        }
        EventBus.getDefault().unregister(this);
        cancelConnectTimer();
        if (gpsHelper != null)
            gpsHelper.release();
    }

    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // All broadcasts are ignored while the fine location permission is missing.
            if (isFragmentInvalid()) {
                return;
            }
            if (ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action)) return;

                int code = -1;

                switch (action) {
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        code = 1;
                        break;
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        code = 0;
                        break;
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        code = 2;
                        break;
                    case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                        code = 3;
                        break;
                }

                // Connectivity changes reload and redraw after 500 ms. The other actions reload at
                // once.
                if (code == 0) {
                    ThreadUtils.postDelayed(new DelayTask() {
                        @Override
                        public void run() {
                            if (isFragmentInvalid()) {
                                return;
                            }
                            reloadAccessPoints();
                            updateWifiViews();
                        }
                    }, 500);
                } else if (code == 1) {
                    LogUtils.i(logTag, "网络列表变化了");
                    reloadAccessPoints();
                    if (!firstLocationPrompt) {
                        firstLocationPrompt = true;
                        // Uses this extra when the broadcast carries it. When it is absent, info
                        // is null and the cached NetworkInfo is kept.
                        NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        loadAccessPointsAsync(info);
                    }
                } else if (code == 2) {
                    reloadAccessPoints();
                    //刷新网络状态
                    NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

                    loadAccessPointsAsync(info);
                    // info must be non-null here. Otherwise the outer catch ends this broadcast
                    // after the reloads above have started.
                    if (NetworkInfo.State.DISCONNECTED == info.getState()) {//wifi没连接上
                        LogUtils.i(logTag, "wifi没连接上,已断开");
                    } else if (NetworkInfo.State.CONNECTED == info.getState()) {//wifi连接上了，但是未必能上网
                        String ssid = WifiUtils.getSsid(context);
                        LogUtils.i(logTag, ssid + "：wifi连接上了");
                    }
                } else if (code == 3) {
                    try {
                        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(state);

                        int supplicantError = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                        LogUtils.i(logTag, "当前网络连接状态码：" + supplicantError + "；连接状态 --->>> " + detailedState);
                        // Only an authentication error followed by DISCONNECTED removes the
                        // network and retries. Other states are only logged, and exceptions here
                        // are printed.
                        if (supplicantError == WifiManager.ERROR_AUTHENTICATING) {//验证错误
                            String ssid = wifiManager.getConnectionInfo().getSSID();
                            LogUtils.i(logTag, ssid + "：密码错误，连接状态 --->>>" + detailedState);
                            if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                                WifiUtils.removeNetwork(ssid, activity);
                                forgetAndRetry();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The settings screens open only when setWifiEnabled throws.
            case R.id.openWifiTv:
                try {
                    if (wifiManager != null)
                        wifiManager.setWifiEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                    openWifiSettings();
                }

                break;
            case R.id.openGpsTv:
                requestLocationService();
                break;
        }
    }

    /**
     * Tries the WiFi settings, then the network picker, then the general settings, and finally
     * shows a toast.
     */
    public final void openWifiSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK);
                startActivity(intent);
            } catch (Exception ex) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception exx) {
                    ToastUtils.show("请通过系统设置连接WiFi");
                }
            }
        }
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.fitsSystemWindows(false);
        immersionBar.keyboardEnable(false);
        immersionBar.statusBarDarkFont(true);
        immersionBar.statusBarColor("#ffffff");
        immersionBar.navigationBarColor("#ffffff");
        immersionBar.init();
    }

    public Network getActiveNetwork() {
        return activeNetwork;
    }

    /**
     * Keeps the last non-null NetworkInfo, so a null argument reuses the cached one.
     * lastWifiConfiguration is looked up only when getNetworkId is not -1, which means associated.
     * If the list is null or empty nothing is emitted, the Single stays pending, and the adapter
     * keeps its data.
     */
    private void refreshConnectionStatus(NetworkInfo networkInfo, SingleEmitter<List<AccessPoint>> emitter) throws Exception {
        if (null != networkInfo) {
            this.networkInfo = networkInfo;
        }

        connectionInfo = wifiManager.getConnectionInfo();
        if (null != connectionInfo && connectionInfo.getNetworkId() != -1) {
            lastWifiConfiguration = findConfiguration(connectionInfo.getNetworkId());
        }
        if (null != lastWifiConfiguration) {
            LogUtils.d(logTag, "updateNetworkInfo lastWifiConfiguration.networkId==" + lastWifiConfiguration.networkId);
        }
        if (accessPoints == null || accessPoints.isEmpty()) return;

        boolean reorder = false;

        for (AccessPoint accessPoint : accessPoints) {
            if (accessPoint.update(lastWifiConfiguration, connectionInfo, this.networkInfo)) {
                reorder = true;
            }
        }

        // The shared list is sorted and emitted in place, and only when some entry reported a
        // change.
        if (reorder) {
            Collections.sort(accessPoints);
        }
        emitter.onSuccess(accessPoints);

    }

    /**
     * Returns null without the coarse location permission. Also returns null whenever
     * connectionInfo is null, because every entry is skipped then.
     */
    public final WifiConfiguration findConfiguration(int networkId) {

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        if (configs != null) {
            for (final WifiConfiguration config : configs) {
                if (connectionInfo == null)
                    continue;

                if (networkId == config.networkId) {
                    return config;
                }
            }
        }

        return null;
    }

    /**
     * Runs off the main thread from reloadAccessPoints and always emits a sorted list, which may
     * be empty. Entries with an empty SSID are skipped. Duplicates by AccessPoint.equals keep the
     * first entry found.
     */
    private void loadAccessPoints(SingleEmitter<List<AccessPoint>> emitter) throws Exception {

        final List<AccessPoint> accessPoints = new ArrayList<>();
        final List<ScanResult> results = wifiManager.getScanResults();
        if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
            lastWifiConfiguration = findConfiguration(connectionInfo.getNetworkId());
        }
        if (results != null) {
            for (ScanResult result : results) {
                // Ignore hidden networks.
                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                final AccessPoint accessPoint = new AccessPoint(activity.getApplicationContext(), result);
                if (accessPoints.contains(accessPoint)) {
                    continue;
                }
                // Configured networks are read again for each scan result. WifiConfiguration.SSID
                // holds the SSID in double quotes, which is why the quoted form is compared.
                List<WifiConfiguration> configs = null;
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    configs = wifiManager.getConfiguredNetworks();
                }

                if (configs != null) {
                    for (final WifiConfiguration config : configs) {
                        if (accessPoint.getQuotedSsid().equals(config.SSID)) {
                            accessPoint.setConfig(config);
                        }
                    }
                }
                // Connection status is applied only once both connectionInfo and networkInfo have
                // been cached. Before that, points are listed without it.
                if (connectionInfo != null && networkInfo != null) {
                    accessPoint.update(lastWifiConfiguration, connectionInfo, networkInfo);
                }
                accessPoints.add(accessPoint);
            }
        }

        Collections.sort(accessPoints);
        emitter.onSuccess(accessPoints);
    }

    /**
     * Called by the adapter whenever a point's state changes, and also directly. The header
     * switches to connected when the status text equals the connected string resource. The step
     * handling below applies only while a connect to the same SSID is in progress.
     */
    public void updateConnectViews(AccessPoint accessPoint) {
        if (isFragmentInvalid() || wifiNameText == null || wifiStateDesText == null || wifiStateIcon == null) {
            return;
        }
        if (activity.getString(R.string.network_wifi_status_connected).equals(accessPoint.getStatusText())) {
            wifiStateIcon.setImageResource(R.mipmap.market_wifi_conn);
            wifiNameText.setText(accessPoint.ssid);
            wifiStateDesText.setText("连接成功，安全保护中");
            // The selected point has connected, so the timeout must not forget it, also when the
            // connect dialog was closed.
            if (connecting && selectedPoint != null && selectedPoint.ssid.equals(accessPoint.ssid)) {
                cancelConnectTimer();
            }
        } else if (connecting) {
            if (selectedPoint != null && selectedPoint.ssid.equals(accessPoint.ssid) && selectedPoint.free) {
                wifiStateIcon.setImageResource(R.mipmap.market_wifi_unconn);
                wifiNameText.setText(selectedPoint.ssid);
            }
        }
        if (selectedPoint == null || !selectedPoint.ssid.equals(accessPoint.ssid) || !connecting) {
            return;
        }
        //输入密码直连时按系统状态推进连接步骤
        if (passwordMode && connectDialog != null && connectDialog.isShowing()) {
            if (getString(R.string.network_wifi_status_authenticating).equals(accessPoint.getStatusText())) {
                updateConnectStep(new WiFiStateBean(1, "正在建立连接", 1));
                ThreadUtils.postDelayed(new DelayTask() {
                    @Override
                    public void run() {
                        if (isFragmentInvalid()) {
                            return;
                        }
                        updateConnectStep(new WiFiStateBean(2, "正在分配接入", 1));
                    }
                }, 300);
                return;
            }
            if (getString(R.string.network_wifi_status_obtaining_ip_address).equals(accessPoint.getStatusText())) {
                updateConnectStep(new WiFiStateBean(3, "验证密码", 1));
                return;
            }
            if (!getString(R.string.network_wifi_status_connected).equals(accessPoint.getStatusText())
                    && !getString(R.string.network_wifi_status_connected_no_internet).equals(accessPoint.getStatusText())) {
                return;
            }
            // The timeout is cancelled before success is reported, so onFinish will not forget a
            // network that has just connected.
            cancelConnectTimer();
            updateConnectStep(new WiFiStateBean(4, "正在获取ip地址", 1));
            ThreadUtils.postDelayed(new DelayTask() {
                @Override
                public void run() {
                    if (isFragmentInvalid()) {
                        return;
                    }
                    updateConnectStep(new WiFiStateBean(5, "已经成功接入", 1));
                }
            }, 300);
            return;
        }
    }

    /**
     * Passing AccessPoint as an extra requires it to be Parcelable or Serializable.
     */
    public void openWifiDetail(AccessPoint accessPoint) {
        Intent intent = new Intent(activity, WiFiDetailActivity.class);
        intent.putExtra("AccessPoint", accessPoint);
        activity.startActivity(intent);
    }

    /**
     * type 1 reopens the password input even for saved points; any other type just closes this
     * dialog.
     */
    public final void showConnectProgress(List<WiFiStateBean> stateList) {
        if (!isFragmentInvalid() && selectedPoint != null && AppStateUtils.canShowConnectDialog()) {
            if (connectDialog == null) {
                connectDialog = ConnectStateDialog.newInstance();
                connectDialog.showDialog(getChildFragmentManager(), logTag, stateList, selectedPoint.ssid, false);
            } else if (!connectDialog.isShowing()) {
                connectDialog.showDialog(getChildFragmentManager(), logTag, stateList, selectedPoint.ssid, false);
            }
            connectDialog.setListener(new DialogClickListener() {
                @Override
                public void onClick(int type) {
                    if (type == 1) {
                        forcePasswordPrompt = true;
                        showPasswordDialog();
                    } else {
                        connectDialog.dismissDialog();
                    }
                }
            });
        }
    }

    /**
     * connecting is set and the timer started before the network is added. If addNetwork or
     * enableNetwork fails or throws, the 15 s timeout still ends in forgetAndRetry. The step lists
     * are reset here, and the direct-password dialog opens only when passwordMode is true.
     */
    public final void connectToPoint(AccessPoint accessPoint) {
        connecting = true;
        startConnectTimer();
        if (accessPoint != null) {
            try {
                if (wifiManager != null) {
                    accessPoint.buildConfig();
                    int networkId = wifiManager.addNetwork(accessPoint.config);
                    wifiManager.enableNetwork(networkId, true);
                    // addNetwork returns -1 on failure. enableNetwork has already been called with
                    // that id, and the header is then refreshed from the selected point.
                    if (networkId == -1) {
                        updateConnectViews(selectedPoint);
                    }
                    initConnectStates();
                    if (passwordMode) {
                        showConnectProgress(connectStateList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    //连接超时计时，15 秒仍未连上则按失败处理
    public final void startConnectTimer() {
        if (timerRunning) {
            return;
        }
        cancelConnectTimer();
        timerRunning = true;
        LogUtils.i(logTag, "conn startTimeOut");
        connectTimer = new CountDownTimer(15000L, 1000L) {
            @Override
            public void onFinish() {
                if (connecting) {
                    forgetAndRetry();
                }
                // Clears timerRunning and the finished timer, so that the guard above lets the
                // next attempt start a new one.
                cancelConnectTimer();
            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        };
        connectTimer.start();
    }

    /**
     * Can be called when no timer exists; it then only clears timerRunning. onDestroy and
     * showFreeFailDialog both depend on this.
     */
    public final void cancelConnectTimer() {
        LogUtils.i(logTag, "conn cancelTimerOut");
        timerRunning = false;
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * Takes the config from the scanned entry with the same SSID; if several match, the last one
     * wins. That network id is then removed. Nothing is removed when there is no point, when the
     * list is null or empty, or when no config is found.
     */
    public void forgetNetwork(AccessPoint accessPoint) {
        if (accessPoint != null && accessPoints != null && !accessPoints.isEmpty()) {
            for (AccessPoint point : accessPoints) {
                if (point.ssid.equals(accessPoint.ssid)) {
                    accessPoint.setConfig(point.config);
                }
            }
            WifiConfiguration config = accessPoint.config;
            if (config != null) {
                wifiManager.removeNetwork(config.networkId);
            }
        }
    }

    /**
     * Saved or open points connect directly, unless the point is free-unlock or forcePasswordPrompt
     * is set; either of those forces the input. Unsaved secured points always get the input.
     */
    public final void showPasswordDialog() {
        if (selectedPoint == null) return;
        PasswordDialog passwordDialog = new PasswordDialog(activity, false);
        passwordDialog.setCanceledOnTouchOutside(false);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_wifi_input_password, null);
        TextView title = dialogView.findViewById(R.id.titleTv);
        EditText editText = dialogView.findViewById(R.id.pwEditText);
        ImageView eyeImg = dialogView.findViewById(R.id.pwSeeIv);
        TextView cancelTv = dialogView.findViewById(R.id.cancel_tv);
        TextView sureTv = dialogView.findViewById(R.id.sureTv);
        title.setText(selectedPoint.ssid);
        eyeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editText.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {//当前是明文
                    //密码隐藏
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    eyeImg.setSelected(false);
                } else {
                    //密码显示
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    eyeImg.setSelected(true);
                }
                //设置光标位置放在最后
                Spannable spn = editText.getText();
                if (!TextUtils.isEmpty(spn)) {
                    Selection.setSelection(spn, spn.length());
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (passwordDialog != null && passwordDialog.isShowing()) {
                    passwordDialog.dismiss();
                }
            }
        });

        sureTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // An empty password only shows a toast and keeps the dialog open. A non-empty one
                // sets passwordMode true, so the direct steps and connectDialog are used.
                if (!TextUtils.isEmpty(editText.getText())) {
                    String password = editText.getText().toString();
                    selectedPoint.setPassword(password);
                    passwordMode = true;
                    connectToPoint(selectedPoint);
                    if (passwordDialog != null && passwordDialog.isShowing()) {
                        passwordDialog.dismiss();
                    }
                } else {
                    ToastUtils.show("请输入密码！");
                }

            }

        });

        if (selectedPoint.isSaved() || !selectedPoint.secured) {
            if (selectedPoint.free || forcePasswordPrompt) {
                forcePasswordPrompt = false;
                passwordDialog.setCustomView(dialogView);
                passwordDialog.show();
                return;
            }
            updateConnectViews(selectedPoint);
            connectToPoint(selectedPoint);
        } else {
            forcePasswordPrompt = false;
            passwordDialog.setCustomView(dialogView);
            passwordDialog.show();
        }
    }

    public boolean guideShowing;

    /**
     * Returns while another guide is showing, when the fragment is invalid or hidden, or when
     * Hawk.get for KEY_IS_OLD_USER gives true. User_guid_switch is split on "_" and each token is
     * compared whole. Example: "1_2" enables guides 1 and 2, while "12" enables neither.
     */
    public void showGuide1() {
        LogUtils.d(logTag, "---showGuide1()，market---");
        if (guideShowing || isFragmentInvalid() || !fragmentVisible || Hawk.get("KEY_IS_OLD_USER", false)) {
            return;
        }
        String step = AppConfigModel.appConfig.getUser_guid_switch();
        if (TextUtils.isEmpty(step))
            return;
        String[] steps = step.split("_");
        if (steps.length == 0) return;
        boolean contains = false;
        for (String item : steps) {
            if ("1".equals(item)) {
                contains = true;
                break;
            }
        }
        boolean isShown = Hawk.get("KEY_WIFI_GUIDE_MARKET_1", false);
        if (contains && !isShown) {
            GuideDialog guideDialog = new GuideDialog(activity, false);
            guideDialog.setCanceledOnTouchOutside(false);
            View dialogView = View.inflate(activity, R.layout.dialog_guide_1, null);
            TextView title = dialogView.findViewById(R.id.title);
            TextView msg = dialogView.findViewById(R.id.tv_msg);

            ImageView submitIv = dialogView.findViewById(R.id.submitBtn);
            ImageView close = dialogView.findViewById(R.id.closeIv);
            title.setText("网络加速");
            msg.setText("当前网络可提速" + RandomUtils.nextInt(20, 36) + "%");
            Glide.with(activity).asGif().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888).load(R.mipmap.home_guide_0).into(submitIv);
            submitIv.setOnClickListener(view -> onSpeedUpGuideClick(submitIv, guideDialog, view));
            close.setOnClickListener(view -> onSpeedUpGuideCloseClick(guideDialog, view));
            if (!guideDialog.isShowing()) {
                guideShowing = true;
                guideDialog.setCustomView(dialogView);
                guideDialog.show();
            }
        } else {
            if (WifiUtils.isWifiConnected(activity)) {
                showGuide2();
            }
        }
    }

    /**
     * Both guide 1 handlers clear guideShowing and pass true for KEY_WIFI_GUIDE_MARKET_1 to
     * Hawk.put. Closing also moves on to guide 2 when connected.
     */
    private void onSpeedUpGuideCloseClick(GuideDialog guideDialog, View view) {
        guideShowing = false;
        Hawk.put("KEY_WIFI_GUIDE_MARKET_1", true);
        if (WifiUtils.isWifiConnected(activity)) {
            showGuide2();
        }
        guideDialog.dismiss();
    }

    private void onSpeedUpGuideClick(ImageView iv, GuideDialog guideDialog, View view) {
        guideShowing = false;
        Hawk.put("KEY_WIFI_GUIDE_MARKET_1", true);
        Intent intent = new Intent(activity, SpeedUpActivity.class);
        intent.putExtra("IsWiFiGuide", true);
        startActivity(intent);
        iv.clearAnimation();
        guideDialog.dismiss();
    }

    /**
     * Unlike guide 1, this guide does not check KEY_IS_OLD_USER.
     */
    public void showGuide2() {
        LogUtils.d(logTag, "---showGuide2()，market---");
        if (guideShowing || isFragmentInvalid() || !fragmentVisible) {
            return;
        }
        String step = AppConfigModel.appConfig.getUser_guid_switch();
        if (TextUtils.isEmpty(step))
            return;
        String[] steps = step.split("_");
        if (steps.length == 0) return;
        boolean contains = false;
        for (String item : steps) {
            if ("2".equals(item)) {
                contains = true;
                break;
            }
        }

        boolean isShown = Hawk.get("KEY_WIFI_GUIDE_MARKET_2", false);
        if (contains && !isShown) {
            GuideDialog guideDialog = new GuideDialog(activity, false);
            guideDialog.setCanceledOnTouchOutside(false);
            View dialogView = View.inflate(activity, R.layout.dialog_guide_1, null);
            TextView title = dialogView.findViewById(R.id.title);
            TextView msg = dialogView.findViewById(R.id.tv_msg);
            ImageView submitIv = dialogView.findViewById(R.id.submitBtn);
            ImageView close = dialogView.findViewById(R.id.closeIv);

            title.setText("已检测到风险");
            msg.setText("当前网络有潜在风险");
            Glide.with(activity).asGif().diskCacheStrategy(DiskCacheStrategy.RESOURCE).format(DecodeFormat.PREFER_ARGB_8888).load(R.mipmap.home_guide_1).into(submitIv);
            submitIv.setOnClickListener(view -> onDetectGuideClick(submitIv, guideDialog, view));
            close.setOnClickListener(view -> onDetectGuideCloseClick(guideDialog, view));
            if (!guideDialog.isShowing()) {
                guideShowing = true;
                guideDialog.setCustomView(dialogView);
                guideDialog.show();
            }
        }
    }

    private void onDetectGuideCloseClick(GuideDialog guideDialog, View view) {
        guideShowing = false;
        Hawk.put("KEY_WIFI_GUIDE_MARKET_2", true);
        guideDialog.dismiss();
    }

    private void onDetectGuideClick(ImageView iv, GuideDialog guideDialog, View view) {
        guideShowing = false;
        Hawk.put("KEY_WIFI_GUIDE_MARKET_2", true);
        Intent intent = new Intent(activity, DetectActivity.class);
        intent.putExtra("IsWiFiGuide", true);
        startActivity(intent);
        iv.clearAnimation();
        guideDialog.dismiss();
    }

    /**
     * Keeps at most one pending callable, since the list is cleared first. The callable runs at
     * once below API 23 or when both storage permissions are held. Otherwise PermissionDialog asks
     * first, and its callback requests both permissions. Exceptions from an immediate run reach
     * the caller.
     */
    public void runWithStoragePermission(Callable<Void> callable) throws Exception {
        pendingCallables.clear();
        pendingCallables.add(callable);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                callable.call();
            } else {
                PermissionDialog.newInstance(Manifest.permission.READ_EXTERNAL_STORAGE, () -> {
                    requestStoragePermission();
                }).show(getChildFragmentManager(), PermissionDialog.class.getName());
            }
        } else {
            callable.call();
        }
    }

    private void requestStoragePermission() {
        ActivityCompat.requestPermissions(activity, new String[]
                {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 111);
    }
}
