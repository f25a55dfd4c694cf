/*
 * Request body carrying only the phone number to check, fixed at construction.
 */
package com.ralvalor.safeclient.certcreation.bean.request;

public class VerifyPhoneRequest {
    private String phone;

    public VerifyPhoneRequest(String phone) {
        this.phone = phone;
    }
}
