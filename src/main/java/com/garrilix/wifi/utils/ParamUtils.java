package com.garrilix.wifi.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ParamUtils {

    /**
     * The value of the app's &lt;meta-data&gt; of that name, or "" when there is none.
     */
    public static String get(String name, Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            return metaData == null || metaData.get(name) == null ? "" : String.valueOf(metaData.get(name));
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
