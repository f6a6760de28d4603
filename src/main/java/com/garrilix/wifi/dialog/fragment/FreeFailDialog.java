package com.garrilix.wifi.dialog.fragment;

import android.app.FragmentManager;

/**
 * Tells that the free unlock failed. With supply, option 0 gets a supply by video; option 1 closes.
 */
public class FreeFailDialog extends OptionDialog {

    public static FreeFailDialog newInstance() {
        return new FreeFailDialog();
    }

    public void showDialog(FragmentManager fm, String tag, boolean supply) {
        showOptions(fm, tag, "解锁失败", supply ? "云端解锁没有成功。看一段视频可领取补给，再试一次。"
                : "云端解锁没有成功，请稍后再试。", supply ? "看视频领补给" : null, "关闭");
    }
}
