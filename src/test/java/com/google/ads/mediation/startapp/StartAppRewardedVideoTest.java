package com.google.ads.mediation.startapp;

import static org.junit.Assert.assertEquals;

import com.google.ads.mediation.MediationTestSupport;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.nordedex.admobnsdk.NSDKAdMob;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * StartApp rewarded video as the Mobile Ads SDK drives the adapter with its server JSON.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppRewardedVideoTest extends MediationTestSupport {

    private RewardedVideoAd load(String unit) {
        RewardedVideoAd ad = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setRewardedVideoAdListener(rewardedListener(true));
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

    @Test
    public void adThatCannotBeShownStillClosesForMediation() {
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        StandInAdServer.setCustomEvent("sa-on", StartAppRewardedVideo.class.getName(), "{\"startapp_enable\":true,\"appId\":\"201234567\"}");
        RewardedVideoAd ad = load("sa-on");
        // The player leaves before the show, so StartApp cannot display the loaded ad.
        activity.finish();
        ad.show();
        idle();
        assertEquals(Arrays.asList("loaded", "closed"), events);
    }
}
