/*
 * Boolean checks of form input; every check returns false for null, and the text checks also
 * return false for empty input.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.text.TextUtils;

import com.ralvalor.cryptodev.CryptoDevType;

/**
 * Input checks; the callers show the reason.
 */
public class ValidUtil {
    public static boolean cardType(CryptoDevType type) {
        return type != null;
    }

    public static boolean cardNum(String cardNum) {
        return !TextUtils.isEmpty(cardNum);
    }

    public static boolean name(String name) {
        // The text is trimmed first, so a name of only spaces fails.
        return name != null && !TextUtils.isEmpty(name.trim());
    }

    /** 18-character ID number: 17 digits, then a digit or X. */
    public static boolean idNum(String idNum) {
        // matches must cover the whole string, and a lower-case x also passes.
        return idNum != null && idNum.matches("\\d{17}[\\dXx]");
    }

    /** 11-digit mobile number. */
    public static boolean phone(String phone) {
        // The number must start with 1: 13800000000 passes, while 23800000000 and any 10-digit
        // number fail.
        return phone != null && phone.matches("1\\d{10}");
    }
}
