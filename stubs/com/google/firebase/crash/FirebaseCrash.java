// Stand-in for the retired Firebase Crash Reporting com.google.firebase.crash.FirebaseCrash: a
// reported non-fatal is written to logcat under the tag "FirebaseCrash".
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static final String TAG = "FirebaseCrash";

    public static void report(Throwable throwable) {
        if (throwable == null) return;
        Log.e(TAG, "Non-fatal reported: " + throwable, throwable);
    }
}
