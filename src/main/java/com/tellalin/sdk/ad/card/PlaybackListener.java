package com.tellalin.sdk.ad.card;

/**
 * Player lifecycle callbacks; the 2 suffixes are part of the names callers use.
 */
public interface PlaybackListener {

    void onPrepared2();
    void onPause2();
    void onResume2();
    void onStop2();
    void onFinish();
    void setMuted(boolean muted);
}
