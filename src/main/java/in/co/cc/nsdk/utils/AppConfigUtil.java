/*
 * Reads the stored app configuration and pushes each of its sections into the matching SDK feature
 * manager. saveAppConfig and updateAppConfig hand a raw response string to SPManager, and
 * reflectFromAppConfig later reads the parsed SDKAppConfig back from SPManager and calls one
 * process method per section in a fixed order. A process method that finds its section null (or an
 * empty list) logs and returns; otherwise it forwards the section's fields to a singleton manager.
 * The leaderboard, exit-ad and cross-promotion handlers also replace public static lists held by
 * this class.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.exitads.ExitAdType;
import in.co.cc.nsdk.exitads.ExitAdsDFPManager;
import in.co.cc.nsdk.fyber.OfferwallType;
import in.co.cc.nsdk.leaderboard.LeaderboardType;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.model.appconfig.Ad;
import in.co.cc.nsdk.model.appconfig.Analytic;
import in.co.cc.nsdk.model.appconfig.CrossPromotion;
import in.co.cc.nsdk.model.appconfig.ExitAds;
import in.co.cc.nsdk.model.appconfig.Incentive;
import in.co.cc.nsdk.model.appconfig.Leaderboard;
import in.co.cc.nsdk.model.appconfig.Offerwall;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromoManager;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromotionType;
import in.co.cc.nsdk.modules.firebase.fpm.FPMManager;
import in.co.cc.nsdk.modules.firebase.fpm.FPMModel;
import in.co.cc.nsdk.modules.firebase.referral.ReferralManager;
import in.co.cc.nsdk.modules.firebase.referral.ReferralModel;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateData;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.modules.house_ads.HouseAdsData;
import in.co.cc.nsdk.modules.house_ads.HouseAdsManager;
import in.co.cc.nsdk.modules.rateus.RateUsData;
import in.co.cc.nsdk.modules.rateus.RateUsManager;
import in.co.cc.nsdk.modules.spot_check.SpotCheckData;
import in.co.cc.nsdk.modules.spot_check.SpotCheckManager;
import in.co.cc.nsdk.subscription.CheckUserSubscription;
import in.co.cc.nsdk.subscription.Subscription;

import java.util.ArrayList;
import java.util.List;

public class AppConfigUtil {
    /**
     * Stays null until a non-empty leaderboard list has been processed, and keeps its previous
     * contents when a later config has no leaderboards.
     */
    public static ArrayList<LeaderboardType> lTypes;
    public static ArrayList<OfferwallType> offerwallType;
    public static ArrayList<ExitAdType> exitAdType;
    public static ArrayList<CrossPromotionType> crossPromotionTypes;



    /**
     * Stores the string only when the context is non-null and the string is neither null nor
     * empty; otherwise it logs and nothing is stored.
     */
    public static void saveAppConfig(Context context,String appConfig){
        if (context!=null&&!TextUtils.isEmpty(appConfig)){
            SPManager.getInstance(context).saveAppConfig(appConfig);
        }else {
            NLog.e("saveAppConfig(), Context or response null");
        }
    }

    /**
     * Same guard as saveAppConfig: a null context or an empty response is logged and not written.
     */
    public static void updateAppConfig(Context context,String response){
        if (context!=null&&!TextUtils.isEmpty(response)){
            SPManager.getInstance(context).updateAppConfig(response);
        }else {
            NLog.e("updateAppConfig(), Context or response null");
        }
    }

    //To setup modules
    public static void reflectFromAppConfig(Context context, int screenType){
        // The config is read back from SPManager, so a save or update must have happened earlier
        // for any module to be set up; a null config leaves every manager untouched and logs
        // nothing.
        SDKAppConfig sdkAppConfig=SPManager.getInstance(context).getAppConfig();
        if (sdkAppConfig!=null) {
            // Each section is handled independently: a missing section only logs inside its own
            // handler, and the later sections are still processed.
            processSpotCheck(sdkAppConfig.spot_check);
            processHouseAds(sdkAppConfig.house_ads);
            processForceUpdate(sdkAppConfig.force_update);
            processRateUs(sdkAppConfig.rate_us);
            processAd(context, sdkAppConfig.ad);
            processAnalytics(sdkAppConfig.analytics);
            processLeaderboard(sdkAppConfig.leaderboard);
            processOfferWall(sdkAppConfig.offerwalls);
            processSubscription(sdkAppConfig.subscription);
            processExitAds(sdkAppConfig.exit_ads);
            processCrossPromotion(sdkAppConfig.crosspromotions);
            processFPM(sdkAppConfig.fpm_model);
            processReferral(sdkAppConfig.referralModel);
        }
    }



    public static void processSpotCheck(SpotCheckData spot_check){
        if (spot_check==null){
            NLog.e("No Spot Check Found");
            return;
        }
        // The enable flag is set first, then the full parameter set, and init runs last, after the
        // manager holds all of its parameters.
        SpotCheckManager.getInstance().setEnable(spot_check.enable);
        SpotCheckManager.getInstance().setParam(spot_check.enable,spot_check.disable_spot_version,
                spot_check.device_ids,spot_check.pos_x,spot_check.pos_y,spot_check.width,
                spot_check.height,spot_check.bg_color,spot_check.text_color,spot_check.text_size,
                spot_check.lines);
        SpotCheckManager.getInstance().init();

    }

    public static void processHouseAds(HouseAdsData house_ads){
        if (house_ads==null){
            NLog.e("No House Ads Found");
            return;
        }
        // Only the enable flag is forwarded; the other house-ad fields are not read here.
        HouseAdsManager.getInstance().setEnable(house_ads.enable);


    }

    public static void processForceUpdate(ForceUpdateData force_update){
        if (force_update==null){
            NLog.e("No Force Update found");
            return;
        }
        // Every force-update field goes to the manager in one call; the decision to show an update
        // prompt is left to ForceUpdateManager.
        ForceUpdateManager.getInstance().
                enable(force_update.enable,
                force_update.debug,
                force_update.play_store_version,
                force_update.excluded_versions,
                force_update.skip_excluded_versions,
                force_update.device_ids,
                force_update.title,
                force_update.message
        );
    }

    private static void processRateUs(RateUsData rate_us){
        if (rate_us==null) {
            NLog.e("No Rate Us Found");
            return;
        }
        // The session counts and the excluded versions are passed through unchanged; RateUsManager
        // decides when the prompt appears.
        RateUsManager.getInstance().enable(
                rate_us.enable,rate_us.debug,rate_us.excluded_versions,
                rate_us.device_ids,rate_us.title,rate_us.message,rate_us.icon_name,
                rate_us.bg_img,rate_us.first_launch_session,rate_us.later_session,
                rate_us.no_thanks_session
        );

    }

    /**
     * Only the incentive list of the ad section is examined.
     */
    private static void processAd(Context context,Ad ad){
        if (ad!=null){
            processIndividual(ad.incentive);
        }else {
            NLog.e("No TopLevel adconfig found");
        }
    }

    // Only reports a missing incentive list; present incentives need no setup here
    private static void processIndividual(List<Incentive> incentives){
        if (incentives!=null&&incentives.size()>=1){
            return;
        }else {
            NLog.e("No incentive found");
        }
    }


    private static void processAnalytics(List<Analytic> analytic){
        // Analytics are switched off before the list is checked, so a config with no analytics
        // entries, or with only disabled ones, leaves every analytics type off.
        NAZARASDK.Analytics.disableAllAnalytics();
        if (analytic==null||analytic.size()<1){
            NLog.e("No Analytics found");
            return;
        }
        ArrayList<AnalyticsType> analyticsTypes=new ArrayList<>();
        // Example: entries [A enabled, null, B disabled] produce one AnalyticsType for A, with its
        // key copied into id and its database and table names into the TD fields.
        for (Analytic in : analytic) {
            if (in!=null&&in.enable){
                AnalyticsType type=new AnalyticsType();
                type.name=in.name;
                type.enable=in.enable;
                type.id=in.key;
                type.TDdbName=in.databaseName;
                type.TDtableName=in.tableName;
                type.nsdk_events=in.nsdk_events;
                type.game_events=in.game_events;
                analyticsTypes.add(type);
            }
        }
        // enable is called only when at least one entry survived the filter; otherwise analytics
        // stay disabled from the call above.
        if (analyticsTypes.size()>0){
            NAZARASDK.Analytics.enable(analyticsTypes);
        }
    }

    public static void processLeaderboard(List<Leaderboard> leaderboards){
        if (leaderboards==null||leaderboards.size()<1){
            NLog.e("No leaderboard found");
            return;
        }
        // A new list is built on each call; null entries are skipped, so three entries with one
        // null yield two LeaderboardTypes.
        lTypes=new ArrayList<>();
        for (Leaderboard in : leaderboards){
            if (in!=null){
                LeaderboardType lb=new LeaderboardType();
                lb.name=in.name;
                lb.id=in.id;
                lb.title=in.title;
                lTypes.add(lb);

            }
        }
    }

    // Only reports a missing offerwall list; present offerwalls need no setup here
    public static void processOfferWall(List<Offerwall> offerwalls){
        if (offerwalls!=null&&offerwalls.size()>=1){
            return;
        }else {
            NLog.e("No Offerwall found");
        }
    }

    private static void processSubscription(Subscription subscription){
        if (subscription==null){
            NLog.e("No subscription found");
            return;
        }
        // All subscription fields, including the version and device-id switches, are forwarded in
        // one enable call.
        CheckUserSubscription.getInstance().enable(subscription.enable_new,subscription.enable_version,
                subscription.enable_device_id,subscription.test_enable,subscription.subscriptionID,
                subscription.subscriptionURL,subscription.redir_app_package,subscription.debug,
                subscription.app_secret,subscription.license_key,subscription.is_subscription,
                subscription.gratify_value);
    }

    public static void processExitAds(List<ExitAds> exit_ads){
        if (exit_ads==null||exit_ads.size()<1){
            NLog.e("No Exit Ads Found");
            return;
        }
        // exitAdType is replaced with a new empty list; the loop below configures
        // ExitAdsDFPManager directly rather than adding to it.
        exitAdType =new ArrayList<>();
        for (ExitAds in : exit_ads){
            // Null and disabled entries are skipped. Every enabled entry calls the same singleton
            // in list order, so how several enabled entries combine is decided by
            // ExitAdsDFPManager.
            if (in!=null&&in.enable){
                ExitAdsDFPManager.getInstance().enable(in.key,
                        in.key2,in.test_ads,in.sdk_debug,
                        in.cache_onfail,in.delay_time,in.spot_count);
                // Package and retry settings are applied after enable for the same entry.
                ExitAdsDFPManager.getInstance().setPackages(in.packages,in.retry);
            }
        }
    }

    public static void processCrossPromotion(List<CrossPromotion> crossPromotions){
        if (crossPromotions == null|| crossPromotions.size()<1){
            NLog.e(" No CrossPromotion Found");
            return;
        }
        // crossPromotionTypes is reset to an empty list; each enabled entry is sent straight to
        // CrossPromoManager.
        crossPromotionTypes=new ArrayList<>();
        for (CrossPromotion in : crossPromotions) {
            if (in!=null&&in.enable){
                NLog.e(" CrossPromo :: gameId-"+in.game_id+" & Debug-"+in.sdk_debug);
                // The game id, ad spot, ad type and the auto-scroll delay and period go to the one
                // shared CrossPromoManager instance, once per enabled entry.
                CrossPromoManager.getInstance().enable(in.game_id,in.ad_spot_id,in.ad_type,
                        in.test_ads,in.sdk_debug,in.auto_scroll,in.auto_scroll_delay,in.auto_scroll_period);
            }else {
                // Null entries reach this branch as well and are logged as disabled.
                NLog.e(" CrossPromotion is disabled");
            }
        }
    }


    private static void processFPM(FPMModel firebase_performance){
        if (firebase_performance == null){
            NLog.e("No Firebase Performance Management found");
            return;
        }
        // Only the enable flag of the performance section is forwarded.
        FPMManager.getInstance().enable(firebase_performance.enable);
    }

    private static void processReferral(ReferralModel referral){
        // Logged on every call, even when the referral section is absent.
        NLog.e("*************** Entering processReferral **************");
        if (referral == null){
            NLog.e("No Referral found");
            return;
        }
        // All referral fields, including the link domain, the UTM source and the points value, are
        // passed through without checks; ReferralManager applies them.
        ReferralManager.getInstance().enable(
                referral.enable_new,
                referral.excluded_versions,
                referral.link_domain,
                referral.package_name,
                referral.title,
                referral.message,
                referral.play_store_url,
                referral.utm_source,
                referral.referral_points,
                referral.show_log,
                referral.share_via,
                referral.referral_base_url
        );
    }

}
