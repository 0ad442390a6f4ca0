package com.garnevan.aicamera.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp callback that parses the JSON reply into T, the type argument of the (anonymous) subclass,
 * and calls onUi with it on the main thread (null for an empty body). A network failure or a reply
 * that is not T's JSON calls onFailed on the main thread.
 */
public abstract class GsonObjectCallback<T> implements Callback {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static final Gson gson = new Gson();

    public abstract void onUi(T t);

    public abstract void onFailed(Call call, IOException e);

    @Override
    public void onFailure(final Call call, final IOException e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailed(call, e);
            }
        });
    }

    @Override
    public void onResponse(final Call call, Response response) {
        final T result;
        try {
            ResponseBody body = response.body();
            String json = body == null ? "" : body.string();
            result = gson.fromJson(json, resultType());
        } catch (IOException e) {
            onFailure(call, e);
            return;
        } catch (JsonParseException | IllegalStateException e) {
            onFailure(call, new IOException("Unexpected reply from " + call.request().url(), e));
            return;
        } finally {
            response.close();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onUi(result);
            }
        });
    }

    private Type resultType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return Object.class;
    }
}
