/*
 * Wraps one shared AdMob rewarded video ad. loadAdMobRV picks an ad unit from the user's saved
 * age, attaches a listener and requests an ad. The listener keeps the isAdMobRVLoaded flag in step
 * and forwards each event to the registered VideoCallback. After a close, a new load starts on the
 * UI thread, and after a failed load another is scheduled RELOAD_DELAY_MS later, so loading keeps
 * cycling once started. showRVAd plays the ad only when the flag and the SDK both report it
 * loaded, and counts each show. The lifecycle methods pass through to the ad, and onDestroy drops
 * it so the next load builds a fresh one.
 */
package com.nordedex.admobnsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.nordedex.admobnsdk.NSDKAdMob;
import com.nordedex.admobnsdk.NSDKApplication;
import com.nordedex.admobnsdk.mediation.VideoCallback;
import com.nordedex.admobnsdk.utils.NSDKUtils;

public class AdMobRewardedVideoManager
{
    /** How long a failed load waits before it is tried again. */
    static final long RELOAD_DELAY_MS = 30 * 1000;
    /**
     * Single shared instance created by getInstance; the instance methods read and write their
     * state through it.
     */
    private static AdMobRewardedVideoManager sInstance;
    private RewardedVideoAd mRewardedVideoAd ;
    /**
     * Activity from the latest load call; the reload paths and showRVAd's preference access use
     * it.
     */
    private Activity mRVideoActivity;
    /**
     * Receiver of forwarded ad events; while it is null, events are only logged.
     */
    private VideoCallback videoCallback;
    /**
     * Ad unit chosen by the most recent load, also used in log lines.
     */
    private String strAdUnitId = null;
    /**
     * Set by onRewardedVideoAdLoaded; cleared by a reward, close, completion, failure, new load or
     * onDestroy.
     */
    private boolean isAdMobRVLoaded = false;

    // //////////////////////////////////////////////////////////// INITIALIZATION AND CALLBACK ////////////////////////////////////

    public static AdMobRewardedVideoManager getInstance()
    {
        // Created on first call; later calls return the same object.
        if (sInstance == null)
        {
            sInstance = new AdMobRewardedVideoManager();
        }

        return sInstance;
    }

    public boolean isVideoAvailable()
    {
        // Reports the listener-maintained flag rather than asking the SDK.
        return sInstance.isAdMobRVLoaded;
    }

