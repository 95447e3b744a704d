// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventInterstitialListener extends CustomEventListener {
    void onAdLoaded();
}
