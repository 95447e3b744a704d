package com.tellalin.sdk.analytics.moat;

/**
 * Video events reported to the Moat video tracker.
 */
public enum AnalyticsEvent {
    /**
     * Quartile events come first, in playback order; the rest are player state changes.
     */
    AD_EVT_FIRST_QUARTILE,
    AD_EVT_MID_POINT,
    AD_EVT_THIRD_QUARTILE,
    AD_EVT_COMPLETE,
    AD_EVT_PAUSED,
    AD_EVT_PLAYING,
    AD_EVT_START,
    AD_EVT_STOPPED,
    AD_EVT_SKIPPED
}
