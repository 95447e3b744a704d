/*
 * Adapts the Tellalin video SDK to AdMob's rewarded-video mediation. initialize reads a JSON
 * server parameter, configures the static TellalinAds SDK and starts caching. loadAd and showVideo
 * re-apply consent and then ask the SDK to cache or show, and the SDK answers through the
 * VideoAdDelegate methods, which move to the main thread before telling the stored mediation
 * listener. Most steps also call getFunnelEventLog, which builds an analytics map from timing
 * fields on the instance and from static counters and spot data in NSDKAdMob.AdMobMediation, then
 * sends it on a new thread. Its timings depend on call order: a requested event sets the reference
 * time for later actions, and show_video sets the start of ad_time for closed and gratify.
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
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKUtils;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.models.TellalinAdViewConfig;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Serves both as the adapter AdMob drives and as the delegate the Tellalin SDK calls back, so one
 * instance holds the configuration, the listener and the funnel timing state.
 */
public class TellalinCustomRewardedVideo
        implements MediationRewardedVideoAdAdapter, TellalinAds.VideoAd.VideoAdDelegate {

    /**
     * Stays null until initialize succeeds; each delegate callback that forwards to AdMob checks
     * it first, so SDK events that arrive before that are not passed on.
     */
    private MediationRewardedVideoAdListener mediationListener;
    private String screenName;
    private Context context;
    private boolean initialized;
    private String appId;
    private String secretKey;
    private String thirdPartyUserId;
    private String rewardName;
    private boolean debugEnabled;
    private int skipTime;

    /**
     * These defaults match the fallbacks initialize uses for missing JSON keys, so a missing or
     * empty server parameter leaves them in place, and the empty appId and secretKey then make
     * initialize fail.
     */
    public TellalinCustomRewardedVideo() {
        screenName = "Default";
        appId = "";
        secretKey = "";
        thirdPartyUserId = "12345";
        rewardName = "";
        debugEnabled = true;
        skipTime = 10;
    }

    @Override
    public void initialize(Context context, MediationAdRequest mediationAdRequest,
                           String userId, MediationRewardedVideoAdListener listener,
                           Bundle serverParameters, Bundle networkExtras) {
        try {
            if (serverParameters != null) {
                // The server parameter is one JSON string in which each key is optional; strings
                // are trimmed, so a TELLALIN_APP_ID of " abc " gives appId "abc" while screenName
                // stays "Default".
                String serverParameter = serverParameters.getString("parameter");
                if (!TextUtils.isEmpty(serverParameter)) {
                    JSONObject jsonParams = new JSONObject(serverParameter);
                    screenName = jsonParams.optString("TELLALIN_SCREEN_NAME", "Default").trim();
                    appId = jsonParams.optString("TELLALIN_APP_ID", "").trim();
                    secretKey = jsonParams.optString("TELLALIN_SEC_KEY", "").trim();
                    thirdPartyUserId = jsonParams.optString("TELLALIN_THIRD_PARTY_USERID", "12345").trim();
                    rewardName = jsonParams.optString("TELLALIN_REWARD_NAME", "").trim();
                    debugEnabled = jsonParams.optBoolean("TELLALIN_DEBUG", true);
                    skipTime = jsonParams.optInt("TELLALIN_SKIP_TIME", 10);
                }
            } else {
                getFunnelEventLog("fail to initialize", "Could not parse server parameters");
                NSDKUtils.log("e", "TellalinCustomRewardedVideo :: bundle is null");
            }
        } catch (Throwable e) {
            if (debugEnabled) {
                NSDKUtils.log("e", "TellalinCustomRewardedVideo :: Failed to parse server parameters: " + userId);
            }
            getFunnelEventLog("fail to initialize", "Could not parse server parameters");
        }
        // Without both an app id and a secret key, initialization fails and the listener is told.
        // In that case the listener is not stored, so no delegate callback will report to it.
        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(secretKey)) {
            if (debugEnabled) {
                NSDKUtils.log("d", "TellalinCustomRewardedVideo :: Initialize wrapper");
            }
            this.mediationListener = listener;

            // The cast requires an Activity context; any other Context type throws
            // ClassCastException here, and this call sits outside the try block.
            TellalinAds.setTellalinConfig(appId, secretKey, (Activity) context);

            // Setting UserID
            TellalinAds.setThirdPartyUserId(thirdPartyUserId);

            TellalinAds.Debugging.shouldDebug(context, debugEnabled);

            TellalinAdViewConfig tellalinAdViewConfig = new TellalinAdViewConfig();
            tellalinAdViewConfig.setDefaultSkipTime(skipTime);

            TellalinAds.setAdPlayerViewConfig(tellalinAdViewConfig);
            // context and initialized are set only on this success path; loadAd and showVideo rely
            // on the saved context.
            this.context = context;
            this.initialized = true;
            TellalinAds.ConsentInfo consentInfo;
            // The consent status is mapped to the Tellalin consent flags. Any other status, such as
            // unknown, sends nothing, and whatever the SDK already held stays in effect. The same
            // mapping is repeated before load and show so that changes made after initialize are
            // applied.
            ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
            if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
                consentInfo = new TellalinAds.ConsentInfo();
                consentInfo.setGDPRApplicable(true);
                consentInfo.setGDPRConsentAvailable(false);
                TellalinAds.setDataAccessConsent(consentInfo);
            } else if (ConsentStatus.PERSONALIZED == consentStatus) {
                consentInfo = new TellalinAds.ConsentInfo();
                consentInfo.setGDPRApplicable(true);
                consentInfo.setGDPRConsentAvailable(true);
                TellalinAds.setDataAccessConsent(consentInfo);
            }
            // Two funnel events are sent in order: initialize, then requested, which sets
            // requestTime so that later action_time values count from this first cache request.
            getFunnelEventLog("initialize", null);
            getFunnelEventLog("requested", "initialize request");
            TellalinAds.VideoAd.cacheRewarded(screenName);
            // Success is reported once caching has been started, not when it completes.
            listener.onInitializationSucceeded(this);
        } else {
            if (debugEnabled) {
                NSDKUtils.log("e", "TellalinCustomRewardedVideo :: Invalid details. Abort request");
            }
            getFunnelEventLog("fail to initialize", "Could not parse server parameters");
            // A failed initialize resets the flag, but mediationListener and context keep any
            // values left by an earlier successful call.
            this.initialized = false;
            listener.onInitializationFailed(this, AdRequest.ERROR_CODE_INVALID_REQUEST);
        }
    }

    @Override
    public boolean isInitialized() {
        return this.initialized;

    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {

        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: Load ad from wrapper");
        }
        // The shared priority counter rises on every load call, including one that returns early
        // below, and each funnel event reports its current value as admob_priority.
        NSDKAdMob.AdMobMediation.admob_calling_priority_video++;

        TellalinAds.ConsentInfo consentInfo;
        // The context is saved only by a successful initialize; without it there is nothing to load.
        if (context == null)
            return;
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
            consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(false);
            TellalinAds.setDataAccessConsent(consentInfo);
        } else if (ConsentStatus.PERSONALIZED == consentStatus) {
            consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(true);
            TellalinAds.setDataAccessConsent(consentInfo);
        }

        // The shared loaded-network marker is cleared before caching. It is set back to "tellalin"
        // only when caching completes.
        NSDKAdMob.AdMobMediation.loaded_network_video = null;

        // A requested event resets requestTime, so the action_time of the next loaded or fail to
        // load event counts from this request.
        getFunnelEventLog("requested", null);
        // The delegate is set before each cache or show call because the Tellalin SDK holds a single
        // static delegate.
        TellalinAds.VideoAd.setDelegate(this);
        TellalinAds.VideoAd.cacheRewarded(screenName);
    }

    @Override
    public void showVideo() {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: Show video from wrapper");
        }
        TellalinAds.ConsentInfo consentInfo;
        if (context == null)
            return;
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        if (ConsentStatus.NON_PERSONALIZED == consentStatus) {
            consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(false);
            TellalinAds.setDataAccessConsent(consentInfo);
        } else if (ConsentStatus.PERSONALIZED == consentStatus) {
            consentInfo = new TellalinAds.ConsentInfo();
            consentInfo.setGDPRApplicable(true);
            consentInfo.setGDPRConsentAvailable(true);
            TellalinAds.setDataAccessConsent(consentInfo);
        }
        // show_video records showTime, which later closed and gratify events use to compute
        // ad_time.
        getFunnelEventLog("show_video", null);
        TellalinAds.VideoAd.setDelegate(this);
        TellalinAds.VideoAd.showRewarded(screenName);
    }

    /**
     * The lifecycle callbacks do nothing; no pause, resume or destroy is passed on to the Tellalin
     * SDK.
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
     * SDK callbacks are posted to the main looper, so the shared loaded marker and the listener
     * are touched on the main thread.
     */
    @Override
    public void videoAdCachingCompleted(String screenName, boolean isRewarded, double vc) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video caching completed");
        }
        if (mediationListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NSDKAdMob.AdMobMediation.loaded_network_video = "tellalin";
                    getFunnelEventLog("loaded", null);
                    mediationListener.onAdLoaded(TellalinCustomRewardedVideo.this);
                }
            });
        }
    }

    /**
     * The loaded marker is cleared again and a load failure is reported; the SDK's message goes
     * only into the funnel event's error_msg.
     */
    @Override
    public void videoAdCachingFailed(String screenName, boolean isRewarded, final String message) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video caching failed " + message);
        }
        if (mediationListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    NSDKAdMob.AdMobMediation.loaded_network_video = null;
                    getFunnelEventLog("fail to load", message);
                    mediationListener.onAdFailedToLoad(TellalinCustomRewardedVideo.this, 3);
                }
            });
        }
    }

    /**
     * A click is only logged and sent to the funnel; the listener is not told.
     */
    @Override
    public void videoAdClicked(String screenName, boolean isRewarded) {
        NSDKUtils.log("e", "TellalinCustomRewardedVideo :: videoAdClicked");
        getFunnelEventLog("clicked", null);
    }

    @Override
    public void videoAdClosed(String screenName, boolean isRewarded) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video closed");
        }
        if (mediationListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getFunnelEventLog("closed", null);
                    mediationListener.onAdClosed(TellalinCustomRewardedVideo.this);
                }
            });
        }
    }

    /**
     * Completion is sent only to the funnel, as a completed action; the listener hears nothing
     * here.
     */
    @Override
    public void videoAdCompleted(String screenName, boolean isRewarded) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video completed");
        }
        getFunnelEventLog("completed", null);
    }

    /**
     * A display is reported to the listener as onAdOpened followed by onVideoStarted, after a
     * started funnel event.
     */
    @Override
    public void videoAdDisplayed(String screenName, boolean isRewarded) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video displayed");
        }
        if (mediationListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getFunnelEventLog("started", null);
                    mediationListener.onAdOpened(TellalinCustomRewardedVideo.this);
                    mediationListener.onVideoStarted(TellalinCustomRewardedVideo.this);
                }
            });
        }
    }

    /**
     * A show failure reaches the listener as a close; its render_fail funnel event carries the
     * fixed text "3" as error_msg rather than the SDK message.
     */
    @Override
    public void videoAdFailedToShow(String screenName, boolean isRewarded, final String message) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video failed to show " + message);
        }
        if (mediationListener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    getFunnelEventLog("render_fail", "3");
                    mediationListener.onAdClosed(TellalinCustomRewardedVideo.this);
                }
            });
        }
    }


    /**
     * Timing state shared by every funnel event on this instance: requestTime marks the last
     * requested event, showTime the last show_video, and adTime holds a value only within one
     * call.
     */
    long elapsedTime = 0;
    long requestTime = 0;
    private String actionTime = null;
    long showTime = 0;
    long adTime = 0;
    HashMap<String, String> funnelParams = new HashMap<>();

    /**
     * Builds and sends one funnel event. funnelParams is a single shared map, cleared on every
     * call; a copy of it is handed to a background thread, so a later call does not change the
     * map it sends.
     */
    private synchronized void getFunnelEventLog(final String action, String errorMsg) {
        if (funnelParams.size() > 0)
            funnelParams.clear();

        funnelParams.put("ad_network", "tellalin");
        funnelParams.put("ad_type", "video");
        funnelParams.put("action", action);

        actionTime = null;
        // Both branches use whole-second integer division: a requested event 4,700 ms after
        // admob_init_time gives action_time "4", and a loaded event 3,500 ms after that request
        // gives elapsedTime 3500 and action_time "3".
        if (action.equalsIgnoreCase("requested")) {
            requestTime = System.currentTimeMillis();
            actionTime = (requestTime - NSDKAdMob.AdMobMediation.admob_init_time) / 1000 + "";
        } else {
            elapsedTime = (System.currentTimeMillis() - requestTime);
            actionTime = (elapsedTime / 1000) + "";
        }
        if (actionTime != null && !actionTime.isEmpty()) {
            funnelParams.put("action_time", actionTime);
        }

        if (action.equalsIgnoreCase("show_video")) {
            showTime = System.currentTimeMillis();
        }
        // ad_time is whole seconds since showTime; when no show_video has been logged yet,
        // showTime is still 0 and the value counts from the epoch.
        if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
            adTime = (System.currentTimeMillis() - showTime)/1000;
            funnelParams.put("ad_time", adTime + "");
        }
        if (errorMsg != null && !errorMsg.isEmpty()) {
            funnelParams.put("error_msg", errorMsg);
        }

        funnelParams.put("admob_priority", NSDKAdMob.AdMobMediation.admob_calling_priority_video + "");
        // Initialize and load events report spot_index_video as it stands, while all other actions
        // report it minus one together with SPOT_NAME; with spot_index_video at 4, a loaded event
        // sends 4 and a closed event sends 3.
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize") ||
                action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded") || action.equalsIgnoreCase("fail to load")) {
            funnelParams.put("spot_index", NSDKAdMob.AdMobMediation.spot_index_video + "");
            NSDKUtils.log("e", "NETWORK_TAG - tellalin, ad_type: video, action: " + action + ", aTime: " + actionTime
                    + ", eMsg: " + errorMsg + ", sIndex: " + NSDKAdMob.AdMobMediation.spot_index_video + ", adTime: " + adTime);
        } else {
            funnelParams.put("spot_name", NSDKAdMob.AdMobMediation.SPOT_NAME);
            funnelParams.put("spot_index", (NSDKAdMob.AdMobMediation.spot_index_video - 1) + "");

            NSDKUtils.log("e", "NETWORK_TAG - tellalin, ad_type: video, action: " + action + ", aTime: " + actionTime
                    + ", eMsg: " + errorMsg + ", sIndex: " + (NSDKAdMob.AdMobMediation.spot_index_video - 1) + ", adTime: " + adTime);
            // A closed or gratify event ends the spot: SPOT_NAME is cleared, so later events on
            // this path send a null spot_name until it is set again.
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                NSDKAdMob.AdMobMediation.SPOT_NAME = null;
            }
        }
        final HashMap<String, String> eventParams = new HashMap<>(funnelParams);
        // Each event is sent on its own new thread, and nothing here orders them, so
        // logFunnelEvent may receive them in a different order than they were built.
        new Thread() {
            public void run() {
                NSDKAdMob.logFunnelEvent(eventParams);
            }
        }.start();

        // adTime is reset after sending, so only closed and gratify events carry a non-zero ad
        // time into the log line.
        adTime=0;
    }

    @Override
    public void videoAdGratified(String screenName, boolean isRewarded, final double reward) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video gratified");
        }
        // The gratify funnel event is sent on the SDK's calling thread before the reward is
        // posted, and only when a listener is stored.
        if (mediationListener != null) {
            getFunnelEventLog("gratify", null);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mediationListener.onRewarded(TellalinCustomRewardedVideo.this, new RewardItem() {
                        @Override
                        public String getType() {
                            return rewardName;
                        }

                        @Override
                        public int getAmount() {
                            // The amount is truncated toward zero, so a reward of 2.9 gives 2; the
                            // type is rewardName, which is empty unless the server parameter set
                            // it.
                            return (int) reward;
                        }
                    });
                }
            });
        }
    }

    /**
     * A skip is only logged, and only when debugging is on; no funnel event or listener call
     * follows.
     */
    @Override
    public void videoAdSkipped(String screenName, boolean isRewarded) {
        if (debugEnabled) {
            NSDKUtils.log("i", "TellalinCustomRewardedVideo :: video skipped");
        }
    }
}
