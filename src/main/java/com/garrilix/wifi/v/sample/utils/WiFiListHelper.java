/*
 * Keeps a sorted list of nearby Wi-Fi access points for an Activity and reports it to a
 * StatusListener, together with a numeric status code. The constructor starts a 12-second scan
 * loop and a Wi-Fi network callback. A broadcast receiver, registered only after checkWifiReady
 * passes, turns scan-result, connectivity, network-state and supplicant broadcasts into calls to
 * loadAccessPoints or refreshNetworkInfo. Both of those do their work on the io scheduler and
 * deliver results on the main thread: loadAccessPoints rebuilds the list from scan results, while
 * refreshNetworkInfo updates the stored list in place with the current connection. The
 * networkInfo, connectionInfo, currentConfiguration and accessPoints fields are shared by both
 * paths, and onStart, onResume, onStop and onDestroy register and release the receiver, callback
 * and scan loop.
 */
package com.garrilix.wifi.v.sample.utils;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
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
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.garrilix.thread.DelayTask;
import com.garrilix.thread.ThreadUtils;
import com.garrilix.wifi.listener.BannerAdListener;
import com.garrilix.wifi.utils.LocationUtils;
import com.garrilix.wifi.utils.LogUtils;
import com.garrilix.wifi.utils.WifiStateHelper;
import com.garrilix.wifi.utils.WifiUtils;
import com.garrilix.wifi.v.sample.bean.AccessPoint;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Gets Wi-Fi state changes through onWifiStateChanged from the WifiStateHelper that the
 * constructor creates with this object as its listener.
 */
public class WiFiListHelper implements BannerAdListener {

    /**
     * Created with this helper as its listener and released in onDestroy.
     */
    public final WifiStateHelper connectionHelper;
    public final WifiManager wifiManager;

    public Disposable disposable;
    public final Activity activity;
    public WifiBroadcastReceiver wifiReceiver;
    /**
     * Last non-null NetworkInfo passed to refreshNetworkInfo; a null argument keeps the previous
     * value, so network-callback refreshes reuse the last one broadcast.
     */
    public NetworkInfo networkInfo;
    /**
     * Assigned only in updateNetworkState; scanAccessPoints reads it without refreshing it, so
     * scanned points get no connection update until refreshNetworkInfo has run once.
     */
    public WifiInfo connectionInfo;
    /**
     * Keeps its previous value whenever the connection reports network id -1, because both refresh
     * paths skip the lookup in that case.
     */
    public WifiConfiguration currentConfiguration;
    public Network currentNetwork;
    public String logTag = "---WiFiListHelper---";
    public final StatusListener statusListener;
    /**
     * Last code sent to the listener; checkWifiReady resets it to 0 before choosing a code.
     */
    public int wifiStatus;
    /**
     * Set by state 3 and cleared by state 1; while set, checkWifiReady reports code 1 but still
     * returns true.
     */
    public boolean supplicantBusy;
    /**
     * Replaced as a whole by loadAccessPoints on the main thread, and re-sorted in place by
     * updateNetworkState on an io thread.
     */
    public List<AccessPoint> accessPoints;


    public WiFiListHelper(Activity activity, StatusListener listener) {
        this.activity = activity;
        statusListener = listener;
        connectionHelper = new WifiStateHelper(activity, this);
        wifiManager = (WifiManager) activity.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        // Because interval starts with zero delay, the first scan is requested here, before
        // onStart has had a chance to register the receiver.
        setupScheduler();
    }

    @Override
    public void onWifiStateChanged(int state) {
        // State 3 drops the receiver and reports code 1 directly, without checkWifiReady. State 1
        // clears the busy flag, rechecks readiness and, if ready, registers the receiver and
        // reloads the list 500 ms later. Other states are ignored.
        switch (state) {
            case 3:
                supplicantBusy = true;
                unregisterWifiReceiver();
                wifiStatus = 1;
                if (statusListener != null) {
                    statusListener.onStatusChanged(wifiStatus);
                }
                break;
            case 1:
                supplicantBusy = false;
                if (checkWifiReady()) {
                    registerWifiReceiver();
                    // Unlike the connectivity branch in the receiver, this delayed load does not
                    // check isActivityDestroyed first.
                    ThreadUtils.postDelayed(new DelayTask() {
                        @Override
                        public void run() {
                            WiFiListHelper.this.loadAccessPoints();
                        }
                    }, 500L);

                }
                break;
            default:
                break;
        }
    }