    public void loadAdMobRV(Activity context)
    {
        sInstance.mRVideoActivity = context;
        // Cleared at once so isVideoAvailable reports false while this request is pending.
        sInstance.isAdMobRVLoaded = false;

        int currentAge = NSDKAdMob.Util.getCurrentAge();

        NSDKUtils.log("e", "^^^^^^^^^^^^ AdMobRewardedVideoManager :: Saved User's Age :" + currentAge);

        // An age of 14 selects the non-kids unit; 13 and below select the kids unit.
        if(currentAge > 13)
        {
            // Non Kids
            strAdUnitId = NSDKApplication.rewarded_video_id_non_kids;
            NSDKUtils.log("e", "^^^^^^^^^^^^ AdMobRewardedVideoManager :: Non-Kids - adUnitId :" + strAdUnitId);
        }
        else
        {
            // Kids (Age - 13 years or less)
            strAdUnitId = NSDKApplication.rewarded_video_id_kids;
            NSDKUtils.log("e", "^^^^^^^^^^^^ AdMobRewardedVideoManager :: Kids - adUnitId :" + strAdUnitId);
        }

        // The ad object is built on the first load after start or after onDestroy, with that load's
        // activity. Later loads reuse it and only replace its listener.
        if(sInstance.mRewardedVideoAd == null)
        {
            mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        }
        // Each load installs a new listener in place of the previous one; the listener reads
        // videoCallback and strAdUnitId when an event fires, not when the load was made.
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
        {
            @Override
            public void onRewarded(RewardItem reward)
            {
                try
                {
                    NSDKUtils.log("e", "^^^^^^^^^^^^^^ onRewarded called :: Reward Type - " + reward.getType() + " & Reward Amount - " + reward.getAmount());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // onVideoCompleted is the reward, so it is reported here only.
                sInstance.isAdMobRVLoaded = false;

                if ( videoCallback != null )
                    videoCallback.onVideoCompleted();
            }

            @Override
            public void onRewardedVideoAdLoaded()
            {
                NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video loaded ^^^^^^^^^^^^^^^^^^");

                // The flag is set before forwarding, so a callback that calls showRVAd from here
                // sees the ad as available.
                sInstance.isAdMobRVLoaded = true;

                if ( videoCallback != null )
                    videoCallback.onVideoLoaded();
            }

            @Override
            public void onRewardedVideoAdOpened()
            {
                // Opening is reported as a click; onRewardedVideoAdLeftApplication sends the same
                // onVideoClicked, so a callback can receive it from both events for one ad.
                NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video clicked.");

                if ( videoCallback != null )
                    videoCallback.onVideoClicked();
            }

            @Override
            public void onRewardedVideoStarted()
            {
                NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video started : adUnitId = [" + strAdUnitId + "]");

                if ( videoCallback != null )
                    videoCallback.onVideoStarted();
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode)
            {
                try
                {
                    NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video fail to load: adUnitId = [" + strAdUnitId + "], errorCode = [" + errorCode + "]");
                    sInstance.isAdMobRVLoaded = false;

                    try
                    {
                        // Load the rewarded video again.
                        Activity activity = sInstance.mRVideoActivity;

                        // The retry runs on the activity's main looper and uses whatever activity
                        // the field holds when it fires.
                        new Handler(activity.getMainLooper()).postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A retry follows every failure, RELOAD_DELAY_MS after it.
                                sInstance.loadAdMobRV(sInstance.mRVideoActivity); // Called to load failed ad again.
                            }
                        }, RELOAD_DELAY_MS);

                        // The retry is already posted, so the callback hears of the failure while
                        // the next attempt is pending.
                        if (videoCallback != null)
                            videoCallback.onVideoFailToLoad();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication()
            {
                NSDKUtils.log("e", "^^^^^^^^^^^^^^ onRewardedVideoAdLeftApplication called :: Interstitial clicked or opens another app.");

                if ( videoCallback != null )
                    videoCallback.onVideoClicked();
            }

            @Override
            public void onRewardedVideoAdClosed()
            {
                NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video closed : adUnitId = [" + strAdUnitId + "]");
                // Cleared before the reload so nothing shows the ad that just closed.
                sInstance.isAdMobRVLoaded = false;

                try
                {
                    // Load the next rewarded video.
                    Activity activity = sInstance.mRVideoActivity;
                    // runOnUiThread runs the load at once if this event arrives on the UI thread
                    // and posts it otherwise, so onVideoClosed may reach the callback after the
                    // next load has already been requested.
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            sInstance.loadAdMobRV(sInstance.mRVideoActivity);
                        }
                    });

                    if ( videoCallback != null )
                        videoCallback.onVideoClosed();
                }

                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void onRewardedVideoCompleted()
            {
                NSDKUtils.log("e", "^^^^^^^^^^^^^^ Rewarded video completed : adUnitIds = [" + strAdUnitId + "]");
                // Completion only clears the flag; the reward event is what reports
                // onVideoCompleted.
                sInstance.isAdMobRVLoaded = false;
            }
        });
        // Uses a default AdRequest with no extras; the outcome arrives through the listener above.
        mRewardedVideoAd.loadAd(strAdUnitId, new AdRequest.Builder().build());
    }

    public void showRVAd()
    {
        // The manager's flag and the SDK's isLoaded must both hold; if the flag is set but the SDK
        // disagrees, nothing is shown and nothing is logged.
        if (sInstance.mRewardedVideoAd != null && sInstance.isAdMobRVLoaded)
        {
            if (mRewardedVideoAd.isLoaded())
            {
                NSDKUtils.log("e", "AdMobRewardedVideoManager :: showing Video Ad - AdUnit- " + strAdUnitId);

                // Increment ADs Retention count.
                long adRetentionCount = sInstance.mRVideoActivity.getSharedPreferences("TOTAL_ADS_RETENTION_PREFS", Context.MODE_PRIVATE).getLong("NO_OF_ADS_RETENTION", 0);
                // The counter starts at 0 when absent; a stored 4 becomes 5 here, and apply writes
                // it in the background.
                adRetentionCount = adRetentionCount + 1;
                SharedPreferences.Editor adRetentionPrefEditor = sInstance.mRVideoActivity.getSharedPreferences("TOTAL_ADS_RETENTION_PREFS", Context.MODE_PRIVATE).edit();
                adRetentionPrefEditor.putLong("NO_OF_ADS_RETENTION", adRetentionCount);
                adRetentionPrefEditor.apply();

                // The count is saved before show, so a show that fails is still counted.
                sInstance.mRewardedVideoAd.show();
            }
        }
        else
            NSDKUtils.log("e", "AdMobRewardedVideoManager :: showRVAd() :: sInstance.mRewardedVideoAd is null or isAdMobRVLoaded ::" + sInstance.isAdMobRVLoaded );
    }

    public void setVideoCallback(VideoCallback videoCallback) {
        // Only one callback is held; a new call replaces the previous one, and null stops
        // forwarding.
        sInstance.videoCallback = videoCallback;
    }

    public void onResume(Activity context)
    {
        try
        {
            // Does nothing before the first load or after onDestroy, when the ad object is null.
            if(sInstance.mRewardedVideoAd != null)
                mRewardedVideoAd.resume(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onPause(Activity context)
    {
        try
        {
            // Same null guard as onResume; exceptions from the SDK call are printed and not
            // rethrown.
            if(sInstance.mRewardedVideoAd != null)
                mRewardedVideoAd.pause(context);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onDestroy(Activity context)
    {
        if(sInstance.mRewardedVideoAd != null)
        {
            // The ad and its listener are dropped together; a retry posted earlier can still fire
            // and build a new ad through loadAdMobRV.
            mRewardedVideoAd.destroy(context);
            sInstance.mRewardedVideoAd = null;
            sInstance.isAdMobRVLoaded = false;
        }
    }
}
