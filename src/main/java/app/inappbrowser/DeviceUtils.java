/*
 * Static helpers that read device, app, network, location and advertising-identifier data, plus
 * hashing, Base64 and date-format utilities and a merge of server settings into an outgoing
 * HttpRequest. State shared between calls lives in the "zapr_ads_pref" SharedPreferences file.
 * saveCachedLocation and saveAdvertisingId write it, and getCachedLocation, getStoredAdvertisingId
 * and isAdTrackingDisabled read it back. Location use is gated by canUseLocationWithLog, which
 * combines a "location_access" flag read through BaseConfigContentProvider with a foreground check
 * and the coarse-location permission. getDeviceInfo dispatches on DeviceInfoType to the private
 * app and connection helpers.
 */
package app.inappbrowser;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.zalteza.zapr.basesdk.event.eventutils.BaseConfigContentProvider;

import app.model2.FlagHolder;
import app.model2.GeoPoint;
import app.network.HttpRequest;
import ads.settings.AdUnitSettings;
import ads.settings.SettingsData;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DeviceUtils {
    /**
     * Log tag passed to every ZaprLogger call and file write in this class.
     */
    private static final String TAG = "e";

    /**
     * Requested precision for getLastKnownLocation, which serves only ANY and COARSE from the
     * network provider.
     */
    public enum LocationAccuracy {
        ANY,
        GPS,
        COARSE
    }

    /**
     * Keys for getDeviceInfo; each maps to one switch case there, and the value type (String or
     * boxed Integer) depends on the key.
     */
    public enum DeviceInfoType {
        OS, OS_VERSION, MAKE, MODEL, SCREEN_WIDTH, SCREEN_HEIGHT,
        LANGUAGE, HARDWARE_VERSION, PPI_SCREEN_DENSITY,
        APP_BUNDLE, APP_NAME, APP_VERSION,
        CARRIER, CONNECTION_TYPE, ORIENTATION
    }

    /**
     * Filled by getNetworkOperatorDetails; the codes stay 0 when the operator string is empty or
     * its parsed part is not positive.
     */
    public static class NetworkOperatorInfo {
        public int mobileCountryCode = 0;
        public int mobileNetworkCode = 0;
        public String operatorName = null;
        public String simOperatorName = null;
        public boolean roaming = false;
    }
    /**
     * Copied from a GsmCellLocation by getCellLocationDetails; the fields stay 0 only if no
     * instance is created, in which case null is returned instead.
     */
    public static class CellLocation {
        public int lac = 0;
        public int cid = 0;
        public int psc = 0;
    }

    /**
     * Yields one of three strings: "granted" when the config flag is present and true, "NA" when
     * the bundle or key is missing, and "blocked" when the flag is false or reading it throws.
     */
    public static String getLocationAccessStatus(Context context) {
        String status = "blocked";
        try {
            // Reads only the "location_access" key from the shared config provider; the same
            // lookup drives canUseLocationWithLog.
            Bundle dbBundle = BaseConfigContentProvider.readConfigBundle(context, context.getContentResolver(), new String[] {"location_access"});
            if(dbBundle != null && dbBundle.containsKey("location_access")) {
                boolean locationAccess = dbBundle.getBoolean("location_access");
                if (locationAccess) {
                    status = "granted";
                }
            } else {
                status = "NA";
            }
        } catch (Throwable e) {
            ZaprLogger.error(TAG, "Error occurred in getLocationAccessGrantedByPublisher :"+e.getMessage());
            ZaprLogger.printException(e);
        }
        return status;
    }

    /**
     * Reads the location saved by saveCachedLocation; the coordinates are stored as floats, so
     * precision beyond float is lost.
     */
    public static GeoPoint getCachedLocation(Context context) {
        SharedPreferences pref = context.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            float lat = pref.getFloat("zapr_loc_lat", 0f);
            float lon = pref.getFloat("zapr_loc_lon", 0f);
            long time = pref.getLong("zapr_loc_timestamp", 0L);
            float accuracy = pref.getFloat("zapr_loc_accuracy", 0);
            // A zero timestamp or a latitude or longitude of exactly 0 is treated as no cached
            // value, so null is returned.
            if (time > 0 && lat != 0 && lon != 0) {
                return new GeoPoint(lat, lon, time, accuracy);
            }
        }
        return null;
    }

    /**
     * Returns null when no TelephonyManager is available; otherwise returns an info object even if
     * parsing fails part way, with whatever fields were set before the exception.
     */
    public static NetworkOperatorInfo getNetworkOperatorDetails(Context context) {
        NetworkOperatorInfo networkOperatorInfo = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            if(telephonyManager != null) {
                networkOperatorInfo = new NetworkOperatorInfo();
                networkOperatorInfo.operatorName = telephonyManager.getNetworkOperatorName();
                networkOperatorInfo.simOperatorName = telephonyManager.getSimOperatorName();
                networkOperatorInfo.roaming = telephonyManager.isNetworkRoaming();

                // The network operator string is MCC followed by MNC; for "40445", the first three
                // characters give MCC 404 and the rest give MNC 45.
                String networkOp = telephonyManager.getNetworkOperator();
                if(!TextUtils.isEmpty(networkOp)) {
                    // A string shorter than three characters or with non-digits throws here; the
                    // catch below keeps the names and roaming flag already set.
                    int mnc = Integer.parseInt(networkOp.substring(3));
                    if(mnc > 0) {
                        networkOperatorInfo.mobileNetworkCode = mnc;
                    }
                    int mcc = Integer.parseInt(networkOp.substring(0, 3));
                    if (mcc > 0) {
                        networkOperatorInfo.mobileCountryCode = mcc;
                    }
                }
            }
        } catch (Exception e) {
            ZaprLogger.error(TAG, "Error while fetching Network details");
            ZaprLogger.printException(e);
        }
        return networkOperatorInfo;
    }

    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        String type = null;
        try {
            if (context != null && (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null && connectivityManager.getActiveNetworkInfo() != null) {
                    // Wi-Fi is decided from the active network; any other active type, such as
                    // mobile or ethernet, falls through to the telephony radio type below.
                    if (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
                        return "WIFI";
                    }
                }

                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (telephonyManager != null) {
                    // Classifies the radio technology by generation; unlisted types, including
                    // newer ones, become "UNKNOWN".
                    switch (telephonyManager.getNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G";
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "3G";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G";
                        default:
                            type = "UNKNOWN";
                            break;
                    }
                }
            }
        } catch (Exception e) {
            ZaprLogger.printException(e);
        }
        return type;
    }

    /**
     * True only when a running process is both at IMPORTANCE_FOREGROUND and named exactly after
     * the package, so separate named processes of the app do not count.
     */
    public static boolean isAppInForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
            if (runningAppProcesses == null) {
                return false;
            }
            String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : runningAppProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Throwable e) {
            // Any failure, including a missing ActivityManager, is logged and treated as not in
            // foreground.
            ZaprLogger.error(TAG, "Error occurred in isAppInForeground :"+e.getMessage());
        }
        return false;
    }

    /**
     * Checks Wi-Fi, then mobile, then the active network, and returns true at the first connected
     * one.
     */
    public static boolean isInternetConnected(Context context) {
        ZaprLogger.debug(TAG, "Testing connectivity:");
        ConnectivityManager connectivityManager;
        if (context != null) {
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        } else {
            ZaprLogger.debug(TAG, "No Internet connection");
            return false;
        }
        NetworkInfo wifiNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNet != null && wifiNet.isConnected()) {
            ZaprLogger.debug(TAG, "Connected to Internet");
            return true;
        }

        NetworkInfo mobileNet = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (mobileNet != null && mobileNet.isConnected()) {
            ZaprLogger.debug(TAG, "Connected to Internet");
            return true;
        }

        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            ZaprLogger.debug(TAG, "Connected to Internet");
            return true;
        }
        ZaprLogger.debug(TAG, "No Internet connection");
        return false;
    }

    /**
     * MATCH_DEFAULT_ONLY limits matches to activities declaring CATEGORY_DEFAULT, the ones an
     * implicit startActivity can reach.
     */
    public static boolean isIntentResolvable(Intent intent, Context context) {
        final PackageManager packageManager = context.getPackageManager();
        final List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    /**
     * Only MEDIA_MOUNTED counts; read-only mounts and other states return false.
     */
    public static boolean isStorageAvailable()
    {
        boolean storageAvailable = false;
        try {
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                storageAvailable = true;
            }
        } catch (Exception ex) {
            ZaprLogger.error(TAG, "Error while checking isStorageAvailable");
            ZaprLogger.printException(ex);
        }

        return storageAvailable;
    }

    /**
     * getResourceName throws NotFoundException for an unknown id, which is swallowed to return
     * false; a null context also gives false.
     */
    public static boolean isResourceAvailable(Context context, int identifier) {
        boolean isResourceAvailable = false;

        try {
            if(context != null) {
                String resName = context.getResources().getResourceName(identifier);
                isResourceAvailable = (resName != null);
            }
        } catch (Resources.NotFoundException e) {}

        return isResourceAvailable;
    }

    /**
     * Collects the permissions not yet granted and, only if at least one exists and an Activity
     * can be found behind the context, asks the system with request code 123.
     */
    public static void requestPermissions(final Context context, final ArrayList<String> permissions) {
        if(permissions != null && permissions.size() > 0) {
            try {
                ArrayList<String> unmetPermissions = new ArrayList<>();
                for(String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                        unmetPermissions.add(permission);
                    }
                }

                // Permission dialogs need an Activity, so the context is unwrapped through
                // getHostActivity; a service or application context yields null and no request is
                // made.
                Activity hostActivity = getHostActivity(context);
                if(hostActivity != null && unmetPermissions.size() > 0) {
                    ActivityCompat.requestPermissions(hostActivity, permissions.toArray(new String[unmetPermissions.size()]), 123);
                }
            } catch (Exception ex) {
                ZaprLogger.warn(TAG, "Error while requesting permissions for the Nimbus SDK");
            }
        }
    }

    /**
     * Stores the point under the same keys getCachedLocation reads; latitude and longitude are
     * narrowed from double to float.
     */
    public static void saveCachedLocation(Context context, GeoPoint geoPoint) {
        SharedPreferences prefs = context.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE);
        if (prefs != null && geoPoint != null) {
            SharedPreferences.Editor editor = prefs.edit();
            // Clears the four keys and commits synchronously before writing the new values in a
            // second committed edit.
            editor.remove("zapr_loc_timestamp");
            editor.remove("zapr_loc_lat");
            editor.remove("zapr_loc_lon");
            editor.remove("zapr_loc_accuracy");
            editor.commit();
            SharedPreferences.Editor editor2 = prefs.edit();
            editor2.putLong("zapr_loc_timestamp", geoPoint.time);
            editor2.putFloat("zapr_loc_lat", (float) geoPoint.latitude);
            editor2.putFloat("zapr_loc_lon", (float) geoPoint.longitude);
            editor2.putFloat("zapr_loc_accuracy", geoPoint.accuracy);
            editor2.commit();
        }
    }

    /**
     * Persists the id and its limit-tracking flag with a synchronous commit; a null context or id
     * leaves the stored values untouched.
     */
    public static void saveAdvertisingId(Context context, String advertisingId, boolean doNotTrackFlag) {
        if (context != null && advertisingId != null) {
            SharedPreferences.Editor editor = context.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE).edit();
            editor.putString("zapr_advt_id", advertisingId);
            editor.putBoolean("zapr_advt_dnt_flag", doNotTrackFlag);
            editor.commit();
        }
    }

    /**
     * Mutates and returns the same request object; baseRequestConfig must be non-null whenever
     * requestDataConfig is non-null. Global settings are applied first, then every ad unit whose
     * adId equals adId, so a matching unit overrides global values and a later matching unit
     * overrides an earlier one. The method is synchronized on the class, so concurrent merges run
     * one at a time.
     */
    public static synchronized HttpRequest mergeConfig(HttpRequest baseRequestConfig, SettingsData requestDataConfig, String adId) {
        if (requestDataConfig != null) {
            // Timeouts under 1000 ms are ignored; for example a configured 500 keeps the request's
            // current value, while 3000 replaces it.
            baseRequestConfig.connectTimeout = requestDataConfig.connectionTimeoutInMs < 1000
                    ? baseRequestConfig.connectTimeout
                    : requestDataConfig.connectionTimeoutInMs;
            baseRequestConfig.readTimeout = requestDataConfig.readTimeoutInMs < 1000
                    ? baseRequestConfig.readTimeout
                    : requestDataConfig.readTimeoutInMs;
            if(requestDataConfig.gzipForUpload != null) {
                baseRequestConfig.gzip = requestDataConfig.gzipForUpload;
            }
            // The URL is replaced only by a non-empty http or https URL, as checked by
            // URLUtil.isNetworkUrl.
            if(!TextUtils.isEmpty(requestDataConfig.adServerUrl) && URLUtil.isNetworkUrl(requestDataConfig.adServerUrl)) {
                baseRequestConfig.url = requestDataConfig.adServerUrl;
            }
            // Each extra header is passed to addHeader; ad-unit headers are added after the global
            // ones.
            if(requestDataConfig.extraHeaders != null && requestDataConfig.extraHeaders.size() > 0) {
                for(Map.Entry<String, String> headerEntry : requestDataConfig.extraHeaders.entrySet()) {
                    baseRequestConfig.addHeader(headerEntry.getKey(), headerEntry.getValue());
                }
            }

            if(requestDataConfig.adUnits != null && requestDataConfig.adUnits.size() > 0) {
                for(AdUnitSettings adUnitSettings : requestDataConfig.adUnits) {
                    // TextUtils.equals treats two nulls as equal, so a null adId matches units
                    // whose adId is also null.
                    if(adUnitSettings != null && TextUtils.equals(adId, adUnitSettings.adId)) {
                        baseRequestConfig.connectTimeout = adUnitSettings.connectionTimeoutInMs < 1000
                                ? baseRequestConfig.connectTimeout
                                : adUnitSettings.connectionTimeoutInMs;
                        baseRequestConfig.readTimeout = adUnitSettings.readTimeoutInMs < 1000
                                ? baseRequestConfig.readTimeout
                                : adUnitSettings.readTimeoutInMs;

                        if (adUnitSettings.gzipForUpload != null) {
                            baseRequestConfig.gzip = adUnitSettings.gzipForUpload;
                        }
                        if(!TextUtils.isEmpty(adUnitSettings.adServerUrl) && URLUtil.isNetworkUrl(adUnitSettings.adServerUrl)) {
                            baseRequestConfig.url = adUnitSettings.adServerUrl;
                        }
                        if (adUnitSettings.extraHeaders != null && adUnitSettings.extraHeaders.size() > 0) {
                            for (Map.Entry<String, String> headerEntry : adUnitSettings.extraHeaders.entrySet()) {
                                baseRequestConfig.addHeader(headerEntry.getKey(), headerEntry.getValue());
                            }
                        }
                    }
                }
            }
        }
        return baseRequestConfig;
    }

    /**
     * Written to the separate "ZaprPreferences" file with apply, so the write completes
     * asynchronously.
     */
    public static void setSdkAlive(final Context context, boolean isAlive) {
        ZaprLogger.verbose(TAG, "Setting is SDK alive to :" + isAlive);
        SharedPreferences.Editor editor = context.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("isAlive", isAlive);
        editor.apply();
    }

    /**
     * Same check as canUseLocationWithLog without file logging.
     */
    public static boolean canUseLocation(Context context) {
        return canUseLocationWithLog(context, null);
    }

    /**
     * When the config flag is present, the result is the flag AND app-in-foreground AND coarse
     * permission; when it is absent, only the last two are required; any throwable makes it false.
     */
    public static boolean canUseLocationWithLog(Context context, ZaprLogger logger) {
        boolean canUseLocation = true;
        if (context != null) {
            try {
                Bundle dbBundle = BaseConfigContentProvider.readConfigBundle(context, context.getContentResolver(), new String[] {"location_access"});
                if(dbBundle != null && dbBundle.containsKey("location_access")) {
                    boolean locationAccess = dbBundle.getBoolean("location_access");
                    canUseLocation = locationAccess && DeviceUtils.isAppInForeground(context) && DeviceUtils.hasCoarseLocationPermission(context);
                    // File logging happens only with a logger and only at verbose or debug level;
                    // the log text calls isAppInForeground and the permission check again rather
                    // than reusing the values.
                    if(logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
                        logger.writeToFile(TAG, "canUseLocation: Value of location_access retrieved from database is - " + locationAccess + ". isAppInForeground - " + isAppInForeground(context) + ". hasCoarseLocationPermission - " + hasCoarseLocationPermission(context));
                    }
                } else {
                    canUseLocation = DeviceUtils.isAppInForeground(context) && DeviceUtils.hasCoarseLocationPermission(context);
                    if(logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
                        logger.writeToFile(TAG, "canUseLocation: No value set for location_access in database. isAppInForeground - " + isAppInForeground(context) + ". hasCoarseLocationPermission - " + hasCoarseLocationPermission(context));
                    }
                }
            } catch (Throwable e) {
                ZaprLogger.error(TAG, "Error occurred in canUseLocation :"+e.getMessage());
                canUseLocation = false;

                if(logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
                    logger.writeToFile(TAG, "canUseLocation: Error occurred due to - " + e.getMessage() );
                }
                ZaprLogger.printException(e);
            }
        }

        if(logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
            logger.writeToFile(TAG, "canUseLocation: locationAvailable: " + canUseLocation);
        }
        return canUseLocation;
    }


    /**
     * Coarse location is the permission canUseLocationWithLog and getLastKnownLocation rely on.
     */
    public static boolean hasCoarseLocationPermission(Context context) {
        return (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Fine location is required, on top of canUseLocationWithLog, before getCellLocationDetails
     * reads the cell.
     */
    public static boolean hasFineLocationPermission(Context context, ZaprLogger logger) {
        boolean isFineLocationPermissionGranted = (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
        if(logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
            logger.writeToFile(TAG, "hasFineLocationPermission: Value of isFineLocationPermissionGranted - " + isFineLocationPermissionGranted);
        }
        return isFineLocationPermissionGranted;
    }

    /**
     * Hashes the UTF-8 bytes with SHA-1 and returns 40 lowercase hex characters; a null input or
     * any exception gives null.
     */
    public static String sha1Hex(String content) {
        if (content != null) {
            StringBuilder localStringBuilder = new StringBuilder();
            try {
                MessageDigest localMessageDigest = MessageDigest.getInstance("SHA-1");

                byte[] arrayOfByte = content.getBytes("UTF-8");

                localMessageDigest.update(arrayOfByte, 0, arrayOfByte.length);

                for (byte b : localMessageDigest.digest()) {
                    // "%02X" zero-pads, so a byte of 10 becomes "0A" rather than "A", keeping two
                    // characters per byte before the final lower-casing.
                    String sha_byte = String.format("%02X", b);
                    localStringBuilder.append(sha_byte);
                }
                String tmpret = localStringBuilder.toString();
                return tmpret.toLowerCase();
            } catch (Exception ignored) {
            }
        }
        return null;
    }

    /**
     * Returns null for null or empty input and when decoding fails; Base64.DEFAULT decoding
     * accepts line breaks in the input.
     */
    public static String decodeBase64String(String encodedString) {
        String returnString = null;
        if(!TextUtils.isEmpty(encodedString)) {
            try {
                byte[] asBytes = Base64.decode(encodedString, Base64.DEFAULT);
                returnString = new String(asBytes, "UTF-8");
            } catch (Exception e) {
                ZaprLogger.printException(e);
            }
        }

        return returnString;
    }

    /**
     * Uses the system display metrics rather than an app context; adding 0.5 before truncating
     * rounds to nearest, so 10 dp at density 2.75 gives 27.5 + 0.5 = 28 px.
     */
    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
        int px = (int) (dp * displayMetrics.density + 0.5f);
        return px;
    }

    /**
     * Builds a throwaway WebView to read the default user agent, so it must run on a thread where
     * a WebView may be created, normally the main thread.
     */
    public static String getWebViewUserAgent(Context context) {
        return new WebView(context).getSettings().getUserAgentString();
    }

    /**
     * Locale.US keeps digits and month names independent of the device locale; a new formatter per
     * call avoids sharing the non-thread-safe SimpleDateFormat.
     */
    public static String formatDate(Date date, String format){
        return new SimpleDateFormat(format, Locale.US).format(date);
    }

    /**
     * Returns 32 lowercase hex characters; getBytes uses the platform default charset, and a null
     * input throws inside the try and returns null.
     */
    public static String md5Hex(String s) {
        try {
            MessageDigest instance = MessageDigest.getInstance("MD5");
            instance.reset();
            instance.update(s.getBytes());
            byte[] digest = instance.digest();
            int length = digest.length;
            StringBuilder stringBuilder = new StringBuilder(length << 1);
            for (int i  = 0; i < length; i++) {
                // Masking with 240 before shifting drops sign extension: a byte of -89 (0xA7)
                // gives 160 >> 4 = 10, written as 'a', and its low nibble 7 gives '7'.
                stringBuilder.append(Character.forDigit((digest[i] & 240) >> 4, 16));
                stringBuilder.append(Character.forDigit(digest[i] & 15, 16));
            }
            return stringBuilder.toString();
        } catch (Exception ex) {
            ZaprLogger.error(TAG, "Error while generating MD5 hash of string.");
            ZaprLogger.printException(ex);
        }
        return null;
    }

    /**
     * Walks the ContextWrapper chain to the first Activity; an Application context unwraps to a
     * non-wrapper base and ends with null.
     */
    private static Activity getHostActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    /**
     * AdvertisingIdClient blocks and throws if called on the main thread; every exception here is
     * logged and turned into null.
     */
    public static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch(Exception e) {
            ZaprLogger.printException(e);
        }
        return info;
    }

    /**
     * Reads the id saved by saveAdvertisingId; null when none was saved or the context is null.
     */
    public static String getStoredAdvertisingId(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE);
            return prefs.getString("zapr_advt_id", null);
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        if (context != null) {
           try {
               return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
           } catch (Exception e) {
               ZaprLogger.error(TAG, "Error while fetching AndroidId");
           }
        }
        return null;
    }

    @SuppressLint("HardwareIds")
    public static String getHashedAndroidId(Context context) {
        String hashedAndroidId = null;
        if (context != null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            if (null != androidId) {
                hashedAndroidId = sha1Hex(androidId);
            }
        }
        return hashedAndroidId;
    }

    /**
     * labelRes is 0 when no resource-based label is declared, and then null is returned instead of
     * a string.
     */
    private static String getAppName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        return applicationInfo.labelRes == 0 ? null : context.getString(applicationInfo.labelRes);
    }

    private static String getAppBundle(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns versionName, or null when the package cannot be found or a null is hit along the
     * way.
     */
    private static String getAppVersion(Context context) {
        String appVersion = null;
        try {
            appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            ZaprLogger.printException(e);
            ZaprLogger.warn(TAG, "Error while fetching Application version");
        }
        return appVersion;
    }

    /**
     * NO_WRAP produces a single line without line breaks; on failure an empty string is returned
     * instead of null.
     */
    public static String encodeBase64(byte[] bytes) {
        String resultString = "";
        try {
            resultString = Base64.encodeToString(bytes, Base64.NO_WRAP);
        } catch (Exception e) {
            ZaprLogger.debug(TAG, "Could not convert byte array to base64");
            ZaprLogger.printException(e);
        }

        return resultString;
    }

    /**
     * Returns null unless location use is allowed, fine-location permission is granted and the
     * phone reports a cell location.
     */
    public static CellLocation getCellLocationDetails(Context context, ZaprLogger logger) {
        CellLocation cellLocation = null;

        try {
            if(logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
                logger.writeToFile(TAG, "getCellLocationDetails() called");
            }

            GsmCellLocation gsmCellLocation = null;
            if (context != null && DeviceUtils.canUseLocationWithLog(context, logger) && DeviceUtils.hasFineLocationPermission(context, logger)) {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if(telephonyManager != null) {
                    // The cast assumes a GSM cell; a CDMA location throws ClassCastException,
                    // which the catch below turns into a null result.
                    gsmCellLocation = (GsmCellLocation) telephonyManager.getCellLocation();
                }

                if(gsmCellLocation != null) {
                    cellLocation = new CellLocation();
                    cellLocation.lac = gsmCellLocation.getLac();
                    cellLocation.cid = gsmCellLocation.getCid();
                    cellLocation.psc = gsmCellLocation.getPsc();
                }
            }
        }  catch (Exception | Error e) {
            ZaprLogger.error(TAG, "Error while fetching cell location details");

            if(logger != null && (ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.verbose || ZaprLogger.getLogLevel() == ZaprLogger.LogLevel.debug)) {
                logger.writeToFile(TAG, "getCellLocationDetails: Error while fetching cell location details due to - " + e.getMessage());
            }
            ZaprLogger.printException(e);
        }

        return cellLocation;
    }

    // Codes: 0 = none/unknown, 1 = ethernet, 2 = wifi, 3 = other mobile, 4 = 2G, 5 = 3G, 6 = 4G
    private static int getConnectionType(Context context) {
        int connectionType = 0;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network, or a type other than Wi-Fi, ethernet or mobile, leaves the code
        // at 0.
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            connectionType = 0;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
            connectionType = 2;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET) {
            connectionType = 1;
        } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Differs from getNetworkType: the subtype comes from the active mobile network, and
            // unlisted mobile subtypes give 3 instead of "UNKNOWN".
            switch (activeNetwork.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                case TelephonyManager.NETWORK_TYPE_EVDO_A:
                case TelephonyManager.NETWORK_TYPE_EVDO_B:
                case TelephonyManager.NETWORK_TYPE_EHRPD:
                case TelephonyManager.NETWORK_TYPE_HSPAP:
                    connectionType = 5;
                    break;
                case TelephonyManager.NETWORK_TYPE_LTE:
                    connectionType = 6;
                    break;
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    connectionType = 4;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                case TelephonyManager.NETWORK_TYPE_HSUPA:
                case TelephonyManager.NETWORK_TYPE_HSPA:
                    connectionType = 5;
                    break;
                default:
                    connectionType = 3;
                    break;
            }
        }

        return connectionType;
    }

    /**
     * Formats the current time in the device time zone, with the Z pattern adding an offset such
     * as "+0530".
     */
    public static String getCurrentTimestamp() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Converts a two-letter code to the three-letter ISO form in upper case, so "IN" becomes
     * "IND"; three-letter codes are only upper-cased.
     */
    public static String getDeviceCountryCode(Context context) {
        String deviceCountryCode = null;

        try {
            deviceCountryCode = getSimOrNetworkCountryIso(context);
            if(!TextUtils.isEmpty(deviceCountryCode)) {
                if(deviceCountryCode.length() == 2) {
                    // getISO3Country throws MissingResourceException for codes it has no mapping
                    // for; the catch then returns null.
                    deviceCountryCode = new Locale(Locale.US.getLanguage(), deviceCountryCode).getISO3Country().toUpperCase();
                } else {
                    deviceCountryCode = deviceCountryCode.toUpperCase();
                }
            }
        } catch (Exception e) {
            ZaprLogger.warn(TAG, "Error while fetching device country code");
            deviceCountryCode = null;
        }

        return deviceCountryCode;
    }

    /**
     * Prefers the SIM country and keeps only 2- or 3-character values, upper-cased with Locale.US;
     * otherwise it falls back to the network country.
     */
    private static String getSimOrNetworkCountryIso(Context context) {
        String countryIso = null;

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            countryIso = telephonyManager.getSimCountryIso();

            if (countryIso != null && (countryIso.length() == 2 || countryIso.length() == 3)) {
                countryIso = countryIso.toUpperCase(Locale.US);
            } else  {
                countryIso = null;
                // The network-country fallback is skipped on CDMA phones, so they return null when
                // the SIM value is unusable.
                if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                    countryIso = telephonyManager.getNetworkCountryIso();
                    if (countryIso != null && (countryIso.length() == 2 || countryIso.length() == 3)) {
                        countryIso = countryIso.toUpperCase(Locale.US);
                    } else {
                        countryIso = null;
                    }
                }
            }
        } catch (Exception e) {
            ZaprLogger.warn(TAG, "Error while getting device country code");
        }

        return countryIso;
    }

    /**
     * Always returns a holder, empty when no id is available or an exception occurs; the text is
     * the advertising id and the enabled flag is its limit-ad-tracking setting.
     */
    public static FlagHolder getDeviceIdentifiers(final Context context) {

        final FlagHolder holder = new FlagHolder();
        String deviceAdvertisingId;
        AdvertisingIdClient.Info adInfo;
        try {
            deviceAdvertisingId = getStoredAdvertisingId(context);
            final boolean isDoNotTrackEnabled = isAdTrackingDisabled(context);

            // With a cached id, the holder is returned at once and a background thread later
            // overwrites it and the stored prefs with a fresh id, so callers may see the holder
            // change after return.
            if (!TextUtils.isEmpty(deviceAdvertisingId)) {
                holder.setText(deviceAdvertisingId);
                holder.setEnabled(isDoNotTrackEnabled);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AdvertisingIdClient.Info info = DeviceUtils.getAdvertisingIdInfo(context.getApplicationContext());
                        if (info != null && !TextUtils.isEmpty(info.getId())) {
                            holder.setText(info.getId());
                            holder.setEnabled(info.isLimitAdTrackingEnabled());
                            DeviceUtils.saveAdvertisingId(context, info.getId(), info.isLimitAdTrackingEnabled());
                        }
                    }
                }).start();

                return holder;
            }

            // Without a cached id, the lookup runs on the calling thread; on the main thread it
            // fails inside getAdvertisingIdInfo and the empty holder is returned.
            adInfo = getAdvertisingIdInfo(context.getApplicationContext());
            if (adInfo != null && !TextUtils.isEmpty(adInfo.getId())) {
                holder.setText(adInfo.getId());
                holder.setEnabled(adInfo.isLimitAdTrackingEnabled());
                saveAdvertisingId(context, adInfo.getId(), adInfo.isLimitAdTrackingEnabled());
                return holder;
            }

        } catch (Exception ex) {
            ZaprLogger.error(TAG,"getDeviceIdentifiers : Exception: " + ex.getLocalizedMessage());
        }

        return holder;
    }

    /**
     * Returns null for an unknown type or when a lookup throws, such as a missing TelephonyManager
     * for CARRIER.
     */
    public static Object getDeviceInfo(Context context, DeviceInfoType type) {
        Object resultObj = null;

        try {
            switch (type) {
                case OS:
                    // BASE_OS exists from API 23 and is often empty, so "Android" is the fallback.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !TextUtils.isEmpty(Build.VERSION.BASE_OS)) {
                        resultObj = Build.VERSION.BASE_OS;
                    } else {
                        resultObj = "Android";
                    }
                    break;
                case OS_VERSION:
                    resultObj = Build.VERSION.RELEASE;
                    break;
                case MAKE:
                    resultObj =  Build.BRAND;
                    break;
                case MODEL:
                    resultObj = Build.MODEL;
                    break;
                case LANGUAGE:
                    resultObj = Locale.getDefault().getLanguage();
                    break;
                case HARDWARE_VERSION:
                    resultObj = Build.HARDWARE;
                    break;
                case PPI_SCREEN_DENSITY:
                    // Density, screen size, connection type and orientation are autoboxed ints, so
                    // callers must cast by type.
                    resultObj = context.getResources().getDisplayMetrics().densityDpi;
                    break;
                case APP_BUNDLE:
                    resultObj = getAppBundle(context);
                    break;
                case APP_NAME:
                    resultObj = getAppName(context);
                    break;
                case APP_VERSION:
                    resultObj = getAppVersion(context);
                    break;
                case SCREEN_WIDTH:
                    resultObj = context.getResources().getDisplayMetrics().widthPixels;
                    break;
                case SCREEN_HEIGHT:
                    resultObj = context.getResources().getDisplayMetrics().heightPixels;
                    break;
                case CARRIER:
                    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    resultObj = telephonyManager.getNetworkOperatorName();
                    break;
                case CONNECTION_TYPE:
                    resultObj = getConnectionType(context);
                    break;
                case ORIENTATION:
                    resultObj = context.getResources().getConfiguration().orientation;
                    break;
            }
        } catch (Exception e) {
            ZaprLogger.warn(TAG, "Error while fetching device info : " + type);
            ZaprLogger.printException(e);
        }

        return resultObj;
    }


    /**
     * Reads the limit-tracking flag stored by saveAdvertisingId; false when the context is null or
     * nothing was saved.
     */
    public static boolean isAdTrackingDisabled(Context context) {
        if (context != null) {
            SharedPreferences prefs = context.getSharedPreferences("zapr_ads_pref", Context.MODE_PRIVATE);
            return prefs.getBoolean("zapr_advt_dnt_flag", false);
        }
        return false;
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input, which is logged and gives
     * null.
     */
    public static Drawable decodeBase64Drawable(Resources res, String assetData) {
        Drawable drawable = null;
        try {
            byte[] decodedString = Base64.decode(assetData, Base64.DEFAULT);
            Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
            drawable = new BitmapDrawable(res, decodedByte);
        } catch (Exception ex) {
            ZaprLogger.error(TAG, "Error while converting decoding image bitmap for asset");
            ZaprLogger.printException(ex);
        }

        return drawable;
    }

    /**
     * Needs only coarse permission and reads the network provider's last fix, which may be stale;
     * other accuracy values and a missing LocationManager reach the final null.
     */
    public static Location getLastKnownLocation(Context context, LocationAccuracy locationAccuracy) {
        try {
            if(hasCoarseLocationPermission(context)) {
                LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if ((locationAccuracy == LocationAccuracy.ANY || locationAccuracy == LocationAccuracy.COARSE) && mLocationManager != null) {
                    Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    if (location == null) {
                        ZaprLogger.warn(TAG, "Coarse Location not available");
                        return null;
                    }
                    ZaprLogger.info(TAG, "Coarse Location available: lat = " + location.getLatitude() + " lon = " + location.getLongitude() + " Accuracy = " + location.getAccuracy());
                    return location;
                }
            } else {
                ZaprLogger.warn(TAG, "Location permissions not available");
                return null;
            }
        } catch (Exception ex) {
            ZaprLogger.error(TAG, "Error while fetching location");
            ZaprLogger.printException(ex);
        }
        return null;
    }

}
