/*
 * Callbacks through which a video view reports player preparation, info codes, buffering percent,
 * errors, playback state changes, mute changes and taps to its owner.
 */
package com.tellalin.sdk.listeners;

import android.media.MediaPlayer;
import android.view.View;

public interface VideoViewListener {

    void onPlaybackError(String message);

    void onVideoPrepared(MediaPlayer player);

    void onInfo(int what);

    void onBufferingUpdate(int percent);

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onVideoStopped();

    void onPlaybackResumed();

    void onMuteChanged(boolean isMute);

    /**
     * The player reported completion (its onCompletion).
     */
    void onPlaybackCompleted();

    boolean onTap(View v);
}
