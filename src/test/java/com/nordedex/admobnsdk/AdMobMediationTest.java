package com.nordedex.admobnsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.nordedex.admobnsdk.mediation.BannerCallback;
import com.nordedex.admobnsdk.mediation.InterstitialCallback;
import com.nordedex.admobnsdk.mediation.VideoCallback;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;
import com.nordedex.cbjr2.NativeLauncherActivity;

import in.co.cc.nsdk.modules.house_ads.HouseAdsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The AdMob layer as the game's C# drives it: NSDKAdMob.AdMobMediation over the Google Mobile Ads
 * stand-in, whose ad server (StandInAdServer) decides fill per ad unit.
 */
@RunWith(RobolectricTestRunner.class)
public class AdMobMediationTest {

    private final List<String> events = new ArrayList<>();
    private ActivityController<NativeLauncherActivity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        StandInAdServer.reset();
        NSDKAdMob.init(RuntimeEnvironment.getApplication());
        NSDKApplication.interstitial_id_kids = "kids-interstitial";
        NSDKApplication.interstitial_id_non_kids = "adult-interstitial";
        NSDKApplication.rewarded_video_id_kids = "kids-video";
        NSDKApplication.rewarded_video_id_non_kids = "adult-video";
        controller = Robolectric.buildActivity(NativeLauncherActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        StandInAdServer.reset();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
    }

    private List<String> of(String prefix) {
        List<String> out = new ArrayList<>();
        for (String e : events) {
            if (e.startsWith(prefix)) out.add(e);
        }
        return out;
    }

    private void initWithAge(int age) {
        NSDKGeneralUtil.setUserAge(activity, age);
        NSDKGeneralUtil.ageCalculated(activity, true);
        NSDKAdMob.AdMobMediation.init(activity, videoCallback, interstitialCallback, bannerCallback);
        idle();
    }

    @Test
    public void interstitialUsesTheUnitForTheStoredAgeAndFallsBackToAHouseAd() {
        StandInAdServer.setNoFill("adult-interstitial");
        initWithAge(10);
        assertTrue(events.contains("int:loaded"));
        assertTrue(NSDKAdMob.AdMobMediation.isInterstitialAdAvailable());

        events.clear();
        NSDKAdMob.AdMobMediation.showAdMobInterstitial();
        idle();
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        ad.dismiss();
        idle();
        // Closing reloads the kids unit, which fills again.
        assertEquals(Arrays.asList("int:shown", "int:dismissed", "int:loaded"), of("int:"));

        // An adult gets the non-kids unit, which has no fill: the house ad stands in.
        NSDKGeneralUtil.setUserAge(activity, 20);
        HouseAdsManager.getInstance().setEnable(true);
        events.clear();
        NSDKAdMob.AdMobMediation.loadAdMobInterstitial();
        idle();
        assertEquals("int:failed", of("int:").get(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, of("int:failed").size());
        assertTrue(NSDKAdMob.AdMobMediation.isInterstitialAdAvailable());
        events.clear();
        NSDKAdMob.AdMobMediation.showAdMobInterstitial();
        idle();
        Dialog houseAd = ShadowDialog.getLatestDialog();
        assertTrue(houseAd != ad && houseAd.isShowing());
        assertEquals("int:shown", of("int:").get(0));
        View close = houseAd.findViewById(NSDKGeneralUtil.getResId(activity, "button_close", "id"));
        close.performClick();
        assertTrue(events.contains("int:dismissed"));
    }

    @Test
    public void rewardedVideoGrantsTheRewardOnceAndReloadsAfterClose() {
        initWithAge(20);
        assertTrue(events.contains("video:loaded"));
        assertTrue(NSDKAdMob.AdMobMediation.isVideoAdAvailable());

        events.clear();
        NSDKAdMob.AdMobMediation.showAdMobRewardedVideo();
        idle();
        assertEquals(Arrays.asList("video:clicked", "video:started", "video:completed"), of("video:"));
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertEquals(Arrays.asList("video:clicked", "video:started", "video:completed", "video:closed", "video:loaded"), of("video:"));

        // A kids unit without fill reports the failure, and tries again after a pause, not at once.
        StandInAdServer.setNoFill("kids-video");
        NSDKGeneralUtil.setUserAge(activity, 8);
        events.clear();
        NSDKAdMob.AdMobMediation.loadAdMobRewardedVideo();
        idle();
        assertEquals("video:failed", of("video:").get(0));
        assertFalse(NSDKAdMob.AdMobMediation.isVideoAdAvailable());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, of("video:failed").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(2, of("video:failed").size());
    }

    @Test
    public void rewardedVideoShowsOnTheNextActivityAfterTheFirstIsDestroyed() {
        initWithAge(20);
        activity.finish();
        controller.pause().stop().destroy();

        Activity second = Robolectric.buildActivity(NativeLauncherActivity.class).setup().get();
        NSDKAdMob.AdMobMediation.init(second, videoCallback, interstitialCallback, bannerCallback);
        idle();
        NSDKAdMob.AdMobMediation.showAdMobRewardedVideo();
        idle();
        // The video plays over the new activity, not the destroyed one.
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad != null && ad.isShowing());
        assertTrue(((ContextWrapper) ad.getContext()).getBaseContext() == second);
    }

