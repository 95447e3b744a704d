/*
 * Stateless static helpers used by the WiFi and data-collection code, sharing only the log tag
 * constant. Two readers turn the system WiFi service's current connection and cached scan list
 * into WifiInfoEntry records, and both return null rather than throw when the permission, the
 * service or the data is missing. A one-time migration moves an opt-out choice from two legacy
 * preference files into the config content provider, wipes the legacy files and a fingerprint
 * folder, then records a completion flag. The remaining helpers build a JSON reply, map algorithm
 * names to numeric ids, load a receiver class by name, format times, pack ints into bytes and
 * check battery and weak-reference state.
 */
package app.wifi.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.zalteza.zapr.basedatasdk.db.ConfigContentProvider;

import app.inappbrowser.ZaprLogger;
import app.diagnostics.EventReporter;
import app.report.ReportData.ReportBuilder;
import app.wifi.model.WifiInfoEntry;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class SdkUtility {

    public static final String TAG = "BaseDataSDKUtility";


    /**
     * Puts the four values into a new JSON object and returns its text; if building fails, null is
     * returned and the error is written to the logger's file only when the log level is verbose or
     * debug.
     */
    public static String buildJsonResponse(boolean isMatch, String cmMode, String matchData, int errcode, Context context, ZaprLogger logger) {
        try {
            JSONObject jsonResponse = new JSONObject();
            jsonResponse.put("isMatch", isMatch);
            jsonResponse.put("result", matchData);
            jsonResponse.put("mode", cmMode);
            jsonResponse.put("errorCode", errcode);

            return jsonResponse.toString();
        } catch (Exception e) {
            if (logger != null && logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
                logger.writeToFile(TAG, "Error in creating Response json" + e.getMessage());
            }
        }
        return null;
    }

    /**
     * Maps a known algorithm name to its id, for example "WL2" to 3 and "SC1" to 0; an unknown
     * name gives -1 and is logged as "Invalid", while null skips the switch and logging and
     * returns 0, the same id as "SC1".
     */
    public static int getAlgorithmId(String algo) {
        int algorithmId = 0;
        if (algo != null) {
            switch (algo) {
                case "WL1":
                    algorithmId = 2;
                    break;
                case "WL2":
                    algorithmId = 3;
                    break;
                case "WL3":
                    algorithmId = 4;
                    break;
                case "SC1":
                    algorithmId = 0;
                    break;
                case "SC2":
                    algorithmId = 1;
                    break;
                default:
                    algorithmId = -1;
                    algo = "Invalid";
                    break;
            }
            ZaprLogger.info(TAG, "Algo found to be: " + algo);
        }
        return algorithmId;
    }

    /**
     * Resolves the class and builds one throwaway instance through its no-arg constructor to prove
     * it is a BroadcastReceiver; a missing class, inaccessible or absent constructor, a
     * non-receiver type (cast failure) or a linkage Error is logged and turns into a null return.
     */
    public static Class loadReceiverClass(String receiverClass) {
        try {
            Class<?> receiver = Class.forName(receiverClass);
            BroadcastReceiver instance = (BroadcastReceiver) receiver.newInstance();

            if (instance != null) {
                return receiver;
            } else {
                return null;
            }
        } catch (ClassNotFoundException e) {
            ZaprLogger.printException(e);
        } catch (IllegalAccessException e) {
            ZaprLogger.printException(e);
        } catch (InstantiationException e) {
            ZaprLogger.printException(e);
        } catch (Exception e) {
            ZaprLogger.printException(e);
        } catch (Error e) {
            ZaprLogger.printException(e);
        }
        return null;
    }


    /**
     * Returns null when the service is missing, ACCESS_WIFI_STATE is not granted, the device
     * reports no BSSID (not connected) or any call throws; otherwise the entry is stamped with the
     * current wall-clock time.
     */
    public static WifiInfoEntry getConnectedWifiInfo(Context context) {
        WifiInfoEntry currentEntry = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {

                WifiInfo currentNetwork = wifiManager.getConnectionInfo();
                if (currentNetwork != null && !TextUtils.isEmpty(currentNetwork.getBSSID())) {
                    currentEntry = new WifiInfoEntry();
                    // getSSID wraps a UTF-8 name in double quotes, so every quote character is
                    // stripped, turning "\"Home\"" into Home.
                    currentEntry.ssid = currentNetwork.getSSID().replaceAll("\"", "");
                    currentEntry.bssid = currentNetwork.getBSSID();
                    // Asking for 101 levels maps the RSSI onto a 0–100 scale.
                    currentEntry.signalLevel = WifiManager.calculateSignalLevel(currentNetwork.getRssi(), 101);
                    currentEntry.timestamp = System.currentTimeMillis();

                    ZaprLogger.info(TAG, "Connected WiFi Info: " + currentEntry.toString());
                } else {
                    if (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug) {
                        ZaprLogger.debug(TAG, "WiFi Not connected");
                    }
                }
            } else {
                ZaprLogger.warn(TAG, "Could not get connected WiFi Info due to missing permissions or WiFi Manager instance is null");
            }
        } catch (Exception e) {
            ZaprLogger.error(TAG, "Error while getting connected WiFi Info");
            ZaprLogger.printException(e);
        }

        return currentEntry;
    }

    /**
     * Locale.US keeps digits and month or day names in English whatever the device language, while
     * Calendar.getInstance applies the device's default time zone; an invalid pattern throws from
     * the SimpleDateFormat constructor and is not caught.
     */
    public static String formatTimestamp(long timestamp, String formatString) {
        SimpleDateFormat df = new SimpleDateFormat(formatString, Locale.US);

        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timestamp);

        return df.format(cal.getTime());
    }

    /**
     * Builds a per-id preference key, for example id 7 gives "dynamic_freq_7".
     */
    public static String getDynamicFreqKey(int id) {
        return "dynamic_freq_" + id;
    }

    /**
     * DataOutputStream writes each int as four big-endian bytes, so {1, 256} becomes the eight
     * bytes 00 00 00 01 00 00 01 00, and an empty array gives an empty result.
     */
    public static byte[] intsToBytes(int[] input) throws IOException {
        ByteArrayOutputStream bStream = new ByteArrayOutputStream();
        DataOutputStream output = new DataOutputStream(bStream);
        for (int v : input) {
            output.writeInt(v);
        }
        output.flush();
        output.close();
        return bStream.toByteArray();
    }

    /**
     * Reads the system's last cached scan rather than starting a scan; the result is null, not an
     * empty list, when permission, service or results are missing, and scan entries with a null
     * BSSID are skipped.
     */
    public static List<WifiInfoEntry> getWifiScanResults(Context context) {
        List<WifiInfoEntry> wifiInfoEntries = null;
        try {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager != null && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED) {
                List<ScanResult> scanResults = wifiManager.getScanResults();
                if (scanResults != null && scanResults.size() > 0) {
                    wifiInfoEntries = new ArrayList<>();
                    for (ScanResult cacheResult : scanResults) {
                        if (cacheResult != null && cacheResult.BSSID != null) {
                            WifiInfoEntry entry = new WifiInfoEntry();
                            entry.bssid = cacheResult.BSSID;
                            entry.ssid = cacheResult.SSID.replaceAll("\"", "");
                            entry.signalLevel = WifiManager.calculateSignalLevel(cacheResult.level, 101);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                                // ScanResult.timestamp counts microseconds since boot, so dividing
                                // by 1000 gives milliseconds since boot and subtracting that from
                                // elapsedRealtime gives the sighting's age; with now 1,000,000 ms,
                                // elapsedRealtime 50,000 ms and a timestamp of 40,000,000 µs, the
                                // age is 10,000 ms and the stored time 990,000 ms, while below API
                                // 17 the field stays 0.
                                entry.timestamp = System.currentTimeMillis() - (SystemClock.elapsedRealtime() - cacheResult.timestamp / 1000);
                            }

                            wifiInfoEntries.add(entry);
                            ZaprLogger.verbose(TAG, "WiFi Scan Result :: " + entry.toString());
                        }
                    }
                } else {
                    if (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug) {
                        ZaprLogger.debug(TAG, "WiFi scan results are empty");
                    }
                }
            } else {
                ZaprLogger.warn(TAG, "Could not get WiFi scan results due to missing permissions or WiFi Manager instance is null");
            }
        } catch (Exception e) {
            ZaprLogger.error(TAG, "Error while getting WiFi scan results");
            ZaprLogger.printException(e);
        }
        return wifiInfoEntries;
    }

    /**
     * Runs in a fixed order: copy the opt-out flag while the legacy preferences still hold it,
     * clear both preference files, delete the fingerprint folder, then insert the completion flag;
     * the copy and the deletion have their own catches, so a failure in either still lets the
     * completion flag be written.
     */
    @SuppressLint("ApplySharedPref")
    public static void migrateOldSdkData(Context context, ZaprLogger fileLogger, String tag) {

        if (context == null) {
            return;
        }

        try {
            SharedPreferences oldArielSharedPrefs = context.getSharedPreferences("ZaprAriel", 0);
            SharedPreferences oldPrefs = context.getSharedPreferences("ZaprPreferences", 0);

            // Copies only when the old install was registered and the user explicitly opted out,
            // because a missing opt-in key defaults to true and counts as opted in.
            if (oldPrefs != null && oldPrefs.contains("registered") && oldPrefs.getBoolean("registered", false) && !oldArielSharedPrefs.getBoolean("userHasOptedIn", true)) {
                try {
                    if (ConfigContentProvider.getContentUri(context) != null) {
                        ContentValues values = new ContentValues();
                        values.put("key", "is_user_opted_in");
                        values.put("value", "false");
                        values.put("data_type", "BOOLEAN");
                        Uri newSetUri = context.getContentResolver().insert(ConfigContentProvider.getContentUri(context), values);
                        ZaprLogger.verbose(tag, "SDK Update: Insert: Key: is_user_opted_in URI:+ " + newSetUri);
                    } else {
                        ZaprLogger.error(tag, "Provider URI is null");
                    }
                } catch (Exception | Error e) {
                    ZaprLogger.error(tag, "Error copying optout flag from old sdk");
                    ZaprLogger.printException(e);

                    EventReporter eventReporter = EventReporter.getInstance(context.getApplicationContext());
                    ReportBuilder reportBuilder = new ReportBuilder();
                    reportBuilder.setClassName("data");
                    reportBuilder.setMessage("error_old_sdk_update_copy_flag");
                    if (eventReporter != null) {
                        eventReporter.reportException(e, reportBuilder);
                    }
                }
            }

            // commit writes synchronously, so the legacy values are gone from disk before the
            // completion flag is recorded.
            if (oldArielSharedPrefs != null) {
                SharedPreferences.Editor arielSharedPrefsEditor = oldArielSharedPrefs.edit();
                arielSharedPrefsEditor.clear();
                arielSharedPrefsEditor.commit();
            }

            if (oldPrefs != null) {
                SharedPreferences.Editor prefsEditor = oldPrefs.edit();
                prefsEditor.clear();
                prefsEditor.commit();
            }

            try {
                File externalStorageDir = context.getExternalFilesDir(null);
                if (externalStorageDir != null) {
                    String oldFingerprintPath = externalStorageDir.getAbsolutePath() + "/Ariel/fingerprints";

                    File oldFingerprintFolder = new File(oldFingerprintPath);

                    // Only direct children are deleted; File.delete fails on a non-empty
                    // subdirectory, which then leaves the folder delete below returning false and
                    // logging that it could not be removed.
                    if (oldFingerprintFolder.isDirectory()) {
                        String[] children = oldFingerprintFolder.list();
                        for (String child : children) {
                            new File(oldFingerprintFolder, child).delete();
                            ZaprLogger.verbose(tag, "Deleted old fingerprint file");
                        }

                        if (oldFingerprintFolder.delete()) {
                            if (fileLogger != null) {
                                fileLogger.writeToFile(tag, "Deleted Old fingerprint files and directory");
                            }
                        } else {
                            if (fileLogger != null) {
                                fileLogger.writeToFile(tag, "Could not delete Old fingerprint directory");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                ZaprLogger.error(tag, "Error deleting old fingerprint folder");
                ZaprLogger.printException(e);
            }

            //Set flag to denote that we have performed migration from old data
            ContentValues values = new ContentValues();
            values.put("key", "old_sdk_update_complete");
            values.put("value", "true");
            values.put("data_type", "BOOLEAN");
            // Inserting this key marks the migration as done in the content provider.
            Uri newSetUri = context.getContentResolver().insert(ConfigContentProvider.getContentUri(context), values);
            ZaprLogger.verbose(tag, "SDK Update: Insert: Key: old_sdk_update_complete URI:+ " + newSetUri);

            if (fileLogger != null) {
                fileLogger.writeToFile(tag, "Old SDK Update completed");
            }

        } catch (Exception e) {
            ZaprLogger.error(tag, "Error copying optout flag from old sdk");
            ZaprLogger.printException(e);

            EventReporter eventReporter = EventReporter.getInstance(context.getApplicationContext());
            ReportBuilder reportBuilder = new ReportBuilder();
            reportBuilder.setClassName("data");
            reportBuilder.setMessage("error_old_sdk_update");
            if (eventReporter != null) {
                eventReporter.reportException(e, reportBuilder);
            }
        }
    }


    /**
     * Registering a null receiver just returns the sticky last battery broadcast without
     * registering anything; the result is true only when the level is 15 or less and plugged is 0
     * (on battery), so level 12 unplugged gives true but level 12 on AC gives false, and a missing
     * plugged extra (-1) always gives false.
     */
    public static boolean isBatteryLowAndUnplugged(Context context) {
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        int plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        boolean batLow = (level <= 15);
        if (batLow && plugged == 0) {
            return true;
        }
        return false;
    }

    /**
     * True only when the reference exists and its target has not yet been cleared by the garbage
     * collector.
     */
    public static boolean isReferenceAlive(WeakReference weakReference) {
        return weakReference != null && weakReference.get() != null;
    }
}
