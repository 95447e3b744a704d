package in.co.cc.nsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The game's C# calls into NAZARASDK against the stand-in game backend. */
@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    private static final String GATEWAY = "https://gateway.example/api/v1";
    private Application app;
    private android.app.Activity activity;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        activity = Host.launch().get();
    }

    private void login() throws Exception {
        Host.Reply login = new Host.Reply();
        NAZARASDK.Api.apiInit(login::set);
        assertTrue(login.await("login").body, login.ok);
    }

    @Test
    public void loginThenProfileUpdateAndFetch() throws Exception {
        Host.Reply login = new Host.Reply();
        NAZARASDK.Api.apiInit(login::set);
        assertTrue(login.await("login").body, login.ok);
        assertTrue(NAZARASDK.Util.isApiInited());

        NAZARASDK.User.updateFirstName("Asha");
        NAZARASDK.User.updateCity("Pune");
        Host.Reply update = new Host.Reply();
        NAZARASDK.Api.updateUserDetails(update::set);
        assertTrue(update.await("profile update").body, update.ok);

        NAZARASDK.User.updateCity("stale");
        Host.Reply fetch = new Host.Reply();
        NAZARASDK.Api.getUserProfile(fetch::set);
        assertTrue(fetch.await("profile fetch").ok);
        assertEquals("Asha", new JSONObject(fetch.body).getString("firstName"));
        assertEquals("Pune", NAZARASDK.User.getCity());
    }

    @Test
    public void expiredTokenIsRefreshedAndTheRequestReplayed() throws Exception {
        login();
        PreferenceUtils.saveAccessToken(app, "expired-token");
        Host.Reply fetch = new Host.Reply();
        NAZARASDK.Api.getUserProfile(fetch::set);
        assertTrue(fetch.await("replayed fetch").body, fetch.ok);
        assertNotEquals("expired-token", PreferenceUtils.getAccessToken(app));

        // two requests that meet an expired token both refresh and are replayed
        PreferenceUtils.saveAccessToken(app, "expired-token");
        Host.Reply first = new Host.Reply();
        Host.Reply second = new Host.Reply();
        NAZARASDK.Api.getUserProfile(first::set);
        NAZARASDK.Api.getUserProfile(second::set);
        assertTrue(first.await("first replayed fetch").body, first.ok);
        assertTrue(second.await("second replayed fetch").body, second.ok);

        // a refresh token the server doesn't know: the request's own observer hears the failure
        PreferenceUtils.saveAccessToken(app, "expired-token");
        PreferenceUtils.saveRefreshToken(app, "unknown-refresh-token");
        Host.Reply refused = new Host.Reply();
        NAZARASDK.Api.getUserProfile(refused::set);
        assertFalse(refused.await("refused fetch").ok);
    }

    @Test
    public void appAttributesSetGetDelete() throws Exception {
        login();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("level", "12");
        NAZARASDK.App.updateAdditionalParams(attributes);
        Host.Reply update = new Host.Reply();
        NAZARASDK.Api.updateAppAttributes(update::set);
        assertTrue(update.await("attributes update").body, update.ok);

        Host.Reply get = new Host.Reply();
        NAZARASDK.Api.getAppAttributes(get::set);
        assertTrue(get.await("attributes get").ok);
        assertEquals("12", new JSONObject(get.body).getJSONObject("additionalAttributes").getString("level"));

        Host.Reply delete = new Host.Reply();
        NAZARASDK.Api.deleteAppAttributes(delete::set);
        assertTrue(delete.await("attributes delete").ok);
        Host.Reply gone = new Host.Reply();
        NAZARASDK.Api.getAppAttributes(gone::set);
        assertFalse(gone.await("attributes get after delete").ok);
    }

    @Test
    public void appDetailsSavedBeforeARestartAreKept() throws Exception {
        login();
        NAZARASDK.App.updateAppName("play");
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("stage", "12");
        NAZARASDK.App.updateAdditionalParams(attributes);

        // a new process: the SDK's singletons are gone and the app starts again (setting its version)
        Host.device(app);
        app.onCreate();
        assertEquals("play", NAZARASDK.App.getAppName());
        Host.Reply update = new Host.Reply();
        NAZARASDK.Api.updateAppAttributes(update::set);
        JSONObject stored = new JSONObject(update.await("attributes update").body);
        assertEquals("12", stored.getJSONObject("additionalAttributes").getString("stage"));
    }

    @Test
    public void userAttributesFromTheServerKeepTheirTypeWhenTheGameAddsOne() throws Exception {
        login();
        String[] auth = {"x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(app),
                "Authorization", "Basic " + PreferenceUtils.getAccessToken(app)};
        Host.http("PUT", GATEWAY + "/user/profile", "{\"additionalAttributes\":{\"level\":5,\"zone\":\"b\"}}", auth);
        Host.Reply fetch = new Host.Reply();
        NAZARASDK.Api.getUserProfile(fetch::set);
        assertTrue(fetch.await("profile fetch").ok);

        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("coins", "9");
        NAZARASDK.User.updateAdditionalParams(attributes);
        Host.Reply update = new Host.Reply();
        NAZARASDK.Api.updateUserDetails(update::set);
        assertTrue(update.await("profile update").body, update.ok);
        JSONObject sent = new JSONObject(Host.http("GET", GATEWAY + "/user/profile", null, auth)).getJSONObject("additionalAttributes");
        // the SDK's Gson body nests an org.json object's entries under "nameValuePairs"
        if (sent.has("nameValuePairs")) sent = sent.getJSONObject("nameValuePairs");
        assertEquals(5, sent.get("level"));
        assertEquals("b", sent.get("zone"));
        assertEquals("9", sent.get("coins"));
    }

    @Test
    public void offlineRequestIsQueuedAndSentBySyncServiceOnceOnline() throws Exception {
        login();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        NAZARASDK.User.updateCity("Goa");
        NAZARASDK.Api.updateUserDetails();
        HashMap<String, String> attributes = new HashMap<>();
        attributes.put("level", "7");
        NAZARASDK.App.updateAdditionalParams(attributes);
        NAZARASDK.Api.updateAppAttributes();
        Host.settle(500);
        assertEquals(2, MySQLiteHelper.getInstance(app).getAllRequest().size());

        Host.online();
        NAZARASDK.Event.event(NAZARASDK.Event.getEventBuilder().setName("level_up").setType("game").setAction("won").build());
        Host.await("queue drained", () -> MySQLiteHelper.getInstance(app).getAllRequest() == null);

        Host.Reply fetch = new Host.Reply();
        NAZARASDK.Api.getUserProfile(fetch::set);
        assertEquals("Goa", new JSONObject(fetch.await("profile fetch").body).getString("city"));
        Host.Reply get = new Host.Reply();
        NAZARASDK.Api.getAppAttributes(get::set);
        assertEquals("7", new JSONObject(get.await("attributes get").body).getJSONObject("additionalAttributes").getString("level"));
    }

    @Test
    public void customEventsArePostedOnceEach() throws Exception {
        login();
        for (int stars = 1; stars <= 3; stars++) {
            JSONObject data = new JSONObject().put("stars", stars);
            NAZARASDK.Event.event(NAZARASDK.Event.getEventBuilder().setName("level_complete").setType("game").setData(data).build());
        }
        Host.await("event queue drained", () -> MySQLiteHelper.getInstance(app).getAllRequest() == null);
        Host.settle(300);

        JSONArray events = new JSONArray(Host.http("GET", GATEWAY + "/events", null,
                "x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(app),
                "Authorization", "Basic " + PreferenceUtils.getAccessToken(app)));
        StringBuilder stars = new StringBuilder();
        for (int i = 0; i < events.length(); i++) {
            if (events.getJSONObject(i).getString("name").equals("level_complete"))
                stars.append(events.getJSONObject(i).getJSONObject("data").getInt("stars"));
        }
        assertEquals("123", stars.toString());
    }

    @Test
    public void pushIsEnabledWithTheBackendAtLoginAndDisabledOnRequest() throws Exception {
        Host.await("FCM token", () -> !NAZARASDK.FirebaseNSDK.getFCMTokenId().isEmpty());
        login();
        Host.await("push enabled", () -> SPManager.getInstance(app).getEnabledNotification());
        String device = GATEWAY + "/notifications/device";
        String[] auth = {"x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(app),
                "Authorization", "Basic " + PreferenceUtils.getAccessToken(app)};
        assertEquals(NAZARASDK.FirebaseNSDK.getFCMTokenId(),
                new JSONObject(Host.http("GET", device, null, auth)).getString("device_id"));

        NAZARASDK.FirebaseNSDK.disable();
        Host.await("push disabled", () -> {
            try {
                Host.http("GET", device, null, auth);
                return false;
            } catch (java.io.IOException e) {
                return e.getMessage().startsWith("404");
            }
        });
    }

    @Test
    public void unityHelpersReadTheConfigTheServerSentAtLogin() throws Exception {
        String secret = PreferenceUtils.getNordedexSecret(app);
        Host.http("PUT", GATEWAY + "/app/config",
                "{\"leaderboard\":[{\"id\":\"lb-7\",\"name\":\"weekly\",\"title\":\"Weekly stars\"}],\"game\":{\"lives\":3,\"speed\":1.5}}",
                "x-nordedex-app-secret-key", secret);
        try {
            login();
        } finally {
            Host.http("DELETE", GATEWAY + "/app/config", null, "x-nordedex-app-secret-key", secret);
        }
        assertEquals("{\"lives\":3,\"speed\":1.5}", NAZARASDK.AppConfig.getGameConfig());
        assertEquals("lb-7", NAZARASDK.AppConfig.getLeaderboradID("weekly"));
        assertEquals("Weekly stars", NAZARASDK.AppConfig.getLeaderboradTitle("lb-7"));
        assertEquals(null, NAZARASDK.AppConfig.getLeaderboradTitle("weekly"));
        assertEquals(0, NAZARASDK.Util.getLifeTimeDay());
    }

    @Test
    public void installReferrerIsSentOnce() throws Exception {
        app.sendBroadcast(new android.content.Intent("com.android.vending.INSTALL_REFERRER")
                .setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=google-play&utm_medium=cpc&utm_campaign=spring"));
        Host.settle(200);
        NAZARASDK.Acquisition.setSource(true);
        String referrers = GATEWAY + "/install/referrers?android_id=" + NAZARASDK.Util.getUserId();
        int before = new JSONArray(Host.http("GET", referrers, null)).length();

        NAZARASDK.sdkInstallReferrer();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Host.await("referrer recorded", () -> {
            try {
                return new JSONArray(Host.http("GET", referrers, null)).length() == before + 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        JSONArray sent = new JSONArray(Host.http("GET", referrers, null));
        JSONObject record = sent.getJSONObject(sent.length() - 1);
        assertEquals("google-play", record.getString("utm_source"));
        assertEquals("spring", record.getString("utm_campaign"));
        assertEquals(NAZARASDK.Util.getCurrentDate(), record.getString("date"));

        NAZARASDK.sdkInstallReferrer();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(4));
        Host.settle(500);
        assertEquals(before + 1, new JSONArray(Host.http("GET", referrers, null)).length());
    }

    @Test
    public void referralFromTheServersConfigSharesTheReferralLinkAndEarnsItsPoints() throws Exception {
        String secret = PreferenceUtils.getNordedexSecret(app);
        Host.http("PUT", GATEWAY + "/app/config", "{\"firebase_referral\":{\"enable_new\":true,\"show_log\":true,"
                        + "\"link_domain\":\"cbjr2.page.link\",\"package_name\":\"com.nordedex.cbjr2\","
                        + "\"play_store_url\":\"https://play.google.com/store/apps/details?id=com.nordedex.cbjr2\","
                        + "\"utm_source\":\"referral\",\"referral_points\":\"50\",\"share_via\":\"other\","
                        + "\"referral_base_url\":\"https://referral.example\",\"title\":\"Play with me\",\"message\":\"Join me\"}}",
                "x-nordedex-app-secret-key", secret);
        try {
            login();
        } finally {
            Host.http("DELETE", GATEWAY + "/app/config", null, "x-nordedex-app-secret-key", secret);
        }
        assertTrue(NAZARASDK.ReferralFirebaseModule.isReferralAvailable());
        // a friend's device saved the referral of this player's code; the check finds it and earns its points
        String code = NAZARASDK.ReferralFirebaseModule.getUniqueReferrerCode();
        Host.http("POST", "https://referral.example/NZReferral/save",
                "referral_code=" + code + "&device_id=friend-device&package_id=com.nordedex.cbjr2&points=50");
        NAZARASDK.ReferralFirebaseModule.init(activity);
        Host.await("referral points", () -> NAZARASDK.ReferralFirebaseModule.getTotalReferralPoints() == 50);
        NAZARASDK.ReferralFirebaseModule.shareApp();
        Host.settle(200);

        android.content.Intent chooser = shadowOf(activity).getNextStartedActivity();
        android.content.Intent send = chooser.getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        String text = send.getStringExtra(android.content.Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Join me\nhttps://cbjr2.page.link/?link="));
        String link = android.net.Uri.parse(text.substring(text.indexOf('\n') + 1)).getQueryParameter("link");
        assertTrue(text, link.endsWith("?referralCode=" + NAZARASDK.ReferralFirebaseModule.getUniqueReferrerCode()));
    }
}
