/*
 * Debug and error logging under the single tag CertCreation.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.util.Log;

import java.util.Arrays;

/**
 * 模块日志，多个参数以逗号和空格连接
 */
public class ModuleLog {
    private static final String TAG = "CertCreation";

    public static void d(Object... msgs) {
        Log.d(TAG, join(msgs));
    }

    public static void e(Object... msgs) {
        Log.e(TAG, join(msgs));
    }

    private static String join(Object[] msgs) {
        // deepToString also expands nested arrays and prints nulls as null. For example, ("a", 1)
        // gives [a, 1] before the brackets are cut.
        String s = Arrays.deepToString(msgs);
        // Strips the outer brackets; no arguments give "[]", which becomes an empty message.
        return s.substring(1, s.length() - 1);
    }
}
