/*
 * Sends JSON POST requests to the server address held by AppConfig and routes every outcome to one
 * of four callback methods. Each public method only picks a path and a response class and hands
 * off to post. post builds the request, enqueues it on the shared HttpClientHelper client and,
 * when a response arrives, checks the card before parsing. Every answer passes through deliver,
 * which posts to a main-looper handler and drops the answer if the call was cancelled. The card
 * check reads RequestCache and DeviceWrapper, so the card must still report the same ID when the
 * response comes back.
 */
package com.ralvalor.safeclient.certcreation.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.ralvalor.safeclient.certcreation.AppConfig;
import com.ralvalor.safeclient.certcreation.HttpResponseCallBack;
import com.ralvalor.safeclient.certcreation.bean.request.CertApplyRequest;
import com.ralvalor.safeclient.certcreation.bean.request.CertStateRequest;
import com.ralvalor.safeclient.certcreation.bean.request.RequestSMSCodeRequest;
import com.ralvalor.safeclient.certcreation.bean.request.VerifyPhoneRequest;
import com.ralvalor.safeclient.certcreation.bean.request.VerifySMSCodeRequest;
import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CertApplyResponse;
import com.ralvalor.safeclient.certcreation.bean.response.CommonResponse;
import com.ralvalor.safeclient.certcreation.cache.RequestCache;
import com.ralvalor.safeclient.certcreation.device.DeviceWrapper;
import com.ralvalor.safeclient.certcreation.exception.CardNotExistException;
import com.ralvalor.safeclient.certcreation.util.CryptoDevTypeUtil;

import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Calls of the registration and CA server (JSON over HTTP, POST). The card ID goes in the header
 * "cardID". Answers come back on the main thread: dismissDialog first, then one of the others.
 */
public class CertService {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();
    /**
     * Bound to the main looper, so callbacks run on the UI thread whichever OkHttp thread produced
     * the result.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void verifyPhoneNum(VerifyPhoneRequest request, String cardID, HttpResponseCallBack<CommonResponse> cb) {
        post("/phone/verify", request, cardID, CommonResponse.class, cb);
    }

    public void requestSMSCode(RequestSMSCodeRequest request, String cardID, HttpResponseCallBack<CommonResponse> cb) {
        post("/sms/request", request, cardID, CommonResponse.class, cb);
    }

    public void verifySMSCode(VerifySMSCodeRequest request, String cardID, HttpResponseCallBack<CommonResponse> cb) {
        post("/sms/verify", request, cardID, CommonResponse.class, cb);
    }

    /**
     * Identity application; body keys name, idNo, phone, sex, type, cardType (see ApplyCertUtil).
     */
    public void applyIdentity(Map<String, String> request, String cardID, HttpResponseCallBack<CommonResponse> cb) {
        post("/identity/apply", request, cardID, CommonResponse.class, cb);
    }

    /**
     * Identity review result for an ID number.
     */
    public void queryAuthenticationResult(String identityNo, String cardID, HttpResponseCallBack<CommonResponse> cb) {
        // The single-entry map serialises to a JSON object with the one key identityNo.
        post("/identity/query", Collections.singletonMap("identityNo", identityNo), cardID, CommonResponse.class, cb);
    }

    public void applyCert(CertApplyRequest request, String cardID, HttpResponseCallBack<CertApplyResponse> cb) {
        post("/cert/apply", request, cardID, CertApplyResponse.class, cb);
    }

    public void certStateQuery(CertStateRequest request, String cardID, HttpResponseCallBack<CommonResponse> cb) {
        post("/cert/state", request, cardID, CommonResponse.class, cb);
    }

    public void uploadWriteCertResult(RequestBody request, String cardID, HttpResponseCallBack<CommonResponse> cb) {
        // The caller's RequestBody is sent unchanged; post skips the Gson conversion for it.
        post("/cert/writefail", request, cardID, CommonResponse.class, cb);
    }

    /**
     * Cancels every call of the shared client; a cancelled call answers nothing.
     */
    public void cancelAll() {
        // This reaches every call on the shared client, including calls made by any other code
        // that uses HttpClientHelper.
        HttpClientHelper.getOkHttpClient().dispatcher().cancelAll();
    }

