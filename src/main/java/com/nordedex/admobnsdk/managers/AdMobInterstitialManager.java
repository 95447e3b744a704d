/*
 * Loads one interstitial through a lazily created singleton, picking the kids or non-kids unit ID
 * by the stored age, and forwards events to a single InterstitialCallback. After a failed load it
 * schedules a retry after a delay, and after a close it starts a new load, so one call to
 * loadAdMobMediationInterstitial keeps requests going. showInterstitialAd shows the ad when both
 * the flag and the SDK report it loaded, and then adds one to a persistent count of shown ads.
 * Otherwise it falls back to NzAdMobHouseAdsManager if that manager has an interstitial ready.
 */
package com.nordedex.admobnsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.NSDKApplication;
import com.nordedex.admobnsdk.managers.houseads.NzAdMobHouseAdsManager;
import com.nordedex.admobnsdk.mediation.InterstitialCallback;
import com.nordedex.admobnsdk.utils.NSDKUtils;

public class AdMobInterstitialManager {

    /**
     * This is true only between onAdLoaded and the next load, failure or close.
     */
    private boolean isAdMobInterstitialLoaded = false;

    //Static variable used to make this class a singleton
    private static AdMobInterstitialManager sInstance = null;

    //Ad
    private InterstitialAd mInterstitialAd;

    //Activity
    private Activity mInterstitialActivity;

    //Callback
    private InterstitialCallback interstitialCallback;

    //  Call this to get a singleton instance of this class
    public static AdMobInterstitialManager getInstance() {
        if (sInstance == null) {
            sInstance = new AdMobInterstitialManager();
        }
        return sInstance;
    }

    public boolean isInterstitialAvailable() {
        return sInstance.isAdMobInterstitialLoaded;
    }

