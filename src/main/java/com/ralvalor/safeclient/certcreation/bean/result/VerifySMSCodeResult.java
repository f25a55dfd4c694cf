/*
 * Maps an SMS check result to text: "1" wrong code, "2" expired, anything else, null included, a
 * generic failure showing the code.
 */
package com.ralvalor.safeclient.certcreation.bean.result;

/**
 * Text for an SMS code check answer other than "0".
 */
public class VerifySMSCodeResult {
    public String getErrText(String result) {
        if ("1".equals(result)) {
            return "验证码错误";
        } else if ("2".equals(result)) {
            return "验证码已过期";
        }
        return "验证码校验失败(" + result + ")";
    }
}
