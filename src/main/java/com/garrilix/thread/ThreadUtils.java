package com.garrilix.thread;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void postDelayed(DelayTask task, long delayMillis) {
        MAIN.postDelayed(task, delayMillis);
    }
}
