/*
 * Adapts the StartApp rewarded-video SDK to AdMob's mediation rewarded-video adapter interface,
 * and passes each SDK callback to a listener held in a static field. initialize may start the
 * StartApp SDK from a JSON "parameter" server value, creates one StartAppAd, and reports success.
 * loadAd then requests a rewarded video and showVideo displays it, so initialize must run before
 * either of them. Every stage also calls trackAction, which reads and updates shared static
 * counters in NSDKAdMob.AdMobMediation, stamps timings, and posts a funnel event on a new thread.
 */
package com.google.ads.mediation.startapp;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.utils.NSDKUtils;
import com.startapp.android.publish.adsCommon.Ad;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.startapp.android.publish.adsCommon.VideoListener;
import com.startapp.android.publish.adsCommon.adListeners.AdDisplayListener;
import com.startapp.android.publish.adsCommon.adListeners.AdEventListener;

import java.util.HashMap;

import org.json.JSONObject;

public class StartAppRewardedVideo implements MediationRewardedVideoAdAdapter {

    private boolean initialized;
    private StartAppAd startAppAd;
    /**
     * Static, so every instance shares it: each initialize call replaces it, and callbacks from
     * any instance go to the most recently registered listener.
     */
    private static MediationRewardedVideoAdListener rewardListener;

    /**
     * requestStartTime is set only by a "requested" event. The elapsedTime of every later event is
     * measured from it in milliseconds.
     */
    long elapsedTime = 0, requestStartTime = 0;
    private String actionTime = null;
    /**
     * Set by "show_video" or "started" events; adDuration holds whole seconds since then for
     * "closed" and "gratify".
     */
    long showStartTime = 0;
    long adDuration = 0;
    /**
     * Reused by every trackAction call and cleared at its start, so each event sends a copy of it
     * to the background thread.
     */
    HashMap<String, String> eventParams = new HashMap<>();

    // Builds the funnel event for the given action and sends it on a background thread.
    private void trackAction(String action, String error_msg) {
        if (eventParams.size() > 0) {
            eventParams.clear();
        }
        eventParams.put("ad_network", "startapp");
        eventParams.put("ad_type", "video");
        eventParams.put("action", action);
        actionTime = null;
        if (action.equalsIgnoreCase("requested")) {
            requestStartTime = System.currentTimeMillis();
            // Seconds since admob_init_time, truncated by integer division: a gap of 12,999 ms
            // gives "12".
            actionTime = ((requestStartTime - NSDKAdMob.AdMobMediation.admob_init_time) / 1000) + "";
        } else {
            // Seconds since the last "requested" event. If no request has been tracked yet,
            // requestStartTime is 0, so the value is the whole epoch time in seconds.
            elapsedTime = System.currentTimeMillis() - requestStartTime;
            actionTime = (elapsedTime / 1000) + "";
        }
        if (actionTime != null && !actionTime.isEmpty()) {
            eventParams.put("action_time", actionTime);
        }

        // "show_video" or "started" marks when display began. "closed" and "gratify" measure
        // ad_time from this point.
        if (action.equalsIgnoreCase("show_video") || action.equalsIgnoreCase("started")) {
            showStartTime = System.currentTimeMillis();
        }
        if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
            // For example, started at 10,000 ms and closed at 25,500 ms gives ad_time "15".
            adDuration = (System.currentTimeMillis() - showStartTime) / 1000;
            eventParams.put("ad_time", adDuration + "");
        }

