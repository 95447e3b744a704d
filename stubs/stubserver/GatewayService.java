package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the game backend at https://gateway.example/api/v1 (the nsdk's NetworkConstants).
 * Every call needs the x-nordedex-app-secret-key header; an app is known by its secret.
 * Login and sign-up find or create the user of the posted deviceId and issue an access token, a
 * refresh token and a custom token; refresh trades a refresh token it issued for new tokens (403 for
 * an unknown one); a refresh token can be used again, as two requests that meet an expired token
 * both refresh. The other calls need "Authorization: Basic &lt;access token&gt;" and answer 401
 * for an unknown or expired token. Profile, app attributes, events, push registration, topics and
 * notifications are kept per user from what is posted and returned when asked; the install
 * referrer GET is recorded per android_id and listed by GET /api/v1/install/referrers?android_id=.
 * The app config returned at login is the one put at /api/v1/app/config (none until then, or
 * after a DELETE there).
 */
public class GatewayService implements HttpHandler {

    /** Access-token lifetime; a token older than this is refused with 401. */
    static final long ACCESS_TOKEN_TTL_MS = Long.getLong("stubserver.gateway.tokenTtlMs", 60 * 60 * 1000L);
    private static final String PREFIX = "/api/v1";

    private static final class User {
        final String id = UUID.randomUUID().toString();
        final String created = now();
        JsonObject profile = new JsonObject();
        JsonObject app;
        final JsonArray events = new JsonArray();
        final JsonArray notifications = new JsonArray();
        final JsonArray topics = new JsonArray();
        JsonObject pushDevice;
    }

    private static final class Token {
        final User user;
        final long issued = System.currentTimeMillis();

        Token(User user) {
            this.user = user;
        }
    }

