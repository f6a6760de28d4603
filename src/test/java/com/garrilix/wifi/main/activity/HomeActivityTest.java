package com.garrilix.wifi.main.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.garrilix.TestUtils;
import com.garrilix.stub.StubServer;
import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.GoldEvent;
import com.garrilix.wifi.bean.StrBean;
import com.garrilix.wifi.bean.TaskContinueEvent;
import com.garrilix.wifi.dialog.fragment.OptionDialog;
import com.garrilix.wifi.main.model.AppConfigModel;
import com.garrilix.wifi.s.activity.DetectActivity;
import com.garrilix.wifi.v.sample.SpeedUpActivity;
import com.garrilix.wifi.v.sample.fragment.WiFiListMarketFragment;
import com.garrilix.wifi.vfun.activity.AntivirusActivity;
import com.garrilix.wifi.vfun.dialog.PermissionDialog;
import com.garrilix.wifi.view.GuideDialog;
import com.garrilix.wifi.view.PasswordDialog;
import com.garrilix.wifi.web.X5WebViewActivity;
import com.orhanobut.hawk.Hawk;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static android.os.Looper.getMainLooper;
import static com.garrilix.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * HomeActivity with the market list in tab 0, over "Office" and "Cafe" (secured) and "Guest" (open),
 * against the stub server, whose app config switches on guides "1_2".
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ActivityController<HomeActivity> controller;
    private HomeActivity activity;
    private WiFiListMarketFragment fragment;
    private WifiManager wifiManager;
    private LocationManager locationManager;

    @BeforeClass
    public static void startServer() throws IOException {
        StubServer.start(StubServer.PORT);
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(true);
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        scanned("Office", "Cafe", "Guest");
        AppConfigModel.appConfig = new AppConfigModel();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    @Test
    public void listPasswordConnectAndFreeUnlockEndingInFailDialog() {
        launch();
        assertEquals(Arrays.asList("Office", "Cafe", "Guest"), shownSsids(3));

        row("Office").performClick();
        click(fragment.freeTrialDialog, "输入密码");
        Dialog password = ShadowDialog.getLatestDialog();
        assertTrue(password instanceof PasswordDialog && password.isShowing());
        ((EditText) password.findViewById(R.id.pwEditText)).setText("secret88");
        password.findViewById(R.id.sureTv).performClick();
        assertFalse(password.isShowing());
        assertEquals("\"secret88\"", passwordOf("Office"));
        assertEquals(Arrays.asList("关闭", "输入密码"), buttons(fragment.connectDialog));
        click(fragment.connectDialog, "关闭");
        // Office connects with the step dialog closed: the timeout keeps its saved network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Office");
        shadowOf(info).setNetworkId(shadowOf(wifiManager).getLastEnabledNetwork().first);
        shadowOf(wifiManager).setConnectionInfo(info);
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, connected));
        until(() -> wifiManager.startScan() && "连接成功，安全保护中".equals(text(activity.findViewById(R.id.wifiStateDesTv), 0)));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals("\"secret88\"", passwordOf("Office"));

        // The free unlock: the stand-in reward task posts TaskContinueEvent, the cloud steps run and fail.
        row("Cafe").performClick();
        click(fragment.freeTrialDialog, "免费解锁");
        assertEquals("\"jl12345678\"", passwordOf("Cafe"));
        assertEquals(Arrays.asList("关闭", "视频解锁"), buttons(fragment.connectProgressDialog));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(fragment.connectProgressDialog.isShowing());
        assertEquals(Arrays.asList("关闭"), buttons(fragment.freeFailDialog));
    }

    @Test
    public void rewardWithNoPointChosenEndsInFailDialog() {
        launch();
        shownSsids(3);
        EventBus.getDefault().post(new TaskContinueEvent(GoldEvent.POSITION_WIFI_LIST, 5000));
        assertEquals(Arrays.asList("关闭"), buttons(fragment.freeFailDialog));
    }

    @Test
    public void listViewReleasesItsNetworkCallbackAndScanTimer() {
        launch();
        TestUtils.assertNewViewReleasesCallbackAndTimer(fragment, fragment.networkCallback, () -> fragment.scanDisposable);
    }

    @Test
    public void gridItemsOpenTheirScreensAndVirusScanAsksForStorage() {
        launch();
        GridView grid = activity.findViewById(R.id.gridView);
        assertEquals(4, grid.getAdapter().getCount());
        clickGrid(grid, "wlyh");
        assertEquals(12, started(InnerSplashActivity.class).getIntExtra(InnerSplashActivity.EXTRA_TYPE, 0));
        clickGrid(grid, "wfjc");
        assertEquals(5, started(InnerSplashActivity.class).getIntExtra(InnerSplashActivity.EXTRA_TYPE, 0));
        clickGrid(grid, "mfll");
        assertEquals("https://h5.freetraffic.example/page/1/1_8/?hid=244", started(X5WebViewActivity.class).getStringExtra("Url"));

        clickGrid(grid, "bdcs");
        assertNull(shadowOf(activity).getNextStartedActivity());
        DialogFragment ask = (DialogFragment) fragment.getChildFragmentManager().findFragmentByTag(PermissionDialog.class.getName());
        ((AlertDialog) ask.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Android asks the user in its permission screen and hands the answer to the activity that asked.
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, asked.getAction());
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(names));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED}));
        started(AntivirusActivity.class);
    }

    @Test
    public void guide1OnceForNewUserThenGuide2WhenConnected() {
        Hawk.put("KEY_IS_OLD_USER", true);
        launch();
        waitFor(() -> AppConfigModel.appConfig.getUser_guid_switch() != null);
        showAgain();
        assertNull(ShadowDialog.getLatestDialog());

        Hawk.put("KEY_IS_OLD_USER", false);
        showAgain();
        Dialog guide1 = shownGuide("网络加速");
        String message = text(guide1.getWindow().getDecorView(), R.id.tv_msg);
        int percent = Integer.parseInt(message.replaceAll("\\D", ""));
        assertTrue(message, message.matches("当前网络可提速\\d+%") && percent >= 20 && percent <= 35);
        until(() -> ((ImageView) guide1.findViewById(R.id.submitBtn)).getDrawable() instanceof GifDrawable);
        guide1.findViewById(R.id.submitBtn).performClick();
        assertFalse(guide1.isShowing());
        started(SpeedUpActivity.class);
        showAgain();
        assertSame(guide1, ShadowDialog.getLatestDialog());

        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                        true, NetworkInfo.State.CONNECTED));
        showAgain();
        Dialog guide2 = shownGuide("已检测到风险");
        guide2.findViewById(R.id.submitBtn).performClick();
        assertFalse(guide2.isShowing());
        started(DetectActivity.class);
    }

    @Test
    public void locationOffShowsPanelAndOnReloadsList() {
        launch();
        shownSsids(3);
        shadowOf(locationManager).setLocationEnabled(false);
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.openGpsLay).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
        assertEquals("定位权限未开启", ((TextView) activity.findViewById(R.id.wifiNameTv)).getText().toString());

        scanned("Office", "Cafe", "Guest", "Lab");
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(3, fragment.accessPointAdapter.getItemCount());
        shadowOf(locationManager).setLocationEnabled(true);
        activity.sendBroadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        until(() -> fragment.accessPointAdapter.getItemCount() == 4);
    }

    private void launch() {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        activity = controller.get();
        fragment = (WiFiListMarketFragment) activity.getFragmentManager().findFragmentById(R.id.listContainer);
    }

    /** Hides and shows the list again by pausing the activity, and lets its guide check run. */
    private void showAgain() {
        controller.pause().resume();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Moves the clock on in frames until the condition holds. */
    private static void until(BooleanSupplier condition) {
        waitFor(() -> {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    private void scanned(String... ssids) {
        List<ScanResult> results = new ArrayList<>();
        for (int i = 0; i < ssids.length; i++) {
            results.add(ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i,
                    "Guest".equals(ssids[i]) ? "[ESS]" : "[WPA2-PSK-CCMP]", -45 - 10 * i, 2412));
        }
        shadowOf(wifiManager).setScanResults(results);
    }

    private List<String> shownSsids(int count) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        until(() -> list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        List<String> ssids = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ssids.add(text(list.getChildAt(i), R.id.ssidTv));
        }
        return ssids;
    }

    private View row(String ssid) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        return list.getChildAt(shownSsids(list.getChildCount()).indexOf(ssid));
    }

    private String passwordOf(String ssid) {
        return wifiManager.getConfiguredNetworks().stream().filter(c -> c.SSID.equals("\"" + ssid + "\""))
                .findFirst().get().preSharedKey;
    }

    private static List<String> buttons(OptionDialog dialog) {
        assertTrue(dialog.isShowing());
        LinearLayout row = dialog.getView().findViewById(R.id.dialog_buttons);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            labels.add(text(row.getChildAt(i), 0));
        }
        return labels;
    }

    private static void click(OptionDialog dialog, String label) {
        ((LinearLayout) dialog.getView().findViewById(R.id.dialog_buttons)).getChildAt(buttons(dialog).indexOf(label)).performClick();
        shadowOf(getMainLooper()).idle();
    }

    private void clickGrid(GridView grid, String type) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (type.equals(((StrBean) grid.getAdapter().getItem(i)).getType())) {
                grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
            }
        }
        shadowOf(getMainLooper()).idle();
    }

    /** The next screen started, which must be of that class. */
    private Intent started(Class<?> screen) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static Dialog shownGuide(String title) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof GuideDialog && dialog.isShowing());
        assertEquals(title, text(dialog.getWindow().getDecorView(), R.id.title));
        return dialog;
    }

    /** The text of the view with that id under parent, or of parent itself for id 0. */
    private static String text(View parent, int id) {
        return ((TextView) (id == 0 ? parent : parent.findViewById(id))).getText().toString();
    }
}
