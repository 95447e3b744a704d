/*
 * Callbacks for ad playback: start, progress level, ad events, pause and completion.
 */
package com.tellalin.sdk.listeners;

import com.tellalin.sdk.events.AdEventModel;

public interface PlaybackListener {
    void onPlay();

    void onProgress(int level);

    void onAdEvent(AdEventModel adEventModel);

    void onPause();

    void onComplete();
}
