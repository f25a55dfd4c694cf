/*
 * Provides two checks: whether an asset can be opened, and whether a certificate's validity window
 * contains the current time.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;

import com.ralvalor.safeclient.certcreation.bean.CertDetailInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class Util {
    public static boolean assetFileIsExist(Context context, String fileName) {
        // Opening and closing the stream is the whole test; any IOException, a missing file among
        // them, means the asset is absent.
        try (InputStream in = context.getAssets().open(fileName)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** 证书存在且当前时间在有效期内 */
    public static boolean certIsValid(CertDetailInfo info) {
        if (info == null) return false;
        Date now = new Date();
        // Both bounds are inclusive: a time equal to notBefore or notAfter counts as valid.
        return !now.before(info.notBefore) && !now.after(info.notAfter);
    }
}
