package app.analytics;

import android.util.Log;

/**
 * Log lines of the agent under the tag "pepper". Debug lines are printed only while the agent's
 * debug switch (AgentApi.setEnabled) is on; reset re-reads that switch.
 */
class Logger {
    private static final String TAG = "pepper";
    private static boolean debugEnabled = true;

    static void reset() {
        debugEnabled = Boolean.TRUE.equals(AgentConfig.getInstance().enabled);
    }

    static void log(String message) {
        Log.i(TAG, message);
    }

    static void debug(String message) {
        if (debugEnabled) {
            Log.d(TAG, message);
        }
    }

    static void warn(String message) {
        Log.w(TAG, message);
    }

    static void logWarning(String message) {
        warn(message);
    }

    static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

    static void logError(String message, Throwable e) {
        error(message, e);
    }

    static void logException(String message, Throwable e) {
        error(message, e);
    }
}
