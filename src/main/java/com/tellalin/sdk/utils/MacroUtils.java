package com.tellalin.sdk.utils;

import android.content.Context;

import java.util.Locale;
import java.util.Map;

/** Fills tracker URL macros. */
public final class MacroUtils {
    private MacroUtils() {
    }

    /** VAST time format HH:MM:SS.mmm; a negative time counts as 0. */
    public static String formatTime(long millis) {
        if (millis < 0) millis = 0;
        return String.format(Locale.US, "%02d:%02d:%02d.%03d", millis / 3600000, (millis / 60000) % 60,
                (millis / 1000) % 60, millis % 1000);
    }

    /** Replaces each macro the campaign names (e.g. "[CACHEBUSTING]") with its URL-encoded value. */
    public static String replaceMacros(String url, Context context, Map<String, String> actions) {
        // With no URL or no macros, the input is returned unchanged.
        if (url == null || actions == null) return url;
        for (Map.Entry<String, String> e : actions.entrySet()) {
            // Every occurrence is replaced. A null value becomes the text "null" before encoding.
            // Encoded brackets turn into %5B and %5D, so a value cannot create a new "[...]"
            // macro.
            if (e.getKey() != null && url.contains(e.getKey()))
                url = url.replace(e.getKey(), FileUtils.encode(String.valueOf(e.getValue())));
        }
        return url;
    }
}
