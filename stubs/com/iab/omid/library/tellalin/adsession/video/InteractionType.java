// Stand-in for the IAB Open Measurement SDK: user interactions with a video ad.
package com.iab.omid.library.tellalin.adsession.video;

public enum InteractionType {
    CLICK, INVITATION_ACCEPTED
}
