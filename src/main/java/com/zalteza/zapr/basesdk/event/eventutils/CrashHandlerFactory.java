package com.zalteza.zapr.basesdk.event.eventutils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import app.diagnostics.EventReporter;
import app.inappbrowser.ZaprLogger;
import app.report.ReportData;

/**
 * Builds the process-wide uncaught exception handler of the SDK: a crash is recorded as a fatal
 * event (kept in ZAPR_DEBUG_SHARED_PREF and sent on the next start), and then handed on to the
 * handler that was in place before.
 */
public class CrashHandlerFactory {

    /**
     * Same as createHandler; the result still has to be installed as the default handler.
     */
    public static Thread.UncaughtExceptionHandler getExceptionHandler(Context context) {
        return createHandler(context);
    }

    /**
     * Returns the installed handler when it is already the SDK's, so repeated calls do not chain
     * it to itself.
     */
    public static Thread.UncaughtExceptionHandler createHandler(Context context) {
        // Returns the current default handler when it is already the SDK's, so repeated calls do
        // not chain it to itself.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current instanceof CrashHandler) {
            return current;
        }
        // The application context is kept so the process-wide handler never holds an activity.
        return new CrashHandler(context.getApplicationContext(), current);
    }

    static class CrashHandler implements Thread.UncaughtExceptionHandler {
        private final Context context;
        private final Thread.UncaughtExceptionHandler previous;

        CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
            this.context = context;
            this.previous = previous;
        }

        @SuppressLint("ApplySharedPref")
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            // Throwable is caught so that a failure while recording never stops the previous
            // handler from running.
            try {
                EventReporter eventReporter = EventReporter.getInstance(context);
                if (eventReporter != null) {
                    ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                    builder.setDeviceModel("crash");
                    builder.setMessage("uncaught_exception");
                    builder.setExtra("fatal");
                    eventReporter.reportException(throwable, builder);
                }
                SharedPreferences.Editor editor = context.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF",
                        Context.MODE_PRIVATE).edit();
                editor.putBoolean("isFatal", true);
                // commit() writes synchronously, because the process may die before an apply()
                // would finish.
                editor.commit();
            } catch (Throwable t) {
                ZaprLogger.printException(t);
            }
            // With no previous handler, nothing else runs after recording.
            if (previous != null) {
                previous.uncaughtException(thread, throwable);
            }
        }
    }
}
