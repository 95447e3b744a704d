// Stand-in for the Fyber Marketplace (Inneractive) SDK com.fyber.inneractive.sdk.external.InneractiveAdManager:
// SDK start with the app id.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public final class InneractiveAdManager {
    private static String appId;

    private InneractiveAdManager() {}

    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }

    public static boolean wasInitialized() {
        return appId != null;
    }

    public static void destroy() {
        appId = null;
    }
}
