/*
 * Phone facts for a certificate application: the SIM operator code from TelephonyManager and the
 * build brand. getOperator needs AppConfig's context to be set first.
 */
package com.ralvalor.safeclient.certcreation.device;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.ralvalor.safeclient.certcreation.AppConfig;

/**
 * Phone facts sent with a certificate application.
 */
public class DeviceUtil {
    private static final DeviceUtil INSTANCE = new DeviceUtil();

    public static DeviceUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The SIM operator (MCC+MNC, e.g. "46000"), empty without a SIM.
     */
    public String getOperator() {
        Context context = AppConfig.getInstance().getContext();
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The code is returned only when the SIM is ready; otherwise an empty string.
        return tm.getSimOperator();
    }

    public String getBrand() {
        return Build.BRAND;
    }
}
