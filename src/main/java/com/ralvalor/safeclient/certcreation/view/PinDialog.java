/*
 * Shows an alert with a numeric password field and, when OK is pressed, checks the PIN against the
 * device of the given type. The positive button exists only after show(), so its listener is
 * attached afterwards.
 */
package com.ralvalor.safeclient.certcreation.view;

import android.app.AlertDialog;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.R;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.util.ModuleToast;

/**
 * 输入安全设备的PIN码：正确时关闭，错误时提示并保留。
 */
public class PinDialog {
    private final Context context;
    private final CryptoDevType type;

    public PinDialog(Context activity, CryptoDevType type) {
        this.context = activity;
        this.type = type;
    }

    public void show() {
        final EditText pin = new EditText(context);
        // Allows digits only, and the input is masked.
        pin.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // The null listeners mean Cancel just closes the dialog with the PIN unchecked.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(R.string.pin_title).setView(pin)
                .setPositiveButton(R.string.ok, null).setNegativeButton(R.string.cancel, null).create();
        // getButton returns null before the dialog is shown, so this has to come first.
        dialog.show();
        // 替换确定按钮的监听，PIN错误时对话框不关闭
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            // The check runs synchronously in the click handler on the main thread, so the UI
            // waits for the device.
            if (DeviceWrapper.verifyPin(type, pin.getText().toString()) == 0) {
                dialog.dismiss();
            } else {
                ModuleToast.show(context, R.string.pin_wrong);
            }
        });
    }
}
