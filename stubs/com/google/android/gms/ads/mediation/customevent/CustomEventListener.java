// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.mediation.customevent.CustomEventListener:
// what a custom event reports back to the SDK.
package com.google.android.gms.ads.mediation.customevent;

public interface CustomEventListener {
    void onAdFailedToLoad(int errorCode);
    void onAdOpened();
    void onAdClicked();
    void onAdClosed();
    void onAdLeftApplication();
}
