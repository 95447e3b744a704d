// Stand-in for Fabric Crashlytics com.crashlytics.android.Crashlytics: the kit handed to
// Fabric.with; a logged exception is written to logcat under the tag "CrashlyticsCore" (the
// report it would upload), and dropped when the kit was never started, as the real kit does.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
    public static final String TAG = "CrashlyticsCore";

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void logException(Throwable throwable) {
        if (!Fabric.isInitialized() || getInstance() == null) {
            Log.w(TAG, "Crashlytics must be initialized by calling Fabric.with(Context) prior to logging exceptions.");
            return;
        }
        if (throwable == null) {
            Log.w(TAG, "Crashlytics is ignoring a request to log a null exception.");
            return;
        }
        Log.e(TAG, "Non-fatal logged for " + getInstance().context.getPackageName() + ": " + throwable, throwable);
    }
}
