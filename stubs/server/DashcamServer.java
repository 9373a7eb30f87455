// Stand-in for the dashcam (a device): serves a folder at /status, /dirList, /fileList and /file, as the app
// reads them over the dashcam's Wi-Fi on port 8089.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the dashcam (a device the app reaches over its Wi-Fi at the gateway's port 8089):
 * serves a folder on the loopback address. Each sub-folder is one directory of the camera, its
 * name giving its type as the app reads it: trip_photo "1", trip_video "2" (the 行程 tab),
 * emergency_photo "3", emergency_video "4" (the 紧急 tab); sn is the folder name.
 * GET /status, /dirList?deviceId, /fileList?deviceId&sn, /file?name&deviceId&sn.
 */
public class DashcamServer {

    private static final Map<String, String> TYPES = new HashMap<>();

    static {
        TYPES.put("trip_photo", "1");
        TYPES.put("trip_video", "2");
        TYPES.put("emergency_photo", "3");
        TYPES.put("emergency_video", "4");
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final File folder;

    private DashcamServer(int port, File folder) throws IOException {
        this.folder = folder;
        this.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        this.executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    serve(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        http.start();
    }

    public static DashcamServer start(int port, File folder) {
        try {
            return new DashcamServer(port, folder);
        } catch (IOException e) {
            throw new IllegalStateException("dashcam stand-in did not start: " + e, e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = new LinkedHashMap<>();
        BackendServer.parseForm(ex.getRequestURI().getRawQuery(), p);
        if (BackendServer.verbose) {
            System.out.println("[dashcam] GET " + ex.getRequestURI());
        }
        if (!folder.isDirectory()) {
            json(ex, reply("1", "no storage"));
            return;
        }
        switch (path) {
            case "/status":
                json(ex, reply("0", "OK"));
                return;
            case "/dirList": {
                JsonArray items = new JsonArray();
                File[] dirs = folder.listFiles();
                if (dirs != null) {
                    Arrays.sort(dirs);
                    for (File dir : dirs) {
                        if (dir.isDirectory()) {
                            JsonObject item = new JsonObject();
                            item.addProperty("sn", dir.getName());
                            item.addProperty("type", TYPES.containsKey(dir.getName()) ? TYPES.get(dir.getName()) : "0");
                            items.add(item);
                        }
                    }
                }
                JsonObject r = reply("0", "OK");
                r.add("items", items);
                json(ex, r);
                return;
            }
            case "/fileList": {
                File dir = child(folder, p.get("sn"));
                if (dir == null || !dir.isDirectory()) {
                    json(ex, reply("1", "no such directory"));
                    return;
                }
                JsonArray items = new JsonArray();
                for (File f : files(dir)) {
                    JsonObject item = new JsonObject();
                    item.addProperty("name", f.getName());
                    item.addProperty("sn", dir.getName());
                    item.addProperty("time", String.valueOf(f.lastModified()));
                    items.add(item);
                }
                JsonObject r = reply("0", "OK");
                r.add("items", items);
                json(ex, r);
                return;
            }
            case "/file": {
                File dir = child(folder, p.get("sn"));
                File f = dir == null ? null : child(dir, p.get("name"));
                if (f == null || !f.isFile()) {
                    BackendServer.send(ex, 404, "text/plain", BackendServer.bytes("not found"));
                    return;
                }
                String n = f.getName().toLowerCase();
                String type = n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : n.endsWith(".mp4") ? "video/mp4"
                        : "application/octet-stream";
                BackendServer.send(ex, 200, type, Files.readAllBytes(f.toPath()));
                return;
            }
            default:
                BackendServer.send(ex, 404, "text/plain", BackendServer.bytes("not found"));
        }
    }

    private static File[] files(File dir) {
        File[] all = dir.listFiles();
        if (all == null) {
            return new File[0];
        }
        Arrays.sort(all);
        int n = 0;
        for (File f : all) {
            if (f.isFile()) {
                all[n++] = f;
            }
        }
        return Arrays.copyOf(all, n);
    }

    /** A plain name inside dir, or null for a missing name or one that leaves the folder. */
    private static File child(File dir, String name) {
        if (name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.equals("..") || name.equals(".")) {
            return null;
        }
        return new File(dir, name);
    }

    private static JsonObject reply(String code, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("msg", msg);
        if (!"0".equals(code)) {
            r.addProperty("reason", msg);
        }
        return r;
    }

    private static void json(HttpExchange ex, JsonObject r) throws IOException {
        BackendServer.send(ex, 200, "application/json;charset=UTF-8", BackendServer.bytes(r.toString()));
    }
}
