/*
 * Immutable bus event for a phone number check: the device type it ran for and the CompareResult,
 * whose success flag says whether the check passed.
 */
package com.ralvalor.safeclient.certcreation.bean.result;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.bean.response.CompareResult;

/**
 * Phone number check result on the bus.
 */
public class PhoneResult {
    private final CryptoDevType type;
    private final CompareResult result;

    public PhoneResult(CryptoDevType type, CompareResult result) {
        this.type = type;
        this.result = result;
    }

    public CryptoDevType getType() {
        return type;
    }

    public CompareResult getResult() {
        return result;
    }
}
