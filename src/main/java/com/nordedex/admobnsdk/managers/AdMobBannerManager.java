/*
 * Keeps one banner AdView in a lazily created singleton, gives it a size and the unit ID from
 * NSDKApplication.bannerId, and starts a load. A listener records whether the last load succeeded
 * and forwards each ad event to the single BannerCallback. Both load methods reuse an existing
 * view and set size and unit ID only on a newly created one. setBannerAdSize and onDestroy drop
 * the view so the next load builds a fresh one. Instance methods act on the static sInstance, so
 * getInstance must have been called first.
 */
package com.nordedex.admobnsdk.managers;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.nordedex.admobnsdk.NSDKApplication;
import com.nordedex.admobnsdk.mediation.BannerCallback;
import com.nordedex.admobnsdk.utils.NSDKUtils;

public class AdMobBannerManager {

    /**
     * Cleared at the start of each load and on failure, and set only in onAdLoaded. onDestroy and
     * setBannerAdSize leave it unchanged.
     */
    private boolean isAdMobBannerLoaded = false;

    //Static variable used to make this class a singleton
    private static AdMobBannerManager sInstance = null;

    //Ad
    private AdView mBannerAdView;

    //Activity
    private Activity mBannerActivity;

    //Banner size
    private int mBannerSize;

    //Callback
    private BannerCallback bannerCallback;

    //  Call this to get a singleton instance of this class
    public static AdMobBannerManager getInstance() {
        // The first call creates the instance, and every later call returns the same object.
        if (sInstance == null) {
            sInstance = new AdMobBannerManager();
        }
        return sInstance;
    }

    /**
     * This rebuilds a missing view with the fixed size AdSize.SMART_BANNER and NSDKApplication.bannerId. It
     * uses mBannerActivity, so loadAdMobMediationBanner must have run first.
     */
    public AdView getmBannerAdView() {
        // A view rebuilt here has no listener and no load started, so nothing reaches
        // bannerCallback until one of the load methods runs on it.
        if (sInstance.mBannerAdView == null) {
            NSDKUtils.log("e", "AdMobBannerManager :: Calling getmBannerAdView() :: sInstance.mBannerAdView is null, initialiazing again...");

            sInstance.mBannerAdView = new AdView(mBannerActivity);
            sInstance.mBannerAdView.setAdSize(AdSize.SMART_BANNER);
            String adUnitId = NSDKApplication.bannerId;
            sInstance.mBannerAdView.setAdUnitId(adUnitId);
        } else {
            NSDKUtils.log("e", "AdMobBannerManager :: Calling getmBannerAdView() :: sInstance.mBannerAdView is NOT null");

        }
        return sInstance.mBannerAdView;
    }

    public boolean isBannerAvailable() {
        // Reports only the outcome of the latest load request, whichever overload made it.
        return sInstance.isAdMobBannerLoaded;
    }

