/*
 * Collects device and app details and turns crash and debug reports into JSON events that are
 * stored and later uploaded in batches over HTTP POST. A report enters through reportException or
 * reportEvent and passes to recordEvent. recordEvent either writes fatal events straight into
 * shared preferences, or saves the event in the ConfigStore on a new thread and then calls
 * flushEventType on an AsyncTask. flushEventType fetches a batch once a per-type threshold is
 * reached, wraps it with device fields in buildUploadPayload and hands it to uploadEvents. The
 * upload's success callback removes the acknowledged ids and calls flushEventType again, so
 * draining continues while a threshold's worth remains. Fatal events saved in preferences are
 * moved into the store and force-flushed by sendPendingExceptions when the singleton is built, and
 * the reporting and flushing methods return early unless the isAlive preference was true when last
 * read.
 */
package app.diagnostics;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.webkit.URLUtil;

import app.inappbrowser.DeviceUtils;
import app.inappbrowser.ZaprLogger;
import app.model2.FlagHolder;
import app.network.ExecutorPool;
import app.network.HttpRequest;
import app.network.HttpResponse;
import app.network.HttpTask;
import app.network.NetworkError;
import app.network.RequestHeaders;
import app.network.ResponseListener;
import app.report.ReportData;
import app.report.ReportState;
import ads.settings.SettingsData;
import ads.settings.SettingsManager;

import com.zalteza.zapr.basesdk.event.eventutils.ConfigStore;
import com.zalteza.zapr.basesdk.event.eventutils.ConnectionTypeMap;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A process-wide singleton. The per-install fields are filled once in the constructor, and the
 * network and memory fields are refreshed before each event. The upload settings start from the
 * defaults below and are overwritten by refreshRemoteConfig on each report call.
 */
public class EventReporter {
    /**
     * Created lazily by getInstance under instanceLock; recordEvent returns early while it is
     * null.
     */
    private static EventReporter instance;
    /**
     * Static application context, set in the constructor from getApplicationContext so no activity
     * is held for the life of the process.
     */
    private static Context appContext;
    private static final Object instanceLock = new Object();
    private ConfigStore eventStore;
    /**
     * Mirror of the isAlive preference. It is read in getInstance before construction and re-read
     * at the start of every flushEventType, and it is checked by sendPendingExceptions,
     * reportException and reportEvent.
     */
    private static boolean sdkAlive;
    private SettingsManager configManager;
    private SettingsData remoteConfig;
    private String logTag = EventReporter.class.getSimpleName();
    /**
     * Defaults for the reporting switches, URLs, batch sizes, record caps and gzip flags.
     * refreshRemoteConfig replaces each one only when the remote value is present and valid, so
     * these stay in force otherwise; debug reporting is off until the settings enable it.
     */
    private boolean crashReportingEnabled = true;
    private boolean debugReportingEnabled = false;
    private String debugUrl = "https://sdkevents.example/debug";
    private String crashUrl = "https://sdkevents.example/crash";
    private int debugBatchSize = 10;
    private int debugMaxEvents = 500;
    private int crashMaxEvents = 100;
    private int crashBatchSize = 5;
    /**
     * Floor for both upload thresholds in flushEventType. With the default crash batch of 5, 5 / 4
     * is 1, which is not above 3, so the threshold becomes 3.
     */
    private int minEventCount = 3;
    private boolean compressCrashUpload = true;
    private boolean compressDebugUpload = true;
    /**
     * Static, and reassigned from the http.agent system property on every upload; it is sent as
     * the User-Agent header only when not empty.
     */
    static String userAgent;
    /**
     * Per-install fields filled once by collectDeviceInfo and sent in the common block of every
     * upload payload.
     */
    private String appBundle;
    /**
     * Unlike the other per-install fields, the advertising id and its limit flag are overwritten
     * from DeviceUtils on every buildUploadPayload call.
     */
    private String advertisingId;
    private String androidId;
    private boolean adLimitTracking;
    private String sdkVersion;
    private String appName;
    private String appVersion;
    private String osName;
    private String hardwareVersion;
    private String deviceMake;
    private String deviceModel;
    private int screenDensityPpi;
    private int apiLevel;
    private String osVersion;
    private boolean hasAudioPermission;
    private boolean hasLocationPermission;
    private boolean hasStoragePermission;
    private boolean hasPhoneStatePermission;
    private boolean isRooted;
    /**
     * Per-event fields, refreshed by refreshNetworkAndMemoryState before each event and copied
     * into every event object by buildEventJson; the memory values are in mebibytes.
     */
    private boolean hasNetConnection;
    private String netConnectionType;
    private String carrierName;
    private String deviceOrientation;
    private String deviceLanguage;
    private String deviceCountry;
    private long totalMem;
    private long availMem;
    private boolean lowMemory;

