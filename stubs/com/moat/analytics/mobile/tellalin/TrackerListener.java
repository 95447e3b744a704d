// Stand-in for the Moat mobile analytics SDK: tracker lifecycle callbacks.
package com.moat.analytics.mobile.tellalin;

public interface TrackerListener {
    void onTrackingStarted(String message);

    void onTrackingFailedToStart(String message);

    void onTrackingStopped(String message);
}
