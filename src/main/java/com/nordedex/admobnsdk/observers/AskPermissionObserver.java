package com.nordedex.admobnsdk.observers;

/**
 * Told the outcome of a permission request; the game implements it (Unity's AndroidJavaProxy).
 */
public interface AskPermissionObserver {
    /**
     * Receives one boolean; which permission was asked is not passed.
     */
    void onAskPermission(boolean granted);
}
