// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.reward.RewardedVideoAd.
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void loadAd(String adUnitId, AdRequest adRequest);
    boolean isLoaded();
    void show();
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);
    RewardedVideoAdListener getRewardedVideoAdListener();
    void setUserId(String userId);
    void pause(Context context);
    void resume(Context context);
    void destroy(Context context);
}
