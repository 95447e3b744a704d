// Stand-in for the IAB Open Measurement SDK: which side owns impression and video events.
package com.iab.omid.library.tellalin.adsession;

public final class AdSessionConfiguration {
    final Owner impressionOwner;
    final Owner videoEventsOwner;

    private AdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner) {
        this.impressionOwner = impressionOwner;
        this.videoEventsOwner = videoEventsOwner == null ? Owner.NONE : videoEventsOwner;
    }

    /**
     * isolateVerificationScripts is ignored here, unlike the real SDK.
     */
    public static AdSessionConfiguration createAdSessionConfiguration(Owner impressionOwner, Owner videoEventsOwner, boolean isolateVerificationScripts) {
        if (impressionOwner == null || impressionOwner == Owner.NONE)
            throw new IllegalArgumentException("Impression owner is none");
        return new AdSessionConfiguration(impressionOwner, videoEventsOwner);
    }
}
