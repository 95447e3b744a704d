package com.nordedex.rewardsmodule;

/**
 * Told the rewards server's answer (the game implements it through Unity's AndroidJavaProxy).
 */
public interface LevelBaseRewardsObserver {
    /**
     * response is the raw text. On failure it is the error body or the error's description.
     */
    void onLevelBaseRewards(boolean success, String response);
}
