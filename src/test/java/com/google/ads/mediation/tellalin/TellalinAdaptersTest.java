package com.google.ads.mediation.tellalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.ads.fragment.AdFragment;
import com.tellalin.sdk.enums.PlayerState;
import com.tellalin.sdk.player.InterstitialVideoView;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** The Tellalin adapters as the Mobile Ads SDK drives them, against the local Tellalin ad server. */
@RunWith(RobolectricTestRunner.class)
public class TellalinAdaptersTest {
    private static final String SERVER = "https://ads.tellalin.example";
    private final List<String> events = new CopyOnWriteArrayList<>();

    static String http(String method, String url, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = c.getResponseCode();
        InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for the condition");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String pings() throws Exception {
        return new JSONArray(http("GET", SERVER + "/v1/pings", null)).toString().replace("\\/", "/");
    }

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        http("PUT", SERVER + "/v1/apps/app-1", new JSONObject().put("securityKey", "sec-1").toString());
        http("PUT", SERVER + "/media/clip.mp4", "not really a video");
    }

    private RewardedVideoAd rewardedAd(Activity host, String unit) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(host);
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewardedVideoAdLoaded() { events.add("loaded"); }
            public void onRewardedVideoAdOpened() { events.add("opened"); }
            public void onRewardedVideoStarted() { events.add("started"); }
            public void onRewardedVideoAdClosed() { events.add("closed"); }
            public void onRewarded(RewardItem reward) { events.add("rewarded " + reward.getType() + " " + reward.getAmount()); }
            public void onRewardedVideoAdLeftApplication() { events.add("left"); }
            public void onRewardedVideoAdFailedToLoad(int code) { events.add("failed " + code); }
            public void onRewardedVideoCompleted() { events.add("completed"); }
        });
        ad.loadAd(unit, new AdRequest.Builder().build());
        return ad;
    }

    @Test
    public void rewardedVideoIsCachedShownTrackedAndRewarded() throws Exception {
        JSONObject trackers = new JSONObject()
                .put("start", new JSONArray().put(SERVER + "/t/rv-start?o=[ASSETURI]"))
                .put("complete", new JSONArray().put(SERVER + "/t/rv-complete?at=[ADPLAYHEAD]"))
                .put("gratification", new JSONArray().put(SERVER + "/t/rv-gratify"))
                .put("close", new JSONArray().put(SERVER + "/t/rv-close?s=[VIDEO_PLAYBACK_STATUS]"));
        http("PUT", SERVER + "/v1/campaigns/app-1/VIDEO/true/Level1", new JSONObject()
                .put("offerId", "offer-7").put("vc", 5).put("skip", 3).put("videoTime", 10)
                .put("videoUrl", SERVER + "/media/clip.mp4").put("videoClickUrl", "https://brand.example/rv")
                .put("trackers", trackers).toString());
        StandInAdServer.setCustomEvent("rv-unit", TellalinCustomRewardedVideo.class.getName(), new JSONObject()
                .put("TELLALIN_APP_ID", "app-1").put("TELLALIN_SEC_KEY", "sec-1")
                .put("TELLALIN_SCREEN_NAME", "Level1").put("TELLALIN_REWARD_NAME", "gems").toString());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        RewardedVideoAd ad = rewardedAd(host, "rv-unit");
        waitUntil(() -> events.contains("loaded"));
        assertEquals("[loaded]", events.toString());

        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(host).getNextStartedActivity();
        assertEquals(TellalinAdActivity.class.getName(), shown.getComponent().getClassName());
        ActivityController<TellalinAdActivity> adController = Robolectric.buildActivity(TellalinAdActivity.class, shown).setup();
        TellalinAdActivity adActivity = adController.get();
        AdFragment fragment = (AdFragment) adActivity.getFragment(android.R.id.content);
        assertNotNull(fragment);
        InterstitialVideoView video = (InterstitialVideoView) fragment.getAdLayout().getTellalinVideoView();
        MediaPlayer player = new MediaPlayer();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        player.setDataSource("clip");
        video.onPrepared(player);
        // a click-through leaves for the browser; back from it the video plays on
        fragment.getAdLayout().getScreenLayout().getTellalinClickThroughView().performClick();
        assertEquals("https://brand.example/rv", shadowOf(adActivity).getNextStartedActivity().getDataString());
        adController.pause().windowFocusChanged(false).stop().restart().resume().windowFocusChanged(true);
        assertEquals(PlayerState.VIDEO_PLAYER_PLAY, video.getVideoPlayerState());
        video.onCompletion(player);
        waitUntil(() -> events.contains("closed"));

        assertEquals("[loaded, opened, started, rewarded gems 5, closed]", events.toString());
        assertTrue(adActivity.isFinishing());
        waitUntil(() -> {
            try {
                return pings().contains("/t/rv-close");
            } catch (Exception e) {
                return false;
            }
        });
        String sent = pings();
        assertTrue(sent, sent.contains("/t/rv-start?o=https%3A%2F%2Fads.tellalin.example%2Fmedia%2Fclip.mp4"));
        assertTrue(sent, sent.contains("/t/rv-gratify"));
        assertTrue(sent, sent.contains("/t/rv-complete?at="));
        assertTrue(sent, !sent.contains("[ADPLAYHEAD]"));
    }

    @Test
    public void interstitialAdapterFallsBackToAnInterstitialWhenNoVideoIsServed() throws Exception {
        http("PUT", SERVER + "/v1/campaigns/app-1/INTERSTITIAL/false/Lobby", new JSONObject().put("offerId", "int-1")
                .put("creativeType", "mraid").put("interstitialCreative", "<html><body>ad</body></html>").toString());
        StandInAdServer.setCustomEvent("int-unit", TellalinCustomInterstitial.class.getName(), new JSONObject()
                .put("TELLALIN_APP_ID", "app-1").put("TELLALIN_SEC_KEY", "sec-1").put("TELLALIN_SCREEN_NAME", "Lobby").toString());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        InterstitialAd ad = new InterstitialAd(host);
        ad.setAdUnitId("int-unit");
        ad.setAdListener(new AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(int code) { events.add("failed " + code); }
            public void onAdOpened() { events.add("opened"); }
            public void onAdClosed() { events.add("closed"); }
        });
        ad.loadAd(new AdRequest.Builder().build());
        waitUntil(() -> events.contains("loaded"));
        JSONArray requests = new JSONArray(http("GET", SERVER + "/v1/requests", null));
        StringBuilder asked = new StringBuilder();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = new JSONObject(requests.getString(i));
            if (request.optString("screenName").equals("Lobby")) asked.append(request.optString("format")).append(' ');
        }
        assertEquals("VIDEO INTERSTITIAL ", asked.toString());

        ad.show();
        shadowOf(Looper.getMainLooper()).idle();
        TellalinAdActivity adActivity = Robolectric.buildActivity(TellalinAdActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        WebView webView = ((TellalinMRAIDViewLayout) adActivity.getFragment(android.R.id.content).getView()).getWebView();
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mraid://close");
        waitUntil(() -> events.contains("closed"));
        assertEquals("[loaded, opened, closed]", events.toString());
    }

    @Test
    public void unknownAppOrEmptyScreenFailsToLoad() throws Exception {
        StandInAdServer.setCustomEvent("rv-bad", TellalinCustomRewardedVideo.class.getName(), new JSONObject()
                .put("TELLALIN_APP_ID", "app-1").put("TELLALIN_SEC_KEY", "wrong")
                .put("TELLALIN_SCREEN_NAME", "Nothing").toString());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        rewardedAd(host, "rv-bad");
        waitUntil(() -> events.size() > 0);
        assertEquals("[failed 3]", events.toString());
    }

    @Test
    public void interstitialWithoutSecretKeyFailsToLoad() throws Exception {
        StandInAdServer.setCustomEvent("int-nokey", TellalinCustomInterstitial.class.getName(), new JSONObject()
                .put("TELLALIN_APP_ID", "app-1").put("TELLALIN_SCREEN_NAME", "Lobby").toString());
        InterstitialAd ad = new InterstitialAd(Robolectric.buildActivity(Activity.class).setup().get());
        ad.setAdUnitId("int-nokey");
        ad.setAdListener(new AdListener() {
            public void onAdLoaded() { events.add("loaded"); }
            public void onAdFailedToLoad(int code) { events.add("failed " + code); }
        });
        ad.loadAd(new AdRequest.Builder().build());
        waitUntil(() -> events.size() > 0);
        assertEquals("[failed 3]", events.toString());
    }
}
