/*
 * Reads the analytics key, the ad unit IDs and two dialog flags from string resources when the app
 * process starts, and stores them in public static fields. The banner and interstitial managers
 * read their ad unit IDs from these fields. It then builds the analytics agent with the key it
 * just read and calls NSDKAdMob.init last. MultiDex is installed in attachBaseContext, which runs
 * before this work.
 */
package com.nordedex.admobnsdk;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import analytics.agent.setup.AgentOption;
import analytics.agent.setup.AnalyticsAgent;

import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import android.support.multidex.MultiDex;

public class NSDKApplication extends Application {
    /**
     * Each field stays null until onCreate assigns it, so code that reads these fields must run
     * after application startup.
     */
    public static String flurryAppKey, interstitial_id_non_kids, interstitial_id_kids, admobAppId,
            bannerId, rewarded_video_id_non_kids, rewarded_video_id_kids,
            toShowPermissionDialog, toShowFeaturingPermissionDialog;

    private Context mContext;

    /**
     * MultiDex.install runs here, after the base context is attached, so it happens before
     * onCreate.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Everything below is one try block, so the first lookup or init call that throws skips
        // every later assignment and NSDKAdMob.init. The exception is only printed, and the
        // skipped fields stay null.
        try {

            mContext = getApplicationContext();

            //FLurry Analytics IDs
            flurryAppKey = getResources().getString(NSDKGeneralUtil.getResId(mContext, "flurry_app_key", "string"));

            interstitial_id_non_kids = getResources().getString(NSDKGeneralUtil.getResId(mContext, "interstitial_ad_unit_id_non_kids", "string"));
            interstitial_id_kids = getResources().getString(NSDKGeneralUtil.getResId(mContext, "interstitial_ad_unit_id_kids", "string"));

            rewarded_video_id_non_kids = getResources().getString(NSDKGeneralUtil.getResId(mContext, "rewarded_video_ad_unit_id_non_kids", "string"));
            rewarded_video_id_kids = getResources().getString(NSDKGeneralUtil.getResId(mContext, "rewarded_video_ad_unit_id_kids", "string"));
            admobAppId = getResources().getString(NSDKGeneralUtil.getResId(mContext, "admob_app_id", "string"));
            bannerId = getResources().getString(NSDKGeneralUtil.getResId(mContext, "banner_ad_unit_id", "string"));

            toShowPermissionDialog = getResources().getString(NSDKGeneralUtil.getResId(mContext, "permission_dialog", "string"));
            toShowFeaturingPermissionDialog = getResources().getString(NSDKGeneralUtil.getResId(mContext, "featuring_permission_dialog", "string"));

            Log.e("NSDKApplication: ", "Flurry will now be initialized");
            // The agent is built after flurryAppKey is assigned, because build takes that key.
            AnalyticsAgent.Builder flurryBuilder = new AnalyticsAgent.Builder();
            flurryBuilder.withFlag(true);
            flurryBuilder.withLevel(Log.VERBOSE);
            flurryBuilder.withOption(AgentOption.STANDARD);
            flurryBuilder.build(this, flurryAppKey);
            Log.e("NSDKApplication: ", "Flurry Initialized Successfully. Flurry Key: " + flurryAppKey);

            // This runs only after every static field above has been assigned without an
            // exception.
            NSDKAdMob.init(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
