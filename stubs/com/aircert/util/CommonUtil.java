// Stand-in for the app framework's CommonUtil: network state check.
package com.aircert.util;

import android.content.Context;
import android.net.ConnectivityManager;

public class CommonUtil {
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
