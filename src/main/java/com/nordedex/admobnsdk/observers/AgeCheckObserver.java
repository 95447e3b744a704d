package com.nordedex.admobnsdk.observers;

/**
 * Told whether the user is over 13 once the age is known; the game implements it (Unity's
 * AndroidJavaProxy).
 */
public interface AgeCheckObserver {
    /**
     * Receives only whether the user is over 13, never the age itself.
     */
    void onAgeCheck(boolean isAboveThirteen);
}
