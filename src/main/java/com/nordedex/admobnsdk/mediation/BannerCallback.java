package com.nordedex.admobnsdk.mediation;

/**
 * Banner events for the game; the game's C# implements it (Unity's AndroidJavaProxy).
 */
public interface BannerCallback {
    void onAdLoaded();

    /**
     * Called when a banner request fails; no error detail is passed.
     */
    void onAdFailToLoaded();

    void onAdClicked();

    void onAdLeftApplication();

    void onAdClosed();

    void onAdShown();
}
