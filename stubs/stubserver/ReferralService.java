package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in for the referral server that the config's referral_base_url names, at
 * https://referral.example (ReferralManager's form posts to /NZReferral/...). The device of a
 * referred player saves its referral (referral_code of the one who shared, device_id, package_id,
 * points) at /NZReferral/save; the sharer's check at /NZReferral/ (referral_code) lists the saved
 * referrals of its code whose points it has not had yet; /NZReferral/update (id, referral_code)
 * marks one as had.
 */
public class ReferralService implements HttpHandler {

    private final JsonArray referrals = new JsonArray();

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = GatewayService.query(StubServer.body(exchange));
        String code = form.get("referral_code");
        if (path.endsWith("/NZReferral/save")) {
            if (code == null || form.get("device_id") == null || form.get("package_id") == null || form.get("points") == null) {
                StubServer.respond(exchange, 400, GatewayService.error("referral_code, device_id, package_id and points needed"));
                return;
            }
            JsonObject referral = new JsonObject();
            referral.addProperty("id", String.valueOf(referrals.size() + 1));
            for (String key : new String[]{"referral_code", "device_id", "package_id", "points"}) {
                referral.addProperty(key, form.get(key));
            }
            referral.addProperty("isreferral", false);
            referrals.add(referral);
            StubServer.respond(exchange, 200, "{\"status\":\"Done\"}");
        } else if (path.endsWith("/NZReferral/update")) {
            JsonObject referral = find(form.get("id"), code);
            boolean pending = referral != null && !referral.get("isreferral").getAsBoolean();
            if (pending) referral.addProperty("isreferral", true);
            StubServer.respond(exchange, 200, pending ? "{\"code\":\"200\",\"status\":\"Updated\"}"
                    : "{\"code\":\"409\",\"status\":\"Record already exists\"}");
        } else if (path.endsWith("/NZReferral/") || path.endsWith("/NZReferral")) {
            JsonArray pending = new JsonArray();
            for (int i = 0; i < referrals.size(); i++) {
                JsonObject referral = referrals.get(i).getAsJsonObject();
                if (referral.get("referral_code").getAsString().equals(code) && !referral.get("isreferral").getAsBoolean())
                    pending.add(referral);
            }
            StubServer.respond(exchange, 200, pending.size() > 0 ? pending.toString() : "{\"code\":\"200\",\"status\":\"No referral\"}");
        } else {
            StubServer.respond(exchange, 404, GatewayService.error("unknown path " + path));
        }
    }

    private JsonObject find(String id, String code) {
        for (int i = 0; i < referrals.size(); i++) {
            JsonObject referral = referrals.get(i).getAsJsonObject();
            if (referral.get("id").getAsString().equals(id) && referral.get("referral_code").getAsString().equals(code))
                return referral;
        }
        return null;
    }
}
