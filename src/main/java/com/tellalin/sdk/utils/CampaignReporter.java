package com.tellalin.sdk.utils;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.AdServer;
import com.tellalin.sdk.net.TrackingRequest;

/** Tells the ad server that one of its campaigns started playing, for its delivery counts. */
public final class CampaignReporter {
    private CampaignReporter() {
    }

    public static void report(Context context, AdCampaign campaign) {
        // Each call sends a new request, so report a campaign once per start or it counts twice. A
        // null campaign throws.
        String url = AdServer.BASE_URL + "/v1/shown?offerId=" + FileUtils.encode(campaign.getOfferId())
                + "&appId=" + FileUtils.encode(AdManager.getInstance().getApplicationId());
        new TrackingRequest(context, url, campaign.getOfferId()).send();
    }
}
