/*
 * Certificate application body joining device and phone info, the identity number and p10.
 * getP10RequestBC returns "" or "errorCode" plus a code on failure, so p10 should be checked
 * before it is set.
 */
package com.ralvalor.safeclient.certcreation.bean.request;

import com.ralvalor.safeclient.certcreation.bean.ChipInfo;
import com.ralvalor.safeclient.certcreation.bean.MobileInfo;

/**
 * Certificate application: device, phone, identity number and the Base64 PKCS#10 request.
 */
public class CertApplyRequest {
    private ChipInfo chipInfo;
    private MobileInfo mobileInfo;
    private String identityNo;
    private String p10;

    public void setChipInfo(ChipInfo chipInfo) {
        this.chipInfo = chipInfo;
    }

    public void setMobileInfo(MobileInfo mobileInfo) {
        this.mobileInfo = mobileInfo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public void setP10(String p10) {
        this.p10 = p10;
    }
}
