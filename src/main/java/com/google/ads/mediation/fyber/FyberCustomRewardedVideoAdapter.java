/*
 * Adapts the Inneractive rewarded-video SDK to the Google Mobile Ads rewarded mediation interface
 * and reports each step of the ad's life as a funnel event. The mediation layer calls initialize
 * first, which parses the server JSON into a spot ID, app ID and keywords, then loadAd, which
 * builds a fresh ad spot and request, then showVideo, which attaches event and video listeners and
 * shows the ad. SDK callbacks are forwarded to the stored listener, and trackEvent turns each one
 * into a parameter map logged on a background thread. Counters, spot name and index and the
 * loaded-network marker live as static state on NSDKAdMob.AdMobMediation and are shared with other
 * code.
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
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKUtils;

import java.util.HashMap;
import java.util.Set;

import org.json.JSONObject;

public class FyberCustomRewardedVideoAdapter implements MediationRewardedVideoAdAdapter {

    /**
     * Fallback spot ID used when the server JSON is missing, unparsable or has no non-empty
     * spotID.
     */
    private static String defaultSpotId = "Set_Your_Inneractive_Spot_Id";
    /**
     * Set once in the static block to ADMOB and given to every spot created in loadAd.
     */
    private static InneractiveMediationName mediationName;
    InneractiveAdSpot adSpot;
    Activity activity;
    /**
     * Comma-separated keywords gathered from the server JSON and from each ad request; they build
     * up across calls until onDestroy replaces the builder.
     */
    StringBuilder keywords = new StringBuilder();
    private String spotId, appId;
    private MediationRewardedVideoAdListener listener;
    private boolean rewardGiven = false;
    /**
     * requestTimeMillis is stamped by the "requested" event; every later event measures its
     * action_time against it.
     */
    long elapsedMillis = 0, requestTimeMillis = 0;
    private String actionTime = null;
    /**
     * showTimeMillis is stamped when playback starts; adDuration is derived from it on close or
     * reward and reset to 0 after each event.
     */
    long showTimeMillis = 0, adDuration = 0;
    /**
     * Reused for every event: cleared at the start of trackEvent and copied before being handed to
     * the logging thread.
     */
    HashMap<String, String> funnelParams = new HashMap<>();

    static {
        mediationName = InneractiveMediationName.ADMOB;
    }

    /**
     * Builds one funnel event for the given action, logs it, and sends a copy to
     * NSDKAdMob.logFunnelEvent on a new thread. The optional error message is included only when
     * non-empty.
     */
    private void trackEvent(String action, String eMsg) {
        if (funnelParams.size() > 0)
            funnelParams.clear();
        funnelParams.put("ad_network", "fyber");
        funnelParams.put("ad_type", "video");
        funnelParams.put("action", action);
        actionTime = null;
        // "requested" is timed from mediation init; e.g. init at 0 ms and request at 10,500 ms
        // gives action_time "10", since integer division truncates. Other actions are timed from
        // the last request, so a load 2,900 ms later gives "2".
        if(action.equalsIgnoreCase("requested")) {
            requestTimeMillis = System.currentTimeMillis();
            actionTime = "" + (requestTimeMillis - NSDKAdMob.AdMobMediation.admob_init_time) / 1000;
        } else {
            elapsedMillis = System.currentTimeMillis() - requestTimeMillis;
            actionTime = "" + elapsedMillis / 1000;
        }
        if (actionTime != null && !actionTime.isEmpty())
            funnelParams.put("action_time", actionTime);
        // The show time is recorded on "show_video" or "started", and "closed" and "gratify"
        // measure against it.
        if (action.equalsIgnoreCase("show_video") || action.equalsIgnoreCase("started")) {
            showTimeMillis = System.currentTimeMillis();
        }
        // Closing or rewarding reports seconds since the show stamp; e.g. impression then
        // dismissal 30,400 ms later gives ad_time "30".
        if(action.equalsIgnoreCase("closed") ||
                action.equalsIgnoreCase("gratify") ) {
            adDuration = (System.currentTimeMillis() - showTimeMillis) / 1000;
            funnelParams.put("ad_time", ""+adDuration);
        }
        if (eMsg != null && !eMsg.isEmpty())
            funnelParams.put("error_msg", eMsg);
        funnelParams.put("admob_priority",
                "" + NSDKAdMob.AdMobMediation.admob_calling_priority_video);

        // Setup and load actions report the current video spot index. Playback actions report the
        // index minus one plus the spot name, since by then the index is read as already pointing
        // at the next spot.
        if (action.equalsIgnoreCase("initialize")
                || action.equalsIgnoreCase("fail to initialize")
                || action.equalsIgnoreCase("requested")
                || action.equalsIgnoreCase("loaded")
                || action.equalsIgnoreCase("fail to load")) {
            funnelParams.put("spot_index", "" + (NSDKAdMob.AdMobMediation.spot_index_video));
            NSDKUtils.log("e", "NETWORK_TAG - fyber, ad_type: video, action: " + action
                    + ", aTime: " + actionTime
                    + ", eMsg: " + eMsg
                    + ", sIndex: " + (NSDKAdMob.AdMobMediation.spot_index_video)
                    + ", adTime: " + adDuration);
        } else {
            funnelParams.put("spot_name", NSDKAdMob.AdMobMediation.SPOT_NAME);
            funnelParams.put("spot_index", "" + (NSDKAdMob.AdMobMediation.spot_index_video - 1));
            NSDKUtils.log("e", "NETWORK_TAG - fyber, ad_type: video, action: " + action
                    + ", aTime: " + actionTime
                    + ", eMsg: " + eMsg
                    + ", sIndex: " + (NSDKAdMob.AdMobMediation.spot_index_video - 1)
                    + ", adTime: " + adDuration);
            // The spot name is cleared once the ad finishes, so later events do not carry it.
            if(action.equalsIgnoreCase("closed") ||
                    action.equalsIgnoreCase("gratify") ) {
                NSDKAdMob.AdMobMediation.SPOT_NAME = null;
            }
        }

        // A snapshot is needed because funnelParams is cleared and refilled by the next trackEvent
        // call, which may run before the thread reads it.
        final HashMap<String, String> eventParams = new HashMap<>(funnelParams);
        Thread th = new Thread() {
            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(eventParams);
            }
        };
        th.start();
        // Resetting here means only the close or reward event logs a non-zero ad time; the other
        // events log 0.
        adDuration = 0;
    }


    // Error codes passed to the listener: 0 internal error, 1 invalid request, 2 network error, 3 no fill
    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest, String uids, MediationRewardedVideoAdListener mediationRewardedVideoAdListener, Bundle serverParameters, Bundle mediationExtras) {

        // Because the static block sets the name to ADMOB, this check passes for the code shown;
        // otherwise initialization fails with the invalid-request code.
        if (mediationName == null || (mediationName != InneractiveMediationName.ADMOB && mediationName != InneractiveMediationName.DFP)) {
            NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter ::  - you must set mediation name");
            trackEvent("fail to load", "ERROR_CODE_INVALID_REQUEST");
            mediationRewardedVideoAdListener.onInitializationFailed(this, 1);
            return;
        }

        // The Activity is kept for showVideo, which hands it to the fullscreen controller.
        if (!(context instanceof Activity)) {
            NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: Inneractive SDK requires an Activity context to initialize");
            trackEvent("fail to load", "ERROR_CODE_INVALID_REQUEST");
            mediationRewardedVideoAdListener.onInitializationFailed(this, 1);
            return;
        }

        String parameter = serverParameters.getString("parameter");
        activity = (Activity) context;
        JSONObject parameterJsonObject = null;


        if (parameter != null) {
            try {
                // A malformed parameter leaves the JSON object null, so the defaults below apply.
                parameterJsonObject = new JSONObject(parameter);
            } catch (Exception e) {
                // malformed parameter: fall back to the defaults below
            }
        }
        String resultSpotId = null;
        String resultAppId = null;
        String resultKeywords = null;

        if (parameterJsonObject != null) {
            // optString yields an empty string for missing keys, which the TextUtils.isEmpty
            // checks below treat like null.
            resultSpotId = parameterJsonObject.optString("spotID");
            resultAppId = parameterJsonObject.optString("appID");
            resultKeywords = parameterJsonObject.optString("keywords");
            NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: resultSpotId - " + resultSpotId);
            NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: resultAppId - " + resultAppId);
            NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: resultKeywords - " + resultKeywords);
        }

        if (TextUtils.isEmpty(resultSpotId)) {
            resultSpotId = defaultSpotId;
            // Only reachable if the fallback spot ID is itself empty; the failure is then reported
            // as an invalid request.
            if (TextUtils.isEmpty(resultSpotId)) {
                trackEvent("fail to load", "ERROR_CODE_INVALID_REQUEST");
                mediationRewardedVideoAdListener.onInitializationFailed(this, 1);
                return;
            }
        }

        if (!TextUtils.isEmpty(resultKeywords)) {
            if (keywords.length() > 0) {
                keywords.append(",");
            }
            keywords.append(resultKeywords);
        }

        listener = mediationRewardedVideoAdListener;
        this.spotId = resultSpotId;
        this.appId = resultAppId;

        // The SDK is initialized once per process; later adapter instances reuse it and any other
        // app ID they get is not applied.
        if (!InneractiveAdManager.wasInitialized()) {
            InneractiveAdManager.initialize(context, appId);
        }
        trackEvent("initialize", null);
        // Success is reported once spotId is set, which is what isInitialized checks.
        mediationRewardedVideoAdListener.onInitializationSucceeded(this);
    }

    @Override
    public boolean isInitialized() {
        // True after a successful initialize; onDestroy does not clear spotId, so it stays true
        // afterwards.
        return this.spotId != null;
    }

    @Override
    public void loadAd(MediationAdRequest adRequest, Bundle serverParameters, Bundle networkExtras) {
        // Each load raises the shared priority counter, which every later funnel event carries as
        // admob_priority, and clears the loaded-network marker until this load succeeds.
        NSDKAdMob.AdMobMediation.admob_calling_priority_video++;
        NSDKAdMob.AdMobMediation.loaded_network_video = null;
        // Resetting here lets the new ad grant its own reward once.
        rewardGiven = false;

        if (adRequest != null) {
            Set<String> reqKeywords = adRequest.getKeywords();

            if (reqKeywords != null) {
                // Request keywords are appended to those already held, so repeated loads keep
                // adding to the list.
                for (String keyword : reqKeywords) {
                    if (keywords.length() > 0) {
                        keywords.append(",");
                    }
                    keywords.append(keyword);
                }
            }
        }

        String zipCode = null;

        if (networkExtras != null) {
            zipCode = networkExtras.getString("zipCode");
        }
        // Any spot from an earlier load is destroyed before a new one replaces it.
        if (adSpot != null) {
            adSpot.destroy();
        }

        adSpot = InneractiveAdSpotManager.get().createSpot();
        adSpot.setMediationName(mediationName);

        InneractiveFullscreenUnitController fullscreenUnitController = new InneractiveFullscreenUnitController();
        // showVideo later gets this controller back through getSelectedUnitController and casts
        // it, so a fullscreen controller must be added here.
        adSpot.addUnitController(fullscreenUnitController);
        InneractiveAdRequest request = new InneractiveAdRequest(spotId);
        InneractiveUserConfig userConfig = new InneractiveUserConfig().setZipCode(zipCode);
        request.setUserParams(userConfig);

        if (keywords != null && keywords.length() > 0) {
            request.setKeywords(keywords.toString());
        }
        adSpot.setRequestListener(new InneractiveAdSpot.RequestListener() {
            @Override
            public void onInneractiveFailedAdRequest(InneractiveAdSpot noAd, InneractiveErrorCode errorCode) {
                // Maps SDK errors to mediation codes: connection error and timeout to 2, no fill
                // to 3, anything else to 0.
                NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: Failed loading interstitial! with error: " + errorCode);
                trackEvent("fail to load", "" + errorCode.toString());
                if (errorCode == InneractiveErrorCode.CONNECTION_ERROR) {
                    listener.onAdFailedToLoad(FyberCustomRewardedVideoAdapter.this, 2);
                } else if (errorCode == InneractiveErrorCode.CONNECTION_TIMEOUT) {
                    listener.onAdFailedToLoad(FyberCustomRewardedVideoAdapter.this, 2);
                } else if (errorCode == InneractiveErrorCode.NO_FILL) {
                    listener.onAdFailedToLoad(FyberCustomRewardedVideoAdapter.this, 3);
                } else {
                    listener.onAdFailedToLoad(FyberCustomRewardedVideoAdapter.this, 0);
                }
                NSDKAdMob.AdMobMediation.loaded_network_video = null;
            }

            @Override
            public void onInneractiveSuccessfulAdRequest(InneractiveAdSpot ad) {
                NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: - Fyber RV loaded successfully!");
                // Marks this network as the one holding a loaded video in the shared state; the
                // failure path resets it to null.
                NSDKAdMob.AdMobMediation.loaded_network_video = "fyber";
                trackEvent("loaded", null);
                listener.onAdLoaded(FyberCustomRewardedVideoAdapter.this);
            }
        });
        // The request event is logged before requestAd so requestTimeMillis is set before any load
        // callback measures elapsed time against it.
        trackEvent("requested", null);
        adSpot.requestAd(request);
    }

    @Override
    public void onDestroy() {
        // Keywords and the reward flag are reset only when a spot exists; with no spot, nothing
        // changes.
        if (adSpot != null) {
            adSpot.destroy();
            keywords = new StringBuilder();
            adSpot = null;
            rewardGiven = false;
        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void showVideo() {
        NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter ::  - showInterstitial");
        // Showing needs a spot whose request succeeded and is ready; otherwise only a "fail to
        // initialize" event is logged and the listener is not called.
        if (adSpot != null && adSpot.isReady()) {
            final InneractiveFullscreenUnitController fullscreenUnitController = (InneractiveFullscreenUnitController) adSpot.getSelectedUnitController();
            // Each SDK display callback is logged as a funnel event and most are forwarded to the
            // mediation listener.
            InneractiveFullscreenAdEventsListener fullscreenEventsListener = new InneractiveFullscreenAdEventsListener() {
                @Override
                public void onAdDismissed(InneractiveAdSpot ad) {
                    trackEvent("closed", null);
                    listener.onAdClosed(FyberCustomRewardedVideoAdapter.this);
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: onAdDismissed");
                }

                @Override
                public void onAdWillOpenExternalApp(InneractiveAdSpot ad) {
                    trackEvent("game_exit", null);
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: inneractiveAdWillOpenExternalApp");
                    listener.onAdLeftApplication(FyberCustomRewardedVideoAdapter.this);
                }

                @Override
                public void onAdImpression(InneractiveAdSpot ad) {
                    // The impression is the only event here that stamps the show time, and both
                    // opened and video-started are reported from it.
                    trackEvent("started", null);
                    listener.onAdOpened(FyberCustomRewardedVideoAdapter.this);
                    listener.onVideoStarted(FyberCustomRewardedVideoAdapter.this);
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: onAdImpression");
                }

                @Override
                public void onAdWillCloseInternalBrowser(InneractiveAdSpot inneractiveAdSpot) {
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: inneractiveInternalBrowserDismissed");
                }

                @Override
                public void onAdEnteredErrorState(InneractiveAdSpot inneractiveAdSpot, InneractiveUnitController.AdDisplayError adDisplayError) {
                    // A display error is logged as a load failure but not forwarded to the
                    // mediation listener.
                    trackEvent("fail to load", adDisplayError.getMessage());
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: onAdEnteredErrorState - " + adDisplayError.getMessage());
                }

                @Override
                public void onAdClicked(InneractiveAdSpot ad) {
                    trackEvent("clicked", null);
                    listener.onAdClicked(FyberCustomRewardedVideoAdapter.this);
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: onAdClicked");
                }

            };
            fullscreenUnitController.setEventsListener(fullscreenEventsListener);
            // A video content controller is needed for completion, error and progress events; it
            // must be attached before show is called.
            InneractiveContentController<VideoContentListener> fullscreenVideoContentController = new InneractiveFullscreenVideoContentController();
            final VideoContentListener videoContentListener = new VideoContentListener() {
                @Override
                public void onCompleted() {
                    // reward only once per ad
                    if (!rewardGiven) {
                        // Setting the flag before calling the listener means a repeated completion
                        // event cannot grant a second reward of amount 1.
                        rewardGiven = true;
                        listener.onRewarded(FyberCustomRewardedVideoAdapter.this, new RewardItem() {
                            @Override
                            public String getType() {
                                return "";
                            }

                            @Override
                            public int getAmount() {
                                return 1;
                            }
                        });
                    }
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: Interstitial: Got video content completed event");
                }

                @Override
                public void onPlayerError() {
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter ::  Interstitial: Got video content play error event");
                    // A playback error is reported through the load-failure callback with the
                    // internal-error code.
                    listener.onAdFailedToLoad(FyberCustomRewardedVideoAdapter.this, 0);
                }

                @Override
                public void onProgress(int totalDuration, int videoOffset) {
                    NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter :: Interstitial: Got video content progress: total time = " + totalDuration + " position = " + videoOffset);
                }
            };

            fullscreenVideoContentController.setEventsListener(videoContentListener);
            fullscreenUnitController.addContentController(fullscreenVideoContentController);
            // The ad is shown in the Activity saved during initialize.
            fullscreenUnitController.show(activity);
        } else {
            NSDKUtils.log("e", "FyberCustomRewardedVideoAdapter ::  The Interstitial ad is not ready yet.");
            trackEvent("fail to initialize", "INT Ad not ready");
        }
    }

}
