/*
 * Runs every request through one path. The three senders only build the request and hand it to
 * send: a GET, a form POST from RequestParams, or a JSON POST of a map via Gson. send posts
 * onStart to the UI thread and enqueues the call. On the worker thread it reads the body, rejects
 * a non-2xx status or a code other than "0", and parses "data" into the callback's type. Success
 * or failure is then posted to the main thread, with onFinish following in both cases.
 */
package com.pribenix.ntfm.luyou.moudle.basemodule;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.luyou.httputils.RequestParams;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Base of the models: sends a request through OkHttpHelper and hands the reply's "data", parsed
 * into the callback's type, to the callback on the UI thread. A reply counts as good when its
 * "code" is "0".
 */
public class BaseModel {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    protected void sendGetRequest(Context context, String url, HttpRequestCallback callBack) {
        send(new Request.Builder().url(url).get().build(), callBack);
    }

    protected void sendPostRequest(Context context, String url, RequestParams params, HttpRequestCallback callBack) {
        send(new Request.Builder().url(url).post(params.toParams()).build(), callBack);
    }

    protected void sendPostJSONRequest(Context context, String url, Map params, HttpRequestCallback callBack) {
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(params));
        send(new Request.Builder().url(url).post(body).build(), callBack);
    }

    /**
     * onStart is queued on the main looper before enqueue, and the results are posted to the same
     * looper later, so it runs before onResponse or onFailure.
     */
    private void send(Request request, final HttpRequestCallback callBack) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                callBack.onStart();
            }
        });
        OkHttpHelper.getInstance().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverFailure(call, new HttpException(e), callBack);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final Object data;
                try {
                    String body = response.body().string();
                    // The body is read first, so an error status still consumes it. The HTTP
                    // status and reason phrase become the exception's code and message.
                    if (!response.isSuccessful()) {
                        throw new HttpException(String.valueOf(response.code()), response.message());
                    }
                    JsonObject root = new JsonParser().parse(body).getAsJsonObject();
                    // string() turns a numeric 0 into "0", so {"code":0} and {"code":"0"} both
                    // pass the check below.
                    String code = string(root.get("code"));
                    if (!"0".equals(code)) {
                        throw new HttpException(code, string(root.get("msg")));
                    }
                    data = parse(root.get("data"), callBack.getType());
                } catch (HttpException e) {
                    deliverFailure(call, e, callBack);
                    return;
                } catch (Exception e) {
                    deliverFailure(call, new HttpException(e), callBack);
                    return;
                }
                runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            callBack.onResponse(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // onFinish runs even when onResponse throws an IOException, which is
                            // only printed.
                            callBack.onFinish();
                        }
                    }
                });
            }
        });
    }

    private static Object parse(JsonElement data, Type type) {
        // Absent or JSON-null data gives onResponse a null rather than a failure.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        // For String callbacks, an object or array comes back as its JSON text; for example,
        // {"a":1} arrives as that string.
        if (type == String.class) {
            return string(data);
        }
        return new Gson().fromJson(data, type);
    }

    private static String string(JsonElement element) {
        if (element == null || element.isJsonNull()) {
            return null;
        }
        return element.isJsonPrimitive() ? element.getAsString() : element.toString();
    }

    private static void deliverFailure(final Call call, final HttpException e, final HttpRequestCallback callBack) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                try {
                    callBack.onFailure(call, e);
                } finally {
                    callBack.onFinish();
                }
            }
        });
    }

    private static void runOnUi(Runnable runnable) {
        // On the main thread the runnable runs at once; on any other thread it is posted, so
        // callbacks never run on OkHttp's worker thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
