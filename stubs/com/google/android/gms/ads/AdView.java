// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.AdView: a banner container
// that loads what the ad unit serves (StandInAdServer: its own plain banner, a custom-event banner,
// or no fill), puts the creative inside itself and reports to the AdListener as the SDK does.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public final class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private CustomEventBanner customEvent;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) { this.adSize = adSize; }
    public AdSize getAdSize() { return adSize; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public String getAdUnitId() { return adUnitId; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public AdListener getAdListener() { return adListener; }

    public void loadAd(final AdRequest request) {
        if (adSize == null || adUnitId == null) {
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        }
        destroyed = false;
        final StandInAdServer.LineItem item = StandInAdServer.lineItem(adUnitId);
        StandInAdServer.answer(() -> {
            if (destroyed) return;
            if (item == null) {
                View creative = StandInAdServer.plainCreative(getContext(), "Test Ad " + adSize);
                // A click only reports these events; unlike the SDK, no landing page is opened.
                creative.setOnClickListener(v -> {
                    if (adListener != null) {
                        adListener.onAdClicked();
                        adListener.onAdOpened();
                        adListener.onAdLeftApplication();
                    }
                });
                shown(creative);
            } else if (item.noFill) {
                if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                Object adapter = StandInAdServer.newAdapter(item.className);
                if (!(adapter instanceof CustomEventBanner)) {
                    if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                if (customEvent != null) customEvent.onDestroy();
                customEvent = (CustomEventBanner) adapter;
                Bundle extras = request.getNetworkExtrasBundle(adapter.getClass());
                try {
                    customEvent.requestBannerAd(getContext(), new Bridge(customEvent), item.serverParameter, adSize,
                            StandInAdServer.mediationRequest(request), extras);
                } catch (RuntimeException e) {
                    customEvent = null;
                    if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private void shown(View creative) {
        removeAllViews();
        addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        if (adListener != null) {
            adListener.onAdLoaded();
            adListener.onAdImpression();
        }
    }

    public void pause() { if (customEvent != null) customEvent.onPause(); }
    public void resume() { if (customEvent != null) customEvent.onResume(); }

    public void destroy() {
        destroyed = true;
        if (customEvent != null) customEvent.onDestroy();
        customEvent = null;
        removeAllViews();
    }

    private final class Bridge implements CustomEventBannerListener {
        private final CustomEventBanner source;

        Bridge(CustomEventBanner source) { this.source = source; }

        private boolean current() { return customEvent == source && !destroyed; }

        public void onAdLoaded(View view) { if (current()) shown(view); }

        public void onAdFailedToLoad(int errorCode) {
            if (!current()) return;
            customEvent = null;
            if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
        }

        public void onAdOpened() { if (current() && adListener != null) adListener.onAdOpened(); }
        public void onAdClicked() { if (current() && adListener != null) adListener.onAdClicked(); }
        public void onAdClosed() { if (current() && adListener != null) adListener.onAdClosed(); }
        public void onAdLeftApplication() { if (current() && adListener != null) adListener.onAdLeftApplication(); }
    }
}
