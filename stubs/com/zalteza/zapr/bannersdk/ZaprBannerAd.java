// Stand-in for the Zapr banner/interstitial ad SDK (com.zalteza.zapr.bannersdk.ZaprBannerAd): a banner view that loads a
// plain banner into itself and reports to its BannerAdListener.
package com.zalteza.zapr.bannersdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.model2.ErrorInfo;

public class ZaprBannerAd extends FrameLayout {
    private final ZaprAdRequest request = new ZaprAdRequest();
    private BannerAdListener listener;
    private boolean destroyed;

    public ZaprBannerAd(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) { request.adUnitId = adUnitId; }
    public void setLocationDetectionEnabled(boolean enabled) { request.locationDetection = enabled; }
    public void setTestModeEnabled(boolean enabled) { request.testMode = enabled; }
    public void setAdServerUrl(String url) { request.adServerUrl = url; }
    public void setUserInfo(ErrorInfo userInfo) { request.userInfo = userInfo; }
    public void setRequestForPermissionsEnabled(boolean enabled) { request.requestPermissions = enabled; }
    public void setUseInAppBrowser(boolean enabled) { request.useInAppBrowser = enabled; }
    public void setBannerAdEventListener(BannerAdListener l) { listener = l; }

    public void loadAd() {
        destroyed = false;
        request.send(new ZaprAdRequest.Answer() {
            public void loaded() {
                if (destroyed) return;
                TextView creative = new TextView(getContext());
                creative.setText(request.testMode ? "Zapr Test Banner" : "Zapr Banner");
                creative.setGravity(Gravity.CENTER);
                creative.setBackgroundColor(Color.DKGRAY);
                creative.setTextColor(Color.WHITE);
                creative.setOnClickListener(v -> {
                    if (listener != null) listener.onAdClicked();
                });
                removeAllViews();
                addView(creative, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (listener != null) listener.onAdLoaded();
            }

            public void failed(int code, String message) {
                if (!destroyed && listener != null) listener.onAdFailed(code, message);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
