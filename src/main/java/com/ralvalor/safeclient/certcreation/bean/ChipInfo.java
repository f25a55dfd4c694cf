/*
 * Device part of a certificate application: card type, IMEI, IMSI and phone. It has setters only,
 * so its fields are read by whatever serializes the enclosing request.
 */
package com.ralvalor.safeclient.certcreation.bean;

/**
 * The device part of a certificate application.
 */
public class ChipInfo {
    private String cardType;
    private String imei;
    private String imsi;
    private String phone;

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
