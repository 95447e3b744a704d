package com.tellalin.AdMob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.tellalin.TellalinAds;
import com.tellalin.formats.Server;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** AdMob as one of the SDK's networks: named by the ad server's configuration, served by the Mobile Ads SDK. */
@RunWith(RobolectricTestRunner.class)
public class TellalinIntAdMobNetworkTest {
    private final List<String> events = new CopyOnWriteArrayList<>();

    private void runFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void rewardedVideoComesFromAdMobThroughTheSdk() throws Exception {
        Server.start();
        JSONObject screens = new JSONObject().put("AdMob_Rewarded_Video", new JSONObject().put("network_screen", "admob-rv-unit"));
        Server.put("/v1/apps/admob-app", new JSONObject().put("securityKey", "admob-key").put("networks", new JSONArray()
                .put(new JSONObject().put("name", "AdMob").put("className", TellalinIntAdMobNetwork.class.getName())
                        .put("customData", new JSONObject().put("amount", "4").put("screens_mapping_data", screens.toString()))))
                .toString());
        TellalinAds.VideoAd.setDelegate(new TellalinAds.VideoAd.VideoAdDelegate() {
            public void videoAdCachingCompleted(String s, boolean r, double vc) { events.add("cached " + s); }
            public void videoAdCachingFailed(String s, boolean r, String m) { events.add("cacheFailed " + m); }
            public void videoAdDisplayed(String s, boolean r) { events.add("displayed"); }
            public void videoAdSkipped(String s, boolean r) { events.add("skipped"); }
            public void videoAdCompleted(String s, boolean r) { events.add("completed"); }
            public void videoAdGratified(String s, boolean r, double reward) { events.add("gratified " + reward); }
            public void videoAdClosed(String s, boolean r) { events.add("closed"); }
            public void videoAdClicked(String s, boolean r) { events.add("clicked"); }
            public void videoAdFailedToShow(String s, boolean r, String m) { events.add("failedToShow " + m); }
        });
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinAds.setTellalinConfig("admob-app", "admob-key", host);
        TellalinAds.VideoAd.cacheRewarded("Shop");
        Server.waitUntil(() -> {
            runFor(50);
            return !events.isEmpty();
        });
        assertEquals("[cached Shop]", events.toString());

        TellalinAds.VideoAd.showRewarded("Shop");
        runFor(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        runFor(50);
        assertEquals("[cached Shop, displayed, gratified 1.0, closed]", events.toString());
    }

    @Test
    public void bannersForTwoScreensLoadingAtOnceEachHearTheirOwnResult() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        TellalinIntAdMobNetwork network = new TellalinIntAdMobNetwork();
        network.initNetwork(host, new AdNetworkInfo("AdMob", TellalinIntAdMobNetwork.class.getName(), new HashMap<>()));
        for (String screen : new String[]{"Top", "Bottom"}) {
            network.loadBannerAd(AdConfig.createWith(screen, false, AdFormat.BANNER), new BannerUnit(new TellalinBannerView(host)),
                    new Callbacks.WithSuccessAndFailure<AdCampaign, String>() {
                        public void onSuccess(AdCampaign c) { events.add("loaded " + screen); }
                        public void onFailure(String message) { events.add("failed " + screen); }
                    });
        }
        runFor(500);
        assertEquals("[loaded Top, loaded Bottom]", events.toString());
    }
}
