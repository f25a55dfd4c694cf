/*
 * Turns error codes into short user text and names two server codes that callers compare against.
 */
package com.ralvalor.safeclient.certcreation.bean;

import android.content.Context;

import com.ralvalor.safeclient.certcreation.R;

/**
 * Server and device error codes and their texts.
 */
public class OkNetError {
    /** No identity application found for the ID number. */
    public static final String NOT_FOUND_CHECK_INFO_CODE = "1004";
    /** The server holds no such record (e.g. no issued certificate with that serial). */
    public static final String NOT_EXIST_INFO_CODE = "1005";

    /**
     * Device error codes are negative ints; anything else is a server error code.
     */
    public static String handleErrorCodeToMsg(Context context, String code) {
        try {
            // A code that parses to a negative number, e.g. "-5" or " -5 ", counts as a device
            // error; "1005" or "abc" falls through to the server text.
            if (Integer.parseInt(code.trim()) < 0) {
                return "操作安全设备失败(" + code.trim() + ")";
            }
        } catch (RuntimeException e) {
            // not a number: a server code
        }
        // Reached for non-negative numbers and for codes that fail to parse, including null, which
        // shows as "(null)".
        return context.getString(R.string.server_error_short) + "(" + code + ")";
    }
}
