/*
 * One method per outcome of a CertService request: an unexpected exception, an I/O failure, a
 * parsed success body of type T, or a server error body; dismissDialog lets the caller close its
 * progress dialog first.
 */
package com.ralvalor.safeclient.certcreation;

import com.ralvalor.safeclient.certcreation.bean.response.BaseErrorResponse;

import java.io.IOException;

import okhttp3.Call;

/**
 * CertService's answer; every method runs on the main thread, dismissDialog before the others.
 */
public interface HttpResponseCallBack<T> {
    void onOtherException(Exception e);

    void onIoExceptionFailure(Call call, IOException e);

    void onSuccessfulResponse(Call call, T t);

    void onFailResponse(Call call, BaseErrorResponse baseErrorResponse);

    void dismissDialog();
}
