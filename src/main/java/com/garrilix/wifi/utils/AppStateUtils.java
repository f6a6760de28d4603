package com.garrilix.wifi.utils;

import com.garrilix.AppApplication;

/**
 * Dialogs are offered only while an activity of the app is started.
 */
public class AppStateUtils {

    public static boolean canShowStateDialog() {
        return AppApplication.isActivityStarted();
    }

    public static boolean canShowFreeDialog() {
        return canShowStateDialog();
    }

    public static boolean canShowConnectDialog() {
        return canShowStateDialog();
    }
}
