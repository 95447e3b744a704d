/*
 * Keeps one process-wide copy of the settings. It is loaded from local storage when the singleton
 * is built and refreshed from a server once the stored expiry time has passed and an activation
 * flag read from shared preferences is true. getSettings is the entry point and may call
 * requestSettings, which sets the in-progress flag and gets a device identifier, on a background
 * task if needed. downloadSettings then builds the request and submits it to a shared executor.
 * The response listener parses the body with parseSettings; on success it replaces cachedSettings
 * and persists the body and expiry, while HTTP 4xx/5xx errors raise a persisted failure count that
 * downloadSettings uses to pick the URL.
 */
package ads.settings;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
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

import java.lang.ref.WeakReference;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsManager {

    private static String LOG_TAG = "b";
    /**
     * Guards only the creation of the singleton in getInstance.
     */
    private static Object lock = new Object();
    private static SettingsManager instance;
    /**
     * Read from the "isAlive" preference, defaulting to false; getSettings re-reads it at most
     * once per 60 seconds, timed by lastAliveCheck in epoch milliseconds.
     */
    private static boolean alive; // app activation status
    private static long lastAliveCheck;
    /**
     * Number of requests that failed with HTTP status 400–599, persisted under
     * "failed_request_count". It is reloaded from the store on each download and reset to 0 by a
     * successful response that has a body.
     */
    private int failedRequestCount;
    private SettingsStore store;
    private Context context;
    /**
     * Scratch field written by createDefaultSettings and parseSettings; callers receive
     * cachedSettings instead.
     */
    private SettingsData settings;
    /**
     * Non-null once the constructor finishes, because it is only replaced by a non-null parse
     * result.
     */
    private SettingsData cachedSettings;
    /**
     * Set by requestSettings and cleared by the listener or by an early return in
     * downloadSettings; while it is true, further refresh attempts are skipped.
     */
    private AtomicBoolean requestInProgress; // to indicate whether settings request in progress

    /**
     * Receives the result of the HttpTask submitted by downloadSettings.
     */
    private ResponseListener settingsListener = new ResponseListener() {
        @Override
        public void onSuccess(HttpResponse response, HttpRequest request) {

            // Only a successful response with a body is parsed. A body that is not valid JSON
            // makes parseSettings return null, which leaves cachedSettings and the stored copy
            // unchanged, but the failure count has already been reset.
            if (response.success && response != null && response.body != null) {

                failedRequestCount = 0;
                if (store != null) {
                    store.putInt("failed_request_count", failedRequestCount);
                }
                settings = parseSettings(response.body);
                if (settings != null) {
                    cachedSettings = settings;
                    if (store != null) {
                        // The raw body is stored rather than the parsed object, so the constructor
                        // can parse it again on the next start; "ttl" is the key getSettings
                        // compares with the current time.
                        store.putLong("ttl", cachedSettings.expiryTime);
                        store.putString("settings_data", response.body);
                    } else if (context != null) {
                        SettingsStore settingsStore = SettingsStore.getInstance(context, "SettingsManager");
                        settingsStore.putLong("ttl", cachedSettings.expiryTime);
                        settingsStore.putString("settings_data", response.body);
                    }

                    ZaprLogger.info(LOG_TAG, "Settings stored");
                }
            }
            // Clears the flag so a later getSettings call can start another request once the
            // expiry has passed.
            if (requestInProgress != null) {
                requestInProgress.compareAndSet(true, false);
            }
        }

        @Override
        public void onError(NetworkError error, HttpRequest request) {
            // The first run of digits in the message is taken as the status. For example, "HTTP
            // Error Code: 503" gives 503, which falls in 400–599 and adds one to the count. If the
            // message has no digits, group() throws and the catch below logs it. Messages without
            // the marker leave the count unchanged.
            if (error != null && !TextUtils.isEmpty(error.errorMessage)) {
                try {
                    if (error.errorMessage.contains("HTTP Error Code:")) {
                        Pattern intsOnly = Pattern.compile("\\d+");
                        Matcher makeMatch = intsOnly.matcher(error.errorMessage);
                        makeMatch.find();
                        int errorCode = Integer.valueOf(makeMatch.group());
                        ZaprLogger.error(LOG_TAG, "ERROR CODE: " + errorCode);
                        if (errorCode >= 400 && errorCode < 600) {
                            failedRequestCount += 1;
                            if (store != null) {
                                store.putInt("failed_request_count", failedRequestCount);
                            }
                        }
                    }

                } catch (Exception ex) {
                    ZaprLogger.error(LOG_TAG, "Error while parsing http error code: " + error.errorMessage);
                }
                ZaprLogger.error(LOG_TAG, "Error in fetching adSettings, errorCode: " + error.errorCode + ", errorMessage: " + error.errorMessage);
            }
            // Cleared on errors too; otherwise no later refresh could start.
            if (requestInProgress != null) {
                requestInProgress.compareAndSet(true, false);
            }
        }
    };

    /**
     * Repeats the identifier lookup off the main thread, then calls downloadSettings from
     * onPostExecute. The context is held weakly, so the task does not keep it from being
     * collected.
     */
    class AdIdFetchTask extends AsyncTask<Void, Void, String> {

        /**
         * Holds the lookup result; onPostExecute receives it, but downloadSettings does its own
         * lookup again.
         */
        String adId = null;
        WeakReference<Context> contextRef;

        AdIdFetchTask(Context context) {

            this.contextRef = new WeakReference<>(context);
        }

        @Override
        protected String doInBackground(Void... voids) {

            try {
                if (contextRef != null) {
                    Context ctx = contextRef.get();
                    if (ctx != null) {
                        FlagHolder deviceIds = DeviceUtils.getDeviceIdentifiers(ctx);
                        if (deviceIds != null && !TextUtils.isEmpty(deviceIds.getText())) {
                            adId = deviceIds.getText();
                        } else {
                            ZaprLogger.error(LOG_TAG, "GetAdvertisingIdAndMakeAdSettingsRequest" + " : " + "AdId is null returning from method");
                            // No identifier was found, so null is passed to onPostExecute.
                            return null;
                        }
                    }
                }

            } catch (Exception | Error ex) {
                ZaprLogger.error(LOG_TAG, "Error in fetching AdvtId. " + ex.getLocalizedMessage());
                ZaprLogger.printException(ex);
            }
            return adId;
        }

        @Override
        protected void onPostExecute(String adId) {
            super.onPostExecute(adId);

            try {
                if (contextRef != null) {
                    Context ctx = contextRef.get();
                    if (ctx != null) {
                        // Runs whether or not the identifier was found. When it is still empty,
                        // downloadSettings clears requestInProgress and stops.
                        downloadSettings(ctx);
                    }
                }
            } catch (Exception | Error ex) {
                ZaprLogger.printException(ex);
            }
        }
    }

    /**
     * When the identifier is already available, the download is built right away on the calling
     * thread while requestSettings' lock is held; otherwise it waits for the background task. Both
     * paths pass the application context.
     */
    private void fetchAdIdThenSettings() {

        try {
            FlagHolder deviceIds = DeviceUtils.getDeviceIdentifiers(context);
            if (deviceIds != null && !TextUtils.isEmpty(deviceIds.getText())) {
                downloadSettings(context.getApplicationContext());
            } else {
                AdIdFetchTask fetchTask = new AdIdFetchTask(context.getApplicationContext());
                fetchTask.execute();
            }
        } catch (Exception | Error ex) {
            ZaprLogger.printException(ex);
        }
    }

    /**
     * Per-unit defaults: gzip is on and every other field keeps the AdUnitSettings initializers,
     * such as 5000 ms timeouts and -1 for unset ints, until the unit's JSON overrides it.
     */
    private AdUnitSettings createAdUnitSettings() {

        AdUnitSettings adUnitSettings = new AdUnitSettings();
        adUnitSettings.gzipForUpload = true;
        return adUnitSettings;
    }

    /**
     * Assigns the shared settings field as well as returning it; gzip is on for ads, debug events
     * and crash events unless the JSON turns it off.
     */
    private SettingsData createDefaultSettings() {

        settings = new SettingsData();
        settings.gzipForUpload = true;
        settings.debugEventsGzip = true;
        settings.crashEventsGzip = true;
        return settings;
    }

    /**
     * Loads the last stored body. When nothing is stored or parsing fails, a plain SettingsData is
     * used, which differs from the parser's defaults: its gzip flags are null rather than true.
     */
    private SettingsManager(Context context) {

        this.context = context;
        requestInProgress = new AtomicBoolean();
        store = SettingsStore.getInstance(this.context, "SettingsManager");
        String settingsStr = store.getString("settings_data");
        if (settingsStr != null) {
            cachedSettings = parseSettings(settingsStr);
        }
        if (cachedSettings == null) {
            cachedSettings = new SettingsData();
        }
    }

    /**
     * Only the first call creates the instance, and the context and activation flag are captured
     * then; later calls return that instance and ignore their argument.
     */
    public static SettingsManager getInstance(Context context) {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new SettingsManager(context);
                    // read device activation state once, on first creating instance
                    try {
                        // A missing preference reads as false, and getSettings never requests
                        // settings while the flag is false.
                        alive = context.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE).getBoolean("isAlive", false);
                        lastAliveCheck = System.currentTimeMillis();
                    } catch (Exception ex) {
                        ZaprLogger.printException(ex);
                    }
                }
            }
        }

        return instance;
    }

    /**
     * Builds the settings request (country header, bundle, device and identifier query parameters)
     * and submits it. requestInProgress must already be set, because every early exit here clears
     * it.
     */
    private void downloadSettings(Context context) {

        ZaprLogger.info(LOG_TAG, "Downloading new settings from server");
        RequestHeaders headers = new RequestHeaders();
        String countryCode = "";

        try {
            countryCode = DeviceUtils.getDeviceCountryCode(context);
            if (!TextUtils.isEmpty(countryCode)) {
                headers.addCountryCode(countryCode);
            }
        } catch (Exception | Error ex) {
            ZaprLogger.error(LOG_TAG, "Error while fetching country code");
            ZaprLogger.printException(ex);
        }

        // check failed requests
        if (store != null) {
            // getInt returns 0 when the key is absent. MAX_VALUE is reset to 0 so a later
            // increment in onError cannot overflow; the reset value is persisted only when the
            // count is next written.
            failedRequestCount = store.getInt("failed_request_count");
            if (failedRequestCount == Integer.MAX_VALUE) {
                failedRequestCount = 0;
            }
        }

        // alternate between the configured and the default url every 10 failed requests
        if ((failedRequestCount / 10) % 2 == 0) {
            // The configured URL is used only when URLUtil accepts it as an http or https URL;
            // otherwise the built-in default is used.
            headers.url = ((cachedSettings != null && URLUtil.isNetworkUrl(cachedSettings.settingsUrl)) ? cachedSettings.settingsUrl : "https://sdk.example/settings");
        } else {
            headers.url = "https://sdk.example/settings";
        }

        headers.addQueryParam("bundle", String.valueOf(DeviceUtils.getDeviceInfo(this.context, DeviceUtils.DeviceInfoType.APP_BUNDLE)));

        String id = Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);
        headers.addQueryParam("deviceId", id);

        FlagHolder adId = DeviceUtils.getDeviceIdentifiers(this.context);
        String advtId = null;

        // Without an identifier the request is abandoned and the flag cleared; the next
        // getSettings call after the expiry tries again.
        if (adId != null && !TextUtils.isEmpty(adId.getText())) {

            advtId = adId.getText();
            headers.addQueryParam("ifa", advtId);

            headers.addQueryParam("model", String.valueOf(DeviceUtils.getDeviceInfo(this.context, DeviceUtils.DeviceInfoType.MODEL)));

            headers.addQueryParam("osVer", String.valueOf(Build.VERSION.SDK_INT));

            headers.addQueryParam("appVer", String.valueOf(DeviceUtils.getDeviceInfo(this.context, DeviceUtils.DeviceInfoType.APP_VERSION)));

            headers.addQueryParam("sdkVer", "6.1.4");

            headers.addQueryParam("country", DeviceUtils.getDeviceCountryCode(this.context));
        } else {
            ZaprLogger.error(LOG_TAG, "Error while fetching AdvtId. Cancelling AdSettings call");
            requestInProgress.compareAndSet(true, false);
            return;
        }
        // When the executor is shut down the request is dropped and the flag cleared; otherwise
        // the listener clears it when the task finishes.
        ScheduledThreadPoolExecutor service = (ScheduledThreadPoolExecutor) ExecutorPool.getExecutor();
        HttpTask task = new HttpTask(headers, settingsListener);
        if (!service.isShutdown()) {
            service.submit(task);
        } else {
            requestInProgress.compareAndSet(true, false);
        }
    }

    /**
     * Starts from createDefaultSettings and overrides only the keys that are present. A malformed
     * root gives null; any other exception returns the object filled so far. The opt getters
     * return 0, false or an empty string for values of the wrong type, so "connectionTimeoutInMs":
     * "abc" passes has() and sets the timeout to 0. The method is synchronized on the instance,
     * the same lock used by getSettings and requestSettings.
     */
    private synchronized SettingsData parseSettings(String settingsStr) {

        // start from default values, then overwrite them with the values present in the JSON

        try {
            settings = createDefaultSettings();
            JSONObject root = new JSONObject(settingsStr);
            // read ttl
            int ttlsec = root.optInt("ttlInSec");
            if (ttlsec > 0) {
                // Example: 3600 gives now + 3,600,000 ms. If ttlsec is
                // zero or missing, expiryTime stays 0 and the stored ttl is already expired.
                settings.expiryTime = System.currentTimeMillis() + ((ttlsec) * 1000L);
            }
            // read log level
            if (root.has("logLevel")) {
                settings.logLevel = root.optString("logLevel");
            }

            //parse ad specific settings
            if (root.has("adSdk")) {
                settings.adSdkConfig = root.optJSONObject("adSdk");

                // A missing or empty "adSdk" object leaves every ad value at its default.
                if (settings.adSdkConfig != null && settings.adSdkConfig.length() > 0) {

                    //global connection timeout
                    if (settings.adSdkConfig.has("connectionTimeoutInMs")) {
                        settings.connectionTimeoutInMs = settings.adSdkConfig.optInt("connectionTimeoutInMs");
                    }

                    //global read timeout
                    if (settings.adSdkConfig.has("readTimeoutInMs")) {
                        settings.readTimeoutInMs = settings.adSdkConfig.optInt("readTimeoutInMs");
                    }

                    //global gzip
                    if (settings.adSdkConfig.has("gzipForUpload")) {
                        settings.gzipForUpload = settings.adSdkConfig.optBoolean("gzipForUpload");
                    }

                    //extra global headers
                    if (settings.adSdkConfig.has("extraHeaders")) {

                        // Expects an array of {"key","value"} objects. Entries with an empty key
                        // are skipped, a missing value is stored as an empty string, and a
                        // repeated key keeps its last value.
                        JSONArray headersJsonArray = settings.adSdkConfig.optJSONArray("extraHeaders");
                        if (headersJsonArray != null && headersJsonArray.length() > 0) {
                            for (int i = 0; i < headersJsonArray.length(); i++) {
                                JSONObject obj = headersJsonArray.optJSONObject(i);
                                if (obj != null && obj.length() > 0) {
                                    String key = obj.optString("key");
                                    String value = obj.optString("value");
                                    if (!TextUtils.isEmpty(key)) {
                                        settings.extraHeaders.put(key, value);
                                    }
                                }
                            }
                        }
                    }

                    //global detect location flag
                    if (settings.adSdkConfig.has("detectLocation")) {
                        settings.detectLocation = settings.adSdkConfig.optBoolean("detectLocation");
                    }

                    if (settings.adSdkConfig.has("requestStatus")) {
                        // The explicit -1 fallback keeps the unset marker for a non-numeric value
                        // instead of turning it into 0.
                        settings.requestStatus = settings.adSdkConfig.optInt("requestStatus", -1);
                    }

                    if (settings.adSdkConfig.has("adServerUrl")) {
                        settings.adServerUrl = settings.adSdkConfig.optString("adServerUrl");
                    }

                    if (settings.adSdkConfig.has("videoAdCacheItemCount")) {
                        settings.videoAdCacheItemCount = settings.adSdkConfig.optInt("videoAdCacheItemCount");
                    }

                    // caching timeout
                    if (settings.adSdkConfig.has("cachingTimeoutInMs")) {
                        settings.cachingTimeoutInMs = settings.adSdkConfig.optInt("cachingTimeoutInMs");
                    }

                    //pre cache flag
                    if (settings.adSdkConfig.has("isPreCachingEnabled")) {
                        settings.isPreCachingEnabled = settings.adSdkConfig.optBoolean("isPreCachingEnabled");
                    }

                    //showing close
                    if (settings.adSdkConfig.has("displayClose")) {
                        settings.displayClose = settings.adSdkConfig.optBoolean("displayClose");
                    }

                    //skippable ads
                    if (settings.adSdkConfig.has("enableSkippableAds")) {
                        settings.enableSkippableAds = settings.adSdkConfig.optBoolean("enableSkippableAds");
                    }

                    if (settings.adSdkConfig.has("autoRefreshTimeInSec")) {
                        settings.autoRefreshTimeInSec = settings.adSdkConfig.optInt("autoRefreshTimeInSec");
                    }

                    if (settings.adSdkConfig.has("closeButtonDelayInSec")) {
                        settings.closeButtonDelayInSec = settings.adSdkConfig.optInt("closeButtonDelayInSec");
                    }

                    if (settings.adSdkConfig.has("nextAdRequestTimeInSec")) {
                        settings.nextAdRequestTimeInSec = settings.adSdkConfig.optInt("nextAdRequestTimeInSec");
                    }

                    if (settings.adSdkConfig.has("blockAdRequestTimeInSecForNwError")) {
                        settings.blockAdRequestTimeInSecForNwError = settings.adSdkConfig.optInt("blockAdRequestTimeInSecForNwError");
                    }

                    if (settings.adSdkConfig.has("adunits")) {
                        // Each non-empty object becomes one AdUnitSettings, appended in array
                        // order; non-object or empty entries are skipped. Unit values are not
                        // merged with the global ones here, so fields a unit omits keep the
                        // AdUnitSettings defaults.
                        settings.adUnitsArray = settings.adSdkConfig.optJSONArray("adunits");

                        //read ad unit settings
                        if (settings.adUnitsArray != null && settings.adUnitsArray.length() > 0) {
                            for (int index = 0; index < settings.adUnitsArray.length(); index++) {
                                JSONObject adUnitObj = settings.adUnitsArray.optJSONObject(index);

                                if (adUnitObj != null && adUnitObj.length() > 0) {
                                    AdUnitSettings adUnitSettings = createAdUnitSettings();
                                    // A unit without "id" gets an empty string.
                                    adUnitSettings.adId = adUnitObj.optString("id");

                                    if (adUnitObj.has("requestStatus")) {
                                        adUnitSettings.requestStatus = adUnitObj.optInt("requestStatus", -1);
                                    }

                                    //connection timeout
                                    if (adUnitObj.has("connectionTimeoutInMs")) {
                                        adUnitSettings.connectionTimeoutInMs = adUnitObj.optInt("connectionTimeoutInMs");
                                    }

                                    //caching timeout
                                    if (adUnitObj.has("cachingTimeoutInMs")) {
                                        adUnitSettings.cachingTimeoutInMs = adUnitObj.optInt("cachingTimeoutInMs");
                                    }

                                    // pre caching flag
                                    if (adUnitObj.has("isPreCachingEnabled")) {
                                        // The JSON key "isPreCachingEnabled" fills the field named
                                        // preCachingEnabled.
                                        adUnitSettings.preCachingEnabled = adUnitObj.optBoolean("isPreCachingEnabled");
                                    }

                                    //showing close
                                    if (adUnitObj.has("displayClose")) {
                                        adUnitSettings.displayClose = adUnitObj.optBoolean("displayClose");
                                    }

                                    //skippable ads
                                    if (adUnitObj.has("enableSkippableAds")) {
                                        adUnitSettings.enableSkippableAds = adUnitObj.optBoolean("enableSkippableAds");
                                    }

                                    if (adUnitObj.has("autoRefreshTimeInSec")) {
                                        adUnitSettings.autoRefreshTimeInSec = adUnitObj.optInt("autoRefreshTimeInSec");
                                    }

                                    //read timeout
                                    if (adUnitObj.has("readTimeoutInMs")) {
                                        adUnitSettings.readTimeoutInMs = adUnitObj.optInt("readTimeoutInMs");
                                    }

                                    if (adUnitObj.has("adServerUrl")) {
                                        adUnitSettings.adServerUrl = adUnitObj.optString("adServerUrl");
                                    }

                                    if (adUnitObj.has("closeButtonDelayInSec")) {
                                        adUnitSettings.closeButtonDelayInSec = adUnitObj.optInt("closeButtonDelayInSec");
                                    }

                                    if (adUnitObj.has("videoAdCacheItemCount")) {
                                        adUnitSettings.videoAdCacheItemCount = adUnitObj.optInt("videoAdCacheItemCount");
                                    }

                                    if (adUnitObj.has("gzipForUpload")) {
                                        adUnitSettings.gzipForUpload = adUnitObj.optBoolean("gzipForUpload");
                                    }

                                    //extra headers
                                    if (adUnitObj.has("extraHeaders")) {

                                        JSONArray headersJsonArray = adUnitObj.optJSONArray("extraHeaders");
                                        if (headersJsonArray != null && headersJsonArray.length() > 0) {
                                            for (int i = 0; i < headersJsonArray.length(); i++) {
                                                JSONObject obj = headersJsonArray.optJSONObject(i);
                                                if (obj != null && obj.length() > 0) {
                                                    String key = obj.optString("key");
                                                    String value = obj.optString("value");
                                                    if (!TextUtils.isEmpty(key)) {
                                                        adUnitSettings.extraHeaders.put(key, value);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if (adUnitObj.has("nextAdRequestTimeInSec")) {
                                        adUnitSettings.nextAdRequestTimeInSec = adUnitObj.optInt("nextAdRequestTimeInSec");
                                    }
                                    if (adUnitObj.has("blockAdRequestTimeInSecForNwError")) {
                                        adUnitSettings.blockAdRequestTimeInSecForNwError = adUnitObj.optInt("blockAdRequestTimeInSecForNwError");
                                    }
                                    settings.adUnits.add(adUnitSettings);
                                }
                            }
                        }
                    }
                }
            }


            //read settings url
            if (root.has("settingsUrl")) {
                // downloadSettings uses this only while it is a network URL and the failure count
                // is in an even block of ten.
                settings.settingsUrl = root.optString("settingsUrl");
            }

            // parse debug events
            // get objects from top level
            settings.debugEventsConfig = root.optJSONObject("debugEvents");

            if (settings.debugEventsConfig != null && settings.debugEventsConfig.length() > 0) {

                // get debug events status
                if (settings.debugEventsConfig.has("status")) {
                    settings.debugEventsStatus = settings.debugEventsConfig.optBoolean("status");
                }

                // get debug events url
                if (settings.debugEventsConfig.has("url")) {
                    settings.debugEventsUrl = settings.debugEventsConfig.optString("url");
                }

                // get debug events batch size
                if (settings.debugEventsConfig.has("batchSize")) {
                    settings.debugEventsBatchSize = settings.debugEventsConfig.optInt("batchSize");
                }

                if (settings.debugEventsConfig.has("maxDebugRecords")) {
                    settings.maxDebugRecords = settings.debugEventsConfig.optInt("maxDebugRecords");
                }

                //gzip
                if (settings.debugEventsConfig.has("gzipForUpload")) {
                    // The true fallback keeps gzip on when the value is not a boolean.
                    settings.debugEventsGzip = settings.debugEventsConfig.optBoolean("gzipForUpload", true);
                }
            }

            // Read the same way as "debugEvents", including the gzip fallback to true.
            settings.crashEventsConfig = root.optJSONObject("crashEvents");
            if (settings.crashEventsConfig != null && settings.crashEventsConfig.length() > 0) {

                // get crash events status
                if (settings.crashEventsConfig.has("status")) {
                    settings.crashEventsStatus = settings.crashEventsConfig.optBoolean("status");
                }

                // get crash events url
                if (settings.crashEventsConfig.has("url")) {
                    settings.crashEventsUrl = settings.crashEventsConfig.optString("url");
                }

                // get crash events batch size
                if (settings.crashEventsConfig.has("batchSize")) {
                    settings.crashEventsBatchSize = settings.crashEventsConfig.optInt("batchSize");
                }

                if (settings.crashEventsConfig.has("maxCrashRecords")) {
                    settings.maxCrashRecords = settings.crashEventsConfig.optInt("maxCrashRecords");
                }

                //gzip
                if (settings.crashEventsConfig.has("gzipForUpload")) {
                    settings.crashEventsGzip = settings.crashEventsConfig.optBoolean("gzipForUpload", true);
                }
            }

        } catch (JSONException ex) {
            // Malformed JSON yields null, so callers keep their previous settings.
            settings = null;
            ZaprLogger.printException(ex);
        } catch (Exception | Error ex) {
            // Other failures return the partially filled object, which onSuccess will still cache
            // and store.
            ZaprLogger.printException(ex);
        }

        return settings;
    }

    /**
     * Check-then-set runs under the instance lock that getSettings also holds. The network call
     * finishes later, outside this lock, so the flag is what stops overlapping downloads.
     */
    private synchronized void requestSettings() {

        if (requestInProgress != null && requestInProgress.get()) {
            ZaprLogger.verbose(LOG_TAG, "Request already in progress");
            return;
        }
        requestInProgress.compareAndSet(false, true);
        fetchAdIdThenSettings();
    }

    /**
     * Always returns the current cache at once, because any refresh completes asynchronously; the
     * caller sees the old values until the listener replaces cachedSettings. For example, with the
     * last check at T, the flag is re-read on the first call after T + 60000 ms.
     */
    public synchronized SettingsData getSettings() {

        // check if we need to update activation state
        if ((lastAliveCheck + 60000L) < System.currentTimeMillis()) {
            try {
                alive = context.getSharedPreferences("ZaprPreferences", Context.MODE_PRIVATE).getBoolean("isAlive", false);
                lastAliveCheck = System.currentTimeMillis();
            } catch (Exception ex) {
                ZaprLogger.printException(ex);
            }
        }
        // request new settings if ttl expired
        if (alive) {
            ZaprLogger.verbose(LOG_TAG, "Get Settings");
            if (store != null) {
                // A missing "ttl" reads as 0 and counts as expired, so the first call after
                // activation downloads. A stored expiry of 0, left by a response without a
                // positive ttl, also makes each call try again once the previous request has
                // finished.
                long expTime = store.getLong("ttl");
                if (expTime < System.currentTimeMillis()) {
                    requestSettings();
                }
            }
        }
        return cachedSettings;
    }
}
