package com.tellalin.sdk.utils;

import com.tellalin.sdk.models.adcampaign.AdCampaign;

/** Questions about a campaign's start (1) and end (2) cards. */
public final class CardUtils {
    private CardUtils() {
    }

    /**
     * A null campaign counts as having no cards.
     */
    public static boolean hasCard(AdCampaign campaign, int cardId) {
        return campaign != null && campaign.getCard(cardId) != null;
    }
}
