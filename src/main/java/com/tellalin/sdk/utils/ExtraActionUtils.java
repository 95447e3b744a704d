package com.tellalin.sdk.utils;

import android.content.Context;
import android.view.View;

import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

/** Shows each extra action of the video only during its time window. */
public final class ExtraActionUtils {
    /**
     * Static helpers only; never instantiated.
     */
    private ExtraActionUtils() {
    }

    /**
     * Hides or shows the holder that contains each creative's web view, not the web view itself. A
     * null campaign does nothing.
     */
    public static void updateExtraActionIcons(Context context, int position, AdCampaign campaign) {
        if (campaign == null) return;
        for (AdCreative creative : campaign.getVideoExtraActions()) {
            // Skips creatives whose web view is missing or not yet attached to a parent view.
            if (creative.getWebView() == null || !(creative.getWebView().getParent() instanceof View)) continue;
            View holder = (View) creative.getWebView().getParent();
            int visibility = creative.isShownAt(position) ? View.VISIBLE : View.GONE;
            // Sets the visibility only when it changes, so calls made on every tick cost nothing.
            if (holder.getVisibility() != visibility) holder.setVisibility(visibility);
        }
    }
}
