package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.utils.DisplayUtils;
import com.tellalin.sdk.utils.StringUtils;

/** Fires one tracking URL of an ad, in the background. */
public class TrackingRequest {
    private final String url;
    private final String offerId;

    public TrackingRequest(Context context, String url, String offerId) {
        this.url = url;
        this.offerId = offerId;
    }

    public void send() {
        // An invalid URL is dropped before any thread starts.
        if (!StringUtils.isValidUrl(url)) {
            Logger.d("not a tracker url: " + url);
            return;
        }
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the status is logged; a failed tracker is not retried.
                    AdServer.Response response = AdServer.exchange(url.trim(), null);
                    Logger.d("tracker of " + offerId + " answered " + response.code);
                } catch (Throwable t) {
                    Logger.printStackTrace("tracker failed: " + url, t);
                }
            }
        });
    }
}
