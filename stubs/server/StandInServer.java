// Stand-in for the app's backend server, which can't be had here: a small working replacement on the JDK's
// com.sun.net.httpserver, bound to 127.0.0.1 on a free port. Its state lives in memory, seeded from seed.json beside
// this file; every reply is computed from that state and the request, and requests that change things change it.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

public class StandInServer {

    /** One endpoint: computes the reply from the request and the state. */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** Thrown by an endpoint to answer with a code and no data. */
    public static class Fail extends RuntimeException {
        final int code;

        public Fail(int code) {
            super("code " + code);
            this.code = code;
        }
    }

    public static final int TOKEN_ERROR = 2;
    public static final int OLD_INTERFACE = 9;
    static final String CONTEXT = "/app/";

    public final JsonObject state;
    private final Map<String, Handler> handlers = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final HttpServer http;
    private int nextId = 100000;

    public StandInServer() throws IOException {
        state = new JsonObject();
        new LoginApi(this);
        new MainApi(this);
        new StudyApi(this);
        new HomeworkApi(this);
        new ShopApi(this);
        new ClassApi(this);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext(CONTEXT, this::serve);
    }

    public static StandInServer start() throws IOException {
        StandInServer server = new StandInServer();
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The base URL, ending in "/", that the app's servers are pointed at. The server answers under a context path, so
     * that the app's paths written with a leading "/" (a double slash after the base) stay plain paths.
     */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + CONTEXT;
    }

    /** Adds the tables of a seed file beside this class to the state. */
    public void seed(String resource) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream(resource)) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                if (state.has(e.getKey()) && e.getValue().isJsonArray()) {
                    table(e.getKey()).addAll(e.getValue().getAsJsonArray());
                } else {
                    state.add(e.getKey(), e.getValue());
                }
            }
        }
    }

    public void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    public synchronized int newId() {
        return nextId++;
    }

    /** Opens a session for a user, recording the client version it logged in with. */
    public synchronized String openSession(JsonObject user, String clientVersion) {
        String token = UUID.randomUUID().toString().replace("-", "");
        JsonObject session = new JsonObject();
        session.add("user", user);
        session.addProperty("version", clientVersion);
        sessions.put(token, session);
        return token;
    }

    /** Ends every session, as when the server expires its tokens. */
    public synchronized void expireSessions() {
        sessions.clear();
    }

    synchronized JsonObject session(String token) {
        return token == null ? null : sessions.get(token);
    }

    public JsonArray table(String name) {
        if (!state.has(name)) {
            state.add(name, new JsonArray());
        }
        return state.getAsJsonArray(name);
    }

    /** The first row of a table whose field equals the value, or null. */
    public JsonObject find(String table, String field, Object value) {
        for (JsonElement e : table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(field) && !row.get(field).isJsonNull() && row.get(field).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public JsonObject user(int myid) {
        return find("users", "myid", myid);
    }

    /** What the payment provider reports when the student has paid: the order becomes paid (see ShopApi). */
    public void markPaid(String orderSn) {
        ShopApi.markPaid(this, orderSn);
    }

    public static JsonObject ok(Object obj) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        if (obj != null) {
            reply.add("obj", obj instanceof JsonElement ? (JsonElement) obj : new com.google.gson.Gson().toJsonTree(obj));
        }
        return reply;
    }

    public static JsonObject code(int code) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        return reply;
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(CONTEXT.length()).replaceAll("/+", "/").trim();
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        byte[] out;
        int status = 200;
        String type = "application/json; charset=utf-8";
        Handler h = handlers.get(path);
        try {
            if (h == null) {
                status = 404;
                out = ("no such path: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                Object reply;
                Request request = new Request(this, ex, path);
                if (request.newCookie) {
                    ex.getResponseHeaders().add("Set-Cookie", "sid=" + request.cookie + "; Path=/");
                }
                try {
                    reply = h.handle(request);
                } catch (Fail f) {
                    reply = code(f.code);
                }
                if (reply instanceof byte[]) {
                    out = (byte[]) reply;
                    type = "image/png";
                } else {
                    out = reply.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** A request as the endpoints read it: query, JSON body or multipart form, and the caller's session. */
    public static class Request {
        public final String path;
        public final Map<String, String> query = new HashMap<>();
        public final Map<String, String> form = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public JsonObject body = new JsonObject();
        /** The client's session cookie ("sid"); a new one is handed out when the request has none. */
        public final String cookie;
        final boolean newCookie;
        private final StandInServer server;
        private final String headerToken;

        Request(StandInServer server, HttpExchange ex, String path) throws IOException {
            this.server = server;
            this.path = path;
            this.headerToken = ex.getRequestHeaders().getFirst("access-token");
            String sid = null;
            for (String c : ex.getRequestHeaders().getOrDefault("Cookie", new java.util.ArrayList<String>())) {
                for (String pair : c.split(";")) {
                    if (pair.trim().startsWith("sid=")) {
                        sid = pair.trim().substring(4);
                    }
                }
            }
            this.newCookie = sid == null;
            this.cookie = sid == null ? UUID.randomUUID().toString().replace("-", "") : sid;
            String q = ex.getRequestURI().getRawQuery();
            if (q != null) {
                for (String pair : q.split("&")) {
                    int i = pair.indexOf('=');
                    if (i > 0) {
                        query.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
                    }
                }
            }
            byte[] raw = readAll(ex.getRequestBody());
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("multipart/")) {
                Multipart.parse(raw, ct.substring(ct.indexOf("boundary=") + 9), form, files);
            } else if (raw.length > 0) {
                String text = new String(raw, StandardCharsets.UTF_8).trim();
                if (text.startsWith("{")) {
                    body = JsonParser.parseString(text).getAsJsonObject();
                }
            }
        }

        /** A parameter from the JSON body, the form or the query. */
        public String str(String name) {
            if (body.has(name) && !body.get(name).isJsonNull()) {
                JsonElement e = body.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            if (form.containsKey(name)) {
                return form.get(name);
            }
            return query.get(name);
        }

        public int integer(String name) {
            String s = str(name);
            return s == null || s.isEmpty() ? 0 : (int) Double.parseDouble(s);
        }

        public long number(String name) {
            String s = str(name);
            return s == null || s.isEmpty() ? 0 : (long) Double.parseDouble(s);
        }

        public String token() {
            String t = str("token");
            return t != null ? t : headerToken;
        }

        /** The logged-in user; answers code 2 for an unknown token and 9 for a client older than the server takes. */
        public JsonObject user() {
            JsonObject session = server.session(token());
            if (session == null) {
                throw new Fail(TOKEN_ERROR);
            }
            String min = server.state.getAsJsonObject("app").get("minClientVer").getAsString();
            if (compareVersions(session.get("version").getAsString(), min) < 0) {
                throw new Fail(OLD_INTERFACE);
            }
            return session.getAsJsonObject("user");
        }

        public int myid() {
            return user().get("myid").getAsInt();
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }
}
