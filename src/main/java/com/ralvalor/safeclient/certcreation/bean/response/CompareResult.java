/*
 * Carries either outcome on the bus: result and message from CommonResponse on success, errCode on
 * error. success defaults to false, so a success must call setSuccess(true) to count.
 */
package com.ralvalor.safeclient.certcreation.bean.response;

/**
 * A server answer or error as passed on the bus; success is false for an error.
 */
public class CompareResult extends CommonResponse {
    private String errCode;
    private boolean success;
    private String identity;

    public String getErrCode() {
        return errCode;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }
}
