package com.garrilix.wifi.v.sample;

import android.app.Activity;

/**
 * The launcher: tab 0 the Wi-Fi list, tab 1 the security check.
 */
public class MainActivity extends Activity {
}
