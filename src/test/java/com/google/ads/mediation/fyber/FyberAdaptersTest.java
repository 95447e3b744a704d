package com.google.ads.mediation.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.ads.mediation.MediationTestSupport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.nordedex.admobnsdk.NSDKAdMob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Optional;
import java.util.function.Supplier;

/**
 * The Fyber custom events as the Mobile Ads SDK loads them by class name with their server JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberAdaptersTest extends MediationTestSupport {

    private static final String JSON = "{\"spotID\":\"150942\",\"appID\":\"102960\",\"keywords\":\"game\"}";

    @Test
    public void bannerLoadsIntoTheAdViewAndABadSpotFails() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        StandInAdServer.setCustomEvent("fyber-banner", FyberCustomBannerAdapter.class.getName(), JSON);
        AdView view = new AdView(activity);
        view.setAdSize(AdSize.BANNER);
        view.setAdUnitId("fyber-banner");
        view.setAdListener(listener);
        view.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(Arrays.asList("loaded"), events);
        assertEquals(1, view.getChildCount());

        // No spot id: the adapter falls back to the placeholder spot, which Fyber rejects.
        StandInAdServer.setCustomEvent("fyber-banner-2", FyberCustomBannerAdapter.class.getName(), "{\"appID\":\"102960\"}");
        events.clear();
        AdView other = new AdView(activity);
        other.setAdSize(AdSize.BANNER);
        other.setAdUnitId("fyber-banner-2");
        other.setAdListener(listener);
        other.loadAd(new AdRequest.Builder().build());
        idle();
        assertEquals(Arrays.asList("failed:" + AdRequest.ERROR_CODE_NO_FILL), events);
    }

    @Test
    public void interstitialLoadsShowsAndCloses() throws Exception {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        assertEquals("fyber", showInterstitialThroughAdapter("fyber-int", FyberCustomInterstitialAdapter.class.getName(), JSON));
        // The funnel's "closed" event reports the seconds the ad was on screen (here under one).
        Supplier<Optional<String>> closed = () -> ShadowLog.getLogsForTag("FA").stream().map(log -> log.msg)
                .filter(msg -> msg.contains("ad_network=fyber") && msg.contains("action=closed")).findFirst();
        for (long end = System.currentTimeMillis() + 20000; !closed.get().isPresent() && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        String event = closed.get().orElse("no closed event");
        assertTrue(event, event.contains("ad_time=0"));
    }

    @Test
    public void rewardedVideoRewardsOnceAndNamesFyberAsTheVideoNetwork() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        StandInAdServer.setCustomEvent("fyber-rv", FyberCustomRewardedVideoAdapter.class.getName(), JSON);
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setRewardedVideoAdListener(rewardedListener(false));
        ad.loadAd("fyber-rv", new AdRequest.Builder().build());
        idle();
        assertTrue(ad.isLoaded());
        assertEquals("fyber", NSDKAdMob.AdMobMediation.loaded_network_video);
        ad.show();
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("loaded", "opened", "started", "rewarded:1", "closed"), events);
    }
}