    public void loadAdMobMediationInterstitial(final Activity activity) {
        // The activity is kept for the retry and reload runnables and for the SharedPreferences
        // used in showInterstitialAd.
        sInstance.mInterstitialActivity = activity;
        sInstance.isAdMobInterstitialLoaded = false;
        // Every call replaces the ad object, so a pending earlier ad stops being referenced here.
        sInstance.mInterstitialAd = new InterstitialAd(activity);

        String adUnitId;

        int age = NSDKAdMob.Util.getCurrentAge();
        NSDKUtils.log("e", "************ AdMobInterstitialManager :: Saved User's Age :" + age);

        if (sInstance.mInterstitialAd == null) {
            sInstance.mInterstitialAd = new InterstitialAd(activity);
        }

        // Ages above 13 use the non-kids unit and all others use the kids unit. For example, 14
        // gives the non-kids unit, while 13 or 0 gives the kids unit.
        if (age > 13) {
            adUnitId = NSDKApplication.interstitial_id_non_kids;
            NSDKUtils.log("e", "************ AdMobInterstitialManager :: Non-Kids - adUnitId :" + adUnitId);
            sInstance.mInterstitialAd.setAdUnitId(adUnitId);

        } else {
            adUnitId = NSDKApplication.interstitial_id_kids;
            NSDKUtils.log("e", "************ AdMobInterstitialManager :: Kids - adUnitId :" + adUnitId);
            sInstance.mInterstitialAd.setAdUnitId(adUnitId);

        }

        sInstance.mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                NSDKUtils.log("e", "**************** Interstitial loaded *******************");
                sInstance.isAdMobInterstitialLoaded = true;
                if (interstitialCallback != null) {
                    interstitialCallback.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                NSDKUtils.log("e", "**************** Interstitial failed to load: errorCode - " + errorCode);

                sInstance.isAdMobInterstitialLoaded = false;
                // If the stored activity is null, creating the Handler throws. The catch then
                // prints the error, and no retry or failure callback follows.
                try {
                    // The retry is queued AdMobRewardedVideoManager.RELOAD_DELAY_MS after each
                    // failure. The activity kept from the last load is reused.
                    new Handler(sInstance.mInterstitialActivity.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            sInstance.loadAdMobMediationInterstitial(sInstance.mInterstitialActivity);

                        }
                    }, AdMobRewardedVideoManager.RELOAD_DELAY_MS);
                    // The failure is reported after the retry is queued, so the callback runs
                    // while a new attempt is already pending.
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdFailToLoaded();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAdOpened() {
                NSDKUtils.log("e", "**************** Interstitial shown.");

                if (interstitialCallback != null) {
                    interstitialCallback.onAdShown();
                }
            }

            @Override
            public void onAdLeftApplication() {
                NSDKUtils.log("e", "**************** Interstitial clicked or opens another app.");

                if (interstitialCallback != null) {
                    interstitialCallback.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                NSDKUtils.log("e", "**************** Interstitial closed.");
                // A shown interstitial cannot be shown again, so the flag is cleared and a fresh
                // load is posted to the UI thread right away.
                sInstance.isAdMobInterstitialLoaded = false;
                try {
                    sInstance.mInterstitialActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            sInstance.loadAdMobMediationInterstitial(sInstance.mInterstitialActivity);

                        }
                    });
                    if (interstitialCallback != null) {
                        interstitialCallback.onAdDismissed();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        AdRequest.Builder builder = new AdRequest.Builder();
        AdRequest adRequest = builder.build();
        // This calls the same object as sInstance.mInterstitialAd, because getInstance always
        // returns sInstance.
        mInterstitialAd.loadAd(adRequest);
    }

    public void onDestroy() {
        // Only the reference is dropped. A queued retry or reload still calls
        // loadAdMobMediationInterstitial, which creates a new ad.
        if (sInstance == null || sInstance.mInterstitialAd == null) {
            NSDKUtils.log("e", "onDestroy() :: sInstance.mInterstitial is null");
        } else {
            sInstance.mInterstitialAd = null;
        }
    }

    public void setInterstitialCallback(InterstitialCallback interstitialCallback) {
        // Only one callback is held; null stops forwarding.
        sInstance.interstitialCallback = interstitialCallback;
    }

    public void showInterstitialAd() {
        // If the ad was dropped or has not loaded, a house interstitial is shown only if one is
        // ready; otherwise the call does nothing.
        if (sInstance.mInterstitialAd == null || !sInstance.isAdMobInterstitialLoaded) {
            NSDKUtils.log("e", "showInterstitialAd() :: sInstance.mInterstitial is null or isAdMobInterstitialLoaded ::" + sInstance.isAdMobInterstitialLoaded);
            if (NzAdMobHouseAdsManager.getInstance().isInterstitialReady()) {
                NSDKUtils.log("e", "showHouseAds 2222");
                NzAdMobHouseAdsManager.getInstance().showInterstitial("mInterstitial not loaded");
            }
        } else if (mInterstitialAd.isLoaded()) {
            NSDKUtils.log("e", "AdMobInterstitialManager :: showing Interstitial Ad");

            //Counter for total ad impressions
            final SharedPreferences sharedPref = sInstance.mInterstitialActivity.getSharedPreferences("TOTAL_ADS_RETENTION_PREFS", Context.MODE_PRIVATE);
            // A missing key reads as 0, so the first show stores 1. A stored 4 becomes 5.
            long adCount = sharedPref.getLong("NO_OF_ADS_RETENTION", 0) + 1;

            //Saving the changed ad count
            SharedPreferences sharedPreferences = sInstance.mInterstitialActivity.getSharedPreferences("TOTAL_ADS_RETENTION_PREFS", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putLong("NO_OF_ADS_RETENTION", adCount);
            // apply writes in the background, and the count is updated before show is called.
            editor.apply();

            sInstance.mInterstitialAd.show();
        } else {
            // This is reached when the flag is true but the SDK reports the ad not loaded; it uses
            // the same house-ad fallback as above.
            if (NzAdMobHouseAdsManager.getInstance().isInterstitialReady()) {
                NSDKUtils.log("e", "showHouseAds 1111");
                NzAdMobHouseAdsManager.getInstance().showInterstitial("mInterstitial not ready");
            }
        }
    }
}
