package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Zapr ad server https://asg.zapr.in (video-ad SDK, VideoAdLoader.postAdRequest).
 * <ul>
 * <li>PUT /media/NAME stores a media file, GET /media/NAME serves it.</li>
 * <li>PUT /zapr/ads/ADUNIT seeds the ad for an ad unit: {"crid", "media": "/media/NAME",
 * "duration": "HH:MM:SS" (optional, the VAST Duration), "clickThrough": URL (optional, the VAST
 * ClickThrough), "rewardedVideo": [...] (optional)}.</li>
 * <li>POST /zapr (the ad request, OpenRTB-like JSON) answers with {"id", "crid", "adm"} where adm
 * is the URL-encoded VAST document built from the seeded ad: its media file on this server and
 * impression/tracking URLs under /track. With no seeded ad for ext.adunitid it answers no-bid
 * {"id", "nbr": 3}. A gzip-encoded request body is unzipped. The last request for each ad unit
 * is kept: GET /zapr/requests/ADUNIT.</li>
 * <li>GET /track?ad=CRID&amp;event=E records a tracking ping; GET /zapr/pings lists them.</li>
 * </ul>
 */
public class AdServerService implements HttpHandler {
    private final Map<String, byte[]> media = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> ads = new ConcurrentHashMap<>();
    private final Map<String, String> requests = new ConcurrentHashMap<>();
    private final List<String> pings = new ArrayList<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                if (method.equals("PUT")) {
                    media.put(path, bytes(exchange));
                    StubServer.respond(exchange, 200, null);
                } else {
                    byte[] file = media.get(path);
                    if (file == null) {
                        StubServer.respond(exchange, 404, null);
                        return;
                    }
                    exchange.getResponseHeaders().set("Content-Type", "video/mp4");
                    exchange.sendResponseHeaders(200, file.length);
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(file);
                    }
                }
            } else if (path.startsWith("/zapr/ads/") && method.equals("PUT")) {
                ads.put(path.substring("/zapr/ads/".length()), new JSONObject(StubServer.body(exchange)));
                StubServer.respond(exchange, 200, null);
            } else if (path.startsWith("/zapr/requests/")) {
                String request = requests.get(path.substring("/zapr/requests/".length()));
                StubServer.respond(exchange, request != null ? 200 : 404, request);
            } else if (path.equals("/zapr/pings")) {
                synchronized (pings) {
                    StubServer.respond(exchange, 200, new JSONArray(pings).toString());
                }
            } else if (path.equals("/track")) {
                synchronized (pings) {
                    pings.add(exchange.getRequestURI().getQuery());
                }
                StubServer.respond(exchange, 200, null);
            } else if (path.equals("/zapr") && method.equals("POST")) {
                JSONObject request = new JSONObject(new String(bytes(exchange), StandardCharsets.UTF_8));
                String adUnit = request.getJSONObject("ext").getString("adunitid");
                requests.put(adUnit, request.toString());
                StubServer.respond(exchange, 200, bid(request, ads.get(adUnit)).toString());
            } else {
                StubServer.respond(exchange, 404, null);
            }
        } catch (org.json.JSONException e) {
            StubServer.respond(exchange, 400, e.getMessage());
        }
    }

    private static JSONObject bid(JSONObject request, JSONObject ad) throws org.json.JSONException {
        JSONObject bid = new JSONObject();
        bid.put("id", request.getString("id"));
        if (ad == null) {
            bid.put("nbr", 3);
            bid.put("nbrdesc", "No ad for ad unit");
            return bid;
        }
        String crid = ad.getString("crid");
        String base = "https://asg.zapr.in";
        String track = base + "/track?ad=" + crid + "&amp;event=";
        StringBuilder vast = new StringBuilder();
        vast.append("<VAST version=\"3.0\"><Ad id=\"").append(crid).append("\"><InLine>")
                .append("<AdSystem>stubserver</AdSystem><AdTitle>").append(crid).append("</AdTitle>")
                .append("<Impression><![CDATA[").append(base).append("/track?ad=").append(crid)
                .append("&event=impression]]></Impression>")
                .append("<Creatives><Creative><Linear>");
        if (ad.has("duration")) {
            vast.append("<Duration>").append(ad.getString("duration")).append("</Duration>");
        }
        vast.append("<TrackingEvents>");
        for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete"}) {
            vast.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append("</Tracking>");
        }
        vast.append("</TrackingEvents>");
        if (ad.has("clickThrough")) {
            vast.append("<VideoClicks><ClickThrough><![CDATA[").append(ad.getString("clickThrough"))
                    .append("]]></ClickThrough></VideoClicks>");
        }
        vast.append("<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\">")
                .append(base).append(ad.getString("media"))
                .append("</MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>");
        bid.put("crid", crid);
        try {
            bid.put("adm", URLEncoder.encode(vast.toString(), "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        if (ad.has("rewardedVideo")) {
            bid.put("rewardedVideo", ad.getJSONArray("rewardedVideo"));
        }
        return bid;
    }

    /** The request body, unzipped when it was sent gzip-encoded. */
    private static byte[] bytes(HttpExchange exchange) throws IOException {
        String encoding = exchange.getRequestHeaders().getFirst("Content-Encoding");
        try (InputStream raw = exchange.getRequestBody();
             InputStream in = "gzip".equalsIgnoreCase(encoding) ? new GZIPInputStream(raw) : raw) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
