package com.garrilix.wifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garrilix.wifi.bean.BannerAdInfo;

/**
 * Shows a banner ad by its title.
 */
public class BannerAdView extends TextView {

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBannerAdInfo(BannerAdInfo bannerAdInfo) {
        setText(bannerAdInfo.getTitle());
    }
}
