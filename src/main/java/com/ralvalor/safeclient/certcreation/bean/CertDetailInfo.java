/*
 * Serializable record of one certificate's issuer, subject, algorithm, validity text and dates,
 * serial and version; it travels inside ChipBean through route extras, so serialVersionUID has to
 * stay fixed.
 */
package com.ralvalor.safeclient.certcreation.bean;

import java.io.Serializable;
import java.util.Date;

/**
 * A certificate read from a device container, as DeviceWrapper fills it.
 */
public class CertDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String issuerOrg;
    public String issuerCn;
    public String subjectOrg;
    public String subjectCn;
    public String alg;
    public String indate;
    public String sn;
    public int ver;
    public byte[] certId = new byte[2];
    public Date notBefore;
    public Date notAfter;
    public int[] certLen;
}
