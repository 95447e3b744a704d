package com.tellalin.sdk.debugging;

import android.util.Log;

/** The SDK's log: debug and info lines only when debugging is on, errors always. */
public final class Logger {
    private static final String TAG = "Tellalin";
    /**
     * Off by default: debug and info lines are dropped until setShouldLog(true).
     */
    private static boolean shouldLog;

    private Logger() {
    }

    public static void setShouldLog(boolean value) {
        shouldLog = value;
    }

    public static boolean getShouldLog() {
        return shouldLog;
    }

    public static void d(String message) {
        // String.valueOf logs a null message as the text "null".
        if (shouldLog) Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        if (shouldLog) Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void printStackTrace(Throwable t) {
        // The throwable's own string form serves as the message.
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void printStackTrace(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
