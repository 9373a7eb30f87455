package com.pribenix.ntfm.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.pribenix.ntfm.common.util.BasePreferences;
import com.pribenix.ntfm.common.util.OkHttpHelper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** The "server" property moves named hosts to the stand-in; IP hosts (the dashcam) are left alone. */
@RunWith(RobolectricTestRunner.class)
public class ServerSettingTest {
    private final List<String> seen = new ArrayList<>();
    private final List<HttpServer> servers = new ArrayList<>();

    private int serve(final String name) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            seen.add(name + " " + exchange.getRequestURI());
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        server.start();
        servers.add(server);
        return server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        System.clearProperty("server");
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    private void get(OkHttpClient client, String url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
        }
    }

    @Test
    public void namedHostsGoToTheServerIpHostsStay() throws Exception {
        int backEnd = serve("backend");
        int dashcam = serve("dashcam");
        OkHttpClient client = OkHttpHelper.getInstance();
        // set after the client exists: it is read at each request
        System.setProperty("server", "http://127.0.0.1:" + backEnd);
        get(client, "http://api.example/fm/user/getFlowList?page=2&size=10");
        get(client, "http://127.0.0.1:" + dashcam + "/fileList?deviceId=D1&sn=3");
        assertEquals("[backend /fm/user/getFlowList?page=2&size=10, dashcam /fileList?deviceId=D1&sn=3]",
                seen.toString());
    }

    @Test
    public void preferencesGiveTheCallersDefaultsUntilSetAndClear() {
        BasePreferences prefs = new BasePreferences(RuntimeEnvironment.getApplication(), "net_test");
        BasePreferences.AccessHelper helper = prefs.getAccessHelper();
        assertNull(helper.getString("token", null));
        assertEquals("", helper.getString("identifier", ""));
        assertEquals(false, helper.getBoolean("remind", false));
        assertEquals(0L, helper.getLong("countdown", 0L));
        helper.putString("token", "t1");
        helper.putBoolean("remind", true);
        helper.putLong("countdown", 30L);
        assertEquals("t1|true|30", helper.getString("token", null) + "|" + helper.getBoolean("remind", false)
                + "|" + helper.getLong("countdown", 0L));
        prefs.getSharedPreferences().edit().clear().commit();
        assertNull(helper.getString("token", null));
    }
}
