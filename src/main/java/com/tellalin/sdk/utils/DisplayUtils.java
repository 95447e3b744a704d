package com.tellalin.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.webkit.URLUtil;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.AdCreative;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.net.AdServer;
import com.tellalin.sdk.net.TrackingRequest;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Screen, text and background helpers of the SDK. */
public final class DisplayUtils {
    /**
     * Cached pool: tasks never wait behind each other, idle threads are reused and end after 60 s,
     * and order is not kept.
     */
    private static final ExecutorService background = Executors.newCachedThreadPool();

    private DisplayUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel, e.g. 10 dp at density 2.625 is 26.25, giving 26 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }

    /** Text size in sp: the step (1..10) scaled by 3 on phones and by 4 on larger screens. */
    public static float scaleTextSize(Context context, int step) {
        // Example: step 5 gives 15 sp on a phone and 20 sp on a tablet.
        return step * ("PHONE".equals(AppUtils.getDeviceType(context)) ? 3f : 4f);
    }

    public static boolean isNotEmpty(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean hasText(String value) {
        return StringUtils.isNotEmpty(value);
    }

    public static boolean isValid(String value) {
        return ValidationUtils.isValid(value);
    }

    public static boolean isValidString(String value) {
        return ValidationUtils.isValid(value);
    }

    public static boolean isUrl(String url) {
        // Spaces are trimmed before the scheme check, and only http and https count.
        return StringUtils.isNotEmpty(url) && URLUtil.isNetworkUrl(url.trim());
    }

    public static boolean isValidUrl(String url) {
        return StringUtils.isValidUrl(url);
    }

    /** Whether the permission is granted; with requestIfMissing false nothing is asked. */
    public static boolean hasPermission(Context context, String permission, boolean requestIfMissing) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isClassAvailable(String className) {
        try {
            // forName also initialises the class. Catching Throwable covers linkage and
            // initialiser errors, so any load failure reads as unavailable.
            Class.forName(className);
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static void runInBackground(Runnable runnable) {
        // Each runnable gets a free or new pooled thread at once.
        background.execute(runnable);
    }

    /** Pings the extra action's click tracker, if it has one. */
    public static void onActionClicked(Context context, AdCreative creative) {
        // No request is made for a null creative or a tracker that fails URL validation.
        if (creative != null && StringUtils.isValidUrl(creative.getClickTracker()))
            new TrackingRequest(context, creative.getClickTracker(), "").send();
    }

    /** Tells the ad server that the campaign's video could not be played. */
    public static void reportPlaybackError(Context context, AdCampaign campaign, String offerId, AdNetworkInfo networkInfo) {
        // A null network info still sends the report, with an empty network value.
        String url = AdServer.BASE_URL + "/v1/error?offerId=" + FileUtils.encode(offerId)
                + "&network=" + FileUtils.encode(networkInfo == null ? "" : networkInfo.getName())
                + "&appId=" + FileUtils.encode(AdManager.getInstance().getApplicationId());
        Logger.d("reporting playback error of " + offerId);
        new TrackingRequest(context, url, offerId).send();
    }

    /** A cached video stays while another cached ad still plays the same file. */
    public static boolean isVideoRetained(AdCampaign campaign, AdNetworkInfo networkInfo) {
        return AdManager.getInstance().isVideoInUse(campaign);
    }
}
