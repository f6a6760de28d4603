package com.garrilix.wifi.v.sample;

import com.garrilix.base.TitleActivity;

/**
 * The screen of the network speed-up, whose content this program does not hold.
 */
public class SpeedUpActivity extends TitleActivity {
}
