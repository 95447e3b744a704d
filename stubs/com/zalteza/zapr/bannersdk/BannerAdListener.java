// Stand-in for the Zapr banner/interstitial ad SDK (com.zalteza.zapr.bannersdk): banner events.
package com.zalteza.zapr.bannersdk;

public interface BannerAdListener {
    void onAdClicked();
    void onAdFailed(int errorCode, String errorDescription);
    void onAdLoaded();
}
