package com.google.ads.mediation.startapp;

/**
 * StartApp mediation state shared across the adapter's instances.
 */
public class StartAppCustomEvent {
    /**
     * True once StartAppSDK.init has run in this process; a config with startapp_enable false
     * clears it.
     */
    public static boolean STARTAPP_SDK_ON = false;
}
