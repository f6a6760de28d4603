/*
 * Shows the nearby WiFi networks, keeps that list current and runs connect attempts on the
 * selected network. onCreateView gets the WifiManager, starts a 12-second scan timer and a
 * WiFi-only network callback, then binds the views and loads the list. While the fragment is
 * started, a broadcast receiver reacts to scan, WiFi state, connectivity and supplicant
 * broadcasts, and the list is rebuilt on an io thread with RxJava Singles, then handed to the
 * adapter on the main thread. Tapping a network opens either a password dialog, where passwordMode
 * is true and progress goes through connectStates and connectDialog, or a free-trial dialog that
 * shows a reward ad. When the ad's EventBus event arrives, passwordMode becomes false and a timed
 * cloudStates sequence runs in stateDialog, ending in the fail dialog. selectedAccessPoint,
 * connecting, passwordMode and a 15-second connect timer are shared across these paths; the timer
 * calls retryConnection if the attempt is still running when it ends.
 */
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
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
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.gyf.immersionbar.ImmersionBar;
import com.garrilix.base.BaseFragment;
import com.garrilix.base.PullRefreshLayout;
import com.garrilix.base.XLinearLayoutManager;
import com.garrilix.thread.DelayTask;
import com.garrilix.thread.ThreadUtils;
import com.garrilix.wifi.R;
import com.garrilix.wifi.adapter.BaseListAdapter;
import com.garrilix.wifi.adapter.CommonViewHolder;
import com.garrilix.wifi.bean.CloseFullScreenVideoEvent;
import com.garrilix.wifi.bean.GoldEvent;
import com.garrilix.wifi.bean.StrBean;
import com.garrilix.wifi.bean.TaskContinueEvent;
import com.garrilix.wifi.bean.WiFiStateBean;
import com.garrilix.wifi.bean.WiFiTextBean;
import com.garrilix.wifi.dialog.fragment.FreeFailDialog;
import com.garrilix.wifi.dialog.fragment.FreeTrialDialog;
import com.garrilix.wifi.dialog.fragment.ConnectStateDialog;
import com.garrilix.wifi.listener.BannerAdListener;
import com.garrilix.wifi.listener.DataCallback;
import com.garrilix.wifi.listener.OptionListener;
import com.garrilix.wifi.main.activity.InnerSplashActivity;
import com.garrilix.wifi.msdk.presenter.AdDialogPresenter;
import com.garrilix.wifi.msdk.presenter.AdManager;
import com.garrilix.wifi.utils.AppStateUtils;
import com.garrilix.wifi.utils.LocationUtils;
import com.garrilix.wifi.utils.LogUtils;
import com.garrilix.wifi.utils.NetworkHelper;
import com.garrilix.wifi.utils.NetworkUtils;
import com.garrilix.wifi.utils.ParamUtils;
import com.garrilix.wifi.utils.ToastUtils;
import com.garrilix.wifi.utils.WifiUtils;
import com.garrilix.wifi.v.sample.WiFiDetailActivity;
import com.garrilix.wifi.v.sample.WiFiMineActivity;
import com.garrilix.wifi.v.sample.adapter.AccessPointAdapter;
import com.garrilix.wifi.v.sample.bean.AccessPoint;
import com.garrilix.wifi.v.sample.model.FunListModel;
import com.garrilix.wifi.view.PasswordDialog;
import com.orhanobut.hawk.Hawk;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * onClick serves the four header controls, onRefresh serves the pull-to-refresh gesture, and
 * onStepChanged overrides a supertype method that starts or stops list updates.
 */
public class WiFiListFragment extends BaseFragment implements View.OnClickListener, PullRefreshLayout.OnRefreshListener, BannerAdListener {

    /**
     * Used as the log tag and also as the fragment-manager tag for every dialog this fragment
     * shows.
     */
    public String tag = "WiFiListFragment";
    /**
     * Each registerWifiReceiver call stores a new instance here, and unregisterWifiReceiver
     * removes whatever instance the field holds at that moment.
     */
    public WifiBroadcastReceiver wifiReceiver;
    public GridView funGrid;
    public List<StrBean> funList;
    /**
     * Handle of the periodic scan started in startScanTimer; disposed when a new timer replaces it
     * or in onDestroy.
     */
    public Disposable scanDisposable;
    /**
     * Set to false after the user returns from location settings with location on. The next
     * scan-results broadcast sets it back to true and also calls updateNetworkList once.
     */
    public boolean autoScanEnabled = true;
    public PullRefreshLayout refreshLayout;
    public RecyclerView recyclerView;
    public RelativeLayout openWifiLayout;
    public RelativeLayout openGpsLayout;
    public XLinearLayoutManager layoutManager;
    /**
     * Last list delivered by loadAccessPoints. updateNetworkInfo updates and re-sorts this same
     * list in place, and forgetAccessPoint searches it for saved configs.
     */
    public List<AccessPoint> accessPoints;
    public AccessPointAdapter accessPointAdapter;
    public Activity activity;
    /**
     * Chooses which step list and dialog updateState drives, and what retryConnection does. It
     * starts true, the password dialog sets it to true, and both reward handlers set it to false.
     */
    public boolean passwordMode = true;
    /**
     * True from connectAccessPoint until retryConnection (in passwordMode) or showFreeFailDialog
     * ends the attempt. The timeout and updateConnectionUi act only while it is true.
     */
    public boolean connecting;
    /**
     * Set by onAccessPointClick; every connect, dialog and failure-count step works on this point.
     */
    public AccessPoint selectedAccessPoint;
    /**
     * Saved config for the current connection's network id. It is only reassigned when that id is
     * not -1, and findConfiguration may return null.
     */
    public WifiConfiguration lastConfiguration;
    /**
     * Written on the main thread by updateConnectedInfo and on an io thread by updateNetworkInfo;
     * loadScanResults reads both fields on an io thread.
     */
    public WifiInfo connectionInfo;
    public NetworkInfo networkInfo;
    public FreeTrialDialog freeDialog;
    public BaseListAdapter<StrBean> funAdapter;
    public TextView wifiNameText;
    public TextView wifiSafeDesText;
    public TextView wifiStateDesText;
    public ImageView iconStateImage;
    public TextView toSpeedText;
    public TextView speedUpDesText;
    public WifiManager wifiManager;
    public ConnectStateDialog connectDialog;
    public ConnectStateDialog stateDialog;
    /**
     * Step lists rebuilt by initStates: ids 1 to 5 for a password connect, ids 11 to 14 for the
     * cloud sequence.
     */
    public List<WiFiStateBean> connectStates;
    public List<WiFiStateBean> cloudStates;
    public FreeFailDialog freeFailDialog;
    /**
     * Set when the user picks option 1 in the connect dialog, so showPasswordDialog shows the
     * dialog even for a saved or open network. showPasswordDialog clears it again once the dialog
     * is shown.
     */
    public boolean manualConnect;
    /**
     * Guards startConnectTimer so a running countdown is not restarted.
     */
    public boolean timeoutRunning;
    public CountDownTimer connectTimer;
    /**
     * Network most recently reported by onAvailable. onCapabilitiesChanged compares against it.
     */
    public Network activeNetwork;
    public NetworkHelper networkHelper;

