package com.garrilix.wifi.dialog.fragment;

import android.app.FragmentManager;

import com.garrilix.wifi.bean.WiFiStateBean;

import java.util.List;

/**
 * The connection steps under the SSID, each with its state. Option 1 is "unlock by video" in the
 * cloud dialog and "enter password" in the connect dialog; option 0 closes.
 */
public class ConnectStateDialog extends OptionDialog {

    /** The words for the step states 0 waiting, 1 done, 2 failed. */
    private static final String[] STATE_WORDS = {"【等待】", "【完成】", "【失败】"};

    public static ConnectStateDialog newInstance() {
        return new ConnectStateDialog();
    }

    public void showDialog(FragmentManager fm, String tag, List<WiFiStateBean> states, String ssid, boolean cloud) {
        showOptions(fm, tag, ssid, describe(states), "关闭", cloud ? "视频解锁" : "输入密码");
    }

    public void updateStates(List<WiFiStateBean> states) {
        setMessage(describe(states));
    }

    private static String describe(List<WiFiStateBean> states) {
        StringBuilder text = new StringBuilder();
        for (WiFiStateBean state : states) {
            text.append(STATE_WORDS[state.getState()]).append(state.getContent()).append('\n');
        }
        return text.toString().trim();
    }
}
