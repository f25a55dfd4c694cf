/*
 * Lazily builds one shared OkHttp client with a 15-second connect timeout and 30-second read and
 * write timeouts. Both methods synchronize on the class, so concurrent first calls create only one
 * client.
 */
package com.ralvalor.safeclient.certcreation.service;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the module.
 */
public class HttpClientHelper {
    private static OkHttpClient client;

    public static synchronized void initOkHttpClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
    }

    public static synchronized OkHttpClient getOkHttpClient() {
        // Initialises on demand, so calling initOkHttpClient beforehand is optional.
        initOkHttpClient();
        return client;
    }
}
