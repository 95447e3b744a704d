/*
 * Adapts a VAST video ad SDK to the Google Mobile Ads rewarded-video mediation interface.
 * initialize parses a JSON string from the server parameters, starts or stops the SDK controller,
 * configures an AdRequestHelper and reports success or failure to the mediation listener. loadAd
 * then attaches the shared adListener and requests an ad, and showVideo plays it only once
 * adLoaded has been set. The adListener callbacks turn SDK events into listener calls and update
 * adLoaded and rewardGiven. Most steps also call trackEvent, which builds a parameter map from
 * NSDKAdMob.AdMobMediation statics and timing fields and logs it on a new thread.
 */
package com.google.ads.mediation.zapr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKUtils;

import sdk.lifecycle.SdkController;
import app.inappbrowser.ZaprLogger;
import app.model2.ErrorInfo;
import ads.video.AdListener;
import ads.video.AdRequestHelper;
import lib.ads.sdk.video.vast.VastAd;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * initialize must run first: loadAd returns without any callback while zaprAd is still null.
 */
public class ZaprRVAdapter implements MediationRewardedVideoAdAdapter{

    private static final String TAG = ZaprRVAdapter.class.getSimpleName();

    private MediationRewardedVideoAdListener mediationListener;
    private boolean initialized;
    private boolean adLoaded;
    private AdRequestHelper zaprAd;
    private boolean rewardGiven;
    /**
     * Read from the "zapr_sdk" key in initialize; when the key is missing, optBoolean yields false
     * and the SDK is killed.
     */
    private boolean zaprSdkEnabled = false;
    private String rewardName = "";
    private int rewardAmount = 0;
    /**
     * Static, so it is shared by every adapter instance in the process: start() runs at most once
     * until a configuration with zapr_sdk false kills the SDK and clears the flag.
     */
    public static boolean ZAPR_SDK_ON = false;

    // START :: Event Tracking
    long elapsedSinceRequest = 0, requestTime = 0;
    /**
     * Whole seconds as a string, recomputed by every trackEvent call.
     */
    private String actionTimeSeconds = null;
    long showTime = 0, adTime = 0;
    /**
     * Reused by every event and rebuilt from scratch each time.
     */
    HashMap<String, String> funnelParams = new HashMap<>();
    // END :: Event Tracking