    /**
     * Builds and enqueues one POST; every path ends in exactly one deliver, so the callback gets
     * one answer unless the call is cancelled.
     */
    private <T> void post(String path, Object body, final String cardID, final Class<T> type,
                          final HttpResponseCallBack<T> cb) {
        Request request;
        try {
            AppConfig config = AppConfig.getInstance();
            // A RequestBody passes through as it is; anything else, maps included, is serialised
            // to JSON by Gson.
            RequestBody requestBody = body instanceof RequestBody ? (RequestBody) body
                    : RequestBody.create(JSON, GSON.toJson(body));
            request = new Request.Builder()
                    .url("http://" + config.getServerIP() + ":" + config.getServerPort() + path)
                    .header("cardID", cardID == null ? "" : cardID)
                    .post(requestBody).build();
        } catch (final RuntimeException e) {
            // Build errors, such as an unparsable URL or a Gson failure, still reach the caller. A
            // null call makes deliver skip its cancel check.
            deliver(null, cb, () -> cb.onOtherException(e));
            return;
        }
        HttpClientHelper.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                // Network failures, timeouts and cancellations arrive here; deliver then drops the
                // cancelled ones.
                deliver(call, cb, () -> cb.onIoExceptionFailure(call, e));
            }

            @Override
            public void onResponse(final Call call, Response response) {
                // The try-with-resources closes the body on every path, including the exceptions
                // below.
                try (ResponseBody responseBody = response.body()) {
                    // The whole body is read first, so the error branch can quote it, and a read
                    // failure becomes onIoExceptionFailure.
                    String text = responseBody.string();
                    // Checked for every response, successful or not: a removed or swapped card
                    // turns any answer into onOtherException with CardNotExistException.
                    if (!cardExists(cardID)) {
                        throw new CardNotExistException(cardID);
                    }
                    if (response.isSuccessful()) {
                        // Gson returns null for an empty body, which becomes a parse error instead
                        // of a null success.
                        final T t = GSON.fromJson(text, type);
                        if (t == null) {
                            throw new JsonParseException("empty body");
                        }
                        deliver(call, cb, () -> cb.onSuccessfulResponse(call, t));
                    } else {
                        // A non-2xx answer must parse as BaseErrorResponse with an error code.
                        // Otherwise the status and the raw text go to onOtherException, for
                        // example a 502 with an HTML page.
                        final BaseErrorResponse error = GSON.fromJson(text, BaseErrorResponse.class);
                        if (error == null || error.getErrCode() == null) {
                            throw new JsonParseException("HTTP " + response.code() + ": " + text);
                        }
                        deliver(call, cb, () -> cb.onFailResponse(call, error));
                    }
                } catch (final IOException e) {
                    // An IOException here can only come from reading the body, and it is reported
                    // like a network failure.
                    deliver(call, cb, () -> cb.onIoExceptionFailure(call, e));
                } catch (final Exception e) {
                    // CardNotExistException, JsonParseException and Gson syntax errors all end
                    // here.
                    deliver(call, cb, () -> cb.onOtherException(e));
                }
            }
        });
    }

    /**
     * False when the device type cached for the card ID no longer answers with that card ID.
     */
    private static boolean cardExists(String cardID) {
        // A missing card ID, or no type cached for it, counts as present, so such requests are
        // never rejected by this check.
        Integer type = TextUtils.isEmpty(cardID) ? null : RequestCache.getInstance().getType(cardID);
        // Otherwise the cached type is mapped to a CryptoDevType and the device is asked for its
        // current card ID; any other answer, null included, gives false.
        return type == null
                || cardID.equals(DeviceWrapper.getInstance().getCardID(CryptoDevTypeUtil.formatType(type)));
    }

    /**
     * Every result path funnels through here, so the cancel check and the dialog dismissal always
     * happen in one place and in the same order.
     */
    private void deliver(final Call call, final HttpResponseCallBack<?> cb, final Runnable answer) {
        handler.post(() -> {
            // This runs on the main thread just before delivery, so a call cancelled by then
            // answers nothing, even if its response already arrived.
            if (call != null && call.isCanceled()) {
                return;
            }
            cb.dismissDialog();
            answer.run();
        });
    }
}
