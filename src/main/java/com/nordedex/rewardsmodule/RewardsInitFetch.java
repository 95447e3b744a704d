package com.nordedex.rewardsmodule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.Settings;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The rewards module: fetches the game's reward campaigns when it is made, then posts scores and
 * player details and asks for rewards and winners on the rewards server (RMUtils' base URL), each
 * answer going to the caller's observer on the main thread. The player is the one last named in a
 * score or profile call (kept in preferences), or the device's ANDROID_ID before that.
 */
public class RewardsInitFetch {

    /**
     * One answer per request: success with the response text, or failure with the error text.
     */
    private interface Callback {
        void onResult(boolean success, String response);
    }

    private static final String PREFS = "nordedex_rewards_module";
    private static final String KEY_PLAYER_ID = "player_id";

    /**
     * Static, so every instance shares them, and whichever campaigns fetch finishes last
     * overwrites both. They are null and false until then.
     */
    private static String campaignsResponse;
    private static boolean campaignsAvailable;

    private final Context mContext;
    private final String mKey;
    private final RequestQueue mQueue;

    public RewardsInitFetch(Activity activity, String key) {
        this(activity, key, null);
    }

    public RewardsInitFetch(Activity activity, String key, final CampaignAvailabilityObserver observer) {
        // Only the application context is kept, so the queue and preferences never hold the
        // activity.
        mContext = activity.getApplicationContext();
        mKey = key;
        mQueue = Volley.newRequestQueue(mContext);
        // The campaigns fetch starts here, so each new instance fetches again.
        request(Request.Method.GET, "/campaigns/" + Uri.encode(mKey), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                campaignsResponse = success ? response : null;
                campaignsAvailable = success && hasCampaigns(response);
                RMUtils.log("campaigns available " + campaignsAvailable);
                // The observer gets the raw response even on failure, while campaignsResponse
                // stays null.
                if (observer != null)
                    observer.onCampaignAvailable(campaignsAvailable, response);
            }
        });
    }

    public static String getCampaignsResponse() {
        return campaignsResponse;
    }

    public static boolean isCampaignsAvailable() {
        return campaignsAvailable;
    }

    public void addPlayerProfileDetails(String playerId, String scope, String playerName, final AddPlayerProfileDetailsObserver observer) {
        // Stored before sending, so later winner and profile calls use this id even if the post
        // fails.
        setPlayerId(playerId);
        JSONObject body = body("player_id", playerId, "scope", scope, "player_name", playerName);
        request(Request.Method.POST, "/player/" + Uri.encode(mKey), body, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onPlayerProfileDetailsAdded(success, response);
            }
        });
    }

    public void submitScore(String scope, String playerId, String playerName, String score, ScorePostObserver observer) {
        // With no level id, the body has no level_id key.
        submitScore(scope, playerId, playerName, score, null, observer);
    }

    public void submitScore(String scope, String playerId, String playerName, String score, String levelId, final ScorePostObserver observer) {
        setPlayerId(playerId);
        JSONObject body = body("scope", scope, "player_id", playerId, "player_name", playerName, "score", score, "level_id", levelId);
        request(Request.Method.POST, "/score/" + Uri.encode(mKey), body, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onScorePosted(success, response);
            }
        });
    }

    public void getLeaderboardRewards(String scope, final LeaderboardRewardsObserver observer) {
        request(Request.Method.GET, "/leaderboard/" + Uri.encode(mKey) + "/" + Uri.encode(scope), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onLeaderboardRewards(success, response);
            }
        });
    }

    public void getLevelBaseRewards(String scope, final LevelBaseRewardsObserver observer) {
        request(Request.Method.GET, "/levelrewards/" + Uri.encode(mKey) + "/" + Uri.encode(scope), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onLevelBaseRewards(success, response);
            }
        });
    }

    public void submitWinnerRewardsDetails(String campaignId, String typeGame, String userName, String email, String mobile, final CheckWinnerDetailsSubmitted observer) {
        // The player is the stored id, or ANDROID_ID if none is stored. campaignId is sent as
        // scope.
        JSONObject body = body("player_id", getPlayerId(), "scope", campaignId, "type_game", typeGame,
                "user_name", userName, "email", email, "mobile", mobile);
        request(Request.Method.POST, "/winnerdetails/" + Uri.encode(mKey), body, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onWinnerDetailsSubmitted(success, response);
            }
        });
    }

    /** Asks whether this player's winner details have been submitted. */
    public void submitWinnerDetails(final CheckWinnerDetailsSubmitted observer) {
        request(Request.Method.GET, "/winnerdetails/" + Uri.encode(mKey) + "/" + Uri.encode(getPlayerId()), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onWinnerDetailsSubmitted(success, response);
            }
        });
    }

    public void checkIfUserIsWinner(final CheckIfWinnerObserver observer) {
        request(Request.Method.GET, "/winner/" + Uri.encode(mKey) + "/" + Uri.encode(getPlayerId()), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                // A failed request, or an answer without winner true, counts as not a winner.
                observer.onCheckIfWinner(success && isWinner(response), response);
            }
        });
    }

    public void isUserWinner(String scope, final IsWinnerObserver observer) {
        request(Request.Method.GET, "/winner/" + Uri.encode(mKey) + "/" + Uri.encode(getPlayerId()) + "?scope=" + Uri.encode(scope), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onIsWinner(success && isWinner(response), response);
            }
        });
    }

    /**
     * Uses the given playerId and does not store it, unlike the score and profile calls.
     */
    public void checkIfUserIsLevelBaseWinner(String scope, String playerId, String levelId, final LevelBaseWinnerObserver observer) {
        request(Request.Method.GET, "/levelwinner/" + Uri.encode(mKey) + "/" + Uri.encode(scope) + "/" + Uri.encode(playerId) + "/" + Uri.encode(levelId), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onLevelBaseWinner(success && isWinner(response), response);
            }
        });
    }

    public void getPlayerProfile(final GetPlayerProfileObserver observer) {
        request(Request.Method.GET, "/player/" + Uri.encode(mKey) + "/" + Uri.encode(getPlayerId()), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onPlayerProfile(success, response);
            }
        });
    }

    public void getUpcomingCampaigns(final UpcomingCampaignsObserver observer) {
        request(Request.Method.GET, "/upcoming/" + Uri.encode(mKey), null, new Callback() {
            @Override
            public void onResult(boolean success, String response) {
                observer.onUpcomingCampaigns(success, response);
            }
        });
    }

    private void request(int method, String path, final JSONObject body, final Callback callback) {
        final String url = RMUtils.getBaseUrl() + path;
        RMUtils.log("request " + url + (body != null ? " " + body : ""));
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                RMUtils.log("response " + url + " " + response);
                callback.onResult(true, response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse response = error.networkResponse;
                // The error body is decoded as UTF-8. With no HTTP response, as on a timeout or no
                // network, the error's own text is used.
                String message = response != null && response.data != null
                        ? new String(response.data, StandardCharsets.UTF_8) : String.valueOf(error);
                RMUtils.log("error " + url + " " + message);
                callback.onResult(false, message);
            }
        }) {
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                // GET calls pass null and send no body.
                return body != null ? body.toString().getBytes(StandardCharsets.UTF_8) : null;
            }
        };
        // Uncached, so repeated GETs always reach the server. The 30 s timeout with zero retries
        // means each POST is sent once.
        request.setShouldCache(false);
        request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        mQueue.add(request);
    }

    /**
     * Builds a JSON object from key, value pairs, dropping null values and ignoring a trailing
     * unpaired key. body("a", "1", "b", null, "c") gives {"a":"1"}.
     */
    private static JSONObject body(String... keyValues) {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (keyValues[i + 1] != null)
                    json.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            RMUtils.log("body: " + e.getMessage());
        }
        return json;
    }

    private static boolean hasCampaigns(String response) {
        try {
            // True only for a JSON object with a non-empty campaigns array. Anything unparsable
            // counts as none.
            JSONArray campaigns = new JSONObject(response).optJSONArray("campaigns");
            return campaigns != null && campaigns.length() > 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private static boolean isWinner(String response) {
        try {
            // A missing winner field, or an answer that is not JSON, counts as false.
            return new JSONObject(response).optBoolean("winner", false);
        } catch (JSONException e) {
            return false;
        }
    }

    private void setPlayerId(String playerId) {
        // Null or empty ids are ignored, keeping the last good one. apply() writes later but
        // updates the in-memory value at once, so getPlayerId sees it immediately.
        if (playerId != null && !playerId.isEmpty())
            prefs().edit().putString(KEY_PLAYER_ID, playerId).apply();
    }

    private String getPlayerId() {
        String playerId = prefs().getString(KEY_PLAYER_ID, null);
        // A stored id wins. ANDROID_ID is used only before any score or profile call has named a
        // player.
        return playerId != null ? playerId
                : Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private SharedPreferences prefs() {
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
