package com.nordedex.admobnsdk.mediation;

/**
 * Interstitial events for the game (AdMob and the house-ad fallback); the game's C# implements it.
 */
public interface InterstitialCallback {
    /**
     * These methods take no arguments; the game learns only which event happened.
     */
    void onAdLoaded();

    void onAdFailToLoaded();

    void onAdShown();

    void onAdClicked();

    void onAdDismissed();
}