        if (error_msg != null && !error_msg.isEmpty()) {
            eventParams.put("error_msg", error_msg);
        }
        eventParams.put("admob_priority", NSDKAdMob.AdMobMediation.admob_calling_priority_video + "");
        // Load-phase actions report spot_index as stored. Display-phase actions add spot_name and
        // report spot_index minus one.
        if (action.equalsIgnoreCase("initialize") || action.equalsIgnoreCase("fail to initialize")
                || action.equalsIgnoreCase("requested") || action.equalsIgnoreCase("loaded")
                || action.equalsIgnoreCase("fail to load")) {
            eventParams.put("spot_index", NSDKAdMob.AdMobMediation.spot_index_video + "");
            NSDKUtils.log("e", "NETWORK_TAG - startapp, ad_type: video, action: " + action + ", aTime: " + actionTime + ", eMsg: " + error_msg + ", sIndex: " + (NSDKAdMob.AdMobMediation.spot_index_video) + ", adTime: " + adDuration);
        } else {
            eventParams.put("spot_name", NSDKAdMob.AdMobMediation.SPOT_NAME);
            eventParams.put("spot_index", (NSDKAdMob.AdMobMediation.spot_index_video - 1) + "");
            NSDKUtils.log("e", "NETWORK_TAG - startapp, ad_type: video, action: " + action + ", aTime: " + actionTime + ", eMsg: " + error_msg + ", sIndex: " + (NSDKAdMob.AdMobMediation.spot_index_video - 1) + ", adTime: " + adDuration);
            if (action.equalsIgnoreCase("closed") || action.equalsIgnoreCase("gratify")) {
                // Once the ad has ended, the shared SPOT_NAME is cleared, so later display events
                // carry whatever value is set next.
                NSDKAdMob.AdMobMediation.SPOT_NAME = null;
            }
        }
        // The thread gets a snapshot, so the next trackAction call clearing eventParams cannot
        // change what it sends.
        final HashMap<String, String> params = new HashMap<>(eventParams);
        new Thread() {
            @Override
            public void run() {
                NSDKAdMob.logFunnelEvent(params);
            }
        }.start();

