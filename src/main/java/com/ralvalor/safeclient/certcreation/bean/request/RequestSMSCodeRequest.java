/*
 * Request body carrying only the phone number an SMS code is sent to.
 */
package com.ralvalor.safeclient.certcreation.bean.request;

public class RequestSMSCodeRequest {
    private String phone;

    public RequestSMSCodeRequest(String phone) {
        this.phone = phone;
    }
}