    private final Map<String, User> users = new ConcurrentHashMap<>();          // secret + deviceId
    private final Map<String, Token> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, User> refreshTokens = new ConcurrentHashMap<>();
    private final Map<String, String> appConfigs = new ConcurrentHashMap<>();   // secret -> config
    private final Map<String, JsonArray> referrers = new ConcurrentHashMap<>(); // android_id

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        if (!path.startsWith(PREFIX)) {
            StubServer.respond(exchange, 404, error("unknown path " + path));
            return;
        }
        path = path.substring(PREFIX.length());
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());

        if (path.equals("/install/referrer") && method.equals("GET")) {
            referrer(exchange, query);
            return;
        }
        if (path.equals("/install/referrers") && method.equals("GET")) {
            JsonArray list = referrers.get(String.valueOf(query.get("android_id")));
            StubServer.respond(exchange, 200, (list != null ? list : new JsonArray()).toString());
            return;
        }

        String secret = exchange.getRequestHeaders().getFirst("x-nordedex-app-secret-key");
        if (secret == null || secret.isEmpty() || secret.equals("null")) {
            StubServer.respond(exchange, 403, error("missing app secret"));
            return;
        }
        String body = StubServer.body(exchange);

        switch (path) {
            case "/auth/login":
            case "/auth/create":
                if (!method.equals("POST")) break;
                auth(exchange, secret, body, path.equals("/auth/create"));
                return;
            case "/auth/refresh":
                if (!method.equals("POST")) break;
                refresh(exchange, body);
                return;
            case "/app/config":
                if (method.equals("PUT")) {
                    appConfigs.put(secret, parse(body).toString());
                    StubServer.respond(exchange, 200, body);
                } else if (method.equals("DELETE")) {
                    StubServer.respond(exchange, appConfigs.remove(secret) != null ? 200 : 404, null);
                } else {
                    break;
                }
                return;
            default:
        }

        User user = authorize(exchange);
        if (user == null) {
            StubServer.respond(exchange, 401, error("invalid or expired access token"));
            return;
        }
        synchronized (user) {
            route(exchange, user, method, path, body, query);
        }
    }

    private void route(HttpExchange exchange, User user, String method, String path, String body, Map<String, String> query) throws IOException {
        switch (method + " " + (path.startsWith("/topics/") ? "/topics/" : path)) {
            case "GET /user/profile":
                StubServer.respond(exchange, 200, profile(user).toString());
                return;
            case "PUT /user/profile":
                for (Map.Entry<String, JsonElement> e : parse(body).entrySet()) {
                    user.profile.add(e.getKey(), e.getValue());
                }
                user.profile.addProperty("updatedOn", now());
                StubServer.respond(exchange, 200, profile(user).toString());
                return;
            case "GET /app/attributes":
                StubServer.respond(exchange, user.app != null ? 200 : 404, user.app != null ? user.app.toString() : error("no app attributes"));
                return;
            case "PUT /app/attributes":
                user.app = parse(body);
                user.app.addProperty("updatedOn", now());
                StubServer.respond(exchange, 200, user.app.toString());
                return;
            case "DELETE /app/attributes":
                boolean had = user.app != null;
                user.app = null;
                StubServer.respond(exchange, had ? 200 : 404, had ? "{\"deleted\":true}" : error("no app attributes"));
                return;
            case "POST /events":
                JsonObject event = parse(body);
                event.addProperty("receivedOn", now());
                user.events.add(event);
                StubServer.respond(exchange, 201, "{\"status\":\"created\",\"count\":" + user.events.size() + "}");
                return;
            case "GET /events":
                StubServer.respond(exchange, 200, user.events.toString());
                return;
            case "POST /notifications/device":
                Map<String, String> form = query(body);
                if (form.get("device_id") == null) {
                    StubServer.respond(exchange, 400, error("device_id missing"));
                    return;
                }
                user.pushDevice = new JsonObject();
                user.pushDevice.addProperty("os", form.get("os"));
                user.pushDevice.addProperty("device_id", form.get("device_id"));
                StubServer.respond(exchange, 200, user.pushDevice.toString());
                return;
            case "GET /notifications/device":
                StubServer.respond(exchange, user.pushDevice != null ? 200 : 404,
                        user.pushDevice != null ? user.pushDevice.toString() : error("push not enabled"));
                return;
            case "DELETE /notifications/device":
                boolean enabled = user.pushDevice != null;
                user.pushDevice = null;
                StubServer.respond(exchange, enabled ? 200 : 404, enabled ? "{\"enabled\":false}" : error("push not enabled"));
                return;
            case "POST /notifications":
                JsonObject notification = parse(body);
                notification.addProperty("createdOn", now());
                user.notifications.add(notification);
                StubServer.respond(exchange, 201, notification.toString());
                return;
            case "GET /notifications":
                int limit = parseInt(query.get("limit"), user.notifications.size());
                JsonArray latest = new JsonArray();
                for (int i = Math.max(0, user.notifications.size() - limit); i < user.notifications.size(); i++) {
                    latest.add(user.notifications.get(i));
                }
                StubServer.respond(exchange, 200, latest.toString());
                return;
            case "POST /topics/":
            case "DELETE /topics/":
                String topic = path.substring("/topics/".length());
                JsonElement name = new com.google.gson.JsonPrimitive(topic);
                boolean subscribed = user.topics.contains(name);
                if (method.equals("POST")) {
                    if (!subscribed) user.topics.add(name);
                } else {
                    user.topics.remove(name);
                }
                StubServer.respond(exchange, method.equals("POST") || subscribed ? 200 : 404, "{\"topics\":" + user.topics + "}");
                return;
            default:
                StubServer.respond(exchange, 404, error("unknown endpoint " + method + " " + path));
        }
    }

    private void auth(HttpExchange exchange, String secret, String body, boolean create) throws IOException {
        JsonObject request = parse(body);
        String deviceId = request.has("deviceId") && !request.get("deviceId").isJsonNull() ? request.get("deviceId").getAsString() : null;
        if (deviceId == null || deviceId.isEmpty()) {
            StubServer.respond(exchange, 400, error("deviceId missing"));
            return;
        }
        String key = secret + "\n" + deviceId;
        User user = users.get(key);
        boolean isNew = user == null;
        if (isNew) {
            user = new User();
            users.put(key, user);
        }
        synchronized (user) {
            if (request.has("user") && request.get("user").isJsonObject() && (isNew || create)) {
                for (Map.Entry<String, JsonElement> e : request.getAsJsonObject("user").entrySet()) {
                    user.profile.add(e.getKey(), e.getValue());
                }
            }
            if (request.has("app") && request.get("app").isJsonObject()) {
                JsonObject app = request.getAsJsonObject("app");
                if (user.app == null) {
                    user.app = app;
                    user.app.addProperty("createdOn", now());
                } else {
                    for (Map.Entry<String, JsonElement> e : app.entrySet()) {
                        user.app.add(e.getKey(), e.getValue());
                    }
                }
                user.app.addProperty("updatedOn", now());
            }
            JsonObject response = new JsonObject();
            response.add("token", issueTokens(user));
            if (user.app != null) response.add("app", user.app);
            response.add("user", profile(user));
            String config = appConfigs.get(secret);
            if (config != null) response.add("appConfig", JsonParser.parseString(config));
            StubServer.respond(exchange, create && isNew ? 201 : 200, response.toString());
        }
    }

    private void refresh(HttpExchange exchange, String body) throws IOException {
        JsonObject request = parse(body);
        String refreshToken = request.has("refresh_token") ? request.get("refresh_token").getAsString() : null;
        User user = refreshToken != null ? refreshTokens.get(refreshToken) : null;
        if (user == null) {
            StubServer.respond(exchange, 403, error("invalid refresh token"));
            return;
        }
        accessTokens.values().removeIf(t -> t.user == user);
        JsonObject response = new JsonObject();
        response.add("token", issueTokens(user));
        StubServer.respond(exchange, 200, response.toString());
    }

    private void referrer(HttpExchange exchange, Map<String, String> query) throws IOException {
        String androidId = query.get("android_id");
        if (androidId == null || androidId.isEmpty() || !"INSTALL_REFERRER".equals(query.get("app_name"))) {
            StubServer.respond(exchange, 400, error("android_id and app_name=INSTALL_REFERRER needed"));
            return;
        }
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> e : query.entrySet()) {
            record.addProperty(e.getKey(), e.getValue());
        }
        record.addProperty("receivedOn", now());
        referrers.computeIfAbsent(androidId, k -> new JsonArray()).add(record);
        StubServer.respond(exchange, 200, "{\"status\":\"recorded\"}");
    }

    private JsonObject issueTokens(User user) {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, new Token(user));
        refreshTokens.put(refresh, user);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("refresh_token", refresh);
        token.addProperty("expiry", System.currentTimeMillis() + ACCESS_TOKEN_TTL_MS);
        token.addProperty("custom_token", "custom-" + user.id);
        return token;
    }

    private User authorize(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) return null;
        Token token = accessTokens.get(header.substring("Basic ".length()).trim());
        if (token == null) return null;
        if (System.currentTimeMillis() - token.issued > ACCESS_TOKEN_TTL_MS) {
            accessTokens.values().remove(token);
            return null;
        }
        return token.user;
    }

    private static JsonObject profile(User user) {
        JsonObject profile = user.profile.deepCopy();
        profile.addProperty("nordedexId", user.id);
        profile.addProperty("createdOn", user.created);
        if (!profile.has("updatedOn")) profile.addProperty("updatedOn", user.created);
        return profile;
    }

    static JsonObject parse(String body) {
        try {
            JsonElement e = JsonParser.parseString(body == null || body.isEmpty() ? "{}" : body);
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                map.put(k, v);
            }
        }
        return map;
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String now() {
        return java.time.Instant.now().toString();
    }

    static String error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o.toString();
    }
}
