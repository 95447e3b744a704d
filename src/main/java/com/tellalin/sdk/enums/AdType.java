package com.tellalin.sdk.enums;

/** What a full-screen fragment shows: the ad itself or one of its cards. */
public enum AdType {
    AD_TYPE_TELLALIN,
    AD_TYPE_START_CARD,
    AD_TYPE_END_CARD
}
