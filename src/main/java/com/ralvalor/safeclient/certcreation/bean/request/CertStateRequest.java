/*
 * Request naming one certificate by its serial number sn.
 */
package com.ralvalor.safeclient.certcreation.bean.request;

public class CertStateRequest {
    private String sn;

    public void setSn(String sn) {
        this.sn = sn;
    }
}
