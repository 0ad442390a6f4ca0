package com.garnevan.aicamera.net;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * HTTP calls to the cloud API: form posts and JSON posts, answered on the given callback
 * (a GsonObjectCallback, which parses the reply and returns to the main thread).
 */
public class OkHttp3Utils {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static OkHttp3Utils instance;
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    public static synchronized OkHttp3Utils getInstance() {
        if (instance == null) {
            instance = new OkHttp3Utils();
        }
        return instance;
    }

    /** Posts params as a form; entries with a null key or value are left out. */
    public void doPost(String url, Map<String, String> params, Callback callback) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.add(entry.getKey(), entry.getValue());
                }
            }
        }
        enqueue(url, builder.build(), callback);
    }

    /** Posts a JSON text as the request body. */
    public static void doPostJson(String url, String json, Callback callback) {
        enqueue(url, RequestBody.create(JSON, json == null ? "" : json), callback);
    }

    private static void enqueue(String url, RequestBody body, Callback callback) {
        Request request;
        try {
            request = new Request.Builder().url(url).post(body).build();
        } catch (IllegalArgumentException e) {
            // A malformed URL fails like an unreachable server.
            callback.onFailure(null, new IOException("Bad URL: " + url, e));
            return;
        }
        client.newCall(request).enqueue(callback);
    }
}
