package com.tellalin.sdk.utils;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/** When the ad's close is reported: at once, unless the card that follows will report it. */
public final class CallbackUtils {
    private CallbackUtils() {
    }

    /**
     * A null campaign or missing card means the close is reported here.
     */
    public static boolean isCallbackEnabled(AdCampaign campaign, int nextCardId) {
        return !CardUtils.hasCard(campaign, nextCardId);
    }
}
