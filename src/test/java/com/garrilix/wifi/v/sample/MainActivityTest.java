package com.garrilix.wifi.v.sample;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garrilix.TestUtils;
import com.garrilix.stub.StubServer;
import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.CloseFullScreenVideoEvent;
import com.garrilix.wifi.bean.TaskContinueEvent;
import com.garrilix.wifi.bean.WiFiStateBean;
import com.garrilix.wifi.dialog.fragment.OptionDialog;
import com.garrilix.wifi.main.activity.InnerSplashActivity;
import com.garrilix.wifi.v.sample.bean.AccessPoint;
import com.garrilix.wifi.v.sample.fragment.WiFiListFragment;
import com.garrilix.wifi.view.PasswordDialog;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import static android.os.Looper.getMainLooper;
import static com.garrilix.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi list screen in MainActivity, over three scanned networks: "Cafe" (secured, strongest),
 * "Airport" (open) and "Home" (secured, saved, weakest).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final String PSK = "[WPA2-PSK-CCMP]";
    private final List<Object> adEvents = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WiFiListFragment fragment;
    private WifiManager wifiManager;
    private int homeId;

    @BeforeClass
    public static void startServer() throws IOException {
        StubServer.start(StubServer.PORT);
    }

    @Before
    public void setUp() {
        // Frames come only as the tests move the clock (the speed animation loops).
        ShadowChoreographer.setPaused(true);
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        wifiManager = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"Home\"";
        homeId = wifiManager.addNetwork(home);
        scanned(scan("Cafe", PSK, -45), scan("Home", PSK, -90), scan("Airport", "[ESS]", -50));
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.pause().stop().destroy();
    }

    @Subscribe
    public void onVideoClosed(CloseFullScreenVideoEvent event) {
        adEvents.add(event);
    }

    @Subscribe
    public void onTaskContinued(TaskContinueEvent event) {
        adEvents.add(event);
    }

    @Test
    public void listsInOrderRefreshesAndShowsSwitchPanels() throws Exception {
        launch();
        assertEquals(Arrays.asList("Home", "Cafe", "Airport"), shownSsids(3));
        scanned(scan("Cafe", PSK, -45), scan("Bar", "[ESS]", -40));
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(view(R.id.pull_refresh_layout))).onRefresh();
        assertEquals(Arrays.asList("Bar", "Cafe"), shownSsids(2));

        relaunch(() -> wifiManager.setWifiEnabled(false));
        assertPanelInsteadOfList(R.id.openWifiLay);
        view(R.id.openWifiTv).performClick();
        assertTrue(wifiManager.isWifiEnabled());

        relaunch(() -> shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false));
        assertPanelInsteadOfList(R.id.openGpsLay);
        view(R.id.openGpsTv).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void passwordConnectFollowsStateBroadcastsOrTimesOut() {
        launch();
        shownSsids(3);
        Dialog password = askPassword("Cafe");
        password.findViewById(R.id.sureTv).performClick();
        assertEquals("请输入密码！", ShadowToast.getTextOfLatestToast());
        enterPassword(password, "wrong-pass");
        assertEquals("\"wrong-pass\"", lastEnabled().preSharedKey);
        assertTrue(fragment.connectDialog.isDialogShowing());
        // No connection: the attempt stays disconnected until the timeout.
        sendNetworkState(DetailedState.DISCONNECTED, State.DISCONNECTED);
        scanUntil(() -> "已保存".equals(status("Cafe")));
        advance(15000);
        assertNull(configured("Cafe"));
        assertEquals("【完成】正在建立连接\n【完成】正在分配接入\n【失败】验证密码\n【失败】正在获取ip地址\n【失败】成功接入", steps());

        scanUntil(() -> "".equals(status("Cafe")));
        enterPassword(askPassword("Cafe"), "secret123");
        WifiConfiguration added = lastEnabled();
        assertEquals("\"secret123\"", added.preSharedKey);
        connectTo("Cafe", added.networkId);
        sendNetworkState(DetailedState.AUTHENTICATING, State.CONNECTING);
        scanUntil(() -> steps().startsWith("【完成】正在建立连接\n【完成】正在分配接入\n【等待】"));
        sendNetworkState(DetailedState.OBTAINING_IPADDR, State.CONNECTING);
        scanUntil(() -> steps().contains("【完成】验证密码\n【等待】"));
        sendNetworkState(DetailedState.CONNECTED, State.CONNECTED);
        scanUntil(() -> steps().endsWith("【完成】正在获取ip地址\n【完成】已经成功接入"));
        assertEquals("Cafe", text(view(R.id.wifiNameTv)));
    }

    @Test
    public void connectAfterClosingTheStepDialogKeepsTheNetwork() {
        launch();
        shownSsids(3);
        enterPassword(askPassword("Cafe"), "secret123");
        click(fragment.connectDialog, "关闭");
        connectTo("Cafe", lastEnabled().networkId);
        sendNetworkState(DetailedState.CONNECTED, State.CONNECTED);
        scanUntil(() -> "已连接".equals(status("Cafe")));
        advance(15000);
        assertNotNull(configured("Cafe"));
    }

    @Test
    public void rewardWithNoPointChosenEndsInFailDialog() {
        launch();
        shownSsids(3);
        EventBus.getDefault().post(new CloseFullScreenVideoEvent(CloseFullScreenVideoEvent.POSITION_NET_WF));
        assertEquals(Collections.singletonList("关闭"), buttons(fragment.freeFailDialog));
    }

    @Test
    public void listViewReleasesItsNetworkCallbackAndScanTimer() {
        launch();
        TestUtils.assertNewViewReleasesCallbackAndTimer(fragment, fragment.networkCallback, () -> fragment.scanDisposable);
    }

    @Test
    public void savedPointConnectsWithoutDialog() {
        launch();
        shownSsids(3);
        row("Home").performClick();
        assertNull(fragment.freeDialog);
        assertFalse(ShadowDialog.getLatestDialog() instanceof PasswordDialog);
        assertEquals("\"Home\"", lastEnabled().SSID);
    }

    @Test
    public void connectedPointAndDetailButtonOpenDetail() {
        launch();
        shownSsids(3);
        connectTo("Home", homeId);
        sendNetworkState(DetailedState.CONNECTED, State.CONNECTED);
        scanUntil(() -> "已连接".equals(status("Home")));
        row("Home").performClick();
        assertDetailShows("Home");
        row("Cafe").findViewById(R.id.detailTv).performClick();
        assertDetailShows("Cafe");
    }

    @Test
    public void freeUnlockRunsCloudStepsToFailDialogWithSupplyFromFourthFailure() {
        launch();
        shownSsids(3);
        for (int failure = 1; failure <= 4; failure++) {
            // The first round takes the reward video, the later ones the reward task.
            Hawk.put("KEY_TO_MAIN_ACTIVITY", failure == 1 ? 1 : 0);
            row("Cafe").performClick();
            click(fragment.freeDialog, "免费解锁");
            assertTrue(fragment.stateDialog.isDialogShowing());
            advance(8000);
            assertFalse(fragment.stateDialog.isDialogShowing());
            assertEquals(Arrays.asList(1, 1, 1, 2),
                    fragment.cloudStates.stream().map(WiFiStateBean::getState).collect(Collectors.toList()));
            assertEquals(failure == 4 ? Arrays.asList("看视频领补给", "关闭") : Collections.singletonList("关闭"),
                    buttons(fragment.freeFailDialog));
            if (failure < 4) {
                click(fragment.freeFailDialog, "关闭");
            }
        }
        assertEquals("\"jl12345678\"", configured("Cafe").preSharedKey);
        assertTrue(adEvents.get(0) instanceof CloseFullScreenVideoEvent);
        assertTrue(adEvents.get(1) instanceof TaskContinueEvent);
        click(fragment.freeFailDialog, "看视频领补给");
        assertTrue(fragment.stateDialog.isDialogShowing());
        assertEquals(5, adEvents.size());
    }

    @Test
    public void featureGridComesFromServerAndHidesWhenItIsDown() throws IOException {
        launch();
        GridView grid = (GridView) view(R.id.gridView);
        until(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        assertEquals("网络测速", text(grid.getAdapter().getView(1, null, grid).findViewById(R.id.nameTv)));
        assertEquals("极速加速", text(view(R.id.toSpeedTv)));
        assertEquals("网络延迟偏高，加速后更流畅", text(view(R.id.speedUpDesTv)));
        grid.performItemClick(null, 0, 0);
        assertSplash(5);

        StubServer.stop();
        try {
            relaunch(() -> { });
            until(() -> view(R.id.gridView).getVisibility() == View.GONE);
        } finally {
            StubServer.start(StubServer.PORT);
        }
    }

    @Test
    public void settingsOpensMineAndSpeedOpensSplash12() {
        launch();
        view(R.id.settingIv).performClick();
        started(WiFiMineActivity.class);
        view(R.id.toSpeedTv).performClick();
        assertSplash(12);
    }

    @Test
    public void authenticationErrorOnDisconnectRemovesNetworkAndFailsAttempt() {
        launch();
        shownSsids(3);
        enterPassword(askPassword("Cafe"), "wrong-pass");
        connectTo("Cafe", lastEnabled().networkId);
        activity.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        until(() -> configured("Cafe") == null);
        assertTrue(steps(), steps().contains("【失败】验证密码"));
        assertFalse(fragment.connecting);
    }

    @Test
    public void wifiSwitchOffAndOnUnregistersThenReregistersAndRefreshes() {
        launch();
        shownSsids(3);
        wifiManager.setWifiEnabled(false);
        sendWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertFalse(listReceiverRegistered());
        assertPanelInsteadOfList(R.id.openWifiLay);

        scanned(scan("Bar", "[ESS]", -40));
        wifiManager.setWifiEnabled(true);
        sendWifiState(WifiManager.WIFI_STATE_ENABLED);
        assertTrue(listReceiverRegistered());
        // The device's connectivity change once Wi-Fi is up (sticky on a device) reaches the new receiver.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(520);
        assertEquals(View.GONE, view(R.id.openWifiLay).getVisibility());
        assertEquals(Collections.singletonList("Bar"), shownSsids(1));
    }

    @Test
    public void statusLineFollowsHelperStatusAndList() {
        launch();
        until(() -> "WiFi状态 0 · 附近网络 3".equals(text(view(R.id.statusTv))));
        scanned(scan("Bar", "[ESS]", -40), scan("Cafe", PSK, -45));
        scanUntil(() -> "WiFi状态 0 · 附近网络 2".equals(text(view(R.id.statusTv))));
        sendWifiState(WifiManager.WIFI_STATE_DISABLED);
        assertEquals("WiFi状态 1 · 附近网络 2", text(view(R.id.statusTv)));
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        fragment = (WiFiListFragment) activity.getFragmentManager().findFragmentById(R.id.listContainer);
        // Lets the start's loads and scans land.
        long end = System.currentTimeMillis() + 300;
        until(() -> System.currentTimeMillis() > end);
    }

    private void relaunch(Runnable change) {
        controller.pause().stop().destroy();
        change.run();
        launch();
    }

    /** Moves the clock on a frame at a time: a pending frame holds back the looper's other messages. */
    private static void advance(long millis) {
        for (long done = 0; done < millis; done += 16) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    private static void until(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /**
     * Lets scans come (the screen's own timer scans every 12 s) until the condition holds: a
     * network-state broadcast both reloads the list and updates the shown one, and the later wins.
     */
    private void scanUntil(BooleanSupplier condition) {
        until(() -> wifiManager.startScan() && condition.getAsBoolean());
    }

    private void scanned(ScanResult... results) {
        shadowOf(wifiManager).setScanResults(Arrays.asList(results));
    }

    private static ScanResult scan(String ssid, String caps, int rssi) {
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", caps, rssi, 2412);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private void assertPanelInsteadOfList(int panel) {
        assertEquals(View.VISIBLE, view(panel).getVisibility());
        assertEquals(View.GONE, view(R.id.recyclerView).getVisibility());
    }

    private RecyclerView list() {
        return (RecyclerView) view(R.id.recyclerView);
    }

    private List<String> ssids() {
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            ssids.add(text(list().getChildAt(i).findViewById(R.id.ssidTv)));
        }
        return ssids;
    }

    private List<String> shownSsids(int count) {
        until(() -> list().getAdapter().getItemCount() == count && list().getChildCount() == count);
        return ssids();
    }

    private View row(String ssid) {
        return list().getChildAt(ssids().indexOf(ssid));
    }

    private String status(String ssid) {
        return text(row(ssid).findViewById(R.id.statusTv));
    }

    /** Clicks the secured point and takes the trial dialog's "enter password". */
    private Dialog askPassword(String ssid) {
        row(ssid).performClick();
        click(fragment.freeDialog, "输入密码");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PasswordDialog && dialog.isShowing());
        assertEquals(ssid, text(dialog.findViewById(R.id.titleTv)));
        return dialog;
    }

    private void enterPassword(Dialog dialog, String password) {
        ((EditText) dialog.findViewById(R.id.pwEditText)).setText(password);
        dialog.findViewById(R.id.sureTv).performClick();
        assertFalse(dialog.isShowing());
    }

    private WifiConfiguration lastEnabled() {
        return shadowOf(wifiManager).getWifiConfiguration(shadowOf(wifiManager).getLastEnabledNetwork().first);
    }

    private WifiConfiguration configured(String ssid) {
        return wifiManager.getConfiguredNetworks().stream()
                .filter(configuration -> ("\"" + ssid + "\"").equals(configuration.SSID)).findFirst().orElse(null);
    }

    private String steps() {
        return text(fragment.connectDialog.getDialog().findViewById(R.id.dialog_message));
    }

    private void connectTo(String ssid, int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(info).setNetworkId(networkId);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    /** A network-state broadcast; for CONNECTED the active network is now Wi-Fi. */
    private void sendNetworkState(DetailedState detailed, State state) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailed, ConnectivityManager.TYPE_WIFI, 0, true, state);
        if (state == State.CONNECTED) {
            shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        }
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
    }

    /** A Wi-Fi switch broadcast, and the 500 ms after which the list screen acts on it. */
    private void sendWifiState(int state) {
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, state));
        advance(520);
    }

    private boolean listReceiverRegistered() {
        return shadowOf(app()).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)).stream().anyMatch(receiver -> receiver instanceof WiFiListFragment.WifiBroadcastReceiver);
    }

    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void assertDetailShows(String ssid) {
        Intent intent = started(WiFiDetailActivity.class);
        assertEquals(ssid, ((AccessPoint) intent.getSerializableExtra("AccessPoint")).ssid);
        WiFiDetailActivity detail = Robolectric.buildActivity(WiFiDetailActivity.class, intent).setup().get();
        assertTrue(text(((ViewGroup) detail.findViewById(android.R.id.content)).getChildAt(0)).startsWith(ssid + "\n"));
    }

    private void assertSplash(int type) {
        assertEquals(type, started(InnerSplashActivity.class).getIntExtra(InnerSplashActivity.EXTRA_TYPE, 0));
    }

    private static List<String> buttons(OptionDialog dialog) {
        ViewGroup row = dialog.getDialog().findViewById(R.id.dialog_buttons);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(text(row.getChildAt(i)));
        }
        return labels;
    }

    private static void click(OptionDialog dialog, String label) {
        ViewGroup row = dialog.getDialog().findViewById(R.id.dialog_buttons);
        row.getChildAt(buttons(dialog).indexOf(label)).performClick();
    }
}
