/*
 * Stores the values of the application in progress in the private preferences file cert_creation,
 * and every getter returns a fixed default when the key is absent. Per-type values use keys made
 * of a name, an underscore and the device type; for example, type 3 gives idCardNo_3 and sex_3, so
 * each type reads its own set. Each save is a separate edit, so saving several values is not
 * atomic.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values of the application in progress; those that take a device type are kept per type.
 */
public class ShareperencesUtil {
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("cert_creation", Context.MODE_PRIVATE);
    }

    private static void put(Context context, String key, String value) {
        // apply writes to disk in the background, but the in-memory values change at once, so a
        // read right after the save sees the new value.
        sp(context).edit().putString(key, value).apply();
    }

    private static void put(Context context, String key, int value) {
        sp(context).edit().putInt(key, value).apply();
    }

    public static void saveDevCardID(Context context, String cardID) {
        put(context, "devCardID", cardID);
    }

    public static String getDevCardID(Context context) {
        // An empty string when nothing is saved, which CertService's card check treats as no card.
        return sp(context).getString("devCardID", "");
    }

    public static void saveCurrentDevType(Context context, int type) {
        put(context, "currentDevType", type);
    }

    public static int getCurrentDevType(Context context) {
        // Returns -1 when nothing is saved.
        return sp(context).getInt("currentDevType", -1);
    }

    public static void savePhone(Context context, String phone) {
        put(context, "phone", phone);
    }

    public static String getPhoneNum(Context context) {
        return sp(context).getString("phone", "");
    }

    public static void saveName(Context context, String name) {
        put(context, "name", name);
    }

    public static String getName(Context context) {
        return sp(context).getString("name", "");
    }

    public static void saveIDCardNo(Context context, int type, String idNo) {
        put(context, "idCardNo_" + type, idNo);
    }

    public static String getIDCardNo(Context context, int type) {
        return sp(context).getString("idCardNo_" + type, "");
    }

    /** 1 male, 2 otherwise. */
    public static void saveSex(Context context, int type, int sex) {
        put(context, "sex_" + type, sex);
    }

    public static int getSex(Context context, int type) {
        // Returns 0 when nothing is saved, which ApplyCertUtil then sends as sex "0".
        return sp(context).getInt("sex_" + type, 0);
    }

    /** The identity review result (0 under review, 1 approved, 2 refused). */
    public static void saveCheckResult(Context context, int type, int result) {
        put(context, "checkResult_" + type, result);
    }

    /** -1 when nothing is stored. */
    public static int getCheckResult(Context context, int type) {
        // The -1 default lets callers tell "never stored" apart from result 0.
        return sp(context).getInt("checkResult_" + type, -1);
    }

    public static void saveActivityObjectName(Context context, String object) {
        // A single key, not kept per device type, so each save overwrites the previous name.
        put(context, "activityObjectName", object);
    }
}
