package com.google.ads.mediation;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import org.junit.After;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Shared by the mediation adapter tests: an activity, listeners that record each event by name, the main looper. */
public abstract class MediationTestSupport {
    protected final List<String> events = new ArrayList<>();
    protected final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    protected final AdListener listener = new AdListener() {
        public void onAdLoaded() { events.add("loaded"); }
        public void onAdFailedToLoad(int code) { events.add("failed:" + code); }
        public void onAdOpened() { events.add("opened"); }
        public void onAdClosed() { events.add("closed"); }
        public void onAdClicked() { events.add("clicked"); }
    };

    @After
    public void tearDown() {
        StandInAdServer.reset();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Records a reward as "rewarded:" then the amount, typed: the reward's type, "x", the amount. */
    protected RewardedVideoAdListener rewardedListener(final boolean typed) {
        return new RewardedVideoAdListener() {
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
}
