package com.tellalin.sdk.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.URLUtil;

import com.tellalin.sdk.enums.TellalinEvents;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.support.Tracker;

import java.util.List;

/** String and small threading helpers of the SDK. */
public final class StringUtils {
    private StringUtils() {
    }

    /**
     * Text that is only whitespace counts as empty, as does null.
     */
    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }

    public static boolean isNotEmpty(String value) {
        return !isEmpty(value);
    }

    public static boolean isValidUrl(String url) {
        return isNotEmpty(url) && URLUtil.isValidUrl(url.trim());
    }

    /** Whether the campaign has at least one tracker for the event. */
    public static boolean hasTracker(TellalinEvents event, AdCampaign campaign) {
        // Trackers are looked up by the event's description, not by its enum name.
        if (campaign == null || campaign.getTrackers() == null) return false;
        List<Tracker> trackers = campaign.getTrackers().get(event.getDescription());
        return trackers != null && !trackers.isEmpty();
    }

    /** Runs on the activity's UI thread, or on the main looper when there is no activity. */
    public static void runOnUiThread(Runnable runnable, Activity activity) {
        // Activity.runOnUiThread runs the task at once when already on the UI thread. The Handler
        // path always queues it for later.
        if (activity != null) activity.runOnUiThread(runnable);
        else new Handler(Looper.getMainLooper()).post(runnable);
    }
}
