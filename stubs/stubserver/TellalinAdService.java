package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Tellalin ad server https://ads.tellalin.example (com.tellalin.sdk.net.AdServer).
 * <ul>
 * <li>PUT /v1/apps/APPID registers an app: {"securityKey", "networks": [...], "settings": {...}};
 * GET /v1/config?appId=APPID&securityKey=KEY answers its networks and settings (404 for an unknown
 * app, 401 for a wrong key).</li>
 * <li>PUT /v1/campaigns/APPID/FORMAT/REWARDED/SCREEN stores a campaign (FORMAT VIDEO or
 * INTERSTITIAL, REWARDED true or false); DELETE removes it.</li>
 * <li>POST /v1/campaign (the SDK's request) answers the stored campaign for its appId, format,
 * rewarded and screenName; 401 when the app is unknown or the security key does not match, 204
 * when there is no campaign. GET /v1/requests lists the requests received.</li>
 * <li>PUT /media/NAME stores a file, GET /media/NAME serves it.</li>
 * <li>Any GET under /t/, and /v1/shown and /v1/error, is a tracking ping: kept with its query and
 * answered 204; GET /v1/pings lists them in order.</li>
 * <li>POST /v1/feedback keeps a report; GET /v1/feedback lists them.</li>
 * </ul>
 */
public class TellalinAdService implements HttpHandler {
    private final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private final Map<String, String> campaigns = new ConcurrentHashMap<>();
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final List<String> pings = new CopyOnWriteArrayList<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<String> feedback = new CopyOnWriteArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (path.startsWith("/media/")) {
                if (method.equals("PUT")) {
                    media.put(path, bytes(exchange));
                    StubServer.respond(exchange, 200, null);
                } else {
                    serve(exchange, media.get(path));
                }
            } else if (path.startsWith("/v1/apps/") && method.equals("PUT")) {
                apps.put(path.substring("/v1/apps/".length()), new JSONObject(StubServer.body(exchange)));
                StubServer.respond(exchange, 200, null);
            } else if (path.equals("/v1/config")) {
                JSONObject app = apps.get(param(query, "appId"));
                if (app == null) {
                    StubServer.respond(exchange, 404, null);
                    return;
                }
                if (!app.optString("securityKey").equals(param(query, "securityKey"))) {
                    StubServer.respond(exchange, 401, "{\"error\":\"wrong security key\"}");
                    return;
                }
                JSONObject config = new JSONObject()
                        .put("networks", app.optJSONArray("networks") != null ? app.optJSONArray("networks") : new JSONArray())
                        .put("settings", app.optJSONObject("settings") != null ? app.optJSONObject("settings") : new JSONObject());
                StubServer.respond(exchange, 200, config.toString());
            } else if (path.startsWith("/v1/campaigns/")) {
                String key = path.substring("/v1/campaigns/".length());
                if (method.equals("DELETE")) {
                    StubServer.respond(exchange, campaigns.remove(key) != null ? 200 : 404, null);
                } else {
                    campaigns.put(key, StubServer.body(exchange));
                    StubServer.respond(exchange, 200, null);
                }
            } else if (path.equals("/v1/campaign") && method.equals("POST")) {
                String body = StubServer.body(exchange);
                requests.add(body);
                JSONObject request = new JSONObject(body);
                String appId = request.optString("appId");
                JSONObject app = apps.get(appId);
                if (app == null || !app.optString("securityKey").equals(request.optString("securityKey"))) {
                    StubServer.respond(exchange, 401, "{\"error\":\"unknown app or wrong security key\"}");
                    return;
                }
                String campaign = campaigns.get(appId + "/" + request.optString("format") + "/"
                        + request.optBoolean("rewarded") + "/" + request.optString("screenName"));
                StubServer.respond(exchange, campaign != null ? 200 : 204, campaign);
            } else if (path.equals("/v1/requests")) {
                StubServer.respond(exchange, 200, new JSONArray(requests).toString());
            } else if (path.equals("/v1/pings")) {
                StubServer.respond(exchange, 200, new JSONArray(pings).toString());
            } else if (path.equals("/v1/feedback")) {
                if (method.equals("POST")) {
                    feedback.add(StubServer.body(exchange));
                    StubServer.respond(exchange, 200, null);
                } else {
                    StubServer.respond(exchange, 200, new JSONArray(feedback).toString());
                }
            } else if (path.startsWith("/t/") || path.equals("/v1/shown") || path.equals("/v1/error")) {
                pings.add(query == null ? path : path + "?" + query);
                StubServer.respond(exchange, 204, null);
            } else {
                StubServer.respond(exchange, 404, null);
            }
        } catch (org.json.JSONException e) {
            StubServer.respond(exchange, 400, String.valueOf(e.getMessage()));
        }
    }

    private static String param(String query, String name) {
        if (query == null) return null;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name))
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static byte[] bytes(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private static void serve(HttpExchange exchange, byte[] file) throws IOException {
        if (file == null) {
            StubServer.respond(exchange, 404, null);
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(file);
        }
    }
}
