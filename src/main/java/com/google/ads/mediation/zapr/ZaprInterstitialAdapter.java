/*
 * Connects an AdMob custom-event interstitial request to a ZaprInterstitialAd.
 * requestInterstitialAd parses the JSON server parameter, starts or stops the SDK through
 * SdkController, then configures and loads the ad; showInterstitial displays it. The inner
 * InterstitialAdEventListener passes SDK callbacks on to the AdMob listener and translates
 * load-failure codes. Each step is sent through reportEvent, which builds a funnel-event map timed
 * from the request and show moments. Showing relies on a request having run first, because the
 * listener, context, ad and request timestamp are all set there; static fields on
 * NSDKAdMob.AdMobMediation and ZaprRVAdapter are shared with other code.
 */
package com.google.ads.mediation.zapr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKUtils;
import com.zalteza.zapr.bannersdk.InterstitialAdEventListener;
import com.zalteza.zapr.bannersdk.InterstitialShowHandler;
import com.zalteza.zapr.bannersdk.ZaprInterstitialAd;

import sdk.lifecycle.SdkController;
import app.inappbrowser.ZaprLogger;
import app.model2.ErrorInfo;

import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

// AdMob custom-event interstitial adapter backed by the Zapr SDK
public class ZaprInterstitialAdapter implements CustomEventInterstitial {
    /**
     * Used as the tag when a server parameter cannot be parsed.
     */
    private static final String logTag = ZaprInterstitialAdapter.class.getSimpleName();
    /**
     * Holds the "zapr_sdk" flag from the most recent server parameter and decides whether the SDK
     * is started or killed.
     */
    private boolean zaprSdkEnabled = false;

    // Zapr interstitial ad instance
    private ZaprInterstitialAd bannerAd;
    /**
     * Set by requestInterstitialAd; until then every SDK callback below is dropped, because each
     * one first checks it for null.
     */
    private CustomEventInterstitialListener mediationListener;
    private InterstitialAdEventListener interstitialListener;
    /**
     * Kept from the last request so showInterstitial can pass it to InterstitialShowHandler.
     */
    private Context context;

    /**
     * requestStartMillis is stamped by the "requested" event, and every later event measures its
     * action_time from it, so load, click and close times are all relative to the request.
     */
    long actionElapsedMillis = 0, requestStartMillis = 0;
    private String actionTimeSeconds = null;
    /**
     * Stamped by the "show_interstitial" event; "closed" subtracts it to get ad_time.
     */
    long showStartMillis = 0;
    long adTimeSeconds = 0;

    /**
     * Reused by every reportEvent call, which clears it and fills it again, so it only ever holds
     * the latest event.
     */
    HashMap<String, String> funnelParams = new HashMap<>();

