/*
 * Serializable snapshot of a device's certificate and its state, passed as the chipBean route
 * extra to the detail screen, which reads only getCertBean. Reason and name have setters but no
 * getters here.
 */
package com.ralvalor.safeclient.certcreation.bean;

import java.io.Serializable;

/**
 * A device's local certificate and its state; a route param.
 */
public class ChipBean implements Serializable {
    private int type;
    private CertDetailInfo certDetailInfo;
    /**
     * Serializing this bean also serializes state and certDetailInfo, so both types must be
     * serializable for the route extra to work.
     */
    private CertState state;
    private boolean isVerify;
    private String reason;
    private int name;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public CertDetailInfo getCertBean() {
        return certDetailInfo;
    }

    public void setCertDetailInfo(CertDetailInfo certDetailInfo) {
        this.certDetailInfo = certDetailInfo;
    }

    public CertState getState() {
        return state;
    }

    public void setState(CertState state) {
        this.state = state;
    }

    public boolean getIsVerify() {
        return isVerify;
    }

    public void setIsVerify(boolean isVerify) {
        this.isVerify = isVerify;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setName(int name) {
        this.name = name;
    }
}
