// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.MobileAds: SDK start with
// the app id, and the rewarded-video ad object.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.StandInRewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private static String applicationId;

    private MobileAds() {}

    public static void initialize(Context context, String applicationCode) {
        applicationId = applicationCode;
    }

    /**
     * Does nothing here; getApplicationId stays null.
     */
    public static void initialize(Context context) {
    }

    /** The app id the SDK was started with, or null before initialize. */
    public static String getApplicationId() {
        return applicationId;
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        return new StandInRewardedVideoAd(context);
    }
}
