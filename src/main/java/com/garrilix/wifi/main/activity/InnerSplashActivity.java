package com.garrilix.wifi.main.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.garrilix.wifi.s.activity.DetectActivity;
import com.garrilix.wifi.v.sample.SpeedUpActivity;

/**
 * Stand-in for the splash ad shown before a feature, which this program does not have: it goes
 * on to the screen of its EXTRA_TYPE where this program has one (5 the security check, 12 the
 * speed-up) and closes.
 */
public class InnerSplashActivity extends Activity {

    public static final String EXTRA_TYPE = "type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(EXTRA_TYPE, 0);
        if (type == 5) {
            startActivity(new Intent(this, DetectActivity.class));
        } else if (type == 12) {
            startActivity(new Intent(this, SpeedUpActivity.class));
        }
        finish();
    }
}
