package com.garrilix.wifi.v.sample;

import com.garrilix.base.TitleActivity;

/**
 * The screen of the user's own page, whose content this program does not hold.
 */
public class WiFiMineActivity extends TitleActivity {
}
