package com.garrilix.wifi.vfun.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Tells which permission the app is about to ask for and why, before the system asks. Its OK runs
 * the callback (which makes the request); cancel just closes.
 */
public class PermissionDialog extends DialogFragment {

    private String permission;
    private Runnable callback;

    public static PermissionDialog newInstance(String permission, Runnable callback) {
        PermissionDialog dialog = new PermissionDialog();
        dialog.permission = permission;
        dialog.callback = callback;
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle("需要权限")
                .setMessage("即将申请权限：" + permission + "\n病毒查杀要读取手机存储里的文件，请在接下来的系统提示中允许。")
                .setPositiveButton("确定", (dialog, which) -> callback.run())
                .setNegativeButton("取消", null)
                .create();
    }
}
