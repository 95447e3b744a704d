package com.google.ads.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared by the mediation adapter tests: an activity, listeners that record each event by name, the main looper. */
public abstract class MediationTestSupport {
    protected final List<String> events = new ArrayList<>();
    /**
     * JUnit makes a new instance for each test method, so each test gets its own activity and
     * event list.
     */
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    protected final AdListener listener = new AdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        // Failures keep their code so a test can assert the exact one.
        public void onAdFailedToLoad(int code) { events.add("failed:" + code); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdClicked() { events.add("clicked"); }
    };

    @After
    public void tearDown() {
        // A custom event set for a unit would otherwise still serve it in the next test.
        StandInAdServer.reset();
    }

    protected void idle() {
        // 500 ms of looper time, which also runs posts delayed by up to that much.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Records a reward as "rewarded:" then the amount, typed: the reward's type, "x", the amount. */
    protected RewardedVideoAdListener rewardedListener(final boolean typed) {
        return new RewardedVideoAdListener() {
            // For example, type coins with amount 10 records "rewarded:coinsx10" when typed and
            // "rewarded:10" when not.
            public void onRewarded(RewardItem r) { events.add("rewarded:" + (typed ? r.getType() + "x" : "") + r.getAmount()); }
            public void onRewardedVideoAdLeftApplication() { events.add("left"); }
            public void onRewardedVideoAdClosed() { events.add("closed"); }
            public void onRewardedVideoAdFailedToLoad(int code) { events.add("failed:" + code); }
            public void onRewardedVideoAdLoaded() { events.add("loaded"); }
            public void onRewardedVideoAdOpened() { events.add("opened"); }
            public void onRewardedVideoStarted() { events.add("started"); }
            public void onRewardedVideoCompleted() { events.add("completed"); }
        };
    }

    /**
     * An interstitial unit served by the adapter's custom event: loads, shows and closes with the
     * listener told loaded, opened, closed; returns the network the adapter named as loaded.
     */
    protected String showInterstitialThroughAdapter(String unit, String adapter, String json) {
        // Makes the unit served by the adapter's custom event, with this JSON.
        StandInAdServer.setCustomEvent(unit, adapter, json);
        InterstitialAd ad = new InterstitialAd(activity);
        ad.setAdUnitId(unit);
        ad.setAdListener(listener);
        ad.loadAd(new AdRequest.Builder().build());
        idle();
        assertTrue(ad.isLoaded());
        // Read after the load and before show.
        String network = NSDKAdMob.AdMobMediation.loaded_network_interstitial;
        ad.show();
        idle();
        // Dismissing the shown dialog is what produces closed.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        // events must be empty on entry, or this exact-list check fails.
        assertEquals(Arrays.asList("loaded", "opened", "closed"), events);
        return network;
    }
}
