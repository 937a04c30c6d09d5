// Stand-in for the app's backend services (the hosts backend.example, jobs-service.example and the
// app's default domain): one HTTP server on the JDK's com.sun.net.httpserver that keeps its data in
// memory, seeded from stubs/server/seed.json (or the file named by -Dstandin.seed). Every answer is
// computed from that state and the request; each request is logged. The app reaches it through the
// system property backend.url (see helpers.RetrofitRequest).
// Start as a process: java -cp <test class path> standin.BackendStandIn <port>
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.function.Predicate;

public class BackendStandIn {
    static final long DAY = 24L * 3600 * 1000;

    /** The whole state, shaped like seed.json; tests may read and change it. */
    public final JsonObject db;
    final Map<String, Token> tokens = new HashMap<>();
    /** The e-mail code last sent to each shifts account. */
    final Map<String, String> otps = new HashMap<>();
    final long tokenTtl;
    private final List<Route> routes = new ArrayList<>();
    private final HttpServer server;
    private int nextId = 5001;

    public BackendStandIn(int port) throws IOException {
        File seed = new File(System.getProperty("standin.seed", "stubs/server/seed.json"));
        db = JsonParser.parseString(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        tokenTtl = db.get("token_ttl_seconds").getAsLong() * 1000;
        long now = System.currentTimeMillis();
        for (JsonElement t : db.getAsJsonArray("tokens")) {
            JsonObject o = t.getAsJsonObject();
            tokens.put(o.get("token").getAsString(), new Token(o.get("user_id").getAsString(),
                    o.get("kind").getAsString(), now + o.get("expires_in_seconds").getAsLong() * 1000));
        }
        MemberRoutes.register(this);
        ShiftRoutes.register(this);
        TimeSheetRoutes.register(this);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendStandIn backend = new BackendStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on " + backend.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Makes every token issued so far expire now. */
    public synchronized void expireTokens() {
        for (Token token : tokens.values())
            token.expires = System.currentTimeMillis() - 1;
    }

    /** The e-mail code last sent to a shifts account, or null. */
    public synchronized String lastOtp(String userId) {
        return otps.get(userId);
    }

    // ---- routing

    interface Handler {
        Object handle(Request request) throws IOException;
    }

    private static class Route {
        final String method;
        final String[] pattern;
        final Handler handler;

        Route(String method, String pattern, Handler handler) {
            this.method = method;
            this.pattern = pattern.split("/", -1);
            this.handler = handler;
        }
    }

    /** Registers a handler for a path such as "v2/app/user/info/{user_id}"; the first match wins. */
    void on(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler));
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            request = new Request(exchange);
            reply = dispatch(request);
        } catch (Refusal refusal) {
            reply = refusal.reply;
        } catch (RuntimeException | IOException e) {
            reply = error(500, "server_error", String.valueOf(e));
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + (request != null && request.json != null ? " " + request.json : "") + " -> " + reply.status);
        byte[] bytes = reply.body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized Reply dispatch(Request request) throws IOException {
        boolean pathKnown = false;
        for (Route route : routes) {
            Map<String, String> params = match(route.pattern, request.path);
            if (params == null)
                continue;
            pathKnown = true;
            if (!route.method.equals(request.method))
                continue;
            request.params = params;
            Object result = route.handler.handle(request);
            return result instanceof Reply ? (Reply) result : new Reply(200, (JsonElement) result);
        }
        return pathKnown ? error(405, "method_not_allowed", "Method not allowed") : error(404, "not_found", "Not found");
    }

