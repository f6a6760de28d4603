package com.garrilix.wifi.msdk.presenter;

import android.app.Activity;
import android.content.Context;

import com.garrilix.wifi.bean.TaskContinueEvent;
import com.garrilix.wifi.listener.DialogClickListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Stand-in for the ad service's reward task, which this program does not have: a task here ends
 * at once with its reward granted and posts TaskContinueEvent for the position set before.
 */
public class AdDialogPresenter {

    private static AdDialogPresenter instance;
    private int position;
    private DialogClickListener listener;

    public static synchronized AdDialogPresenter getInstance(Context context) {
        if (instance == null) {
            instance = new AdDialogPresenter();
        }
        return instance;
    }

    public void setTaskInfo(int position, String title, String desc) {
        this.position = position;
    }

    public void setParams(int position, String title, String desc) {
        setTaskInfo(position, title, desc);
    }

    /** Told of the task's type when it ends. */
    public void setListener(DialogClickListener listener) {
        this.listener = listener;
    }

    public void startTask(int type, Activity activity) {
        if (listener != null) {
            listener.onClick(type);
        }
        EventBus.getDefault().post(new TaskContinueEvent(position, type));
    }

    public void loadAd(int type, Activity activity) {
        startTask(type, activity);
    }
}
