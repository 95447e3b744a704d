// Stand-in for the Zapr banner/interstitial ad SDK (com.zalteza.zapr.bannersdk): interstitial events.
package com.zalteza.zapr.bannersdk;

public interface InterstitialAdEventListener {
    void onAdStarted();
    void onAdClosed();
    void onAdFailedToLoad(int errorCode, String errorMessage);
    void onAdClicked();
    void onAdLoaded();
}
