/*
 * Request body pairing a phone number with the SMS code entered for it; both are fixed at
 * construction.
 */
package com.ralvalor.safeclient.certcreation.bean.request;

public class VerifySMSCodeRequest {
    private String phone;
    private String code;

    public VerifySMSCodeRequest(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
