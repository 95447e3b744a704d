// Stand-in for Google Mobile Ads (pre-v19) com.google.android.gms.ads.InterstitialAd: loads what
// the ad unit serves (StandInAdServer: its own plain ad, a custom-event interstitial, or no fill)
// and shows it full screen, reporting to the AdListener as the SDK does.
package com.google.android.gms.ads;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.internal.StandInAdServer;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

public final class InterstitialAd {
    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;
    private boolean loading;
    private CustomEventInterstitial customEvent;
    private Dialog dialog;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("The ad unit ID can only be set once on InterstitialAd.");
        }
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() { return adUnitId; }
    public void setAdListener(AdListener listener) { adListener = listener; }
    public AdListener getAdListener() { return adListener; }
    public boolean isLoaded() { return loaded; }
    public boolean isLoading() { return loading; }

    public void loadAd(final AdRequest request) {
        if (adUnitId == null) {
            throw new IllegalStateException("The ad unit ID must be set on InterstitialAd before loadAd is called.");
        }
        loading = true;
        loaded = false;
        final StandInAdServer.LineItem item = StandInAdServer.lineItem(adUnitId);
        StandInAdServer.answer(() -> {
            if (item == null) {
                loading = false;
                loaded = true;
                if (adListener != null) adListener.onAdLoaded();
            } else if (item.noFill) {
                failed(AdRequest.ERROR_CODE_NO_FILL);
            } else {
                Object adapter = StandInAdServer.newAdapter(item.className);
                if (!(adapter instanceof CustomEventInterstitial)) {
                    failed(AdRequest.ERROR_CODE_NO_FILL);
                    return;
                }
                customEvent = (CustomEventInterstitial) adapter;
                Bundle extras = request.getNetworkExtrasBundle(adapter.getClass());
                try {
                    customEvent.requestInterstitialAd(context, new Bridge(customEvent), item.serverParameter,
                            StandInAdServer.mediationRequest(request), extras);
                } catch (RuntimeException e) {
                    customEvent = null;
                    failed(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }

    private void failed(int code) {
        loading = false;
        loaded = false;
        if (adListener != null) adListener.onAdFailedToLoad(code);
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        if (customEvent != null) {
            customEvent.showInterstitial();
            return;
        }
        StandInAdServer.onMain(() -> {
            android.widget.TextView creative = StandInAdServer.plainCreative(context, "Test Ad: " + adUnitId);
            // A click only reports these events and closes the ad; unlike the SDK, no landing page
            // is opened.
            creative.setOnClickListener(v -> {
                if (adListener != null) {
                    adListener.onAdClicked();
                    adListener.onAdLeftApplication();
                }
                dialog.dismiss();
            });
            dialog = StandInAdServer.showFullScreen(context, creative, () -> {
                if (adListener != null) adListener.onAdClosed();
            });
            if (adListener != null) {
                adListener.onAdOpened();
                adListener.onAdImpression();
            }
        });
    }

    /** The SDK's side of a custom event: each report goes on to the publisher's AdListener. */
    private final class Bridge implements CustomEventInterstitialListener {
        private final CustomEventInterstitial source;

        Bridge(CustomEventInterstitial source) { this.source = source; }

        private boolean current() { return customEvent == source; }

        public void onAdLoaded() {
            if (!current()) return;
            loading = false;
            loaded = true;
            if (adListener != null) adListener.onAdLoaded();
        }

        public void onAdFailedToLoad(int errorCode) {
            if (!current()) return;
            customEvent = null;
            failed(AdRequest.ERROR_CODE_NO_FILL);
        }

        public void onAdOpened() { if (current() && adListener != null) adListener.onAdOpened(); }
        public void onAdClicked() { if (current() && adListener != null) adListener.onAdClicked(); }
        public void onAdClosed() { if (current() && adListener != null) adListener.onAdClosed(); }
        public void onAdLeftApplication() { if (current() && adListener != null) adListener.onAdLeftApplication(); }
    }
}
