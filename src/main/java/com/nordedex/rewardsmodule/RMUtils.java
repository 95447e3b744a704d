package com.nordedex.rewardsmodule;

import android.util.Log;

/**
 * The rewards module's settings: which server (live or staging) it talks to and whether it logs.
 */
public class RMUtils {

    public static final String LIVE_BASE_URL = "https://rewards.example/api/v1/playon/rewards";
    public static final String STAGING_BASE_URL = "https://rewards.example/staging/api/v1/playon/rewards";

    /**
     * Staging until setBaseUrlToLive(true). Each request reads this when it is made, so a switch
     * affects only later requests.
     */
    private static String baseUrl = STAGING_BASE_URL;
    private static boolean showLog = false;

    public static void setBaseUrlToLive(boolean live) {
        baseUrl = live ? LIVE_BASE_URL : STAGING_BASE_URL;
    }

    public static String getBaseUrl() {
        return baseUrl;
    }

    public static void showLog(boolean show) {
        showLog = show;
    }

    static void log(String msg) {
        // Off by default. When on, URLs, request bodies and responses go to logcat.
        if (showLog)
            Log.d("RewardsModule", msg);
    }
}
