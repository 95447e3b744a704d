// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.formats.NativeCustomTemplateAd:
// an Ad Manager custom-template native ad (text and image assets by name) that the app renders.
package com.google.android.gms.ads.formats;

import java.util.List;

public interface NativeCustomTemplateAd {
    CharSequence getText(String assetName);
    NativeAd.Image getImage(String assetName);
    List<String> getAvailableAssetNames();
    String getCustomTemplateId();
    void recordImpression();
    void performClick(String assetName);
    void destroy();

    interface OnCustomTemplateAdLoadedListener {
        void onCustomTemplateAdLoaded(NativeCustomTemplateAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomTemplateAd ad, String assetName);
    }
}
