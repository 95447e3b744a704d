package com.google.ads.mediation.zapr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.inappbrowser.InAppBrowserDialog;

import com.google.ads.mediation.MediationTestSupport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The Zapr custom events as the Mobile Ads SDK loads them by class name with their server JSON:
 * banner and interstitial over the Zapr banner SDK stand-in, the rewarded video over the video-ad
 * SDK and the asg.zapr.in stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZaprAdaptersTest extends MediationTestSupport {

    /**
     * The flag is static, so resetting it here keeps each test from seeing state an earlier one
     * left behind.
     */
    @Before
    public void setUp() {
        // The data SDK is not started yet in a new process.
        ZaprRVAdapter.ZAPR_SDK_ON = false;
    }

    /**
     * Reads "isAlive" from "ZaprPreferences"; an unwritten value counts as not alive.
     */
    private boolean sdkAlive() {
        return activity.getSharedPreferences("ZaprPreferences", 0).getBoolean("isAlive", false);
    }

    @Test
    public void bannerLoadsIntoTheAdViewStartsTheSdkAndAMissingAdUnitFails() {
        NSDKAdMob.init(activity.getApplication());
        StandInAdServer.setCustomEvent("zapr-banner", ZaprBannerAdapter.class.getName(),
                "{\"zapr_sdk\":true,\"adUnitId\":\"zb-1\",\"logLevel\":\"none\"}");
        AdView view = new AdView(activity);
        view.setAdSize(AdSize.BANNER);
        view.setAdUnitId("zapr-banner");
        view.setAdListener(listener);
        view.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals(1, view.getChildCount());
        assertEquals("zaprads", NSDKAdMob.AdMobMediation.loaded_network_banner);
        // With zapr_sdk true, a banner load also starts the SDK.
        assertTrue(sdkAlive());

        // Without an ad unit the request fails, and zapr_sdk false stops the SDK again.
        StandInAdServer.setCustomEvent("zapr-banner-2", ZaprBannerAdapter.class.getName(), "{\"zapr_sdk\":false}");
        events.clear();
        AdView other = new AdView(activity);
        other.setAdSize(AdSize.BANNER);
        other.setAdUnitId("zapr-banner-2");
        other.setAdListener(listener);
        other.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(Arrays.asList("failed:" + AdRequest.ERROR_CODE_NO_FILL), events);
        // Even a failing load must honour zapr_sdk false and stop the SDK.
        assertFalse(sdkAlive());
    }

    @Test
    public void interstitialLoadsShowsAndCloses() {
        NSDKAdMob.init(activity.getApplication());
        assertEquals("zaprads", showInterstitialThroughAdapter("zapr-int", ZaprInterstitialAdapter.class.getName(), "{\"zapr_sdk\":true,\"adUnitId\":\"zi-1\"}"));
    }

    @Test
    public void rewardedVideoIsRequestedAsRewardedPlaysOpensItsClickThroughWhenTappedAndGrantsTheReward() throws Exception {
        NSDKAdMob.init(activity.getApplication());
        // 4000 zero bytes serve as the media. The ad JSON gives a relative media path and a
        // duration of "00:00:02", that is 2 s.
        http("PUT", "https://asg.zapr.in/media/zapr-rv.mp4", new byte[4000]);
        http("PUT", "https://asg.zapr.in/zapr/ads/zr-1", ("{\"crid\":\"zr-cr\",\"media\":\"/media/zapr-rv.mp4\",\"duration\":\"00:00:02\","
                + "\"clickThrough\":\"https://landing.example/zr-offer\"}").getBytes(StandardCharsets.UTF_8));
        StandInAdServer.setCustomEvent("zapr-rv", ZaprRVAdapter.class.getName(),
                "{\"zapr_sdk\":true,\"adUnitId\":\"zr-1\",\"rewardName\":\"gems\",\"rewardAmount\":5}");
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setRewardedVideoAdListener(rewardedListener(true));
        ad.loadAd("zapr-rv", new AdRequest.Builder().build());
        // This load completes off the main looper, so the test polls instead of calling idle().
        waitFor(() -> !events.isEmpty());
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals("zaprads", NSDKAdMob.AdMobMediation.loaded_network_video);
        JSONObject request = new JSONObject(http("GET", "https://asg.zapr.in/zapr/requests/zr-1", null));
        // ext.adf must name the rewarded format, showing the request was made as rewarded.
        assertEquals("rewardedvideo", request.getJSONObject("ext").getString("adf"));

        ad.show();
        waitFor(() -> events.contains("started"));
        // A tap on the playing video: the adapter reports the click (its ad-funnel event) and the
        // click-through opens in the in-app browser (useInAppBrowser defaults to on).
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();
        // The click is confirmed through a log line on tag "FA" carrying both ad_network and
        // action fields.
        waitFor(() -> ShadowLog.getLogsForTag("FA").stream().anyMatch(
                log -> log.msg.contains("ad_network=zaprads") && log.msg.contains("action=clicked")));
        InAppBrowserDialog browser = (InAppBrowserDialog) ShadowDialog.getLatestDialog();
        assertTrue(browser.isShowing());
        // The browser keeps its WebView in a private field, read by reflection. The loaded page
        // must be the ad's clickThrough.
        WebView page = ReflectionHelpers.getField(browser, "webView");
        assertEquals("https://landing.example/zr-offer", shadowOf(page).getLastLoadedUrl());
        waitFor(() -> events.contains("closed"));
        // No "opened" or "completed" is expected here. "gemsx5" comes from rewardName and
        // rewardAmount.
        assertEquals(Arrays.asList("loaded", "started", "rewarded:gemsx5", "closed"), events);
    }

    @Test
    public void zaprErrorCodesMapToAdMobErrorCodes() throws Exception {
        // Each pair maps a Zapr code to the expected AdMob code: 3 no fill, 2 network error, 1
        // invalid request, 0 internal error. 1234 checks that unknown codes fall to 0.
        int[][] mapping = {{1001, 3}, {1002, 2}, {1003, 2}, {1004, 1}, {1009, 1}, {1005, 0}, {1234, 0}};
        String json = "{\"adUnitId\":\"z-1\"}";
        List<Integer> codes = new ArrayList<>();

        // Adapters are built directly so their listener is the recording proxy. Each request
        // leaves an internal listener field, read by reflection, whose failure callbacks are then
        // invoked by name.
        ZaprBannerAdapter banner = new ZaprBannerAdapter();
        banner.requestBannerAd(activity, recorder(CustomEventBannerListener.class, codes), json, AdSize.BANNER,
                StandInAdServer.mediationRequest(new AdRequest.Builder().build()), null);
        Object bannerEvents = ReflectionHelpers.getField(banner, "bannerEventListener");
        ZaprInterstitialAdapter interstitial = new ZaprInterstitialAdapter();
        interstitial.requestInterstitialAd(activity, recorder(CustomEventInterstitialListener.class, codes), json,
                StandInAdServer.mediationRequest(new AdRequest.Builder().build()), null);
        Object interstitialEvents = ReflectionHelpers.getField(interstitial, "interstitialListener");
        ZaprRVAdapter video = new ZaprRVAdapter();
        Bundle server = new Bundle();
        server.putString(MediationRewardedVideoAdAdapter.CUSTOM_EVENT_SERVER_PARAMETER_FIELD, json);
        video.initialize(activity, StandInAdServer.mediationRequest(new AdRequest.Builder().build()), null,
                recorder(MediationRewardedVideoAdListener.class, codes), server, null);
        Object videoEvents = ReflectionHelpers.getField(video, "adListener");

        // Codes are cleared for each pair, and banner, interstitial and video must each give the
        // same code, in that order.
        for (int[] pair : mapping) {
            codes.clear();
            call(bannerEvents, "onAdFailed", pair[0]);
            call(interstitialEvents, "onAdFailedToLoad", pair[0]);
            call(videoEvents, "onAdError", pair[0]);
            assertEquals("Zapr " + pair[0], Arrays.asList(pair[1], pair[1], pair[1]), codes);
        }
    }

    /** A mediation listener that records the error code of each onAdFailedToLoad. */
    private static <T> T recorder(Class<T> type, List<Integer> codes) {
        // Every method returns null, which holds only while the callbacks used return void or an
        // object. The code is taken from the last argument, which covers every onAdFailedToLoad
        // overload that ends with the int code.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getName().equals("onAdFailedToLoad")) {
                codes.add((Integer) args[args.length - 1]);
            }
            return null;
        }));
    }

    private static void call(Object listener, String name, int code) throws Exception {
        // The Zapr callbacks take (int, String). setAccessible lets the call go through even when
        // the listener's class is not public.
        Method method = listener.getClass().getMethod(name, int.class, String.class);
        method.setAccessible(true);
        method.invoke(listener, code, "error " + code);
    }

    /**
     * Unlike the Tellalin helper, a status of 400 or above throws IOException here.
     */
    private static String http(String method, String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Runs the main looper until the condition holds (20 s at most). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // 20 s in nanoseconds, measured against the monotonic nanoTime clock. Unlike waitUntil,
        // nothing is idled once the condition holds.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.call()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for the condition");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
