package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

/**
 * Stand-in for the video-ad SDK's settings server https://sdk.example/settings
 * (ads.settings.SettingsManager). PUT /settings/BUNDLE stores the settings JSON of an app, DELETE
 * removes it; GET /settings?bundle=BUNDLE&amp;... returns it (404 when none was stored) and records the
 * request's query; GET /settings-log lists the recorded queries.
 */
public class SdkSettingsService implements HttpHandler {
    private final Map<String, String> settings = new ConcurrentHashMap<>();
    private final List<String> log = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (exchange.getRequestMethod().equals("PUT") && path.startsWith("/settings/")) {
            settings.put(path.substring("/settings/".length()), StubServer.body(exchange));
            StubServer.respond(exchange, 200, null);
        } else if (exchange.getRequestMethod().equals("DELETE") && path.startsWith("/settings/")) {
            StubServer.respond(exchange, settings.remove(path.substring("/settings/".length())) != null ? 200 : 404, null);
        } else if (path.equals("/settings-log")) {
            synchronized (log) {
                StubServer.respond(exchange, 200, new JSONArray(log).toString());
            }
        } else if (path.equals("/settings")) {
            String query = exchange.getRequestURI().getQuery();
            synchronized (log) {
                log.add(query);
            }
            String bundle = null;
            for (String pair : query != null ? query.split("&") : new String[0]) {
                if (pair.startsWith("bundle=")) {
                    bundle = pair.substring("bundle=".length());
                }
            }
            String stored = bundle != null ? settings.get(bundle) : null;
            StubServer.respond(exchange, stored != null ? 200 : 404, stored);
        } else {
            StubServer.respond(exchange, 404, null);
        }
    }
}
