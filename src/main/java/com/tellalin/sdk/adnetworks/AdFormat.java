package com.tellalin.sdk.adnetworks;

/** Kinds of ad a network is asked for. */
public enum AdFormat {
    VIDEO,
    INTERSTITIAL,
    /**
     * TellalinNetwork takes every format but this one.
     */
    BANNER,
    BRANDING
}
