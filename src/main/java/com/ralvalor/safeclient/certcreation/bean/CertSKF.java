/*
 * Holds the parts split out of a server certificate string: sign and exchange certificates, key
 * pair bytes, project label and a piece count. The setters store the arrays as passed, without
 * copying.
 */
package com.ralvalor.safeclient.certcreation.bean;

/**
 * The pieces of a server certificate string: sign cert, exchange cert, key pair, project label,
 * and the number of pieces.
 */
public class CertSKF {
    private byte[] signCert;
    private byte[] enCodeCert;
    private byte[] keyPair;
    private String projectLabel;
    /**
     * Count of pieces as set by whoever splits the string; nothing here checks it against which
     * fields are filled.
     */
    private int len;

    public byte[] getSignCert() {
        return signCert;
    }

    public void setSignCert(byte[] signCert) {
        this.signCert = signCert;
    }

    public byte[] getEnCodeCert() {
        return enCodeCert;
    }

    public void setEnCodeCert(byte[] enCodeCert) {
        this.enCodeCert = enCodeCert;
    }

    public byte[] getKeyPair() {
        return keyPair;
    }

    public void setKeyPair(byte[] keyPair) {
        this.keyPair = keyPair;
    }

    public String getProjectLabel() {
        return projectLabel;
    }

    public void setProjectLabel(String projectLabel) {
        this.projectLabel = projectLabel;
    }

    public int getLen() {
        return len;
    }

    public void setLen(int len) {
        this.len = len;
    }
}
