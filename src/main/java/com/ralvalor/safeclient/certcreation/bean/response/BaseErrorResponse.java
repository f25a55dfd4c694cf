/*
 * Error body of a non-2xx answer; with getters only, its fields are filled by deserialization.
 */
package com.ralvalor.safeclient.certcreation.bean.response;

/**
 * The server's error body (non-2xx).
 */
public class BaseErrorResponse {
    private String errCode;
    private String message;

    public String getErrCode() {
        return errCode;
    }

    public String getMessage() {
        return message;
    }
}
