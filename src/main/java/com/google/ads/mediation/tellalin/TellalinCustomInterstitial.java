/*
 * Bridges an AdMob custom-event interstitial request to the Tellalin SDK: requestInterstitialAd
 * checks the server parameters, registers this object as both Tellalin delegates and caches a
 * non-rewarded video, and a failed video cache starts an interstitial cache instead. Tellalin
 * callbacks record which kind is ready in cachedAdType, and showInterstitial reads it to choose
 * the video or the interstitial show call. Load, open and close outcomes are posted to the main
 * looper and forwarded to the stored mediation listener. Most steps also pass through
 * sendFunnelEvent, which times each action from the last "requested" event, reads shared NSDKAdMob
 * mediation state and hands a copy of its parameters to a background thread. requestInterstitialAd
 * must run before showInterstitial, because it stores the context that the consent lookup in
 * showInterstitial uses.
 */
package com.google.ads.mediation.tellalin;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKUtils;
import com.tellalin.TellalinAds;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Adapter that asks Tellalin for a non-rewarded video first and falls back to a non-rewarded
 * interstitial. It reports each step to the mediation listener and to the funnel log. One instance
 * serves both delegates, so the Tellalin SDK sends video and interstitial callbacks here.
 */
public class TellalinCustomInterstitial implements CustomEventInterstitial, TellalinAds.Interstitial.InterstitialDelegate, TellalinAds.VideoAd.VideoAdDelegate {


    /**
     * Assigned only after the parameters pass validation in requestInterstitialAd; while it is
     * null, the callbacks that post to the main looper skip both the listener call and the funnel
     * event sent with it.
     */
    private CustomEventInterstitialListener mediationListener = null;
    /**
     * Saved at request time and reused by showInterstitial for the consent lookup, so a show
     * depends on an earlier request.
     */
    private Context context;
    //0 = nothing cached, 1 = video cached, 2 = interstitial cached
    private int cachedAdType = 0;

    //Adunit parameters used to cache the ad from Tellalin
    private String screenName = "Default";
    /**
     * appId and secretKey stay empty unless the server parameters supply them, and an empty value
     * aborts the request.
     */
    private String appId = "";
    private String secretKey = "";
    private String thirdPartyUserId = "12345";
    /**
     * Defaults to true, so debug logging is on when the server omits TELLALIN_DEBUG or when
     * parsing fails.
     */
    private boolean debugEnabled = true;

    /**
     * Milliseconds from the last "requested" event to the current action, reported in whole
     * seconds.
     */
    long elapsedSinceRequest = 0l;
    long requestStartTime = 0l;
    private String actionTime = null;
    /**
     * showStartTime is stamped by the show_interstitial event, and adDisplayTime is computed from
     * it only for closed, then reset to zero at the end of every event.
     */
    long showStartTime = 0l, adDisplayTime = 0l;

    /**
     * Reused for every event; sendFunnelEvent clears and refills it while holding the object lock.
     */
    HashMap<String, String> logParams = new HashMap<String, String>();

