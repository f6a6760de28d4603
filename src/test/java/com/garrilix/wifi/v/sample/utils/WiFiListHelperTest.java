package com.garrilix.wifi.v.sample.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.garrilix.TestUtils;
import com.garrilix.wifi.v.sample.bean.AccessPoint;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WiFiListHelperTest {

    private final List<Integer> statuses = new ArrayList<>();
    private List<AccessPoint> loaded;
    private Activity activity;
    private WifiManager wifiManager;
    private WiFiListHelper helper;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration saved = new WifiConfiguration();
        saved.SSID = "\"Home\"";
        wifiManager.addNetwork(saved);
        shadowOf(wifiManager).setScanResults(Arrays.asList(
                scan("Cafe", "[WPA2-PSK-CCMP]", -80), scan("Home", "[WPA2-PSK-CCMP]", -90),
                scan("", "[ESS]", -40), scan("Airport", "[ESS]", -50), scan("Cafe", "[WPA2-PSK-CCMP]", -45)));
    }

    private static ScanResult scan(String ssid, String caps, int rssi) {
        return ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", caps, rssi, 2412);
    }

    private void startHelper() {
        helper = new WiFiListHelper(activity, new WiFiListHelper.StatusListener() {
            @Override
            public void onStatusChanged(int status) {
                statuses.add(status);
            }

            @Override
            public void onAccessPointsLoaded(List<AccessPoint> accessPoints) {
                loaded = accessPoints;
            }
        });
        helper.onStart();
    }

    private void loadAndWait() {
        loaded = null;
        helper.loadAccessPoints();
        TestUtils.waitFor(() -> loaded != null);
    }

    @Test
    public void listsScanResultsSortedWithoutRepeatsAndEmptySsids() {
        startHelper();
        loadAndWait();
        List<String> ssids = new ArrayList<>();
        for (AccessPoint point : loaded) {
            ssids.add(point.getSsid());
        }
        assertEquals(Arrays.asList("Home", "Airport", "Cafe"), ssids);
        assertTrue(loaded.get(0).isSaved());
        assertFalse(loaded.get(0).free);
        assertTrue(loaded.get(2).free);
    }

    @Test
    public void reportsLocationOffBeforeMissingPermission() {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        startHelper();
        assertEquals(3, (int) statuses.get(statuses.size() - 1));
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLocationEnabled(false);
        assertFalse(helper.checkWifiReady());
        assertEquals(2, (int) statuses.get(statuses.size() - 1));
    }

    @Test
    public void wifiSwitchedOffReportsOneAndBackOnReloads() {
        startHelper();
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(1, helper.getStatusCode());
        loaded = null;
        activity.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestUtils.waitFor(() -> loaded != null);
        assertEquals(0, helper.getStatusCode());
        assertEquals(3, loaded.size());
    }

    @Test
    public void ownerLifecycleLeavesNothingRegistered() {
        startHelper();
        helper.onResume();
        assertEquals(1, helperReceivers());
        helper.onStop();
        assertEquals(0, helperReceivers());
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        assertTrue(shadowOf(manager).getNetworkCallbacks().contains(helper.networkCallback));
        helper.onDestroy();
        assertFalse(shadowOf(manager).getNetworkCallbacks().contains(helper.networkCallback));
    }

    private long helperReceivers() {
        return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))
                .stream().filter(receiver -> receiver instanceof WiFiListHelper.WifiBroadcastReceiver).count();
    }

    @Test
    public void authenticationErrorOnDisconnectRemovesTheSavedNetwork() {
        startHelper();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Home");
        shadowOf(wifiManager).setConnectionInfo(info);
        activity.sendBroadcast(new Intent(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)
                .putExtra(WifiManager.EXTRA_NEW_STATE, (android.os.Parcelable) SupplicantState.DISCONNECTED)
                .putExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, WifiManager.ERROR_AUTHENTICATING));
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(4, helper.getStatusCode());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }
}
