package com.pribenix.ntfm.luyou.httputils;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;

/**
 * Callback of BaseModel's requests, all called on the UI thread: onStart, then onResponse with the
 * reply's "data" parsed into T (or onFailure), then onFinish.
 */
public abstract class HttpRequestCallback<T> {

    public void onStart() {
    }

    public void onFinish() {
    }

    public abstract void onResponse(T t) throws IOException;

    public abstract void onFailure(Call call, HttpException e);

    /**
     * The T of the subclass (e.g. List&lt;GVItemFlow&gt;); String when the subclass gives none.
     */
    public Type getType() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            return ((ParameterizedType) superclass).getActualTypeArguments()[0];
        }
        return String.class;
    }
}
