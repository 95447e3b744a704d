package stubserver;

import static stubserver.GatewayService.error;
import static stubserver.GatewayService.parse;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the rewards server at rewards.example (com.nordedex.rewardsmodule, live path
 * /api/v1/playon/rewards and staging path /staging/api/v1/playon/rewards). A game's campaigns are
 * put at .../campaigns/{gameKey} as {"campaigns":[{"scope","type","start","end","winners",
 * "rewards","levels":[{"level_id","target","reward"}]}]} (times in epoch ms) and read back with
 * GET. Scores, player profiles and winner details are kept per game from what is posted;
 * leaderboards rank the best score of each player; a player is a winner of a campaign when ranked
 * within its "winners" count, and a level winner when a score posted for the level reaches the
 * level's target. The subscription server (a config's subscriptionURL, here
 * https://rewards.example/api/v1/subscription) keeps the subscriptions posted to /add (form
 * fields email, subscription_id, purchase_token, package_name, ...; a purchase token is taken once,
 * again it answers "Duplicate Subscription") and answers GET /check?subscription_id=&email=
 * &package_name= with "Success" when that email holds that subscription for the package, else
 * "Subscription not Found"; a request without the x-nordedex-app-secret-key header or a needed
 * field gets "Failure". Any other path (the cross-promotion campaigns) behaves as StubServer.Store.
 */
public class RewardsService implements HttpHandler {

    private static final String[] PREFIXES = {"/api/v1/playon/rewards", "/staging/api/v1/playon/rewards"};
    private static final String SUBSCRIPTION = "/api/v1/subscription";

    private static final class Score {
        String scope, playerId, playerName, levelId;
        double score;
    }

    private static final class Game {
        JsonArray campaigns = new JsonArray();
        final List<Score> scores = new ArrayList<>();
        final Map<String, JsonObject> players = new ConcurrentHashMap<>();
        final Map<String, JsonObject> winnerDetails = new ConcurrentHashMap<>();
    }

