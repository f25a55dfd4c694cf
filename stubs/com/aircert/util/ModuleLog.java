// Stand-in for the app framework's ModuleLog: time() logs messages with a millisecond timestamp.
package com.aircert.util;

import android.text.TextUtils;
import android.util.Log;

public class ModuleLog {
    public static void time(String... msgs) {
        Log.d("ModuleTime", System.currentTimeMillis() + " " + TextUtils.join(" ", msgs));
    }
}