    /**
     * Only the periodic scan subscription is held in disposable, so this is what stops the
     * 12-second scans. The network callback that setupScheduler registered is unregistered.
     */
    public void onDestroy() {
        if (connectionHelper != null) {
            connectionHelper.release();
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            cm.unregisterNetworkCallback(networkCallback);
        }
    }

    /**
     * Adds an immediate scan on top of the 12-second loop, so results are fresh when the screen
     * returns.
     */
    public void onResume() {
        onStart();
        if (this.wifiManager != null) {
            this.wifiManager.startScan();
        }
    }

    /**
     * Registers a new receiver only while none is registered (onResume follows onStart); the four
     * actions match the branches in onReceive.
     */
    public final void registerWifiReceiver() {
        if (wifiReceiver != null) {
            return;
        }
        wifiReceiver = new WifiBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);

        activity.registerReceiver(wifiReceiver, intentFilter);
    }

    /**
     * Passing null keeps the stored NetworkInfo. The Single emits only when the stored list is
     * non-empty; otherwise updateNetworkState never signals and the listener is not called. An
     * error reaches the listener as a null list.
     */
    public void refreshNetworkInfo(final NetworkInfo info) {
        Single.create(new SingleOnSubscribe<List<AccessPoint>>() {
            @Override
            public void subscribe(SingleEmitter<List<AccessPoint>> e) throws Exception {
                WiFiListHelper.this.updateNetworkState(info, e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<AccessPoint>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (statusListener != null) {
                            statusListener.onAccessPointsLoaded(null);
                        }
                    }

                    @Override
                    public void onSuccess(List<AccessPoint> accessPoints) {
                        if (statusListener != null) {
                            statusListener.onAccessPointsLoaded(accessPoints);
                        }
                    }
                });
    }

    /**
     * startScan runs on every tick of the interval (0, 1, 2, …), so the first scan is requested at
     * once and then one every 12 seconds until disposable is disposed.
     */
    public final void setupScheduler() {
        // trigger a wifi scan every 12 seconds
        disposable = Observable
                .interval(0L, 12L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .doOnNext(this::startScan)
                .subscribe();

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            // The request is limited to the Wi-Fi transport, so the callback below only hears
            // about Wi-Fi networks.
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .build();
            cm.registerNetworkCallback(request, networkCallback);
        }
    }

    /**
     * onAvailable records the network; onCapabilitiesChanged refreshes only when the changed
     * network equals the recorded one. It passes null so that the last broadcast NetworkInfo is
     * reused.
     */
    public ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            onNetworkAvailable(network);
        }

        @Override
        public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
            super.onCapabilitiesChanged(network, networkCapabilities);
            if (network.equals(getCurrentNetwork())) {
                refreshNetworkInfo(null);
            }
        }
    };

    public int getStatusCode() {
        return wifiStatus;
    }

    /**
     * Checked by the delayed connectivity task so that it does not load into a finishing or
     * destroyed Activity.
     */
    public final boolean isActivityDestroyed() {
        return activity == null || activity.isFinishing() || activity.isDestroyed();
    }

    /**
     * checkWifiReady also reports the current status code to the listener as a side effect, even
     * when the receiver is not registered.
     */
    public void onStart() {
        if (checkWifiReady()) {
            registerWifiReceiver();
        }
        LogUtils.debug(logTag, "onStart--registerReceiverWifi()");
    }

    public void onStop() {
        unregisterWifiReceiver();
        LogUtils.debug(logTag, "onStop--unregisterReceiverWifi()");
    }

    public void onNetworkAvailable(Network network) {
        this.currentNetwork = network;
    }


    /**
     * The field is set to null even when unregistering throws (Android throws for a receiver that
     * is not registered), so the next registerWifiReceiver always creates and registers a fresh
     * receiver.
     */
    public final void unregisterWifiReceiver() {
        try {
            if (activity != null) {
                activity.unregisterReceiver(wifiReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        wifiReceiver = null;
    }

    /**
     * The tick value is ignored; the parameter exists only so the method fits doOnNext.
     */
    private void startScan(Long tick) throws Exception {
        this.wifiManager.startScan();
    }

    public List<AccessPoint> getAccessPoints() {
        return accessPoints;
    }

    /**
     * Checks run in order and the first failure wins. For example, with location off and
     * permission missing, the code is 2, not 3. When ready with supplicantBusy set, the code is 1
     * but the result is still true. The listener is notified on every call.
     */
    public final boolean checkWifiReady() {
        wifiStatus = 0;
        boolean ready = false;
        if (!LocationUtils.isLocationEnabled(activity)) {
            wifiStatus = 2;
        } else if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            wifiStatus = 3;
        } else {
            if (supplicantBusy)
                wifiStatus = 1;
            ready = true;
        }
        if (statusListener != null) {
            statusListener.onStatusChanged(wifiStatus);
        }
        return ready;
    }

    public class WifiBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // actionType only maps the action to a branch: 0 connectivity, 1 scan results, 2
            // network state, 3 supplicant state, -1 anything else.
            int actionType;
            try {
                String action = intent.getAction();
                if (TextUtils.isEmpty(action))
                    return;
                switch (action) {
                    case ConnectivityManager.CONNECTIVITY_ACTION:
                        actionType = 0;
                        break;

                    case WifiManager.SCAN_RESULTS_AVAILABLE_ACTION:
                        actionType = 1;
                        break;

                    case WifiManager.NETWORK_STATE_CHANGED_ACTION:
                        actionType = 2;
                        break;

                    case WifiManager.SUPPLICANT_STATE_CHANGED_ACTION:
                        actionType = 3;
                        break;

                    default:
                        actionType = -1;
                        break;
                }

                // Connectivity changes reload after 500 ms and skip the load if the Activity is
                // finishing or destroyed by then.
                if (0 == actionType) {
                    ThreadUtils.postDelayed(new DelayTask() {
                        @Override
                        public void run() {
                            if (isActivityDestroyed()) {
                                return;
                            }

                            loadAccessPoints();
                        }
                    }, 500L);
                } else if (1 == actionType) {
                    LogUtils.info(logTag, "网络列表变化了");
                    // New scan results rebuild the list immediately.
                    loadAccessPoints();
                } else if (2 == actionType) {
                    // Network-state changes both rebuild the list and refresh the stored one with
                    // the broadcast NetworkInfo. The two Singles run independently, and neither
                    // waits for the other.
                    loadAccessPoints();
                    NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                    refreshNetworkInfo(networkInfo);

                    if (NetworkInfo.State.DISCONNECTED == networkInfo.getState()) {
                        LogUtils.info(logTag, "wifi没连接上,已断开");
                    } else if (NetworkInfo.State.CONNECTED == networkInfo.getState()) {
                        LogUtils.info(logTag, WifiUtils.getConnectedSsid(context) + "：wifi连接上了");
                    }
                } else if (3 == actionType) {
                    try {
                        SupplicantState state = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
                        NetworkInfo.DetailedState detailedState = WifiInfo.getDetailedStateOf(state);
                        // The error extra defaults to -1 when absent. Only an authentication error
                        // whose detailed state is DISCONNECTED removes the saved network for the
                        // current SSID and reports code 4.
                        int code = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
                        LogUtils.info(logTag, "当前网络连接状态码：" + code + "；连接状态 --->>> " + detailedState);
                        if (code == WifiManager.ERROR_AUTHENTICATING) {
                            String cachedWifiSsid = wifiManager.getConnectionInfo().getSSID();
                            LogUtils.info(logTag, cachedWifiSsid + "：密码错误，连接状态 --->>>" + detailedState);
                            if (detailedState == NetworkInfo.DetailedState.DISCONNECTED) {
                                WifiUtils.removeNetwork(cachedWifiSsid, activity);
                                wifiStatus = 4;
                                if (statusListener != null)
                                    statusListener.onStatusChanged(wifiStatus);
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

    /**
     * Runs on an io thread. With a stored list of three points where one reports a change from
     * update, the list is sorted and then emitted. If no point changed, it is emitted unsorted as
     * before. With a null or empty list, the emitter is never called.
     */
    private void updateNetworkState(NetworkInfo info, final SingleEmitter<List<AccessPoint>> e) throws Exception {
        if (null != info)
            networkInfo = info;
        connectionInfo = wifiManager.getConnectionInfo();
        // A null result from getConfiguration (missing coarse location permission or no match)
        // clears currentConfiguration.
        if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
            currentConfiguration = getConfiguration(connectionInfo.getNetworkId());
        }
        if (currentConfiguration != null)
            LogUtils.debug(logTag, "updateNetworkInfo lastWifiConfiguration.networkId==" + currentConfiguration.networkId);

        boolean changed = false;
        if (accessPoints != null && !accessPoints.isEmpty()) {
            for (AccessPoint accessPoint : accessPoints) {
                if (accessPoint.update(currentConfiguration, connectionInfo, networkInfo))
                    changed = true;
            }
            if (changed) {
                Collections.sort(accessPoints);
            }
            e.onSuccess(accessPoints);
        }
    }

    /**
     * Needs coarse location permission, otherwise returns null. Returns the first configured
     * network whose networkId matches.
     */
    public final WifiConfiguration getConfiguration(int networkId) {

        if (ContextCompat.checkSelfPermission(activity,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        List<WifiConfiguration> configurations = wifiManager.getConfiguredNetworks();
        if (configurations != null) {
            for (WifiConfiguration curr : configurations) {
                if (null != connectionInfo && networkId == curr.networkId)
                    return curr;
            }
        }
        return null;
    }

    /**
     * Rebuilds the list from the latest scan results. An empty or null result triggers
     * checkWifiReady so the listener gets a status code that may explain the empty list. The
     * stored list is replaced even when empty, and errors reach the listener as null.
     */
    public final void loadAccessPoints() {
        Single.create(new SingleOnSubscribe<List<AccessPoint>>() {
            @Override
            public void subscribe(SingleEmitter<List<AccessPoint>> e) throws Exception {
                scanAccessPoints(e);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<AccessPoint>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (statusListener != null) {
                            statusListener.onAccessPointsLoaded(null);
                        }
                    }

                    @Override
                    public void onSuccess(List<AccessPoint> accessPoints) {
                        if (null == accessPoints || accessPoints.isEmpty()){
                            checkWifiReady();
                        }

                        WiFiListHelper.this.accessPoints = accessPoints;
                        if (statusListener != null) {
                            statusListener.onAccessPointsLoaded(accessPoints);
                        }
                    }
                });
    }

    /**
     * Runs on an io thread and always emits, at minimum an empty sorted list. Hidden networks with
     * an empty SSID are skipped.
     */
    private void scanAccessPoints(SingleEmitter<List<AccessPoint>> e) throws Exception {
        List<AccessPoint> accessPoints = new ArrayList<>();

        List<ScanResult> results = wifiManager.getScanResults();
        if (connectionInfo != null && connectionInfo.getNetworkId() != -1) {
            currentConfiguration = getConfiguration(connectionInfo.getNetworkId());
        }
        if (results != null) {
            for (ScanResult result : results) {
                if (TextUtils.isEmpty(result.SSID)) {
                    continue;
                }

                AccessPoint accessPoint = new AccessPoint(activity.getApplicationContext(), result);
                // Duplicates are detected through AccessPoint equality, so only the first scan
                // result for an equal point is kept.
                if (accessPoints.contains(accessPoint)) {
                    continue;
                }
                List<WifiConfiguration> existingConfigs;
                if (ContextCompat.checkSelfPermission(activity,
                        Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    existingConfigs = null;
                } else {
                    existingConfigs = wifiManager.getConfiguredNetworks();
                }

                if (existingConfigs != null) {
                    for (WifiConfiguration config : existingConfigs) {
                        // Saved configurations are matched by quoted SSID; when several match, the
                        // last one set wins.
                        if (accessPoint.getQuotedSsid().equals(config.SSID)) {
                            accessPoint.setConfig(config);
                        }
                    }
                }

                // The connection update needs both connectionInfo and networkInfo, which only the
                // network-state path fills.
                if (connectionInfo != null && networkInfo != null) {
                    accessPoint.update(currentConfiguration, connectionInfo, networkInfo);
                }

                accessPoints.add(accessPoint);
            }
        }
        // Uses AccessPoint's natural ordering, the same ordering updateNetworkState re-applies
        // after changes.
        Collections.sort(accessPoints);

        e.onSuccess(accessPoints);
    }

    public WifiConfiguration getCurrentConfiguration() {
        return currentConfiguration;
    }

    public Network getCurrentNetwork() {
        return currentNetwork;
    }

    /**
     * Told of each status code (0 ready, 1 Wi-Fi off, 2 location off, 3 no fine location, 4 wrong
     * password) and of each loaded list.
     */
    public interface StatusListener {
        void onStatusChanged(int status);

        /**
         * Receives null when either load path fails, and an empty list when a scan yields no named
         * networks.
         */
        void onAccessPointsLoaded(List<AccessPoint> accessPoints);
    }
}