    private final Map<String, Game> games = new ConcurrentHashMap<>();
    private final StubServer.Store store = new StubServer.Store();
    /** purchase token -> the posted subscription's fields */
    private final Map<String, Map<String, String>> subscriptions = new ConcurrentHashMap<>();

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        if (path.startsWith(SUBSCRIPTION + "/")) {
            subscription(exchange, path.substring(SUBSCRIPTION.length() + 1));
            return;
        }
        String rest = null;
        for (String prefix : PREFIXES) {
            if (path.startsWith(prefix + "/")) rest = path.substring(prefix.length() + 1);
        }
        if (rest == null) {
            store.handle(exchange);
            return;
        }
        String[] p = rest.split("/");
        // each segment is decoded on its own, so an encoded '/' stays inside its id
        for (int i = 0; i < p.length; i++) p[i] = URLDecoder.decode(p[i].replace("+", "%2B"), StandardCharsets.UTF_8);
        String method = exchange.getRequestMethod();
        String body = StubServer.body(exchange);
        if (p.length < 2) {
            StubServer.respond(exchange, 404, error("unknown endpoint " + path));
            return;
        }
        Game game = games.computeIfAbsent(p[1], k -> new Game());
        synchronized (game) {
            route(exchange, game, method, p, body, exchange.getRequestURI().getQuery());
        }
    }

    private void route(HttpExchange exchange, Game game, String method, String[] p, String body, String query) throws IOException {
        switch (method + " " + p[0] + "/" + p.length) {
            case "PUT campaigns/2": {
                JsonObject o = parse(body);
                game.campaigns = o.has("campaigns") ? o.getAsJsonArray("campaigns") : new JsonArray();
                StubServer.respond(exchange, 200, body);
                return;
            }
            case "GET campaigns/2": {
                JsonArray current = new JsonArray();
                long now = System.currentTimeMillis();
                for (JsonElement c : game.campaigns) {
                    JsonObject o = c.getAsJsonObject();
                    if (time(o, "start", 0) <= now && now <= time(o, "end", Long.MAX_VALUE)) current.add(o);
                }
                StubServer.respond(exchange, 200, wrap("campaigns", current));
                return;
            }
            case "GET upcoming/2": {
                JsonArray upcoming = new JsonArray();
                for (JsonElement c : game.campaigns) {
                    if (time(c.getAsJsonObject(), "start", 0) > System.currentTimeMillis()) upcoming.add(c);
                }
                StubServer.respond(exchange, 200, wrap("campaigns", upcoming));
                return;
            }
            case "POST score/2": {
                JsonObject o = parse(body);
                Score s = new Score();
                s.scope = str(o, "scope");
                s.playerId = str(o, "player_id");
                s.playerName = str(o, "player_name");
                s.levelId = str(o, "level_id");
                try {
                    s.score = Double.parseDouble(str(o, "score"));
                } catch (RuntimeException e) {
                    StubServer.respond(exchange, 400, error("score is not a number"));
                    return;
                }
                if (s.scope == null || s.playerId == null) {
                    StubServer.respond(exchange, 400, error("scope and player_id needed"));
                    return;
                }
                game.scores.add(s);
                JsonObject r = new JsonObject();
                r.addProperty("status", "Success");
                r.addProperty("rank", rank(game, s.scope, s.playerId));
                StubServer.respond(exchange, 201, r.toString());
                return;
            }
            case "GET leaderboard/3": {
                JsonObject r = new JsonObject();
                JsonObject campaign = campaign(game, p[2]);
                if (campaign != null && campaign.has("rewards")) r.add("rewards", campaign.get("rewards"));
                r.add("leaderboard", leaderboard(game, p[2]));
                StubServer.respond(exchange, 200, r.toString());
                return;
            }
            case "GET levelrewards/3": {
                JsonObject campaign = campaign(game, p[2]);
                if (campaign == null) {
                    StubServer.respond(exchange, 404, error("no campaign " + p[2]));
                    return;
                }
                StubServer.respond(exchange, 200, wrap("levels", campaign.has("levels") ? campaign.getAsJsonArray("levels") : new JsonArray()));
                return;
            }
            case "POST player/2": {
                JsonObject o = parse(body);
                String playerId = str(o, "player_id");
                if (playerId == null) {
                    StubServer.respond(exchange, 400, error("player_id needed"));
                    return;
                }
                game.players.put(playerId, o);
                StubServer.respond(exchange, 201, o.toString());
                return;
            }
            case "GET player/3": {
                JsonObject o = game.players.get(p[2]);
                StubServer.respond(exchange, o != null ? 200 : 404, o != null ? o.toString() : error("no player " + p[2]));
                return;
            }
            case "POST winnerdetails/2": {
                JsonObject o = parse(body);
                String playerId = str(o, "player_id");
                String scope = str(o, "scope");
                if (playerId == null || scope == null || !isWinner(game, scope, playerId)) {
                    StubServer.respond(exchange, 403, error("not a winner"));
                    return;
                }
                game.winnerDetails.put(playerId, o);
                StubServer.respond(exchange, 201, o.toString());
                return;
            }
            case "GET winnerdetails/3": {
                JsonObject o = game.winnerDetails.get(p[2]);
                StubServer.respond(exchange, o != null ? 200 : 404, o != null ? o.toString() : error("no winner details"));
                return;
            }
            case "GET winner/3": {
                String scope = query != null && query.startsWith("scope=") ? query.substring("scope=".length()) : null;
                JsonArray won = new JsonArray();
                for (JsonElement c : game.campaigns) {
                    String s = str(c.getAsJsonObject(), "scope");
                    if (s != null && (scope == null || scope.equals(s)) && isWinner(game, s, p[2])) won.add(s);
                }
                JsonObject r = new JsonObject();
                r.addProperty("winner", won.size() > 0);
                r.add("campaigns", won);
                StubServer.respond(exchange, 200, r.toString());
                return;
            }
            case "GET levelwinner/5": {
                JsonObject r = new JsonObject();
                r.addProperty("winner", isLevelWinner(game, p[2], p[3], p[4]));
                StubServer.respond(exchange, 200, r.toString());
                return;
            }
            default:
                StubServer.respond(exchange, 404, error("unknown endpoint " + method + " " + String.join("/", p)));
        }
    }

    private synchronized void subscription(HttpExchange exchange, String endpoint) throws IOException {
        String method = exchange.getRequestMethod();
        String secret = exchange.getRequestHeaders().getFirst("x-nordedex-app-secret-key");
        Map<String, String> f = form("GET".equals(method) ? exchange.getRequestURI().getRawQuery() : StubServer.body(exchange));
        String email = f.get("email"), id = f.get("subscription_id"), pkg = f.get("package_name");
        boolean complete = secret != null && !secret.isEmpty() && email != null && id != null && pkg != null;
        if ("POST".equals(method) && "add".equals(endpoint)) {
            String token = f.get("purchase_token");
            if (!complete || token == null || token.isEmpty()) {
                StubServer.respond(exchange, 400, "Failure");
            } else if (subscriptions.putIfAbsent(token, f) != null) {
                StubServer.respond(exchange, 200, "Duplicate Subscription");
            } else {
                StubServer.respond(exchange, 200, "Added Successfully!");
            }
        } else if ("GET".equals(method) && "check".equals(endpoint)) {
            if (!complete) {
                StubServer.respond(exchange, 400, "Failure");
                return;
            }
            for (Map<String, String> s : subscriptions.values()) {
                if (email.equalsIgnoreCase(s.get("email")) && id.equals(s.get("subscription_id")) && pkg.equals(s.get("package_name"))) {
                    StubServer.respond(exchange, 200, "Success");
                    return;
                }
            }
            StubServer.respond(exchange, 200, "Subscription not Found");
        } else {
            StubServer.respond(exchange, 404, "Failure");
        }
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> fields = new ConcurrentHashMap<>();
        if (encoded == null) return fields;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    private static JsonArray leaderboard(Game game, String scope) {
        Map<String, Score> best = new ConcurrentHashMap<>();
        for (Score s : game.scores) {
            if (!scope.equals(s.scope)) continue;
            Score b = best.get(s.playerId);
            if (b == null || s.score > b.score) best.put(s.playerId, s);
        }
        List<Score> sorted = new ArrayList<>(best.values());
        sorted.sort((a, b) -> Double.compare(b.score, a.score));
        JsonArray list = new JsonArray();
        for (int i = 0; i < sorted.size(); i++) {
            JsonObject o = new JsonObject();
            o.addProperty("rank", i + 1);
            o.addProperty("player_id", sorted.get(i).playerId);
            o.addProperty("player_name", sorted.get(i).playerName);
            o.addProperty("score", sorted.get(i).score);
            list.add(o);
        }
        return list;
    }

    private static int rank(Game game, String scope, String playerId) {
        for (JsonElement e : leaderboard(game, scope)) {
            if (playerId.equals(e.getAsJsonObject().get("player_id").getAsString())) return e.getAsJsonObject().get("rank").getAsInt();
        }
        return 0;
    }

    private static boolean isWinner(Game game, String scope, String playerId) {
        JsonObject campaign = campaign(game, scope);
        int winners = campaign != null && campaign.has("winners") ? campaign.get("winners").getAsInt() : 0;
        int rank = rank(game, scope, playerId);
        return rank > 0 && rank <= winners;
    }

    private static boolean isLevelWinner(Game game, String scope, String playerId, String levelId) {
        JsonObject campaign = campaign(game, scope);
        if (campaign == null || !campaign.has("levels")) return false;
        for (JsonElement l : campaign.getAsJsonArray("levels")) {
            JsonObject level = l.getAsJsonObject();
            if (!levelId.equals(str(level, "level_id"))) continue;
            double target = level.has("target") ? level.get("target").getAsDouble() : 0;
            for (Score s : game.scores) {
                if (scope.equals(s.scope) && playerId.equals(s.playerId) && levelId.equals(s.levelId) && s.score >= target) return true;
            }
        }
        return false;
    }

    private static JsonObject campaign(Game game, String scope) {
        for (JsonElement c : game.campaigns) {
            if (scope.equals(str(c.getAsJsonObject(), "scope"))) return c.getAsJsonObject();
        }
        return null;
    }

    private static long time(JsonObject o, String key, long fallback) {
        return o.has(key) ? o.get(key).getAsLong() : fallback;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static String wrap(String key, JsonArray array) {
        JsonObject o = new JsonObject();
        o.add(key, array);
        return o.toString();
    }
}
