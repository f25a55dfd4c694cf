/*
 * Sends the identity application through CertService and turns its outcome into bus events. A
 * caller may stage a body with buildRequest; start consumes it once, or else rebuilds one from the
 * values saved in ShareperencesUtil. start then shows a dialog and forwards each server outcome to
 * a WhatHappen. After a success, handleSuccessResult wraps the response in an AuthResult posted on
 * the bus, followed by FinishActivity. The staged body is static, so every caller in the process
 * shares it.
 */
package com.ralvalor.safeclient.certcreation.util;

import android.content.Context;

import com.ralvalor.cryptodev.CryptoDevType;
import com.ralvalor.safeclient.certcreation.HttpResponseCallBack;
import com.ralvalor.safeclient.certcreation.activity.PhoneInputActivity;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.bean.result.AuthResult;
import com.ralvalor.safeclient.certcreation.cache.RequestCache;
import com.ralvalor.safeclient.certcreation.service.CertService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

/**
 * The identity application and the AuthResult it ends in.
 */
public class ApplyCertUtil {
    /**
     * These are screen-side hooks: showDialog comes before sending, and cancelDialog comes before
     * whichever of IOError, handleResult or handleError follows.
     */
    public interface WhatHappen {
        void showDialog();

        void cancelDialog();

        void IOError();

        void handleResult(CommonResponse commonResponse);

        void handleError(BaseErrorResponse baseErrorResponse);
    }

    /** Set by buildRequest, used by the next start. */
    private static Map<String, String> request;

    public static void buildRequest(String name, String idNo, String phone, int type, CryptoDevType cardType) {
        // Staged as type 1 with an empty sex; a null cardType is sent as -1.
        request = body(name, idNo, phone, "", type, cardType == null ? -1 : cardType.getType());
    }

    /**
     * Sends what buildRequest set, else what BasicInfoActivity saved.
     */
    public static void start(Context context, final WhatHappen cb) {
        // The staged body is taken and cleared together, so one buildRequest serves only one
        // start; a second start falls back to the saved values.
        Map<String, String> body = request;
        request = null;
        if (body == null) {
            // The current device type selects the per-type ID number and sex and is also sent as
            // cardType. For example, saved type 3 with sex 1 gives idNo from idCardNo_3, sex "1",
            // type "2" and cardType "3"; with nothing saved these become -1, "0" and empty
            // strings.
            int type = ShareperencesUtil.getCurrentDevType(context);
            body = body(ShareperencesUtil.getName(context), ShareperencesUtil.getIDCardNo(context, type),
                    ShareperencesUtil.getPhoneNum(context), ShareperencesUtil.getSex(context, type) + "", 2, type);
        }
        // The dialog shows before the request; CertService's deliver dismisses it before every
        // answer.
        cb.showDialog();
        // An empty saved card ID bypasses CertService's card check.
        String cardID = ShareperencesUtil.getDevCardID(context);
        new CertService().applyIdentity(body, cardID, new HttpResponseCallBack<CommonResponse>() {
            @Override
            public void onOtherException(Exception e) {
                // Other errors, a card that no longer matches among them, are only logged; the
                // screen gets cancelDialog and nothing else.
                ModuleLog.e("identity application", e);
            }

            @Override
            public void onIoExceptionFailure(Call call, IOException e) {
                cb.IOError();
            }

            @Override
            public void onSuccessfulResponse(Call call, CommonResponse commonResponse) {
                cb.handleResult(commonResponse);
            }

            @Override
            public void onFailResponse(Call call, BaseErrorResponse baseErrorResponse) {
                cb.handleError(baseErrorResponse);
            }

            @Override
            public void dismissDialog() {
                cb.cancelDialog();
            }
        });
    }

    /**
     * Posts the result for the row that asked, then FinishActivity.
     */
    public static void handleSuccessResult(Context context, CommonResponse response) {
        // The device type and the card ID come from preferences, not from the response.
        CryptoDevType type = CryptoDevTypeUtil.formatType(ShareperencesUtil.getCurrentDevType(context));
        OttoUtil.postAuthResult(buildAuthResult(type, ShareperencesUtil.getDevCardID(context), response, null));
        // Posted after the result, so subscribers receive the result before being told to close.
        OttoUtil.postFinishActivity();
    }

    /**
     * The result PhoneInputActivity.buildPhoneResult builds (an error wins); object from RequestCache.
     */
    public static AuthResult buildAuthResult(CryptoDevType type, String cardNum, CommonResponse response,
                                             BaseErrorResponse errorResponse) {
        // Only the result value of the built phone result is kept; the type and the RequestCache
        // object complete the AuthResult.
        return new AuthResult(type, PhoneInputActivity.buildPhoneResult(type, cardNum, response, errorResponse).getResult(),
                RequestCache.getInstance().getObject());
    }

    /** type 1: phone only (PhoneInputActivity), 2: the saved basic info. */
    private static Map<String, String> body(String name, String idNo, String phone, String sex, int type,
                                            int cardType) {
        // Numbers are stored as text, so the JSON carries "type":"2" rather than a number.
        Map<String, String> body = new HashMap<>();
        body.put("name", name);
        body.put("idNo", idNo);
        body.put("phone", phone);
        body.put("sex", sex);
        body.put("type", type + "");
        body.put("cardType", cardType + "");
        return body;
    }
}
