package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK event server https://sdkevents.example (app.diagnostics.EventReporter).
 * POST /debug or /crash stores the uploaded batch ({"common", "events": [...]}, gzip or plain) and
 * answers with the JSON array of the eventIds it kept; GET /debug or /crash returns the stored
 * batches as a JSON array.
 */
public class SdkEventsService implements HttpHandler {
    private final Map<String, List<JSONObject>> batches = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        List<JSONObject> stored = batches.computeIfAbsent(path, k -> new ArrayList<>());
        try {
            if (exchange.getRequestMethod().equals("POST")) {
                JSONObject batch = new JSONObject(body(exchange));
                JSONArray events = batch.getJSONArray("events");
                JSONArray ids = new JSONArray();
                for (int i = 0; i < events.length(); i++) {
                    ids.put(events.getJSONObject(i).getString("eventId"));
                }
                synchronized (stored) {
                    stored.add(batch);
                }
                StubServer.respond(exchange, 200, ids.toString());
            } else {
                synchronized (stored) {
                    StubServer.respond(exchange, 200, new JSONArray(stored).toString());
                }
            }
        } catch (JSONException e) {
            StubServer.respond(exchange, 400, e.getMessage());
        }
    }

    private static String body(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        try (InputStream raw = exchange.getRequestBody();
             InputStream in = "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(raw) : raw) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
