/*
 * Serial, status and time of a failed write. toString makes fresh Gson JSON on each call, and
 * since the device signs that text, field names and order decide the signed bytes.
 */
package com.ralvalor.safeclient.certcreation.bean.request;

import com.google.gson.Gson;

/**
 * What a write-fail report says; toString() (its JSON) is the text the device signs.
 */
public class WriteFailInfo {
    private String sn;
    private String status;
    private long time;

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
