// Stand-in for the Facebook Android SDK 4.x com.facebook.FacebookSdk: initialisation, the debug
// switch and the logging behaviours.
package com.facebook;

import android.content.Context;

import java.util.EnumSet;
import java.util.Set;

public final class FacebookSdk {
    private static Context applicationContext;
    private static boolean debugEnabled;
    private static final Set<LoggingBehavior> loggingBehaviors = EnumSet.noneOf(LoggingBehavior.class);

    private FacebookSdk() {
    }

    public static synchronized void sdkInitialize(Context context) {
        if (applicationContext == null) {
            applicationContext = context.getApplicationContext();
        }
    }

    public static synchronized Context getApplicationContext() {
        if (applicationContext == null) {
            throw new FacebookSdkNotInitializedException();
        }
        return applicationContext;
    }

    public static void setIsDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void addLoggingBehavior(LoggingBehavior behavior) {
        // The behaviour is only recorded here. In the SDK, a behaviour logs only while debug is
        // also enabled.
        synchronized (loggingBehaviors) {
            loggingBehaviors.add(behavior);
        }
    }

    /** Thrown when the SDK is used before sdkInitialize, as the real SDK does. */
    public static class FacebookSdkNotInitializedException extends RuntimeException {
        public FacebookSdkNotInitializedException() {
            super("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.");
        }
    }
}
