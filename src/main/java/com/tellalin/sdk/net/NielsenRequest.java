package com.tellalin.sdk.net;

import android.content.Context;

/** Fires the campaign's Nielsen measurement URL. */
public class NielsenRequest {
    private final Context context;
    private final String nielsenUrl;

    public NielsenRequest(Context context, String nielsenUrl) {
        this.context = context;
        this.nielsenUrl = nielsenUrl;
    }

    public void send() {
        // Goes through TrackingRequest's URL check and background send, with "nielsen" as the log
        // label.
        new TrackingRequest(context, nielsenUrl, "nielsen").send();
    }
}