    /**
     * Registered in registerNetworkCallback with a request for WiFi transport only, and
     * unregistered in onDestroyView.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            setActiveNetwork(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            // Only capability changes on the network last seen in onAvailable refresh the list.
            // Passing null makes updateNetworkInfo keep the previous networkInfo and read a fresh
            // connectionInfo.
            if (network.equals(getActiveNetwork())) {
                updateNetworkList(null);
            }
        }
    };

    public static WiFiListFragment newInstance() {
        return new WiFiListFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the two onContinueEvent subscribers
        // receive events for the whole fragment lifetime, also while the view is destroyed.
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cached host activity used by nearly every method. isFinishingOrDetached treats a null
        // value as gone.
        activity = getActivity();
        View root = inflater.inflate(R.layout.activity_wifi_list, container, false);
        // The service is taken from the application context, so the manager is not tied to the
        // activity instance.
        wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Runs before bindViews. It also starts the scan timer, so scans begin before the location
        // checks below.
        registerNetworkCallback();
        // bindViews also calls refreshViewState and onRefresh, so the first list load starts here.
        bindViews(root);
        // If location is off or fine location is not granted, the location panel is shown. In the
        // else branch the permission is already granted, so requestLocationPermission requests
        // nothing.
        if (!LocationUtils.isLocationEnabled(activity) || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            showLocationDisabled();
        } else {
            requestLocationPermission();
        }
        return root;
    }

    /**
     * Unregisters the network callback that onCreateView registered, so a new view can register it
     * again and a destroyed fragment gets no more callbacks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
        }
    }

    public Network getActiveNetwork() {
        return activeNetwork;
    }

    public void setActiveNetwork(Network activeNetwork) {
        this.activeNetwork = activeNetwork;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer runs on an io thread and would keep calling startScan after the fragment is
        // gone if it were not disposed.
        if (scanDisposable != null) {
            if (!scanDisposable.isDisposed()) {
                scanDisposable.dispose();
            }
        }

        EventBus.getDefault().unregister(this);

        // Cancelling the timer stops its onFinish from calling retryConnection on a destroyed
        // fragment.
        cancelConnectTimer();
        // networkHelper is created in bindViews, so it is null if no view was ever created.
        if (networkHelper != null) {
            networkHelper.release();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 1001 is the request code used by requestLocationPermission. This runs whatever the grant
        // result is: the panels are refreshed and a scan starts, whose results arrive as a
        // SCAN_RESULTS_AVAILABLE broadcast.
        if (requestCode == 1001) {
            if (wifiManager != null) {
                refreshViewState();
                wifiManager.startScan();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so list updates from broadcasts arrive only while the fragment is
        // started.
        registerWifiReceiver();
    }

    @Override
    public void onStop() {
        super.onStop();
        unregisterWifiReceiver();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1002 is the request code used by requestLocationSettings. If location is now on, the
        // panels are refreshed, permission is asked for if missing, and autoScanEnabled is cleared
        // so the next scan broadcast also refreshes connection info.
        if (requestCode == 1002) {
            if (LocationUtils.isLocationEnabled(activity)) {
                refreshViewState();
                requestLocationPermission();
                autoScanEnabled = false;
            } else {
                ToastUtils.show("定位功能不开启，无法获取WiFi信息！");
            }
        }
    }

    /**
     * Chooses the panel by priority: location off shows the location panel, WiFi off shows the
     * open-WiFi panel, and otherwise the list is shown. The header is written only for the
     * not-connected cases.
     */
    public final void refreshViewState() {

        if (!LocationUtils.isLocationEnabled(activity)) {
            showLocationDisabled();
            return;
        }

        openGpsLayout.setVisibility(View.GONE);
        if (isWifiEnabled(wifiManager)) {
            openWifiLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // When WiFi is connected the header is left as it is; updateConnectionUi writes the
            // connected texts.
            if (!NetworkUtils.isWifiConnected()) {
                wifiNameText.setText("WiFi未连接");
                wifiSafeDesText.setText("连接WiFi获得更多的服务");
                wifiStateDesText.setText("连接WiFi为你自动优化网络");
                iconStateImage.setImageResource(R.mipmap.icon_wifi_unconn);
            }
        } else {
            //wifi开关没开启
            openWifiLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            wifiNameText.setText("WiFi开关未开启");
            wifiSafeDesText.setText("连接WiFi获得更多的服务");
            wifiStateDesText.setText("连接WiFi为你自动优化网络");
            iconStateImage.setImageResource(R.mipmap.icon_wifi_unconn);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.openGpsTv:
                requestLocationSettings();
                break;
            case R.id.openWifiTv:
                // setWifiEnabled can throw on some devices. In that case the WiFi settings screens
                // are opened instead; the returned boolean is not checked.
                try {
                    if (wifiManager != null) {
                        wifiManager.setWifiEnabled(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    openWifiSettings();
                }
                break;
            case R.id.settingIv:
                // settingIv is only visible when the KEY_TO_MAIN_ACTIVITY setting is 1 (see
                // bindViews).
                Intent intent = new Intent(activity, WiFiMineActivity.class);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                break;
            case R.id.toSpeedTv:
                Intent speedIntent = new Intent(activity, InnerSplashActivity.class);
                // Opens the inner splash screen with type 12; the other type values are chosen in
                // setFunList.
                speedIntent.putExtra(InnerSplashActivity.EXTRA_TYPE, 12);
                activity.startActivity(speedIntent);
                activity.overridePendingTransition(R.anim.anim_fade_in, R.anim.anim_fade_out);
                break;
        }
    }

    /**
     * Handles the reward-video path of showRewardAd, which passes the same POSITION_NET_WF
     * position to AdManager. With no selected point, retryConnection runs in cloud mode and goes
     * straight to showFreeFinish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(CloseFullScreenVideoEvent event) {
        if (event == null) return;
        if (event.getPosition() == CloseFullScreenVideoEvent.POSITION_NET_WF) {
            // After the reward, passwordMode is false, so updateState now drives cloudStates and
            // stateDialog rather than the connect dialog.
            passwordMode = false;
            if (selectedAccessPoint == null) {
                retryConnection();
                return;
            }
            // A saved or open point only needs a header refresh. A secured unsaved point gets a
            // fixed password string before the connect.
            if (selectedAccessPoint.isSaved() || !selectedAccessPoint.secured) {
                updateConnectionUi(selectedAccessPoint);
            } else {
                selectedAccessPoint.setPassword("jl12345678");
            }
            // With passwordMode now false, connectAccessPoint shows no connect dialog, and
            // startCloudConnect shows stateDialog instead.
            connectAccessPoint(selectedAccessPoint);
            startCloudConnect();
        }
    }

    /**
     * Handles the AdDialogPresenter path of showRewardAd: position POSITION_WIFI_LIST with type
     * 5000, the same value showRewardAd passes to loadAd. The steps match the other handler.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onContinueEvent(TaskContinueEvent event) {
        if (event == null) return;
        if (event.getPosition() == GoldEvent.POSITION_WIFI_LIST && event.getType() == 5000) {
            passwordMode = false;
            if (selectedAccessPoint == null) {
                retryConnection();
                return;
            }
            if (selectedAccessPoint.isSaved() || !selectedAccessPoint.secured) {
                updateConnectionUi(selectedAccessPoint);
            } else {
                selectedAccessPoint.setPassword("jl12345678");
            }
            connectAccessPoint(selectedAccessPoint);
            startCloudConnect();
        }
    }

    /**
     * Listens for four actions: WiFi network state, scan results, connectivity and supplicant
     * state. WifiBroadcastReceiver maps them to types 2, 1, 0 and 3.
     */
    public final void registerWifiReceiver() {
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
        activity.registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * unregisterReceiver throws if this instance is not registered. The exception is caught and
     * printed, so a second call only logs it.
     */
    public final void unregisterWifiReceiver() {
        try {
            if (activity != null) {
                activity.unregisterReceiver(wifiReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The function grid is reloaded on every refresh. With location off no list can be built, so
     * the spinner is stopped here; otherwise loadAccessPoints stops it when the list arrives.
     */
    @Override
    public void onRefresh() {
        LogUtils.i(tag, "---onRefresh()---");
        loadFunList();
        if (!LocationUtils.isLocationEnabled(activity)) {
            showLocationDisabled();
            refreshLayout.setRefreshing(false);
        } else {
            loadAccessPoints();
        }
    }

    @Override
    public void onStepChanged(int currentStep) {
        // Step 1 starts list updates again and reloads after 500 ms. Step 3 stops broadcasts and
        // refreshes the panels after 500 ms. Other steps are ignored.
        if (currentStep == 1) {
            registerWifiReceiver();
            ThreadUtils.postDelayed(new DelayTask() {
                @Override
                public void run() {
                    loadAccessPoints();
                }
            }, 500);
        } else if (currentStep == 3) {
            unregisterWifiReceiver();
            ThreadUtils.postDelayed(new DelayTask() {
                @Override
                public void run() {
                    refreshViewState();
                }
            }, 500);
        }
    }

    /**
     * Entries with position 1 fill the grid through setFunList. For position 3, only the first
     * entry, and only if its type is "ljjs", sets the speed-up texts. The request passes the
     * stored "sid" parameter.
     */
    public final void loadFunList() {
        new FunListModel(new DataCallback() {
            @Override
            public void onSuccess(Object data, int type) {
                // The raw cast is unchecked, so the loop tests each element with instanceof and
                // skips anything that is not a WiFiTextBean.
                List<WiFiTextBean> list = (List) data;
                if (list == null || list.isEmpty()) {
                    return;
                }
                for (Object infoObject : list) {
                    if (infoObject instanceof WiFiTextBean) {
                        WiFiTextBean infoBean = (WiFiTextBean) infoObject;
                        if (infoBean.getPosition() == 1) {
                            setFunList(infoBean.getData());
                        } else if (infoBean.getPosition() == 3
                                && infoBean.getData() != null
                                && !infoBean.getData().isEmpty()) {
                            StrBean strBean = infoBean.getData().get(0);
                            if ("ljjs".equals(strBean.getType())) {
                                toSpeedText.setText(strBean.getTitle());
                                speedUpDesText.setText(strBean.getDescribe());
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(String msg, int status) {
                LogUtils.d(tag, "status==" + status + "---errMsg==" + msg);
                if (funGrid != null) {
                    // On failure the grid is hidden, even if an earlier load had filled it.
                    funGrid.setVisibility(View.GONE);
                }
            }
        }).load(ParamUtils.get("sid", activity));
    }

    /**
     * Views and the adapter must be set up before refreshViewState and onRefresh run near the end,
     * because both touch these views. initStates and networkHelper come last.
     */
    public final void bindViews(View container) {

        funGrid = container.findViewById(R.id.gridView);
        openWifiLayout = container.findViewById(R.id.openWifiLay);
        openGpsLayout = container.findViewById(R.id.openGpsLay);
        View openWifiTv = container.findViewById(R.id.openWifiTv);
        wifiNameText = container.findViewById(R.id.wifiNameTv);
        wifiSafeDesText = container.findViewById(R.id.wifiSafeDesTv);
        ImageView settingIv = container.findViewById(R.id.settingIv);
        wifiStateDesText = container.findViewById(R.id.wifiStateDesTv);
        iconStateImage = container.findViewById(R.id.iconStateIv);
        LottieAnimationView speedLAV = container.findViewById(R.id.speedLAV);
        toSpeedText = container.findViewById(R.id.toSpeedTv);
        speedUpDesText = container.findViewById(R.id.speedUpDesTv);
        TextView openGpsTv = container.findViewById(R.id.openGpsTv);
        refreshLayout = container.findViewById(R.id.pull_refresh_layout);
        FrameLayout speedLay = container.findViewById(R.id.speedLay);
        refreshLayout.setOnRefreshListener(this);
        recyclerView = container.findViewById(R.id.recyclerView);
        layoutManager = new XLinearLayoutManager(activity);
        layoutManager.setSmoothScrollbarEnabled(true);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL));
        // No item animator, so each setData on the list redraws rows without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        openGpsTv.setOnClickListener(this);
        toSpeedText.setOnClickListener(this);
        settingIv.setOnClickListener(this);
        openWifiTv.setOnClickListener(this);
        //配置项  能否进入我的界面
        int toMain = Hawk.get("KEY_TO_MAIN_ACTIVITY", 1);
        if (toMain == 1) {
            settingIv.setVisibility(View.VISIBLE);
        } else {
            settingIv.setVisibility(View.GONE);
        }
        funGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        accessPointAdapter = new AccessPointAdapter();
        // Asks RecyclerView to identify rows by the adapter's item ids, not by position.
        accessPointAdapter.setHasStableIds(true);
        // Row taps go to onAccessPointClick, status changes reported by the adapter go to
        // updateConnectionUi, and detail taps go to openDetail.
        accessPointAdapter.setOnItemClickListener(this::onAccessPointClick);
        accessPointAdapter.setOnStatusListener(this::updateConnectionUi);
        accessPointAdapter.setOnDetailClickListener(this::openDetail);
        recyclerView.setAdapter(accessPointAdapter);
        refreshViewState();
        onRefresh();
        //设置加速的动画
        speedLAV.loop(true);
        //执行Assets下面的动画
        speedLAV.setImageAssetsFolder("wifi_speed");
        speedLAV.setAnimation("wifi_speed.json");
        //开始执行动画
        speedLAV.playAnimation();
        // The step lists must exist before any updateState call; connectAccessPoint and
        // startCloudConnect rebuild them again.
        initStates();
        // Receives this fragment; released in onDestroy.
        networkHelper = new NetworkHelper(activity, this);
    }

    /**
     * Builds new lists with every state 0, so each connect or cloud run starts with no step
     * marked. updateState finds entries by id, so the ids must stay increasing within each list.
     */
    public final void initStates() {
        connectStates = new ArrayList<>();
        connectStates.add(new WiFiStateBean(1, "正在建立连接", 0));
        connectStates.add(new WiFiStateBean(2, "正在分配接入", 0));
        connectStates.add(new WiFiStateBean(3, "正在验证密码", 0));
        connectStates.add(new WiFiStateBean(4, "正在获取ip地址", 0));
        connectStates.add(new WiFiStateBean(5, "成功接入", 0));
        cloudStates = new ArrayList<>();
        cloudStates.add(new WiFiStateBean(11, "正在检查连接wifi的环境", 0));
        cloudStates.add(new WiFiStateBean(12, "正在检查本机网络状态", 0));
        cloudStates.add(new WiFiStateBean(13, "正在从云端获取解决方案", 0));
        cloudStates.add(new WiFiStateBean(14, "成功获取云端数据，正在连接", 0));
    }

    /**
     * Checked before delayed UI work, because posted tasks can run after the user has left the
     * screen.
     */
    public final boolean isFinishingOrDetached() {
        return activity == null || activity.isFinishing() || activity.isDestroyed() || !isAdded() || isDetached();
    }

    public final void loadAccessPoints() {

        // The scan list is built on an io thread and delivered on the main thread. The Disposable
        // from onSubscribe is not kept, so an ongoing load is not cancelled.
        Single.<List<AccessPoint>>create(this::loadScanResults).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribe(new SingleObserver<List<AccessPoint>>() {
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
                        // An empty list with location off also shows the location panel. The empty
                        // list still replaces the adapter data below.
                        if (list == null || list.isEmpty()) {
                            if (!LocationUtils.isLocationEnabled(activity)) {
                                showLocationDisabled();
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
     * Runs on an io thread. It skips results with an empty SSID, drops repeats, attaches any saved
     * config, applies the current connection, then sorts with AccessPoint's own ordering. A null
     * scan list gives an empty result.
     */
    private void loadScanResults(SingleEmitter emitter) throws Exception {
        List<AccessPoint> accessPointList = new ArrayList<>();
        List<ScanResult> scanResults = wifiManager.getScanResults();
        // Refreshes lastConfiguration from the current connection before the loop, so each point
        // is compared with the same config.
        if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
            lastConfiguration = findConfiguration(connectionInfo.getNetworkId());
        }
        if (scanResults != null) {
            for (ScanResult result : scanResults) {
                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }
                AccessPoint accessPoint = new AccessPoint(activity.getApplicationContext(), result);
                // Relies on AccessPoint.equals. Several scan results that equals treats as one
                // point keep only the first.
                if (accessPointList.contains(accessPoint)) {
                    continue;
                }
                //已保存的网络
                List<WifiConfiguration> configurations = null;
                // Saved networks are read only with coarse location granted, and they are read
                // again for every scan result.
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    configurations = wifiManager.getConfiguredNetworks();
                }

                if (configurations != null) {
                    for (WifiConfiguration configuration : configurations) {
                        // WifiConfiguration.SSID stores a text SSID in double quotes, e.g.
                        // "\"Home\"", so the quoted form is compared. If several configs match,
                        // the last one wins.
                        if (accessPoint.getQuotedSsid().equals(configuration.SSID)) {
                            accessPoint.setConfig(configuration);
                        }
                    }
                }
                //当前连接的网络
                if (connectionInfo != null && networkInfo != null) {
                    accessPoint.update(lastConfiguration, connectionInfo, networkInfo);
                }
                accessPointList.add(accessPoint);
            }
        }
        Collections.sort(accessPointList);
        emitter.onSuccess(accessPointList);
    }

    /**
     * Called on each interval tick; the tick count is not used.
     */
    private void startScanWifi(Long tick) throws Exception {
        wifiManager.startScan();
    }

    private void updateNetworkInfo(NetworkInfo nt, SingleEmitter emitter) throws Exception {
        // A null NetworkInfo, as sent by the network callback, keeps the previous value.
        if (nt != null) {
            networkInfo = nt;
        }
        connectionInfo = wifiManager.getConnectionInfo();
        if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
            lastConfiguration = findConfiguration(connectionInfo.getNetworkId());
        }
        if (lastConfiguration != null) {
            LogUtils.i(tag, "updateNetworkInfo lastWifiConfiguration.networkId==" + lastConfiguration.networkId);
        }
        // With no list loaded, the Single returns without emitting, so the subscriber gets neither
        // onSuccess nor onError and the adapter is not touched.
        if (accessPoints == null) {
            return;
        }
        if (accessPoints.isEmpty()) {
            return;
        }
        boolean changed = false;
        for (AccessPoint accessPoint : accessPoints) {
            // update returns true when a point changed, and only then is the list re-sorted. The
            // emitted list is the same object as the field, modified here on an io thread.
            if (accessPoint.update(lastConfiguration, connectionInfo, networkInfo)) {
                changed = true;
            }
        }
        if (changed) {
            Collections.sort(accessPoints);
        }
        emitter.onSuccess(accessPoints);
    }

    /**
     * When WiFi is connected, this only refreshes networkInfo and connectionInfo and draws
     * nothing; the not-connected case writes the header texts directly.
     */
    public final void updateConnectedInfo() {
        if (isFinishingOrDetached()) {
            return;
        }
        // These views are null before bindViews has run, and the method then does nothing.
        if (wifiNameText == null || wifiSafeDesText == null || wifiStateDesText == null || iconStateImage == null) {
            return;
        }
        if (NetworkUtils.isWifiConnected()) {
            networkInfo = getActiveNetworkInfo();
            connectionInfo = wifiManager.getConnectionInfo();
        } else {
            wifiNameText.setText("WiFi未连接");
            wifiSafeDesText.setText("连接WiFi获得更多的服务");
            wifiStateDesText.setText("连接WiFi为你自动优化网络");
            iconStateImage.setImageResource(R.mipmap.icon_wifi_unconn);
        }
    }

    /**
     * Starts or restarts the scan timer, then asks ConnectivityManager for callbacks on
     * WiFi-transport networks only.
     */
    public final void registerNetworkCallback() {
        startScanTimer();

        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkRequest request = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build();
            connectivityManager.registerNetworkCallback(request, networkCallback);
        }
    }

    public void updateNetworkList(NetworkInfo nt) {
        // updateNetworkInfo runs on an io thread; the resulting list is handed to the adapter on
        // the main thread.
        Single.<List<AccessPoint>>create(emitter -> updateNetworkInfo(nt, emitter)).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                        subscribe(new SingleObserver<List<AccessPoint>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                e.printStackTrace();
                            }

                            @Override
                            public void onSuccess(List<AccessPoint> accessPoints) {
                                // accessPointAdapter is created in bindViews before the first
                                // callback can arrive.
                                accessPointAdapter.setData(accessPoints);
                            }
                        });
    }

    public void onAccessPointClick(AccessPoint accessPoint) {
        // A network whose status text equals the connected string opens its details instead of
        // starting a connect.
        if (activity.getString(R.string.network_wifi_status_connected).equals(accessPoint.getStatusText())) {
            openDetail(accessPoint);
            return;
        }
        selectedAccessPoint = accessPoint;
        // Free points go through the free-trial dialog and the reward ad; all others go through
        // the password dialog.
        if (accessPoint.free) {
            showFreeDialog();
        } else {
            showPasswordDialog();
        }
    }

    public void openDetail(AccessPoint accessPoint) {
        Intent intent = new Intent(activity, WiFiDetailActivity.class);
        // The whole AccessPoint is passed under the key "AccessPoint" for WiFiDetailActivity to
        // read.
        intent.putExtra("AccessPoint", accessPoint);
        activity.startActivity(intent);
    }

    /**
     * Ends a failed attempt. In passwordMode it marks step 3 as failed, and updateState then also
     * fails steps 4 and 5. Otherwise it finishes the cloud sequence through showFreeFinish. The
     * saved network for selectedAccessPoint is removed first.
     */
    public void retryConnection() {
        if (lastConfiguration != null) {
            new AccessPoint(lastConfiguration).setForgotten(true);
        }
        // Runs before the branch, so both the password and the cloud path remove the saved network
        // first.
        forgetAccessPoint(selectedAccessPoint);
        if (passwordMode) {
            connecting = false;
            updateState(new WiFiStateBean(3, "验证密码", 2));
        } else {
            showFreeFinish();
        }
    }

    public final void connectAccessPoint(AccessPoint accessPoint) {
        // connecting and the 15-second timer are set before the null checks, so a null point or
        // manager still ends through the timeout and retryConnection.
        connecting = true;
        startConnectTimer();
        if (accessPoint != null && wifiManager != null) {
            try {
                accessPoint.buildConfig();
                // addNetwork returns -1 on failure, and enableNetwork is called with that value
                // before the check. A -1 result only refreshes the header.
                int networkId = wifiManager.addNetwork(accessPoint.config);
                wifiManager.enableNetwork(networkId, true);
                if (networkId == -1) {
                    updateConnectionUi(selectedAccessPoint);
                }
                initStates();
                // The step dialog is shown only for password-mode connects. Reward connects
                // use the cloud dialog from startCloudConnect instead.
                if (passwordMode) {
                    showConnectDialog(connectStates);
                }
            } catch (Exception e) {
                // An exception is only printed. connecting stays true, so the timer ends the
                // attempt 15 seconds later.
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the config of the listed point with the same ssid onto the given point. It then
     * removes that networkId from the saved networks. With no point, or a null or empty list,
     * nothing is removed.
     */
    public void forgetAccessPoint(AccessPoint accessPoint) {
        if (accessPoint == null || accessPoints == null) return;
        if (accessPoints.isEmpty()) return;
        for (AccessPoint point : accessPoints) {
            // Points are matched by ssid. If several listed points match, the config of the last
            // one is kept.
            if (point.ssid.equals(accessPoint.ssid)) {
                accessPoint.setConfig(point.config);
            }
        }
        // config is still null if no listed point matched and the given point had none, and then
        // nothing is removed.
        if (accessPoint.config != null) {
            wifiManager.removeNetwork(accessPoint.config.networkId);
        }
    }

    /**
     * Compares the point's status text against string resources. It drives the connect dialog only
     * when the point is the selected one, a connect is in progress, passwordMode is on, and
     * connectDialog is showing.
     */
    public void updateConnectionUi(AccessPoint checkAccessPoint) {
        if (isFinishingOrDetached()) {
            return;
        }
        if (wifiNameText == null || wifiSafeDesText == null || wifiStateDesText == null || iconStateImage == null) {

            return;
        }

        // The header switches to the connected texts for any point that reports the connected
        // status, not only the selected one.
        if (activity.getString(R.string.network_wifi_status_connected).equals(checkAccessPoint.getStatusText())) {
            wifiNameText.setText(checkAccessPoint.ssid);
            wifiSafeDesText.setText("已连接");
            wifiStateDesText.setText("已为你优化本次连接");
            iconStateImage.setImageResource(R.mipmap.icon_wifi_conn);
            // The selected point has connected, so the timeout must not forget it, also when the
            // connect dialog was closed.
            if (connecting) {
                if (selectedAccessPoint != null && selectedAccessPoint.ssid.equals(checkAccessPoint.ssid)) {
                    cancelConnectTimer();
                }
            }
        } else {
            // During a connect, only a free selected point shows its name and the connecting text;
            // a point with a typed password leaves the header as it is.
            if (connecting) {
                if (selectedAccessPoint != null && selectedAccessPoint.ssid.equals(checkAccessPoint.ssid)) {
                    if (selectedAccessPoint.free) {
                        //免费，验证密码错误的时候，不显示text
                        wifiNameText.setText(selectedAccessPoint.ssid);
                        wifiSafeDesText.setText("正在连接...");
                    }
                }
            }
        }

        // The steps below need all three: a selected point, the same ssid, and a connect in
        // progress.
        if (selectedAccessPoint == null || !selectedAccessPoint.ssid.equals(checkAccessPoint.ssid) || !connecting) {
            //do nothing
        } else {

            if (passwordMode) {
                if (connectDialog != null && connectDialog.isDialogShowing()) {
                    // Example: statuses arriving as authenticating, obtaining IP address and
                    // connected mark steps 1 and 2 (the second 300 ms later), then step 3, then
                    // steps 4 and 5. The connected-without-internet status counts as connected.
                    if (getString(R.string.network_wifi_status_authenticating).equals(checkAccessPoint.getStatusText())) {
                        updateState(new WiFiStateBean(1, "正在建立连接", 1));
                        ThreadUtils.postDelayed(new DelayTask() {
                            @Override
                            public void run() {
                                if (isFinishingOrDetached()) {
                                    return;
                                }
                                updateState(new WiFiStateBean(2, "正在分配接入", 1));
                            }
                        }, 300);
                    } else if (getString(R.string.network_wifi_status_obtaining_ip_address).equals(checkAccessPoint.getStatusText())) {
                        updateState(new WiFiStateBean(3, "验证密码", 1));
                    } else if (getString(R.string.network_wifi_status_connected).equals(checkAccessPoint.getStatusText()) || getString(R.string.network_wifi_status_connected_no_internet).equals(checkAccessPoint.getStatusText())) {
                        // The timer is cancelled before the success steps, so the 15-second
                        // timeout cannot fail this attempt afterwards.
                        cancelConnectTimer();
                        updateState(new WiFiStateBean(4, "正在获取ip地址", 1));
                        ThreadUtils.postDelayed(new DelayTask() {
                            @Override
                            public void run() {
                                if (isFinishingOrDetached()) {
                                    return;
                                }
                                updateState(new WiFiStateBean(5, "已经成功接入", 1));
                            }
                        }, 300);
                    }
                }
            }
        }
    }

    /**
     * Returns the saved configuration with the given network id.
     */
    public final WifiConfiguration findConfiguration(int networkId) {

        // Needs coarse location to read saved networks. It returns null without that permission,
        // when connectionInfo is null (checked inside the loop), or when no saved network has the
        // id.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
            if (configurations != null) {
                for (WifiConfiguration wifiConfiguration : configurations) {
                    if (connectionInfo != null && networkId == wifiConfiguration.networkId) {
                        return wifiConfiguration;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Keeps at most four entries. The adapter is created once and later calls only replace its
     * data. The click listener reads the funList field, so it always sees the latest list.
     */
    public final void setFunList(List<StrBean> strList) {
        funList = strList;
        if (strList == null || strList.isEmpty()) {
            if (funGrid != null) {
                funGrid.setVisibility(View.GONE);
            }
            return;
        }
        // subList returns a view of the first four entries; e.g. six entries leave entries 0 to 3.
        if (strList.size() > 4) {
            funList = strList.subList(0, 4);
        }
        if (funAdapter == null) {
            funAdapter = new BaseListAdapter<StrBean>(activity, R.layout.item_wifi_fun, funList) {
                @Override
                public void convert(CommonViewHolder holder, StrBean bean, int position) {
                    ImageView iconIv = holder.getView(R.id.iconIv);
                    TextView nameTv = holder.getView(R.id.nameTv);

                    // The title is loaded as an image source and the description is used as the
                    // label.
                    Glide.with(activity).load(bean.getTitle()).into(iconIv);
                    nameTv.setText(bean.getDescribe());
                }
            };
            funGrid.setAdapter(funAdapter);
        } else {
            funAdapter.setData(funList);
        }
        funGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each type code maps to an EXTRA_TYPE value for the inner splash screen; "xhqd"
                // opens only on a WiFi connection. Unknown types do nothing.
                StrBean bean = funList.get(position);
                NetworkUtils.NetworkType netType = NetworkUtils.getNetworkType();// 获取当前网络类型
                if ("xhqd".equals(bean.getType())) {
                    if (netType != NetworkUtils.NetworkType.NETWORK_WIFI) {
                        return;
                    }
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 8);
                    activity.startActivity(intent);
                } else if ("wlcs".equals(bean.getType())) {
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 7);
                    activity.startActivity(intent);
                } else if ("fcw".equals(bean.getType())) {
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 11);
                    activity.startActivity(intent);
                } else if ("sjjw".equals(bean.getType())) {
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 6);
                    activity.startActivity(intent);
                } else if ("aqjc".equals(bean.getType())) {
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 5);
                    activity.startActivity(intent);
                } else if ("wlzd".equals(bean.getType())) {
                    Intent intent = new Intent(activity, InnerSplashActivity.class);
                    intent.putExtra(InnerSplashActivity.EXTRA_TYPE, 9);
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * Tries the WiFi settings screen, then the network-picker action, then the general settings
     * screen, and shows a toast only if all three fail to start.
     */
    public final void openWifiSettings() {
        try {
            startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
        } catch (Exception e) {
            try {
                startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
            } catch (Exception e1) {
                try {
                    Intent intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivity(intent);
                } catch (Exception e2) {
                    ToastUtils.show("请通过系统设置连接WiFi");
                }
            }
        }
    }

    public final boolean isWifiEnabled(WifiManager wifiManager) {
        // A null manager counts as WiFi off.
        return wifiManager != null && wifiManager.isWifiEnabled();
    }

    public NetworkInfo getActiveNetworkInfo() {
        // Returns null when the connectivity service is unavailable.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            return manager.getActiveNetworkInfo();
        }
        return null;
    }

    /**
     * Called from registerNetworkCallback each time a view is created.
     */
    public final void startScanTimer() {
        // The arguments are 0 and 12 seconds. Each emission calls startScanWifi. The handle is
        // kept in scanDisposable so that onDestroy can dispose it; a new view's timer replaces the
        // last one.
        if (scanDisposable != null) {
            scanDisposable.dispose();
        }
        scanDisposable = Observable.interval(0, 12, TimeUnit.SECONDS).subscribeOn(Schedulers.io()).doOnNext(this::startScanWifi).subscribe();
    }

    /**
     * With location already on, only the permission is checked. Otherwise the location settings
     * screen is opened for result 1002, with the general settings screen as a fallback and a
     * direct permission request as the last resort.
     */
    public final void requestLocationSettings() {
        //判断定位开关
        if (LocationUtils.isLocationEnabled(activity)) {
            requestLocationPermission();
        } else {
            // 转到手机设置界面，用户设置GPS
            try {
                /**
                 * 开定位页面
                 */
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(intent, 1002);
            } catch (Exception e) {
                try {
                    startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 1002);
                } catch (Exception e1) {
                    requestLocationPermission();
                }
            }
        }
    }

    /**
     * Asks only when fine location is missing; the answer comes back to onRequestPermissionsResult
     * with code 1001.
     */
    public final void requestLocationPermission() {
        //判断是否开启了定位权限
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        }
    }

    /**
     * Needs the views from bindViews. It hides both the open-WiFi panel and the list, and shows
     * only the location panel.
     */
    public final void showLocationDisabled() {
        openGpsLayout.setVisibility(View.VISIBLE);
        openWifiLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        wifiNameText.setText("定位权限未开启");
        wifiSafeDesText.setText("连接WiFi获得更多的服务");
        wifiStateDesText.setText("连接WiFi为你自动优化网络");
        iconStateImage.setImageResource(R.mipmap.icon_wifi_unconn);
    }

    public final int randomInRange(int min, int max) {
        // The lower bound is included and the upper bound is not, because Math.random is below 1;
        // e.g. (300, 800) gives 300 to 799.
        return min + (int) (Math.random() * (max - min));
    }

    public final void showPasswordDialog() {
        if (selectedAccessPoint == null) {
            return;
        }
        // A new dialog and view are built on every call. All listeners below act on
        // selectedAccessPoint as it is when they run.
        final PasswordDialog dialog = new PasswordDialog(activity, false);
        dialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_wifi_input_password, null);
        TextView titleText = view.findViewById(R.id.titleTv);
        final EditText passwordEdit = view.findViewById(R.id.pwEditText);
        final ImageView seeIcon = view.findViewById(R.id.pwSeeIv);
        TextView cancelText = view.findViewById(R.id.cancel_tv);
        TextView sureText = view.findViewById(R.id.sureTv);
        titleText.setText(selectedAccessPoint.ssid);
        /**
         * 密码明文
         */
        seeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between plain and masked text, then moves the cursor to the end, because
                // changing the transformation resets the selection.
                if (passwordEdit.getTransformationMethod() == HideReturnsTransformationMethod.getInstance()) {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    seeIcon.setSelected(false);
                } else {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    seeIcon.setSelected(true);
                }
                Spannable spanText = passwordEdit.getText();
                if (!TextUtils.isEmpty(spanText)) {
                    Selection.setSelection(spanText, spanText.length());
                }
            }
        });

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        sureText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty password is rejected with a toast. A non-empty one puts the connect
                // into passwordMode so that progress goes to the connect dialog.
                if (!TextUtils.isEmpty(passwordEdit.getText())) {
                    String psw = passwordEdit.getText().toString();
                    selectedAccessPoint.setPassword(psw);
                    passwordMode = true;
                    connectAccessPoint(selectedAccessPoint);
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } else {
                    ToastUtils.show("请输入密码！");
                }
            }
        });
        // A saved or open network that is not free, and not reached through manualConnect,
        // connects at once with no dialog. That connect uses passwordMode as it currently stands.
        if (selectedAccessPoint.isSaved() || !selectedAccessPoint.secured) {
            // 已保存密码或开放网络
            if (!selectedAccessPoint.free && !manualConnect) {
                updateConnectionUi(selectedAccessPoint);
                connectAccessPoint(selectedAccessPoint);
                return;
            }
        }
        // Cleared only on the path that shows the dialog, so the next tap follows the normal rule
        // again.
        manualConnect = false;
        dialog.setContentLayout(view);
        dialog.show();
    }

    /**
     * The KEY_TO_MAIN_ACTIVITY setting picks the ad path. A value of 1 uses AdManager with
     * POSITION_NET_WF; anything else uses AdDialogPresenter with POSITION_WIFI_LIST and type 5000.
     * These values match what the two onContinueEvent handlers test for.
     */
    public final void showRewardAd() {
        //配置项
        int adShowPathType = Hawk.get(
                "KEY_TO_MAIN_ACTIVITY", 1);
        if (adShowPathType == 1) {
            AdManager.getInstance(activity).showRewardVideo(activity, CloseFullScreenVideoEvent.POSITION_NET_WF);
        } else {
            AdDialogPresenter adPresenter = AdDialogPresenter.getInstance(activity);
            adPresenter.setParams(GoldEvent.POSITION_WIFI_LIST, "", "");
            adPresenter.setListener(null);
            adPresenter.loadAd(5000, activity);
        }

    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Waits 500 ms and re-checks that the fragment is still usable before reading connection
        // info.
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                if (isFinishingOrDetached()) {
                    return;
                }
                updateConnectedInfo();
            }
        }, 500L);
    }

    @Override
    public void onInvisible() {
        super.onInvisible();
    }

    /**
     * One stateDialog instance is reused and shown only if it is not already showing. The listener
     * is set again on every call; option 1 starts another reward ad.
     */
    public final void showStateDialog(List<WiFiStateBean> states) {
        if (isFinishingOrDetached()) {
            return;
        }
        if (selectedAccessPoint == null) {
            return;
        }
        // When this gate is closed no dialog is shown, and startStateSequence then stops because
        // the dialog is not showing.
        if (!AppStateUtils.canShowStateDialog()) {
            return;
        }
        if (stateDialog == null) {
            stateDialog = ConnectStateDialog.newInstance();
            // The final argument is true here and false for the connect dialog; the two dialogs
            // differ only in that flag and their step list.
            stateDialog.showDialog(getChildFragmentManager(), tag, states, selectedAccessPoint.ssid, true);
        } else {
            if (!stateDialog.isDialogShowing()) {
                stateDialog.showDialog(getChildFragmentManager(), tag, states, selectedAccessPoint.ssid, true);
            }
        }
        stateDialog.setOptionListener(new OptionListener() {
            @Override
            public void onOption(int position) {
                if (position == 1) {
                    showRewardAd();
                }
            }
        });
    }

    /**
     * Reuses one connectDialog instance. Option 1 reopens the password dialog with manualConnect
     * set, and any other option dismisses the dialog.
     */
    public final void showConnectDialog(List<WiFiStateBean> states) {
        if (isFinishingOrDetached()) {
            return;
        }
        if (selectedAccessPoint == null) {
            return;
        }
        if (!AppStateUtils.canShowStateDialog()) {
            return;
        }
        if (connectDialog == null) {
            connectDialog = ConnectStateDialog.newInstance();
            connectDialog.showDialog(getChildFragmentManager(), tag, states, selectedAccessPoint.ssid, false);
        } else {
            if (!connectDialog.isDialogShowing()) {
                connectDialog.showDialog(getChildFragmentManager(), tag, states, selectedAccessPoint.ssid, false);
            }
        }
        connectDialog.setOptionListener(new OptionListener() {
            @Override
            public void onOption(int position) {
                if (position == 1) {
                    manualConnect = true;
                    showPasswordDialog();
                } else {
                    connectDialog.dismissDialog();
                }
            }
        });
    }

    /**
     * The dialog shows the selected point's failCount and level. Option 0 starts a reward ad and
     * option 1 opens the password dialog; nothing happens when the gate is closed.
     */
    public final void showFreeDialog() {
        if (AppStateUtils.canShowFreeDialog()) {
            if (freeDialog == null) {
                freeDialog = FreeTrialDialog.newInstance();
                freeDialog.showDialog(getChildFragmentManager(), tag, selectedAccessPoint.failCount, selectedAccessPoint.level);
            } else {
                if (!freeDialog.isDialogShowing()) {
                    freeDialog.showDialog(getChildFragmentManager(), tag, selectedAccessPoint.failCount, selectedAccessPoint.level);
                }
            }
            freeDialog.setOptionListener(new OptionListener() {
                @Override
                public void onOption(int position) {
                    if (position == 0) {
                        showRewardAd();
                    } else if (position == 1) {
                        showPasswordDialog();
                    }
                }
            });
        }
    }

    /**
     * Closes the cloud dialog first. If the fail dialog is already showing, it returns before
     * counting, so one failure is counted once.
     */
    public final void showFreeFailDialog(boolean supply) {
        if (stateDialog != null) {
            stateDialog.dismissDialog();
        }
        if (freeFailDialog != null && freeFailDialog.isDialogShowing()) {
            return;
        }
        // With no selected point (the reward came with none), no count is kept.
        if (selectedAccessPoint != null) {
            selectedAccessPoint.failCount++;
        }
        // Ends the attempt so a late status update or the timeout cannot act on it.
        connecting = false;
        cancelConnectTimer();
        if (freeFailDialog == null) {
            freeFailDialog = FreeFailDialog.newInstance();
            freeFailDialog.showDialog(getChildFragmentManager(), tag, supply);
        } else {
            if (!freeFailDialog.isDialogShowing()) {
                freeFailDialog.showDialog(getChildFragmentManager(), tag, supply);
            }
        }
        freeFailDialog.setOptionListener(new OptionListener() {
            @Override
            public void onOption(int position) {
                if (position == 0) {//获取补给
                    showRewardAd();
                }
            }
        });
        LogUtils.i(tag, "---showFreeFailDialog---");
    }

    /**
     * Without a selected point the attempt ends through retryConnection, which in cloud mode goes
     * to showFreeFinish.
     */
    public final void startCloudConnect() {
        if (selectedAccessPoint == null) {
            ToastUtils.show("当前WiFi信息已失效！");
            retryConnection();
            return;
        }
        // Fresh cloud steps are built, the dialog is shown, and the sequence starts 500 ms later
        // so the dialog can appear first.
        initStates();
        showStateDialog(cloudStates);
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                startStateSequence();
            }
        }, 500);
    }

    public final void startStateSequence() {
        if (isFinishingOrDetached()) {
            return;
        }
        // The sequence runs only while stateDialog is showing and the selected point is free;
        // otherwise no steps are marked and showFreeFinish is not reached from here.
        if (stateDialog == null || !stateDialog.isDialogShowing() || !selectedAccessPoint.free) {
            return;
        }
        // Steps 11, 12 and 13 are marked after random delays, then showFreeFinish runs. Example:
        // the total wait ranges from about 3.6 to 7.1 seconds, the sum of the four delay ranges.
        ThreadUtils.postDelayed(new DelayTask() {
            @Override
            public void run() {
                updateState(new WiFiStateBean(11, "正在检查连接wifi的环境", 1));
                ThreadUtils.postDelayed(new DelayTask() {
                    @Override
                    public void run() {
                        if (isFinishingOrDetached()) {
                            return;
                        }
                        updateState(new WiFiStateBean(12, "正在检查本机网络状态", 1));
                        ThreadUtils.postDelayed(new DelayTask() {
                            @Override
                            public void run() {
                                if (isFinishingOrDetached()) {
                                    return;
                                }
                                updateState(new WiFiStateBean(13, "正在从云端获取解决方案", 1));
                                ThreadUtils.postDelayed(new DelayTask() {
                                    @Override
                                    public void run() {
                                        if (isFinishingOrDetached()) {
                                            return;
                                        }
                                        showFreeFinish();
                                    }
                                }, randomInRange(2000, 4000));
                            }
                        }, randomInRange(1000, 1500));
                    }
                }, randomInRange(300, 800));
            }
        }, randomInRange(300, 800));
    }

    public final void showFreeFinish() {
        LogUtils.i(tag, "---showFreeFinish---");
        // Step 14 always ends with state 2 here, so every cloud run finishes as failed.
        updateState(new WiFiStateBean(14, "成功获取云端数据，连接失败", 2));
        // failCount is checked before showFreeFailDialog increments it. Counts 0, 1 and 2 give
        // supply false, and from 3 on supply is true.
        if (selectedAccessPoint != null && selectedAccessPoint.failCount > 2) { //连续失败三次给出补贴
            showFreeFailDialog(true);
        } else {
            showFreeFailDialog(false);
        }
    }

    public final void startConnectTimer() {
        // A running countdown is not restarted, so a second connect within 15 seconds keeps the
        // first deadline.
        if (timeoutRunning) {
            return;
        }
        // cancelConnectTimer sets timeoutRunning to false, so the flag is set to true again only
        // after it.
        cancelConnectTimer();
        timeoutRunning = true;
        LogUtils.d(tag, "conn startTimeOut");
        connectTimer = new CountDownTimer(15 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // The attempt is failed only if nothing has ended it in the meantime, such as a
                // successful connect that cancelled the timer.
                if (connecting) {
                    retryConnection();
                }
                cancelConnectTimer();
            }
        }.start();
    }

    public final void cancelConnectTimer() {
        // Can be called at any time: with no timer it only clears the flag.
        LogUtils.d(tag, "conn cancelTimerOut");
        timeoutRunning = false;
        if (connectTimer != null) {
            connectTimer.cancel();
            connectTimer = null;
        }
    }

    /**
     * Marks progress in one of two step lists. When passwordMode is true it uses connectStates and
     * connectDialog; otherwise it uses cloudStates and stateDialog. Entries with a smaller id are
     * set to 1. The entry with the same id takes the new state and the new content. A new state of
     * 2 also sets every later id to 2. Example: id 3 with state 2 in connectStates sets ids 1 and
     * 2 to 1, id 3 to 2, and ids 4 and 5 to 2. If no entry has that id, every smaller one is still
     * set to 1.
     */
    public final void updateState(WiFiStateBean newState) {
        if (passwordMode) {
            if (connectStates == null || connectStates.isEmpty()) {
                return;
            }
            for (WiFiStateBean state : connectStates) {
                if (state.getId() < newState.getId()) {
                    state.setState(1);
                } else if (state.getId() == newState.getId()) {
                    state.setState(newState.getState());
                    state.setContent(newState.getContent());
                    if (newState.getState() == 2) {
                        for (WiFiStateBean laterState : connectStates) {
                            if (laterState.getId() > newState.getId()) {
                                laterState.setState(2);
                            }
                        }
                    }
                    break;
                }
            }
            // The whole list is passed to the dialog even if that dialog is not currently showing.
            if (connectDialog != null) {
                connectDialog.updateStates(connectStates);
            }
        } else {
            if (cloudStates == null || cloudStates.isEmpty()) {
                return;
            }
            for (WiFiStateBean state : cloudStates) {
                if (state.getId() < newState.getId()) {
                    state.setState(1);
                } else if (state.getId() == newState.getId()) {
                    state.setState(newState.getState());
                    state.setContent(newState.getContent());
                    if (newState.getState() == 2) {
                        for (WiFiStateBean laterState : cloudStates) {
                            if (laterState.getId() > newState.getId()) {
                                laterState.setState(2);
                            }
                        }
                    }
                    break;
                }
            }
            if (stateDialog != null) {
                stateDialog.updateStates(cloudStates);
            }
        }
    }

    /**
     * Inner class, so it reads the fragment's fields and methods directly.
     */
    public class WifiBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isFinishingOrDetached()) return;
            // Without fine location the broadcasts are ignored, since scan results and SSIDs are
            // not available then.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            try {
                String intentAction = intent.getAction();
                if (TextUtils.isEmpty(intentAction)) {
                    return;
                }
                // Each action is mapped to a type: 0 connectivity, 1 scan results, 2 WiFi network
                // state, 3 supplicant state, and -1 for anything else, which is ignored.
                int type = -1;
                switch (intentAction) {
                    case ConnectivityManager.CONNECTIVITY_ACTION: {
                        type = 0;
                        break;
                    }
                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION: {
                        type = 1;
                        break;
                    }
                    case WifiManager.NETWORK_STATE_CHANGED_ACTION: {
                        type = 2;
                        break;
                    }
                    case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                        type = 3;
                        break;
                    default:
                        break;
                }
                if (type == 0) {
                    // Connectivity changes wait 500 ms before the list reload and panel refresh,
                    // and check again that the fragment is still usable.
                    ThreadUtils.postDelayed(new DelayTask() {
                        @Override
                        public void run() {
                            if (isFinishingOrDetached()) {
                                return;
                            }
                            loadAccessPoints();
                            refreshViewState();
                        }
                    }, 500);
                } else if (type == 1) {
                    LogUtils.d(tag, "网络列表变化了");
                    loadAccessPoints();
                    // Only the first scan broadcast after leaving location settings also refreshes
                    // connection info. If the extra is absent, nt is null and updateNetworkInfo
                    // keeps the previous networkInfo.
                    if (!autoScanEnabled) {
                        autoScanEnabled = true;
                        NetworkInfo nt = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                        updateNetworkList(nt);
                    }
                } else if (type == 2) {
                    loadAccessPoints();
                    NetworkInfo nt = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    updateNetworkList(nt);
                    // nt is read without a null check; any exception here is caught by the outer
                    // catch and printed.
                    if (NetworkInfo.State.DISCONNECTED == nt.getState()) {//WiFi没连接上
                        LogUtils.d(tag, "wifi没连接上,已断开");
                    } else if (NetworkInfo.State.CONNECTED == nt.getState()) {
                        LogUtils.d(tag, WifiUtils.getSsid(context) + "：wifi连接上了");
                    }
                } else if (type == 3) {
                    try {
                        SupplicantState supplicantState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        // Maps the supplicant state to a DetailedState, so a failed handshake can
                        // be told apart from other transitions.
                        NetworkInfo.DetailedState state = WifiInfo.getDetailedStateOf(supplicantState);
                        int linkWifiResult = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                        /* 密码错误时返回的linkWifiResult==1 */
                        LogUtils.d(tag, "当前网络连接状态码：" + linkWifiResult + "；连接状态 --->>> " + state);
                        // A wrong password is acted on only once the state is DISCONNECTED. The
                        // network with the current SSID is removed, and retryConnection marks step
                        // 3 as failed in passwordMode.
                        if (linkWifiResult == WifiManager.ERROR_AUTHENTICATING) {
                            String ssid = wifiManager.getConnectionInfo().getSSID();
                            LogUtils.d(tag, ssid + "：密码错误，连接状态 --->>>" + state);
                            if (state == NetworkInfo.DetailedState.DISCONNECTED) {
                                WifiUtils.removeNetwork(ssid, activity);
                                retryConnection();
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
    public void setStatusBarStyle() {
        // White status and navigation bars with dark status-bar icons; the content is not fitted
        // to the system windows.
        ImmersionBar.with(this)
                .fitsSystemWindows(false)
                .keyboardEnable(false)
                .statusBarDarkFont(true)
                .statusBarColor("#ffffff")
                .navigationBarColor("#ffffff")
                .init();
    }

}
