package com.garrilix.wifi.v.sample;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen of the user's own page, whose content this program does not hold: it shows its title.
 */
public class WiFiMineActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText("我的");
        setContentView(titleView);
    }
}
