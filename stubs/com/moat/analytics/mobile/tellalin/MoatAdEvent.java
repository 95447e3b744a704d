// Stand-in for the Moat mobile analytics SDK: one video event at a playhead position.
package com.moat.analytics.mobile.tellalin;

public class MoatAdEvent {
    public static final Double VOLUME_MUTED = 0.0;
    public static final Double VOLUME_UNMUTED = 1.0;
    final MoatAdEventType eventType;
    final Integer adPlayhead;

    public MoatAdEvent(MoatAdEventType eventType, Integer adPlayhead) {
        this.eventType = eventType;
        this.adPlayhead = adPlayhead;
    }
}
