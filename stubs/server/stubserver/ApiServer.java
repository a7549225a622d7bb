// Stand-in for the tracking web API (the webapi.* hosts the app calls), on the JDK's com.sun.net.httpserver.
//
// The app keeps its fixed absolute URLs (http://webapi.com.../UserService/v1.0/Authentication/Login) and reaches
// this server through the JVM HTTP proxy: -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT. Routing uses only
// the request URI's path, so any host works. State lives in memory (State), seeded from stubs/server/data.json
// (or the file named by -Dstubserver.data=...).
//
// Run it alone (from the repo root, after the test sources are compiled):
//   java -cp <test classpath> stubserver.ApiServer 8099
//   curl -s -x http://127.0.0.1:8099 http://webapi.com.tracking.example/UserService/v1.0/Authentication/Login \
//        -d Account=agent01 -d Password=123456
// In a test: ApiServer s = new ApiServer(); int port = s.start(0); System.setProperty("http.proxyHost", "127.0.0.1");
//   System.setProperty("http.proxyPort", "" + port); ... s.stop();
//
// Adding a module: write a class with `static void register(ApiServer s)` calling s.register(path, handler),
// and add one line for it in the constructor below.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {
    public static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    public final State state;
    /** Path (no leading slash) → handler; lookups ignore case. */
    public final Map<String, Handler> routes = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
    /** Print one line per call to stderr (on in main, or with -Dstubserver.log=true). */
    public boolean log = Boolean.getBoolean("stubserver.log");
    private HttpServer server;
    private ExecutorService executor;

    public ApiServer() {
        this(State.load());
    }

    public ApiServer(State state) {
        this.state = state;
        UserApi.register(this);
        DeviceApi.register(this);
        ObdApi.register(this);
        FamilyApi.register(this);
        MsgApi.register(this);
        AppApi.register(this);
        StatisApi.register(this);
        StatisticsApi.register(this);
        MapApi.register(this);
        ShouHuApi.register(this);
        // one line per module, e.g. DeviceApi.register(this);
    }

    public void register(String path, Handler h) {
        routes.put(strip(path), h);
    }

    /** Starts listening on 127.0.0.1:port (0 = any free port) and returns the port. */
    public synchronized int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return port();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = new ApiServer();
        s.log = true;
        int port = s.start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        System.out.println("stubserver: tracking web API stand-in on 127.0.0.1:" + port + " (use it as the HTTP proxy)");
    }

    private static String strip(String path) {
        int i = 0;
        while (i < path.length() && path.charAt(i) == '/') i++;
        return path.substring(i);
    }

    private void serve(HttpExchange ex) throws IOException {
        int http = 200, code = 1;
        String message;
        Object data = null;
        String path = strip(ex.getRequestURI().getPath() == null ? "" : ex.getRequestURI().getPath());
        Request req = null;
        try {
            req = parse(ex, path);
            Handler h = routes.get(path);
            if (h == null) {
                http = 404;
                code = 404;
                message = "unknown path";
            } else {
                synchronized (state) {
                    data = h.handle(req);
                }
                message = req.message;
            }
        } catch (ApiException e) {
            code = e.code;
            message = e.getMessage();
            data = null;
        } catch (Exception e) {
            e.printStackTrace();
            http = 500;
            code = 500;
            message = "Server error: " + e;
            data = null;
        }
        JsonObject out = new JsonObject();
        out.addProperty("Code", code);
        out.addProperty("Message", message);
        out.add("Data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        byte[] body = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
        if (log) System.err.println("stubserver: " + ex.getRequestMethod() + " " + path + " "
                + (req == null ? "" : req.params) + " -> " + code + " " + message);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(http, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private Request parse(HttpExchange ex, String path) throws IOException, ApiException {
        Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, params);
        String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        JsonObject json = null;
        boolean looksJson = type.contains("json") || (!type.contains("form") && body.trim().startsWith("{"));
        if (looksJson && !body.trim().isEmpty()) {
            JsonElement e;
            try {
                e = JsonParser.parseString(body);
            } catch (RuntimeException bad) {
                throw new ApiException(0, "Bad JSON body");
            }
            if (!e.isJsonObject()) throw new ApiException(0, "JSON body must be an object");
            json = e.getAsJsonObject();
            for (Map.Entry<String, JsonElement> m : json.entrySet()) {
                JsonElement v = m.getValue();
                if (v.isJsonNull()) continue;
                params.put(m.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } else if (!body.isEmpty()) {
            form(body, params);
        }
        String token = ex.getRequestHeaders().getFirst("Token");
        if (token == null || token.isEmpty()) token = params.get("Token");
        return new Request(path, ex.getRequestMethod(), params, json, token, state);
    }

    private static void form(String s, Map<String, String> into) throws UnsupportedEncodingException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
