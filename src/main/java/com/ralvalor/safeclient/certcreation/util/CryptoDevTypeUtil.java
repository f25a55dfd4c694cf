/*
 * Maps integer device type codes to CryptoDevType values and back to the card type sent to the
 * server.
 */
package com.ralvalor.safeclient.certcreation.util;

import com.ralvalor.cryptodev.CryptoDevType;

public class CryptoDevTypeUtil {
    /**
     * The device type whose getType() is type, or null.
     */
    public static CryptoDevType formatType(int type) {
        // A linear scan over the enum; an unmatched code, such as the -1 preference default, gives
        // null, which callers have to handle.
        for (CryptoDevType devType : CryptoDevType.values()) {
            if (devType.getType() == type) {
                return devType;
            }
        }
        return null;
    }

    /**
     * The card type sent to the server: the device type value as it is.
     */
    public static int convertCardType(int type) {
        return type;
    }
}