    /**
     * Builds and sends one funnel event. logParams is a single shared map that is cleared at the
     * start of every call. The background thread reads a snapshot of that map.
     */
    private synchronized void sendFunnelEvent(String action, String errorMsg) {
        // Clearing first keeps keys from an earlier event, such as error_msg or ad_time, out of
        // this one.
        if (logParams.size() > 0)
            logParams.clear();

        logParams.put("ad_network", "tellalin");
        logParams.put("ad_type", "interstitial");
        logParams.put("action", action);

        actionTime = null;
        // A request is timed from the SDK init time: init at 10,000 ms and request at 13,700 ms
        // logs "3", because integer division drops the fraction.
        if (action.equalsIgnoreCase("requested")) {
            requestStartTime = System.currentTimeMillis();
            actionTime = (requestStartTime - NSDKAdMob.AdMobMediation.admob_init_time) / 1000 + "";
        } else {
            // Every other action is timed from the last request; before any request,
            // requestStartTime is 0, so the value is the full epoch time in seconds.
            elapsedSinceRequest = System.currentTimeMillis() - requestStartTime;
            actionTime = elapsedSinceRequest / 1000 + "";
        }
        if(actionTime != null && !actionTime.isEmpty())
            logParams.put("action_time", actionTime);

        if (action.equalsIgnoreCase("show_interstitial")) {
            showStartTime = System.currentTimeMillis();
        }

        if(action.equalsIgnoreCase("closed")) {
            // Whole seconds on screen: shown at 50,000 ms and closed at 57,900 ms gives 7.
            adDisplayTime = (System.currentTimeMillis() - showStartTime)/1000;
            logParams.put("ad_time", ""+adDisplayTime);
        }

        if (errorMsg != null && !errorMsg.isEmpty())
            logParams.put("error_msg", errorMsg);

        // The priority counter goes up once per requestInterstitialAd call, failed calls included.
        logParams.put("admob_priority", "" + NSDKAdMob.AdMobMediation.admob_calling_priority_interstitial);

        // Initialization and load events log the current spot index, while show-time events log
        // the index minus one plus the spot name; with an index of 4, loaded logs 4 and clicked
        // logs 3.
        if(action.equalsIgnoreCase("initialize") ||
                action.equalsIgnoreCase("fail to initialize") || action.equalsIgnoreCase("requested") ||
                action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {
            logParams.put("spot_index", ""+NSDKAdMob.AdMobMediation.spot_index_interstitial);

            NSDKUtils.log("e", "NETWORK_TAG - tellalin, ad_type: interstitial, action: "+action+", aTime: "+ actionTime +", eMsg: "+ errorMsg +", " +
                    "sIndex: "+ NSDKAdMob.AdMobMediation.spot_index_interstitial
                    +", adTime: "+adDisplayTime);

        } else {
            logParams.put("spot_name", NSDKAdMob.AdMobMediation.SPOT_NAME);
            logParams.put("spot_index", ""+(NSDKAdMob.AdMobMediation.spot_index_interstitial -1));

            NSDKUtils.log("e", "NETWORK_TAG - tellalin, ad_type: interstitial, action: "+action+", aTime: "+ actionTime +", eMsg: "+ errorMsg +", " +
                    "sIndex: "+ (NSDKAdMob.AdMobMediation.spot_index_interstitial -1)+", adTime: "+adDisplayTime);

            // After closed or gratify the shared SPOT_NAME is set to null, so later show-time
            // events log no spot name unless something sets it again.
            if(action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                NSDKAdMob.AdMobMediation.SPOT_NAME = null;
            }
        }

        //Log the funnel event on a background thread
        final HashMap<String, String> paramsSnapshot = new HashMap<String, String>(logParams);
        // The copy gives the worker thread fixed values even when the next call clears logParams.
        Thread t = new Thread() {
            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(paramsSnapshot);
            }
        };
        t.start();
        // Reset so the adTime in the debug log is zero for every event except closed, which
        // computes it just before logging.
        adDisplayTime = 0l;
    }

