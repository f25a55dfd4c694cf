/*
 * A bus event carrying one immutable int, posted by OttoUtil.postPhonePermissionResult.
 */
package com.ralvalor.safeclient.certcreation.event;

public class PhonePermissionResult {
    public final int type;

    public PhonePermissionResult(int type) {
        this.type = type;
    }
}
