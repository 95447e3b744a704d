// Stand-in for the Zapr banner/interstitial ad SDK (com.zalteza.zapr.bannersdk): the show tracking ping sent after an
// interstitial is shown; here it is logged.
package com.zalteza.zapr.bannersdk;

import android.content.Context;
import android.util.Log;

public class InterstitialShowHandler {
    public void handle(Context context) {
        Log.d("ZaprBannerSdk", "interstitial show handled for " + context.getPackageName());
    }
}
