// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.reward.RewardedVideoAdListener.
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);
    void onRewardedVideoAdLeftApplication();
    void onRewardedVideoAdClosed();
    void onRewardedVideoAdFailedToLoad(int errorCode);
    void onRewardedVideoAdLoaded();
    void onRewardedVideoAdOpened();
    void onRewardedVideoStarted();
    void onRewardedVideoCompleted();
}
