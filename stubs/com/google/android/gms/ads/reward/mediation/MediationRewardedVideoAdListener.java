// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener:
// what a rewarded-video mediation adapter reports back to the SDK.
package com.google.android.gms.ads.reward.mediation;

import com.google.android.gms.ads.reward.RewardItem;

public interface MediationRewardedVideoAdListener {
    void onInitializationSucceeded(MediationRewardedVideoAdAdapter adapter);
    void onInitializationFailed(MediationRewardedVideoAdAdapter adapter, int errorCode);
    void onAdLoaded(MediationRewardedVideoAdAdapter adapter);
    void onAdFailedToLoad(MediationRewardedVideoAdAdapter adapter, int errorCode);
    void onAdOpened(MediationRewardedVideoAdAdapter adapter);
    void onVideoStarted(MediationRewardedVideoAdAdapter adapter);
    void onAdClosed(MediationRewardedVideoAdAdapter adapter);
    void onRewarded(MediationRewardedVideoAdAdapter adapter, RewardItem reward);
    void onAdClicked(MediationRewardedVideoAdAdapter adapter);
    void onAdLeftApplication(MediationRewardedVideoAdAdapter adapter);
    void onVideoCompleted(MediationRewardedVideoAdAdapter adapter);
}
