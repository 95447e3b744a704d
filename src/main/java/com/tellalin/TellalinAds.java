package com.tellalin;

import android.app.Activity;
import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdFormat;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.TellalinAdViewConfig;

/** The SDK's public face: configuration, consent, and the interstitial and video ads with their delegates. */
public final class TellalinAds {
    /**
     * Static entry points only.
     */
    private TellalinAds() {
    }

    /**
     * Calling again with the same ids only swaps the activity. New ids reload the configuration
     * and drop cached ads.
     */
    public static void setTellalinConfig(String appId, String securityKey, Activity activity) {
        AdManager.getInstance().init(appId, securityKey, activity);
    }

    public static void setThirdPartyUserId(String userId) {
        AdManager.getInstance().setThirdPartyUserId(userId);
    }

    /**
     * A null config is ignored and the previous one kept.
     */
    public static void setAdPlayerViewConfig(TellalinAdViewConfig config) {
        AdManager.getInstance().setAdPlayerViewConfig(config);
    }

    /**
     * Null is ignored. The info goes to every network built so far, and later networks get it as
     * they are built.
     */
    public static void setDataAccessConsent(ConsentInfo consentInfo) {
        AdManager.getInstance().setDataAccessConsent(consentInfo);
    }

    /**
     * Never null. Changing the returned object's fields does not tell the networks, so pass it
     * back to setDataAccessConsent.
     */
    public static ConsentInfo getDataAccessConsent() {
        return AdManager.getInstance().getDataAccessConsent();
    }

    /** The user's GDPR situation: data use is restricted where GDPR applies without consent. */
    public static class ConsentInfo {
        private boolean gdprApplicable;
        private boolean gdprConsentAvailable;

        public void setGDPRApplicable(boolean applicable) {
            gdprApplicable = applicable;
        }

        public void setGDPRConsentAvailable(boolean available) {
            gdprConsentAvailable = available;
        }

        public boolean isGDPRApplicable() {
            return gdprApplicable;
        }

        public boolean isGDPRConsentAvailable() {
            return gdprConsentAvailable;
        }

        /**
         * Restricted only when GDPR applies and consent is missing. Both default to false, so this
         * is unrestricted until set.
         */
        public boolean isGDPRRestricted() {
            return gdprApplicable && !gdprConsentAvailable;
        }
    }

    public static final class Debugging {
        private Debugging() {
        }

        public static void shouldDebug(Context context, boolean debug) {
            Logger.setShouldLog(debug);
        }
    }

    /** Interstitial ads (any creative the server picks for the screen). */
    public static final class Interstitial {
        private Interstitial() {
        }

        public interface InterstitialDelegate {
            /**
             * vc is the value the network gave with the cached ad, or 0 when it gave none.
             */
            void interstitialCachingCompleted(String screenName, boolean isRewarded, double vc);

            void interstitialCachingFailed(String screenName, boolean isRewarded, String message);

            void interstitialDisplayed(String screenName, boolean isRewarded);

            void interstitialSkipped(String screenName, boolean isRewarded);

            void interstitialCompleted(String screenName, boolean isRewarded);

            void interstitialGratified(String screenName, boolean isRewarded, double reward);

            void interstitialClosed(String screenName, boolean isRewarded);

            void interstitialClicked(String screenName, boolean isRewarded);

            void interstitialFailedToShow(String screenName, boolean isRewarded, String message);
        }

        /**
         * Read when each event is delivered on the main thread. With none set, interstitial events
         * are dropped.
         */
        private static InterstitialDelegate delegate;

        public static void setDelegate(InterstitialDelegate interstitialDelegate) {
            delegate = interstitialDelegate;
        }

        public static InterstitialDelegate getDelegate() {
            return delegate;
        }

        public static void cacheNonRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL));
        }

        /**
         * Needs a prior cacheNonRewarded for the same screen, or interstitialFailedToShow follows.
         * After the ad closes it must be cached again.
         */
        public static void showNonRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, false, AdFormat.INTERSTITIAL));
        }
    }

    /** Full-screen video ads, rewarded or not. */
    public static final class VideoAd {
        private VideoAd() {
        }

        public interface VideoAdDelegate {
            void videoAdCachingCompleted(String screenName, boolean isRewarded, double vc);

            void videoAdCachingFailed(String screenName, boolean isRewarded, String message);

            void videoAdDisplayed(String screenName, boolean isRewarded);

            void videoAdSkipped(String screenName, boolean isRewarded);

            void videoAdCompleted(String screenName, boolean isRewarded);

            void videoAdGratified(String screenName, boolean isRewarded, double reward);

            void videoAdClosed(String screenName, boolean isRewarded);

            void videoAdClicked(String screenName, boolean isRewarded);

            void videoAdFailedToShow(String screenName, boolean isRewarded, String message);
        }

        private static VideoAdDelegate delegate;

        public static void setDelegate(VideoAdDelegate videoAdDelegate) {
            delegate = videoAdDelegate;
        }

        public static VideoAdDelegate getDelegate() {
            return delegate;
        }

        /**
         * Rewarded and non-rewarded ads of one screen are cached separately, since isRewarded is
         * part of the key.
         */
        public static void cacheRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, true, AdFormat.VIDEO));
        }

        public static void showRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, true, AdFormat.VIDEO));
        }

        public static void cacheNonRewarded(String screenName) {
            AdManager.getInstance().cacheAd(AdConfig.createWith(screenName, false, AdFormat.VIDEO));
        }

        public static void showNonRewarded(String screenName) {
            AdManager.getInstance().showAd(AdConfig.createWith(screenName, false, AdFormat.VIDEO));
        }
    }

    /** Out-stream video placed by the app in its own views. */
    public static final class OSAds {
        private OSAds() {
        }

        /**
         * osAdFailed covers both caching and showing failures. Skips and rewards have no
         * out-stream event.
         */
        public interface OSAdsDelegate {
            void osAdReady(String screenName);

            void osAdFailed(String screenName, String message);

            void osAdDisplayed(String screenName);

            void osAdCompleted(String screenName);

            void osAdClicked(String screenName);

            void osAdClosed(String screenName);

            void osAdFeedbackReported(String screenName);
        }

        private static OSAdsDelegate delegate;

        public static void setDelegate(OSAdsDelegate osAdsDelegate) {
            delegate = osAdsDelegate;
        }

        public static OSAdsDelegate getDelegate() {
            return delegate;
        }
    }
}
