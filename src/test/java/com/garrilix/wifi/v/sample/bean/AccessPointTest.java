package com.garrilix.wifi.v.sample.bean;

import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccessPointTest {

    private static AccessPoint point(String ssid, String caps, int rssi) {
        return new AccessPoint(RuntimeEnvironment.getApplication(),
                ShadowScanResult.newInstance(ssid, "00:11:22:33:44:55", caps, rssi, 2412));
    }

    private static WifiConfiguration saved(String ssid, int networkId) {
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        config.networkId = networkId;
        return config;
    }

    @Test
    public void equalBySsidAndSecurity() {
        assertEquals(point("A", "[WPA2-PSK-CCMP]", -40), point("A", "[WPA-PSK-TKIP]", -90));
        assertNotEquals(point("A", "[WPA2-PSK-CCMP]", -40), point("A", "[ESS]", -40));
        assertNotEquals(point("A", "[ESS]", -40), point("B", "[ESS]", -40));
    }

    @Test
    public void connectedFirstThenSavedThenSignalThenSsid() {
        AccessPoint connected = point("Weak", "[ESS]", -95);
        AccessPoint saved = point("Saved", "[WPA2-PSK-CCMP]", -90);
        saved.setConfig(saved("Saved", 3));
        AccessPoint strong = point("Strong", "[ESS]", -40);
        AccessPoint b = point("b", "[ESS]", -95);
        AccessPoint a = point("A", "[ESS]", -95);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Weak");
        connected.update(null, info, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED));
        List<AccessPoint> list = new ArrayList<>(Arrays.asList(b, strong, a, saved, connected));
        Collections.sort(list);
        assertEquals(Arrays.asList(connected, saved, strong, a, b), list);
    }

    @Test
    public void updateTakesTheStateOfTheCurrentConnectionOnly() {
        AccessPoint home = point("Home", "[WPA2-PSK-CCMP]", -50);
        AccessPoint other = point("Other", "[WPA2-PSK-CCMP]", -50);
        WifiConfiguration current = saved("Home", 7);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setNetworkId(7);
        NetworkInfo authenticating = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.AUTHENTICATING, 1, 0, true, NetworkInfo.State.CONNECTING);
        assertTrue(home.update(current, info, authenticating));
        assertFalse(other.update(current, info, authenticating));
        assertEquals("正在进行身份验证…", home.getStatusText());
        assertFalse(home.update(current, info, authenticating));
        assertTrue(home.update(current, info, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 1, 0, true, NetworkInfo.State.CONNECTED)));
        assertEquals(RuntimeEnvironment.getApplication().getString(com.garrilix.wifi.R.string.network_wifi_status_connected), home.getStatusText());
        assertEquals("", other.getStatusText());
    }

    @Test
    public void buildConfigForOpenWepAndPsk() {
        AccessPoint open = point("Open", "[ESS]", -50);
        open.buildConfig();
        assertEquals("\"Open\"", open.config.SSID);
        assertTrue(open.config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE));

        AccessPoint wep = point("Wep", "[WEP]", -50);
        wep.setPassword("abcde");
        wep.buildConfig();
        assertEquals("\"abcde\"", wep.config.wepKeys[0]);
        assertTrue(wep.config.allowedAuthAlgorithms.get(WifiConfiguration.AuthAlgorithm.SHARED));

        AccessPoint psk = point("Psk", "[WPA2-PSK-CCMP]", -50);
        psk.setPassword("secret123");
        psk.buildConfig();
        assertEquals("\"secret123\"", psk.config.preSharedKey);
        assertTrue(psk.config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
        assertTrue(psk.free);

        WifiConfiguration savedConfig = saved("Psk", 4);
        psk.setConfig(savedConfig);
        psk.buildConfig();
        assertTrue(psk.config == savedConfig);
        assertFalse(psk.free);
    }
}
