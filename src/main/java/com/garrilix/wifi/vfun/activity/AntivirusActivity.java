package com.garrilix.wifi.vfun.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The screen of the virus scan, whose content this program does not hold: it shows its title.
 */
public class AntivirusActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText("病毒查杀");
        setContentView(titleView);
    }
}
