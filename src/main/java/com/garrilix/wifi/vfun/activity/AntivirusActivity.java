package com.garrilix.wifi.vfun.activity;

import com.garrilix.base.TitleActivity;

/**
 * The screen of the virus scan, whose content this program does not hold.
 */
public class AntivirusActivity extends TitleActivity {
}
