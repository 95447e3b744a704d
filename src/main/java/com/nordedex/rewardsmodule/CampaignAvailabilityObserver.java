package com.nordedex.rewardsmodule;

/**
 * Told the rewards server's answer (the game implements it through Unity's AndroidJavaProxy).
 */
public interface CampaignAvailabilityObserver {
    /**
     * isAvailable gives the result; message carries the server's text.
     */
    void onCampaignAvailable(boolean isAvailable, String message);
}
