/*
 * OkHttp body for a write-fail report, typed as UTF-8 JSON; info goes out as a nested object
 * beside sign.
 */
package com.ralvalor.safeclient.certcreation.bean.request;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;

/**
 * Write-fail report body: JSON of info and the device's Base64 signature over info.toString().
 */
public class WriteFailRequest extends RequestBody {
    private WriteFailInfo info;
    private String sign;

    public void setInfo(WriteFailInfo info) {
        this.info = info;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse("application/json; charset=utf-8");
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        // Gson runs on every write, so the body reflects whatever info and sign hold when OkHttp
        // writes it.
        sink.writeUtf8(new Gson().toJson(this));
    }
}
