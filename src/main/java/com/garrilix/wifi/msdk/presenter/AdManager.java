package com.garrilix.wifi.msdk.presenter;

import android.app.Activity;
import android.content.Context;

import com.garrilix.wifi.bean.CloseFullScreenVideoEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the ad service, which this program does not have: a reward video here closes at
 * once with its reward granted, so the flow that waits for it goes on.
 */
public class AdManager {

    private static AdManager instance;

    public static synchronized AdManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    /** Posts CloseFullScreenVideoEvent for the position when the video closes. */
    public void showRewardVideo(Activity activity, int position) {
        EventBus.getDefault().post(new CloseFullScreenVideoEvent(position));
    }
}
