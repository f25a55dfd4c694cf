/*
 * Reads the CryptoDevType passed as the Serializable extra "cardType"; an absent extra gives null.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Intent;

import com.ralvalor.cryptodev.CryptoDevType;

public class IntentUtil {
    /** 启动界面时带的 cardType（Serializable） */
    public static CryptoDevType getCardType(Intent intent) {
        return (CryptoDevType) intent.getSerializableExtra("cardType");
    }
}
