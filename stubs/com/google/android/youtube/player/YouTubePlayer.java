// Stand-in for the YouTube Android Player API com.google.android.youtube.player.YouTubePlayer: the
// player handed to OnInitializedListener, its listeners and styles.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setOnFullscreenListener(OnFullscreenListener listener);

    void loadVideo(String videoId);

    void play();

    void pause();

    void release();

    void setPlayerStyle(PlayerStyle style);

    enum PlayerStyle {
        DEFAULT,
        MINIMAL,
        CHROMELESS
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean isFullscreen);
    }
}
