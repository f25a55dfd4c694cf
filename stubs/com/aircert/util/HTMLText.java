// Stand-in for the app framework's HTMLText: the permission list as HTML for a dialog message.
package com.aircert.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

public class HTMLText {
    public static String formatPermissionText(Context context, List<String> permissions) {
        StringBuilder sb = new StringBuilder();
        for (String permission : permissions) {
            if (sb.length() > 0) sb.append("<br/>");
            sb.append("&#8226; <b>").append(TextUtils.htmlEncode(permission)).append("</b>");
        }
        return sb.toString();
    }
}