    @Test
    public void bannerLoadsTheChosenSizeAndReloads() {
        initWithAge(20);
        NSDKAdMob.AdMobMediation.setBannerSize(0);
        NSDKAdMob.AdMobMediation.loadAdMobBanner();
        idle();
        AdView banner = NSDKAdMob.AdMobMediation.getBannerAdView();
        assertEquals(AdSize.BANNER, banner.getAdSize());
        assertEquals(1, banner.getChildCount());
        assertTrue(events.contains("banner:loaded"));

        // A custom size on the same view loads again; an AdView takes its size only once.
        events.clear();
        NSDKAdMob.AdMobMediation.loadAdMobBanner(300, 60);
        idle();
        assertEquals(AdSize.BANNER, NSDKAdMob.AdMobMediation.getBannerAdView().getAdSize());
        assertEquals(Arrays.asList("banner:shown", "banner:loaded"), of("banner:"));
    }

    @Test
    public void spotChecksReachFirebaseAnalyticsAsFunnelEventsWithTheSessionFields() {
        initWithAge(20);
        // As in a new process: no spot checked yet, and no mediation network behind the loaded video.
        NSDKAdMob.AdMobMediation.spot_index_video = 1;
        NSDKAdMob.AdMobMediation.loaded_network_video = null;
        NSDKAdMob.AdMobMediation.logSpotIndex("level_end", NSDKAdMob.AdMobMediation.VIDEO);
        NSDKAdMob.AdMobMediation.logSpotIndex("level_end", NSDKAdMob.AdMobMediation.VIDEO);
        List<String> funnel = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FA")) {
            if (item.msg.contains("name=admob_ads_funnel") && item.msg.contains("action=opp_check")) funnel.add(item.msg);
        }
        assertEquals(funnel.toString(), 2, funnel.size());
        for (String field : new String[]{"action=opp_check", "spot_name=level_end", "ad_type=video", "available=yes",
                "ad_network=market_place", "spot_index=1", "session_id=", "current_session_time=", "lifetime_session=",
                "nordedex_timestamp="}) {
            assertTrue(field, funnel.get(0).contains(field));
        }
        assertTrue(funnel.get(1).contains("spot_index=2"));
    }

    @Test
    public void permissionRequestAndItsResultReachTheGameThroughTheActivity() {
        final List<Boolean> answers = new ArrayList<>();
        NSDKApplication.toShowPermissionDialog = "true";
        NSDKApplication.toShowFeaturingPermissionDialog = "false";
        NSDKAdMob.Util.askPermission(activity, answers::add);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(requested).contains(Manifest.permission.RECORD_AUDIO));

        // The system's answer comes back through the activity chain; only the SDK's request code
        // is answered as handled.
        int[] denied = new int[requested.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(NSDKGeneralUtil.PERMISSIONS_REQUEST_CODE, requested, denied);
        activity.onRequestPermissionsResult(7, requested, denied);
        assertEquals(Arrays.asList(true, false), answers);
    }

    @Test
    public void ageGateAsksOnceStoresTheAgeAndAnswers() {
        final List<Boolean> answers = new ArrayList<>();
        NSDKAdMob.AdMobMediation.checkAgeEligibility(activity, answers::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        FrameLayout frame = dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_picker_fl", "id"));
        NumberPicker picker = (NumberPicker) frame.getChildAt(0);
        // Index 20 is the year 20 years back (the list runs from this year downwards).
        picker.setValue(20);
        dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_picker_ok_btn", "id")).performClick();
        assertEquals(Arrays.asList(true), answers);
        assertEquals(20, NSDKGeneralUtil.getUserAge(activity));
        assertFalse(dialog.isShowing());

        // Later checks answer from the stored age without a dialog; 13 counts as a kid.
        NSDKGeneralUtil.setUserAge(activity, 13);
        NSDKAdMob.AdMobMediation.checkAgeEligibility(activity, answers::add);
        assertEquals(Arrays.asList(true, false), answers);
        assertTrue(ShadowDialog.getLatestDialog() == dialog);
    }

    private final InterstitialCallback interstitialCallback = new InterstitialCallback() {
        public void onAdLoaded() { events.add("int:loaded"); }
        public void onAdFailToLoaded() { events.add("int:failed"); }
        public void onAdShown() { events.add("int:shown"); }
        public void onAdClicked() { events.add("int:clicked"); }
        public void onAdDismissed() { events.add("int:dismissed"); }
    };

    private final VideoCallback videoCallback = new VideoCallback() {
        public void onVideoLoaded() { events.add("video:loaded"); }
        public void onVideoFailToLoad() { events.add("video:failed"); }
        public void onVideoStarted() { events.add("video:started"); }
        public void onVideoClicked() { events.add("video:clicked"); }
        public void onVideoCompleted() { events.add("video:completed"); }
        public void onVideoClosed() { events.add("video:closed"); }
    };

    private final BannerCallback bannerCallback = new BannerCallback() {
        public void onAdLoaded() { events.add("banner:loaded"); }
        public void onAdFailToLoaded() { events.add("banner:failed"); }
        public void onAdClicked() { events.add("banner:clicked"); }
        public void onAdLeftApplication() { events.add("banner:left"); }
        public void onAdClosed() { events.add("banner:closed"); }
        public void onAdShown() { events.add("banner:shown"); }
    };
}
