/*
 * Signs outgoing form requests and watches replies for a code that sends the user back to login.
 * When a stored secret and token both exist, a form body is rebuilt with its own fields plus
 * token, timestamp, content and sig, where content is the fields as JSON and sig comes from
 * ValidationSigUtil over content, secret, timestamp and token. The reply is then read into a
 * string and rebuilt so it can still be consumed downstream. Without a secret or token the request
 * passes through untouched.
 */
package com.pribenix.ntfm.common.util;

import android.content.Intent;
import android.text.TextUtils;

import com.pribenix.ntfm.application.TWApp;
import com.pribenix.ntfm.appsdk.common.util.AppManager;
import com.pribenix.ntfm.login.LoginActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http.RealResponseBody;

import okio.Buffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义okhttp请求拦截器
 */
public class SigRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = null;
        Request request = chain.request();

        Request.Builder builder = request.newBuilder();
        // One timestamp per request, so the signature input and the form field carry the same
        // value.
        long timestamp = System.currentTimeMillis();
        String secret = UserPreferences.getInstance(TWApp.getInstance()).getKeySecret();
        String token = UserPreferences.getInstance(TWApp.getInstance()).getKeyToken();
        // TextUtils.isEmpty treats null and "" alike, so a missing or blank secret or token skips
        // both signing and the reply check.
        if (!TextUtils.isEmpty(secret) && !TextUtils.isEmpty(token)) {
            Map<String, String> map = new HashMap<>();
            JSONObject jsonObject = new JSONObject();
            Request newRequest;
            // Only FormBody requests are re-signed; other bodies go out unchanged but still pass
            // through the reply handling below.
            if (request.body() instanceof FormBody) {
                FormBody.Builder bodyBuilder = new FormBody.Builder();
                FormBody formBody = (FormBody) request.body();
                // 把原来的参数添加到新的构造器，（因为没法修改原参数，所以重新构造）
                for (int i = 0; i < formBody.size(); i++) {
                    bodyBuilder.addEncoded(formBody.encodedName(i), formBody.encodedValue(i));
                    try {
                        // content is built from the still-encoded names and values; a repeated
                        // name keeps only its last value in the JSON.
                        jsonObject.put(formBody.encodedName(i), formBody.encodedValue(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                map.put("content", jsonObject.toString());
                // The secret goes only into the signature input and is never added to the form.
                map.put("secret", secret);
                map.put("timestamp", String.valueOf(timestamp));
                map.put("token", token);
                if (token != null) {
                    bodyBuilder.add("token", token);
                }
                bodyBuilder.add("timestamp", String.valueOf(timestamp));
                bodyBuilder.add("content", jsonObject.toString());
                bodyBuilder.add("sig", ValidationSigUtil.getSig(map));
                newRequest = builder.method(request.method(), bodyBuilder.build()).build();
            } else {
                newRequest = builder.build();
            }
            response = chain.proceed(newRequest);

            ResponseBody responseBody = response.body();
            Response.Builder responseBuilder = new Response.Builder();
            // string() consumes the one-shot body, so a new body is built from the captured text
            // for whoever reads the response next.
            String bodyText = responseBody.string();
            ResponseBody bufferedBody = new RealResponseBody(response.headers(), new Buffer().writeUtf8(bodyText));
            response = responseBuilder.request(request)
                    .protocol(response.protocol())
                    .code(response.code())
                    .message(response.message())
                    .handshake(response.handshake())
                    .body(bufferedBody)
                    .networkResponse(response.networkResponse())
                    .cacheResponse(response.cacheResponse())
                    .priorResponse(response.priorResponse())
                    .headers(response.headers())
                    .build();

            if (response.isSuccessful()) {
                String code = null;
                try {
                    // A non-JSON reply or one with no code field leaves code null, so no redirect
                    // happens.
                    JSONObject json = new JSONObject(bodyText);
                    code = json.getString("code");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if ("300".equals(code)) {
                    Intent intent = new Intent(TWApp.getInstance(), LoginActivity.class);
                    // The Application context has no task of its own, so FLAG_ACTIVITY_NEW_TASK is
                    // needed to start an Activity from it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    TWApp.getInstance().startActivity(intent);
                    AppManager.getAppManager().finishTopActivityButMain();
                }
            }
        } else {
            response = chain.proceed(request);
        }
        return response;
    }
}
