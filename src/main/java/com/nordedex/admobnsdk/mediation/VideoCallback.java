package com.nordedex.admobnsdk.mediation;

/**
 * Rewarded-video events for the game; onVideoCompleted is the reward. The game's C# implements it.
 */
public interface VideoCallback {
    void onVideoLoaded();

    void onVideoFailToLoad();

    void onVideoStarted();

    void onVideoClicked();

    /**
     * Grant the reward here, not in onVideoClosed, which is the separate close event.
     */
    void onVideoCompleted();

    void onVideoClosed();
}
