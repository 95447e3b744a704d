/*
 * Loads and shows an Inneractive fullscreen interstitial for an AdMob custom event and logs each
 * stage as a funnel event. requestInterstitialAd checks the server parameter, initializes the SDK
 * once, replaces any earlier spot and sends the request; its callbacks report a load or a failure
 * to the stored listener. showInterstitial, called after a load, attaches event and video
 * listeners and shows the ad in the stored context, which must be an Activity. reportFunnelEvent
 * runs at every stage and keeps timing fields between calls: the request stamp feeds later load
 * times, and the impression stamp feeds the closed event's duration. It also reads and updates
 * static counters and names in AdMobMediation.
 */
package com.google.ads.mediation.fyber;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.fyber.inneractive.sdk.external.InneractiveContentController;
import com.fyber.inneractive.sdk.external.InneractiveAdRequest;
import com.fyber.inneractive.sdk.external.InneractiveAdSpot;
import com.fyber.inneractive.sdk.external.InneractiveAdSpotManager;
import com.fyber.inneractive.sdk.external.InneractiveErrorCode;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenAdEventsListener;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenUnitController;
import com.fyber.inneractive.sdk.external.InneractiveFullscreenVideoContentController;
import com.fyber.inneractive.sdk.external.InneractiveMediationName;
import com.fyber.inneractive.sdk.external.InneractiveUnitController;
import com.fyber.inneractive.sdk.external.InneractiveUserConfig;
import com.fyber.inneractive.sdk.external.VideoContentListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.NSDKAdMob.AdMobMediation;
import com.nordedex.admobnsdk.utils.NSDKUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class FyberCustomInterstitialAdapter implements CustomEventInterstitial {

    /**
     * Mediation name set on every created spot; only ADMOB and DFP are accepted
     */
    private static InneractiveMediationName mediationName = InneractiveMediationName.ADMOB;
    /**
     * Saved by requestInterstitialAd and cast to Activity in showInterstitial, so a context that
     * is not an Activity makes show throw ClassCastException.
     */
    Context context;
    InneractiveAdSpot adSpot;
    /**
     * Saved on each request; both the load callbacks and the show-time listeners report through
     * it.
     */
    private CustomEventInterstitialListener listener;
    long elapsedSinceRequest = 0; // Time elapsed between ad request and its success/failure
    long requestStartTime = 0;
    // Funnel attributes
    private String actionTimeText = null; // Time string elapsed between ad request and its success/failure
    /**
     * showStartTime is stamped on "show_interstitial" or "started" and read on "closed".
     * adDuration holds that closed duration in seconds only while the event is being built.
     */
    long showStartTime = 0, adDuration = 0;
    /**
     * One map reused for every event; it is cleared and refilled on each call, and a copy of it is
     * what gets sent.
     */
    HashMap<String, String> funnelParams = new HashMap<>();


    /**
     * Builds and sends one funnel record for action, matching action names without regard to case.
     * For "requested" it stamps requestStartTime and reports whole seconds since
     * AdMobMediation.admob_init_time. Any other action reports whole seconds since the last
     * request; for example, a load 4500 ms after the request gives "4". errorMsg is added only
     * when it is non-empty.
     */
    private void reportFunnelEvent(String action, String errorMsg) {
        if (funnelParams.size() > 0) {
            funnelParams.clear();
        }
        funnelParams.put("ad_network", "fyber");
        funnelParams.put("ad_type", "interstitial");
        funnelParams.put("action", action);
        actionTimeText = null;
        if (action.equalsIgnoreCase("requested")) {
            requestStartTime = System.currentTimeMillis();
            actionTimeText = (requestStartTime - AdMobMediation.admob_init_time) / 1000 + "";
        } else {
            elapsedSinceRequest = System.currentTimeMillis() - requestStartTime;
            actionTimeText = elapsedSinceRequest / 1000 + "";
        }
        if (actionTimeText != null && !actionTimeText.isEmpty()) {
            funnelParams.put("action_time", actionTimeText);
        }

        // The impression handler reports "started", so ad_time on "closed" spans impression to
        // dismissal; for example, 32700 ms gives "32".
        if (action.equalsIgnoreCase("show_interstitial") || action.equalsIgnoreCase("started")) {
            showStartTime = System.currentTimeMillis();
        }

        if (action.equalsIgnoreCase("closed")) {
            adDuration = (System.currentTimeMillis() - showStartTime) / 1000;
            funnelParams.put("ad_time", adDuration + "");
        }

        if (errorMsg != null && !errorMsg.isEmpty()) {
            funnelParams.put("error_msg", errorMsg);
        }
        funnelParams.put("admob_priority", AdMobMediation.admob_calling_priority_interstitial + "");
        // Load-phase actions, including "fail to initialize", report the current
        // spot_index_interstitial. Show-phase actions report that index minus one, plus SPOT_NAME.
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") || action.equalsIgnoreCase("requested")
                || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {
            funnelParams.put("spot_index", AdMobMediation.spot_index_interstitial + "");
            NSDKUtils.log("e", "NETWORK_TAG - fyber, ad_type: interstitial, action: " + action + ", aTime: " + actionTimeText + ", eMsg: " + errorMsg + ", sIndex: "
                    + (AdMobMediation.spot_index_interstitial) + ", adTime: " + adDuration);
        } else {
            funnelParams.put("spot_name", AdMobMediation.SPOT_NAME);
            funnelParams.put("spot_index", (AdMobMediation.spot_index_interstitial - 1) + "");
            NSDKUtils.log("e", "NETWORK_TAG - fyber, ad_type: interstitial, action: " + action + ", aTime: " + actionTimeText + ", eMsg: " + errorMsg + ", sIndex: "
                    + (AdMobMediation.spot_index_interstitial - 1) + ", adTime: " + adDuration);
            // After "closed" or "gratify", SPOT_NAME is cleared, so later show-phase events carry
            // a null spot_name until it is set again.
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                AdMobMediation.SPOT_NAME = null;
            }
        }

        // The thread gets its own copy, so the next call's clear of funnelParams cannot change a
        // record that is still waiting to be sent.
        final HashMap<String, String> eventParams = new HashMap<>(funnelParams);
        (new Thread() {
            public void run() {
                NSDKAdMob.logFunnelEvent(eventParams);
            }
        }).start();

        // Reset so that the next event's log line shows adTime 0 unless that event is itself a
        // close.
        adDuration = 0;
    }

    /**
     * Default spot ID, used when the server parameter carries no spot ID
     */
    private static final String defaultSpotId = "Set_Your_Inneractive_Spot_Id";

    @Override
    public void onDestroy() {
        // With adSpot null, a later showInterstitial takes its not-ready branch instead of
        // showing.
        if (adSpot != null) {
            adSpot.destroy();
            adSpot = null;
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void requestInterstitialAd(final Context context, final CustomEventInterstitialListener listener,
                                      String serverParameter, MediationAdRequest mediationAdConfiguration,
                                      Bundle customEventExtrasBundle) {
        // Cleared at the start of every request, so the shared marker names fyber only after this
        // request loads.
        AdMobMediation.loaded_network_interstitial = null;

        // A mediation name other than ADMOB or DFP fails with code 1 and a "fail to load" event,
        // before any shared counter changes.
        if (mediationName == null || mediationName != InneractiveMediationName.ADMOB && mediationName != InneractiveMediationName.DFP) {
            NSDKUtils.log("e", "FyberCustomInterstitialAdapter :: - you must set mediation name");
            reportFunnelEvent("fail to load", "ERROR_CODE_INVALID_REQUEST");
            listener.onAdFailedToLoad(1);
            return;
        }

        JSONObject jsonObject = null;
        try {
            if (serverParameter != null) {
                jsonObject = new JSONObject(serverParameter);
            }
        }
        catch (Exception ignored) {
        }

        // Only use server parameter if it is available.
        String resultSpotId = null;
        String resultAppId = null;
        String resultKeywords = null;
        if (jsonObject != null) {
            resultSpotId = jsonObject.optString("spotID");
            // resultAppId stays null when there is no JSON and is empty for a missing key; either
            // value is passed unchanged to initialize.
            resultAppId = jsonObject.optString("appID");
            resultKeywords = jsonObject.optString("keywords");
            NSDKUtils.log("e", "FyberCustomInterstitialAdapter :: resultSpotId - " + resultSpotId);
            NSDKUtils.log("e", "FyberCustomInterstitialAdapter :: resultAppId - " + resultAppId);
            NSDKUtils.log("e", "FyberCustomInterstitialAdapter :: resultKeywords - " + resultKeywords);
        }

        if (TextUtils.isEmpty(resultSpotId)) {
            resultSpotId = defaultSpotId;
            if (TextUtils.isEmpty(resultSpotId)) {
                reportFunnelEvent("fail to load", "ERROR_CODE_INVALID_REQUEST");
                listener.onAdFailedToLoad(1);
                return;
            }
        }

        // Counted only for requests that pass validation; reportFunnelEvent sends this value as
        // admob_priority.
        AdMobMediation.admob_calling_priority_interstitial += 1;
        this.listener = listener;
        this.context = context;

        // Only the first request in the process initializes the SDK; later requests skip this
        // step, so their appID is not used.
        if (!InneractiveAdManager.wasInitialized()) {
            InneractiveAdManager.initialize(context, resultAppId);
        }
        reportFunnelEvent("initialize", null);

        // Request keywords come first, joined by commas, and server keywords are appended after
        // them; for example, {"a","b"} plus "c" gives "a,b,c".
        StringBuilder builder = new StringBuilder();
        if (mediationAdConfiguration != null) {
            Set<String> keywordsSet = mediationAdConfiguration.getKeywords();
            if (keywordsSet != null) {
                for (String keyword : keywordsSet) {
                    if (builder.length() > 0) {
                        builder.append(",");
                    }
                    builder.append(keyword);
                }
            }
        }

        String zipCode = null;
        if (customEventExtrasBundle != null) {
            zipCode = customEventExtrasBundle.getString("zipCode");
        }

        // The earlier spot is destroyed before it is replaced, so each adapter holds at most one
        // live spot.
        if (adSpot != null) {
            adSpot.destroy();
        }

        // Create a new spot
        adSpot = InneractiveAdSpotManager.get().createSpot();
        adSpot.setMediationName(mediationName);

        // Add an InneractiveFullscreenUnitController - this is how the spot is desired to be consumed.
        InneractiveFullscreenUnitController controller = new InneractiveFullscreenUnitController();
        adSpot.addUnitController(controller);

        //  Request an ad from the spot
        InneractiveAdRequest request = new InneractiveAdRequest(resultSpotId);

        InneractiveUserConfig userConfig = new InneractiveUserConfig().setZipCode(zipCode);

        request.setUserParams(userConfig);

        if (!TextUtils.isEmpty(resultKeywords)) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(resultKeywords);
        }
        if (builder.length() > 0) {
            request.setKeywords(builder.toString());
        }

        adSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            //Called after a successful ad request
            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot inneractiveAdSpot) {

                NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  Interstitial loaded successfully!");
                AdMobMediation.loaded_network_interstitial = "fyber";
                // The marker and the "loaded" event are set before onAdLoaded, so
                // loaded_network_interstitial already reads "fyber" when mediation hears of the
                // load.
                reportFunnelEvent("loaded", null);

                FyberCustomInterstitialAdapter.this.listener.onAdLoaded();
            }

            //Called after a failed ad request
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot inneractiveAdSpot, InneractiveErrorCode inneractiveErrorCode) {
                NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  Failed loading interstitial! with error: " + inneractiveErrorCode);
                // Connection errors and timeouts map to 2 ("ERROR_CODE_NETWORK_ERROR"), no fill to
                // 3 ("ERROR_CODE_NO_FILL"), and any other error to 0
                // ("ERROR_CODE_INTERNAL_ERROR"). The listener is told first, then the funnel.
                if (inneractiveErrorCode == InneractiveErrorCode.CONNECTION_ERROR || inneractiveErrorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    FyberCustomInterstitialAdapter.this.listener.onAdFailedToLoad(2);
                    reportFunnelEvent("fail to load", "ERROR_CODE_NETWORK_ERROR");
                } else if (inneractiveErrorCode == InneractiveErrorCode.NO_FILL) {
                    FyberCustomInterstitialAdapter.this.listener.onAdFailedToLoad(3);
                    reportFunnelEvent("fail to load", "ERROR_CODE_NO_FILL");
                } else {
                    FyberCustomInterstitialAdapter.this.listener.onAdFailedToLoad(0);
                    reportFunnelEvent("fail to load", "ERROR_CODE_INTERNAL_ERROR");
                }
                AdMobMediation.loaded_network_interstitial = null;
            }
        });

        //Make the request
        reportFunnelEvent("requested", null);
        adSpot.requestAd(request);
    }

    @Override
    public void showInterstitial() {
        // When the ad is missing or not ready, no ad is shown and "fail to initialize" is reported
        // with "INT Ad not ready".
        if (adSpot != null && adSpot.isReady()) {
            InneractiveFullscreenUnitController controller = (InneractiveFullscreenUnitController) adSpot.getSelectedUnitController();

            // set the ad events listener
            controller.setEventsListener(new InneractiveFullscreenAdEventsListener() {
                @Override
                public void onAdImpression(InneractiveAdSpot adSpot) {
                    // "started" stamps showStartTime, which the later "closed" event uses to
                    // compute ad_time.
                    reportFunnelEvent("started", null);
                    listener.onAdOpened();
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  onAdImpression");
                }

                @Override
                public void onAdClicked(InneractiveAdSpot adSpot) {
                    reportFunnelEvent("clicked", null);
                    listener.onAdClicked();
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  onAdClicked");
                }

                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot adSpot) {
                    reportFunnelEvent("game_exit", null);
                    listener.onAdLeftApplication();
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  onAdWillOpenExternalApp");
                }

                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot adSpot, InneractiveUnitController.AdDisplayError error) {
                    // A display error is logged as "fail to load" with the SDK message; the
                    // mediation listener is not called here.
                    reportFunnelEvent("fail to load", error.getMessage());
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  onAdEnteredErrorState - " + error.getMessage());
                }

                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot adSpot) {
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  onAdWillCloseInternalBrowser");
                }

                @Override
                public void onAdDismissed(InneractiveAdSpot adSpot) {
                    reportFunnelEvent("closed", null);
                    listener.onAdClosed();
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  onAdDismissed");
                }
            });

            // Handle video content
            InneractiveContentController<VideoContentListener> contentController = new InneractiveFullscreenVideoContentController();
            contentController.setEventsListener(new VideoContentListener() {
                @Override
                public void onProgress(int totalTime, int position) {
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  Interstitial: Got video content progress: total time = " + totalTime + " position = " + position);
                }

                @Override
                public void onCompleted() {
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  Interstitial: Got video content completed event");
                }

                @Override
                public void onPlayerError() {
                    NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  Interstitial: Got video content play error event");
                }
            });
            controller.addContentController(contentController);
            // The context saved by the last request must be an Activity for this cast to succeed.
            controller.show((Activity) context);
        } else {
            NSDKUtils.log("e", "FyberCustomInterstitialAdapter ::  The Interstitial ad is not ready yet.");
            reportFunnelEvent("fail to initialize", "INT Ad not ready");
        }

    }
}
