/*
 * Caches and shows AdMob interstitials while keeping one ad config claimed at a time. cacheAd
 * resolves the unit id (mapping key "AdMob_Interstitial"), refuses any config other than
 * pendingConfig, and succeeds at once if an ad for that id is already loaded. Otherwise it builds
 * and loads a request on the UI thread and waits for InterstitialAdListener. Loaded ads go into
 * interstitialAds by unit id; show displays one, and closing it removes it, notifies AdManager and
 * frees the claim. The listener field and the loadFinished flag are shared by all loads, so
 * results go only to the latest caller and are dropped after a timeout.
 */
package com.tellalin.AdMob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AdMobInterstitialManager {

    private static final String logTag = "com.tellalin.AdMob.b";

    /**
     * Loaded ads keyed by resolved unit id; filled in onAdLoaded, cleared on close or on a failed
     * show.
     */
    private Map<String, InterstitialAd> interstitialAds = new HashMap<>();
    /**
     * Listener of the most recent cacheAd that started a request; each new request overwrites it.
     */
    private Callbacks.WithSuccessAndFailure<Double, String> listener;
    private AdNetworkInfo networkInfo;
    /**
     * True means the current load is finished, failed or timed out, so listener
     * callbacks are ignored; false means a result is still awaited.
     */
    private boolean loadFinished;
    private String testDeviceId = "";
    /**
     * Copy of the config currently being cached or shown; while set, calls with a config that is
     * not equal to it are refused. It is cleared on load failure, timeout, close and show failure.
     */
    private AdConfig pendingConfig = null;

    public AdMobInterstitialManager(AdNetworkInfo networkInfo, String testDeviceId) {
        this.networkInfo = networkInfo;
        this.testDeviceId = testDeviceId;
    }

    private void failWith(String error, Callbacks.WithOnlyFailure<String> listener) {
        // Clearing the claim before reporting lets the next call use any config.
        pendingConfig = null;
        listener.onFailure(error);
    }

    public void onTimeOut() {
        // Marks the load finished so a late result is not reported; a late onAdLoaded still stores
        // the ad.
        loadFinished = true;
        pendingConfig = null;
        Logger.e(logTag + " Time Out In Fetching Ad");
    }

    /**
     * Success with 0 comes at once if an ad is already loaded. Empty id, a different claimed
     * config or a thrown error fail at once. Everything else is reported later through the shared
     * listener.
     */
    public void cacheAd(final AdConfig adConfig, Callbacks.WithSuccessAndFailure<Double, String> listener, Context context) {
        Logger.d(logTag + " cache Ad called !");
        InterstitialAdListener adInterstitialListener = new InterstitialAdListener(adConfig);
        try {
            String adUnitId = resolveScreenName(adConfig);
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onFailure("Ad Caching Failed");
                return;
            } else {
                if (pendingConfig != null && !adConfig.equals(pendingConfig)) {
                    listener.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                    return;
                }
            }

            // The first accepted call claims the manager for its config.
            if (pendingConfig == null)
                pendingConfig = adConfig.clone();
            InterstitialAd tempRewardedAd = interstitialAds.get(resolveScreenName(adConfig));

            if (tempRewardedAd != null && tempRewardedAd.isLoaded()) {
                listener.onSuccess(0d);
                return;
            }
            this.listener = listener;
            final InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId(adUnitId);
            adInterstitialListener.setInterstitialAd(interstitialAd);
            adInterstitialListener.setAdKey(adUnitId);
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdRequest.Builder builder = new AdRequest.Builder();
                    // Test ids are split on commas, as for banners, and "npa" set to "1" is added
                    // under GDPR restriction in both branches.
                    if (null != testDeviceId && testDeviceId.length() > 0) {
                        String[] testDevices = testDeviceId.split(",");
                        Arrays.asList(testDevices).forEach(testDeviceId -> {
                            Logger.d(logTag + " Test Device Id for AdMob: " + testDeviceId);
                            builder.addTestDevice(testDeviceId);
                        });

                        if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }

                        interstitialAd.loadAd(builder.build());
                    } else {
                        if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                            Bundle extras = new Bundle();
                            extras.putString("npa", "1");
                            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                        }
                        interstitialAd.loadAd(builder.build());
                    }
                    interstitialAd.setAdListener(adInterstitialListener);
                }
            });
            // From here callbacks for the request count; the first one sets the flag back to true.
            loadFinished = false;
        } catch (Throwable th) {
            // An error releases the claim and closes the load so no listener callback follows.
            pendingConfig = null;
            loadFinished = true;
            Logger.printStackTrace(logTag + " Cache Ad failed", th);
            listener.onFailure("Ad Caching Failed");
        }
    }

    /**
     * Returns false while another config holds the claim, or when no ad for the unit id is loaded;
     * thrown errors also give false.
     */
    public boolean isAvailable(AdConfig adConfig) {
        try {
            String adUnitId = resolveScreenName(adConfig);
            if (!TextUtils.isEmpty(adUnitId)) {
                if (pendingConfig != null && !adConfig.equals(pendingConfig)) {
                    Logger.d(logTag + " Fetch Ad Failed. Wrong AdConfig.");
                    return false;
                }
            }

            InterstitialAd tempInterstitialAd = interstitialAds.get(resolveScreenName(adConfig));
            if (tempInterstitialAd != null && tempInterstitialAd.isLoaded()) {
                Logger.d(logTag + " ad is available and ready !");
                return true;
            }
        } catch (Throwable th) {
            Logger.printStackTrace(logTag + " Failed to find availability", th);
        }
        return false;
    }

    /**
     * Display success is not reported here; opening and closing go through AdManager notifications
     * in InterstitialAdListener. A missing ad drops its map entry and releases the claim.
     */
    public void show(final AdConfig adConfig, Callbacks.WithOnlyFailure<String> failure) {
        Logger.d(logTag + " show Interstitial called !");
        String adUnitId = "";
        try {
            adUnitId = resolveScreenName(adConfig);

            if (TextUtils.isEmpty(adUnitId)) {
                interstitialAds.remove(adUnitId);
                failWith("Ad Not Available !", failure);
                return;
            } else {
                if (pendingConfig != null && !adConfig.equals(pendingConfig)) {
                    // failWith is not used here, so the other config keeps its claim.
                    failure.onFailure("Fetch Ad Failed. Wrong AdConfig.");
                    return;
                }
            }

            // Showing also claims the manager until the ad closes or the show fails.
            if (pendingConfig == null)
                pendingConfig = adConfig.clone();
            InterstitialAd interstitialAd = interstitialAds.get(adUnitId);
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            } else {
                Logger.d(logTag + " No Ad is currently available !");
                interstitialAds.remove(adUnitId);
                failWith("Ad Not Available !", failure);
            }
        } catch (Throwable th) {
            interstitialAds.remove(adUnitId);
            failWith("Ad Not Available !", failure);
        }
    }

    private String resolveScreenName(AdConfig adConfig) {
        String screenName = "";
        if (networkInfo.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject json = new JSONObject((String) networkInfo.getCustomData().get("screens_mapping_data"));
                String mapping = json.optString("AdMob_Interstitial");

                if (!TextUtils.isEmpty(mapping)) {
                    json = new JSONObject(mapping);
                    screenName = json.optString("network_screen", "").trim();
                }
            } catch (Exception e) {
                Logger.printStackTrace(logTag + " Invalid Mapping Json", e);
            }
        }

        return (screenName.length() == 0) ? adConfig.screenName : screenName;
    }

    /**
     * One instance per cacheAd request, bound to its config, ad and unit id key.
     */
    private class InterstitialAdListener extends AdListener {
        private String adKey = "";
        private InterstitialAd interstitialAd = null;
        private AdConfig config;

        InterstitialAdListener(AdConfig config) {
            this.config = config;
        }

        void setInterstitialAd(InterstitialAd interstitialAd) {
            this.interstitialAd = interstitialAd;
        }

        void setAdKey(String adKey) {
            this.adKey = adKey;
        }

        @Override
        public void onAdClosed() {
            Logger.d(logTag + " onAdClosed !");
            // Removing the ad first keeps a closed ad from being reported as available or shown
            // again.
            interstitialAds.remove(adKey);
            AdManager.getInstance().getDelegateHelper().notifyAdClosed(config, networkInfo);
            AdManager.getInstance().adClosed(config, networkInfo);
            pendingConfig = null;
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // Only the first result while a load is open reaches the shared listener, which may
            // belong to a later cacheAd call.
            if (!loadFinished) {
                loadFinished = true;
                listener.onFailure("Ad Load Failed ! " + errorCode);
                pendingConfig = null;
            }
        }

        @Override
        public void onAdLeftApplication() {
        }

        @Override
        public void onAdLoaded() {
            Logger.d(logTag + " onAdLoadSucceeded !");
            // The ad is stored even after a timeout, so a late load still makes isAvailable and
            // show succeed.
            interstitialAds.put(adKey, interstitialAd);
            if (!loadFinished) {
                loadFinished = true;
                listener.onSuccess(0D);
            }
        }

        @Override
        public void onAdOpened() {
            Logger.d(logTag + " onAdOpened !");
            // Display is reported through AdManager, not through the cacheAd listener.
            AdManager.getInstance().getDelegateHelper().notifyAdDisplayed(config, networkInfo);
        }
    }

}
