package com.tellalin.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.TellalinAdActivity;
import com.tellalin.sdk.analytics.moat.AnalyticsEvent;
import com.tellalin.sdk.analytics.moat.MoatAdTracker;
import com.tellalin.sdk.analytics.moat.MoatTrackerManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.verification.OmidManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** OMID and Moat measurement of a video ad over the OM SDK and Moat stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementTest {

    /**
     * Counts the lines logged under the "Tellalin" tag that contain the part. This works only
     * while logging is on, which is why the test calls setShouldLog(true) first.
     */
    private static long logged(String part) {
        return ShadowLog.getLogsForTag("Tellalin").stream().filter(l -> l.msg.contains(part)).count();
    }

    @Test
    public void videoSessionIsMeasuredOncePerEventBySessionAndMoatTracksThePlayer() throws Exception {
        Logger.setShouldLog(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("measure-app", "measure-key", host);
        AdCampaign campaign = new AdCampaign(new JSONObject().put("offerId", "m-1").put("moatPartnerId", "partner-1")
                .put("moatAdIds", new JSONObject().put("level1", "m-1"))
                .put("verifications", new JSONArray().put(new JSONObject().put("apiFramework", "omid")
                        .put("vendorKey", "vendor-1").put("javascriptResourceUrl", "https://verify.example/omid.js")
                        .put("verificationParameters", "p=1"))));

        // Runs what configuring posted to the main looper before the OMID session is set up.
        shadowOf(Looper.getMainLooper()).idle();
        View player = new View(host);
        OmidManager.getInstance().setUpNativeVideoAd(player, campaign.getMeasurementProviderModelList(), new ArrayList<>());
        Map<String, Object> loaded = new HashMap<>();
        loaded.put("is_skippable", true);
        loaded.put("skip_offset", 5);
        OmidManager.getInstance().trackVideoEvent("loaded", loaded);
        // loaded is sent twice, and only one impression may be logged.
        OmidManager.getInstance().trackVideoEvent("loaded", loaded);
        Map<String, Object> start = new HashMap<>();
        start.put("duration", 0);
        start.put("volume", 1);
        // start is sent three times, first with duration 0 and then twice with 15000, and exactly
        // one START may be logged.
        OmidManager.getInstance().trackVideoEvent("start", start);
        start.put("duration", 15000);
        OmidManager.getInstance().trackVideoEvent("start", start);
        OmidManager.getInstance().trackVideoEvent("start", start);
        assertEquals(1, logged("event [LOADED] impression occurred"));
        assertEquals(1, logged("event [START]"));
        assertEquals(0, logged("Error occurred"));
        // The managers are singletons, so the OMID session is ended before Moat is exercised.
        OmidManager.getInstance().destroySession();

        MoatTrackerManager.getInstance().createTracker(campaign);
        MoatAdTracker moat = MoatTrackerManager.getInstance().getTracker();
        TellalinAdActivity adActivity = Robolectric.buildActivity(TellalinAdActivity.class).create().get();
        moat.prepareVideoTracking(campaign);
        moat.startVideoTracking(adActivity, player, campaign, 15000);
        moat.dispatchVideoEvent(adActivity, AnalyticsEvent.AD_EVT_START, 0);
        // Completion is sent with position -1, and the counts below still expect it reported once
        // and tracking stopped once.
        moat.dispatchVideoEvent(adActivity, AnalyticsEvent.AD_EVT_COMPLETE, -1);
        moat.dispatchVideoEvent(adActivity, AnalyticsEvent.AD_EVT_MID_POINT, 7000);
        // Runs the callbacks the tracker posted before the log lines are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, logged("Moat VideoAd onTrackingStarted"));
        assertTrue(logged("onVideoEventReported: AD_EVT_START") == 1 && logged("onVideoEventReported: AD_EVT_COMPLETE") == 1);
        assertEquals(1, logged("Moat VideoAd onTrackingStopped"));
    }
}
