// Stand-in for the Moat mobile analytics SDK: reports each video event the tracker took.
package com.moat.analytics.mobile.tellalin;

public interface VideoTrackerListener {
    void onVideoEventReported(MoatAdEventType eventType);
}
