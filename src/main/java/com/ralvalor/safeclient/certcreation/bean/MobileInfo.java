/*
 * Phone part of a certificate application: communication type, brand and terminal type, set here
 * and read only by whatever serializes the enclosing request.
 */
package com.ralvalor.safeclient.certcreation.bean;

/**
 * The phone part of a certificate application.
 */
public class MobileInfo {
    private String commType;
    private String terminalBand;
    private String terminalType;

    public void setCommType(String commType) {
        this.commType = commType;
    }

    public void setTerminalBand(String terminalBand) {
        this.terminalBand = terminalBand;
    }

    public void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }
}
