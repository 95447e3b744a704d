package com.tellalin.sdk.playback;

import com.tellalin.sdk.listeners.PlaybackListener;

/** The app's listener of video playback (play, pause, progress, completion), if it set one. */
public final class PlaybackHooks {
    /**
     * A single static slot for the whole process; setting it replaces the previous listener, and
     * it is null while none is set.
     */
    public static PlaybackListener listener;

    private PlaybackHooks() {
    }
}