    public void loadAdMobMediationBanner(final Activity activity) {
        // The activity is stored so getmBannerAdView can rebuild the view later with the same
        // activity.
        sInstance.mBannerActivity = activity;
        // Cleared before the request so isBannerAvailable returns false while this load is still
        // pending.
        sInstance.isAdMobBannerLoaded = false;

        // Decides whether size and unit ID are applied, so a reused view is never given a second
        // size or unit ID.
        boolean isNewView = sInstance.mBannerAdView == null;
        if (isNewView) {
            NSDKUtils.log("e", "AdMobBannerManager :: mBannerAdView is null, initializing again...");
            sInstance.mBannerAdView = new AdView(activity);
        }

        if (!isNewView) {
            // A reused view keeps the size it already has.
        } else if (sInstance.mBannerSize == 0) {
            sInstance.mBannerAdView.setAdSize(AdSize.BANNER);
        } else if (sInstance.mBannerSize == 1) {
            sInstance.mBannerAdView.setAdSize(AdSize.LARGE_BANNER);
        } else if (sInstance.mBannerSize == 2) {
            sInstance.mBannerAdView.setAdSize(AdSize.MEDIUM_RECTANGLE);
        } else if (sInstance.mBannerSize == 3) {
            sInstance.mBannerAdView.setAdSize(AdSize.FULL_BANNER);
        } else if (sInstance.mBannerSize == 4) {
            sInstance.mBannerAdView.setAdSize(AdSize.LEADERBOARD);
        } else if (sInstance.mBannerSize == 5) {
            sInstance.mBannerAdView.setAdSize(AdSize.SMART_BANNER);
        }

        // This is null if the application's onCreate failed before bannerId was assigned.
        String adUnitId = NSDKApplication.bannerId;

        NSDKUtils.log("e", "AdMobBannerManager :: adUnitId :: " + adUnitId);
        NSDKUtils.log("e", "AdMobBannerManager :: mBannerSize :: " + mBannerSize);

        if (isNewView) {
            sInstance.mBannerAdView.setAdUnitId(adUnitId);
        }
        // The listener is replaced on every load, reused views included. Each handler reads
        // sInstance.bannerCallback when the event fires, so a callback set after the load still
        // receives later events.
        sInstance.mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                NSDKUtils.log("e", "AdMobBannerManager :: **************** Banner loaded *******************");
                // Only this handler sets the flag true, after the view reports a successful load.
                sInstance.isAdMobBannerLoaded = true;

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                NSDKUtils.log("e", "AdMobBannerManager :: **************** Banner failed to load: errorCode - " + errorCode);

                sInstance.isAdMobBannerLoaded = false;
                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdFailToLoaded();
                }
            }

            @Override
            public void onAdOpened() {
                // Opening is reported to the callback as onAdClicked, the same method the
                // onAdClicked handler below calls.
                NSDKUtils.log("e", "AdMobBannerManager :: **************** Banner shown. :: onAdOpened");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdClicked();
                }
            }

            @Override
            public void onAdLeftApplication() {
                NSDKUtils.log("e", "**************** Banner clicked & opens another app.");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdLeftApplication();
                }
            }

            @Override
            public void onAdClicked() {
                NSDKUtils.log("e", "AdMobBannerManager :: **************** Banner clicked. :: onAdClicked");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                NSDKUtils.log("e", "AdMobBannerManager :: **************** Banner onAdClosed() :: user is about to return to the app after tapping on ad.");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdClosed();
                }
            }

        });

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        // onAdShown fires here, before loadAd, when the request is sent, not when an ad is loaded
        // or displayed.
        if (sInstance.bannerCallback != null) {
            sInstance.bannerCallback.onAdShown();
        }
        sInstance.mBannerAdView.loadAd(builder.build());
    }

    public void onDestroy() {
        // Only the reference is dropped, and the next load then creates a new view. The loaded
        // flag and the callback are kept.
        if (sInstance == null || sInstance.mBannerAdView == null) {
            NSDKUtils.log("e", "AdMobBannerManager :: onDestroy() :: sInstance.mBannerAdView is null");
        } else {
            sInstance.mBannerAdView = null;
        }
    }

    /**
     * The view is dropped so the next load builds a new one. Size goes through setAdSize only on a
     * fresh view. Example: setBannerAdSize(2) followed by a load gives AdSize.MEDIUM_RECTANGLE.
     */
    public void setBannerAdSize(int sizePosition) {
        // The index is kept across loads and used only by the single-argument load. The width and
        // height overload logs it but ignores it.
        sInstance.mBannerSize = sizePosition;
        sInstance.mBannerAdView = null;
    }

    public void setBannerCallback(BannerCallback bannerCallback) {
        // Only one callback is held; a new one replaces the old, and null stops forwarding.
        sInstance.bannerCallback = bannerCallback;
    }

    //--------------------Custom Banner-----------------------------

    public void loadAdMobMediationBanner(final Activity activity, int mBannerWidth, int mBannerHeight) {
        // Same flow as the single-argument load, except the size comes from the width and height
        // arguments in dp. For example, (320, 50) on a new view gives a 320x50 banner. On a reused
        // view the arguments have no effect.
        sInstance.mBannerActivity = activity;
        sInstance.isAdMobBannerLoaded = false;

        boolean isNewView = sInstance.mBannerAdView == null;
        if (isNewView) {
            NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM :: mBannerAdView is null, initializing again...");
            sInstance.mBannerAdView = new AdView(activity);
        }

        // The size is set only on a new view; a view that was reused keeps its size.
        AdSize size = new AdSize(mBannerWidth, mBannerHeight);
        if (isNewView) {
            sInstance.mBannerAdView.setAdSize(size);
        }
        String adUnitId = NSDKApplication.bannerId;

        NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM :: adUnitId :: " + adUnitId);
        // mBannerSize is logged here but plays no part in this overload.
        NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM :: mBannerSize :: " + mBannerSize);

        if (isNewView) {
            sInstance.mBannerAdView.setAdUnitId(adUnitId);
        }
        sInstance.mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM ::  **************** Banner loaded *******************");
                sInstance.isAdMobBannerLoaded = true;
                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdLoaded();
                }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM ::  **************** Banner failed to load: errorCode - " + errorCode);

                sInstance.isAdMobBannerLoaded = false;
                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdFailToLoaded();
                }
            }

            @Override
            public void onAdOpened() {
                // As in the other overload, opening is forwarded as onAdClicked.
                NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM ::  **************** Banner shown. :: onAdOpened");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdClicked();
                }
            }

            @Override
            public void onAdLeftApplication() {
                NSDKUtils.log("e", "**************** CUSTOM ::  Banner clicked & opens another app.");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdLeftApplication();
                }
            }

            @Override
            public void onAdClicked() {
                NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM ::  **************** Banner clicked. :: onAdClicked");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdClicked();
                }
            }

            @Override
            public void onAdClosed() {
                NSDKUtils.log("e", "AdMobBannerManager :: CUSTOM ::  **************** Banner onAdClosed() :: user is about to return to the app after tapping on ad.");

                if (sInstance.bannerCallback != null) {
                    sInstance.bannerCallback.onAdClosed();
                }
            }

        });

        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("TEST_DEVICE_ID_PLACEHOLDER");
        // As in the other overload, onAdShown fires before the request is sent.
        if (sInstance.bannerCallback != null) {
            sInstance.bannerCallback.onAdShown();
        }
        sInstance.mBannerAdView.loadAd(builder.build());
    }
}
