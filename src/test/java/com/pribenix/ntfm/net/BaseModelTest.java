package com.pribenix.ntfm.net;

import static org.junit.Assert.assertEquals;

import com.pribenix.ntfm.TestBackend;
import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemFlow;
import com.pribenix.ntfm.my.trafficmanagement.model.GVItemFlowModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

/**
 * BaseModel's error paths (its answers, parsed by the callback's type, are in the purchase tests): a reply
 * with a code other than "0" and a failed connection both reach onFailure, then onFinish, on the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {
    private final List<String> events = new ArrayList<>();

    /** Asks for the add-on list at url; returns once two events (an answer and onFinish) have come. */
    private void getFlows(String url) {
        int expected = events.size() + 2;
        new GVItemFlowModel().getGvItem(RuntimeEnvironment.getApplication(), url, new HttpRequestCallback<List<GVItemFlow>>() {
            @Override
            public void onResponse(List<GVItemFlow> flows) {
                events.add("response");
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onFailure(Call call, HttpException e) {
                events.add(e.getCode() == null ? "io" : e.getCode() + ":" + e.getMessage());
            }
        });
        TestBackend.idleUntil(() -> events.size() >= expected);
    }

    @Test
    public void badCodeAndClosedPortGoToOnFailure() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bad", exchange -> {
            byte[] bytes = "{\"code\":\"1\",\"msg\":\"无此套餐\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        try {
            getFlows("http://127.0.0.1:" + server.getAddress().getPort() + "/bad");
            getFlows("http://127.0.0.1:" + closedPort + "/flows");
        } finally {
            server.stop(0);
        }
        assertEquals("[1:无此套餐, finish, io, finish]", events.toString());
    }
}