    private void trackEvent(final String action, String eMsg){

        // Clearing first keeps keys such as error_msg or ad_time from an earlier event out of this
        // one.
        if(funnelParams.size() > 0)
            funnelParams.clear();

        funnelParams.put("ad_network", "zaprads");
        funnelParams.put("ad_type", "video");
        funnelParams.put("action", action);
        actionTimeSeconds = null;
        // "requested" is timed from admob_init_time and stores requestTime; every other action is
        // timed from that stored request. Example: a request 4,500 ms after init gives action_time
        // "4", because integer division drops the remainder.
        if(action.equalsIgnoreCase("requested")) {
            requestTime = System.currentTimeMillis();
            actionTimeSeconds = "" + ((requestTime - NSDKAdMob.AdMobMediation.admob_init_time) / 1000);
        }else {
            elapsedSinceRequest = System.currentTimeMillis() - requestTime;
            actionTimeSeconds = "" + ((elapsedSinceRequest) / 1000);
        }
        if(actionTimeSeconds != null && !actionTimeSeconds.isEmpty())
            funnelParams.put("action_time", actionTimeSeconds);

        if(action.equalsIgnoreCase("show_video") || action.equalsIgnoreCase("started"))
            showTime = System.currentTimeMillis();

        if(action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
            // This is whole seconds since the last "show_video" or "started" event.
            adTime = (System.currentTimeMillis() - showTime)/1000;
            funnelParams.put("ad_time", "" + adTime);
        }

        if(eMsg != null && !eMsg.isEmpty())
            funnelParams.put("error_msg", eMsg);

        // This counter is incremented on each loadAd, so every event carries the attempt number it
        // belongs to.
        funnelParams.put("admob_priority", ""+NSDKAdMob.AdMobMediation.admob_calling_priority_video);

        // Initialize and load events report spot_index_video as it stands. Show-phase events
        // report it minus one together with spot_name; for example, index 3 is sent as "2" for
        // "clicked". closed and gratify then set SPOT_NAME to null.
        if(action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize")){
            funnelParams.put("spot_index", ""+NSDKAdMob.AdMobMediation.spot_index_video);
            NSDKUtils.log("e", "NETWORK_TAG - zaprads, ad_type: video, action: "+action+", aTime: "+actionTimeSeconds+", eMsg: "+eMsg + ", sIndex: "+NSDKAdMob.AdMobMediation.spot_index_video + ", adTime: "+adTime);
        }else if(action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")){
            funnelParams.put("spot_index", ""+NSDKAdMob.AdMobMediation.spot_index_video);
            NSDKUtils.log("e", "NETWORK_TAG - zaprads, ad_type: video, action: "+action+", aTime: "+actionTimeSeconds+", eMsg: "+eMsg + ", sIndex: "+NSDKAdMob.AdMobMediation.spot_index_video + ", adTime: "+adTime);
        }else{
            funnelParams.put("spot_name", NSDKAdMob.AdMobMediation.SPOT_NAME);
            funnelParams.put("spot_index", ""+(NSDKAdMob.AdMobMediation.spot_index_video - 1));
            NSDKUtils.log("e", "NETWORK_TAG - zaprads, ad_type: video, action: "+action+", aTime: "+actionTimeSeconds+", eMsg: "+eMsg + ", sIndex: "+(NSDKAdMob.AdMobMediation.spot_index_video - 1) + ", adTime: "+adTime);
            if(action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")){
                NSDKAdMob.AdMobMediation.SPOT_NAME = null;
            }
        }

        // The background thread reads its own copy of funnelParams, and the
        // logging call runs off the calling thread.
        final HashMap<String, String> eventParams = new HashMap<>(funnelParams);
        // A new thread is started for each event, so events can reach logFunnelEvent in a
        // different order from the one in which they were tracked.
        Thread play_thread = new Thread(){

            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(eventParams);
            }
        };
        play_thread.start();
        // After the reset, later log lines show adTime 0 unless a closed or gratify event computes
        // it again.
        adTime = 0;
    }

    /**
     * Reads configuration only from the "parameter" JSON string. It ends in exactly one of two
     * outcomes: onAdFailedToLoad when no adUnitId is available, or onInitializationSucceeded after
     * zaprAd has been configured.
     */
    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest,
                           String userId,
                           MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           Bundle serverParameters, Bundle mediationExtras) {

        // The listener is stored before any parsing so that each failure path below can report
        // through it.
        this.mediationListener = mediationRewardedVideoAdListener;

        ZaprLogger.LogLevel mLogLevel = ZaprLogger.LogLevel.none;

        /**
         * Mandatory parameters:-
         * adUnitId
         *
         * Optional parameters:-
         * adServerUrl
         * useInAppBrowser
         * permissionRequest
         * logLevel
         * testAds
         * detectLocation
         */

        mediationListener = mediationRewardedVideoAdListener;

        String adUnitId = null;

        boolean isTestModeEnabled = false;

        String permRequestStr = null;

        String useInAppBrowserStr = null;

        String adServerUrl = null;

        boolean isLocationDectionEnabled = true;


        // serverParameters is dereferenced outside the try block, so only errors thrown while
        // parsing the string are caught.
        String serverParameterString = serverParameters.getString("parameter");
        if (!TextUtils.isEmpty(serverParameterString)) {
            try {
                JSONObject serverParametersJson = new JSONObject(serverParameterString);

                zaprSdkEnabled = serverParametersJson.optBoolean("zapr_sdk");

                // Explicitly disable data collection.
                SdkController module = new SdkController(context);
                // Tracking is switched off on every initialize, before the controller is started
                // or killed.
                module.setTrackingEnabled(false);

                // Three cases: a disabled flag kills the SDK and clears ZAPR_SDK_ON; an enabled
                // flag with the SDK not yet running calls start(); an enabled flag with the SDK
                // already running does nothing.
                if(!zaprSdkEnabled) {
                    NSDKUtils.log("e", TAG + " :: Zapr " + "killSdk() called...");
                    module.killSdk();
                    ZAPR_SDK_ON = false;
                }else if(!ZAPR_SDK_ON) {
                    NSDKUtils.log("e", TAG + " :: Zapr " + "start() called...");
                    module.start();
                    ZAPR_SDK_ON = true;
                }else{
                    NSDKUtils.log("e", TAG + " :: Zapr " + "start() already started...");
                }

                //Zapr AdUnitId parameter check
                adUnitId = serverParametersJson.optString("adUnitId");

                // The null default means setAdServerUrl is skipped when the key is absent.
                adServerUrl = serverParametersJson.optString("adServerUrl", null);

                //string value for PermissionRequest string parameter, if present
                permRequestStr = serverParametersJson.optString("permissionRequest");

                //string value for UseInAppBrowser string parameter, if present
                useInAppBrowserStr = serverParametersJson.optString("useInAppBrowser");

                //boolean value for testAds parameter, if present
                isTestModeEnabled = serverParametersJson.optBoolean("testAds", false);

                //boolean value for detectLocation parameter, if present
                isLocationDectionEnabled = serverParametersJson.optBoolean("detectLocation", false);

                //string value for logLevel string parameter, if present
                String logLevelStr = serverParametersJson.optString("logLevel", "verbose"); // by default it is verbose
                // LogLevel.valueOf throws IllegalArgumentException for a name that does not match
                // a constant. The catch below then leaves mLogLevel at none and skips the reward
                // reads, but adUnitId has already been read, so initialization can still succeed.
                if(!TextUtils.isEmpty(logLevelStr)) {
                    mLogLevel = ZaprLogger.LogLevel.valueOf(logLevelStr);
                }

                rewardName = serverParametersJson.optString("rewardName", "");
                // optInt returns 0 when the key is missing or not numeric, and getAmount then
                // reports 0.
                rewardAmount = serverParametersJson.optInt("rewardAmount");

                NSDKUtils.log("e", TAG+ " :: zapr_sdk - " + zaprSdkEnabled);
                NSDKUtils.log("e", TAG+ " :: adUnitId - " + adUnitId);
                NSDKUtils.log("e", TAG+ " :: permRequestStr - " + permRequestStr);
                NSDKUtils.log("e", TAG+ " :: useInAppBrowserStr - " + useInAppBrowserStr);
                NSDKUtils.log("e", TAG+ " :: adServerUrl - " + adServerUrl);
                NSDKUtils.log("e", TAG+ " :: logLevelStr - " + logLevelStr);
                NSDKUtils.log("e", TAG+ " :: isTestModeEnabled - " + isTestModeEnabled);
                NSDKUtils.log("e", TAG+ " :: isLocationDectionEnabled - " + isLocationDectionEnabled);
                NSDKUtils.log("e", TAG+ " :: mRewardName - " + rewardName);
                NSDKUtils.log("e", TAG+ " :: mRewardAmount - " + rewardAmount);

            } catch (JSONException | IllegalArgumentException | NullPointerException exception) {
                // If parsing fails before adUnitId is read, adUnitId stays null and the empty
                // check below ends initialization.
                exception.printStackTrace();
                ZaprLogger.error(TAG, "Error while parsing serverParameter string received from adMob. ServerParameter string received: " +serverParameterString);
            }
        }else{
            // Without a parameter string, adUnitId also stays null when execution reaches the
            // empty check below.
            if(mediationListener != null){
                trackEvent("fail to initialize", "serverParameters issue. Unable to initialize ZaprVideoAd");
                mediationListener.onAdFailedToLoad(this, 0);
            }
        }

        //Check if Zapr AdUnitId parameter received is empty or not
        if(TextUtils.isEmpty(adUnitId)) {
            if(mediationListener != null) {
                trackEvent("fail to initialize", "Zapr AdUnitId not received. Unable to initialize ZaprVideoAd");
                mediationListener.onAdFailedToLoad(this, 0);
            }
            return;
        }

        //initialize video ad variables
        zaprAd = new AdRequestHelper(context) {{ rewarded = true; }};

        // The log level is applied through a static setter, so it affects ZaprLogger as a whole
        // and not only this adapter.
        ZaprLogger.setLogLevel(mLogLevel);

        zaprAd.setAdUnitId(adUnitId);

        zaprAd.setTestMode(isTestModeEnabled);

        zaprAd.setLocationEnabled(isLocationDectionEnabled);

        if (adServerUrl != null){
            zaprAd.setAdServerUrl(adServerUrl);
        }

        if (!TextUtils.isEmpty(permRequestStr) && TextUtils.equals(permRequestStr.trim().toLowerCase(), "false")) {
            zaprAd.setPermissionCheck(false);
        }else {
            zaprAd.setPermissionCheck(true);
        }

        zaprAd.setPermissionCheck(false);

        // Only the text "false" disables the in-app browser, compared after trimming and
        // lowercasing, so " FALSE " disables it. A missing value or any other text enables it.
        if(!TextUtils.isEmpty(useInAppBrowserStr) && TextUtils.equals(useInAppBrowserStr.trim().toLowerCase(), "false")) {
            zaprAd.setUseInAppBrowser(false);
        }else{
            zaprAd.setUseInAppBrowser(true);
        }

        // initialized becomes true only on this path, after zaprAd has been fully configured.
        initialized = true;
        trackEvent("initialize", null);
        mediationListener.onInitializationSucceeded(this);

    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Each call overwrites the listener, the test mode and the user info on the same zaprAd
     * created in initialize.
     */
    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters,
                       Bundle mediationExtras) {

        if(zaprAd == null)
            return;

        // loaded_network_video is cleared here and set to "zaprads" again only when onAdLoaded
        // fires.
        NSDKAdMob.AdMobMediation.admob_calling_priority_video++;
        NSDKAdMob.AdMobMediation.loaded_network_video = null;

        zaprAd.setAdListener(adListener);
        // The request's isTesting replaces the testAds value that initialize applied from the
        // server parameters.
        zaprAd.setTestMode(mediationAdRequest.isTesting());

        ErrorInfo errorInfo = new ErrorInfo();
        // The year of getBirthday() is stored as the code of the ErrorInfo passed as user
        // info.
        if(mediationAdRequest.getBirthday() != null){
            Calendar cal = Calendar.getInstance();
            cal.setTime(mediationAdRequest.getBirthday());
            errorInfo.setCode(cal.get(Calendar.YEAR));
        }

        // 1 is male, 2 is female
        switch (mediationAdRequest.getGender()){
            case 1:
                errorInfo.setMessage("M");
                break;
            case 2:
                errorInfo.setMessage("F");
                break;
        }

        zaprAd.setUserInfo(errorInfo);
        zaprAd.setPlayOnLoad(true);
        // Resetting adLoaded before the request means showVideo refuses to play until onAdLoaded
        // reports a new ad.
        adLoaded = false;

        // This must come before zaprAd.loadAd so that requestTime is set before any loaded or
        // fail-to-load event is timed against it.
        trackEvent("requested", null);
        zaprAd.loadAd();
    }

    /**
     * Only acts when initialize got far enough to create zaprAd; after a failed initialize nothing
     * is reset.
     */
    @Override
    public void onDestroy() {
        if(zaprAd != null){
            initialized = false;
            zaprAd.resetAdState();

        }
    }

    @Override
    public void onPause() {
        // nothing to do here
    }

    @Override
    public void onResume() {
        // nothing to do here
    }

    /**
     * rewardGiven is reset for each show, so onAdCompleted can grant at most one reward per
     * showVideo call.
     */
    @Override
    public void showVideo() {
        rewardGiven = false;
        // If video ad is not loaded already show error log and don't perform any action
        if(zaprAd != null && adLoaded) {
            zaprAd.showVideoAd();
        } else {
            // When no ad is ready, the mediation listener receives no callback; only a log line is
            // written.
            Log.e(TAG, "#ZAPR# Video ad not ready to play. Try calling showVideo after some time.");
        }
    }


    /**
     * Created with the adapter instance and attached to zaprAd by loadAd; its callbacks pass
     * ZaprRVAdapter.this to the mediation listener.
     */
    private AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded(VastAd ad) {
            // adLoaded is set even when no listener is present, so showVideo can still play the
            // ad.
            adLoaded = true;
            if(mediationListener != null) {

                NSDKAdMob.AdMobMediation.loaded_network_video = "zaprads";
                trackEvent("loaded", null);
                mediationListener.onAdLoaded(ZaprRVAdapter.this);
            }
        }
        @Override
        public void onAdResponseReceived(VastAd ad) {
            ZaprLogger.info(TAG, "Video ad response received.");
        }

        // Only logs; failures reach the mediation listener through onAdError.
        @Override
        public void onAdFailed(VastAd ad, String reason) {
            ZaprLogger.error(TAG, "Video ad failed: " + reason);
        }

        @Override
        public void onAdError(int errorCode, String message) {
            // All ad state is cleared before the listener is notified, so showVideo refuses until
            // a later load succeeds.
            NSDKAdMob.AdMobMediation.loaded_network_video = null;
            adLoaded = false;
            rewardGiven = false;
            if(mediationListener != null) {

                // Zapr error codes are mapped to the numeric codes passed to onAdFailedToLoad().
                // Any code not listed falls to 0.
                switch(errorCode){
                    // Example mappings: 1001 reports code 3 with a NO_FILL message; 1003 reports
                    // 2; 1009 reports 1; 1011, or any code not listed, reports 0.
                    case 1001:
                        trackEvent("fail to load", "NO_FILL.toString():: Zapr issue: "+message);
                        mediationListener.onAdFailedToLoad(ZaprRVAdapter.this, 3);
                        break;

                    case 1002:
                    case 1003:
                        trackEvent("fail to load", "NETWORK_TIMEOUT.toString() :: Zapr issue: "+message);
                        mediationListener.onAdFailedToLoad(ZaprRVAdapter.this, 2);
                        break;

                    case 1004:
                    case 1009:
                        trackEvent("fail to load", "INTERNAL_ERROR.toString() :: Zapr issue: "+message);
                        mediationListener.onAdFailedToLoad(ZaprRVAdapter.this, 1);
                        break;

                    case 1005:
                    case 1006:
                    case 1007:
                    case 1011:
                        trackEvent("fail to load", "INTERNAL_ERROR.toString() :: Zapr issue: "+message);
                        mediationListener.onAdFailedToLoad(ZaprRVAdapter.this, 0);
                        break;

                    default:
                        trackEvent("fail to load", "UNSPECIFIED.toString() :: Zapr issue: "+message);
                        mediationListener.onAdFailedToLoad(ZaprRVAdapter.this, 0);
                        break;
                }
            }
        }

        @Override
        public void onAdShown() {
            if(mediationListener != null) {
                // The "started" action stores showTime, which the closed event later uses to
                // compute ad_time.
                trackEvent("started", null);
                mediationListener.onVideoStarted(ZaprRVAdapter.this);
            }
        }

        @Override
        public void onAdClosed() {
            // Clearing adLoaded means a second showVideo needs a fresh loadAd first.
            adLoaded = false;

            if(mediationListener != null) {
                trackEvent("closed", null);
                mediationListener.onAdClosed(ZaprRVAdapter.this);
            }
        }

        @Override
        public void onAdCompleted() {
            // The guard prevents repeated completion callbacks from rewarding twice. The
            // "completed" event carries no ad_time, because trackEvent adds it only for closed or
            // gratify.
            if(!rewardGiven) {
                if(mediationListener != null) {
                    trackEvent("completed", null);
                    mediationListener.onRewarded(ZaprRVAdapter.this, new ZaprReward());
                }
            }
            // The flag is set even when no listener is present, so a listener that is set later is
            // not rewarded for this show.
            rewardGiven = true;
        }

        @Override
        public void onAdClicked() {
            if(mediationListener != null) {
                trackEvent("clicked", null);
                mediationListener.onAdClicked(ZaprRVAdapter.this);
            }
        }
    };

    /**
     * Reads the outer rewardName and rewardAmount fields at call time, so its values come from the
     * most recent initialize.
     */
    private class ZaprReward implements RewardItem {
        @Override
        public String getType() {
            // TextUtils.isEmpty also accepts null, so a null name is returned as "".
            return TextUtils.isEmpty(rewardName) ? "" : rewardName;
        }

        @Override
        public int getAmount() {
            return rewardAmount;
        }
    }
}
