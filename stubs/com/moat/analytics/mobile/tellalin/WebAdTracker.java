// Stand-in for the Moat mobile analytics SDK: tracks one web view ad.
package com.moat.analytics.mobile.tellalin;

import android.webkit.WebView;

public class WebAdTracker {
    private TrackerListener listener;
    private boolean tracking;

    WebAdTracker(WebView webView) {
        if (webView == null) throw new IllegalArgumentException("WebView is null");
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public void startTracking() {
        if (tracking) return;
        tracking = MoatAnalytics.getInstance().started;
        if (listener == null) return;
        if (tracking) listener.onTrackingStarted("web ad tracking started");
        else listener.onTrackingFailedToStart("Moat not started");
    }

    public void stopTracking() {
        if (!tracking) return;
        tracking = false;
        if (listener != null) listener.onTrackingStopped("web ad tracking stopped");
    }
}
