/*
 * Adapts a banner SDK to the AdMob custom event banner interface. requestBannerAd parses a JSON
 * server parameter, starts or stops the SDK through a flag shared with ZaprRVAdapter, then
 * configures a ZaprBannerAd and loads it. The SDK reports back through bannerEventListener, which
 * forwards load, failure and click events to the AdMob listener. Each step is also recorded by
 * logEvent, which builds a parameter map from timings held in instance fields and static
 * AdMobMediation state, then sends it on a background thread.
 */
package com.google.ads.mediation.zapr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.NSDKAdMob.AdMobMediation;
import com.nordedex.admobnsdk.utils.NSDKUtils;
import com.zalteza.zapr.bannersdk.BannerAdListener;
import com.zalteza.zapr.bannersdk.LoadEventTracker;
import com.zalteza.zapr.bannersdk.ZaprBannerAd;

import sdk.lifecycle.SdkController;
import app.inappbrowser.ZaprLogger;
import app.model2.ErrorInfo;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ZaprBannerAdapter implements CustomEventBanner {

    private final static String TAG = "ZaprBannerAdapter";

    private CustomEventBannerListener adListener;

    private ZaprBannerAd bannerAd;

    private boolean zaprEnabled = false;

    private Context context;

    /**
     * Milliseconds from the last "requested" event to the latest later event; action_time for
     * those events is this value divided by 1000.
     */
    long elapsedMillis = 0;
    /**
     * Wall-clock time of the last "requested" event, used as the base for the action_time of every
     * later event.
     */
    long requestStartMillis = 0;
    private String actionTime = null;
    long showStartMillis = 0;
    /**
     * Set only for a "closed" event and reset to 0 at the end of every logEvent call, so only that
     * event reports a non-zero ad_time.
     */
    long adDurationSeconds = 0;

    /**
     * Reused and cleared on each logEvent call; the synchronized method keeps concurrent calls
     * from mixing their entries.
     */
    HashMap<String, String> eventParams = new HashMap<>();

    /**
     * Times are whole seconds from integer division. For example, a request 5,500 ms after
     * admob_init_time gives action_time "5", and a load 2,300 ms after that request gives "2".
     */
    private synchronized void logEvent(String action, String errorMsg){
        if(eventParams.size() > 0)
            eventParams.clear();

        eventParams.put("ad_network", "zaprads");
        eventParams.put("ad_type", "banner");
        eventParams.put("action", action);

        actionTime = null;
        if(action.equalsIgnoreCase("requested")) {
            requestStartMillis = System.currentTimeMillis();
            actionTime = (requestStartMillis - AdMobMediation.admob_init_time)/1000+"";
        }
        else {
            elapsedMillis = (System.currentTimeMillis() - requestStartMillis);
            actionTime = (elapsedMillis)/1000+"";
        }

        if(actionTime!=null && !actionTime.isEmpty()) {
            eventParams.put("action_time", actionTime);
        }

        if(action.equalsIgnoreCase("show_banner")){
            showStartMillis = System.currentTimeMillis();
        }

        if(action.equalsIgnoreCase("closed")){
            adDurationSeconds = (System.currentTimeMillis() - showStartMillis)/1000;
            eventParams.put("ad_time", adDurationSeconds+"");
        }

        if(errorMsg!=null && !errorMsg.isEmpty()) {
            eventParams.put("error_msg", errorMsg);
        }

        eventParams.put("admob_priority", String.valueOf(AdMobMediation.admob_calling_priority_banner));

        // Actions up to and including loading report the current spot_index_banner. Every other
        // action reports spot_name and spot_index_banner minus one.
        if(action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize")
                || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded")
                || action.equalsIgnoreCase("fail to load")) {
            eventParams.put("spot_index", AdMobMediation.spot_index_banner+"");
            NSDKUtils.log("e", "NETWORK_TAG - zaprads, ad_type: banner, action: " + action+", aTime: "+actionTime+", eMsg: "+errorMsg+", sIndex: "+(AdMobMediation.spot_index_banner)+", adTime: "+adDurationSeconds);
        } else {
            eventParams.put("spot_name", AdMobMediation.SPOT_NAME);
            eventParams.put("spot_index", (AdMobMediation.spot_index_banner-1)+"");
            NSDKUtils.log("e", "NETWORK_TAG - zaprads, ad_type: banner, action: " + action+", aTime: "+actionTime+", eMsg: "+errorMsg+", sIndex: "+(AdMobMediation.spot_index_banner-1)+", adTime: "+adDurationSeconds);

            // Clearing the shared SPOT_NAME means later events log a null spot_name until other
            // code sets it again.
            if(action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                AdMobMediation.SPOT_NAME = null;
            }
        }

        // The funnel event is sent on a new thread with its own copy of eventParams, so a later
        // logEvent call cannot change the data that thread sends.
        final HashMap<String, String> funnelParams = new HashMap<>(eventParams);
        new Thread() {
            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(funnelParams);
            }
        }.start();

        // Reset so a duration measured for one "closed" event does not appear in the log line of
        // the next event.
        adDurationSeconds = 0;
    }

    /**
     * Each callback acts only when requestBannerAd has stored a non-null listener; otherwise the
     * event is neither logged nor forwarded.
     */
    private BannerAdListener bannerEventListener = new BannerAdListener() {
        @Override
        public void onAdClicked() {
            if (adListener != null) {
                logEvent("clicked", null);
                adListener.onAdClicked();
            }
        }

        @Override
        public void onAdFailed(int errorCode, String errorDescription) {
            if (adListener != null) {
                logEvent("fail to load", "INTERNAL_ERROR-"+errorDescription);

                AdMobMediation.loaded_network_banner = null;

                // Each SDK error code is mapped to an AdRequest error code. Codes not listed fall
                // through to the default and become ERROR_CODE_INTERNAL_ERROR, the same as 1005 to
                // 1011.
                switch (errorCode) {
                    case 1001:
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                        break;
                    case 1002:
                    case 1003:
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
                        break;
                    case 1004:
                    case 1009:
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                        break;
                    case 1005:
                    case 1006:
                    case 1007:
                    case 1011:
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                        break;
                    default:
                        adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            if (adListener != null) {
                AdMobMediation.loaded_network_banner = "zaprads";

                logEvent("loaded", null);

                // The banner fills the parent's width and wraps its content's height before the
                // view is handed to AdMob.
                bannerAd.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                );
                adListener.onAdLoaded(bannerAd);

                // Uses the context stored by requestBannerAd.
                LoadEventTracker evt = new LoadEventTracker();
                evt.track(context);
            }
        }
    };

    @Override
    public void onDestroy() {
        // Nulling the field makes a second onDestroy call do nothing.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventListener, String serverParameter,
                                AdSize size, MediationAdRequest mediationConfig,
                                Bundle customEventExtra) {


        // Cleared before each request and set again to "zaprads" only in onAdLoaded, so the shared
        // field names a network only after a successful load.
        AdMobMediation.loaded_network_banner = null;
        ZaprLogger.LogLevel level = ZaprLogger.LogLevel.none;

        String adUnitId = null;
        String permissionRequest=null;
        String useInAppBrowser=null;
        String urlString=null;
        boolean enableLocationDetection=true;
        boolean enableTestMode=false;

        this.context = context;
        // Incremented once per request, before any event is logged, so every event of this request
        // carries the new priority.
        AdMobMediation.admob_calling_priority_banner++;

        adListener = customEventListener;

        if (!TextUtils.isEmpty(serverParameter)) {
            try {
                logEvent("initialize", null);

                JSONObject jsonObject = new JSONObject(serverParameter);

                // optBoolean returns false when the key is absent, which takes the killSdk branch.
                zaprEnabled = jsonObject.optBoolean("zapr_sdk");

                SdkController sdkController = new SdkController(context);

                sdkController.setTrackingEnabled(false);

                if(zaprEnabled){
                    // The static flag is shared with the rewarded adapter, so start() runs once
                    // across both until some adapter kills the SDK.
                    if(!ZaprRVAdapter.ZAPR_SDK_ON) {
                        NSDKUtils.log("e", "ZaprBannerAdapter :: Zapr start() called...");
                        sdkController.start();
                        ZaprRVAdapter.ZAPR_SDK_ON = true;
                    }
                    else {
                        NSDKUtils.log("e", "ZaprBannerAdapter :: Zapr start() already started...");
                    }
                }
                else {
                    NSDKUtils.log("e", "ZaprBannerAdapter :: Zapr killSdk() called...");
                    sdkController.killSdk();
                    ZaprRVAdapter.ZAPR_SDK_ON = false;
                }

                // optString returns an empty string for a missing key, which the isEmpty check
                // below treats as a failed configuration.
                adUnitId = jsonObject.optString("adUnitId");
                permissionRequest = jsonObject.optString("permissionRequest");
                useInAppBrowser = jsonObject.optString("useInAppBrowser");
                // The null fallback leaves urlString null when the key is absent, so
                // setAdServerUrl is skipped.
                urlString = jsonObject.optString("adServerUrl", null);
                String strLogLevel = jsonObject.optString("logLevel", "verbose");
                enableTestMode = jsonObject.optBoolean("testAds", false);
                enableLocationDetection = jsonObject.optBoolean("detectLocation", true);

                if (!TextUtils.isEmpty(strLogLevel)) {
                    // valueOf throws IllegalArgumentException for an unknown name. Because
                    // adUnitId is already read at that point, the request still goes ahead with
                    // log level none after "fail to initialize" is logged.
                    level = ZaprLogger.LogLevel.valueOf(strLogLevel);
                }

                NSDKUtils.log("e", "ZaprBannerAdapter :: zapr_sdk - "+zaprEnabled);
                NSDKUtils.log("e", "ZaprBannerAdapter :: adUnitId - "+adUnitId);
            } catch (JSONException | IllegalArgumentException | NullPointerException exception) {
                exception.printStackTrace();
                logEvent("fail to initialize", "ADAPTER_CONFIGURATION_ERROR");
                ZaprLogger.error(TAG, "Error while parsing serverParameter string received from adMob. ServerParameter string received: " + serverParameter);
            }
        }
        else {
            if (adListener != null) {
                logEvent("fail to initialize", null);
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }
        }

        // Also reached after an empty serverParameter, because adUnitId then stays null.
        if(TextUtils.isEmpty(adUnitId)){

            if (adListener != null) {
                logEvent("fail to initialize", null);
                adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
            }

        } else {

            bannerAd = new ZaprBannerAd(context);
            ZaprLogger.setLogLevel(level);
            bannerAd.setAdUnitId(adUnitId);
            bannerAd.setLocationDetectionEnabled(enableLocationDetection);
            bannerAd.setTestModeEnabled(enableTestMode);

            if (urlString != null) {
                bannerAd.setAdServerUrl(urlString);
            }

            bannerAd.setBannerAdEventListener(bannerEventListener);

            bannerAd.setTestModeEnabled(mediationConfig.isTesting());

            // The birth year is passed through setCode and the gender letter through setMessage.
            ErrorInfo userInfo = new ErrorInfo();
            if(mediationConfig.getBirthday()!=null) {
                Calendar myCal = Calendar.getInstance();
                myCal.setTime(mediationConfig.getBirthday());
                userInfo.setCode(myCal.get(Calendar.YEAR));
            }

            // Any other gender value leaves the message unset.
            switch(mediationConfig.getGender()){
                case AdRequest.GENDER_MALE:
                    userInfo.setMessage("M");
                    break;
                case AdRequest.GENDER_FEMALE:
                    userInfo.setMessage("F");
                    break;
            }
            bannerAd.setUserInfo(userInfo);

            // Anything but "false" (after trimming and lowercasing) enables the setting. For
            // example, " FALSE " disables it, while an empty or missing value enables it.
            if (TextUtils.isEmpty(permissionRequest) || !TextUtils.equals(permissionRequest.trim().toLowerCase(), "false")) {
                bannerAd.setRequestForPermissionsEnabled(true);
            } else {
                bannerAd.setRequestForPermissionsEnabled(false);
            }
            bannerAd.setRequestForPermissionsEnabled(false);

            // Same rule as for permissionRequest: only the value "false", ignoring case and
            // surrounding spaces, turns the in-app browser off.
            if (TextUtils.isEmpty(useInAppBrowser) || !TextUtils.equals(useInAppBrowser.trim().toLowerCase(), "false")) {
                bannerAd.setUseInAppBrowser(true);
            } else {
                bannerAd.setUseInAppBrowser(false);
            }

            // Logged just before loadAd so that requestStartMillis is the base for the "loaded" or
            // "fail to load" timing that follows.
            logEvent("requested", null);
            bannerAd.loadAd();
        }
    }

}
