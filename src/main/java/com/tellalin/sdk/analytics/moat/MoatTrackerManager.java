/*
 * Holds one process-wide MoatAdTracker behind a lazily created, synchronized singleton;
 * createTracker replaces it only while none exists or the current one failed to initialize, so the
 * first initialized tracker is reused for later campaigns.
 */
package com.tellalin.sdk.analytics.moat;

import android.content.Context;

import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.verification.OmidManager;

public class MoatTrackerManager {
    private MoatAdTracker tracker;
    private static MoatTrackerManager instance;

    private MoatTrackerManager() {
    }

    public static synchronized MoatTrackerManager getInstance() {
        if (instance == null) {
            instance = new MoatTrackerManager();
        }
        return instance;
    }

    public void initSdk(Context context) {
        OmidManager.getInstance().initializeOM(context.getApplicationContext(), "SamplePartner", "7.5.1");
    }

    public void createTracker(AdCampaign campaign) {
        if (tracker == null || (!tracker.initialized)) {
            tracker = new MoatAdTracker(campaign);
        }
    }

    public MoatAdTracker getTracker() {
        return tracker;
    }
}
