// Stand-in for the StartApp (Start.io) SDK com.startapp.android.publish.adsCommon.StartAppSDK: SDK start with the app id.
package com.startapp.android.publish.adsCommon;

import android.content.Context;

public final class StartAppSDK {
    static String appId;

    private StartAppSDK() {}

    public static void init(Context context, String applicationId, boolean enableReturnAds) {
        // enableReturnAds is ignored here; the real SDK turns return ads on with it.
        appId = applicationId;
    }
}