        // Reset so that the next event's log line does not show this event's ad duration.
        adDuration = 0;
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void initialize(final Context context,
                           MediationAdRequest mediationAdRequest,
                           String s,
                           final MediationRewardedVideoAdListener mediationRewardedVideoAdListener,
                           Bundle serverParameters,
                           Bundle mediationExtras) {
        // Any exception during setup is printed and the listener is told that initialization
        // failed.
        try {
            // Stored first, so the callbacks registered below and in loadAd and showVideo reach
            // this listener.
            rewardListener = mediationRewardedVideoAdListener;

            if (serverParameters != null) {
                String serverParameter = serverParameters.getString("parameter");
                if (serverParameter != null && !TextUtils.isEmpty(serverParameter)) {
                    // Malformed JSON throws here and leads to onInitializationFailed with code 0.
                    JSONObject jsonObject = new JSONObject(serverParameter);
                    // Convert serverParameter into JSON and further extract startapp_enable value.
                    boolean startapp_enable = jsonObject.optBoolean("startapp_enable");
                    NSDKUtils.log("e", "StartAppCustomEvent :: startapp_sdk_enable - " + startapp_enable);
                    if (startapp_enable) {
                        // The shared STARTAPP_SDK_ON flag makes StartAppSDK.init run only once
                        // while the SDK is enabled. A disabled config resets the flag, so a later
                        // enabled config calls init again.
                        if (!StartAppCustomEvent.STARTAPP_SDK_ON) {
                            String appId = jsonObject.optString("appId");
                            NSDKUtils.log("e", "StartAppCustomEvent :: appId - " + appId);
                            StartAppSDK.init(context, appId, false);
                            StartAppCustomEvent.STARTAPP_SDK_ON = true;
                        } else {
                            NSDKUtils.log("e", "StartAppCustomEvent :: StartAppSDK init() already called...");
                        }
                    } else {
                        StartAppCustomEvent.STARTAPP_SDK_ON = false;
                        NSDKUtils.log("e", "StartAppCustomEvent :: StartApp SDK is disabled..");
                    }
                } else {
                    NSDKUtils.log("e", "StartAppCustomEvent :: serverParameter is null or empty");
                }
            } else {
                NSDKUtils.log("e", "StartAppCustomEvent :: Bundle serverParameters is null or empty");
            }
            // The StartAppAd and its video listener are created once and reused by later
            // initialize calls, until onDestroy clears the flag.
            if (!initialized) {
                startAppAd = new StartAppAd(context);
                startAppAd.setVideoListener(new VideoListener() {
                    @Override
                    public void onVideoCompleted() {
                        // A completed video is tracked and then reported to the listener as
                        // completion plus a reward of type "startapp" with amount 1.
                        trackAction("completed", null);
                        rewardListener.onVideoCompleted(StartAppRewardedVideo.this);
                        rewardListener.onRewarded(StartAppRewardedVideo.this, new StartAppRewardItem("startapp", 1));
                    }
                });
                initialized = true;
            }
            trackAction("initialize", null);
            // Success is reported even when the SDK is disabled or the server parameters are
            // missing or empty.
            rewardListener.onInitializationSucceeded(StartAppRewardedVideo.this);
        } catch (Exception e) {
            e.printStackTrace();
            mediationRewardedVideoAdListener.onInitializationFailed(StartAppRewardedVideo.this, 0);
        }
    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void loadAd(MediationAdRequest mediationAdRequest,
                       Bundle mediationExtras,
                       Bundle serverParameters) {
        // The shared priority counter is incremented before the "requested" event, so that event
        // and later ones carry the new value.
        NSDKAdMob.AdMobMediation.admob_calling_priority_video += 1;
        // Cleared so that it names "startapp" only after onReceiveAd.
        NSDKAdMob.AdMobMediation.loaded_network_video = null;
        trackAction("requested", null);
        startAppAd.loadAd(StartAppAd.AdMode.REWARDED_VIDEO, new AdEventListener() {
            @Override
            public void onReceiveAd(Ad ad) {
                trackAction("loaded", null);
                NSDKAdMob.AdMobMediation.loaded_network_video = "startapp";
                rewardListener.onAdLoaded(StartAppRewardedVideo.this);
            }

            @Override
            public void onFailedToReceiveAd(Ad ad) {
                NSDKAdMob.AdMobMediation.loaded_network_video = null;
                // Concatenating with "" turns a null error message into the text "null". The
                // listener always receives error code 0.
                trackAction("fail to load", ad.getErrorMessage() + "");
                rewardListener.onAdFailedToLoad(StartAppRewardedVideo.this, 0);
            }
        });
    }

    @Override
    public void onDestroy() {
        // Only the flag is cleared; the next initialize builds a new StartAppAd and listener.
        initialized = false;
    }

    @Override
    public void showVideo() {
        // Uses the StartAppAd created by initialize. Display events are tracked before each
        // listener call.
        startAppAd.showAd(new AdDisplayListener() {
            @Override
            public void adHidden(Ad ad) {
                trackAction("closed", null);
                rewardListener.onAdClosed(StartAppRewardedVideo.this);
            }

            @Override
            public void adDisplayed(Ad ad) {
                trackAction("started", null);
                rewardListener.onAdOpened(StartAppRewardedVideo.this);
                rewardListener.onVideoStarted(StartAppRewardedVideo.this);
            }

            @Override
            public void adClicked(Ad ad) {
                trackAction("clicked", null);
                rewardListener.onAdClicked(StartAppRewardedVideo.this);
            }

            @Override
            public void adNotDisplayed(Ad ad) {
                NSDKAdMob.AdMobMediation.loaded_network_video = null;
                // A failed display is tracked as "fail to load", with the error message prefixed
                // by "showVideo-". The listener is told the ad closed.
                trackAction("fail to load", "showVideo-" + ad.getErrorMessage());
                rewardListener.onAdClosed(StartAppRewardedVideo.this);
            }
        });
    }

    /**
     * Reward values are fixed by the caller in onVideoCompleted: type "startapp", amount 1.
     */
    private class StartAppRewardItem implements RewardItem {

        private final String type;
        private final int amount;

        StartAppRewardItem(String type, int amount) {
            this.type = type;
            this.amount = amount;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public int getAmount() {
            return amount;
        }
    }
}