    public ZaprInterstitialAdapter() {
        interstitialListener = new InterstitialAdEventListener() {

            @Override
            public void onAdStarted() {
                if (mediationListener != null) {
                    reportEvent("started", null);
                    mediationListener.onAdOpened();
                }
            }

            @Override
            public void onAdClosed() {
                if (mediationListener != null) {
                    reportEvent("closed", null);
                    mediationListener.onAdClosed();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode, String errorMessage) {
                if (mediationListener != null) {
                    // Clears the shared loaded-network marker so other code does not treat this
                    // network as holding a loaded interstitial.
                    NSDKAdMob.AdMobMediation.loaded_network_interstitial=null;

                    // Map Zapr error codes to AdMob error codes
                    switch (errorCode) {
                        case 1002:
                        case 1003:
                            reportEvent("fail to load", "NETWORK_TIMEOUT");
                            mediationListener.onAdFailedToLoad(2);
                            break;

                        case 1001:
                            reportEvent("fail to load", "NETWORK_NO_FILL");
                            mediationListener.onAdFailedToLoad(3);
                            break;

                        case 1005:
                        case 1006:
                        case 1007:
                        case 1011:
                            reportEvent("fail to load", "INTERNAL_ERROR");
                            mediationListener.onAdFailedToLoad(0);
                            break;

                        case 1004:
                        case 1009:
                            reportEvent("fail to load", "NETWORK_INVALID_STATE");
                            mediationListener.onAdFailedToLoad(1);
                            break;
                        default:
                            reportEvent("fail to load", "INTERNAL_ERROR");
                            mediationListener.onAdFailedToLoad(0);
                    }
                }
            }

            @Override
            public void onAdClicked() {
                if (mediationListener != null) {
                    reportEvent("clicked", null);
                    mediationListener.onAdClicked();
                }
            }

            @Override
            public void onAdLoaded() {
                if (mediationListener != null) {
                    // Marks this network as the one that filled the interstitial before AdMob is
                    // told the ad loaded.
                    NSDKAdMob.AdMobMediation.loaded_network_interstitial="zaprads";

                    reportEvent("loaded", null);

                    mediationListener.onAdLoaded();
                }
            }
        };
    }

    /**
     * Sends one funnel event for the named action. Timing example: a request made 15,400 ms after
     * admob_init_time gives action_time "15"; a load 2,300 ms later gives "2". Integer division
     * drops the fraction.
     */
    private void reportEvent(String action, String error_msg) {
        if(funnelParams.size() > 0) {
            funnelParams.clear();
        }

        funnelParams.put("ad_network", "zaprads");
        funnelParams.put("ad_type", "interstitial");
        funnelParams.put("action", action);

        actionTimeSeconds = null;
        if (action.equalsIgnoreCase("requested")) {
            requestStartMillis = System.currentTimeMillis();
            actionTimeSeconds = requestStartMillis - NSDKAdMob.AdMobMediation.admob_init_time + "";
            actionTimeSeconds = (Long.parseLong(actionTimeSeconds) / 1000) + "";
        } else {
            actionElapsedMillis = System.currentTimeMillis() - requestStartMillis;
            actionTimeSeconds = (actionElapsedMillis / 1000) + "";
        }
        if(actionTimeSeconds != null && !actionTimeSeconds.isEmpty()) {
            funnelParams.put("action_time", actionTimeSeconds);
        }

        // Comparisons ignore case, so an action's timing branch depends only on its spelling.
        if (action.equalsIgnoreCase("show_interstitial")) {
            showStartMillis = System.currentTimeMillis();
        }
        if (action.equalsIgnoreCase("closed")) {
            // Example: closing 12,700 ms after show gives ad_time "12".
            adTimeSeconds = (System.currentTimeMillis() - showStartMillis) / 1000;
            funnelParams.put("ad_time", adTimeSeconds + "");
        }
        if (error_msg != null && !error_msg.isEmpty()) {
            funnelParams.put("error_msg", error_msg);
        }

        funnelParams.put("admob_priority", NSDKAdMob.AdMobMediation.admob_calling_priority_interstitial + "");

        // Load-phase actions use the spot index as it stands. Show-phase actions (show, started,
        // clicked, closed) report the index minus one and the spot name, so with
        // spot_index_interstitial at 3 they send "2".
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {
            funnelParams.put("spot_index", NSDKAdMob.AdMobMediation.spot_index_interstitial + "");
            NSDKUtils.log("e", "NETWORK_TAG - zaprads, ad_type: interstitial, action: " + action + ", aTime: " + actionTimeSeconds + ", eMsg: " + error_msg + ", sIndex: " + (NSDKAdMob.AdMobMediation.spot_index_interstitial) + ", adTime: " + adTimeSeconds);
        } else {
            funnelParams.put("spot_name", NSDKAdMob.AdMobMediation.SPOT_NAME);
            funnelParams.put("spot_index", (NSDKAdMob.AdMobMediation.spot_index_interstitial -1) + "");
            NSDKUtils.log("e", "NETWORK_TAG - zaprads, ad_type: interstitial, action: " + action + ", aTime: " + actionTimeSeconds + ", eMsg: " + error_msg + ", sIndex: " + (NSDKAdMob.AdMobMediation.spot_index_interstitial -1) + ", adTime: " + adTimeSeconds);

            if(action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                // The spot name is cleared once the ad ends, so the next show-phase event does not
                // carry it over.
                NSDKAdMob.AdMobMediation.SPOT_NAME = null;
            }
        }

        // The map is a field that the next reportEvent call clears and refills, so the background
        // thread logs a copy taken now.
        final HashMap<String, String> eventParams = new HashMap<>(funnelParams);
        new Thread() {
            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(eventParams);
            }
        }.start();
        // Reset so the log line of any later event that is not a close shows an ad time of 0.
        adTimeSeconds = 0;
    }

    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            // Releases the SDK ad; when no ad was created, because there was no request or no
            // adUnitId, nothing happens.
            bannerAd.destroy();
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener listener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
        // Reset before loading so an earlier fill is not reported while this request is pending.
        NSDKAdMob.AdMobMediation.loaded_network_interstitial=null;
        this.context = context;

