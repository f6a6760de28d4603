package com.garrilix.wifi.s;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.garrilix.AppApplication;
import com.garrilix.stub.StubServer;
import com.garrilix.wifi.R;
import com.garrilix.wifi.bean.BannerAdInfo;
import com.garrilix.wifi.bean.WiFiRepairBean;
import com.garrilix.wifi.bean.WiFiSafeBean;
import com.garrilix.wifi.s.activity.DetectActivity;
import com.garrilix.wifi.utils.db.WifiRecordDb;
import com.garrilix.wifi.v.sample.MainActivity;
import com.garrilix.wifi.v.sample.bean.MainTabEvent;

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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.drakeet.multitype.MultiTypeAdapter;

import static android.os.Looper.getMainLooper;
import static com.garrilix.TestUtils.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Wi-Fi security check in DetectActivity, against the stub server's check items (four, two of
 * them unsafe). A first detection plays its scan 300–999 ms, a later one 6–9 s.
 */
@RunWith(RobolectricTestRunner.class)
public class DetectActivityTest {

    private static final String SSID = "HomeNet";
    private final List<MainTabEvent> tabEvents = new ArrayList<>();
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /** The security check's views: the window, or MainActivity's tab 1. */
    private View root;

    @BeforeClass
    public static void startServer() throws IOException {
        StubServer.start(StubServer.PORT);
    }

    @Before
    public void setUp() {
        // Frames come only as the tests move the clock (see frame()): the looping scan animation
        // would otherwise move the clock on by itself whenever the looper idles.
        ShadowChoreographer.setPaused(true);
        connectTo(SSID);
        EventBus.getDefault().register(this);
    }

