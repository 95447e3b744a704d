// Stand-in for the Zapr banner/interstitial ad SDK (com.zalteza.zapr.bannersdk.ZaprInterstitialAd): loads a plain
// interstitial and shows it full screen, reporting to its InterstitialAdEventListener.
package com.zalteza.zapr.bannersdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import app.model2.ErrorInfo;

public class ZaprInterstitialAd {
    private final Context context;
    private final ZaprAdRequest request = new ZaprAdRequest();
    private InterstitialAdEventListener listener;
    private boolean loaded;
    private boolean destroyed;

    public ZaprInterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) { request.adUnitId = adUnitId; }
    public void setLocationDetectionEnabled(boolean enabled) { request.locationDetection = enabled; }
    public void setTestModeEnabled(boolean enabled) { request.testMode = enabled; }
    public void setAdServerUrl(String url) { request.adServerUrl = url; }
    public void setUserInfo(ErrorInfo userInfo) { request.userInfo = userInfo; }
    public void setRequestForPermissionsEnabled(boolean enabled) { request.requestPermissions = enabled; }
    public void setUseInAppBrowser(boolean enabled) { request.useInAppBrowser = enabled; }
    public void setInterstitialAdEventListener(InterstitialAdEventListener l) { listener = l; }
    public boolean isLoaded() { return loaded; }

    public void loadAd() {
        destroyed = false;
        loaded = false;
        request.send(new ZaprAdRequest.Answer() {
            public void loaded() {
                if (destroyed) return;
                loaded = true;
                if (listener != null) listener.onAdLoaded();
            }

            public void failed(int code, String message) {
                if (!destroyed && listener != null) listener.onAdFailedToLoad(code, message);
            }
        });
    }

    public void showAd() {
        if (!loaded || destroyed || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }
        loaded = false;
        TextView creative = new TextView(context);
        creative.setText(request.testMode ? "Zapr Test Interstitial" : "Zapr Interstitial");
        creative.setGravity(Gravity.CENTER);
        creative.setBackgroundColor(Color.DKGRAY);
        creative.setTextColor(Color.WHITE);
        creative.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked();
        });
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(creative);
        dialog.setOnDismissListener(d -> {
            if (listener != null) listener.onAdClosed();
        });
        dialog.show();
        if (listener != null) listener.onAdStarted();
    }

    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
