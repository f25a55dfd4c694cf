/*
 * Immutable bus event for an identity application result: the device type, the CompareResult and
 * the object of the screen that asked, so each listener can ignore events whose type or object is
 * not its own.
 */
package com.ralvalor.safeclient.certcreation.bean.result;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.bean.response.CompareResult;

/**
 * Identity application result on the bus, for the row whose object asked.
 */
public class AuthResult {
    private final CryptoDevType type;
    private final CompareResult result;
    private final String object;

    public AuthResult(CryptoDevType type, CompareResult result, String object) {
        this.type = type;
        this.result = result;
        this.object = object;
    }

    public CryptoDevType getType() {
        return type;
    }

    public CompareResult getResult() {
        return result;
    }

    public String getObject() {
        return object;
    }
}
