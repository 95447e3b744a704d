package com.google.ads.mediation.startapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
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
 * StartApp rewarded video as the Mobile Ads SDK drives the adapter with its server JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppRewardedVideoTest {

    private final List<String> events = new ArrayList<>();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @After
    public void tearDown() {
        StandInAdServer.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private RewardedVideoAd load(String unit) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            public void onRewarded(RewardItem r) { events.add("rewarded:" + r.getType() + "x" + r.getAmount()); }
            public void onRewardedVideoAdLeftApplication() { events.add("left"); }
            public void onRewardedVideoAdClosed() { events.add("closed"); }
            public void onRewardedVideoAdFailedToLoad(int code) { events.add("failed:" + code); }
            public void onRewardedVideoAdLoaded() { events.add("loaded"); }
            public void onRewardedVideoAdOpened() { events.add("opened"); }
            public void onRewardedVideoStarted() { events.add("started"); }
            public void onRewardedVideoCompleted() { events.add("completed"); }
        });
        ad.loadAd(unit, new AdRequest.Builder().build());
        idle();
        return ad;
    }

    @Test
    public void disabledSdkFailsThenEnabledSdkRewards() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        // startapp_enable false: the SDK is never started, so StartApp has no ad to give.
        StandInAdServer.setCustomEvent("sa-off", StartAppRewardedVideo.class.getName(), "{\"startapp_enable\":false}");
        load("sa-off");
        assertEquals(Arrays.asList("failed:" + AdRequest.ERROR_CODE_NO_FILL), events);

        events.clear();
        StandInAdServer.setCustomEvent("sa-on", StartAppRewardedVideo.class.getName(), "{\"startapp_enable\":true,\"appId\":\"201234567\"}");
        RewardedVideoAd ad = load("sa-on");
        assertEquals("startapp", NSDKAdMob.AdMobMediation.loaded_network_video);
        ad.show();
        idle();
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("loaded", "opened", "started", "completed", "rewarded:startappx1", "closed"), events);
    }
}
