/*
 * Answer to a certificate application, whose single cert string holds certificate and project
 * label.
 */
package com.ralvalor.safeclient.certcreation.bean.response;

public class CertApplyResponse {
    /** "<Base64 DER>#<project label>" */
    private String cert;

    public String getCert() {
        return cert;
    }
}
