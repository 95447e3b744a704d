package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Zapr data SDK server https://datasdk.example/v1 (app.config.SyncServerHandler
 * and ConfigHandler):
 * POST /v1/register issues a device id for the package and Android id (the same id again for a
 * device already registered) and answers {device_id};
 * POST /v1/sync keeps the sync report of a registered device (401 for an unknown device id);
 * POST /v1/config?device_id= sets the device's config (the operator's side), GET returns it
 * ({} until one is set, 401 for an unknown device);
 * GET /v1/register?device_id= and /v1/sync?device_id= return what the device sent.
 */
public class DataSdkService implements HttpHandler {
    private final Map<String, String> deviceIds = new HashMap<>();
    private final Map<String, JSONObject> registrations = new HashMap<>();
    private final Map<String, List<JSONObject>> syncs = new HashMap<>();
    private final Map<String, JSONObject> configs = new HashMap<>();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        Map<String, String> query = AnalyticsLogService.query(exchange.getRequestURI().getRawQuery());
        try {
            if ("POST".equals(method) && "/v1/register".equals(path)) {
                JSONObject body = new JSONObject(StubServer.body(exchange));
                String packageName = body.optString("package");
                if (packageName.isEmpty()) {
                    StubServer.respond(exchange, 400, new JSONObject().put("error", "package missing").toString());
                    return;
                }
                String deviceId = deviceIds.computeIfAbsent(packageName + "/" + body.optString("android_id"),
                        k -> UUID.randomUUID().toString());
                registrations.put(deviceId, body);
                StubServer.respond(exchange, 200, new JSONObject().put("device_id", deviceId).toString());
            } else if ("POST".equals(method) && "/v1/sync".equals(path)) {
                JSONObject body = new JSONObject(StubServer.body(exchange));
                String deviceId = body.optString("device_id");
                if (!registrations.containsKey(deviceId)) {
                    StubServer.respond(exchange, 401, new JSONObject().put("error", "unknown device").toString());
                    return;
                }
                List<JSONObject> list = syncs.computeIfAbsent(deviceId, k -> new ArrayList<>());
                list.add(body);
                StubServer.respond(exchange, 200, new JSONObject().put("syncs", list.size()).toString());
            } else if ("/v1/config".equals(path)) {
                String deviceId = query.get("device_id");
                if (!registrations.containsKey(deviceId)) {
                    StubServer.respond(exchange, 401, new JSONObject().put("error", "unknown device").toString());
                } else if ("POST".equals(method) || "PUT".equals(method)) {
                    JSONObject config = new JSONObject(StubServer.body(exchange));
                    configs.put(deviceId, config);
                    StubServer.respond(exchange, 200, config.toString());
                } else {
                    JSONObject config = configs.get(deviceId);
                    StubServer.respond(exchange, 200, config != null ? config.toString() : "{}");
                }
            } else if ("GET".equals(method) && "/v1/register".equals(path)) {
                JSONObject registration = registrations.get(query.get("device_id"));
                StubServer.respond(exchange, registration != null ? 200 : 404, registration != null ? registration.toString() : null);
            } else if ("GET".equals(method) && "/v1/sync".equals(path)) {
                List<JSONObject> list = syncs.get(query.get("device_id"));
                StubServer.respond(exchange, list != null ? 200 : 404, list != null ? new JSONArray(list).toString() : null);
            } else {
                StubServer.respond(exchange, 404, null);
            }
        } catch (Exception e) {
            StubServer.respond(exchange, 400, "{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}");
        }
    }
}