    /**
     * Nothing to do per lifecycle step; caching and showing go through Tellalin's static API.
     */
    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    /**
     * Entry point for each mediation request. It parses server parameters, configures Tellalin and
     * starts caching a video. Only appId and secretKey are mandatory.
     */
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener mediationListener, String serverParameterString, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {

        try {
            // Clears the network name left by an earlier load; a successful cache callback sets it
            // back to "tellalin".
            NSDKAdMob.AdMobMediation.loaded_network_interstitial = null;
            // Incremented before validation, so requests that abort still advance the counter.
            NSDKAdMob.AdMobMediation.admob_calling_priority_interstitial = NSDKAdMob.AdMobMediation.admob_calling_priority_interstitial + 1;

            //Get the required parameters for the adunit to get the ad from Tellalin
            if (!TextUtils.isEmpty(serverParameterString)) {
                // A malformed string throws here and lands in the catch, leaving the fields at the
                // values they held before.
                JSONObject serverParamsObj = new JSONObject(serverParameterString);

                // Missing keys fall back to the same defaults the fields start with; trimming
                // turns whitespace-only ids into empty strings, which fail the check below.
                screenName = serverParamsObj.optString("TELLALIN_SCREEN_NAME", "Default").trim();
                appId = serverParamsObj.optString("TELLALIN_APP_ID", "").trim();
                secretKey = serverParamsObj.optString("TELLALIN_SEC_KEY", "").trim();
                thirdPartyUserId = serverParamsObj.optString("TELLALIN_THIRD_PARTY_USERID", "12345").trim();
                debugEnabled = serverParamsObj.optBoolean("TELLALIN_DEBUG", true);
            }
        } catch (Throwable t) {
            // Uses the debugEnabled value from before this parse, because the throw happens before
            // TELLALIN_DEBUG is read.
            if (debugEnabled)
                NSDKUtils.log("e", "TellalinCustomInterstitial :: Failed to parse server parameters: " + serverParameterString);

            // Execution continues after this event; the empty-field check below decides whether
            // the request aborts.
            sendFunnelEvent("fail to initialize", null);
        }

        //if any of the parameters are missing
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)){

            if (debugEnabled)
                NSDKUtils.log("e", "TellalinCustomInterstitial :: Invalid details. Abort request");

            sendFunnelEvent("fail to initialize", null);
            // The listener is called directly and the method returns before storing it, so
            // Tellalin callbacks that arrive afterwards skip the listener.
            mediationListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        if (debugEnabled)
            NSDKUtils.log("e", "TellalinCustomInterstitial :: Request Interstitial from wrapper");

        this.mediationListener = mediationListener;
        // Stamps requestStartTime, which every later action_time is measured from.
        sendFunnelEvent("requested", null);

        //Set all the required settings for Tellalin
        TellalinAds.setTellalinConfig(appId, secretKey, (Activity) context);
        // The context must be an Activity for the cast above; any other Context type throws
        // ClassCastException.
        TellalinAds.setThirdPartyUserId(thirdPartyUserId);
        TellalinAds.Debugging.shouldDebug(context, debugEnabled);
        // Both delegates point here before caching because a failed video cache switches to an
        // interstitial cache, and that path reports through the interstitial callbacks.
        TellalinAds.Interstitial.setDelegate(this);
        TellalinAds.VideoAd.setDelegate(this);

        this.context = context;

        // Only the two explicit consent statuses set Tellalin consent. For any other status, Tellalin
        // keeps whatever consent it had before.
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        if(ConsentStatus.NON_PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(false);
            TellalinAds.setDataAccessConsent(consentInfo);
        } else if(ConsentStatus.PERSONALIZED == consentStatus){
            TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(true);
            TellalinAds.setDataAccessConsent(consentInfo);
        }

        //Cache the ad from Tellalin
        TellalinAds.VideoAd.cacheNonRewarded(screenName);
    }

    /**
     * Chooses the ad by cachedAdType: 1 shows the video, while 0 and 2 both call the interstitial
     * show, so a show with nothing cached still goes to Tellalin's interstitial.
     */
    @Override
    public void showInterstitial() {

        if (debugEnabled)
            NSDKUtils.log("e", "TellalinCustomInterstitial :: Show Interstitial from wrapper");

        // The video and interstitial delegates and consent are set again before showing, in case
        // another instance reassigned them since the request.
        TellalinAds.VideoAd.setDelegate(this);
        TellalinAds.Interstitial.setDelegate(this);
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        if(ConsentStatus.NON_PERSONALIZED == consentStatus) {
            TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(false);
            TellalinAds.setDataAccessConsent(consentInfo);
        } else if(ConsentStatus.PERSONALIZED == consentStatus){
            TellalinAds.ConsentInfo consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(true);
            TellalinAds.setDataAccessConsent(consentInfo);
        }

        //Show the cached video, otherwise the interstitial
        if (cachedAdType == 1) {
            // The kind shown travels in the error_msg field, and this event stamps showStartTime
            // for the ad_time of the later closed event.
            sendFunnelEvent("show_interstitial", "video");
            TellalinAds.VideoAd.showNonRewarded(screenName);

        } else {
            sendFunnelEvent("show_interstitial", "interstitial");
            TellalinAds.Interstitial.showNonRewarded(screenName);
        }
    }

    //Called when the caching of Interstitial is successful
    @Override
    public void interstitialCachingCompleted(String adViewId, boolean interstitialAvailable, double adPrice) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Interstitial cached");

        if (mediationListener != null) {

            // Listener calls are posted to the main looper because Tellalin callbacks may arrive on
            // another thread. cachedAdType below is assigned on the callback thread, before the
            // posted runnable runs.
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Records Tellalin as the network that filled before the funnel event and
                    // listener run.
                    NSDKAdMob.AdMobMediation.loaded_network_interstitial = "tellalin";
                    sendFunnelEvent("loaded", null);
                    mediationListener.onAdLoaded();
                }
            });
        }
        // Set to 2 so showInterstitial takes the interstitial branch.
        cachedAdType = 2;
    }

    //Called if caching of Interstitial is failed
    @Override
    public void interstitialCachingFailed(String adViewId, boolean interstitialAvailable, final String error) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Interstitial caching failed " + error);

        if (mediationListener != null) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NSDKAdMob.AdMobMediation.loaded_network_interstitial = null;
                    sendFunnelEvent("fail to load", error);
                    mediationListener.onAdFailedToLoad(3);
                }
            });
        }
        cachedAdType = 0;
    }

    //Called if Interstitial rendering failed
    @Override
    public void interstitialFailedToShow(String adViewId, boolean interstitialAvailable, final String error) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Interstitial failed to show " + error);

        if (mediationListener != null) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendFunnelEvent("render_fail", "interstitialFailedToShow " + error);
                    // A render failure reaches the listener as a close.
                    mediationListener.onAdClosed();
                }
            });
        }
        // Resetting to 0 sends any later show without a new cache to the interstitial branch.
        cachedAdType = 0;
    }

    //Called when Interstitial rendering starts
    @Override
    public void interstitialDisplayed(String adViewId, boolean interstitialAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Interstitial displayed");

        if (mediationListener != null) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendFunnelEvent("started", null);
                    mediationListener.onAdOpened();
                }
            });
        }
    }

    //Called when user skipped the Interstitial
    @Override
    public void interstitialSkipped(String adViewId, boolean interstitialAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Interstitial skipped");

        // A skip clears the cached kind but leaves the listener alone; only the closed callbacks
        // call onAdClosed.
        cachedAdType = 0;

        sendFunnelEvent("skipped", null);
    }

    //Called when the user is gratified for the Interstitial
    @Override
    public void interstitialGratified(String adViewId, boolean interstitialAvailable, double adPrice) {

        // Gratify logs a show-time event and clears SPOT_NAME inside sendFunnelEvent; the listener
        // is not told.
        sendFunnelEvent("gratify", null);
    }

    //Called when user clicks on Interstitial
    @Override
    public void interstitialClicked(String adViewId, boolean interstitialAvailable) {
        // Logged whatever the value of debugEnabled, and the click is not forwarded to the
        // listener.
        NSDKUtils.log("e", "TellalinCustomInterstitial :: :: interstitialClicked");

        sendFunnelEvent("clicked", null);
    }

    //Called when Interstitial is completely hidden from screen
    @Override
    public void interstitialClosed(String adViewId, boolean interstitialAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Interstitial closed");

        if (mediationListener != null) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendFunnelEvent("closed", null);
                    mediationListener.onAdClosed();
                }
            });
        }
        cachedAdType = 0;
    }

    //Called when Interstitial is watched completely
    @Override
    public void interstitialCompleted(String adViewId, boolean interstitialAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Interstitial completed");

        // Completion is only logged; the listener is called when the interstitial closes.
        sendFunnelEvent("completed", null);
    }

    //Called when the caching of Video is successful
    @Override
    public void videoAdCachingCompleted(String adViewId, boolean videoAvailable, double adPrice) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Video caching completed");

        if (mediationListener != null) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    NSDKAdMob.AdMobMediation.loaded_network_interstitial = "tellalin";
                    sendFunnelEvent("loaded", null);
                    mediationListener.onAdLoaded();
                }
            });
        }
        // Set to 1 so showInterstitial plays the video.
        cachedAdType = 1;
    }

    //Called if caching of Video is failed; falls back to caching an Interstitial
    @Override
    public void videoAdCachingFailed(String adViewId, boolean videoAvailable, String error) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Video caching failed " + error);

        // The listener is not told here; it hears a failure only if the interstitial cache that
        // follows also fails, and otherwise it gets onAdLoaded from that cache.
        NSDKAdMob.AdMobMediation.loaded_network_interstitial = null;

        sendFunnelEvent("fail to load", error);

        // The interstitial is cached under the adViewId that Tellalin reported, not under the
        // screenName field.
        TellalinAds.Interstitial.cacheNonRewarded(adViewId);
    }

    @Override
    public void videoAdDisplayed(String adViewId, boolean videoAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Video displayed");

        if (mediationListener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendFunnelEvent("started", null);
                    mediationListener.onAdOpened();
                }
            });
        }
    }

    @Override
    public void videoAdFailedToShow(String adViewId, boolean videoAvailable, final String error) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: ideo failed to show " + error);

        if (mediationListener != null) {
            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Uses the same render_fail text prefix as the interstitial path, so the event
                    // text alone doesn't show which kind failed; the listener again sees a close.
                    sendFunnelEvent("render_fail", "interstitialFailedToShow " + error);
                    mediationListener.onAdClosed();
                }
            });
        }
        cachedAdType = 0;
    }

    @Override
    public void videoAdSkipped(String adViewId, boolean videoAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Video skipped");

        // As with the interstitial, a skip resets the cached kind without calling the listener.
        cachedAdType = 0;

        sendFunnelEvent("skipped", null);
    }

    @Override
    public void videoAdGratified(String adViewId, boolean videoAvailable, double adPrice) {
        // Logged whatever the value of debugEnabled; the gratify event also clears SPOT_NAME.
        NSDKUtils.log("e", "TellalinCustomInterstitial :: :: videoAdGratified");

        sendFunnelEvent("gratify", null);
    }

    @Override
    public void videoAdClicked(String adViewId, boolean videoAvailable) {
        NSDKUtils.log("e", "TellalinCustomInterstitial :: :: videoAdClicked");

        sendFunnelEvent("clicked", null);
    }

    @Override
    public void videoAdClosed(String adViewId, boolean videoAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Video closed");

        if (mediationListener != null) {

            final Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    sendFunnelEvent("closed", null);
                    mediationListener.onAdClosed();
                }
            });
        }
        // Resetting after the close means the next show needs a new cache to reach the video
        // branch.
        cachedAdType = 0;
    }

    @Override
    public void videoAdCompleted(String adViewId, boolean videoAvailable) {

        if (debugEnabled)
            NSDKUtils.log("i", "TellalinCustomInterstitial :: Video completed");

        // Completion is only logged; the listener waits for videoAdClosed.
        sendFunnelEvent("completed", null);
    }
}
