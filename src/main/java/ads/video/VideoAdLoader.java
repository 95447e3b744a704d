/*
 * Requests one video ad at a time from an ad server, downloads its media file to app-private
 * storage, and plays it through a VAST player, reporting progress to listeners and to a
 * diagnostics reporter. loadAd checks requestInProgress, adReady and blockCountdown, then builds a
 * JSON request with id, ext, user, device, app and imp sections and sends it on a shared executor.
 * responseListener parses the reply; on success startVastCaching runs AdCacheTask, which swaps the
 * remote media URL in the VAST XML for the cached file path. showVideoAd then creates a player
 * whose listener tracks playback milestones, pays rewards on close and calls resetAdState.
 * Settings are re-read on every loadAd, and entries for this ad unit override global ones.
 */
package ads.video;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.zalteza.zapr.videosdk.vastplayer.ZaprVASTPlayer;

import ads.settings.AdUnitSettings;
import ads.settings.SettingsData;
import ads.settings.SettingsManager;
import com.zalteza.zapr.basesdk.event.eventutils.CrashHandlerFactory;
import com.zalteza.zapr.videosdk.vastplayer.parser.VastXmlParser;
import com.zalteza.zapr.videosdk.vastplayer.util.VastDownloader;

import lib.ads.sdk.video.cache.AdCacheDb;
import lib.ads.sdk.video.vast.TrackingEvent;
import lib.ads.sdk.video.vast.VastAd;
import lib.ads.sdk.video.vast.VastError;
import lib.ads.sdk.video.vast.VastParser;
import app.diagnostics.EventReporter;
import app.inappbrowser.AdType;
import app.inappbrowser.DeviceUtils;
import app.inappbrowser.StatusListener;
import app.inappbrowser.ZaprLogger;
import app.model2.ErrorInfo;
import app.model2.GeoPoint;
import app.network.ExecutorPool;
import app.network.HttpRequest;
import app.network.HttpResponse;
import app.network.HttpTask;
import app.network.NetworkError;
import app.network.ResponseListener;
import app.report.ReportData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A loader holds one ad at a time. adReady and requestInProgress gate loadAd, and blockCountdown
 * throttles retries after failures.
 */
public class VideoAdLoader {

    private static final String TAG = AdRequestHelper.class.getSimpleName();
    /**
     * Fallback limit on cached media files. applyServerConfig restores it whenever the global
     * videoAdCacheItemCount is zero or negative.
     */
    private static int DEFAULT_MAX_CACHED_ADS = 7;
    /**
     * Created lazily by runOnExecutor. It has a single thread, so queued tasks such as the
     * identifier prefetches run one after another, in the order they were submitted.
     */
    protected ExecutorService requestExecutor;
    /**
     * When true, the request asks for the rewarded format and may carry the S2S external id. The
     * player also gets skip and reward delays, and onClose pays a reward to a RewardedAdListener.
     */
    protected boolean rewarded = false;

