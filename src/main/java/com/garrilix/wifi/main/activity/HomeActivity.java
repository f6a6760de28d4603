package com.garrilix.wifi.main.activity;

import com.garrilix.wifi.v.sample.MainActivity;

/**
 * The second launcher: MainActivity with the market variant of the Wi-Fi list in tab 0.
 */
public class HomeActivity extends MainActivity {
}
