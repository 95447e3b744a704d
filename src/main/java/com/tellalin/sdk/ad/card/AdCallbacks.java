package com.tellalin.sdk.ad.card;

/**
 * Adds ad-level events on top of the playback callbacks it extends.
 */
public interface AdCallbacks extends PlaybackListener {

    void onShow();

    public void onUrl(String url);

    void onProperties(String key, String value);

    /** The interstitial's reward was earned. */
    void onGratified();

}