    private StatusListener adEventListener;
    /**
     * Held as a plain Object and checked with instanceof at every use, so a listener of another
     * type gets no callbacks. Whether it is null still changes the flow: without one, a cached ad
     * plays at once and some reports are not sent.
     */
    private Object adListener;
    private Context context;
    private Context applicationContext;
    private String adUnitId;
    /**
     * Written by onSuccess on the thread that delivers the HTTP result, then read on the main
     * thread and by AdCacheTask. After caching, its creative and mediaUrl point at the local file
     * instead of the remote URL.
     */
    private VastAd vastAdResponse;
    /**
     * Endpoint that sendAdRequest posts to. setAdServerUrl and the video_ad_server_url property
     * replace it, and resolveAdServerUrl falls back to it when settings carry no network URL.
     */
    private String adServerUrl = "https://asg.zapr.in/zapr";
    /**
     * True while a loaded ad is waiting to be shown; loadAd refuses new requests while it is set.
     * Every failure path and the player's onClose lower it again.
     */
    private AtomicBoolean adReady;
    private boolean audioEnabled = true;
    private ZaprVASTPlayer vastPlayer;
    private boolean locationEnabled = true;
    private boolean permissionCheckEnabled = true;
    private boolean useInAppBrowser = true;
    private boolean deviceIdHashed = true;
    private boolean testAdMode = false;
    /**
     * -1 means no limit for both durations. buildAdRequestJson sends maxduration only when it is
     * positive and minduration only when it is zero or more, so the defaults send neither.
     */
    private int maxDuration = -1;
    private int minDuration = -1;
    private boolean skippableAd = false;
    /**
     * Gate for showVideoAd. It is raised when a good response arrives, lowered while caching runs,
     * and raised again once the media file is cached. It is cleared on a network error, on close
     * and at the start of each load.
     */
    private boolean vastLoaded = false;
    /**
     * Marks a parsed response that still needs caching. startVastCaching does nothing without it,
     * and both loadAd and resetAdState clear it.
     */
    private boolean vastPending = false;
    /**
     * The user section of the request takes gender from getMessage and year of birth from getCode.
     */
    private ErrorInfo userInfo;
    /**
     * Passed to the player's setDisplayClose. applyServerConfig sets it from the displayClose
     * settings on every request.
     */
    private boolean vastSkippable = false;
    /**
     * When true, a good response is cached straight away. When false, caching is skipped and a
     * loader without an ad listener plays the uncached response.
     */
    private boolean playOnLoad = true;
    /**
     * True from the moment loadAd commits to a request until a response, error, close or cache
     * result clears it. While it is set, loadAd returns at once.
     */
    private AtomicBoolean requestInProgress;
    private ZaprLogger.LogLevel logLevel = ZaprLogger.LogLevel.none;
    private Map<String, String> extraParams = null;
    /**
     * Seconds loadAd stays blocked after the three server error codes listed in onSuccess.
     * applyServerConfig may replace it with any non-negative setting.
     */
    private int errorBlockSeconds = 10;
    /**
     * Seconds loadAd stays blocked after a transport failure reported to responseListener.onError.
     * It is 3 unless settings supply a non-negative value.
     */
    private int networkBlockSeconds = 3;
    /**
     * Close-button delay passed to the player after play is called. Settings replace it only with
     * a positive value.
     */
    private int skipOffset = 0;
    private String s2sExternalId;
    /**
     * Number of cached media files clearStaleCache keeps; entries past this count are deleted.
     */
    private int maxCachedAds = DEFAULT_MAX_CACHED_ADS;
    /**
     * Read once in init from the WebView. It is sent both as the User-Agent header and as
     * device.ua, and stays null if the lookup throws.
     */
    private String userAgent;
    /**
     * When true, showVideoAd refuses to play and the success paths keep adReady false.
     */
    private boolean vastPlayerDisabled;
    private CountDownTimer blockTimer;
    /**
     * Seconds left in the current request block. It is seeded before startBlockTimer runs, lowered
     * by its ticks and zeroed when the timer finishes or is cancelled; loadAd refuses requests
     * while it is positive.
     */
    private AtomicInteger blockCountdown;
    /**
     * Bound to the main looper. Listener callbacks and most flag changes are posted here, so they
     * run on the UI thread in posting order.
     */
    private Handler mainHandler;
    /**
     * Last playback milestone the player reported. onClose reads it to choose the reward tier, and
     * showVideoAd and onClose reset it to DEFAULT.
     */
    private PlaybackState playbackState = PlaybackState.DEFAULT;
    private SettingsManager configStore;
    /**
     * Settings snapshot taken at each loadAd. Until the first load it is null, and every settings
     * helper then returns its built-in default.
     */
    private SettingsData adConfig;
    /**
     * Request/Response listener
     */
    private ResponseListener responseListener = new ResponseListener() {
        // Handles a reply the transport delivered. The body is parsed only when it is non-null and
        // its content type contains application/json; otherwise the load fails with 1005. A null
        // parse result gives 1006, a non-negative errorCode in the parsed ad is a refusal from the
        // server, and anything else is a usable ad. Flag changes and callbacks are posted to the
        // main thread.
        @Override
        public void onSuccess(final HttpResponse response, final HttpRequest request) {
            final ReportData.ReportBuilder builder;

            final EventReporter reporter = EventReporter.getInstance(applicationContext);
            // One builder is shared by the runnables posted below, and each sets its own message
            // on it.
            builder = new ReportData.ReportBuilder();
            builder.setClassName(getAdUnitId());
            builder.setErrorType("video");
            builder.setProcessName(getContentUrl());

            if (response != null && response.body != null && !TextUtils.isEmpty(response.contentType) &&
                    response.contentType.contains("application/json")) {
                ReportData.ReportBuilder parseBuilder = new ReportData.ReportBuilder();
                parseBuilder.setClassName(getAdUnitId());
                parseBuilder.setErrorType("video");
                parseBuilder.setProcessName(getContentUrl());
                parseBuilder.setDeviceModel("ads");
                // The parsing event is reported before VastParser runs, so it is logged even when
                // parsing then fails.
                parseBuilder.setMessage("vast_ad_parsing");

                reporter.reportEvent(parseBuilder.buildDebug());

                // Stored in the field so that caching, playback and rewards later read this same
                // ad.
                vastAdResponse = VastParser.parse(response);

                ZaprLogger.verbose(TAG, response.body);

                if (vastAdResponse == null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adReady.compareAndSet(true, false);
                            // Clearing requestInProgress is what lets the next loadAd go ahead
                            // after this failure.
                            requestInProgress.compareAndSet(true, false);
                            if (adListener != null) {
                                builder.setDeviceModel("ads");
                                builder.setMessage("ad_failed");
                                if (adListener instanceof AdListener) {
                                    ((AdListener) adListener).onAdError(1006,
                                            "Error in response parsing");
                                }
                            }
                        }
                    });
                } else if (vastAdResponse.errorCode >= 0) {
                    // An empty description is replaced by a generic message, so onAdError always
                    // gets text.
                    final String errMessage = TextUtils.isEmpty(vastAdResponse.errorDescription) ?
                            "Unable to serve ad" : vastAdResponse.errorDescription;
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            adReady.compareAndSet(true, false);
                            requestInProgress.compareAndSet(true, false);
                            // Only these three server error kinds start the error block countdown.
                            // Any other kind reports the error but leaves loadAd free to retry at
                            // once.
                            if (vastAdResponse.errorCode == 1001 ||
                                    vastAdResponse.errorCode == 1009 ||
                                    vastAdResponse.errorCode == 1007) {
                                // The countdown is seeded before the timer starts, so loadAd sees
                                // a positive value immediately. A value of 0 from config means no
                                // block.
                                blockCountdown.set(errorBlockSeconds);
                                startBlockTimer(blockCountdown.get());
                                if (adEventListener != null) {
                                    // Tells the status listener how many seconds the block lasts,
                                    // for example 10 with the default setting.
                                    adEventListener.onProgress(errorBlockSeconds);
                                }
                            }

                            if (adListener != null) {

                                builder.setDeviceModel("ads");
                                builder.setMessage("ad_failed");

                                if (adListener instanceof AdListener) {
                                    ((AdListener) adListener).onAdError(vastAdResponse.errorCode,
                                            errMessage);
                                }
                            }
                        }
                    });
                } else {
                    //Set the flag that we've loaded ad
                    vastLoaded = true;
                    //Set the flag that ad is pending to be played
                    vastPending = true;

                    // Both flags were set on this thread before anything is posted. That matters
                    // because startVastCaching, called just below on this same thread, needs
                    // vastPending already set, while this runnable runs later on the main thread.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            requestInProgress.compareAndSet(true, false);
                            /*If vastPlayer is disabled, we are not showing this ad through ZaprVASTPlayer*/
                            if (vastPlayerDisabled) {
                                // When the built-in player is disabled, adReady stays false, so
                                // loadAd is not blocked by an ad this class will never show.
                                adReady.compareAndSet(true, false);
                            } else {
                                adReady.compareAndSet(false, true);
                            }
                            // A usable response stops any block timer that is still running, which
                            // also zeroes the countdown.
                            cancelBlockTimer();
                            if (adListener != null) {
                                if (adListener instanceof AdListener) {
                                    ((AdListener) adListener).onAdResponseReceived(vastAdResponse);
                                }
                            }
                        }
                    });
                    // With playOnLoad set, caching starts here on the callback thread, possibly
                    // before the runnable above has run. Without it, vastLoaded stays true, so the
                    // uncached response can be played directly.
                    if (playOnLoad) {
                        startVastCaching();
                    } else {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Only a loader without an ad listener plays automatically. With a
                                // listener, the app decides when to call showVideoAd after
                                // onAdResponseReceived.
                                if (adListener == null) {
                                    builder.setDeviceModel("ads");
                                    builder.setMessage("ad_response_received");
                                    if (reporter != null) {
                                        reporter.reportEvent(builder.buildDebug());
                                    }
                                    if (vastLoaded) {
                                        showVideoAd();
                                    }
                                }
                            }
                        });
                    }
                }
            } else {
                // Reached for a null response, a null body, or a content type that is missing or
                // is not JSON.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {

                        builder.setDeviceModel("ads");
                        builder.setMessage("ad_failed");

                        ZaprLogger.error(TAG, "Invalid Video Ad Response received");
                        adReady.compareAndSet(true, false);
                        requestInProgress.compareAndSet(true, false);
                        if (adListener != null) {
                            if (adListener instanceof AdListener) {

                                ((AdListener) adListener).onAdError(1005,
                                        "Invalid response received");
                            }
                        }
                    }
                });
            }
        }

        // Transport failures always start the network block, whereas server errors start a block
        // only for three codes. With the default of 3 seconds, loadAd refuses requests for about
        // three seconds after a failure.
        @Override
        public void onError(final NetworkError error, final HttpRequest request) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // vastLoaded is cleared so that showVideoAd cannot replay an earlier response
                    // after this failure.
                    vastLoaded = false;
                    adReady.compareAndSet(true, false);
                    requestInProgress.compareAndSet(true, false);
                    blockCountdown.set(networkBlockSeconds);
                    startBlockTimer(blockCountdown.get());
                    if (adEventListener != null) {
                        adEventListener.onProgress(networkBlockSeconds);
                    }
                    if (adListener != null) {
                        if (adListener instanceof AdListener) {
                            ((AdListener) adListener).onAdError(error.errorCode, error.errorMessage);
                        }
                    }
                    // The network failure is reported even when no ad listener is registered.
                    EventReporter reporter = EventReporter.getInstance(applicationContext);
                    ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                    builder.setClassName(getAdUnitId());
                    builder.setErrorType("video");
                    builder.setProcessName(getContentUrl());
                    builder.setDeviceModel("ads");
                    builder.setMessage("network_failed");
                    if (reporter != null) {
                        reporter.reportEvent(builder.buildDebug());
                    }
                }
            });

        }
    };

    /**
     * Runs init and then installs a crash handler as the process-wide default uncaught-exception
     * handler, replacing whatever default was set before. Threads that have their own handler are
     * not affected.
     */
    protected VideoAdLoader(Context context) {
        init(context);

        if (context != null) {
            Thread.setDefaultUncaughtExceptionHandler
                    (CrashHandlerFactory.getExceptionHandler(context.getApplicationContext()));
        }
    }

    /**
     * Replaces any running timer, so only the latest block is counted down. Callers seed
     * blockCountdown first and pass its value in. CountDownTimer delivers its callbacks on the
     * looper of the thread that created it, and every caller here runs on the main thread.
     */
    private void startBlockTimer(final int timeInSec) {
        try {
            if (blockTimer != null) {
                blockTimer.cancel();
                blockTimer = null;
            }
            // The countdown ticks once per second. For a 10 second block, onTick lowers
            // blockCountdown toward 0, and onFinish forces it to exactly 0 whatever the tick count
            // was, which is what unblocks loadAd.
            blockTimer = new CountDownTimer(timeInSec * 1000, 1000) {
                public void onTick(long millisUntilFinished) {
                    blockCountdown.decrementAndGet();
                }

                public void onFinish() {
                    blockCountdown.set(0);
                }
            };

            blockTimer.start();
        } catch (Exception e) {
            ZaprLogger.error(TAG, "Error in processing blockAdRequest()");
            ZaprLogger.printException(e);
        }
    }


    /**
     * This does nothing unless a VAST response is pending. vastLoaded is lowered until caching
     * finishes, so showVideoAd refuses to play the uncached ad.
     */
    private void startVastCaching() {
        if (vastPending) {
            vastLoaded = false;
            // The creative XML is parsed again with a parser backed by a downloader, to get the
            // media file URL. Only a return value of 0 is treated as success.
            VastDownloader vastLoader = new VastDownloader(context);
            VastXmlParser xmlDownloaderParser = new VastXmlParser(vastLoader);
            if (xmlDownloaderParser.parse(vastAdResponse.creative) == 0) {
                String videoFileUrl = xmlDownloaderParser.getModel().getMediaFileUrl();
                // AdCacheTask downloads the file in the background, and its onPostExecute finishes
                // the load.
                new AdCacheTask().execute(videoFileUrl);
            } else {
                // On a parse failure both flags are cleared and 1006 is sent to the listener. The
                // log line and the report come only when a listener exists.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adReady.compareAndSet(true, false);
                        requestInProgress.compareAndSet(true, false);
                        if (adListener != null) {
                            if (adListener instanceof AdListener) {
                                ((AdListener) adListener).onAdError
                                        (1006,
                                                "Error while parsing VAST XML");
                            }
                            ZaprLogger.error(TAG, "Error while parsing VAST XML");
                            EventReporter reporter =
                                    EventReporter.getInstance(applicationContext);
                            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                            builder.setClassName(getAdUnitId());
                            builder.setErrorType("video");
                            builder.setProcessName(getContentUrl());
                            builder.setDeviceModel("ads");
                            builder.setMessage("vast_parse_error");

                            if (reporter != null) {
                                reporter.reportEvent(builder.buildDebug());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Keeps the first maxCachedAds entries of the access-time map, in whatever order
     * getAccessTimes returns them, deletes the files of the rest and then removes their keys from
     * the database. With 9 entries and a limit of 7, entries 8 and 9 are deleted. The first
     * database handle is closed before any file is touched, and a second is opened only if
     * something was collected.
     */
    private void clearStaleCache() {
        ZaprLogger.debug(TAG, "Clearing video ad Pre cache stale files (if any)");
        AdCacheDb cacheDb = new AdCacheDb(context.getApplicationContext());
        LinkedHashMap<String, Long> files = cacheDb.getAccessTimes();
        cacheDb.close();
        if (files == null) {
            return;
        }
        /*Delete the files which exceed max cachable ads limit*/
        if (files.size() > maxCachedAds) {
            Set<Map.Entry<String, Long>> cacheSet = files.entrySet();
            int i = 0;
            List<String> deleteEnteries = new ArrayList<>();
            for (Map.Entry<String, Long> entry : cacheSet) {
                ++i;
                if (i > maxCachedAds) {
                    String filePath = entry.getKey();
                    // The path is collected before the delete is tried, so its database entry is
                    // removed even when deleting the file throws.
                    deleteEnteries.add(filePath);
                    try {
                        deleteRecursively(new File(filePath));
                    } catch (Exception e) {
                        ZaprLogger.warn(TAG, "Error while clearing cached video ad files");

                        EventReporter reporter = EventReporter.getInstance
                                (applicationContext);
                        ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                        builder.setClassName(getAdUnitId());
                        builder.setErrorType("video");
                        builder.setProcessName(getContentUrl());
                        builder.setDeviceModel("ads");
                        builder.setMessage("destroy");

                        if (reporter != null) {
                            reporter.reportException(e, builder);
                        }
                    }
                }
            }
            if (deleteEnteries.size() > 0) {
                ZaprLogger.debug(TAG, "Deleting cache entries from Ad Cache DB");
                AdCacheDb cacheDb2 = new AdCacheDb(context.getApplicationContext());
                cacheDb2.deleteByHashKeys(deleteEnteries);
                cacheDb2.close();
            }
        }
    }

    /**
     * Deletes children depth-first, so a directory is already empty when its own delete runs. Only
     * successful deletions are logged; a failed delete is passed over without a message.
     */
    private void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);
        if (fileOrDirectory.delete()) {
            ZaprLogger.verbose(TAG, "Pre cache : Cleared cache file : " + fileOrDirectory.getAbsolutePath());
        }
    }

    /**
     * Builds the request body from the ad unit, rewarded flag, user info, device identifiers,
     * location, device and app properties, and video constraints. obj is assigned before the first
     * put, so a JSONException or NullPointerException partway through is logged and reported, and
     * the fields built so far are still returned instead of null.
     */
    private JSONObject buildAdRequestJson() {
        JSONObject obj = null;
        try {
            obj = new JSONObject();
            // A random UUID gives every request its own id.
            obj.put("id", UUID.randomUUID().toString());
            // updateTestAdMode also stores its result in testAdMode, so settings can switch test
            // mode on or off for each request.
            if (updateTestAdMode()) {
                obj.put("test", 1);
            }

            JSONObject ext = new JSONObject();
            ext.put("adunitid", adUnitId);
            ext.put("ts", DeviceUtils.getCurrentTimestamp());
            // Rewarded requests use the rewardedvideo format and add the external id only when it
            // is non-empty; all other requests use the video format.
            if (rewarded) {
                ext.put("adf", AdType.rewardedvideo.name());
                if (!TextUtils.isEmpty(s2sExternalId)) {
                    ext.put("sdkS2SExternalId", s2sExternalId);
                }
            } else {
                ext.put("adf", AdType.video.name());
            }

            obj.putOpt("ext", ext);

            if (userInfo != null) {
                JSONObject user = new JSONObject();
                // Gender is sent only when it is non-empty.
                if (TextUtils.isEmpty(userInfo.getMessage())) { /*No gender information*/
                } else {
                    user.put("gender", userInfo.getMessage());
                }
                // The year is sent only when it is above 1920, so the default 0 is left out while
                // 1995 would be sent.
                if (userInfo.getCode() <= 1920) { /*No YOB information*/
                } else {
                    user.put("yob", userInfo.getCode());
                }
                obj.put("user", user);
            }

            JSONObject device = new JSONObject();
            String advId = DeviceUtils.getStoredAdvertisingId(context);
            boolean trackingDisabled =
                    DeviceUtils.isAdTrackingDisabled(context);
            // ifa is left out when no advertising id is stored, and lmt is added only when ad
            // tracking is limited.
            if (!TextUtils.isEmpty(advId)) {
                device.put("ifa", advId);
            }
            if (trackingDisabled) {
                device.put("lmt", 1);
            }

            // The hashed device id is sent only while hashing is enabled, which is the default,
            // and only when it is non-empty.
            if (isDeviceIdHashed()) {
                String hashedAndroidId =
                        DeviceUtils.getHashedAndroidId(context);
                if (!TextUtils.isEmpty(hashedAndroidId)) {
                    device.put("dpidsha1", hashedAndroidId);
                }
            }

            JSONObject geo = new JSONObject();

            String countryCode = DeviceUtils.getDeviceCountryCode(context);
            // The country is always sent, even when location is off.
            geo.put("country", countryCode);
            // Coordinates need both the location setting and DeviceUtils.canUseLocation. A fresh
            // fix is also saved as the cached location; when there is no fix, the last cached
            // point is used instead.
            if (isLocationEnabled() && DeviceUtils.canUseLocation(applicationContext)) {
                GeoPoint point = null;
                Location location = DeviceUtils.getLastKnownLocation
                        (applicationContext, DeviceUtils.LocationAccuracy.ANY);
                if (location != null) {
                    point = new GeoPoint(location.getLatitude(),
                            location.getLongitude(), location.getTime(),
                            location.getAccuracy());
                    DeviceUtils.saveCachedLocation(applicationContext, point);
                } else {
                    //Get the previous cached location if user's current location is not available
                    point = DeviceUtils.getCachedLocation(applicationContext);
                }
                if (point != null) {

                    geo.put("lat", point.latitude);
                    geo.put("lon", point.longitude);

                    geo.put("type", 1);
                    JSONObject geoext2 = new JSONObject();
                    // loc_age is the fix's age in whole seconds by integer division: a fix taken
                    // 90,500 ms ago gives 90.
                    long age = (System.currentTimeMillis() - point.time) / 1000;
                    geoext2.put("loc_age", age);
                    geo.put("ext", geoext2);
                }
            }
            device.put("geo", geo);

            device.put("connectiontype", DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.CONNECTION_TYPE));
            String carrier =
                    String.valueOf(DeviceUtils.getDeviceInfo(context,
                            DeviceUtils.DeviceInfoType.CARRIER));
            // The carrier is sent only when its string form is non-empty.
            if (!TextUtils.isEmpty(carrier)) {
                device.put("carrier", String.valueOf(DeviceUtils.getDeviceInfo(context,
                        DeviceUtils.DeviceInfoType.CARRIER)));
            }

            String osver =
                    String.valueOf(DeviceUtils.getDeviceInfo(context,
                            DeviceUtils.DeviceInfoType.OS_VERSION));
            device.put("osv", osver);

            device.put("ppi", DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.PPI_SCREEN_DENSITY));
            device.put("w",
                    (int) DeviceUtils.getDeviceInfo(context,
                            DeviceUtils.DeviceInfoType.SCREEN_WIDTH));
            device.put("h",
                    (int) DeviceUtils.getDeviceInfo(context,
                            DeviceUtils.DeviceInfoType.SCREEN_HEIGHT));
            device.put("hwv",
                    String.valueOf(DeviceUtils.getDeviceInfo(context,
                            DeviceUtils.DeviceInfoType.HARDWARE_VERSION)));
            device.put("make",
                    String.valueOf(DeviceUtils.getDeviceInfo(context,
                            DeviceUtils.DeviceInfoType.MAKE)));
            device.put("model", String.valueOf(DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.MODEL)));
            device.put("osv",
                    String.valueOf(DeviceUtils.getDeviceInfo(context,
                            DeviceUtils.DeviceInfoType.OS_VERSION)));
            device.put("language", String.valueOf(DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.LANGUAGE)));
            device.put("ua", userAgent);
            JSONObject deviceext = new JSONObject();

            String os = String.valueOf(DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.OS));
            deviceext.put("osName", os);
            device.put("ext", deviceext);


            obj.put("device", device);

            // The app section carries name, version and bundle, each converted with
            // String.valueOf.
            JSONObject app = new JSONObject();
            app.put("name", String.valueOf(DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.APP_NAME)));
            app.put("ver", String.valueOf(DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.APP_VERSION)));
            app.put("bundle", String.valueOf(DeviceUtils.getDeviceInfo(context,
                    DeviceUtils.DeviceInfoType.APP_BUNDLE)));
            obj.put("app", app);

            // The imp array always holds exactly one impression, describing a video slot.
            JSONArray imps = new JSONArray();
            JSONObject imp = new JSONObject();
            imp.put("displaymanagerver",
                    "6.1.4");

            /* Video media type */
            JSONObject videoObj = new JSONObject();

            // -1 defaults leave out both durations. A minimum of 0 is still sent, but a maximum of
            // 0 is not.
            if (getMaxDuration() > 0) {
                videoObj.put("maxduration", getMaxDuration());
            }

            if (getMinDuration() >= 0) {
                videoObj.put("minduration", getMinDuration());
            }

            // For skippable ads the fixed value 16 is listed in battr. isSkippable reflects
            // applyServerConfig, which sendAdRequest runs before this JSON is built.
            if (isSkippable()) {
                JSONArray battr = new JSONArray();
                battr.put(16);
                videoObj.put("battr", battr);
            }
            // The same five video mime types are offered on every request.
            videoObj.put("mimes", new JSONArray
                    (Arrays.asList("video/mp4", "video/webm", "video/3gpp",
                            "video/matroska", "video/mp2t")));

            imp.put("video", videoObj);
            imps.put(imp);
            obj.put("imp", imps);
        } catch (JSONException | NullPointerException e) {
            ZaprLogger.error(TAG, "Error while creating ad request JSON");
            ZaprLogger.printException(e);
            EventReporter reporter = EventReporter.getInstance(applicationContext);
            ReportData.ReportBuilder builder =
                    new ReportData.ReportBuilder();
            builder.setClassName(getAdUnitId());
            builder.setErrorType("video");
            builder.setProcessName(getContentUrl());
            builder.setDeviceModel("ads");
            builder.setMessage("ad_requested");

            if (reporter != null) {
                reporter.reportException(e, builder);
            }
        }
        return obj;
    }

    /**
     * Used when no advertising id is stored yet. The identifier lookup runs off the main thread,
     * and onPostExecute posts the request only when the lookup returned text. Otherwise
     * requestInProgress is cleared without any listener callback, so the load ends silently and
     * loadAd can be called again.
     */
    private void fetchAdIdThenPost(final HttpRequest request) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    return DeviceUtils.getDeviceIdentifiers
                            (context.getApplicationContext()).getText();
                } catch (Exception e) {
                    ZaprLogger.error(TAG, "Error in fetching AdvtId. " + (e != null ?
                            e.getLocalizedMessage() : ""));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                if (context != null && !TextUtils.isEmpty(s)) {
                    postAdRequest(request);
                } else {
                    requestInProgress.compareAndSet(true, false);
                }
            }
        }.execute();
    }

    /**
     * Starts with the global caching timeout, then takes the value from the entry whose adId
     * matches adUnitId; each is used only when above 1000 ms. Example: global 2000 and unit 800
     * gives 2000; global 0 and unit 60000 gives 60000; neither qualifying gives 300000. When
     * several entries match, the last one wins.
     */
    private int getReadTimeout() {
        /*Set timeout for reading VAST XML - Default : 5 mins*/
        int readTimeout = 0;
        if (adConfig != null) {
            if (adConfig.cachingTimeoutInMs > 1000) {
                readTimeout = adConfig.cachingTimeoutInMs;
            }
            if (adConfig.adUnits != null && adConfig.adUnits.size() > 0) {
                Iterator<AdUnitSettings> iterator =
                        adConfig.adUnits.iterator();
                while (iterator.hasNext()) {
                    AdUnitSettings next = iterator.next();
                    if (TextUtils.equals(next.adId, adUnitId)) {
                        if (next.cachingTimeoutInMs > 1000) {
                            readTimeout = next.cachingTimeoutInMs;
                        }
                    }
                }
            }
        }
        if (readTimeout == 0) {
            readTimeout = 300000;
        }
        return readTimeout;
    }

    /**
     * Same layering as getReadTimeout, using connectionTimeoutInMs. Example: global 500 and no
     * matching unit gives 10000, because 500 does not exceed 1000.
     */
    private int getConnectTimeout() {
        /*Set timeout for connecting to the video URL - Default : 10 secs*/
        int connectTimeout = 0;
        if (adConfig != null) {
            if (adConfig.connectionTimeoutInMs > 1000) {
                connectTimeout = adConfig.connectionTimeoutInMs;
            }
            if (adConfig.adUnits != null && adConfig.adUnits.size() > 0) {
                Iterator<AdUnitSettings> iterator =
                        adConfig.adUnits.iterator();
                while (iterator.hasNext()) {
                    AdUnitSettings next = iterator.next();
                    if (TextUtils.equals(next.adId, adUnitId)) {
                        if (next.connectionTimeoutInMs > 1000) {
                            connectTimeout = next.connectionTimeoutInMs;
                        }
                    }
                }
            }
        }
        if (connectTimeout == 0) {
            connectTimeout = 10000;
        }

        return connectTimeout;
    }

    /**
     * Takes only URLs that URLUtil.isNetworkUrl accepts, meaning http or https. A matching ad-unit
     * entry overrides the global value, and the adServerUrl field is the fallback when neither
     * qualifies.
     */
    private String resolveAdServerUrl() {
        String contentUrl = null;
        if (adConfig != null) {
            if (URLUtil.isNetworkUrl(adConfig.adServerUrl)) {
                contentUrl = adConfig.adServerUrl;
            }
            if (adConfig.adUnits != null && adConfig.adUnits.size() > 0) {
                Iterator<AdUnitSettings> iterator =
                        adConfig.adUnits.iterator();
                while (iterator.hasNext()) {
                    AdUnitSettings next = iterator.next();
                    if (TextUtils.equals(next.adId, adUnitId)) {
                        if (URLUtil.isNetworkUrl(next.adServerUrl)) {
                            contentUrl = next.adServerUrl;
                        }
                    }
                }
            }
        }
        if (TextUtils.isEmpty(contentUrl)) {
            contentUrl = adServerUrl;
        }
        return contentUrl;
    }

    /**
     * Returns -1 when there are no settings. Otherwise it takes the global requestStatus and lets
     * a matching unit entry override it unless that entry's value is -1. The result is compared
     * with AdMode values: 0 blocks loadAd, 2 turns test mode on and 1 turns it off.
     */
    private int getAdStatus() {
        int adMode = -1;
        if (adConfig != null) {
            adMode = adConfig.requestStatus;
            if (adConfig.requestStatus == -1) {
                adMode = -1;
            }
            if (adConfig.adUnits != null && adConfig.adUnits.size() > 0) {
                Iterator<AdUnitSettings> iterator =
                        adConfig.adUnits.iterator();
                while (iterator.hasNext()) {
                    AdUnitSettings next = iterator.next();
                    if (TextUtils.equals(next.adId, adUnitId)) {
                        if (next.requestStatus != -1) {
                            adMode = next.requestStatus;
                        }
                    }
                }
            }
        }
        return adMode;
    }

    /**
     * Scans the ad's tracking events, ignoring case, and keeps the last event of each milestone
     * type. It then returns the requested milestone or, if the ad lacks it, the nearest earlier
     * one that exists. Example: asking for thirdQuartile when the ad has only started and midpoint
     * returns midpoint. Only "complete" falls back to a blank TrackingEvent; other names can
     * return null, and onClose then pays no reward.
     */
    private TrackingEvent findTrackingEvent(String expectedEvent) {
        TrackingEvent start = null;
        TrackingEvent firstQuartile = null;
        TrackingEvent midPoint = null;
        TrackingEvent thirdQuartile = null;
        TrackingEvent completion = null;
        TrackingEvent matchedEvent = null;

        for (TrackingEvent event : vastAdResponse.trackingEvents) {
            if (event.eventType.equalsIgnoreCase("started")) {
                start = event;
            }
            if (event.eventType.equalsIgnoreCase("firstQuartile")) {
                firstQuartile = event;
            }
            if (event.eventType.equalsIgnoreCase("midpoint")) {
                midPoint = event;
            }
            if (event.eventType.equalsIgnoreCase("thirdQuartile")) {
                thirdQuartile = event;
            }
            if (event.eventType.equalsIgnoreCase("complete")) {
                completion = event;
            }
        }

        switch (expectedEvent) {
            case "complete":
                //Try to fire complete first
                // If not available, try any other as per proximity
                if (completion != null) {
                    matchedEvent = completion;
                } else if (thirdQuartile != null) {
                    matchedEvent = thirdQuartile;
                } else if (midPoint != null) {
                    matchedEvent = midPoint;
                } else if (firstQuartile != null) {
                    matchedEvent = firstQuartile;
                } else if (start != null) {
                    matchedEvent = start;
                }
                break;

            case "midpoint":
                //Try to fire midpoint first
                // If not available, try any other as per proximity
                if (midPoint != null) {
                    matchedEvent = midPoint;
                } else if (firstQuartile != null) {
                    matchedEvent = firstQuartile;
                } else if (start != null) {
                    matchedEvent = start;
                }
                break;

            case "thirdQuartile":
                //Try to fire thirdQuartile  first
                // If not available, try any other as per proximity
                if (thirdQuartile != null) {
                    matchedEvent = thirdQuartile;
                } else if (midPoint != null) {
                    matchedEvent = midPoint;
                } else if (firstQuartile != null) {
                    matchedEvent = firstQuartile;
                } else if (start != null) {
                    matchedEvent = start;
                }
                break;

            case "firstQuartile":
                if (firstQuartile != null) {
                    matchedEvent = firstQuartile;
                } else if (start != null) {
                    matchedEvent = start;
                }
                break;

            case "started":
                if (start != null) {
                    matchedEvent = start;
                }
                break;
            default:
                break;
        }
        /*Setting the fallback event*/
        if (matchedEvent == null && expectedEvent.equals("complete")) {
            matchedEvent = new TrackingEvent();
        }
        return matchedEvent;
    }

    /**
     * Builds the callbacks for one player instance. Milestone callbacks only update playbackState,
     * which onClose turns into a reward. The error and close callbacks clear the load flags, and
     * callbacks the app sees are posted to the main thread.
     */
    private ZaprVASTPlayer.PlayerListener createPlayerListener() {
        return new ZaprVASTPlayer.PlayerListener() {

            @Override
            public void onClick() {
                // Without an ad listener, a click is neither forwarded nor reported.
                if (adListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener instanceof AdListener) {
                                ((AdListener) adListener).onAdClicked();
                            }

                            EventReporter reporter = EventReporter.getInstance
                                    (applicationContext);
                            ReportData.ReportBuilder builder =
                                    new ReportData.ReportBuilder();
                            builder.setClassName(getAdUnitId());
                            builder.setErrorType("video");
                            builder.setProcessName(getContentUrl());
                            builder.setDeviceModel("ads");
                            builder.setMessage("ad_clicked");
                            if (reporter != null) {
                                reporter.reportEvent(builder.buildDebug());
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final int i) {
                // The flags are cleared even when no listener is registered, so a failed playback
                // does not block the next loadAd.
                adReady.compareAndSet(true, false);
                requestInProgress.compareAndSet(true, false);
                if (adListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The raw player code goes through buildErrorInfo, and the report
                            // message follows the mapped public code.
                            VastError error = buildErrorInfo(i);
                            if (adListener instanceof AdListener) {
                                ((AdListener) adListener).onAdError
                                        (error.errorCode, error.errorMessage);
                            }
                            EventReporter reporter =
                                    EventReporter.getInstance(applicationContext);
                            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                            builder.setClassName(getAdUnitId());
                            builder.setErrorType("video");
                            builder.setProcessName(getContentUrl());
                            if (error != null) {
                                if (error.errorCode == 1002) {
                                    builder.setMessage("network_failed");
                                } else if (error.errorCode ==
                                        1013) {
                                    builder.setMessage("video_playback_failed");
                                } else if (error.errorCode == 1006) {
                                    builder.setMessage("vast_parse_error");
                                } else if (error.errorCode == 1000) {
                                    builder.setMessage("undefined_error");
                                } else if (error.errorCode == 1012) {
                                    builder.setMessage("vast_wrapper_limit_error");
                                }
                            } else {
                                builder.setMessage("vast_error");
                            }
                            builder.setDeviceModel("ads");
                            builder.setThreadName(error.errorMessage);
                            if (reporter != null) {
                                reporter.reportEvent(builder.buildDebug());
                            }
                        }
                    });
                }
            }

            @Override
            public void onStart() {
                // Milestone callbacks never overwrite COMPLETE, so a quartile callback that
                // arrives late cannot lower the reward tier after onComplete.
                if (playbackState != PlaybackState.COMPLETE) {
                    playbackState = PlaybackState.STARTED;
                }
            }

            @Override
            public void onThirdQuartile() {
                if (playbackState != PlaybackState.COMPLETE) {
                    playbackState = PlaybackState.THIRD_QUARTILE;
                }
            }

            @Override
            public void onFirstQuartile() {
                if (playbackState != PlaybackState.COMPLETE) {
                    playbackState = PlaybackState.FIRST_QUARTILE;
                }
            }

            @Override
            public void onClose() {
                // The flags are cleared before the callbacks, so a listener can call loadAd from
                // onAdClosed.
                requestInProgress.compareAndSet(true, false);
                adReady.compareAndSet(true, false);
                vastLoaded = false;
                if (adListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener instanceof AdListener) {
                                ((AdListener) adListener).onAdClosed();
                            }
                            EventReporter reporter = EventReporter.getInstance(applicationContext);
                            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                            builder.setClassName(getAdUnitId());
                            builder.setErrorType("video");
                            builder.setProcessName(getContentUrl());
                            builder.setDeviceModel("ads");
                            builder.setMessage("ad_closed");
                            if (reporter != null) {
                                reporter.reportEvent(builder.buildDebug());
                            }
                        }
                    });
                }

                // The reward tier follows the last milestone reached. If playbackState is still
                // DEFAULT, no case matches and the freshly built TrackingEvent is passed, with
                // whatever reward fields its constructor leaves.
                if(rewarded){
                    if (adListener != null) {
                        if (adListener instanceof RewardedAdListener) {
                            TrackingEvent event = new TrackingEvent();
                            switch (playbackState) {
                                case STARTED:
                                    event = findTrackingEvent("started");
                                    break;
                                case FIRST_QUARTILE:
                                    event = findTrackingEvent("firstQuartile");
                                    break;
                                case MIDPOINT:
                                    event = findTrackingEvent("midpoint");
                                    break;
                                case THIRD_QUARTILE:
                                    event = findTrackingEvent("thirdQuartile");
                                    break;
                                case COMPLETE:
                                    event = findTrackingEvent("complete");
                                    break;
                            }
                            if (event != null) {
                                ((RewardedAdListener) adListener).onReward(event.rewardType, event.rewardAmount);
                            }
                        }
                    }
                }

                // resetAdState then deletes surplus cache files and destroys this player, and the
                // state goes back to DEFAULT for the next show.
                resetAdState();
                playbackState = PlaybackState.DEFAULT;
            }

            @Override
            public void onMidpoint() {
                if (playbackState != PlaybackState.COMPLETE) {
                    playbackState = PlaybackState.MIDPOINT;
                }
            }

            @Override
            public void onPlaying() {
                // Forwards the playing signal to the player on the main thread before telling the
                // listener that the ad is shown.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        vastPlayer.onPlaying();
                        if (adListener != null) {
                            if (adListener instanceof AdListener) {
                                ((AdListener) adListener).onAdShown();
                            }
                            EventReporter reporter = EventReporter.getInstance(applicationContext);
                            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                            builder.setClassName(getAdUnitId());
                            builder.setErrorType("video");
                            builder.setProcessName(getContentUrl());
                            builder.setDeviceModel("ads");
                            builder.setMessage("vast_ad_playing");
                            if (reporter != null) {
                                reporter.reportEvent(builder.buildDebug());
                            }
                        }
                    }
                });
            }

            @Override
            public void onComplete() {
                // Set before anything is posted, so an onClose that follows pays the complete-tier
                // reward.
                playbackState = PlaybackState.COMPLETE;
                if (adListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (adListener instanceof AdListener) {
                                ((AdListener) adListener).onAdCompleted();
                            }
                            EventReporter reporter = EventReporter.getInstance(applicationContext);
                            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                            builder.setClassName(getAdUnitId());
                            builder.setErrorType("video");
                            builder.setProcessName(getContentUrl());
                            builder.setDeviceModel("ads");
                            builder.setMessage("vast_ad_finished");
                            if (reporter != null) {
                                reporter.reportEvent(builder.buildDebug());
                            }
                        }
                    });
                }
            }
        };
    }

    /**
     * Sets up the flags (both false, countdown 0), the settings store, the main-thread handler and
     * the user agent. It also starts a background identifier prefetch and reads the properties
     * file. Any Exception or Error from the user-agent lookup is only logged, leaving userAgent
     * null.
     */
    private void init(final Context context) {
        this.context = context;
        this.applicationContext = context.getApplicationContext();
        adReady = new AtomicBoolean();
        requestInProgress = new AtomicBoolean();
        blockCountdown = new AtomicInteger();
        if (context != null) {
            configStore = SettingsManager.getInstance(context.getApplicationContext());
        }
        mainHandler = new Handler(Looper.getMainLooper());

        try {
            userAgent = DeviceUtils.getWebViewUserAgent(context);
        } catch (Exception | Error e) {
            ZaprLogger.printException(e);
        }

        // Warm-up identifier lookup on the single request thread; its result is not used here.
        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                DeviceUtils.getDeviceIdentifiers(context);
            }
        });

        // The properties file can supply a log level, which loadAd applies only when it differs
        // from none.
        extraParams = ZaprLogger.loadProperties(context);

        if (extraParams != null) {
            if (extraParams.containsKey("log_level")) {
                logLevel = ZaprLogger.parseLogLevel(extraParams.get("log_level"));
            }
        }
        ZaprLogger.info(TAG, "SDK VERSION : 6.1.4");
    }

    /**
     * Assembles the HTTP request and decides whether an advertising id has to be fetched first.
     * applyServerConfig runs here, before postAdRequest builds the JSON, so the skippable, caching
     * and block settings apply to this request and to its response.
     */
    private void sendAdRequest() {
        HttpRequest request = new HttpRequest();
        request.url = adServerUrl;
        request.method = "POST";
        // The headers declare a JSON body in both directions; userAgent may be null if its lookup
        // failed in init.
        request.addHeader("User-Agent", userAgent);
        request.addHeader("Content-Type", "application/json");
        request.addHeader("Accept", "application/json");
        // Request merging and settings application both depend on a config already loaded by
        // loadAd.
        if (adConfig != null) {
            DeviceUtils.mergeConfig(request, adConfig, adUnitId);
        }
        if (adConfig != null) {
            applyServerConfig(adConfig);
        }
        // When no advertising id is stored, the request waits for fetchAdIdThenPost and is sent
        // only if that lookup returns text.
        String adId = DeviceUtils.getStoredAdvertisingId(context);
        if (TextUtils.isEmpty(adId)) {
            fetchAdIdThenPost(request);
        } else {
            postAdRequest(request);
        }
    }


    /**
     * Always returns a new VastError with both code and message set.
     */
    private VastError buildErrorInfo(int errorType) {
        VastError error = new VastError();
        // Player error codes map to public error codes: 1 becomes 1002, 2 to 5 become 1006, 6
        // becomes 1012, 7 becomes 1013, and anything else becomes 1000.
        switch (errorType) {
            case 1:
                error.errorCode = 1002;
                error.errorMessage = "Network problem while fetching VAST video ad";
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                error.errorCode = 1006;
                error.errorMessage = "Error while parsing video ad VAST XML";
                break;
            case 6:
                error.errorCode = 1012;
                error.errorMessage = "VAST wrapper limit exceeded";
                break;
            case 7:
                error.errorCode = 1013;
                error.errorMessage = "Error in video playback while showing video ad";
                break;
            default:
                error.errorCode = 1000;
                error.errorMessage = "Error while playing video ad";
                break;
        }
        return error;
    }

    /**
     * Puts the serialized JSON into the request body and submits an HttpTask to the shared pool;
     * responseListener receives the outcome. The cast requires ExecutorPool.getExecutor to return
     * a ScheduledThreadPoolExecutor. A null JSON object leaves the body unset.
     */
    private void postAdRequest(HttpRequest request) {

        JSONObject jsonObject = buildAdRequestJson();

        if (jsonObject != null && jsonObject.toString() != null) {
            request.body = jsonObject.toString();
        }

        /*
         * Get thread from executor pool and run request asynchronously
		 */
        ScheduledThreadPoolExecutor executorPool =
                (ScheduledThreadPoolExecutor) ExecutorPool.getExecutor();

        /* Wrapping in a Http Task */
        HttpTask task = new HttpTask(request, responseListener);
        // Once the pool is shut down, nothing is submitted, logged or reported.
        if (!executorPool.isShutdown()) {
            ZaprLogger.info(TAG, "Making Ad Request: Method: " + request.method +
                    " URL: " + request.buildUrl());
            if (TextUtils.equals(request.method, "POST")) {
                ZaprLogger.debug(TAG, "Request POST data: " + request.body);
            }
            // submit only queues the task, so the sent event is reported right after queuing, not
            // after delivery.
            executorPool.submit(task);
            EventReporter reporter = EventReporter.getInstance(applicationContext);
            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
            builder.setClassName(getAdUnitId());
            builder.setDeviceModel("ads");
            builder.setMessage("ad_request sent");
            builder.setProcessName(getContentUrl());
            builder.setErrorType("video");
            if (reporter != null) {
                reporter.reportEvent(builder.buildDebug());
            }
        }
    }

    /**
     * Like resetAdState, this also zeroes the countdown, so requests are allowed again
     * immediately.
     */
    private void cancelBlockTimer() {
        try {
            // Runs on the main thread when a usable response arrives. It does nothing when there
            // is no timer.
            if (blockTimer != null) {
                blockCountdown.set(0);
                blockTimer.cancel();
                blockTimer = null;
            }
        } catch (Exception e) {
            ZaprLogger.error(TAG, "Error in processing resetTimeToBlockAdRequest()");
            ZaprLogger.printException(e);
        }
    }

    /**
     * Applies the global settings first and then the entry whose adId matches adUnitId, so unit
     * values override global ones. Null Booleans and out-of-range numbers keep the current value.
     * The three Booleans go through the setters at the end, falling back to the existing field
     * when neither level set one. Example: global videoAdCacheItemCount 0 and unit 3 gives 3; both
     * 0 gives 7.
     */
    private void applyServerConfig(SettingsData globalSettings) {

        if (globalSettings != null) {
            Boolean enablePrecaching = null;
            Boolean isFlagEnabled = null;
            Boolean skippable = null;

            if (globalSettings.isPreCachingEnabled != null) {
                enablePrecaching = globalSettings.isPreCachingEnabled;
            }
            if (globalSettings.displayClose != null) {
                isFlagEnabled = globalSettings.displayClose;
            }
            if (globalSettings.enableSkippableAds != null) {
                skippable = globalSettings.enableSkippableAds;
            }
            if (globalSettings.closeButtonDelayInSec > 0) {
                skipOffset = globalSettings.closeButtonDelayInSec;
            }

            /* Value should not be negative to apply the countdown */
            if (globalSettings.nextAdRequestTimeInSec >= 0) {
                errorBlockSeconds = globalSettings.nextAdRequestTimeInSec;
            }

            if (globalSettings.blockAdRequestTimeInSecForNwError >= 0) {
                networkBlockSeconds = globalSettings.blockAdRequestTimeInSecForNwError;
            }

            // Unlike the unit-level check below, a non-positive global count resets the limit to
            // the default instead of keeping the previous value.
            if (globalSettings.videoAdCacheItemCount <= 0) {
                maxCachedAds = DEFAULT_MAX_CACHED_ADS;
            } else {
                maxCachedAds = globalSettings.videoAdCacheItemCount;
            }

            if (globalSettings.adUnits != null && globalSettings.adUnits.size() > 0) {
                Iterator<AdUnitSettings> iterator =
                        globalSettings.adUnits.iterator();
                while (iterator.hasNext()) {
                    AdUnitSettings next = iterator.next();
                    if (TextUtils.equals(next.adId, adUnitId)) {
                        if (next.preCachingEnabled != null) {
                            enablePrecaching = next.preCachingEnabled;
                        }
                        if (next.displayClose != null) {
                            isFlagEnabled = next.displayClose;
                        }
                        if (next.enableSkippableAds != null) {
                            skippable = next.enableSkippableAds;
                        }
                        if (next.closeButtonDelayInSec > 0) {
                            skipOffset = next.closeButtonDelayInSec;
                        }

                /* Value should not be negative to apply the countdown */
                        if (next.nextAdRequestTimeInSec >= 0) {
                            errorBlockSeconds = next.nextAdRequestTimeInSec;
                        }

                        if (next.blockAdRequestTimeInSecForNwError >= 0) {
                            networkBlockSeconds = next.blockAdRequestTimeInSecForNwError;
                        }

                        if (next.videoAdCacheItemCount > 0) {
                            maxCachedAds = next.videoAdCacheItemCount;
                        }

                    }
                }
            }
            setPlayOnLoad(enablePrecaching != null ? enablePrecaching : playOnLoad);
            setVastFlag(isFlagEnabled != null ? isFlagEnabled : vastSkippable);
            setSkippable(skippable != null ? skippable : skippableAd);
        }
    }

    /**
     * An id is valid when it is non-empty. setAdUnitId already trims input and ignores empty
     * values, so this fails only when no id was ever set.
     */
    private boolean validateAdUnitId() {
        if (TextUtils.isEmpty(adUnitId)) {
            ZaprLogger.error(TAG,
                    "Mandatory parameter AdUnitId is not set. Use zaprVideoAd.setAdUnitId" +
                            "() to set adUnitId before calling loadAd()");
            return false;
        }
        return true;
    }

    /**
     * Stops block countdown timer and clears cache
     */
    public void resetAdState() {
        /* Clear count down timer */
        try {
            // Cancelling here also zeroes blockCountdown, since no timer remains to count it down.
            if (blockTimer != null) {
                blockCountdown.set(0);
                blockTimer.cancel();
                blockTimer = null;
            }
        } catch (Exception e) {
            ZaprLogger.warn(TAG, "Error while stopping CountDownTimerBlockAdRequest");
        }

        // The old response is no longer marked as waiting to be cached.
        vastPending = false;
        /*Clearing old stale caches if any*/
        clearStaleCache();
        /*Destroying the old player instance if any*/
        if (vastPlayer != null) {
            // Destroys the player that showVideoAd created most recently. The field itself is not
            // cleared.
            vastPlayer.destroy();
        }
    }

    protected void setVastFlag(boolean vastSkippable) {
        this.vastSkippable = vastSkippable;
    }

    /**
     * Resolves from the current settings on every call. Within this class it labels the process
     * name of every report.
     */
    public String getContentUrl() {
        return resolveAdServerUrl();
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public int getMaxDuration() {
        return maxDuration;
    }

    public int getMinDuration() {
        return minDuration;
    }

    protected boolean isSkippable() {
        return skippableAd;
    }

    public boolean isDeviceIdHashed() {
        return deviceIdHashed;
    }

    /**
     * Returns the location enabled status
     *
     * @return boolean
     */
    public boolean isLocationEnabled() {
        // A detectLocation value in settings overwrites the field itself, so once settings carry
        // it, the value from setLocationEnabled is replaced on the next call.
        if (adConfig != null && adConfig.detectLocation != null) {
            locationEnabled = adConfig.detectLocation;
        }
        return locationEnabled;
    }

    /**
     * Update the testAdMode status
     *
     * @return boolean
     */
    public boolean updateTestAdMode() {
        // Settings override setTestMode and the test_ads property only when they say live (1) or
        // test (2). For any other status, including -1 when there are no settings, the stored flag
        // is returned unchanged.
        int status = getAdStatus();
        if (status == AdMode.TEST_AD.getValue()) {
            testAdMode = true;
        } else if (status == AdMode.LIVE_AD.getValue()) {
            testAdMode = false;
        }
        return testAdMode;
    }

    /**
     * Loads new ad
     */
    public void loadAd() {
        /*Report the event*/
        EventReporter reporter = EventReporter.getInstance(applicationContext);
        // The request event is reported before any check, so refused calls are counted too.
        ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
        builder.setClassName(getAdUnitId());
        builder.setDeviceModel("ads");
        builder.setMessage("ad_requested");
        builder.setProcessName(getContentUrl());
        builder.setErrorType("video");
        if (reporter != null) {
            reporter.reportEvent(builder.buildDebug());
        }
        if (configStore != null) {
            // Settings are refreshed on every call, and all helpers read this snapshot afterwards.
            adConfig = configStore.getSettings();
        }

        if (adConfig != null && !TextUtils.isEmpty(adConfig.logLevel)) {
            ZaprLogger.setLogLevel(ZaprLogger.parseLogLevel(adConfig.logLevel));
        }
        // The checks run in this order: a request in flight, then a loaded ad that has not been
        // shown (which also calls onComplete on the status listener), then an active block
        // countdown. A refused call returns without any ad-listener callback.
        if (requestInProgress.get()) {
            Log.w(TAG, "Request is already in process");
            return;
        }
        if (adReady.get()) {
            if (adEventListener != null) {
                adEventListener.onComplete();
            }
            Log.w(TAG, "Video ad already loaded, use showVideoAd() api before requesting new " +
                    "ad!");
            return;
        }
        if (blockCountdown.get() > 0) {

            Log.w(TAG, "Try requesting for video ad after " +
                    blockCountdown.get() + " sec");

            return;
        }

        // From here on, every exit path and every response callback has to clear requestInProgress
        // again, or later loadAd calls are refused permanently.
        requestInProgress.compareAndSet(false, true);

        // A log level from the properties file overrides the settings level applied just above.
        if (logLevel != ZaprLogger.LogLevel.none) {
            ZaprLogger.setLogLevel(logLevel);
        }

        // Properties are applied on every load, so video_ad_server_url replaces any value given to
        // setAdServerUrl. test_ads can only turn test mode on, and updateTestAdMode may turn it
        // off again when settings say live.
        if (extraParams != null) {
            if (extraParams.containsKey("video_ad_server_url")) {
                String adServerUrl = extraParams.get("video_ad_server_url");
                setAdServerUrl(adServerUrl);
            }
            if (extraParams.containsKey("test_ads")) {
                String testAvail = extraParams.get("test_ads");
                if (!TextUtils.isEmpty(testAvail)) {
                    if (testAvail.equalsIgnoreCase("true")) {
                        setTestMode(true);
                    }
                }
            }
        }

        // Validation runs after requestInProgress was set, so that flag is cleared here before
        // error 1004 is reported.
        if (!validateAdUnitId()) {
            adReady.compareAndSet(true, false);
            requestInProgress.compareAndSet(true, false);
            if (adListener != null) {
                if (adListener instanceof AdListener) {
                    ((AdListener) adListener).onAdError(1004,
                            "Mandatory parameters are missing!");
                }
                ZaprLogger.error(TAG, "Mandatory parameters are missing!");
            }
            return;
        }

        // Only coarse location is requested, and only while location is enabled; otherwise an
        // empty list is passed.
        if (permissionCheckEnabled) {
            ArrayList<String> permissions = new ArrayList<>();

            if (isLocationEnabled()) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);

            }
            DeviceUtils.requestPermissions(context, permissions);
        }

        runOnExecutor(new Runnable() {
            @Override
            public void run() {
                //Fetch the IDs so that it is available when requesting ad
                DeviceUtils.getDeviceIdentifiers(context);
            }
        });
        // Both flags are cleared so that showVideoAd cannot play an earlier response while this
        // request is pending.
        vastLoaded = false;
        vastPending = false;

        // A blocked status (0) ends the load with only a log line and no listener callback.
        if (getAdStatus() == AdMode.BLOCKED.getValue()) {
            Log.w(TAG, "Ad request is blocked for Ad unit id : " + adUnitId + " \n" + " Contact " +
                    "Zapr for assistance!");
            requestInProgress.compareAndSet(true, false);
            return;
        }

        sendAdRequest();
    }

    /**
     * Configure Ad server URL
     *
     * @param adServerUrl
     */
    public void setAdServerUrl(String adServerUrl) {
        this.adServerUrl = adServerUrl;
    }

    /**
     * Sets the adUnitId
     *
     * @param adUnitId
     */
    public void setAdUnitId(String adUnitId) {
        // Null or empty input is ignored and the previous id is kept; otherwise surrounding
        // whitespace is trimmed.
        if (!TextUtils.isEmpty(adUnitId)) {
            this.adUnitId = adUnitId.trim();
        }
    }

    /**
     * Sets ad as skippable
     *
     * @param skippableAd
     */
    protected void setSkippable(boolean skippableAd) {
        this.skippableAd = skippableAd;
    }

    /**
     * Sets location enabled
     *
     * @param locationEnabled default is true
     */
    public void setLocationEnabled(boolean locationEnabled) {
        this.locationEnabled = locationEnabled;
    }

    /**
     * Enables pre caching of the video ad once it is loaded
     *
     * @param playOnLoad
     */
    public void setPlayOnLoad(boolean playOnLoad) {
        // applyServerConfig calls this on every request with the settings value when one exists,
        // so settings take precedence over what the app sets.
        this.playOnLoad = playOnLoad;
    }

    /**
     * Enable permission check. Default : true
     * If false, you need to take care of runtime permissions
     *
     * @param permissionCheckEnabled boolean
     */
    public void setPermissionCheck(boolean permissionCheckEnabled) {
        this.permissionCheckEnabled = permissionCheckEnabled;
    }

    /**
     * Whether the player opens a clicked ad's page in the in-app browser. Default : true
     *
     * @param useInAppBrowser boolean
     */
    public void setUseInAppBrowser(boolean useInAppBrowser) {
        this.useInAppBrowser = useInAppBrowser;
    }

    public void setTestMode(boolean mode) {
        // updateTestAdMode may overwrite this on every request when settings give a live or test
        // status.
        this.testAdMode = mode;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setUserInfo(ErrorInfo info) {
        this.userInfo = info;
    }

    protected void setAdListener(Object listener) {
        this.adListener = listener;
    }

    /**
     * Show ad from pre -cache
     */
    public void showVideoAd() {
        // playbackState is reset so that the reward reflects only this playback.
        playbackState = PlaybackState.DEFAULT;
        if (vastPlayerDisabled) {
            Log.w(TAG, "Zapr vast ad player is disabled, set disableZaprVastAdPlayer(false) to" +
                    " enable.");
            return;
        }
        // Each call creates a new player wired to this loader's listener. Skip and reward delays
        // from the parsed ad are applied only to rewarded loads. play receives the creative in
        // which AdCacheTask may already have replaced the media URL with the local path, and the
        // skip offset is set after play is called.
        if (vastLoaded) {
            vastPlayer = new ZaprVASTPlayer(context, createPlayerListener());
            vastPlayer.setAudioEnabled(audioEnabled);
            if(rewarded){
                vastPlayer.setRewarded(rewarded);
                vastPlayer.setSkipDelay(vastAdResponse.skipDelay);
                vastPlayer.setRewardDelay(vastAdResponse.rewardDelay);
            }
            vastPlayer.setDisplayClose(vastSkippable);
            vastPlayer.setUseInAppBrowser(useInAppBrowser);
            vastPlayer.play(vastAdResponse.creative,
                    vastAdResponse.mediaUrl);
            vastPlayer.setSkipOffset(skipOffset);
        } else {
            ZaprLogger.error(TAG, "Ad is not yet loaded. You can call showVideoAd() only after " +
                    "receiving onAdReady() callback");
        }
    }

    /**
     * Run the provided runnable on executor
     *
     * @param runnable
     */
    protected void runOnExecutor(Runnable runnable) {
        // The lock covers only the lazy creation. execute is called outside it, which relies on
        // the field being assigned only here.
        synchronized (this) {
            if (requestExecutor == null) {
                requestExecutor = Executors.newSingleThreadExecutor();
            }
        }
        requestExecutor.execute(runnable);
    }

    /**
     * AdMode : LIVE_AD / TEST_AD / BLOCKED
     */
    private enum AdMode {
        /**
         * These values are compared with the requestStatus that getAdStatus reads from settings.
         */
        LIVE_AD(1),
        TEST_AD(2),
        BLOCKED(0);

        private int value;

        AdMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private enum PlaybackState {
        /**
         * STARTED and DEFAULT share the value 0, so onClose tells them apart by the constant, not
         * by the number.
         */
        STARTED(0),
        FIRST_QUARTILE(25),
        MIDPOINT(50),
        THIRD_QUARTILE(75),
        COMPLETE(100),
        DEFAULT(0);


        private int numVal;

        PlaybackState(int numVal) {
            this.numVal = numVal;
        }

        public int getVal() {
            return numVal;
        }
    }

    /**
     * AsyncTask definition for caching ad data while ad screen is being shown
     */
    private class AdCacheTask extends AsyncTask<String, Integer, String> {

        /**
         * The remote media URL being cached. onPostExecute searches the VAST XML for this exact
         * text to put the local path in its place.
         */
        String cachedUrl = null;

        /**
         * Returns the absolute path of the cached media file, or null on any failure. The file
         * lives in the app-private z_ads_cache directory and is named by the SHA-1 hex of the URL,
         * so the same URL always maps to the same file. An existing file longer than 1000 bytes
         * counts as a cache hit, and only its access time is refreshed.
         */
        @Override
        protected String doInBackground(String... params) {

            String cachedAdFilePath = null;
            EventReporter reporter = EventReporter.getInstance(applicationContext);
            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
            builder.setClassName(getAdUnitId());
            builder.setErrorType("video");
            builder.setProcessName(getContentUrl());
            builder.setDeviceModel("ads");
            builder.setMessage("ad_caching");
            if (reporter != null) {
                reporter.reportEvent(builder.buildDebug());
            }
            // The database is opened before the argument checks, and both return paths close it.
            AdCacheDb cacheDb = new AdCacheDb(context.getApplicationContext());

            if (context != null && params != null && params.length > 0) {
                if (!TextUtils.isEmpty(params[0])) {
                    cachedUrl = params[0];
                    File cacheRoot = context.getDir("z_ads_cache",
                            Context.MODE_PRIVATE);
                    if (!cacheRoot.exists()) {
                        cacheRoot.mkdirs();
                    }

                    HttpURLConnection connection = null;
                    InputStream inputStream = null;
                    FileOutputStream writer = null;
                    long startTime = System.currentTimeMillis();
                    //Hash the url using sha1Hex
                    String fileName = DeviceUtils.sha1Hex(cachedUrl);

                    File file = new File(cacheRoot, fileName);
                    cachedAdFilePath = file.getAbsolutePath();
                    /* Cache Hit : File already exists */
                    if (file.exists() && file.length() > 1000) {
                        //Update time stamp of the cached file in the DB
                        cacheDb.updateAccessTime(cachedAdFilePath, startTime);
                        ZaprLogger.verbose(TAG, "Pre caching : Cache hit : Using cached file : " +
                                cachedAdFilePath + " for url : " + cachedUrl);
                        cacheDb.close();
                        return cachedAdFilePath;
                    } else {
                        // The access time is written before the download starts, so
                        // clearStaleCache tracks the file; after a successful download it is
                        // written again.
                        cacheDb.updateAccessTime(cachedAdFilePath, startTime);
                        ZaprLogger.verbose(TAG, "Pre caching of video ad started : " + cachedUrl);
                        try {
                            URL url = new URL(cachedUrl);
                            connection = (HttpURLConnection) url.openConnection();
                            connection.setReadTimeout(getReadTimeout());
                            connection.setConnectTimeout(getConnectTimeout());
                            // expect HTTP 200 OK
                            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                // Connected
                                inputStream = connection.getInputStream();
                                // The body is streamed to the file in 4096-byte chunks until read
                                // returns -1.
                                writer = new FileOutputStream(file);
                                byte buffer[] = new byte[4096];
                                int chars = 0;
                                while ((chars = inputStream.read(buffer)) != -1) {
                                    writer.write(buffer, 0, chars);
                                }
                                inputStream.close();
                                writer.close();
                                connection.disconnect();
                                //Update timestamp of cached file in the DB
                                cacheDb.updateAccessTime(cachedAdFilePath, System.currentTimeMillis());
                                ZaprLogger.debug(TAG, "Pre caching of video ad complete : " + cachedAdFilePath);
                            } else {
                                // Server returned HTTP error code.
                                ZaprLogger.error(TAG, "Pre caching of video ad failed!");
                                //Setting video file path to null to avoid showing video ad
                                cachedAdFilePath = null;
                            }
                        } catch (IOException e) {
                            //Setting video file path to null to avoid showing video ad
                            cachedAdFilePath = null;
                            ZaprLogger.printException(e);
                            ReportData.ReportBuilder builder2 = new ReportData.ReportBuilder();
                            builder2.setClassName(getAdUnitId());
                            builder2.setErrorType("video");
                            builder2.setProcessName(getContentUrl());
                            builder2.setDeviceModel("ads");
                            builder2.setMessage("ad_caching");
                            if (reporter != null) {
                                reporter.reportException(e, builder2);
                            }
                        } finally {
                            // After a failure with both streams open, the streams are closed and
                            // the partial file is removed. The next block deletes the file
                            // whenever the path is null, even if no stream was ever opened.
                            if (cachedAdFilePath == null && inputStream != null &&
                                    writer != null) {
                                try {
                                    inputStream.close();
                                    writer.close();
                                } catch (IOException e) {
                                    ZaprLogger.printException(e);
                                }
                                try {
                                    boolean isFileDeleted = file.delete();
                                    if (isFileDeleted) {
                                        ZaprLogger.info(TAG, "Pre Cache : Removed corrupt cache file");
                                    }
                                } catch (Exception ex) {
                                    ZaprLogger.info(TAG, "Error while removing corrupt cache file.");
                                }
                            }
                            /*Cleaning up the empty cache files*/
                            if (cachedAdFilePath == null) {
                                try {
                                    file.delete();
                                } catch (Exception e) {
                                    ZaprLogger.warn(TAG, "Error while deleting empty cache file");
                                }
                            }
                        }
                    }
                }
            }
            cacheDb.close();
            return cachedAdFilePath;
        }

        @Override
        protected void onPostExecute(String s) {
            // AsyncTask delivers this on the main thread, which is why the catch branch below
            // changes flags directly instead of posting.
            super.onPostExecute(s);
            // A null or empty path means caching failed, which is reported as 1014.
            if (TextUtils.isEmpty(s)) {
                //Network error loading video media
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        adReady.compareAndSet(true, false);
                        requestInProgress.compareAndSet(true, false);
                        if (adListener != null) {
                            if (adListener instanceof AdListener) {
                                ((AdListener) adListener).onAdError(1014,
                                        "Error while caching video ad");
                            }
                            EventReporter reporter = EventReporter.getInstance(applicationContext);
                            ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                            builder.setClassName(getAdUnitId());
                            builder.setErrorType("video");
                            builder.setProcessName(getContentUrl());
                            builder.setDeviceModel("ads");
                            builder.setMessage("network_failed_while_caching");
                            if (reporter != null) {
                                reporter.reportEvent(builder.buildDebug());
                            }
                        }
                    }
                });
            } else {
                try {
                    String vastXml = vastAdResponse.creative;
                    //Replace VAST XML to stream from cache instead of url
                    String modifiedVastXml = vastXml.replace(cachedUrl, s);
                    vastAdResponse.creative = modifiedVastXml;
                    vastAdResponse.mediaUrl = s;
                    ZaprLogger.verbose(TAG, "Pre caching : Replacing video URL with cached URL in " +
                            "VAST : " + s);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Raising vastLoaded here is what lets showVideoAd play. Without a
                            // listener the ad plays at once; otherwise onAdLoaded tells the app
                            // that it may call showVideoAd.
                            vastLoaded = true;
                            requestInProgress.compareAndSet(true, false);

                            /*If vastPlayer is disabled, we are not showing this ad through ZaprVASTPlayer*/
                            if (vastPlayerDisabled) {
                                adReady.compareAndSet(true, false);
                            } else {
                                adReady.compareAndSet(false, true);
                            }
                            if (adListener != null) {
                                if (adListener instanceof AdListener) {
                                    ((AdListener) adListener).onAdLoaded(vastAdResponse);
                                }
                                EventReporter reporter =
                                        EventReporter.getInstance(applicationContext);
                                ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                                builder.setClassName(getAdUnitId());
                                builder.setErrorType("video");
                                builder.setProcessName(getContentUrl());
                                builder.setDeviceModel("ads");
                                builder.setMessage("ad_cached");
                                if (reporter != null) {
                                    reporter.reportEvent(builder.buildDebug());
                                }
                            } else {
                                showVideoAd();
                            }
                        }
                    });

                } catch (Exception e) {
                    // Any exception while swapping the URL fails the load with 1000; the report is
                    // sent only when a listener exists.
                    adReady.compareAndSet(true, false);
                    requestInProgress.compareAndSet(true, false);
                    if (adListener != null) {
                        if (adListener instanceof AdListener) {
                            ((AdListener) adListener).onAdError(1000,
                                    "Error while caching video ad");
                        }

                        EventReporter reporter =
                                EventReporter.getInstance(applicationContext);
                        ReportData.ReportBuilder builder = new ReportData.ReportBuilder();
                        builder.setClassName(getAdUnitId());
                        builder.setErrorType("video");
                        builder.setProcessName(getContentUrl());
                        builder.setDeviceModel("ads");
                        builder.setMessage("ad_caching");
                        if (reporter != null) {
                            reporter.reportException(e, builder);
                        }
                    }
                }
            }
        }
    }
}
