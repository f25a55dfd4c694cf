/*
 * Shows short toasts from plain text or a string resource; the resource overload resolves the
 * string and delegates to the text overload.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;
import android.widget.Toast;

public class ModuleToast {
    public static void show(Context context, int resId) {
        show(context, context.getString(resId));
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
