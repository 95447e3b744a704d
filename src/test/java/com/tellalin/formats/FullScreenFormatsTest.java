package com.tellalin.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebView;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.ads.fragment.CardAdFragment;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.ads.fragment.MraidAdFragment;
import com.tellalin.sdk.ads.fragment.VideoAdFragment;
import com.tellalin.sdk.ads.fragment.Video360AdFragment;
import com.tellalin.sdk.userinterface.view.layout.BaseAdLayout;
import com.tellalin.sdk.ads.fragment.VpaidFragment;
import com.tellalin.sdk.userinterface.view.layout.AdCampaignLayout;
import com.tellalin.sdk.userinterface.view.layout.EndCardLayout;
import com.tellalin.sdk.userinterface.view.layout.TellalinMRAIDViewLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The full-screen formats, each cached through TellalinAds and shown in TellalinAdActivity. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenFormatsTest {
    private final Events events = new Events().install();
    private Activity host;

    @Before
    public void setUp() throws Exception {
        Server.start();
        Server.put("/v1/apps/formats-app", "{\"securityKey\":\"formats-key\"}");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
    }

    static JSONObject trackers(String... events) throws Exception {
        JSONObject trackers = new JSONObject();
        for (String event : events) trackers.put(event, new JSONArray().put(Server.URL + "/t/" + event));
        return trackers;
    }

    /** Caches the campaign for the screen as an interstitial (or rewarded video) and shows it. */
    private TellalinAdActivity show(String screen, boolean rewardedVideo, JSONObject campaign) throws Exception {
        Server.put("/v1/campaigns/formats-app/" + (rewardedVideo ? "VIDEO/true/" : "INTERSTITIAL/false/") + screen,
                campaign.toString());
        host = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("formats-app", "formats-key", host);
        if (rewardedVideo) TellalinAds.VideoAd.cacheRewarded(screen);
        else TellalinAds.Interstitial.cacheNonRewarded(screen);
        Server.waitUntil(() -> events.has("cached " + screen));
        if (rewardedVideo) TellalinAds.VideoAd.showRewarded(screen);
        else TellalinAds.Interstitial.showNonRewarded(screen);
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(TellalinAdActivity.class, intent).setup().get();
    }

    private static Object field(Object owner, String name) {
        try {
            java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static WebView mraidWebView(TellalinAdActivity activity) {
        TellalinMRAIDViewLayout layout = (TellalinMRAIDViewLayout) activity.getFragment(android.R.id.content).getView();
        return layout.getWebView();
    }

    private static void navigate(WebView webView, String url) {
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mraidInterstitialShowsAndItsNativeActionsReachTheDevice() throws Exception {
        TellalinAdActivity activity = show("Mraid", false, new JSONObject().put("offerId", "mraid-1")
                .put("creativeType", "mraid").put("interstitialBaseUrl", Server.URL + "/")
                .put("interstitialCreative", "<html><head></head><body>ad</body></html>")
                .put("trackers", trackers("creativeView", "clickTracking", "close")));
        assertEquals(MraidAdFragment.class, activity.getFragment(android.R.id.content).getClass());
        WebView webView = mraidWebView(activity);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("<head><script type=\"text/javascript\">(function(w){if(w.mraid)"));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, Server.URL + "/");
        Server.waitUntil(() -> events.has("displayed Mraid"));
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("mraid._ready('interstitial'"));

        navigate(webView, "mraid://callTel?tel%3A5550100");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550100", dial.getDataString());

        navigate(webView, "mraid://open?https%3A%2F%2Fshop.example%2Fitem");
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://shop.example/item", open.getDataString());

        navigate(webView, "mraid://close");
        Server.waitUntil(() -> events.has("closed Mraid") && Server.pinged("/t/close")
                && Server.pinged("/t/creativeView") && Server.pinged("/t/clickTracking"));
        assertEquals("[cached Mraid, displayed Mraid, clicked Mraid, closed Mraid]", events.list.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void imageStartCardShowsItsCachedImageAndItsClickDials() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Server.http("PUT", "/media/card.png", png.toByteArray());
        JSONObject card = new JSONObject().put("cardType", 1).put("contentType", 1)
                .put("url", Server.URL + "/media/card.png").put("clickUrl", "tel:5550111")
                .put("trackers", trackers("startCardView", "startCardClick", "startCardClose"));
        TellalinAdActivity activity = show("Card", false, new JSONObject().put("offerId", "card-1")
                .put("creativeType", "mraid").put("interstitialCreative", "<html><body>ad</body></html>")
                .put("cards", new JSONArray().put(card)));
        assertEquals(CardAdFragment.class, activity.getFragment(android.R.id.content).getClass());
        EndCardLayout layout = (EndCardLayout) activity.getFragment(android.R.id.content).getView();
        Server.waitUntil(() -> events.has("displayed Card"));
        // the card's image was cached with its campaign, and the card shows that file
        AdCampaign shown = (AdCampaign) activity.getIntent().getSerializableExtra(TellalinAdActivity.AD_CAMPAIGN);
        assertTrue(new java.io.File(shown.getCard(1).getCachedPath(null)).exists());
        assertTrue(layout.getTellalinImgViewAd().getDrawable() != null);

        layout.getTellalinImgViewAd().performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5550111", dial.getDataString());

        layout.getTellalinImgBtnClose().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MraidAdFragment.class, activity.getFragment(android.R.id.content).getClass());
        Server.waitUntil(() -> Server.pinged("/t/startCardClose") && Server.pinged("/t/startCardView") && Server.pinged("/t/startCardClick"));
    }

    @Test
    public void vpaidPlaysThroughItsBridgeAndGratifies() throws Exception {
        TellalinAdActivity activity = show("Vpaid", true, new JSONObject().put("offerId", "vpaid-1").put("vc", 3)
                .put("creativeType", "vpaid").put("vpaidMedia", "<html><head></head><body>vpaid</body></html>")
                .put("trackers", trackers("gratification", "close")));
        assertEquals(VpaidFragment.class, activity.getFragment(android.R.id.content).getClass());
        WebView webView = ((AdCampaignLayout) activity.getFragment(android.R.id.content).getView()).getWebViewVPAID();
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("vpaid"));

        navigate(webView, "pokktbridge://vjsPlayerReady");
        assertEquals("playAd()", shadowOf(webView).getLastEvaluatedJavascript());

        Object android = shadowOf(webView).getJavascriptInterface("Android");
        for (String call : new String[]{"gratifyInterstitial", "closeInterstitial"}) {
            Method method = android.getClass().getDeclaredMethod(call);
            method.setAccessible(true);
            method.invoke(android);
        }
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        Server.waitUntil(() -> events.has("closed Vpaid") && Server.pinged("/t/close") && Server.pinged("/t/gratification"));
        assertEquals("[cached Vpaid, displayed Vpaid, gratified Vpaid, closed Vpaid]", events.list.toString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void vastPlaysThroughTheImaPageAndReportsItsEvents() throws Exception {
        TellalinAdActivity activity = show("Vast", true, new JSONObject().put("offerId", "vast-1").put("vc", 2)
                .put("creativeType", "vast").put("response", "<VAST version=\"3.0\"><Ad id=\"vast-1\"/></VAST>")
                .put("trackers", trackers("playButtonClick", "gratification", "close")));
        assertEquals(VideoAdFragment.class, activity.getFragment(android.R.id.content).getClass());
        WebView webView = (WebView) activity.getFragment(android.R.id.content).getView();
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("function initIMAWithTag"));

        shadowOf(webView).getWebViewClient().onPageFinished(webView, "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().startsWith("prepareIMA("));
        navigate(webView, "pokktbridge://wrapperPrepared");
        assertEquals("initIMAWithTag('\\u003cVAST version=\\\"3.0\\\"\\u003e\\u003cAd id=\\\"vast-1\\\"/\\u003e\\u003c/VAST\\u003e', false)",
                shadowOf(webView).getLastEvaluatedJavascript());
        navigate(webView, "pokktbridge://adEvent?params=loaded");
        assertEquals("playAd();", shadowOf(webView).getLastEvaluatedJavascript());
        navigate(webView, "pokktbridge://adEvent?params=start");
        navigate(webView, "pokktbridge://adEvent?params=allAdsCompleted");

        Server.waitUntil(() -> events.has("gratified Vast") && Server.pinged("/t/gratification")
                && Server.pinged("/t/playButtonClick") && Server.pinged("/t/close"));
        assertEquals("[cached Vast, displayed Vast, completed Vast, closed Vast, gratified Vast]", events.list.toString());
    }

    @Test
    public void reportingAnMraidAdSendsTheReportAndClosesTheAd() throws Exception {
        Store.getInstance(RuntimeEnvironment.getApplication()).setCollectFeedback(1);
        TellalinAdActivity activity = show("Report", false, new JSONObject().put("offerId", "report-1")
                .put("creativeType", "mraid").put("interstitialCreative", "<html><body>ad</body></html>"));
        TellalinMRAIDViewLayout layout = (TellalinMRAIDViewLayout) activity.getFragment(android.R.id.content).getView();
        shadowOf(layout.getWebView()).getWebViewClient().onPageFinished(layout.getWebView(), "about:blank");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, layout.getImgBtnTriggerInfoPopUp().getVisibility());

        layout.getImgBtnTriggerInfoPopUp().performClick();
        assertEquals(View.VISIBLE, layout.getTellalinInfoPopupView().getVisibility());
        String report = new JSONObject().put("gender", "f").put("age", "30").put("reason", "offensive").toString();
        navigate(layout.getTellalinInfoPopupView(), "feedback://submit?params=" + URLEncoder.encode(report, "UTF-8"));

        Server.waitUntil(() -> events.has("closed Report") && Server.has("/v1/feedback", "report-1"));
        String sent = Server.get("/v1/feedback");
        String adId = Store.getInstance(RuntimeEnvironment.getApplication()).getAdId();
        assertTrue(sent, sent.contains("report-1") && sent.contains("offensive") && !adId.isEmpty() && sent.contains(adId));
    }

    @Test
    public void video360PlaysOverTheRendererAndATapOnAHotspotIsOneClick() throws Exception {
        Server.put("/media/v360.mp4", "360 video");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Server.http("PUT", "/media/hotspot.png", png.toByteArray());
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        TellalinAdActivity activity = show("Sphere", true, new JSONObject().put("offerId", "v360-1").put("vc", 4)
                .put("creativeType", "video").put("is360", true).put("videoUrl", Server.URL + "/media/v360.mp4")
                .put("videoClickUrl", "https://brand.example/360").put("videoWidth", 1920).put("videoHeight", 960)
                .put("hotspots", new JSONArray().put(new JSONObject().put("id", "h1").put("x", 100).put("y", 50)
                        .put("url", Server.URL + "/media/hotspot.png")))
                .put("trackers", trackers("start", "complete", "gratification")));
        Video360AdFragment fragment = (Video360AdFragment) activity.getFragment(android.R.id.content);
        Server.waitUntil(() -> events.has("displayed Sphere"));

        // the hotspot's image arrives in the background; the tap is made once the renderer has it
        Server.waitUntil(() -> !((java.util.List<?>) field(field(fragment, "vrLibrary"), "plugins")).isEmpty());
        BaseAdLayout layout = (BaseAdLayout) fragment.getView();
        long now = android.os.SystemClock.uptimeMillis();
        layout.getTellalinPlayerContainer().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        // the renderer picks the hotspot at once; the tap's own click follows 100 ms later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(150));
        Server.waitUntil(() -> events.has("clicked Sphere"));
        Intent click = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, click.getAction());
        assertEquals("https://brand.example/360", click.getDataString());

        shadowOf((android.media.MediaPlayer) field(fragment, "mediaPlayer")).invokeCompletionListener();
        Server.waitUntil(() -> events.has("closed Sphere") && Server.pinged("/t/gratification")
                && Server.pinged("/t/start") && Server.pinged("/t/complete"));
        assertTrue(events.list.toString(), events.list.containsAll(java.util.List.of("completed Sphere", "gratified Sphere")));
        assertEquals(events.list.toString(), 1, java.util.Collections.frequency(events.list, "clicked Sphere"));
    }

    @Test
    public void mraidEndCardFollowsTheInterstitialAndOpensItsLink() throws Exception {
        JSONObject card = new JSONObject().put("cardType", 2).put("contentType", 2)
                .put("html", "<html><head></head><body>card</body></html>")
                .put("trackers", trackers("endCardView", "endCardClick", "endCardClose"));
        TellalinAdActivity activity = show("EndCard", false, new JSONObject().put("offerId", "endcard-1")
                .put("creativeType", "mraid").put("interstitialCreative", "<html><body>ad</body></html>")
                .put("cards", new JSONArray().put(card)));
        WebView ad = mraidWebView(activity);
        shadowOf(ad).getWebViewClient().onPageFinished(ad, "about:blank");
        navigate(ad, "mraid://close");
        assertEquals(MraidAdFragment.class, activity.getFragment(android.R.id.content).getClass());
        WebView cardView = mraidWebView(activity);
        assertTrue(cardView != ad && shadowOf(cardView).getLastLoadDataWithBaseURL().data.contains("card"));

        shadowOf(cardView).getWebViewClient().onPageFinished(cardView, "about:blank");
        navigate(cardView, "mraid://open?https%3A%2F%2Fbrand.example%2Fcard");
        assertEquals("https://brand.example/card", shadowOf(activity).getNextStartedActivity().getDataString());
        navigate(cardView, "mraid://close");
        Server.waitUntil(() -> events.has("closed EndCard") && Server.pinged("/t/endCardClose"));
        assertEquals("[cached EndCard, displayed EndCard, closed EndCard]", events.list.toString());
        assertTrue(activity.isFinishing());
        Server.waitUntil(() -> Server.pinged("/t/endCardView") && Server.pinged("/t/endCardClick"));
    }

    @Test
    public void anAdPagesConfirmIsAnsweredWhenTheCampaignAllowsNoScriptWindows() throws Exception {
        TellalinAdActivity activity = show("Confirm", false, new JSONObject().put("offerId", "confirm-1")
                .put("creativeType", "mraid").put("interstitialCreative", "<html><body>ad</body></html>"));
        WebView webView = mraidWebView(activity);
        JsResult answer = new JsResult(null);
        shadowOf(webView).getWebChromeClient().onJsConfirm(webView, "about:blank", "ok?", answer);
        assertTrue(shadowOf(answer).wasCancelled());
    }

    @Test
    public void anAdPageAskingForCameraAndMicrophoneWithOnlyTheCameraHeldGetsThemOnceTheMicrophoneIsAllowed() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        TellalinAdActivity activity = show("Capture", false, new JSONObject().put("offerId", "capture-1")
                .put("creativeType", "mraid").put("interstitialCreative", "<html><body>ad</body></html>")
                .put("shouldAskPermission", true));
        List<String> answers = new ArrayList<>();
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        shadowOf(mraidWebView(activity)).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(Server.URL); }
            public String[] getResources() { return resources; }
            public void grant(String[] granted) { answers.add("granted " + Arrays.toString(granted)); }
            public void deny() { answers.add("denied"); }
        });
        assertEquals("[]", answers.toString());
        assertEquals("[" + Manifest.permission.RECORD_AUDIO + "]",
                Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions));

        activity.onRequestPermissionsResult(1002, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("[granted " + Arrays.toString(resources) + "]", answers.toString());
    }

    @Test
    public void a360VideoThatFailsToPlayClosesAtOnceAndReportsTheError() throws Exception {
        Server.put("/media/bad360.mp4", "not a video");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(12000, 0));
        TellalinAdActivity activity = show("Broken", true, new JSONObject().put("offerId", "v360-bad").put("vc", 4)
                .put("creativeType", "video").put("is360", true).put("videoUrl", Server.URL + "/media/bad360.mp4"));
        Video360AdFragment fragment = (Video360AdFragment) activity.getFragment(android.R.id.content);
        shadowOf((android.media.MediaPlayer) field(fragment, "mediaPlayer")).invokeErrorListener(1, 0);
        assertTrue(activity.isFinishing());
        Server.waitUntil(() -> events.has("closed Broken") && Server.pinged("/v1/error?offerId=v360-bad"));
    }
}
