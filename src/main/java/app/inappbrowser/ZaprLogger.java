/*
 * Static, level-filtered logging over Android Log, plus optional appending of lines to a
 * per-instance log file. The level starts at none, so nothing prints until setLogLevel or
 * loadLogConfig changes it. loadLogConfig reads zapr.properties from the app's external files
 * directory on an AsyncTask, and that file may raise the level and turn on file output. The static
 * level helpers all funnel into log. Instances add writeToFile, which also echoes its text at
 * info.
 */
package app.inappbrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

public class ZaprLogger {
    /**
     * Shared by every static logging call and read on each one; the static block below starts it
     * at none.
     */
    private static ZaprLogger.LogLevel currentLevel;
    /**
     * Used only by writeToFile: context locates the external files directory and tag names the log
     * file.
     */
    private Context context;
    private String tag;
    /**
     * Off by default; the config task only ever sets it to true, never back to false.
     */
    public static boolean logToFile;

    public ZaprLogger(Context context, String tag) {
        this.context = context;
        this.tag = tag;
    }

    /**
     * Returns at once because the properties file is read on a background AsyncTask, so messages
     * logged before the task finishes are filtered by the level already set. A null context does
     * nothing.
     */
    public static void loadLogConfig(Context context) {
        if (context != null) {
            try {
                ZaprLogger.LogConfigTask task = new ZaprLogger.LogConfigTask();
                task.execute(new Context[]{context});
            } catch (Exception | Error e) {
                printException(e);
            }
        }

    }

    public static void debug(String tag, String message) {
        log(ZaprLogger.LogLevel.debug, tag, message);
    }

    public static void error(String tag, String message) {
        log(ZaprLogger.LogLevel.error, tag, message);
    }

    public static ZaprLogger.LogLevel getLogLevel() {
        return currentLevel;
    }

    /**
     * Reads the file synchronously on the calling thread and never changes the current level.
     * Returns none when the context is null, the file or key is missing, or reading fails.
     */
    public static ZaprLogger.LogLevel getLogLevelFromProperties(Context context) {
        ZaprLogger.LogLevel level = ZaprLogger.LogLevel.none;
        if (context != null) {
            try {
                Map<String, String> properties = loadProperties(context);
                if (properties != null && properties.containsKey("log_level")) {
                    level = parseLogLevel(properties.get("log_level"));
                }
            } catch (Exception e) {
                Log.w("Zapr", "Error while loading custom properties file log level");
            }
        }

        return level;
    }

    public static ZaprLogger.LogLevel parseLogLevel(String level) {
        ZaprLogger.LogLevel parsedLevel = ZaprLogger.LogLevel.none;
        if (!TextUtils.isEmpty(level)) {
            try {
                // Lowercased before lookup, so "DEBUG" and "Debug" both give debug; an unknown
                // name such as "trace" is logged and gives none.
                parsedLevel = Enum.valueOf(ZaprLogger.LogLevel.class, level.toLowerCase());
            } catch (IllegalArgumentException e) {
                Log.e("Zapr", "Invalid log_level string");
            }
        }

        return parsedLevel;
    }