    /** Closes the screen, which also stops its looping scan animation. */
    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        controller.destroy();
    }

    @Subscribe
    public void onMainTabEvent(MainTabEvent event) {
        tabEvents.add(event);
    }

    @Test
    public void itemsListWhileScanningThenResult() {
        launch();
        waitForFrames(() -> list().getAdapter().getItemCount() == 4);
        assertShown(R.id.scanLay);
        assertEquals("正在检测WiFi安全", text(R.id.scanTv));
        assertEquals("ARP攻击检测", ((TextView) row(0).findViewById(R.id.safe_title_tv)).getText().toString());
        assertEquals("有风险", ((TextView) row(0).findViewById(R.id.safe_status_tv)).getText().toString());
        waitForFrames(() -> ((LottieAnimationView) root.findViewById(R.id.animationIv)).getComposition() != null);

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(R.id.resultLay);
        assertEquals("当前WiFi存在安全风险", text(R.id.wifi_detect_tv));
    }

    @Test
    public void riskCountdownSavesRecordThenButtonAsksForTab1() {
        launchAndShowResult();
        assertEquals("立即修复(3)", text(R.id.buttonTv));
        assertFalse(new WifiRecordDb(activity).isRecorded(SSID));

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("立即修复", text(R.id.buttonTv));
        assertTrue(new WifiRecordDb(activity).isRecorded(SSID));

        root.findViewById(R.id.buttonTv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, tabEvents.size());
        assertEquals(1, tabEvents.get(0).getTab());
    }

    @Test
    public void recordedSsidShowsSafeResultWithBannerOnTop() {
        new WifiRecordDb(RuntimeEnvironment.getApplication()).save(new WiFiRepairBean(SSID, 0, 1));
        launchAndShowResult();
        assertEquals("当前WiFi安全", text(R.id.wifi_detect_tv));
        assertEquals("重新检测", text(R.id.buttonTv));
        waitForBannerOnTop();
        List<?> items = ((MultiTypeAdapter) list().getAdapter()).getItems();
        assertEquals(5, items.size());
        for (Object item : items.subList(1, 5)) {
            assertTrue(((WiFiSafeBean.SafeListBean) item).isStatus());
        }
        assertEquals("广告：WiFi安全小贴士", ((TextView) row(0)).getText().toString());
    }

    @Test
    public void buttonRescansOrWithWifiOffShowsToast() {
        new WifiRecordDb(RuntimeEnvironment.getApplication()).save(new WiFiRepairBean(SSID, 0, 1));
        launchAndShowResult();
        waitForBannerOnTop();

        root.findViewById(R.id.buttonTv).performClick();
        assertShown(R.id.scanLay);
        assertEquals(4, list().getAdapter().getItemCount());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(R.id.resultLay);

        wifiManager().setWifiEnabled(false);
        root.findViewById(R.id.buttonTv).performClick();
        assertEquals("请开启WiFi后再进行检查！", ShadowToast.getTextOfLatestToast());
        assertShown(R.id.resultLay);
    }

    @Test
    public void mainActivityTabRunsTheCheckAndItsRepairButtonShowsTheTab() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        controller = main;
        activity = main.get();
        root = activity.findViewById(R.id.detectContainer);
        activity.findViewById(R.id.tabDetect).performClick();
        assertEquals(View.GONE, root.findViewById(R.id.back_iv).getVisibility());
        waitForFrames(() -> list().getAdapter().getItemCount() == 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertShown(R.id.resultLay);
        assertTrue(new WifiRecordDb(activity).isRecorded(SSID));

        activity.findViewById(R.id.tabWifi).performClick();
        assertEquals(View.GONE, root.getVisibility());
        root.findViewById(R.id.buttonTv).performClick();
        assertFalse(activity.isFinishing());
        assertEquals(View.VISIBLE, root.getVisibility());
        // The tab checks again: the network now has its repair record, so it is safe.
        assertChecksAgain("正在检测WiFi安全", "当前WiFi安全");
        waitForBannerOnTop();
        root.findViewById(R.id.buttonTv).performClick();
        assertShown(R.id.scanLay);
    }

    @Test
    public void repairTapClosesDetectActivityAndMainActivityTabRunsTheRepair() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            View tab = main.get().findViewById(R.id.detectContainer);
            launch();
            waitForFrames(() -> list().getAdapter().getItemCount() == 4
                    && ((RecyclerView) tab.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 4);
            // Both checks show their risk result and count down (the later a second detection,
            // whose scan plays up to 9 s), a second at a time so that each timer runs.
            for (int second = 0; second < 11; second++) {
                shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            root.findViewById(R.id.buttonTv).performClick();
            assertTrue(activity.isFinishing());
            root = tab;
            assertEquals(View.VISIBLE, root.getVisibility());
            assertChecksAgain("正在进行安全修复", "修复完成，当前WiFi安全");
        } finally {
            main.destroy();
        }
    }

    @Test
    public void adsDisabledStillLoadsTheCheckItems() {
        AppApplication.adDisabled = true;
        try {
            launchAndShowResult();
            assertEquals("当前WiFi存在安全风险", text(R.id.wifi_detect_tv));
        } finally {
            AppApplication.adDisabled = false;
        }
    }

    @Test
    public void answerWithoutResultEntriesShowsDefaultTexts() throws IOException {
        Path data = Files.createTempDirectory("stub");
        Files.write(data.resolve("wifiSafe_wifi01_8.json"), ("{\"data\":[{\"title\":\"正在检测WiFi安全\",\"list\":"
                + "[{\"title\":\"ARP攻击检测\",\"status\":false,\"status_text\":\"有风险\"}]}]}").getBytes(StandardCharsets.UTF_8));
        System.setProperty("stub.data", data.toString());
        try {
            ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            controller = main;
            activity = main.get();
            root = activity.findViewById(R.id.detectContainer);
            waitForFrames(() -> list().getAdapter().getItemCount() == 1);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals("当前WiFi状态存在安全风险", text(R.id.wifi_detect_tv));
            assertEquals("立即修复(3)", text(R.id.buttonTv));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            root.findViewById(R.id.buttonTv).performClick();
            assertChecksAgain("正在检测WiFi安全", "当前WiFi状态安全");
            assertEquals("重新优化", text(R.id.buttonTv));
        } finally {
            System.clearProperty("stub.data");
        }
    }

    @Test
    public void wifiOffShowsNoWifiLayoutAndReconnectShowsUnknownStatus() {
        wifiManager().setWifiEnabled(false);
        launch();
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_wifi_lay).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.wifiLay).getVisibility());

        wifiManager().setWifiEnabled(true);
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        frame();
        assertEquals(View.VISIBLE, root.findViewById(R.id.wifiLay).getVisibility());
        waitForFrames(() -> list().getAdapter().getItemCount() == 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(R.id.resultLay);

        sendNetworkState(NetworkInfo.State.DISCONNECTED, NetworkInfo.DetailedState.DISCONNECTED);
        assertEquals(View.VISIBLE, root.findViewById(R.id.no_wifi_lay).getVisibility());
        connectTo("OtherNet");
        sendNetworkState(NetworkInfo.State.CONNECTED, NetworkInfo.DetailedState.CONNECTED);
        assertEquals(View.VISIBLE, root.findViewById(R.id.wifiLay).getVisibility());
        assertEquals("当前WiFi状态未知", text(R.id.wifi_detect_tv));
    }

    @Test
    public void serverDownStaysScanningAndLogsError() throws IOException {
        StubServer.stop();
        try {
            launch();
            waitForFrames(() -> ShadowLog.getLogsForTag("WifiDetectView").stream()
                    .anyMatch(log -> log.msg.startsWith("errCode")));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertShown(R.id.scanLay);
            assertEquals(0, list().getAdapter().getItemCount());

            // MainActivity's tab, asked to check again with no check items loaded, keeps scanning.
            controller.destroy();
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            root = controller.get().findViewById(R.id.detectContainer);
            EventBus.getDefault().post(new MainTabEvent(1));
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertShown(R.id.scanLay);
        } finally {
            StubServer.start(StubServer.PORT);
        }
    }

    private void launch() {
        controller = Robolectric.buildActivity(DetectActivity.class).setup();
        activity = controller.get();
        root = activity.getWindow().getDecorView();
        frame();
    }

    /**
     * Waits for the server's answer, a frame at a time: messages from other threads wait behind
     * a layout that waits for its frame.
     */
    private void waitForFrames(BooleanSupplier condition) {
        waitFor(() -> {
            frame();
            return condition.getAsBoolean();
        });
    }

    /**
     * Runs the next frame, and with it what a pending layout held back (a layout waiting for its
     * frame keeps the looper from running other messages).
     */
    private void frame() {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Launches and waits until the check items have come and the scan has played. */
    private void launchAndShowResult() {
        launch();
        waitForFrames(() -> list().getAdapter().getItemCount() == 4);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(R.id.resultLay);
    }

    /**
     * Waits until the banner ad is at the top of the list and the list has stopped moving (the
     * rescan's removeAllViews breaks a RecyclerView that is still animating).
     */
    private void waitForBannerOnTop() {
        waitForFrames(() -> ((MultiTypeAdapter) list().getAdapter()).getItems().get(0) instanceof BannerAdInfo
                && !list().isAnimating());
    }

    /** The host's rescan, 300 ms on: the scan with that caption, then that result. */
    private void assertChecksAgain(String caption, String result) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertShown(R.id.scanLay);
        assertEquals(caption, text(R.id.scanTv));
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShown(R.id.resultLay);
        assertEquals(result, text(R.id.wifi_detect_tv));
    }

    /** Exactly one of the scanning and the result layouts is shown. */
    private void assertShown(int layout) {
        int other = layout == R.id.scanLay ? R.id.resultLay : R.id.scanLay;
        assertEquals(View.VISIBLE, root.findViewById(layout).getVisibility());
        assertEquals(View.GONE, root.findViewById(other).getVisibility());
    }

    private RecyclerView list() {
        return root.findViewById(R.id.recyclerView);
    }

    /** The row of the list at that position, once pending changes are laid out. */
    private View row(int position) {
        frame();
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private WifiManager wifiManager() {
        return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    private void connectTo(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifiManager()).setConnectionInfo(info);
    }

    private void sendNetworkState(NetworkInfo.State state, NetworkInfo.DetailedState detailedState) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(detailedState, ConnectivityManager.TYPE_WIFI, 0, true, state);
        activity.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NETWORK_INFO, info));
        frame();
    }
}
