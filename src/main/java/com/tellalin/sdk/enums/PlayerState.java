package com.tellalin.sdk.enums;

/** State of the video player as the ad's UI shows it. */
public enum PlayerState {
    /**
     * Neither playing nor paused.
     */
    VIDEO_PLAYER_NONE,
    VIDEO_PLAYER_PLAY,
    VIDEO_PLAYER_PAUSE
}