    /**
     * Returns every entry of zapr.properties in the external files directory as strings. Returns
     * null when there is no such directory, the file is absent or not a regular file, or loading
     * fails. The stream is closed whenever it was opened.
     */
    @SuppressLint({"HardwareIds"})
    public static Map<String, String> loadProperties(Context context) {
        Map<String, String> configMap = null;

        try {
            File filesDir = context.getExternalFilesDir(null);
            if (filesDir == null) {
                return configMap;
            }

            File file = new File(filesDir.getAbsolutePath() + "/" + "zapr.properties");
            if (!file.exists() || !file.isFile()) {
                return configMap;
            }

            Properties properties = new Properties();
            FileInputStream inputStream = null;

            try {
                inputStream = new FileInputStream(file);
                properties.load(inputStream);
                // Created only after load succeeds, so a read failure leaves the result null
                // rather than an empty map.
                configMap = new HashMap<>();
                Iterator<String> names = properties.stringPropertyNames().iterator();

                while (names.hasNext()) {
                    String name = names.next();
                    configMap.put(name, properties.getProperty(name));
                }
            } catch (IOException e) {
                Log.w("Zapr", "Error while loading custom properties file");
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException ignored) {
                    }
                }

            }
        } catch (Exception e) {
            Log.w("Zapr", "Error while loading custom properties file!");
        }

        return configMap;
    }

    public static void info(String tag, String message) {
        log(ZaprLogger.LogLevel.info, tag, message);
    }

    /**
     * Lower ordinal means more verbose: a message prints when the current level is at or below its
     * own level. When it is none, no case matches.
     */
    private static void log(ZaprLogger.LogLevel msgLevel, String tag, String message) {
        // Example: with currentLevel info, a debug message matches no condition and is dropped,
        // while a warn message prints. The tag is used both as the Log tag and inside the text
        // after the #ZAPR# prefix.
        if (currentLevel != ZaprLogger.LogLevel.none) {
            switch (msgLevel) {
                case verbose:
                    if (currentLevel == ZaprLogger.LogLevel.verbose) {
                        Log.v(tag, "#ZAPR#: " + tag + " : " + message);
                    }
                    break;
                case debug:
                    if (currentLevel == ZaprLogger.LogLevel.verbose || currentLevel == ZaprLogger.LogLevel.debug) {
                        Log.d(tag, "#ZAPR#: " + tag + " : " + message);
                    }
                    break;
                case info:
                    if (currentLevel == ZaprLogger.LogLevel.verbose || currentLevel == ZaprLogger.LogLevel.debug || currentLevel == ZaprLogger.LogLevel.info) {
                        Log.i(tag, "#ZAPR#: " + tag + " : " + message);
                    }
                    break;
                case warn:
                    if (currentLevel == ZaprLogger.LogLevel.verbose || currentLevel == ZaprLogger.LogLevel.debug || currentLevel == ZaprLogger.LogLevel.info || currentLevel == ZaprLogger.LogLevel.warn) {
                        Log.w(tag, "#ZAPR#: " + tag + " : " + message);
                    }
                    break;
                case error:
                    if (currentLevel == ZaprLogger.LogLevel.verbose || currentLevel == ZaprLogger.LogLevel.debug || currentLevel == ZaprLogger.LogLevel.info || currentLevel == ZaprLogger.LogLevel.warn || currentLevel == ZaprLogger.LogLevel.error) {
                        Log.e(tag, "#ZAPR#: " + tag + " : " + message);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    public static void printException(Throwable e) {
        // Stack traces print at verbose, debug, info and warn, but not at error or none.
        if (e != null && currentLevel != ZaprLogger.LogLevel.none && currentLevel != ZaprLogger.LogLevel.error) {
            e.printStackTrace();
        }

    }

    public static void setLogLevel(ZaprLogger.LogLevel level) {
        // Takes effect for every later static log and printException call.
        currentLevel = level;
        if (level != ZaprLogger.LogLevel.verbose && currentLevel != ZaprLogger.LogLevel.debug && currentLevel != ZaprLogger.LogLevel.info) {
            ZaprLogger.LogLevel warn = ZaprLogger.LogLevel.warn;
        }

    }

    public static void verbose(String tag, String message) {
        log(ZaprLogger.LogLevel.verbose, tag, message);
    }

    public static void warn(String tag, String message) {
        log(ZaprLogger.LogLevel.warn, tag, message);
    }

    /**
     * Appends a timestamped line to Ariel/Logs/<instance tag>.log under the external files
     * directory. This needs logToFile on, a non-null context, a non-empty instance tag and storage
     * reported available by DeviceUtils. The file name comes from the instance tag, not the tag
     * argument.
     */
    public void writeToFile(String tag, String text) {
        if (logToFile) {
            try {
                if (this.context != null && !TextUtils.isEmpty(this.tag) && DeviceUtils.isStorageAvailable()) {
                    File filesDir = this.context.getExternalFilesDir(null);
                    if (filesDir != null) {
                        String path = filesDir.getAbsolutePath() + "/Ariel";

                        try {
                            File directory = new File(path + "/Logs/");
                            if (!directory.exists()) {
                                directory.mkdirs();
                            }

                            String fileName = path + "/Logs/" + this.tag + ".log";
                            File file = new File(fileName);
                            if (!file.exists()) {
                                file.createNewFile();
                            }

                            // Opened in append mode so each call adds one line, and closed right
                            // away, so every call reopens the file.
                            PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
                            // Day of month unpadded, two-digit month, four-digit year, two spaces,
                            // then 24-hour time; Locale.US keeps the format independent of the
                            // device locale.
                            String dateTime = String.format(Locale.US, "%1$te/%1$tm/%1$tY  %1$tH:%1$tM:%1$tS", new Date());
                            String message = dateTime + " : " + text;
                            out.println(message);
                            out.close();
                        } catch (IOException e) {
                            printException(e);
                        }

                    }
                }
            } catch (Exception | Error e) {
                printException(e);
            }

        }
        // Runs even when logToFile is off or the file write failed, so the text still reaches Log
        // at info under the argument tag.
        info(tag, text);
    }

    static {
        // Defaults: silent logging and no file output until configuration changes them.
        currentLevel = ZaprLogger.LogLevel.none;
        logToFile = false;
    }

    /**
     * Applies zapr.properties in the background. log_level replaces the current level only when it
     * parses to something other than none, so a missing or bad value keeps the current level.
     * log_to_file equal to true in any letter case turns file logging on.
     */
    private static class LogConfigTask extends AsyncTask<Context, Void, Void> {
        @Override
        protected Void doInBackground(Context... params) {
            try {
                if (params != null && params[0] != null) {
                    Context context = params[0];

                    try {
                        Map<String, String> properties = ZaprLogger.loadProperties(context);
                        if (properties != null) {
                            if (properties.containsKey("log_level")) {
                                ZaprLogger.LogLevel logLevel = ZaprLogger.parseLogLevel(properties.get("log_level"));
                                if (logLevel != ZaprLogger.LogLevel.none) {
                                    ZaprLogger.setLogLevel(logLevel);
                                    // Shows only when the new level is verbose, since it is itself
                                    // logged at verbose.
                                    ZaprLogger.verbose("Zapr", "Log: Using properties. LogLevel: " + logLevel.name());
                                }
                            }

                            if (properties.containsKey("log_to_file") && "true".equalsIgnoreCase(properties.get("log_to_file"))) {
                                ZaprLogger.logToFile = true;
                                ZaprLogger.verbose("Zapr", "Log: Using properties: Write log to file: " + ZaprLogger.logToFile);
                            }
                        }
                    } catch (Exception e) {
                        Log.w("Zapr", "Error while loading custom properties file log level");
                    }
                }
            } catch (Exception | Error e) {
                ZaprLogger.printException(e);
            }

            return null;
        }
    }

    /**
     * Ordered from most to least verbose; none disables printing and is also the fallback for
     * unparsable names.
     */
    public enum LogLevel {
        verbose,
        debug,
        info,
        warn,
        error,
        none
    }
}
