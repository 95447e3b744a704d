/*
 * Adapts AdMob to the ad SDK's AdNetwork interface by routing each call by ad format. VIDEO goes
 * to AdMobRewardedCache, other full-screen formats to AdMobInterstitialManager, and banners to
 * AdMobBannerManager. initNetwork must succeed first: it needs an Activity context, the AdMob
 * classes and custom data. It then reads the test device ids and reward amount and builds the
 * three managers on the same network info. cacheAd, loadBannerAd and showAd post their work to
 * that Activity's UI thread and report failure only if posting itself throws.
 */
package com.tellalin.AdMob;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Keep;

import com.tellalin.TellalinAds;
import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.adnetworks.AdNetworkInfo;
import com.tellalin.sdk.banners.BannerUnit;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.enums.OutStreamVideoType;
import com.tellalin.sdk.listeners.Callbacks;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.StringUtils;

@Keep
public class TellalinIntAdMobNetwork implements AdNetwork {
    private static final String TAG = TellalinIntAdMobNetwork.class.getName();

    /**
     * Custom data key whose value is a comma-separated list of test device ids, passed to every
     * manager.
     */
    private static final String TEST_DEVICE_ID = "TestDeviceId";

    private Context context = null;
    private AdMobInterstitialManager adMobInterstitialManager;
    private AdMobRewardedCache adMobVideoAdManager;
    private AdMobBannerManager adMobBannerManager;
    private AdNetworkInfo adNetworkInfo;

    /**
     * Reward value read from the "amount" custom data; getAdVC returns it only for rewarded
     * configs.
     */
    private double amount = 0d;

    private boolean isInitialized = false;

    public TellalinIntAdMobNetwork() {

    }

    @Override
    public boolean isTellalinNetwork() {
        return false;
    }

    @Override
    public void initNetwork(Context ctx, AdNetworkInfo networkInfo) {
        Logger.d(TAG + " Init network called !");
        // The checks and setup run under a lock on the class object, so concurrent init calls run
        // one after another.
        synchronized (TellalinIntAdMobNetwork.class) {
            if (isInitialized) {
                Logger.d(TAG + " Network already initialized !");
                return;
            }
            // A non-Activity context leaves the network uninitialized, with a null context and
            // null managers.
            if (!(ctx instanceof Activity)) {
                Logger.d(TAG + " Activity context needed !");
                return;
            }
            if (!sdkEnabled()) {
                Logger.d(TAG + " Init Configurations Error !");
                return;
            }
            if (extrasAreValid(networkInfo)) {
                context = ctx;
                this.adNetworkInfo = networkInfo;
                // The value must be a String or the cast throws; a missing key gives null, which
                // the managers treat as no test devices.
                String testDeviceId = (String) networkInfo.getCustomData().get(TEST_DEVICE_ID);
                Logger.d(TAG + " init network initialized !");

                if (networkInfo.getCustomData().containsKey("amount")) {
                    try {
                        String amountTemp = (String) networkInfo.getCustomData().get("amount");
                        // The text is trimmed and parsed as a float, then widened: " 2.5 " becomes
                        // 2.5, while "0.1" becomes 0.10000000149011612. Non-numeric text is logged
                        // and the amount stays 0.
                        if (StringUtils.isNotEmpty(amountTemp))
                            amount = Float.parseFloat(amountTemp.trim());
                    } catch (Throwable th) {
                        Logger.printStackTrace(TAG + " Could not parse amount", th);
                    }
                }

                adMobVideoAdManager = new AdMobRewardedCache(networkInfo, testDeviceId);
                adMobInterstitialManager = new AdMobInterstitialManager(networkInfo, testDeviceId);
                adMobBannerManager = new AdMobBannerManager(networkInfo, testDeviceId);
                isInitialized = true;
            } else {
                Logger.d(TAG + " Init Configurations Error or SDK Error !");
            }
        }
    }

    @Override
    public boolean supportsAdConfig(AdConfig adConfig) {
        // Rejects in-feed out-stream video, branding and rewarded interstitials; every other
        // config is accepted, including rewarded VIDEO.
        if (OutStreamVideoType.IN_FEED == adConfig.outStreamVideoType) {
            return false;
        }
        if (AdFormat.BRANDING == adConfig.adFormat) {
            return false;
        }
        return !(AdFormat.INTERSTITIAL == adConfig.adFormat && adConfig.isRewarded);
    }


    @Override
    public boolean verifyCampaignForAdConfig(AdConfig adConfig, boolean isVerified) {
        return true;
    }

