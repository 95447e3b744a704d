/*
 * Callbacks a player uses to report content being prepared, paused, resumed, stopped, finished and
 * closed.
 */
package com.tellalin.sdk.ad.card;

/**
 * Player lifecycle callbacks.
 */
public interface PlaybackListener {

    void onContentPrepared();
    void onContentPaused();
    void onContentResumed();
    void onContentStopped();
    void onFinish();
    void onAdClosed(boolean finished);
}
