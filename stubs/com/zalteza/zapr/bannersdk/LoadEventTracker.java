// Stand-in for the Zapr banner/interstitial ad SDK (com.zalteza.zapr.bannersdk): the load tracking ping sent after a banner
// is handed to the app; here it is logged.
package com.zalteza.zapr.bannersdk;

import android.content.Context;
import android.util.Log;

public class LoadEventTracker {
    public void track(Context context) {
        Log.d("ZaprBannerSdk", "load event tracked for " + context.getPackageName());
    }
}
