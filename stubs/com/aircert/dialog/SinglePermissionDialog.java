// Stand-in for the app framework's SinglePermissionDialog: a one-button notice dialog.
package com.aircert.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class SinglePermissionDialog {
    // Texts by type: 0 = phone permission missing.
    private static final String[] TEXTS = {"未获得电话权限，请在系统设置中为本应用开启电话权限后重试"};
    private AlertDialog dialog;

    public void build(Context context, String text) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(text)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    public void build(Context context, int type) {
        build(context, TEXTS[type]);
    }

    public void show() {
        dialog.show();
    }
}
