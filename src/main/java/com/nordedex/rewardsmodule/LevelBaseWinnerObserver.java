package com.nordedex.rewardsmodule;

/**
 * Told the rewards server's answer (the game implements it through Unity's AndroidJavaProxy).
 */
public interface LevelBaseWinnerObserver {
    /**
     * isWinner is false on any failure, or when the answer is not JSON with winner true.
     */
    void onLevelBaseWinner(boolean isWinner, String response);
}
