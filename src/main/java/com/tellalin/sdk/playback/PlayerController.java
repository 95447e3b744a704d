package com.tellalin.sdk.playback;

import com.tellalin.sdk.events.AdEventModel;

/** A video player as the app's playback listener and the device state steer it. */
public interface PlayerController extends AdEventModel {
    void onPlayRequested();

    void onPauseRequested();

    void onDeviceIdle();

    void onPlaybackStopped();
}