        // Counts each interstitial request through this adapter; every funnel event sends the
        // running value as admob_priority.
        NSDKAdMob.AdMobMediation.admob_calling_priority_interstitial = NSDKAdMob.AdMobMediation.admob_calling_priority_interstitial + 1;

        String permRequestStr = null, adUnitId = null, useInAppBrowserStr = null, adServerUrl = null, logLevelStr = null;
        boolean isTestModeEnabled = false;
        boolean isLocationDectionEnabled = true;
        this.mediationListener = listener;
        ZaprLogger.LogLevel logLevel = ZaprLogger.LogLevel.none;


        if (!TextUtils.isEmpty(serverParameter)) {
            try {
                // Sent before parsing, so "initialize" is logged even when the JSON turns out to
                // be invalid.
                reportEvent("initialize", null);

                final JSONObject json = new JSONObject(serverParameter);
                zaprSdkEnabled = json.optBoolean("zapr_sdk");

                SdkController sdkController = new SdkController(context);
                // Tracking is turned off on every request, before the SDK is either started or
                // killed.
                sdkController.setTrackingEnabled(false);

                if(!zaprSdkEnabled){
                    NSDKUtils.log("e","ZaprInterstitialAdapter :: Zapr killSdk() called...");
                    sdkController.killSdk();
                    ZaprRVAdapter.ZAPR_SDK_ON=false;
                }else{
                    // ZAPR_SDK_ON is shared with ZaprRVAdapter, so start() runs once across both
                    // adapters until a request with zapr_sdk false kills the SDK and clears the
                    // flag.
                    if(!ZaprRVAdapter.ZAPR_SDK_ON) {
                        NSDKUtils.log("e","ZaprInterstitialAdapter :: Zapr start() called...");
                        sdkController.start();
                        ZaprRVAdapter.ZAPR_SDK_ON=true;
                    }else{
                        NSDKUtils.log("e","ZaprInterstitialAdapter :: Zapr start() already started...");
                    }
                }


                adUnitId = json.optString("adUnitId");
                permRequestStr = json.optString("permissionRequest");
                useInAppBrowserStr = json.optString("useInAppBrowser");
                //Default adServerUrl is null as optString will populate our defaultValue if the key is not found.
                adServerUrl = json.optString("adServerUrl", null);
                logLevelStr = json.optString("logLevel", "verbose");
                isTestModeEnabled = json.optBoolean("testAds", false);
                isLocationDectionEnabled = json.optBoolean("detectLocation", false);

                if (!TextUtils.isEmpty(logLevelStr))
                    logLevel = ZaprLogger.LogLevel.valueOf(logLevelStr);

                NSDKUtils.log("e","ZaprInterstitialAdapter :: zapr_sdk - "+zaprSdkEnabled);
                NSDKUtils.log("e","ZaprInterstitialAdapter :: adUnitId - "+adUnitId);
                NSDKUtils.log("e","ZaprInterstitialAdapter :: permRequestStr - "+permRequestStr);
                NSDKUtils.log("e","ZaprInterstitialAdapter :: useInAppBrowserStr - "+useInAppBrowserStr);
                NSDKUtils.log("e", "ZaprInterstitialAdapter :: adServerUrl - " + adServerUrl);
                NSDKUtils.log("e", "ZaprInterstitialAdapter :: logLevelStr - " + logLevelStr);
                NSDKUtils.log("e", "ZaprInterstitialAdapter :: isTestModeEnabled - " + isTestModeEnabled);
                NSDKUtils.log("e", "ZaprInterstitialAdapter :: isLocationDectionEnabled - " + isLocationDectionEnabled);
            } catch (JSONException | IllegalArgumentException | NullPointerException exception) {
                exception.printStackTrace();
                reportEvent("fail to initialize", "ADAPTER_CONFIGURATION_ERROR");
                ZaprLogger.error(logTag, "Error while parsing serverParameter string received from adMob. ServerParameter string received: " + serverParameter);
            }
        } else {
            // An empty server parameter leaves adUnitId null, so the adUnitId check below also
            // reports a failure.
            if (mediationListener != null){
                reportEvent("fail to initialize", null);
                mediationListener.onAdFailedToLoad(0);
            }
        }