    /**
     * The order matters here. The context, store and settings must exist before collectDeviceInfo
     * and sendPendingExceptions run. sendPendingExceptions relies on sdkAlive having been read by
     * getInstance just before this constructor is called.
     */
    private EventReporter(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
        eventStore = new ConfigStore(appContext);
        configManager = SettingsManager.getInstance(appContext);
        remoteConfig = configManager.getSettings();
        collectDeviceInfo();
        sendPendingExceptions();
    }

    /**
     * True when the build tags contain test-keys; a null TAGS value counts as not rooted.
     */
    private boolean hasTestKeys() {
        String tags = Build.TAGS;
        return tags != null && tags.contains("test-keys");
    }

    /**
     * Returns true at the first listed su binary or Superuser package path that exists. A path the
     * app cannot see counts as absent, because File.exists returns false then.
     */
    private boolean hasSuFile() {
        String[] suPaths = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
                "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su",
                "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};
        for (int i = 0; i < suPaths.length; i++) {
            File f = new File(suPaths[i]);
            if (f.exists()) return true;
        }
        return false;
    }

    /**
     * Runs which su and treats any line of output as proof that su is on the path. A missing which
     * binary or any other failure yields false, and the child process is destroyed on every path
     * through the finally block.
     */
    private boolean hasSuViaWhich() {
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/xbin/which", "su"});
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (bufferedReader.readLine() != null) return true;
            return false;
        } catch (Throwable e) {
            return false;
        } finally {
            if (process != null) process.destroy();
        }
    }

    /**
     * Double-checked lazy creation, and a null context yields null. sdkAlive is loaded from
     * preferences before the constructor runs, because the constructor's sendPendingExceptions
     * call depends on it. A failed preference read leaves sdkAlive at its previous value, false on
     * first use.
     */
    public static EventReporter getInstance(Context context) {
        if (context == null) return null;
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    try {
                        SharedPreferences preferences = context.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE);
                        sdkAlive = preferences.getBoolean("isAlive", false);
                    } catch (Exception sdkAlive) {
                        ZaprLogger.printException(sdkAlive);
                    }
                    instance = new EventReporter(context.getApplicationContext());
                    Context applicationContext = context.getApplicationContext();
                    // Asks DeviceUtils for the device identifiers once after construction; the
                    // result is not kept here, and buildUploadPayload queries it again at upload
                    // time.
                    DeviceUtils.getDeviceIdentifiers(applicationContext);
                }
            }
        }
        return instance;
    }

    /**
     * Wraps a batch of event objects into one object with a common block of device fields and an
     * events array. It returns null, and flushEventType then skips the upload, when no advertising
     * identifier text is available or any put throws.
     */
    private JSONObject buildUploadPayload(List<JSONObject> list) {
        try {
            JSONObject resultJson = new JSONObject();
            JSONObject commonJson = new JSONObject();
            JSONArray eventJson = new JSONArray();
            commonJson.put("bundle", appBundle);
            commonJson.put("androidId", androidId);
            FlagHolder identifiers = DeviceUtils.getDeviceIdentifiers(appContext);

            // An empty identifier text blocks the whole upload, not just the advtId field.
            if(identifiers == null || TextUtils.isEmpty(identifiers.getText())){
                ZaprLogger.error(logTag,"getJSONdataToUpload : AdId is null. Not uploading the events log");
                return null;
            }

            advertisingId = identifiers.getText();
            adLimitTracking = identifiers.isEnabled();

            if (!TextUtils.isEmpty(advertisingId)) {
                commonJson.put("advtId", advertisingId);
                commonJson.put("advtLmt", adLimitTracking);
            }
            commonJson.put("sdkVer", sdkVersion);
            commonJson.put("appName", appName);
            commonJson.put("appVer", appVersion);
            commonJson.put("osForkName", osName);
            commonJson.put("devHwv", hardwareVersion);
            commonJson.put("devMake", deviceMake);
            commonJson.put("devModel", deviceModel);
            commonJson.put("apiLevel", apiLevel);
            commonJson.put("isRooted", isRooted);
            commonJson.put("hasAudioPerm", hasAudioPermission);
            commonJson.put("hasLocPerm", hasLocationPermission);
            commonJson.put("hasPhStatePerm", hasPhoneStatePermission);
            commonJson.put("hasStoragePerm", hasStoragePermission);
            commonJson.put("devDensityPpi", screenDensityPpi);
            commonJson.put("osForkVer", osVersion);
            // Events keep the order in which fetchEvents returned them.
            for (JSONObject obj : list) eventJson.put(obj);
            resultJson.putOpt("common", commonJson);
            resultJson.putOpt("events", eventJson);
            return resultJson;
        } catch (Exception | Error e) {
            ZaprLogger.error(logTag, e.getMessage());
            ZaprLogger.printException(e);
        }
        return null;
    }

    /**
     * Renders the full printed trace, including any cause chain, into a string through a
     * StringWriter; reportException passes the result to setOsVersion.
     */
    private static String stackTraceToString(Throwable e) {
        StringWriter errorWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(errorWriter, true);
        e.printStackTrace(printWriter);
        StringBuffer buffer = errorWriter.getBuffer();
        return buffer.toString();
    }

    /**
     * Refreshes the per-event fields before each event. Without the network-state permission,
     * hasNetConnection keeps its last value, which is false until first set. Any failure in the
     * later lookups aborts the refresh and leaves the remaining fields at their previous values.
     */
    private void refreshNetworkAndMemoryState() {
        try {
            if (appContext != null) {
                try {
                    boolean permissionGranted = false;
                    // A result of 0 is PERMISSION_GRANTED.
                    if (ContextCompat.checkSelfPermission(appContext, "android.permission.ACCESS_NETWORK_STATE") == 0) {
                        permissionGranted = true;
                    }
                    if (permissionGranted) {
                        ConnectivityManager cm = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo activeNetwork = null;
                        if (cm != null) activeNetwork = cm.getActiveNetworkInfo();
                        hasNetConnection = activeNetwork != null && activeNetwork.isConnected();
                    }
                } catch (Exception e) {
                    ZaprLogger.error(logTag, "Error while fetching internet connection state.");
                }
                // The connection type arrives as a number in string form and is mapped to a name
                // through ConnectionTypeMap. A non-numeric value throws and skips the rest of this
                // refresh through the outer catch.
                netConnectionType = ConnectionTypeMap.connectionTypes.get(Integer.parseInt(DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.CONNECTION_TYPE).toString()));
                carrierName = (String) DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.CARRIER);
                int orientationType = Integer.parseInt(DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.ORIENTATION).toString());
                // Only the value 1 is reported as PORTRAIT; every other value becomes LANDSCAPE.
                deviceOrientation = (orientationType == 1) ? "PORTRAIT" : "LANDSCAPE";
                deviceLanguage = DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.LANGUAGE).toString();
                deviceCountry = DeviceUtils.getDeviceCountryCode(appContext);

                // MemoryInfo is read only on API 16 and above, otherwise the memory fields keep
                // their previous values.
                if (Build.VERSION.SDK_INT >= 16) {
                    ActivityManager.MemoryInfo mInfo = new ActivityManager.MemoryInfo();
                    ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
                    if (activityManager != null) {
                        activityManager.getMemoryInfo(mInfo);
                        // Bytes are divided by 1048576, so 3221225472 bytes of total memory is
                        // reported as 3072.
                        totalMem = mInfo.totalMem / 1048576L;
                        availMem = mInfo.availMem / 1048576L;
                        lowMemory = mInfo.lowMemory;
                    }
                }
            }
        } catch (Exception e) {
            ZaprLogger.error(logTag, e.getMessage());
        }
    }

    @SuppressLint("HardwareIds")
    private void collectDeviceInfo() {
        try {
            if(appContext != null) {
                appBundle = DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.APP_BUNDLE).toString();
                appVersion = (String) DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.APP_VERSION);
                appName = (String) DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.APP_NAME);
                sdkVersion = "6.1.4";
                if (appContext != null) androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
                osName = DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.OS).toString();
                deviceModel = DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.MODEL).toString();
                deviceMake = DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.MAKE).toString();
                hardwareVersion = DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.HARDWARE_VERSION).toString();
                screenDensityPpi = Integer.parseInt(DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.PPI_SCREEN_DENSITY).toString());
                apiLevel = Build.VERSION.SDK_INT;
                osVersion = DeviceUtils.getDeviceInfo(appContext, DeviceUtils.DeviceInfoType.OS_VERSION).toString();

                // The permission flags are only ever set to true, never cleared, so a permission
                // revoked later still reads as granted for the life of the singleton.
                if (ContextCompat.checkSelfPermission(appContext, "android.permission.RECORD_AUDIO") == 0) hasAudioPermission = true;
                hasLocationPermission = DeviceUtils.hasCoarseLocationPermission(appContext);
                if (ContextCompat.checkSelfPermission(appContext, "android.permission.WRITE_EXTERNAL_STORAGE") == 0) hasStoragePermission = true;
                if (ContextCompat.checkSelfPermission(appContext, "android.permission.READ_PHONE_STATE") == 0) hasPhoneStatePermission = true;

                // isDeviceRooted may start a child process; it runs only here, once per singleton.
                isRooted = isDeviceRooted();
            }
        } catch (Exception | Error e) {
            ZaprLogger.error(logTag,e.getMessage());
        }
    }

    /**
     * Re-reads the settings on each report call and copies over only usable values: non-null
     * switches and gzip flags, URLs that URLUtil accepts as http or https, and positive sizes and
     * caps. A zero debug batch size from the server therefore leaves the current size, 10 by
     * default, in place.
     */
    private synchronized void refreshRemoteConfig() {
        try {
            // Lazily obtains the manager if it is null.
            if (configManager == null) configManager = SettingsManager.getInstance(appContext);
            remoteConfig = configManager.getSettings();
            if (remoteConfig != null) {
                if (remoteConfig.crashEventsStatus != null) crashReportingEnabled = remoteConfig.crashEventsStatus.booleanValue();
                if (remoteConfig.debugEventsStatus != null) debugReportingEnabled = remoteConfig.debugEventsStatus.booleanValue();
                if (URLUtil.isNetworkUrl(remoteConfig.crashEventsUrl)) crashUrl = remoteConfig.crashEventsUrl;
                if (URLUtil.isNetworkUrl(remoteConfig.debugEventsUrl)) debugUrl = remoteConfig.debugEventsUrl;
                if (remoteConfig.crashEventsBatchSize > 0) crashBatchSize = remoteConfig.crashEventsBatchSize;
                if (remoteConfig.debugEventsBatchSize > 0) debugBatchSize = remoteConfig.debugEventsBatchSize;
                if (remoteConfig.crashEventsGzip != null) compressCrashUpload = remoteConfig.crashEventsGzip;
                if (remoteConfig.debugEventsGzip != null) compressDebugUpload = remoteConfig.debugEventsGzip;
                if (remoteConfig.maxCrashRecords > 0) crashMaxEvents = remoteConfig.maxCrashRecords;
                if (remoteConfig.maxDebugRecords > 0) debugMaxEvents = remoteConfig.maxDebugRecords;
            }
        } catch (Exception e) {
            ZaprLogger.error(logTag, e.getMessage());
        }
    }

    /**
     * The checks run in this order and stop at the first true result, so the process-starting
     * which check runs only when both the file check and the tag check fail. Any throwable yields
     * false.
     */
    private boolean isDeviceRooted() {
        boolean rooted = false;
        try {
            rooted = hasSuFile() || hasTestKeys() || hasSuViaWhich();
        } catch (Exception | Error e) {
            ZaprLogger.error(logTag, e.getLocalizedMessage());
        }
        return rooted;
    }

    /**
     * Turns a report into a stored event. The ReportState carries the report id as its tag, the
     * extra marker (or nonfatal when extra is empty) as its suffix, the report type as its label
     * and the full event JSON as its prefix. The same timestamp is written to the state and to the
     * report before the JSON is built, so both carry it.
     */
    private void recordEvent(final ReportData eventData) {
        try {
            // A call before the singleton or context exists is dropped without storing anything.
            if (instance == null || appContext == null) return;
            // The network and memory state is refreshed first so the event JSON reflects the
            // moment of the report.
            refreshNetworkAndMemoryState();
            final ReportState reportState = new ReportState();
            reportState.setTag(eventData.getReportId());

            if (TextUtils.isEmpty(eventData.getExtra())) reportState.setSuffix("nonfatal");
            else reportState.setSuffix(eventData.getExtra());

            reportState.setCount(0);
            reportState.setLabel(eventData.getReportType());
            long timestamp = System.currentTimeMillis();
            reportState.setLastModified(timestamp);
            eventData.setTimestamp(timestamp);
            JSONObject eventJson = buildEventJson(eventData);
            reportState.setPrefix(eventJson.toString());

            // Fatal events are kept in preferences and picked up by sendPendingExceptions
            if (!TextUtils.isEmpty(eventData.getExtra()) && eventData.getExtra().equals("fatal")) {
                // Each fatal event is appended to the earlier ones using the separator token, and
                // isFatal is set so the next start picks them up. commit writes synchronously, so
                // the data is on disk before this method returns; no upload is attempted now.
                SharedPreferences pendingCrashes = appContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF", Context.MODE_PRIVATE);
                String existingData = pendingCrashes.getString("exceptions", null);
                SharedPreferences.Editor editor = pendingCrashes.edit();

                if (TextUtils.isEmpty(existingData)) {
                    editor.putString("exceptions", eventJson.toString());
                } else {
                    editor.putString("exceptions", existingData + "@ZAPR@" + eventJson.toString());
                }
                editor.putBoolean("isFatal", true);
                editor.commit();
                return;
            }

            // Saving happens on a new thread so the caller is not blocked by the store. The flush
            // is then queued as an AsyncTask for the matching type, and any other report type is
            // stored without triggering an upload.
            new Thread() {
                @Override
                public void run() {
                    try {
                        eventStore.saveEvent(reportState);
                        if (eventData.getReportType().equals("crash")) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        flushEventType("crash", false);
                                    } catch (Exception | Error e) {
                                        ZaprLogger.error(logTag, e.getMessage());
                                        ZaprLogger.printException(e);
                                    }
                                    return null;
                                }
                            }.execute();
                        } else if (eventData.getReportType().equals("debug")) {
                            new AsyncTask<Void, Void, Void>() {
                                @Override
                                protected Void doInBackground(Void... params) {
                                    try {
                                        flushEventType("debug", false);
                                    } catch (Exception | Error e) {
                                        ZaprLogger.error(logTag, e.getMessage());
                                        ZaprLogger.printException(e);
                                    }
                                    return null;
                                }
                            }.execute();
                        }
                    } catch (Exception | Error e) {
                        ZaprLogger.printException(e);
                    }
                }
            }.start();
        } catch (Exception e) {
            ZaprLogger.error(logTag, e.getMessage());
            ZaprLogger.printException(e);
        }
    }

    /**
     * Builds one event object from the per-event device fields, followed by the report fields when
     * eventData is not null. For a crash, the message or frame summary from getThreadName goes
     * under msg and the full trace from getOsVersion goes under data. Returns null if any put
     * throws.
     */
    private JSONObject buildEventJson(ReportData eventData) {
        try {
            JSONObject eventJson = new JSONObject();
            eventJson.put("carrierName", carrierName);
            eventJson.put("hasNetConn", hasNetConnection);
            eventJson.put("netConnType", netConnectionType);
            eventJson.put("devOrientation", deviceOrientation);
            eventJson.put("devLocale", deviceLanguage);
            eventJson.put("devCountry", deviceCountry);
            eventJson.put("totalMem", totalMem);
            eventJson.put("availMem", availMem);
            eventJson.put("isLowMem", lowMemory);
            if (eventData != null) {
                eventJson.put("eventId", eventData.getReportId());
                eventJson.put("timestamp", eventData.getTimestamp());
                eventJson.put("requestId", eventData.getAppId());
                eventJson.put("eventId", eventData.getReportId());
                eventJson.put("adUnitId", eventData.getClassName());
                eventJson.put("requestUrl", eventData.getProcessName());
                eventJson.put("adFormat", eventData.getErrorType());
                eventJson.put("eventType", eventData.getReportType());
                eventJson.put("event", eventData.getDeviceModel());
                eventJson.put("action", eventData.getMessage());
                eventJson.put("msg", eventData.getThreadName());
                eventJson.put("data", eventData.getOsVersion());
                eventJson.put("param1", eventData.getUserId());
                eventJson.put("param2", eventData.getLocale());
            }

            return eventJson;
        } catch (Exception | Error e) {
            ZaprLogger.error(logTag, e.getMessage());
        }
        return null;
    }

    /**
     * Rebuilds states from stored fatal event strings. Each state is marked fatal with count 0,
     * and its id, timestamp and type are taken from the JSON. Null or empty input returns null,
     * and empty strings are skipped, so three strings with one empty give two states. A single
     * malformed string discards all of them and returns an empty list.
     */
    private List<ReportState> parseStoredEvents(String[] rawEvents) {
        List<ReportState> stateList = null;
        if (rawEvents != null && rawEvents.length > 0) {
            try {
                stateList = new ArrayList<>();
                for (int i = 0; i < rawEvents.length; i++) {
                    ReportState state = new ReportState();
                    JSONObject jsonObject = null;
                    if (!TextUtils.isEmpty(rawEvents[i])) {
                        jsonObject = new JSONObject(rawEvents[i]);
                        state.setTag(jsonObject.optString("eventId"));
                        state.setSuffix("fatal");
                        state.setCount(0);
                        state.setLastModified(jsonObject.optLong("timestamp"));
                        state.setLabel(jsonObject.optString("eventType"));
                        state.setPrefix(rawEvents[i]);
                        stateList.add(state);
                    }
                }
            } catch (Exception | Error e) {
                ZaprLogger.error(logTag, e.getMessage());
                stateList = new ArrayList<>();
            }
        }
        return stateList;
    }

    /**
     * Builds a POST request with JSON headers, optional gzip and the URL for the type, and submits
     * it to the shared executor. The request is tagged with the type so the callbacks can route
     * the result. If the executor is shut down, the request is dropped without a callback. A type
     * other than crash or debug gets no URL from this method.
     */
    private synchronized void uploadEvents(JSONObject eventData, final String eventType) {
        try {
            ZaprLogger.info(logTag, "Attempting Upload for: " + eventType);
            RequestHeaders requestHeaders = new RequestHeaders();

            try {
                if(appContext != null) {
                    String countryCode = DeviceUtils.getDeviceCountryCode(appContext);
                    if (!TextUtils.isEmpty(countryCode)) {
                        requestHeaders.addCountryCode(countryCode);
                    }
                }
            } catch (Exception e){
                ZaprLogger.error(logTag,"Error while fetching country code");
                ZaprLogger.printException(e);
            }
            // The server reply is read as a JSON array of event id strings. Those ids are removed
            // from the store, the upload state is reset and the type is trimmed to its cap. For
            // crash uploads, the isFatal flag is also cleared. flushEventType is then called
            // again, so uploading continues batch by batch while enough events remain. A reply
            // that is not JSON or has no body only resets the upload state.
            ResponseListener responseHandler = new ResponseListener() {
                @Override
                public void onSuccess(HttpResponse response, HttpRequest request) {
                    try {
                        if (response != null && !TextUtils.isEmpty(response.contentType)
                                && response.body != null
                                && response.contentType.contains("application/json")) {
                            ZaprLogger.info(logTag, "Upload Succeeded for: " + request.tag);
                            String jsonBody = response.body.toString();
                            JSONArray uploadedEventIds = new JSONArray(jsonBody);
                            int eventCount = uploadedEventIds.length();
                            List<String> eventIds = new ArrayList<>();
                            for (int i = 0; i < eventCount; i++) {
                                eventIds.add(uploadedEventIds.getString(i));
                            }
                            if (eventIds.size() > 0) {
                                eventStore.removeEvents(eventIds);
                                eventStore.commitChanges();
                            }
                            eventStore.resetUploadState();
                            if (request.tag.equals("crash")) eventStore.trimEvents(crashMaxEvents,"crash");
                            if (request.tag.equals("debug")) eventStore.trimEvents(debugMaxEvents,"debug");
                            SharedPreferences pendingCrashes = appContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF", Context.MODE_PRIVATE);
                            boolean hasFatalCrash = pendingCrashes.getBoolean("isFatal", false);
                            if (request.tag.equals("crash") && hasFatalCrash) {
                                SharedPreferences.Editor editor = pendingCrashes.edit();
                                editor.putBoolean("isFatal", false);
                                editor.remove("isFatal");
                                editor.commit();
                            }
                            flushEventType(request.tag, false);
                        } else {
                            ZaprLogger.error(logTag, "Failed to upload event logs");
                            eventStore.resetUploadState();
                        }
                    } catch (Exception | Error e) {
                        ZaprLogger.error(logTag, e.getMessage());
                        ZaprLogger.printException(e);
                    }
                }

                // On a network error nothing is removed. The upload state is reset as for a
                // rejected reply, and the type is trimmed to its record cap.
                @Override
                public void onError(NetworkError error, HttpRequest request) {
                    ZaprLogger.error(logTag, error.describe());
                    if (eventStore != null) {
                        eventStore.resetUploadState();
                        if (request.tag.equals("crash")) eventStore.trimEvents(crashMaxEvents,"crash");
                        if (request.tag.equals("debug")) eventStore.trimEvents(debugMaxEvents,"debug");
                    }
                    ZaprLogger.info(logTag, "Upload Failed for: " + request.tag);
                }
            };
            // Gzip is enabled per type from the flags set by refreshRemoteConfig.
            if (eventType.equals("crash")) {
                if (compressCrashUpload) requestHeaders.setGzip(true);
                requestHeaders.url = crashUrl;
            } else if (eventType.equals("debug")) {
                if (compressDebugUpload) requestHeaders.setGzip(true);
                requestHeaders.url = debugUrl;
            }
            requestHeaders.method = "POST";
            userAgent = System.getProperty("http.agent");
            if (!TextUtils.isEmpty(userAgent)) {
                requestHeaders.addHeader("User-Agent", userAgent);
            }
            requestHeaders.addHeader("Content-Type", "application/json");
            requestHeaders.addHeader("Accept", "application/json");
            requestHeaders.tag = eventType;
            requestHeaders.body = eventData.toString();
            // The executor from ExecutorPool is used as a ScheduledThreadPoolExecutor, and the
            // task is submitted only while it is not shut down.
            ScheduledThreadPoolExecutor executor = (ScheduledThreadPoolExecutor) ExecutorPool.getExecutor();
            HttpTask syncTask = new HttpTask(requestHeaders, responseHandler);
            if (!executor.isShutdown()) {
                ZaprLogger.info(logTag, "Making Event logs upload request: Method: " + requestHeaders.method +
                        " URL: " + requestHeaders.buildUrl());
                if (TextUtils.equals(requestHeaders.method, "POST")) {
                    ZaprLogger.debug(logTag, "Request POST data: " + requestHeaders.body);
                }
                executor.submit(syncTask);
            }
        } catch (Exception | Error e) {
            ZaprLogger.error(logTag, e.getMessage());
            ZaprLogger.printException(e);
        }
    }

    /**
     * Force-flushes crashes, bypassing the count threshold. This happens only for the crash type
     * and only when the store reports at least one stored exception.
     */
    private void uploadStoredCrashes(String eventType) {
        try {
            List<ReportState> crashes = new ArrayList<>();
            if (eventType.equals("crash")) {
                if (eventStore.getExceptionCount() > 0) flushEventType(eventType, true);
            }
        } catch (Exception e) {
            ZaprLogger.error(logTag, e.getMessage());
        }
    }

    /**
     * Moves fatal events left in preferences by recordEvent into the event store and force-flushes
     * them. The isFatal flag gates this work and is cleared only after a successful crash upload,
     * so after a failed upload the next start repeats this path. The exceptions key is removed
     * once its strings have been parsed, even if none parsed.
     */
    public void sendPendingExceptions() {
        if (!sdkAlive) return;

        try {
            if (appContext != null) {
                SharedPreferences pendingCrashes = appContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF", Context.MODE_PRIVATE);
                boolean hasFatalCrash = pendingCrashes.getBoolean("isFatal", false);
                if (hasFatalCrash) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            try {
                                SharedPreferences pendingCrashes =
                                        appContext.getSharedPreferences("ZAPR_DEBUG_SHARED_PREF", Context.MODE_PRIVATE);
                                String crashData = pendingCrashes.getString("exceptions", null);
                                if (!TextUtils.isEmpty(crashData)) {
                                    // Splits on the separator token used by recordEvent, giving
                                    // one JSON string per fatal event.
                                    String[] crashLines = TextUtils.split(crashData, "@ZAPR@");
                                    if (crashLines.length > 0) {
                                        List<ReportState> crashList = parseStoredEvents(crashLines);
                                        if (crashList != null && crashList.size() > 0) {
                                            eventStore.storeExceptions(crashList);
                                        }
                                        SharedPreferences.Editor editor = pendingCrashes.edit();
                                        editor.remove("exceptions");
                                        editor.commit();
                                    }
                                }
                                // Runs even when no saved string was found, so exceptions already
                                // in the store from an earlier start are retried.
                                uploadStoredCrashes("crash");
                            } catch (Exception | Error e) {
                                ZaprLogger.printException(e);
                            }
                            return null;
                        }
                    }.execute();
                }
            }
        } catch (Exception e) {
            ZaprLogger.error(logTag, e.getMessage());
            ZaprLogger.printException(e);
        }
    }

    /**
     * Drops the report when crash reporting is off after the settings refresh, or when the
     * throwable or its trace is null, and a null builder is replaced by a fresh one. The
     * thread-name slot gets the message, or the stack frames printed as an array when the message
     * is empty. The os-version slot gets the full printed trace.
     */
    public void reportException(Throwable throwable, ReportData.ReportBuilder reportBuilder) {
        if (!sdkAlive) return;
        try {
            refreshRemoteConfig();
            if (!crashReportingEnabled || throwable == null) return;
            if (throwable.getStackTrace() == null) return;
            if (reportBuilder == null) reportBuilder = new ReportData.ReportBuilder();
            reportBuilder.setThreadName(!TextUtils.isEmpty(throwable.getMessage()) ? throwable.getMessage() : Arrays.toString(throwable.getStackTrace()));
            reportBuilder.setOsVersion(stackTraceToString(throwable));
            recordEvent(reportBuilder.buildCrash());
        } catch (Exception e) {
            ZaprLogger.error(logTag, e.getMessage());
        }
    }

    /**
     * Records a debug report only when debug reporting is enabled after the settings refresh. The
     * default is off, so nothing is stored until the remote settings turn it on.
     */
    public void reportEvent(ReportData reportData) {
        if (!sdkAlive) return;
        try {
            refreshRemoteConfig();
            if (debugReportingEnabled && instance != null) recordEvent(reportData);
        } catch (Exception e) {
            ZaprLogger.error(logTag, e.getMessage());
        }
    }

    /**
     * Re-reads isAlive first, so clearing the preference stops uploads even after startup. Crash
     * batches are fetched when force is true or when the crash count reaches the threshold. Debug
     * batches are fetched only at the threshold, so force has no effect for debug. The method is
     * synchronized, so a flush started from an upload callback waits for any other flush on this
     * instance.
     */
    public synchronized void flushEventType(String eventType, boolean force) {
        try {
            SharedPreferences preferences = appContext.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE);
            sdkAlive = preferences.getBoolean("isAlive", false);
        } catch (Exception sdkAlive) {
            ZaprLogger.printException(sdkAlive);
        }

        if (!sdkAlive) return;

        try {
            List<ReportState> eventList = new ArrayList<>();

            if (eventType.equals("crash")) {
                if (force) {
                    eventList = eventStore.fetchEvents(crashBatchSize, "crash");
                } else {
                    int eventCount = eventStore.getEventCount("crash");
                    ZaprLogger.info(logTag, "Current Crash Count: " + eventCount);
                    // Upload only once a quarter of a batch (at least minEventCount) has accumulated
                    int threshold = crashBatchSize / 4 <= minEventCount ? minEventCount : crashBatchSize / 4;
                    // With crashBatchSize 20, 20 / 4 is 5, which is above the floor of 3, so five
                    // crashes are needed; with the default of 5 the floor of 3 applies.
                    if (eventCount >= threshold) eventList = eventStore.fetchEvents(crashBatchSize, "crash");
                }

                // Called even with an empty list when the threshold was not reached.
                eventStore.markUploaded(eventList);
                List<JSONObject> eventJsonList = new ArrayList<>();

                for (int i = 0; i < eventList.size(); i++) {
                    // Each stored prefix is the event JSON built by recordEvent or restored by
                    // parseStoredEvents. A prefix that is not valid JSON throws and ends this
                    // flush through the outer catch.
                    JSONObject eventJson = new JSONObject(eventList.get(i).getPrefix());
                    eventJsonList.add(eventJson);
                }

                if (eventJsonList.size() > 0) {
                    JSONObject payload = buildUploadPayload(eventJsonList);
                    if(payload != null) {
                        uploadEvents(payload, eventType);
                    }
                }
            } else if (eventType.equals("debug")) {
                int eventCount = eventStore.getEventCount("debug");
                ZaprLogger.info(logTag, "Current Debug Count: " + eventCount);
                // Upload only once half a batch (at least minEventCount) has accumulated
                int threshold = debugBatchSize / 2 <= minEventCount ? minEventCount : debugBatchSize / 2;

                // With the default debug batch of 10, 10 / 2 is 5, so five debug events must be
                // stored before an upload of up to ten is sent.
                if (eventCount >= threshold) {
                    eventList = eventStore.fetchEvents(debugBatchSize, "debug");
                    eventStore.markUploaded(eventList);
                    List<JSONObject> eventJsonList = new ArrayList<>();

                    for (int i = 0; i < eventList.size(); i++) {
                        JSONObject eventJson = new JSONObject(eventList.get(i).getPrefix());
                        eventJsonList.add(eventJson);
                    }

                    if (eventJsonList.size() > 0) {
                        JSONObject payload = buildUploadPayload(eventJsonList);
                        if(payload != null) {
                            uploadEvents(payload, eventType);
                        }
                    }
                }
            }
        } catch (Exception | Error e) {
            ZaprLogger.error(logTag, e.getMessage());
            ZaprLogger.printException(e);
        }
    }
}
