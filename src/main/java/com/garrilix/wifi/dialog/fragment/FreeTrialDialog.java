package com.garrilix.wifi.dialog.fragment;

import android.app.FragmentManager;

/**
 * Offers a secured network: option 0 unlocks it free by video, option 1 asks for the password.
 */
public class FreeTrialDialog extends OptionDialog {

    public static FreeTrialDialog newInstance() {
        return new FreeTrialDialog();
    }

    /** level is the signal level 0..3 of the point, failCount its failed free unlocks. */
    public void showDialog(FragmentManager fm, String tag, int failCount, int level) {
        showOptions(fm, tag, "免费解锁WiFi", "看一段视频即可免费解锁这个WiFi。\n信号强度：" + (level + 1)
                + "/4，已解锁失败 " + failCount + " 次", "免费解锁", "输入密码");
    }
}
