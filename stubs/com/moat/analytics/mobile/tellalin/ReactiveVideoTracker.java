// Stand-in for the Moat mobile analytics SDK: tracks one video ad from the player's events.
package com.moat.analytics.mobile.tellalin;

import android.view.View;

import java.util.Map;

public class ReactiveVideoTracker {
    private final String partnerCode;
    private TrackerListener listener;
    private VideoTrackerListener videoListener;
    private boolean tracking;

    ReactiveVideoTracker(String partnerCode) {
        this.partnerCode = partnerCode;
    }

    public void setListener(TrackerListener listener) {
        this.listener = listener;
    }

    public void removeListener() {
        listener = null;
    }

    public void setVideoListener(VideoTrackerListener videoListener) {
        this.videoListener = videoListener;
    }

    public void removeVideoListener() {
        videoListener = null;
    }

    public boolean trackVideoAd(Map<String, String> adIds, Integer duration, View view) {
        tracking = MoatAnalytics.getInstance().started && view != null && duration != null && duration > 0
                && partnerCode != null && !partnerCode.isEmpty();
        if (listener != null) {
            if (tracking) listener.onTrackingStarted("video tracking started");
            else listener.onTrackingFailedToStart("video tracking failed to start");
        }
        return tracking;
    }

    public void dispatchEvent(MoatAdEvent event) {
        if (!tracking || event == null) return;
        if (videoListener != null) videoListener.onVideoEventReported(event.eventType);
        if (event.eventType == MoatAdEventType.AD_EVT_COMPLETE || event.eventType == MoatAdEventType.AD_EVT_STOPPED
                || event.eventType == MoatAdEventType.AD_EVT_SKIPPED) stopTracking();
    }

    /**
     * Ignored in this stub; Moat records the player volume for its measurement.
     */
    public void setPlayerVolume(Double volume) {
    }

    public void stopTracking() {
        if (!tracking) return;
        tracking = false;
        if (listener != null) listener.onTrackingStopped("video tracking stopped");
    }
}
