/*
 * Pairs a device type with its CryptoDevInfo; RecyclerViewAdapter binds one per list row and keeps
 * it as the row's tag so a refresh can bind it again.
 */
package com.ralvalor.safeclient.certcreation.bean;

import com.ralvalor.cryptodev.CryptoDevInfo;
import com.ralvalor.cryptodev.CryptoDevType;

/**
 * One crypto device of the list.
 */
public class CertItemBean {
    private CryptoDevType type;
    private CryptoDevInfo cryptoDevInfo;

    public CryptoDevType getType() {
        return type;
    }

    public void setType(CryptoDevType type) {
        this.type = type;
    }

    public CryptoDevInfo getCryptoDevInfo() {
        return cryptoDevInfo;
    }

    public void setCryptoDevInfo(CryptoDevInfo cryptoDevInfo) {
        this.cryptoDevInfo = cryptoDevInfo;
    }
}
