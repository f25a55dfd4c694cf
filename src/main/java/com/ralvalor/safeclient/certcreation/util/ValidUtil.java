package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;
import android.text.TextUtils;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.R;

/**
 * Input checks. cardType, cardNum, name and idNum toast their reason on failure (BasicInfoActivity
 * shows none itself); phone only answers.
 */
public class ValidUtil {
    public static boolean cardType(CryptoDevType type) {
        return type != null || fail(R.string.device_not_exist);
    }

    public static boolean cardNum(String cardNum) {
        return !TextUtils.isEmpty(cardNum) || fail(R.string.card_not_exist);
    }

    public static boolean name(String name) {
        return !TextUtils.isEmpty(name == null ? null : name.trim()) || fail(R.string.not_null_name);
    }

    /** 18-character ID number: 17 digits, then a digit or X. */
    public static boolean idNum(String idNum) {
        return (idNum != null && idNum.matches("\\d{17}[\\dXx]")) || fail(R.string.error_id_size);
    }

    /** 11-digit mobile number. */
    public static boolean phone(String phone) {
        return phone != null && phone.matches("1\\d{10}");
    }

    private static boolean fail(int resId) {
        Context context = AppConfig.getInstance().getContext();
        if (context != null) {
            ModuleToast.show(context, resId);
        }
        return false;
    }
}