    @Override
    public AdNetworkInfo getAdNetworkInfo() {
        return this.adNetworkInfo;
    }

    @Override
    public boolean isInitialised() {
        return isInitialized;
    }

    @Override
    public void cacheAd(final AdConfig adConfig, final Callbacks.WithSuccessAndFailure<Double, String> listener) {
        // Before a successful init, context is null and the call on it throws, which is caught here and
        // reported as a caching failure.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only VIDEO goes to the rewarded cache; every other format, banners included,
                    // goes to the interstitial manager.
                    if (AdFormat.VIDEO == adConfig.adFormat)
                        adMobVideoAdManager.cacheAd(adConfig, listener, context);
                    else
                        adMobInterstitialManager.cacheAd(adConfig, listener, context);
                }
            });
        } catch (Throwable th) {
            listener.onFailure("Failed to cache ad");
        }
    }

    @Override
    public boolean isAdCached(AdConfig adConfig) {
        try {
            // Before init the managers are null; the resulting error is caught and reported as not
            // cached.
            if (AdFormat.VIDEO == adConfig.adFormat)
                return adMobVideoAdManager.isAdAvailable(adConfig);
            else
                return adMobInterstitialManager.isAvailable(adConfig);
        } catch (Throwable th) {
            Logger.printStackTrace(TAG + " Failed to find availability", th);
        }
        return false;
    }

    @Override
    public void loadBannerAd(final AdConfig adConfig, final BannerUnit bannerUnit,
                             final Callbacks.WithSuccessAndFailure<AdCampaign, String> listener) {
        // The try covers only posting; a failure inside the posted task surfaces later on the UI
        // thread, where loadBanner catches its own errors.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adMobBannerManager.loadBanner(adConfig, bannerUnit, listener, context);
                }
            });
        } catch (Throwable th) {
            listener.onFailure(" load banner Failed");
        }
    }

    @Override
    public void notifyCachingTimeout(AdConfig adConfig) {
        // Only these three formats are forwarded; a timeout for any other format is ignored.
        if (AdFormat.VIDEO == adConfig.adFormat)
            adMobVideoAdManager.onTimeout();
        else if (AdFormat.INTERSTITIAL == adConfig.adFormat)
            adMobInterstitialManager.onTimeOut();
        else if (AdFormat.BANNER == adConfig.adFormat)
            adMobBannerManager.onTimeOut();
    }

    @Override
    public void adClosed(AdConfig adConfig) {

    }


    @Override
    public void showAd(final AdConfig adConfig, final Callbacks.WithOnlyFailure<String> failure) {
        // As with caching, only a failure to post is reported here; later results come from the
        // managers.
        try {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AdFormat.VIDEO == adConfig.adFormat)
                        adMobVideoAdManager.showAd(adConfig, failure);
                    else
                        adMobInterstitialManager.show(adConfig, failure);
                }
            });
        } catch (Throwable th) {
            failure.onFailure("Failed to show ad");
        }
    }

    @Override
    public void showAdInContainer(AdConfig adConfig, Callbacks.WithSuccessAndFailure<AdCampaign, String> listener) {
    }

    @Override
    public void destroyBannerAd(AdConfig adConfig) {
        // Not guarded: it must only be called after a successful init, or the null manager throws
        // to the caller.
        adMobBannerManager.destroyBanner(adConfig);
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public double getAdVC(AdConfig adConfig) {
        // Non-rewarded configs always report 0 regardless of the configured amount.
        if (adConfig.isRewarded)
            return amount;
        else
            return 0D;
    }

    @Override
    public void notifyDataConsentChanged(TellalinAds.ConsentInfo consentInfo) {
    }

    private boolean extrasAreValid(AdNetworkInfo info) {
        // Only presence is checked; the contents of the custom data are read later in initNetwork.
        if (info == null || info.getCustomData() == null)
            return false;
        return true;
    }

    // Checks that the shrunk AdMob SDK classes are present at runtime
    private boolean sdkEnabled() {
        try {
            // Any throwable from these lookups, linkage errors included, makes initNetwork stop
            // without initializing.
            Class.forName("com.google.android.gms.ads.AdRequest");
            Class.forName("com.google.android.gms.ads.AdListener");
            Class.forName("com.google.android.gms.ads.InterstitialAd");
        } catch (Throwable t) {
            Logger.e(TAG + " SDK not found");
            return false;
        }
        return true;
    }

}
