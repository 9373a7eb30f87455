package com.pribenix.ntfm.net;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pribenix.ntfm.luyou.httputils.HttpException;
import com.pribenix.ntfm.luyou.httputils.HttpRequestCallback;
import com.pribenix.ntfm.my.trafficmanagement.bean.GVItemFlow;
import com.pribenix.ntfm.my.trafficmanagement.model.GVItemFlowModel;
import com.pribenix.ntfm.my.trafficmanagement.model.GetOrderModel;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/** BaseModel hands the reply's data, parsed by the callback's type, or a failure, on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseModelTest {
    private HttpServer server;
    private String base;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        reply("/flows", "{\"code\":\"0\",\"data\":[{\"packName\":\"5G\",\"vedioSupport\":1}]}");
        reply("/order", "{\"code\":\"0\",\"data\":{\"appid\":\"wx1\"}}");
        reply("/bad", "{\"code\":\"1\",\"msg\":\"无此套餐\"}");
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void reply(String path, final String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    /** Records each call; typed by its generic argument, as the app's callbacks are. */
    private class Recorder<T> extends HttpRequestCallback<T> {
        @Override
        public void onResponse(T t) {
            events.add(t instanceof List ? ((GVItemFlow) ((List) t).get(0)).getPackName() : t);
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }

        @Override
        public void onFailure(Call call, HttpException e) {
            events.add(e.getCode() == null ? "io" : e.getCode() + ":" + e.getMessage());
        }
    }

    private void await(int finishes) throws InterruptedException {
        for (int i = 0; i < 250 && events.stream().filter("finish"::equals).count() < finishes; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void dataIsParsedByTheCallbackType() throws Exception {
        new GVItemFlowModel().getGvItem(RuntimeEnvironment.getApplication(), base + "/flows",
                new Recorder<List<GVItemFlow>>() {
                });
        await(1);
        HashMap<Object, Object> para = new HashMap<>();
        para.put("deviceId", "D1");
        new GetOrderModel().getOrder(RuntimeEnvironment.getApplication(), base + "/order", para,
                new Recorder<String>() {
                });
        await(2);
        assertEquals("[5G, finish, {\"appid\":\"wx1\"}, finish]", events.toString());
    }

    @Test
    public void badCodeAndClosedPortGoToOnFailure() throws Exception {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        new GVItemFlowModel().getGvItem(RuntimeEnvironment.getApplication(), base + "/bad",
                new Recorder<List<GVItemFlow>>() {
                });
        await(1);
        new GVItemFlowModel().getGvItem(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + closedPort + "/x",
                new Recorder<List<GVItemFlow>>() {
                });
        await(2);
        assertEquals("[1:无此套餐, finish, io, finish]", events.toString());
    }
}
