// Stand-in for the Zapr banner/interstitial ad SDK (com.zalteza.zapr.bannersdk): the request settings both ad types share,
// and the SDK's error codes. A request is answered on the main thread after a short network delay:
// an ad unit id is required (1004 otherwise); any ad unit is filled with a plain ad.
package com.zalteza.zapr.bannersdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.model2.ErrorInfo;

class ZaprAdRequest {
    static final int ERROR_NO_FILL = 1001;
    static final int ERROR_NETWORK = 1002;
    static final int ERROR_TIMEOUT = 1003;
    static final int ERROR_INVALID_AD_UNIT = 1004;
    static final long LATENCY_MS = 100;

    String adUnitId;
    boolean locationDetection = true;
    boolean testMode;
    String adServerUrl = "https://asg.zapr.in/zapr";
    ErrorInfo userInfo;
    boolean requestPermissions;
    boolean useInAppBrowser;

    interface Answer {
        void loaded();
        void failed(int code, String message);
    }

    void send(final Answer answer) {
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                answer.failed(ERROR_INVALID_AD_UNIT, "Ad unit id missing");
            } else {
                answer.loaded();
            }
        }, LATENCY_MS);
    }
}
