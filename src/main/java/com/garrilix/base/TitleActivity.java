package com.garrilix.base;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A screen whose content this program does not hold: it shows its title, the label the manifest
 * gives it.
 */
public class TitleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView titleView = new TextView(this);
        titleView.setText(getTitle());
        setContentView(titleView);
    }
}
