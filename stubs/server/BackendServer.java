// Stand-in for the app's back end (its server can't be had here): a loopback HTTP server that answers the app's
// requests from its own state and checks signed requests.
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pribenix.ntfm.common.util.ValidationSigUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's back end (every *.example host of the code): a small HTTP server on the
 * loopback address, own code. It keeps users, devices, packages, orders, tracks, start reminders,
 * violations, rescue state, call-back numbers and task counts (class Api), seeded from
 * stubs/server/seed.json at each start, and answers the app's requests by path. Signed form
 * requests (token, timestamp, content, sig, as SigRequestInterceptor builds them) are checked with
 * ValidationSigUtil; a bad or unknown token or a bad sig answers {"code":"300"}.
 * It also serves the task web pages (stubs/server/web/ftpdir/...) and the avatar pictures.
 */
public class BackendServer {

    /** Form POSTs that are answered without a signature: the app sends them before sign-in. */
    private static final Set<String> OPEN_FORMS = new HashSet<>(Arrays.asList(
            "/fm/user/login", "/fm/user/register", "/fm/user/resetPwd"));

    /** Request lines are printed when true (StandIns sets it). */
    static boolean verbose;

    private final HttpServer http;
    private final ExecutorService executor;
    private final Api api;
    private final File baseDir;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();

    private BackendServer(int port, File baseDir) throws IOException {
        this.baseDir = baseDir;
        String seed = new String(Files.readAllBytes(new File(baseDir, "seed.json").toPath()), StandardCharsets.UTF_8);
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.api = new Api(new JsonParser().parse(seed).getAsJsonObject(), "http://127.0.0.1:" + port());
        this.executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } catch (Exception e) {
                    e.printStackTrace();
                    send(exchange, 500, "application/json;charset=UTF-8",
                            bytes("{\"code\":\"500\",\"msg\":\"" + e.getClass().getSimpleName() + "\"}"));
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    /**
     * Starts a server with fresh state from the seed file on the loopback address; port 0 takes a
     * free port. The folder holding seed.json and web/ is stubs/server (relative to the working
     * directory), or the system property "standins.dir".
     */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port, new File(System.getProperty("standins.dir", "stubs/server")));
        } catch (IOException e) {
            throw new IllegalStateException("back-end stand-in did not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The live state, for tests that check what a screen changed on the server. */
    public JsonObject state() {
        return api.state();
    }

    /** The last code issued by getAuthCode to this phone number, or null. */
    public String authCode(String phone) {
        return api.authCode(phone);
    }

    // ------------------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), params);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(ex.getRequestBody());
        boolean form = type != null && type.toLowerCase().startsWith("application/x-www-form-urlencoded");
        if (form) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (body.length > 0 && type != null && type.toLowerCase().contains("json")) {
            JsonElement json = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    params.put(e.getKey(), e.getValue().isJsonNull() ? null
                            : e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
        }

        if (path.startsWith("/ftpdir/")) {
            servePage(ex, path);
            return;
        }

        JsonObject reply;
        String sessionUser = null;
        if (form && "POST".equals(method) && !OPEN_FORMS.contains(path)) {
            sessionUser = checkSignature(params);
            if (sessionUser == null) {
                reply = Api.fail("300", "登录已失效，请重新登录");
                log(method, path, reply);
                sendJson(ex, 200, reply);
                return;
            }
        }
        reply = api.handle(path, params, sessionUser);
        if (reply == null) {
            reply = Api.fail("404", "no such request: " + path);
            log(method, path, reply);
            sendJson(ex, 404, reply);
            return;
        }
        log(method, path, reply);
        sendJson(ex, 200, reply);
    }

    /**
     * Checks token, timestamp, content and sig as SigRequestInterceptor adds them to a form.
     * Returns the signed-in user's id, or null when the token is unknown or the sig is wrong.
     */
    private String checkSignature(Map<String, String> p) {
        String token = p.get("token");
        String[] session = token == null ? null : api.session(token);
        if (session == null || p.get("sig") == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>();
        map.put("content", p.get("content"));
        map.put("secret", session[1]);
        map.put("timestamp", p.get("timestamp"));
        map.put("token", token);
        return ValidationSigUtil.getSig(map).equals(p.get("sig")) ? session[0] : null;
    }

    private void servePage(HttpExchange ex, String path) throws IOException {
        if (path.startsWith("/ftpdir/ytfm/avatar/") && path.endsWith(".png")) {
            String id = path.substring("/ftpdir/ytfm/avatar/".length(), path.length() - 4);
            send(ex, 200, "image/png", Pages.avatar(id));
            return;
        }
        File root = new File(baseDir, "web").getCanonicalFile();
        File file = new File(root, path).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(ex, 404, "text/html;charset=UTF-8", bytes("<html><body>404</body></html>"));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".html") ? "text/html;charset=UTF-8"
                : name.endsWith(".js") ? "application/javascript;charset=UTF-8"
                : name.endsWith(".css") ? "text/css;charset=UTF-8" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void sendJson(HttpExchange ex, int status, JsonObject reply) throws IOException {
        send(ex, status, "application/json;charset=UTF-8", bytes(gson.toJson(reply)));
    }

    static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = ex.getResponseBody();
            out.write(data);
            out.close();
        }
    }

    static void parseForm(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static void log(String method, String path, JsonObject reply) {
        if (verbose) {
            JsonElement code = reply.get("code");
            System.out.println("[backend] " + method + " " + path + " -> " + (code == null ? "" : code.getAsString()));
        }
    }
}