    private static Map<String, String> match(String[] pattern, String[] path) {
        if (pattern.length != path.length)
            return null;
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < pattern.length; i++) {
            if (pattern[i].startsWith("{"))
                params.put(pattern[i].substring(1, pattern[i].length() - 1), path[i]);
            else if (!pattern[i].equals(path[i]))
                return null;
        }
        return params;
    }

    // ---- requests and replies

    static class Request {
        final String method;
        final String[] path;
        final Map<String, String> query = new HashMap<>();
        /** Form fields and multipart text parts. */
        final Map<String, String> form = new HashMap<>();
        /** Multipart file parts: name to {file name, size}. */
        final Map<String, String[]> files = new HashMap<>();
        final String token;
        JsonObject json;
        Map<String, String> params;

        Request(HttpExchange exchange) throws IOException {
            method = exchange.getRequestMethod();
            String raw = exchange.getRequestURI().getRawPath().replaceFirst("^/", "");
            path = raw.split("/", -1);
            for (int i = 0; i < path.length; i++)
                path[i] = decode(path[i].replace("+", "%2B"));
            String q = exchange.getRequestURI().getRawQuery();
            if (q != null)
                parseForm(q, query);
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7) : null;

            byte[] body = readAll(exchange.getRequestBody());
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/json") && !text.trim().isEmpty())
                json = JsonParser.parseString(text).getAsJsonObject();
            else if (type.startsWith("application/x-www-form-urlencoded"))
                parseForm(text, form);
            else if (type.startsWith("multipart/form-data"))
                parseMultipart(new String(body, StandardCharsets.ISO_8859_1), type.substring(type.indexOf("boundary=") + 9));
        }

        String param(String name) {
            return params.get(name);
        }

        /** A body field: from the JSON body, else the form or multipart text. */
        String field(String name) {
            if (json != null)
                return json.has(name) && !json.get(name).isJsonNull() ? json.get(name).getAsString() : null;
            return form.get(name);
        }

        private void parseMultipart(String body, String boundary) {
            for (String part : body.split("--" + boundary)) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0)
                    continue;
                String headers = part.substring(0, split);
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                String name = headerValue(headers, "name");
                String fileName = headerValue(headers, "filename");
                if (fileName != null)
                    files.put(name, new String[]{fileName, String.valueOf(content.length())});
                else if (name != null)
                    form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        private static String headerValue(String headers, String key) {
            int i = headers.indexOf(" " + key + "=\"");
            if (i < 0)
                i = headers.indexOf(";" + key + "=\"");
            if (i < 0)
                return null;
            int start = i + key.length() + 3;
            return headers.substring(start, headers.indexOf('"', start));
        }

        private static void parseForm(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                if (pair.isEmpty())
                    continue;
                int eq = pair.indexOf('=');
                into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }

        private static String decode(String text) {
            try {
                return URLDecoder.decode(text, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; )
                out.write(buffer, 0, n);
            return out.toByteArray();
        }
    }

    static class Reply {
        final int status;
        final JsonElement body;

        Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }
    }

    /** Ends a request with the reply it carries. */
    static class Refusal extends RuntimeException {
        final Reply reply;

        Refusal(Reply reply) {
            this.reply = reply;
        }
    }

    static Reply error(int status, String code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", false);
        body.addProperty("error", code);
        body.addProperty("message", message);
        return new Reply(status, body);
    }

    static JsonObject ok(String message) {
        JsonObject body = new JsonObject();
        body.addProperty("success", true);
        if (message != null)
            body.addProperty("message", message);
        return body;
    }

    /** A 200 reply that refuses: success false with the reason. */
    static JsonObject refused(String message) {
        JsonObject body = ok(message);
        body.addProperty("success", false);
        return body;
    }

    static JsonObject ok(String key, JsonElement data) {
        JsonObject body = ok(null);
        body.add(key, data);
        return body;
    }

    // ---- tokens

    static class Token {
        final String userId;
        final String kind;
        long expires;

        Token(String userId, String kind, long expires) {
            this.userId = userId;
            this.kind = kind;
            this.expires = expires;
        }
    }

    /** A new token of the kind "member" (v2 services) or "shift" (shifts service). */
    public synchronized String issueToken(String userId, String kind) {
        String token = kind + "-" + Long.toHexString(ThreadLocalRandom.current().nextLong());
        tokens.put(token, new Token(userId, kind, System.currentTimeMillis() + tokenTtl));
        return token;
    }

    /** The user the request's valid token of that kind belongs to; else a 401 refusal. */
    JsonObject authorized(Request request, String kind) {
        Token token = request.token == null ? null : tokens.get(request.token);
        if (token == null || !token.kind.equals(kind))
            throw new Refusal(error(401, "invalid_token", "Please sign in again."));
        if (token.expires < System.currentTimeMillis())
            throw new Refusal(error(401, "session_expired", "Your session has expired."));
        JsonObject user = user(token.userId);
        if (user == null)
            throw new Refusal(error(404, "user_not_found", "User not found"));
        return user;
    }

    // ---- state

    JsonArray list(String name) {
        if (!db.has(name))
            db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The first entry of a list of the state whose key has the value, or null. */
    public synchronized JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsString().equals(value))
                return o;
        }
        return null;
    }

    JsonArray filter(String list, Predicate<JsonObject> test) {
        JsonArray out = new JsonArray();
        for (JsonElement e : list(list))
            if (test.test(e.getAsJsonObject()))
                out.add(e);
        return out;
    }

    JsonObject user(String userId) {
        return userId == null ? null : find("users", "user_id", userId);
    }

    JsonObject company() {
        return db.getAsJsonObject("company");
    }

    String newId(String prefix) {
        return prefix + "-" + nextId++;
    }

    static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static JsonElement tree(Object value) {
        return new Gson().toJsonTree(value);
    }

    /** A day offset of the seed ("..._in_days") as epoch milliseconds from today's midnight (UTC). */
    static long days(JsonObject o, String key) {
        long today = System.currentTimeMillis() / DAY * DAY;
        return today + o.get(key).getAsLong() * DAY;
    }
}
