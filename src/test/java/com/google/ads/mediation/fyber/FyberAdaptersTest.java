package com.google.ads.mediation.fyber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Fyber custom events as the Mobile Ads SDK loads them by class name with their server JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class FyberAdaptersTest {

    private static final String JSON = "{\"spotID\":\"150942\",\"appID\":\"102960\",\"keywords\":\"game\"}";
    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        StandInAdServer.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private final AdListener listener = new AdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(int code) { events.add("failed:" + code); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdClicked() { events.add("clicked"); }
    };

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
    public void interstitialLoadsShowsAndCloses() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        StandInAdServer.setCustomEvent("fyber-int", FyberCustomInterstitialAdapter.class.getName(), JSON);
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId("fyber-int");
        ad.setAdListener(listener);
        ad.loadAd(new AdRequest.Builder().build());
        idle();
        assertTrue(ad.isLoaded());
        assertEquals("fyber", NSDKAdMob.AdMobMediation.loaded_network_interstitial);
        ad.show();
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events);
    }

    @Test
    public void rewardedVideoRewardsOnceAndNamesFyberAsTheVideoNetwork() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        StandInAdServer.setCustomEvent("fyber-rv", FyberCustomRewardedVideoAdapter.class.getName(), JSON);
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewarded(RewardItem reward) { events.add("rewarded:" + reward.getAmount()); }
            public void onRewardedVideoAdLeftApplication() { events.add("left"); }
            public void onRewardedVideoAdClosed() { events.add("closed"); }
            public void onRewardedVideoAdFailedToLoad(int code) { events.add("failed:" + code); }
            public void onRewardedVideoAdLoaded() { events.add("loaded"); }
            public void onRewardedVideoAdOpened() { events.add("opened"); }
            public void onRewardedVideoStarted() { events.add("started"); }
            public void onRewardedVideoCompleted() { events.add("completed"); }
        });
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
