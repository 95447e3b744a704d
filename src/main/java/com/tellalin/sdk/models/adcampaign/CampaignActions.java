package com.tellalin.sdk.models.adcampaign;

import java.util.Map;

/** A campaign that names its own tracker macros and their values. */
public interface CampaignActions {
    Map<String, String> getActions();
}
