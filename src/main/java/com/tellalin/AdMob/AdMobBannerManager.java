/*
 * Loads AdMob banner views, one per ad config, and places a loaded view into the first container
 * of the given banner unit. loadBanner picks the ad unit id from the network's screen mapping
 * JSON, or else the config's screen name. It builds a request with optional test devices and a
 * non-personalized flag, starts the load and parks the caller's listener in listeners. The inner
 * AdViewListener takes that listener back out when AdMob reports success or failure. Loaded views
 * stay in adViews, so a repeated load for the same config succeeds at once; destroyBanner and
 * onAdLeftApplication drop them.
 */
package com.tellalin.AdMob;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.banners.TellalinBannerView;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class AdMobBannerManager {
    /**
     * Prefix put in front of every log message this class writes.
     */
    private static final String logTag = "com.tellalin.AdMob.a";

    private AdNetworkInfo networkInfo;
    /**
     * The listener of each config's load still awaiting its result; a load that has finished,
     * failed or timed out has none, so later listener callbacks for it are ignored.
     */
    private Map<AdConfig, Callbacks.WithSuccessAndFailure<AdCampaign, String>> listeners = new HashMap<>();
    /**
     * Comma-separated list of AdMob test device ids; null or empty adds no test devices.
     */
    private String testDeviceId = "";
    /**
     * Views whose load succeeded, keyed by config; an entry here makes loadBanner report success
     * without a new request.
     */
    private Map<AdConfig, AdView> adViews = new HashMap<>();

    public AdMobBannerManager(AdNetworkInfo networkInfo, String testDeviceId) {
        this.networkInfo = networkInfo;
        this.testDeviceId = testDeviceId;
    }

    /**
     * The result reaches the listener either at once (empty unit id, view already stored, thrown
     * error) or later from AdViewListener; success always carries a null campaign.
     */
    public void loadBanner(final AdConfig adConfig, final BannerUnit bannerUnit,
                  Callbacks.WithSuccessAndFailure<AdCampaign, String> listener, Context context) {
        Logger.d(logTag + " cache Ad called !");
        AdViewListener adViewListener = new AdViewListener(adConfig);
        try {
            String adUnitId = resolveScreenName(adConfig);
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onFailure("Invalid Ad Unit");
                return;
            }
            AdView adView = adViews.get(adConfig);
            // The stored view is neither reloaded nor re-added to a container here; only success
            // is reported.
            if (adView != null) { // ad already available
                listener.onSuccess(null);
                return;
            }

            adView = new AdView(context);
            adView.setAdUnitId(adUnitId);
            adView.setAdSize(getAdSize(adConfig));
            adViewListener.setAdView(adView);
            adViewListener.setBannerUnit(bannerUnit);
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            AdRequest bannerAdRequest;
            // The id string is split on commas, so "a,b" adds the two test devices "a" and "b".
            if (null != testDeviceId && testDeviceId.length() > 0) {
                String[] testDevices = testDeviceId.split(",");
                Arrays.asList(testDevices).forEach(testDeviceId -> {
                    Logger.d(logTag + " Test Device Id for AdMob: " + testDeviceId);
                    adRequestBuilder.addTestDevice(testDeviceId);
                });
                // Under GDPR restriction the AdMob adapter extras get "npa" set to "1"; both
                // branches add it the same way.
                if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                bannerAdRequest = adRequestBuilder.build();
            } else {
                if (TellalinAds.getDataAccessConsent().isGDPRRestricted()) {
                    Bundle extras = new Bundle();
                    extras.putString("npa", "1");
                    adRequestBuilder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
                }
                bannerAdRequest = adRequestBuilder.build();
            }
            adView.loadAd(bannerAdRequest);
            // Kept only after loadAd returns; the ad listener is attached after that, so callbacks
            // are not handled before the load's listener is kept.
            listeners.put(adConfig, listener);
            adView.setAdListener(adViewListener);
        } catch (Throwable th) {
            // Dropping the listener first means a late AdMob callback for this config cannot
            // report a second result after this failure.
            listeners.remove(adConfig);
            Logger.printStackTrace(logTag + " Load Banner failed", th);
            listener.onFailure(" Ad Caching Failed");
        }
    }

    /**
     * Acts only when a unit id resolves and a view is stored; removing the entry makes the next
     * loadBanner build a new view.
     */
    public void destroyBanner(AdConfig adConfig) {
        String adUnitId = resolveScreenName(adConfig);
        if (!TextUtils.isEmpty(adUnitId)) {
            AdView adView = adViews.get(adConfig);
            if (adView != null) {
                adView.destroy();
                adViews.remove(adConfig);
            }
        }
    }

    // Picks the first predefined size that fits into the configured space
    private AdSize getAdSize(AdConfig adConfig) {
        // Sizes are tried in a fixed order, not by area. For example 400 wide by 120 high fails
        // LEADERBOARD (728x90) on width and fits LARGE_BANNER (320x100). A 300x250 space fails the
        // first four sizes on width and gets MEDIUM_RECTANGLE. A 150x40 space fits none and falls
        // back to SMART_BANNER.
        int height = adConfig.sHeight, width = adConfig.sWidth;
        AdSize size = AdSize.LEADERBOARD;
        if (height >= size.getHeight() && width >= size.getWidth())
            return size;

        size = AdSize.LARGE_BANNER;
        if (height >= size.getHeight() && width >= size.getWidth())
            return size;

        size = AdSize.FULL_BANNER;
        if (height >= size.getHeight() && width >= size.getWidth())
            return size;

        size = AdSize.BANNER;
        if (height >= size.getHeight() && width >= size.getWidth())
            return size;

        size = AdSize.MEDIUM_RECTANGLE;
        if (height >= size.getHeight() && width >= size.getWidth())
            return size;

        size = AdSize.WIDE_SKYSCRAPER;
        if (height >= size.getHeight() && width >= size.getWidth())
            return size;

        return AdSize.SMART_BANNER;
    }

    /**
     * Clears the listeners of every pending load, not just one, so later results for all of them
     * are ignored; views already stored are kept.
     */
    public void onTimeOut() {
        listeners.clear();
        Logger.e(logTag + " Time Out In Fetching Ad");
    }

    /**
     * The custom data value must be a JSON string whose "AdMob_Banner" entry is itself a JSON
     * string holding "network_screen". For example {"AdMob_Banner":"{\"network_screen\":\" x1
     * \"}"} resolves to "x1". Invalid JSON, or a value that is not a String, is logged and falls
     * back to the config's screen name.
     */
    private String resolveScreenName(AdConfig adConfig) {
        String screenName = "";
        if (networkInfo.getCustomData().containsKey("screens_mapping_data")) {
            try {
                JSONObject json = new JSONObject((String) networkInfo.getCustomData().get("screens_mapping_data"));
                String mapping = json.optString("AdMob_Banner");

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
     * One instance per loadBanner call, bound to that call's config, view and banner unit; whether
     * listeners still holds the config decides if a result is acted on.
     */
    private class AdViewListener extends AdListener {

        private AdView adView = null;
        private BannerUnit bannerUnit;
        private final AdConfig config;

        AdViewListener(AdConfig config) {
            this.config = config;
        }

        void setAdView(AdView adView) {
            this.adView = adView;
        }

        void setBannerUnit(BannerUnit bannerUnit) {
            this.bannerUnit = bannerUnit;
        }

        @Override
        public void onAdClosed() {
            Logger.d(logTag + " onAdClosed !");
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // remove returns null once the load was handled or timed out, so only the first result
            // of a live load does anything.
            Callbacks.WithSuccessAndFailure<AdCampaign, String> listener = listeners.remove(config);
            if (listener != null) {
                Logger.d(logTag + " banner load failed " + errorCode);
                listener.onFailure("Ad Load Failed " + errorCode);
                // A failed view was never put in adViews, so destroying it leaves no stale entry.
                if (adView != null)
                    adView.destroy();
            }
        }

        @Override
        public void onAdLeftApplication() {
            // Only the stored entry that is this same view is removed, so a newer view stored for
            // the config survives.
            if (adView != null) {
                Logger.d(logTag + " banner leave app ");
                adView.destroy();
                if (adViews.get(config) == adView)
                    adViews.remove(config);
            }
        }

        @Override
        public void onAdLoaded() {
            Logger.d(logTag + " onAdLoadSucceeded !");
            Callbacks.WithSuccessAndFailure<AdCampaign, String> listener = listeners.remove(config);
            if (listener != null) {
                // A view already stored for the config is left in place; the new view is still
                // added to the container below.
                if (!adViews.containsKey(config))
                    adViews.put(config, adView);

                List<TellalinBannerView> containerList = bannerUnit.getContainerList();

                // Only the first container is used, and its current first child is removed first,
                // so each load replaces the shown banner. With no container the config's stored
                // view is destroyed and the listener gets no call.
                if (containerList.size() > 0) {
                    TellalinBannerView adContainer = containerList.get(0);
                    if (adContainer.getChildAt(0) != null) {
                        adContainer.removeView(adContainer.getChildAt(0));
                    }
                    adContainer.addView(adView);
                    listener.onSuccess(null);
                } else {
                    destroyBanner(config);
                }
            }
        }

        @Override
        public void onAdOpened() {
            Logger.d(logTag + " onAdOpened !");
        }
    }
}
