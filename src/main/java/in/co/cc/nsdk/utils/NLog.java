package in.co.cc.nsdk.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The SDK's logger: every line goes to logcat under the tag "NSDK" when its priority reaches the
 * level set with {@link #setLogLevel(Context, int)} (an android.util.Log priority, VERBOSE by
 * default); with file logging on, it is also appended to nsdk_log.txt in the app's files folder.
 */
public class NLog {

    public static final String TAG = "NSDK";
    private static final String LOG_FILE = "nsdk_log.txt";

    /**
     * Process-wide state. Until setLogLevel gets a context, logDir stays null and file logging
     * writes nothing.
     */
    private static int logLevel = Log.VERBOSE;
    private static boolean fileLogging = false;
    private static File logDir;

    public static void setLogLevel(Context context, int level) {
        logLevel = level;
        if (context != null)
            logDir = context.getApplicationContext() != null ? context.getApplicationContext().getFilesDir() : context.getFilesDir();
    }

    public static void enableFileLogging(boolean enable) {
        fileLogging = enable;
    }

    public static void v(String msg) {
        log(Log.VERBOSE, msg);
    }

    public static void d(String msg) {
        log(Log.DEBUG, msg);
    }

    public static void i(String msg) {
        log(Log.INFO, msg);
    }

    public static void w(String msg) {
        log(Log.WARN, msg);
    }

    public static void e(String msg) {
        log(Log.ERROR, msg);
    }

    private static void log(int priority, String msg) {
        // Android priorities rise from VERBOSE (2) to ASSERT (7); anything below logLevel is
        // dropped.
        if (priority < logLevel)
            return;
        // A null message becomes "null" here, so Log.println never receives a null.
        String text = String.valueOf(msg);
        Log.println(priority, TAG, text);
        if (fileLogging)
            writeToFile(priority, text);
    }

    /**
     * Synchronized so that lines from different threads don't interleave. The file is reopened in
     * append mode for each line.
     */
    private static synchronized void writeToFile(int priority, String msg) {
        if (logDir == null)
            return;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        try (FileWriter writer = new FileWriter(new File(logDir, LOG_FILE), true)) {
            // The letter is picked by priority minus VERBOSE. For example, ERROR (6) - 2 = 4 gives
            // 'E'.
            writer.write(time + " " + "VDIWEA".charAt(Math.max(0, priority - Log.VERBOSE)) + "/" + TAG + ": " + msg + "\n");
        } catch (IOException e) {
            // Calls Log directly rather than log(), so a failing write can't trigger another file
            // write.
            Log.e(TAG, "NLog: unable to write the log file: " + e.getMessage());
        }
    }
}
