package com.garrilix.wifi.v.sample;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.garrilix.wifi.v.sample.bean.AccessPoint;

/**
 * Shows the access point of the extra "AccessPoint".
 */
public class WiFiDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AccessPoint accessPoint = (AccessPoint) getIntent().getSerializableExtra("AccessPoint");
        TextView textView = new TextView(this);
        textView.setText(accessPoint.ssid + "\n" + (accessPoint.secured ? "加密" : "开放")
                + "\n信号 " + accessPoint.level + "\n" + accessPoint.getStatusText());
        setContentView(textView);
    }
}
