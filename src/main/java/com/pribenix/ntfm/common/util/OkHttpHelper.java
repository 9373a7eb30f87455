package com.pribenix.ntfm.common.util;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Holds the one OkHttpClient of the app. Requests are signed by SigRequestInterceptor.
 * The system property "server" (e.g. http://127.0.0.1:8080), read at each request, sends
 * requests to named hosts there, keeping path and query; requests to IP addresses are left alone.
 */
public class OkHttpHelper {
    private static OkHttpClient sClient;

    public static synchronized OkHttpClient getInstance() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .addInterceptor(new ServerInterceptor())
                    .addInterceptor(new SigRequestInterceptor())
                    .build();
        }
        return sClient;
    }

    static class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty("server");
            HttpUrl url = request.url();
            if (server != null && !server.isEmpty() && !isIpAddress(url.host())) {
                HttpUrl target = HttpUrl.parse(server);
                if (target != null) {
                    url = url.newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build();
                    request = request.newBuilder().url(url).build();
                }
            }
            return chain.proceed(request);
        }

        private static boolean isIpAddress(String host) {
            return host.contains(":") || host.matches("\\d{1,3}(\\.\\d{1,3}){3}");
        }
    }
}