        // Make sure we at least have an adUnitId.
        if (TextUtils.isEmpty(adUnitId)) {
            if (mediationListener != null){
                reportEvent("fail to initialize", null);
                mediationListener.onAdFailedToLoad(0);
            }
        } else {
            // A new ad object is made for each request, replacing the field that showInterstitial
            // and onDestroy use.
            bannerAd = new ZaprInterstitialAd(context);
            ZaprLogger.setLogLevel(logLevel);
            bannerAd.setAdUnitId(adUnitId);

            bannerAd.setTestModeEnabled(isTestModeEnabled);
            bannerAd.setLocationDetectionEnabled(isLocationDectionEnabled);


            // Only override the ad server URL when one was configured.
            if (adServerUrl != null)
                bannerAd.setAdServerUrl(adServerUrl);

            bannerAd.setInterstitialAdEventListener(interstitialListener);

            // Called after the server's testAds value, so the AdMob request's testing flag is the
            // last value given to the ad.
            bannerAd.setTestModeEnabled(mediationAdRequest.isTesting());

            // Pass the birth year and gender from the AdMob request to the Zapr SDK
            ErrorInfo errorInfo = new ErrorInfo();
            // Only the year is kept: a birthday in May 1990 sends 1990 through setCode.
            if (mediationAdRequest.getBirthday() != null) {
                Calendar cal = Calendar.getInstance();
                cal.setTime(mediationAdRequest.getBirthday());
                errorInfo.setCode(cal.get(Calendar.YEAR));
            }

            // AdMob's gender constants are 1 for male and 2 for female; unknown or any other value
            // leaves the message unset.
            switch (mediationAdRequest.getGender()) {
                case 1:
                    errorInfo.setMessage("M");
                    break;
                case 2:
                    errorInfo.setMessage("F");
                    break;
            }

            bannerAd.setUserInfo(errorInfo);

            if (!TextUtils.isEmpty(permRequestStr) && TextUtils.equals(permRequestStr.trim().toLowerCase(), "false"))
                bannerAd.setRequestForPermissionsEnabled(false);
            else
                bannerAd.setRequestForPermissionsEnabled(true);

            // Permission requests are always disabled, overriding the value set above.
            bannerAd.setRequestForPermissionsEnabled(false);

            // Only the text "false", after trimming and ignoring case, turns the in-app browser
            // off; " FALSE " disables it, while a missing key or any other value enables it.
            if (!TextUtils.isEmpty(useInAppBrowserStr) && TextUtils.equals(useInAppBrowserStr.trim().toLowerCase(), "false"))
                bannerAd.setUseInAppBrowser(false);
            else
                bannerAd.setUseInAppBrowser(true);

            // Reported just before loadAd so requestStartMillis is set before any SDK callback
            // measures elapsed time from it.
            reportEvent("requested", null);
            bannerAd.loadAd();
        }
    }

    @Override
    public void showInterstitial() {
        // Does nothing if no ad was created, as when the request had no adUnitId.
        if (bannerAd != null) {
            // Reported before showAd so showStartMillis is set before the "started" and "closed"
            // callbacks can fire.
            reportEvent("show_interstitial", null);

            bannerAd.showAd();

            new InterstitialShowHandler().handle(context);
        }
    }
}
