// Stand-in for the Moat mobile analytics SDK: the process-wide start switch.
package com.moat.analytics.mobile.tellalin;

import android.app.Application;

public class MoatAnalytics {
    private static final MoatAnalytics instance = new MoatAnalytics();
    boolean started;

    public static MoatAnalytics getInstance() {
        return instance;
    }

    public void start(MoatOptions options, Application application) {
        if (application == null) throw new IllegalArgumentException("Application is null");
        started = true;
    }
}
