/*
 * Exposes a static facade over a single instance that holds the application context and a
 * persisted map of string parameters. Nested classes group thin calls into analytics, ads,
 * subscription, rewards, push, referral, config and permission managers. init must run first: it
 * creates the instance, merges stored and caller parameters, seeds device values and builds the
 * bitmap cache. Many nested methods check isInitialized and return a no-op, null, false or 0 when
 * it fails. initNSDK asks FirebaseNSDK.initNSDK to handle the push token and call the server init,
 * then runs initializeNSDK to start feature modules. The static mActivity, set by
 * Util.askPermission, is read by the permission and connectivity helpers.
 */
package in.co.cc.nsdk;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.format.Formatter;

import android.support.v4.util.LruCache;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.nordedex.admobnsdk.utils.NSDKUtils;
import com.nordedex.rewardsmodule.AddPlayerProfileDetailsObserver;
import com.nordedex.rewardsmodule.CampaignAvailabilityObserver;
import com.nordedex.rewardsmodule.CheckIfWinnerObserver;
import com.nordedex.rewardsmodule.CheckWinnerDetailsSubmitted;
import com.nordedex.rewardsmodule.GetPlayerProfileObserver;
import com.nordedex.rewardsmodule.IsWinnerObserver;
import com.nordedex.rewardsmodule.LeaderboardRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseRewardsObserver;
import com.nordedex.rewardsmodule.LevelBaseWinnerObserver;
import com.nordedex.rewardsmodule.ScorePostObserver;
import com.nordedex.rewardsmodule.UpcomingCampaignsObserver;

import in.co.cc.nsdk.acquisition.AcquisitionListener;
import in.co.cc.nsdk.acquisition.InstallTrackListener;
import in.co.cc.nsdk.acquisition.ManageAcquisition;
import in.co.cc.nsdk.analytics.AnalyticsType;
import in.co.cc.nsdk.analytics.NordedexAnalytics;
import in.co.cc.nsdk.analytics.TreasureDataAnalyticsManager;
import in.co.cc.nsdk.constants.NordedexConstants;
import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.exitads.ExitAdsDFPManager;
import in.co.cc.nsdk.fabric.CrashlyticsManager;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.fcm.FcmManager;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.fcm.payload.ComplexPreferences;
import in.co.cc.nsdk.fcm.payload.NotificationPayload;
import in.co.cc.nsdk.managers.ApiManager;
import in.co.cc.nsdk.managers.AppManager;
import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.managers.UserManager;
import in.co.cc.nsdk.model.TelcoModel;
import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.event.EventBuilder;
import in.co.cc.nsdk.modules.crosspromotion.CrossPromoManager;
import in.co.cc.nsdk.modules.firebase.ab_remote.FirebaseABTestingObserver;
import in.co.cc.nsdk.modules.firebase.ab_remote.FirebaseRemoteConfigManager;
import in.co.cc.nsdk.modules.firebase.fpm.FPMManager;
import in.co.cc.nsdk.modules.firebase.referral.ReferralManager;
import in.co.cc.nsdk.modules.forceupdate.ForceUpdateManager;
import in.co.cc.nsdk.modules.rateus.RateUsManager;
import in.co.cc.nsdk.modules.rewardmerchandise.RewardMerchandiseManager;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import com.nordedex.admobnsdk.observers.AskPermissionObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.FyberObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.subscription.CheckSubscriptionCallback;
import in.co.cc.nsdk.subscription.CheckUserSubscription;
import in.co.cc.nsdk.subscription.InitSubscriptionObserver;
import in.co.cc.nsdk.subscription.SubscriptionBase;
import in.co.cc.nsdk.subscription.SubscriptionDialogListener;
import in.co.cc.nsdk.utils.AppConfigUtil;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ManageInstallReceiver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.PreferenceUtils;
import in.co.cc.nsdk.utils.adinfo.AdvertisingIdAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so init and AppConfig.setShowLog are the only two places that create
 * the instance stored in sInstance; every other member reaches state through that field.
 */
public class NAZARASDK {

    /**
     * Prefix for log lines written by init, FirebaseNSDK and the push helpers.
     */
    private static String TAG = "PROFILE_SDK";
    /**
     * Written only by Util.askPermission(activity, listener); Util.hasAllPermissionGranted() and
     * Util.isOnline read it, so both depend on that call having happened first.
     */
    public static Activity mActivity;
    /**
     * Gates SOP output; it starts as true, so SOP prints to standard output unless a caller sets
     * it to false.
     */
    public static boolean isDebug = true;
    /**
     * The shared instance; isInitialized treats the SDK as ready once this and its context are
     * non-null.
     */
    private static NAZARASDK sInstance;
    /**
     * In-memory mirror of the parameters PreferenceUtils persists; clearAllParams swaps in a new
     * map, so a reference obtained earlier keeps the old entries.
     */
    public HashMap<String, String> mParams;
    private Context mContext;
    /**
     * Refreshed from SPManager on each init call and only used for logging here.
     */
    private static boolean isFirstLaunch;

    private NAZARASDK(Context context) {
        setContext(context);
    }

    /**
     * Writes to System.out, not NLog, so it prints whatever log level NLog is set to, as long as
     * isDebug is true.
     */
    public static void SOP(String data)
    {
        if(isDebug)
        {
            System.out.println(data);
        }
    }

    public Context getContext() {
        return mContext;
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * Returns the map itself, not a copy; a caller that modifies it changes the in-memory
     * parameters without persisting them.
     */
    public HashMap<String, String> getParams() {
        return mParams;
    }

    //////////////////////////////////
    // AOPS with params parameter
    ///////////////////////////////////


    /**
     * Initialize Profile SDK. Must be called before use AOPS Profile SDK.
     *
     * @param context Application context.
     * @param params  Parameters to add.
     */
    public static void init(Context context, HashMap<String, String> params) {

        // Only the first call builds the instance, and it uses the application context so the
        // instance never keeps an Activity alive; later calls reuse it and leave its context
        // unchanged.
        if (sInstance == null) {
            sInstance = new NAZARASDK(context.getApplicationContext());
        }

        // Read on every init call, so a repeated init refreshes the flag from SPManager.
        isFirstLaunch = SPManager.getInstance(context).isFirstLaunchSDK();

        NLog.e("NSDK_FEATURES : "+ Arrays.toString(AppConstants.NSDK_FEATURES.NEW_FEATURES));
        NLog.e(TAG + " init() :: isFirstLaunch: " + !isFirstLaunch);

        // Stored parameters are loaded first and the caller's map is merged over them, so a caller
        // key wins: stored {a=1} plus caller {a=2, b=3} gives {a=2, b=3}; addParams persists only
        // the caller's entries.
        sInstance.mParams = PreferenceUtils.getParams(context);
        addParams(params);
        // The same map object is passed on, so storeAndroidId sees both stored and caller keys
        // when it checks for the device id.
        sInstance.initializeSdkModules(sInstance.getParams());

        // initcasheMemory reads sInstance for its ComplexPreferences, so it has to run after the
        // instance exists.
        FirebaseNSDK.initcasheMemory();
    }


    /**
     * Chains server initialisation and module start-up: Api.apiInit handles the push token and
     * server init, and its callback starts the feature modules.
     */
    public static void initNSDK(final Activity activity)
    {
        // Api.apiInit returns without calling back when init has not run, in which case
        // initializeNSDK is never reached from here.
        Api.apiInit(new InitApiObserver() {
            @Override
            public void onApiInit(boolean success, String msg) {
                NSDKUtils.log("e", "NAZARASDK :: ===== onAskPermission :: onApiInit Success " + success + " msg " + msg);
                // Runs whatever success reports, so modules start even after a failed server init.
                initializeNSDK(activity);
            }
        });
    }

    /**
     * Starts offerwall, exit ads, cross promotion, force update, rate us and then subscription,
     * each in its own try block so an exception in one module does not skip the ones after it.
     */
    public static void initializeNSDK(Activity activity)
    {
        try {
            Offerwall.Fyber.init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ExitAds.init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            CrossPromotion.init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ForceUpdateManager.getInstance().init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            RateUsManager.getInstance().init(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // The subscription flow starts only when CheckUserSubscription reports the feature
            // enabled and init has run.
            if (GoogleSubscription.isSubscriptionAvailable() ) {

                CheckUserSubscription.getInstance().setContext(activity);
                // setContext runs first so CheckUserSubscription has the activity before its
                // subscriptionID, license_key and debug fields are handed to SubscriptionBase.
                SubscriptionBase.getInstance(activity).initGoogleSubscription(CheckUserSubscription.getInstance().subscriptionID, CheckUserSubscription.getInstance().license_key, CheckUserSubscription.getInstance().debug, new InitSubscriptionObserver() {
                    // The price is fetched before the offer dialog opens so the dialog can show
                    // it; a dialog error clears the subscribed flag, and a success sets it and
                    // shows the congratulations dialog.
                    @Override
                    public void onFailure() {
                        // has not subscribed
                        SubscriptionBase.getInstance(activity).getSkuPrice(new SubscriptionBase.IABPriceListener() {
                            @Override
                            public void onResponse(final String price) {

                                GoogleSubscription.showDialog(activity, price, new SubscriptionDialogListener() {
                                    @Override
                                    public void onError(String msg) {
                                        GoogleSubscription.setUserSubscribe(false);
                                    }

                                    @Override
                                    public void onSuccess(String msg) {
                                        GoogleSubscription.setUserSubscribe(true);
                                        GoogleSubscription.showCongratsDialog(activity);
                                    }
                                });
                            }
                        });
                    }

                    // Marks the user as subscribed and logs an event with action
                    // USER_ALREADY_SUBSCRIBE; no offer dialog is shown on this path.
                    @Override
                    public void onSuccess() {
                        // has subscribed already
                        NLog.e(TAG + " ..........User already subscribed..... ");
                        GoogleSubscription.setUserSubscribe(true);
                        HashMap<String,String> map = new HashMap<>();
                        map.put("action","USER_ALREADY_SUBSCRIBE");
                        GoogleSubscription.TDLogEvent(map);
                    }
                });

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called just after initializing SDK.
     */
    private void initializeSdkModules(HashMap<String, String> params) {

        // Runs once per init call, after the instance and its parameter map exist; the steps below
        // use sInstance and addParams, which both need isInitialized to hold.
        storeMccMnc();

        // Type 0 is passed through to AppConfigUtil.reflectFromAppConfig with the SDK context.
        AppConfig.reflectFromAppConfig(0);

        // Goes through addParams, so a newly read device id is also persisted with the other
        // parameters.
        storeAndroidId(params);

        // Both managers are fetched with the SDK context during init; the returned instances are
        // not kept here, and the App and User nested classes fetch them again on each call.
        UserManager.getsInstance(mContext);
        AppManager.getsInstance(mContext);

    }

    /**
     * Add custom parameters with already added parameters. Must be called after init.
     * <pre>
     *     <code>
     *         HashMap<String, String> params = new HashMap<>();
     *         params.put("Past Status","old status");
     *         params.put("Present Status","new status");
     *         NAZARASDK.addParams(params);
     *     </code>
     * </pre>
     *
     * @param params Parameters to add
     */
    public static void addParams(HashMap<String, String> params) {
        // Does nothing before init or for a null map; otherwise merges into memory and persists
        // only the entries passed in, leaving other stored keys alone.
        if (!isInitialized())
            return;
        if (params != null) {
            sInstance.getParams().putAll(params);
            PreferenceUtils.updateParams(sInstance.getContext(), params);
        }
    }

    public static HashMap<String, String> getAllParams() {
        // Before init this returns the shared EMPTY_HASHMAP constant instead of null; after init
        // it returns the live map.
        if (!isInitialized())
            return NordedexConstants.EMPTY_HASHMAP;
        return sInstance.getParams();
    }

    //////////////////////////////////
    // AOPS without params parameter
    ///////////////////////////////////

    /**
     * Clear all stored parameters. Must be called after init.
     * */
    public static void clearAllParams() {
        if (!isInitialized())
            return;
        NLog.d("All parameters have been cleared");
        // A fresh map is assigned instead of clearing the old one, so maps already handed out by
        // getAllParams keep their entries while the stored copy is wiped.
        sInstance.mParams = new HashMap<>();
        PreferenceUtils.clearAllParams(sInstance.getContext());
    }

    /**
     * Only performs the initialization check; no resume work happens here, and the same holds for
     * onPause and onBackPressed.
     */
    public static void onResume(Activity activity) {
        if (!isInitialized())
            return;

    }

    public static void onPause(Activity activity) {
        if (!isInitialized())
            return;

    }

    public static void onDestroy()
    {
        if (!isInitialized())
            return;

        // Lets the subscription and force-update managers release what they hold; the host should
        // call this from its own onDestroy after init.
        CheckUserSubscription.getInstance().onDestroy();
        ForceUpdateManager.getInstance().onDestroy();
    }

    public static void onActivityResult(int requestCode, int responseCode, Intent intent )
    {
        if (!isInitialized())
            return;

        // subscription request codes
        if(requestCode == 3444) {
            // Both of these request codes reach CheckUserSubscription with the same arguments;
            // results with any other request code are ignored.
            CheckUserSubscription.getInstance().onActivityResult(requestCode, responseCode, intent);
        }
        else if(requestCode == 5485)
        {
            CheckUserSubscription.getInstance().onActivityResult(requestCode, responseCode, intent);
        }
    }

    public static void onBackPressed(){
        if (!isInitialized())
            return;

    }

    /**
     * Host activities forward permission results here so the SDK can record permanent denials and
     * notify the observer kept in GeneralUtil.externalObserver.
     */
    @TargetApi(23)
    public static void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults, Activity activity) {

        // A result for any request code other than the SDK's own sends false to the observer and
        // records nothing.
        if (requestCode != GeneralUtil.PERMISSIONS_REQUEST_CODE) {
            final AskPermissionObserver mPermissionObserver = GeneralUtil.externalObserver;
            if (mPermissionObserver != null)
                mPermissionObserver.onAskPermission(false);
            return;
        }

        if (requestCode == GeneralUtil.PERMISSIONS_REQUEST_CODE) {
            boolean canShowDialog = false;
            // permissions and grantResults are parallel arrays, so index i of one matches index i
            // of the other.
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    // For each denied permission without a rationale, the permission name is
                    // stored as true in the NEVER_ASK_PERMISSION preferences; commit writes it
                    // before the loop continues.
                    boolean showRationale = activity.shouldShowRequestPermissionRationale(permission);
                    if (!showRationale) {
                        // user denied flagging NEVER ASK AGAIN
                        SharedPreferences.Editor editor = activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).edit();
                        if (!activity.getSharedPreferences("NEVER_ASK_PERMISSION", Context.MODE_PRIVATE).getBoolean(permission, false)) {
                            if (!canShowDialog) {
                                canShowDialog = true;
                            }
                        }
                        editor.putBoolean(permission, true);
                        editor.commit();
                    } else if (Manifest.permission.WRITE_CONTACTS.equals(permission)) {

                    }
                }
            }
        }

        // For the SDK's own request the observer receives true whatever the individual grant
        // results were, so callers needing a specific permission must check it, for example with
        // Util.hasPermissionGranted.
        final AskPermissionObserver mPermissionObserver = GeneralUtil.externalObserver;
        if (mPermissionObserver != null)
            mPermissionObserver.onAskPermission(true);
    }

    /**
     * Store CSI referrer Details
     * */
    public static void sdkInstallReferrer() {

        // Runs on the main looper 4000 ms after the call; the runnable reads sInstance.mContext
        // directly, so init must have run before it fires.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The cast assumes ManageInstallReceiver returns a HashMap; a null result skips
                // the whole block.
                HashMap<String, String> referrer = (HashMap<String, String>) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);

                // Works only when referrer data exists and install tracking is not already
                // INSTALL_SEND; setInstallTracking(true) at the end updates the state this check
                // reads back.
                if (referrer != null && !ManageInstallReceiver.getInstance().getInstallTracking(sInstance.mContext, "install_analytics").equals("INSTALL_SEND")) {
                    // Adds the user id (stored app id, falling back to ANDROID_ID), a fixed
                    // app_name, package name, app version and the current date (yyyy-MM-dd) and
                    // time (HH:mm:ss).
                    referrer.put("android_id", Util.getUserId());
                    referrer.put("app_name", "INSTALL_REFERRER");
                    referrer.put("package_name", sInstance.mContext.getPackageName());
                    referrer.put("app_version", Util.getAppVersion());
                    referrer.put("date", Util.getCurrentDate().toString());
                    referrer.put("time", Util.getCurrentTime().toString());

                    // The referrer reaches the server only after Acquisition.setSource(true); the
                    // analytics events and upload below run either way.
                    if (Acquisition.getSource()) {
                        Api.sendInstallReferrer(referrer, new InstallReferrerObserver() {
                            @Override
                            public void onInstallReferrerSend(boolean success, String response) {
                                SOP("====***** 1111 GCMIdObserver succes = " + success + " response " + response);
                            }
                        });
                    }
                    Analytics.TDLogEvent("sdk_install_referrer", referrer);
                    Analytics.FlurryLogEvent("sdk_install_referrer", referrer);
                    // Forces an upload so the install event is sent with this batch.
                    Analytics.TreasureData.uploadEventsTD();
                    ManageInstallReceiver.getInstance().setInstallTracking(true, sInstance.mContext);
                    SOP("=====***** NAZARASDK installTracking");
                }
            }
        }, 4000);

    }

    private void storeAndroidId(HashMap<String, String> params) {

        // The key DEVIE_ID is used exactly as spelled; the value is read only when absent, so an
        // id from the caller or from an earlier launch is kept.
        if (params.get("DEVIE_ID") == null) {
            HashMap<String, String> acceptableParams = new HashMap<>();
            acceptableParams.put("DEVIE_ID", Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            addParams(acceptableParams);
        }

    }

    private void storeMccMnc() {

        int mcc = 0;
        int mnc = 0;
        String value = TelcoModel.getEntireLineFromMccMnc(mcc, mnc);
        SPManager.getInstance(sInstance.getContext()).initialSaveMCCMNC(value);

    }

    /**
     * Both the instance and its context must exist; each failed check writes an error log line, so
     * guarded calls made too early show up in the log.
     */
    private static boolean isInitialized() {
        if (sInstance != null && sInstance.getContext() != null)
            return true;
        NLog.e("SDK not initialized");
        return false;
    }

    /**
     * The flag starts false and is only in memory, so enable(true) has to be called in each
     * process before initCrashlytics, which otherwise does nothing.
     */
    public static class Crashlytics {

        private static boolean isCrashEnable = false;

        public static void enable(boolean isCrashEnable) {
            Crashlytics.isCrashEnable = isCrashEnable;
        }

        public static boolean isCrash() {
            return isCrashEnable;
        }

        public static void initCrashlytics(Activity activity) {
            if (isInitialized() && Crashlytics.isCrash())
                CrashlyticsManager.getInstance().initCrashlytics(activity);
        }
    }

    public static class Push {

    }

    /**
     * Guarded pass-through to FPMManager; isEnabled reports false before init rather than asking
     * the manager.
     */
    public static class FirebasePerformance {

        public static void enableFPM(boolean isFirebasePerformance) {
            if (!isInitialized())
                return;
            FPMManager.getInstance().enableFPM(isFirebasePerformance);
        }

        public static boolean isEnabled() {
            if (!isInitialized())
                return false;
            return FPMManager.getInstance().isEnabled();
        }

        public static void init(Activity activity) {

            if (!isInitialized())
                return;
            FPMManager.getInstance().init(activity);
        }
    }

    /**
     * Wraps NordedexAnalytics; enable must be given the list of AnalyticsType values before events
     * are routed, and most methods here return quietly before init.
     */
    public static class Analytics {

        public static void enable(ArrayList<AnalyticsType> types) {
            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().init(sInstance.getContext(), types);
        }


        /**
         * Not guarded, so it can be called before init.
         */
        public static void disableAllAnalytics() {
            NordedexAnalytics.getInstance().disableAllAnalytics();
        }

        public static void FlurryLogEvent(String endEvent) {
            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().FlurryLogEvent(endEvent, null);
        }

        public static void FlurryLogEvent(String endEvent, Map<String, String> params) {

            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().FlurryLogEvent(endEvent, params);
        }

        public static void TDLogEvent(String endEvent) {
            if (!isInitialized())
                return;
            // The table name is the event name lower-cased: "Level_Start" goes to table
            // "level_start".
            NordedexAnalytics.getInstance().TDLogEvent(endEvent, null, endEvent.toLowerCase());
        }

        public static void TDLogEvent(String eventName, Map<String, String> map) {
            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().TDLogEvent(eventName, map, eventName.toLowerCase());
        }

        public static void TDLogEvent(String eventName, Map<String, String> map, String table) {
            if (!isInitialized())
                return;
            // The explicit table is lower-cased too, while the event name keeps its case.
            NordedexAnalytics.getInstance().TDLogEvent(eventName, map, table.toLowerCase());
        }

        public static NordedexAnalytics getManager() {

            if (!isInitialized())
                return null;
            return NordedexAnalytics.getInstance();
        }

        /**
         * The private overloads pass an empty table name, unlike the TDLogEvent methods that
         * derive one.
         */
        private static void logEvent(String endEvent) {

            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().logEvent(endEvent, null, "");
        }

        private static void logEvent(String endEvent, Map<String, String> params) {

            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().logEvent(endEvent, params, "");
        }

        private static void logEvent(String endEvent, Map<String, String> params, String table) {

            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().logEvent(endEvent, params, table);
        }

        /**
         * Public overload with the map first; it goes to the NordedexAnalytics logEvent variant
         * without a table argument.
         */
        public static void logEvent(Map<String, String> params, String endEvent) {
            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().logEvent(params, endEvent);
        }

        public static void logEvent(Map<String, String> params, String endEvent, String first, String second) {
            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().logEvent(params, endEvent, first, second);
        }

        public static void startSession(Activity activity, String event) {

            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().startSession(activity, event);
        }

        /**
         * Passes a null event name; the overload repeats the initialization check.
         */
        public static void startSession(Activity activity) {
            if (!isInitialized())
                return;
            startSession(activity, null);
        }

        public static void stopSession(Activity activity) {
            if (!isInitialized())
                return;
            stopSession(activity, null);
        }

        public static void stopSession(Activity activity, String event) {

            if (!isInitialized())
                return;
            NordedexAnalytics.getInstance().stopSession(activity, event);
        }

        public static boolean checkEnabled(String value) {
            if (!isInitialized())
                return false;
            return NordedexAnalytics.getInstance().checkIsEnabled(value);
        }

        public static boolean isEnabled() {
            if (!isInitialized())
                return false;
            return NordedexAnalytics.getInstance().isEnabled();
        }

        /**
         * checkIfFirstRun is the only method here without the initialization check.
         */
        public static class TreasureData {

            public static boolean checkIfFirstRun() {
                return TreasureDataAnalyticsManager.checkFirstRun();
            }

            public static void addFirstEventTD(String value, Map<String, Object> hashmap) {
                if (!isInitialized())
                    return;
                TreasureDataAnalyticsManager.addFirstLaunchEvent(value, hashmap);
            }

            public static void startSessionTD(Context myCtx) {
                if (!isInitialized())
                    return;
                TreasureDataAnalyticsManager.startSessionTD(myCtx);
            }

            public static void endSessionTD(Context myCtx) {
                if (!isInitialized())
                    return;
                TreasureDataAnalyticsManager.endSessionTD(myCtx);
            }

            public static void uploadEventsTD() {
                if (!isInitialized())
                    return;
                TreasureDataAnalyticsManager.uploadEventsTD();
            }

        }
    }

    /**
     * FBEnable starts false and its setter is protected, so only code in this package or
     * subclasses can switch logging on; logEvent checks this flag, not isInitialized.
     */
    public static class FBSDK {

        public static boolean FBEnable = false;

        protected static void setFBEnable(boolean enable) {
            FBEnable = enable;
        }

        public static void logEvent(String eventName, HashMap<String, String> data) {
            if (!FBEnable)
                return;
            FB_NSDK.getInstance().logEvent(eventName, data);
        }
    }

    /**
     * Both methods forward to the nested Fyber class after their own initialization check.
     */
    public static class Offerwall {
        public static void showOfferwall(FyberObserver o) {
            if (!isInitialized())
                return;
            Fyber.showOfferwall(o);
        }

        public static boolean isOfferAvailable() {
            if (!isInitialized())
                return false;
            return Fyber.isOfferAvailable();
        }

        public static class Fyber {
            public static void showOfferwall(FyberObserver o) {
                if (!isInitialized())
                    return;
            }

            public static boolean isOfferAvailable() {
                if (!isInitialized())
                    return false;
                return false;
            }

            public static void init(Activity activity) {
                if (!isInitialized())
                    return;
            }

            public static boolean isEnabled() {
                if (!isInitialized())
                    return false;
                return false;
            }
        }

    }

    /**
     * getCPResponse skips the initialization check; init is also called from initializeNSDK, and
     * showCP(tag) forwards the caller's tag to the manager.
     */
    public static class CrossPromotion {

        public static String getCPResponse() {
            return CrossPromoManager.getInstance().getCrossPromotionResponse();
        }

        public static void init(Activity activity) {
            if (!isInitialized())
                return;
            CrossPromoManager.getInstance().init(activity);
        }

        public static boolean isCPReady() {
            if (!isInitialized())
                return false;
            return CrossPromoManager.getInstance().isCPReady();
        }

        public static void showCP() {
            if (!isInitialized())
                return;
            CrossPromoManager.getInstance().showCP();
        }

        public static void showCP(String tag) {
            if (!isInitialized())
                return;
            CrossPromoManager.getInstance().showCP(tag);
        }
    }

    /**
     * init is called from initializeNSDK; isExitAdReady reports false before init.
     */
    public static class ExitAds {

        public static void init(Activity activity) {

            if (!isInitialized())
                return;
            ExitAdsDFPManager.getInstance().init(activity);
        }

        public static void showExitAd() {
            if (!isInitialized())
                return;
            ExitAdsDFPManager.getInstance().showAds();
        }

        public static boolean isExitAdReady() {
            if (!isInitialized())
                return false;
            return ExitAdsDFPManager.getInstance().isExitAdReady();
        }
    }

    /**
     * Google Subscription.
     */
    public static class GoogleSubscription {

        /**
         * Initialize Subscription
         */

        public static void init(Activity activity, CheckSubscriptionCallback callback)
        {
            // Guarded hand-off of the activity and result callback to CheckUserSubscription.init.
            if (!isInitialized())
                return;
            CheckUserSubscription.getInstance().init(activity, callback);
        }

        /**
         * Check isSubscriptionAvailable
         * */
        public static boolean isSubscriptionAvailable() {
            if (!isInitialized())
                return false;
            // initializeNSDK reads this to decide whether to start the subscription flow.
            return CheckUserSubscription.getInstance().isEnabled();
        }

        public static void showDialog(final Activity activity, final String iapPrice, final SubscriptionDialogListener listener) {
            if (!isInitialized())
                return;
            CheckUserSubscription.getInstance().showDialog(activity, iapPrice, listener);
        }

        public static void showCongratsDialog(Activity activity) {
            if (!isInitialized())
                return;
            CheckUserSubscription.getInstance().showCongratulationsDialog(activity);
        }

        public static int getGratify_value() {
            // Not guarded; it reads CheckUserSubscription directly.
            return CheckUserSubscription.getInstance().getGratify_value();
        }

        public static boolean isUserSubscribe() {
            if (!isInitialized())
                return false;
            return CheckUserSubscription.getInstance().getUserSubscribe();
        }

        public static void setUserSubscribe(boolean subscribe) {
            if (!isInitialized())
                return;
            CheckUserSubscription.getInstance().setUserSubscribe(subscribe);
        }

        public static void TDLogEvent(HashMap<String,String> map){
            // Not guarded; the map is forwarded as given to CheckUserSubscription.TDLogEvent.
            CheckUserSubscription.getInstance().TDLogEvent(map);
        }
    }

    /**
     * Google Subscription.
     */
    public static class GoogleSubscriptionCheck {
        public static void init(Activity activity, String license_key, boolean enable, boolean debug) {

            if (!isInitialized())
                return;
        }
    }

    /**
     * Nordedex Rewards and Rewards.
     */
    public static class RewardMerchandise {

        /**
         * Only the two init overloads check isInitialized; every method in this class writes a log
         * line, and most put their arguments in it.
         */
        public static boolean isCampaignsAvailable() {
            NLog.e("REWARDS isCampaignsAvailable");
            return RewardMerchandiseManager.getInstance().isCampaignsAvailable();
        }

        public static String getCampaignsResponse() {
            NLog.e("REWARDS getCampaignsResponse");
            return RewardMerchandiseManager.getInstance().getCampaignsResponse();
        }

        public static void init(Activity activity, String gameId, boolean debug, boolean liveUrl) {
            if (!isInitialized())
                return;
            NLog.e("REWARDS init GameID " + gameId + " Debug " + debug + " liveUrl " + liveUrl);
            // Both overloads hand the game id and debug flag to enable before passing the activity
            // and liveUrl to init.
            RewardMerchandiseManager.getInstance().enable(gameId, debug);
            RewardMerchandiseManager.getInstance().init(activity, liveUrl);
        }

        public static void init(Activity activity, String gameId, boolean debug, boolean liveUrl, final CampaignAvailabilityObserver mListener) {
            if (!isInitialized())
                return;
            NLog.e("REWARDS init GameID " + gameId + " Debug " + debug + " liveUrl " + liveUrl);
            RewardMerchandiseManager.getInstance().enable(gameId, debug);
            // The wrapper forwards success and message to mListener, so mListener must not be null
            // when the manager reports availability.
            RewardMerchandiseManager.getInstance().init(activity, liveUrl, new CampaignAvailabilityObserver() {
                @Override
                public void onCampaignAvailable(boolean success, String msg) {
                    mListener.onCampaignAvailable(success, msg);
                }
            });
        }

        public static void checkIsUserWinner(final CheckIfWinnerObserver mListener) {
            NLog.e("REWARDS checkIsUserWinner");
            RewardMerchandiseManager.getInstance().checkIsUserWinner(mListener);
        }

        public static void checkIfUserIsLevelBaseWinner(String campaignID, String giftID, String levelId, final LevelBaseWinnerObserver mListener) {
            NLog.e("REWARDS checkIfUserIsLevelBaseWinner campaignID " + campaignID + " giftId " + giftID + " level " + levelId);
            RewardMerchandiseManager.getInstance().checkIfUserIsLevelBaseWinner(campaignID, giftID, levelId, mListener);
        }

        public static void addPlayerProfileDetails(String strName, String strEmail, String strMobile, final AddPlayerProfileDetailsObserver mListener) {
            NLog.e("REWARDS addPlayerProfileDetails strName " + strName + " strEmail " + strEmail + " strMobile " + strMobile);
            RewardMerchandiseManager.getInstance().addPlayerProfileDetails(strName, strEmail, strMobile, mListener);
        }

        public static void submitWinnerRewardsDetails(String campaignID, String type_game, String username, String email, String mobile, final CheckWinnerDetailsSubmitted mListener) {
            NLog.e("REWARDS getLevelBaseRewards campaignID " + campaignID + " type_game " + type_game + " username " + username + " email " + email + " mobile " + mobile);
            RewardMerchandiseManager.getInstance().submitWinnerRewardsDetails(campaignID, type_game, username, email, mobile, mListener);
        }

        public static void getLevelBaseRewards(String campaignID, final LevelBaseRewardsObserver mListener) {
            NLog.e("REWARDS getLevelBaseRewards campaignID " + campaignID);
            RewardMerchandiseManager.getInstance().getLevelBaseRewards(campaignID, mListener);
        }

        public static void getUpcomingCampaigns(final UpcomingCampaignsObserver mListener) {
            NLog.e("REWARDS getUpcomingCampaigns");
            RewardMerchandiseManager.getInstance().getUpcomingCampaigns(mListener);
        }

        public static void submitScore(String gameName, String score, String username, String strTag, final ScorePostObserver mListener) {
            NLog.e("REWARDS submitScore gameName " + gameName + " score " + score + " username " + username + " strTag " + strTag);
            RewardMerchandiseManager.getInstance().submitScore(gameName, score, username, strTag, mListener);
        }

        /**
         * Same as the overload above, plus a customId passed through to the manager.
         */
        public static void submitScore(String gameName, String score, String username, String strTag, String customId, final ScorePostObserver mListener) {
            NLog.e("REWARDS submitScore gameName with customId" + gameName + " score " + score + " username " + username + " strTag " + strTag);
            RewardMerchandiseManager.getInstance().submitScore(gameName, score, username, strTag, customId, mListener);
        }

        public static void getLeaderboardRewards(String campaignID, final LeaderboardRewardsObserver mListener) {
            NLog.e("REWARDS getLeaderboardRewards campaignID " + campaignID);
            RewardMerchandiseManager.getInstance().getLeaderboardRewards(campaignID, mListener);
        }

        public static void getPlayerProfile(final GetPlayerProfileObserver mListener) {
            NLog.e("REWARDS getPlayerProfile");
            RewardMerchandiseManager.getInstance().getPlayerProfile(mListener);
        }

        public static void isUserWinner(String giftID, final IsWinnerObserver mListener) {
            NLog.e("REWARDS :: isUserWinner gameID " + giftID);
            RewardMerchandiseManager.getInstance().isUserWinner(giftID, mListener);
        }

        public static void submitWinnerDetails(final CheckWinnerDetailsSubmitted mListener) {
            NLog.e("REWARDS submitWinnerDetails");
            RewardMerchandiseManager.getInstance().submitWinnerDetails(mListener);
        }
    }

    /**
     * getEventBuilder has no initialization check; event sends the JSON object through
     * Persist.Event with the default priority.
     */
    public static class Event {

        public static EventBuilder getEventBuilder() {
            return EventBuilder.getNewInstance();
        }

        public static void event(JSONObject jsonObject) {
            if (!isInitialized())
                return;
            Persist.Event.event(jsonObject, NordedexConstants.Priority.DEFAULT);
        }
    }

    /**
     * Reads and writes the stored app config through AppConfigUtil and SPManager; getAppConfig,
     * getAppConfigString and getGameConfigString read sInstance without the initialization check.
     */
    public static class AppConfig {

        public static void initialSave(String appconfig) {
            if (!isInitialized())
                return;
            AppConfigUtil.saveAppConfig(sInstance.getContext(), appconfig);
        }

        public static void updateParams(String appconfig) {
            if (!isInitialized())
                return;
            AppConfigUtil.updateAppConfig(sInstance.getContext(), appconfig);
        }

        public static SDKAppConfig getAppConfig() {
            // Dereferences sInstance directly, so init or setShowLog must have created it first.
            SDKAppConfig config = SPManager.getInstance(sInstance.getContext()).getAppConfig();
            return config;
        }

        public static void reflectFromAppConfig(int type) {
            if (!isInitialized())
                return;
            AppConfigUtil.reflectFromAppConfig(sInstance.getContext(), type);

        }

        public static String getAppConfigString() {
            return SPManager.getInstance(sInstance.getContext()).getAppConfigString();
        }

        public static String getGameConfigString() {
            try {
                String appConfigString = SPManager.getInstance(sInstance.getContext()).getAppConfigString();
                // optJSONObject yields null when "game" is missing or not an object:
                // {"game":{"lvl":3}} returns {"lvl":3}, while {"game":5} returns null.
                JSONObject jobj = new JSONObject(appConfigString).optJSONObject("game");

                if (jobj == null)
                    return null;
                return jobj.toString();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        public static String getGameConfig() {
            try {

                // Works on the already parsed SDKAppConfig rather than the stored string used by
                // getGameConfigString.
                Object game =  getAppConfig().game;

                if(game == null)
                    return null;

                // whole-number doubles are written without a fraction
                Gson gson = new GsonBuilder().registerTypeAdapter(Double.class, new JsonSerializer<Double>()
                {
                    @Override
                    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context)
                    {
                        try {
                            // 3.0 equals its long value 3 and is written as 3; 2.5 has long value
                            // 2, so it is written as 2.5.
                            if (src == src.longValue())
                                return new JsonPrimitive(src.longValue());
                            return new JsonPrimitive(src);
                        }catch (Throwable e)
                        {
                            e.printStackTrace();
                        }
                        return null;
                    }
                }).create();

                String gameData = null;
                // Falls back from the custom Gson to a plain Gson and then to toString, so a
                // result is produced unless the fallbacks themselves fail; the outer catch covers
                // failures before serialization.
                try {
                    gameData = gson.toJson(game);
                }catch (Throwable e)
                {
                    try {
                        gameData = (new Gson()).toJson(game);
                    }catch (Throwable e1)
                    {
                        gameData = game.toString();
                    }
                }

                return gameData;

            }catch (Throwable e)
            {
                e.printStackTrace();
            }

            return null;
        }

        public static String getLeaderboradID(String title) {
            // Linear search over AppConfigUtil.lTypes that compares name and returns the id of the
            // first match; null for a missing or empty list or no match.
            if (AppConfigUtil.lTypes == null || AppConfigUtil.lTypes.size() == 0)
                return null;
            for (int i = 0; i < AppConfigUtil.lTypes.size(); i++) {
                if (AppConfigUtil.lTypes.get(i).name.equals(title))
                    return AppConfigUtil.lTypes.get(i).id;
            }
            return null;
        }

        public static String getLeaderboradTitle(String id) {
            if (AppConfigUtil.lTypes == null || AppConfigUtil.lTypes.size() == 0)
                return null;
            for (int i = 0; i < AppConfigUtil.lTypes.size(); i++) {
                // Reverse lookup that compares id and returns the title field of the first match.
                if (AppConfigUtil.lTypes.get(i).id.equals(id))
                    return AppConfigUtil.lTypes.get(i).title;
            }
            return null;
        }

        public static boolean isShowLog(Context ctx) {
            return SPManager.getInstance(ctx).isShowLog();
        }

        public static void setShowLog(Context ctx, boolean enable) {
            // Creates the instance if needed so the flag can be stored before init; if that
            // happens, init later finds the instance present and keeps the context set here.
            if (sInstance == null) {
                sInstance = new NAZARASDK(ctx.getApplicationContext());
            }
            sInstance.setContext(ctx);
            SPManager.getInstance(ctx).setShowLog(enable);
        }
    }

    public static class Resource {

        /**
         * Looks a resource up by name and type in the app's own package, e.g. ("icon",
         * "drawable"); getIdentifier returns 0 when nothing matches, and 0 is also returned before
         * init.
         */
        public static int getApplicationResourceId(String drawable, String view_name) {
            if (!isInitialized())
                return 0;
            return sInstance.getContext().getResources().getIdentifier(drawable, view_name, sInstance.getContext().getPackageName());
        }

        public static int getSystemResourceId(String drawable, String icon) {
            // Searches the platform's "android" package, which needs no SDK context and no init.
            return Resources.getSystem().getIdentifier(drawable, icon, "android");

        }
    }

    /**
     * Each getter returns null before init and otherwise reads from the DeviceManager instance for
     * the SDK context; the update and clear methods change its additional attributes.
     */
    public static class Device {

        public static void updateAdditionalParams(HashMap<String, String> additionalAttributes) {
            if (!isInitialized())
                return;
            DeviceManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalAttributes);
        }

        public static void clearAdditionalParam() {
            if (!isInitialized())
                return;
            DeviceManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
        }

        public static String getAdvertisingId() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getAdvertisingId();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getIMEI() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getIMEI();
        }

        public static String getIMSI() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getIMSI();
        }

        public static String getManufacturer() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getManufacturer();
        }

        public static String getMcc() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getMcc();
        }

        public static String getMnc() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getMnc();
        }

        public static String getModel() {

            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getModel();
        }

        public static String getOs() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getOs();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized())
                return null;
            return DeviceManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        public static String getAdditionalAttributes() {

            if (!isInitialized())
                return null;
            // The attributes object is turned into a string with toString.
            return DeviceManager.getsInstance(sInstance.getContext()).getAdditionalAttributes().toString();
        }
    }

    /**
     * Same pattern as Device, backed by AppManager: null before init, otherwise a read or update
     * on the manager.
     */
    public static class App {

        public static void updateAdditionalParams(HashMap<String, String> additionalAttributes) {
            if (!isInitialized())
                return;
            AppManager.getsInstance(sInstance.getContext()).updateAdditionalParams(additionalAttributes);
        }

        public static void clearAdditionalParam() {
            if (!isInitialized())
                return;
            AppManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
        }

        public static String getAppName() {
            if (!isInitialized())
                return null;
            return AppManager.getsInstance(sInstance.getContext()).getAppName();
        }

        public static String getAppVersion() {
            if (!isInitialized())
                return null;
            return AppManager.getsInstance(sInstance.getContext()).getAppVersion();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized())
                return null;
            return AppManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized())
                return null;
            return AppManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        /**
         * The argument, named installedFrom, is passed through as the new app name.
         */
        public static void updateAppName(String installedFrom) {
            if (!isInitialized())
                return;
            AppManager.getsInstance(sInstance.getContext()).updateAppName(installedFrom);
        }

        public static void updateVersion(String version) {
            if (!isInitialized())
                return;
            AppManager.getsInstance(sInstance.getContext()).updateVersion(version);
        }
    }

    /**
     * Guarded pass-through to TokenManager for replacing or clearing the token map.
     */
    public static class Token {

        public static void updateTokens(HashMap<String, String> tokens) {
            if (!isInitialized())
                return;
            TokenManager.getsInstance(sInstance.getContext()).updateTokens(tokens);
        }

        public static void clearTokens() {
            if (!isInitialized())
                return;
            TokenManager.getsInstance(sInstance.getContext()).clearTokens();
        }
    }

    /**
     * Guarded getters and setters for profile fields kept by UserManager; each returns null or
     * does nothing before init.
     */
    public static class User {

        public static void updateAdditionalParams(HashMap<String, String> jsonObject) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateAdditionalParams(jsonObject);
        }

        public static void clearAdditionalParam() {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).clearAdditionalParam();
        }

        public static String getAddress() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getAddress();
        }

        public static String getAge() {

            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getAge();
        }

        public static String getCity() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getCity();
        }

        public static String getCreatedOnTime() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getCreatedOnTime();
        }

        public static String getEmail() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getEmail();
        }

        public static String getFirstName() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getFirstName();
        }

        public static String getGameInterests() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getGameInterests();
        }

        public static String getGender() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getGender();
        }

        public static String getLastName() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getLastName();
        }

        public static String getNordedexId() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getNordedexId();
        }

        public static String getPhone() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getPhone();
        }

        public static String getProfilePic() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getProfilePic();
        }

        public static String getUpdatedOnTime() {
            if (!isInitialized())
                return null;
            return UserManager.getsInstance(sInstance.getContext()).getUpdatedOnTime();
        }

        public static void updateAddress(String address) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateAddress(address);
        }

        public static void updateAge(String age) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateAge(age);
        }

        public static void updateCity(String city) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateCity(city);
        }

        public static void updateEmail(String email) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateEmail(email);
        }

        public static void updateFirstName(String firstName) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateFirstName(firstName);
        }

        public static void updateGameInterests(String gameInterests) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateGameInterests(gameInterests);
        }


        public static void updateGender(String gender) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateGender(gender);
        }

        public static void updateLastName(String lastName) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateLastName(lastName);
        }

        public static void updatePhone(String phone) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updatePhone(phone);
        }

        public static void updateProfilePic(String profilePic) {
            if (!isInitialized())
                return;
            UserManager.getsInstance(sInstance.getContext()).updateProfilePic(profilePic);
        }
    }

    /**
     * Sends changes with a caller-chosen priority and no observer, passing true as the third
     * argument; the Api methods with observers pass false there.
     */
    public static class Persist {

        public static void updateUserDetails(int priority) {
            if (!isInitialized())
                return;
            // The last argument is false here, while Api.updateUserDetails with an observer passes
            // true.
            ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(null, true, priority, false);
        }

        public static void updateAppAttributes(int priority) {
            if (!isInitialized())
                return;
            ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(null, true, priority);
        }

        public static void deleteAppAttributes(int priority) {
            if (!isInitialized())
                return;
            ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(null, true, priority);

        }

        /**
         * Lets a caller choose the priority that Event.event fixes at the default.
         */
        public static class Event {

            public static void event(JSONObject jsonObject, int priority) {
                if (!isInitialized())
                    return;
                ApiManager.getsInstance(sInstance.getContext()).event(jsonObject, null, true, priority);
            }
        }
    }

    /**
     * Neither method checks initialization, so logging can be set up before init.
     */
    public static class Logger {

        public static void enableFileLogging(boolean enable) {
            NLog.enableFileLogging(enable);
        }

        public static void setLogLevel(Context context, int level) {
            NLog.setLogLevel(context, level);
        }
    }

    /**
     * Server calls with optional observers; a null observer falls back to the Persist path at
     * default priority.
     */
    public static class Api {

        public static void updateUserDetails() {
            if (!isInitialized())
                return;
            Persist.updateUserDetails(NordedexConstants.Priority.DEFAULT);
        }

        public static void updateAppAttributes() {
            if (!isInitialized())
                return;
            Persist.updateAppAttributes(NordedexConstants.Priority.DEFAULT);
        }

        public static void deleteAppAttributes() {
            if (!isInitialized())
                return;
            Persist.deleteAppAttributes(NordedexConstants.Priority.DEFAULT);
        }

        public static void apiInitInternal(InitApiObserver initApiObserver) {
            // No initialization check; FirebaseNSDK.initNSDK calls this once it is ready, and it
            // reads sInstance directly.
            ApiManager.getsInstance(sInstance.getContext()).apiInit(initApiObserver, false, NordedexConstants.Priority.DEFAULT);
        }

        public static void apiInit(InitApiObserver initApiObserver) {

            if (!isInitialized())
                return;
            // Routes through FirebaseNSDK.initNSDK, which deals with the push token before calling
            // apiInitInternal.
            FirebaseNSDK.initNSDK(initApiObserver);
        }

        public static void deleteAppAttributes(DeleteAppObserver deleteAppObserver) {
            if (!isInitialized())
                return;
            // A null observer uses the Persist variant; a non-null one goes to ApiManager with the
            // observer and false.
            if (deleteAppObserver == null) {
                deleteAppAttributes();
            } else {
                ApiManager.getsInstance(sInstance.getContext()).deleteAppAttributes(deleteAppObserver, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void updateUserDetails(UpdateUserProfileObserver updateUserObserver) {
            if (!isInitialized())
                return;
            if (updateUserObserver == null) {
                updateUserDetails();
            } else {
                ApiManager.getsInstance(sInstance.getContext()).updateUserProfile(updateUserObserver, false, NordedexConstants.Priority.DEFAULT, true);
            }
        }

        public static void updateAppAttributes(UpdateAppObserver updateAppObserver) {
            if (!isInitialized())
                return;
            if (updateAppObserver == null) {
                updateAppAttributes();
            } else {
                ApiManager.getsInstance(sInstance.getContext()).updateAppAttributes(updateAppObserver, false, NordedexConstants.Priority.DEFAULT);
            }
        }

        public static void apiCreate(InitApiObserver initApiObserver) {
            if (!isInitialized())
                return;
            NLog.d("apiCreate Called");
            ApiManager.getsInstance(sInstance.getContext()).apiCreate(initApiObserver, false, NordedexConstants.Priority.DEFAULT, true);
        }

        public static void getUserProfile(UserProfileObserver userProfileObserver) {
            if (!isInitialized())
                return;
            ApiManager.getsInstance(sInstance.getContext()).getUserProfile(userProfileObserver, false, NordedexConstants.Priority.DEFAULT);
        }

        public static void getAppAttributes(AppAttributeObserver appAttributeObserver) {
            if (!isInitialized())
                return;
            ApiManager.getsInstance(sInstance.getContext()).getAppAttributes(appAttributeObserver, false, NordedexConstants.Priority.DEFAULT);
        }

        public static void sendInstallReferrer(HashMap<String, String> referrerParams, InstallReferrerObserver installReferrerObserver) {
            if (!isInitialized())
                return;
            // Used by sdkInstallReferrer when Acquisition.getSource() is true.
            ApiManager.getsInstance(sInstance.getContext()).sendInstallReferrer(referrerParams, installReferrerObserver, false, NordedexConstants.Priority.DEFAULT);
        }
    }

    /**
     * Unguarded pass-throughs to FirebaseRemoteConfigManager; the interval is passed on as a Long.
     */
    public static class FirebaseRemoteConfig {

        public static void initConfig(Long interval) {
            FirebaseRemoteConfigManager.getInstance().initRemoteConfig(interval);
        }

        public static void fetchConfig(String mLabelName, final FirebaseABTestingObserver mFirebaseABTestingObserver) {
            FirebaseRemoteConfigManager.getInstance().fetchConfig(mLabelName, mFirebaseABTestingObserver);
        }

        public static String getFirebaseInstanceId() {
            return FirebaseRemoteConfigManager.getInstance().getFirebaseInstanceIdService();
        }
    }

    /**
     * isEnable reports false and showRateUs does nothing before init.
     */
    public static class RateUs {

        public static boolean isEnable() {

            if (!isInitialized())
                return false;

            return RateUsManager.getInstance().isRateUs();
        }

        public static void showRateUs() {

            if (!isInitialized())
                return;

            RateUsManager.getInstance().showRateUs();
        }
    }

    public static class Acquisition {

        /**
         * Starts false; setSource writes it and getSource reads it, and sdkInstallReferrer posts
         * the referrer to the server only when it is true.
         */
        private static boolean SOURCE_UNKNOWN;

        public static HashMap<String, String> getInstallData() {
            // Not guarded; it reads sInstance directly and assumes the stored referrer is a
            // HashMap.
            return (HashMap<String, String>) ManageInstallReceiver.retrieveCSIReferrer(sInstance.mContext);
        }

        public static boolean getSource() {
            return SOURCE_UNKNOWN;
        }

        public static void init(AcquisitionListener listener) {
            if (!isInitialized())
                return;
            ManageAcquisition.getInstance().init(listener);
        }

        public static void setSource(boolean source) {
            SOURCE_UNKNOWN = source;
        }

        public static class NordedexInstallTacking {

            /**
             * The boolean tells the caller whether the listener was registered: false before init,
             * true once handed to ManageInstallReceiver.
             */
            public static boolean init(InstallTrackListener listener) {
                if (!isInitialized())
                    return false;
                ManageInstallReceiver.getInstance().init(listener);
                return true;
            }
        }
    }

    public static class ReferralFirebaseModule {

        public static void init(Activity activity) {

            if (!isInitialized())
                return;

            // isReferralAvailable repeats the initialization check and asks
            // ReferralManager.isEnabled; when false, the module is skipped with a log line.
            if(isReferralAvailable())
            {
                try {
                    ReferralManager.getInstance().init(activity);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else
                NLog.e("Referral is disable");
        }

        /**
         * This getter and the other point and count getters below skip the initialization check.
         */
        public static String getUniqueReferrerCode() {

            return ReferralManager.getInstance().getReferrerCode();
        }

        public static int getTotalReferralPoints() {

            return ReferralManager.getInstance().getTotalReferralPoints();
        }

        public static boolean isReferralPointsAvailable() {

            if (!isInitialized())
                return false;

            return ReferralManager.getInstance().isReferralPointsAvailable();

        }

        public static String getReferralPointsToShow() {

            return ReferralManager.getInstance().getTotalReferrerPointsToShow();
        }

        public static int getTotalReferrerInstallCount() {

            return ReferralManager.getInstance().getTotalReferrerInstallCount();
        }

        public static boolean isReferralAvailable() {

            if (!isInitialized())
                return false;

            return ReferralManager.getInstance().isEnabled();
        }

        public static void resetReferralPoints() {

            if (!isInitialized())
                return;

            ReferralManager.getInstance().resetReferralPoints();
        }

        public static void shareApp() {

            if (!isInitialized())
                return;

            // Exceptions from sharing are printed and swallowed so the caller keeps running.
            try {
                ReferralManager.getInstance().shareLink();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the bitmap cache and ComplexPreferences, both built by initcasheMemory during init and
     * null before it, plus push helpers that keep the last payload as JSON in default
     * SharedPreferences.
     */
    public static class FirebaseNSDK {

        private static ComplexPreferences complexPrefenreces;
        private static LruCache<String, Bitmap> mMemoryCache;

        ///////////////////////
        // Firebase Analytics
        ///////////////////////

        public static FirebaseAnalytics getFirebaseAnalytics()
        {
            return FirebaseManager.getInstance().getFirebaseAnalyticsInstance();
        }

        public static void initcasheMemory() {

            // Get max available VM memory, exceeding this amount will throw an
            // OutOfMemory exception. Stored in kilobytes as LruCache takes an
            // int in its constructor.
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

            // Use 1/8th of the available memory for this memory cache.
            final int cacheSize = maxMemory / 8;

            // With a 256 MB heap limit, maxMemory is 262,144 KB and the cache 32,768 KB; a
            // 1000×1000 ARGB_8888 bitmap is 4,000,000 bytes or 3,906 KB, so about eight fit before
            // the least recently used ones are evicted.
            mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    // The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getByteCount() / 1024;
                }
            };

            // Named "NZ_SDK" and private to the app; needs sInstance, so it can only be built
            // after the instance exists.
            complexPrefenreces = ComplexPreferences.getComplexPreferences(sInstance.getContext(), "NZ_SDK", Context.MODE_PRIVATE);
        }

        public static void setCurrentFirebaseRefreshToken(String token) {
            FirebaseManager.getInstance().setCurrentFCMToken(token);
        }

        public static void initFirebaseAnalytics() {
            FirebaseManager.getInstance().initFireBaseAnalytics(sInstance.getContext());
        }

        public static void logFirebaseEvent(String eventType, Bundle data) {
            FirebaseManager.getInstance().logFirebaseEvent(eventType, data);
        }

        ////////////////////////////////
        // Firebase Authentication
        ////////////////////////////////

        public static FirebaseAuth getFirebaseAuth() {
            return FirebaseManager.getInstance().getFirebaseAuthInstance();
        }

        public static String getFirebaseUserId() {
            return FirebaseManager.getInstance().getFirebaseUserId();
        }

        public static void removeAuthStateListener() {
            FirebaseManager.getInstance().removeAuthStateListener();
        }

        public static void addAuthStateListener() {
            FirebaseManager.getInstance().addAuthStateListener();
        }

        public static void initFirebaseAuth(String token) {
            FirebaseManager.getInstance().initFireBaseAuth(sInstance.getContext(), token);
        }

        //////////////////////////////
        // Firebase Authentication End
        //////////////////////////////

        ///////////////////////////////
        // Firebase Instance ID  //
        ///////////////////////////////

        public static String getFCMTokenId() {
            return FirebaseManager.getFirebaseInstanceId(sInstance.getContext());
        }

        public static ComplexPreferences getComplexPreference() {

            // Returns the field, which stays null until initcasheMemory has run.
            if (complexPrefenreces != null)
                return complexPrefenreces;
            else
                return null;
        }


        public static void setFCMTokenId(String id) {
            FirebaseManager.setFirebaseInstanceId(sInstance.getContext(), id);
        }

        ///////////////////////////////////
        // Firebase Instance ID END  //
        ///////////////////////////////////

        ////////////////////////////
        // Firebase FCM TOKEN LISTENER
        ////////////////////////////
        public static FCMTokenObserver getFCMTokenListener() {
            return FirebaseManager.getmFCMListener();
        }

        ////////////////////////////////////
        // Firebase FCM TOKEN LISTENER END
        ////////////////////////////////////

        ///////////////////////////
        // Firebase Push
        ///////////////////////////

        /**
         * Init firebase token refresh.
         */
        public static void initFirebasePush(FCMTokenObserver initCallbackHandler) {
            FirebaseManager.getInstance().initFirebasePush(initCallbackHandler);
        }

        public static Map<String, String> getFirebasePushPayload() {

            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(sInstance.getContext());
            Gson gson = new Gson();
            // When nothing was saved the default is an empty string, and Gson.fromJson returns
            // null for empty input, so the caller gets null.
            String json = preferences.getString("FCM_PUSH_PAYLOAD_PREFS", "");
            // The TypeToken keeps the generic type, so Gson builds a HashMap of strings instead of
            // a raw map.
            Type type = new TypeToken<HashMap<String, String>>() {
            }.getType();
            Map<String, String> payload = gson.fromJson(json, type);
            return payload;
        }

        public static void saveFirebasePushPayload(Map<String, String> payload) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(sInstance.getContext()).edit();
            Gson gson = new Gson();
            String hashMapString = gson.toJson(payload);
            editor.putString("FCM_PUSH_PAYLOAD_PREFS", hashMapString);
            // commit writes before returning; each save replaces the whole stored payload.
            editor.commit();
        }

        public static void addBitmapToMemoryCache(String key, Bitmap bitmap) {
            // An existing entry for the key is kept and the new bitmap dropped; mMemoryCache must
            // exist, so init has to have run.
            if (getBitmapFromMemCache(key) == null) {
                mMemoryCache.put(key, bitmap);
            }
        }

        public static Bitmap getBitmapFromMemCache(String key) {
            return mMemoryCache.get(key);
        }

        // Downloads the payload image, caches it and writes it as PNG into the folder
        public static void storeBitmapInCache(File folder, NotificationPayload payload) {

            // Opens the file before downloading, so it exists even if the download or decoding
            // fails; the file is named after the notification id (id 42 gives 42.png) while the
            // memory cache key is the image URL. It reads from the network on the calling thread.
            File file;
            FileOutputStream fOut = null;
            try {
                file = new File(folder, payload.getNotificationId() + ".png");
                fOut = new FileOutputStream(file);
                NLog.e(TAG + "File path ---- 2 :: " + file);
                java.net.URL imageURL = new java.net.URL(payload.getImageUrl());
                Bitmap bitmapImage = null;

                bitmapImage = BitmapFactory.decodeStream((InputStream) imageURL.getContent());

                if (bitmapImage != null) {
                    addBitmapToMemoryCache(payload.getImageUrl(), bitmapImage);
                    // PNG is lossless, so the quality value 100 does not change the output.
                    bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fOut);
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            } finally {
                try {
                    if (fOut != null)
                        fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        /**
         * Chooses the activity class to open for a notification, falling back to the class of the
         * given context whenever the lookup fails.
         */
        public static Class openDefaultClass(Context context, String defaultActivityName) {
            Class classToLaunch = context.getClass();
            try {
                // A null or empty name reads the FCMReceivingActivity meta-data from the manifest;
                // a non-empty name such as com.example.MainActivity is loaded directly.
                if (defaultActivityName == null) {
                    classToLaunch = Class.forName(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("FCMReceivingActivity"));
                    NLog.e(TAG + " openDefaultClass: classToLaunch :: " + classToLaunch);
                } else if (defaultActivityName.length() > 0) {
                    classToLaunch = Class.forName(defaultActivityName);
                } else {
                    classToLaunch = Class.forName(context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("FCMReceivingActivity"));
                    NLog.e(TAG + " openDefaultClass: classToLaunch :: " + classToLaunch);
                }
            } catch (PackageManager.NameNotFoundException e) {
                NLog.e("Failed to load meta-data, NameNotFound: " + e.getMessage());
            } catch (NullPointerException e) {
                NLog.e("Failed to load meta-data, NullPointer: " + e.getMessage());
            } catch (Throwable e) {
                NLog.e("Failed to load meta-data " + e.getMessage());
            }
            return classToLaunch;
        }

        ///////////////////////////////
        // Firebase Push END
        //////////////////////////////

        ///////////////////////////
        // NORDEDEX SDK
        ///////////////////////////

        public static void enable(NotificationToggleListener o) {
            // Guarded request through ApiManager to enable push, reporting to the given listener.
            if (!isInitialized())
                return;
            ApiManager.getsInstance(sInstance.getContext()).enablePush(o, false, NordedexConstants.Priority.DEFAULT);
        }

        public static void disable() {
            if (!isInitialized())
                return;
            // Disabling passes no observer, so the caller gets no result.
            ApiManager.getsInstance(sInstance.getContext()).disablePush(null, false, NordedexConstants.Priority.DEFAULT);
        }

        /**
         * Gets the push token and then calls apiInitInternal; the two branches differ in whether
         * the server call waits for the token.
         */
        public static void initNSDK(InitApiObserver initApiObserver) {

            // Below API 23 no runtime permission step happens before the server call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                NLog.e(TAG + " initNSDK: Permissions ask NOT required");
                String refreshToken = getFCMTokenId();
                NLog.e(TAG + " [][][][][][] ===== refreshToken :: " + refreshToken);
                // With no stored token the server init waits for the refresh callback; with a
                // token it runs at once.
                if (refreshToken == null || refreshToken.isEmpty()) {
                    System.out.println("<><><><><><><><><><><><><><><><><> refreshToken :: Inside if :: ++++++++++++++++++++++++++++++++++++++++");
                    FirebaseManager.getInstance().initFirebasePush(new FCMTokenObserver() {
                        @Override
                        public void onFCMTokenRefreshed(String fcmToken) {
                            // Marks the first SDK call in SPManager and stores the token before
                            // the server init, so that call can use the new token.
                            SPManager.getInstance(sInstance.getContext()).firstCallSDK(true);
                            NLog.e(TAG + "()()()()()()()()() Current token sending it to NORDEDEX SDK: " + fcmToken);
                            setCurrentFirebaseRefreshToken(fcmToken);
                            Api.apiInitInternal(initApiObserver);
                        }
                    });

                } else {
                    System.out.println(" #@#@#@#@#@#@#@#@#@#@#@#@#@#@#@# refreshToken :: Inside else :: --------------------------------------------");
                    Api.apiInitInternal(initApiObserver);
                }

            } else {

                NLog.e(TAG + "initNSDK: Permissions ask required");
                // On API 23 and later the listener only records the token; it does not call the
                // server init.
                FirebaseManager.getInstance().initFirebasePush(new FCMTokenObserver() {
                    @Override
                    public void onFCMTokenRefreshed(String fcmToken) {
                        SPManager.getInstance(sInstance.getContext()).firstCallSDK(true);
                        NLog.e(TAG + " ()()()()()()()()() Current token sending it to NORDEDEX SDK: " + fcmToken);
                        setCurrentFirebaseRefreshToken(fcmToken);
                    }
                });

                try {
                    // Starts the advertising id lookup in the background; a failure to start is
                    // printed and the flow continues.
                    new AdvertisingIdAsyncTask(sInstance.mContext).execute();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs without waiting for the token listener, so on these versions the server
                // init can run before the token arrives.
                Api.apiInitInternal(initApiObserver);
            }
        }


        public interface InitSDKObserver {
            public void onComplete();
        }

        /**
         * Does nothing when the instance, its context or the payload is null, and exceptions from
         * sending are printed and swallowed.
         */
        public static void sendFCMPush(final Map<String, String> payload) {
            try {
                if (sInstance != null && sInstance.getContext() != null && payload != null)
                    FcmManager.getInstance().sendPush(sInstance.getContext(), payload);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static class URL {
        /**
         * Null or empty input leaves NetworkConstants.BASE_URL unchanged and is logged; otherwise
         * the static field is replaced for requests made afterwards.
         */
        public static void changeBaseURL(String baseURL) {
            if (!TextUtils.isEmpty(baseURL))
                NetworkConstants.BASE_URL = baseURL;
            else
                NLog.e("changeBaseURL url is empty");
        }
    }

    public static class Util {

        static public int getAndroidAPILevel() {
            return android.os.Build.VERSION.SDK_INT;
        }

        /**
         * Returns null when the context is missing or the package is not found; sInstance itself
         * must exist.
         */
        public static String getAppVersion() {
            String appVersion = null;
            try {
                if (sInstance.mContext != null)
                    appVersion = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {

            }
            return appVersion;
        }

        static public String getUserId() {
            // Before init a fixed literal id is returned; otherwise the stored app id wins, and an
            // empty one falls back to ANDROID_ID.
            if (sInstance == null || sInstance.getContext() == null)
                return "1234567890";
            String userId = PreferenceUtils.getAppId(sInstance.getContext());
            if (userId == null || userId.isEmpty() || userId.equals(""))
                return Settings.Secure.getString(sInstance.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
            else
                return userId;
        }

        static public String getSessionID() {
            return null;
        }

        /**
         * Counts sessions in a preference file named nsdk_lifetime_session_ followed by the
         * package name; the askPermission overloads that take an observer and either no
         * permissions or an array call it.
         */
        public static void setLifeTimeSessionNumber() {
            try {
                if (sInstance.mContext == null)
                    return;

                String package_name = sInstance.mContext.getPackageName();

                SharedPreferences preferences = sInstance.mContext.getSharedPreferences("nsdk_lifetime_session_" + package_name, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                // A missing value counts as 0, so the first call stores 1, the next 2, and so on.
                int life_time_session = preferences.getInt("lifetime_session", 0) + 1;
                editor.putInt("lifetime_session", life_time_session);
                NLog.e("NSDK ===== lifetime_session " + life_time_session);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Returns -1 without a context or on an exception, and 0 if setLifeTimeSessionNumber has
         * never run.
         */
        public static int getLifeTimeSessionNumber() {
            try {
                if (sInstance.mContext == null)
                    return -1;

                String package_name = sInstance.mContext.getPackageName();

                SharedPreferences preferences = sInstance.mContext.getSharedPreferences("nsdk_lifetime_session_" + package_name, Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = preferences.edit();
                return preferences.getInt("lifetime_session", 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return -1;
        }

        static public String getCurrentDate() {
            Calendar c = Calendar.getInstance();
            // Uses the device's default locale and time zone, giving a zero-padded year-month-day
            // string.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            return df.format(c.getTime());
        }

        static public String getCurrentTime() {
            Calendar c = Calendar.getInstance();
            // 24-hour clock with zero padding, e.g. 09:05:07.
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            return df.format(c.getTime());
        }

        /**
         * Whole days since first install; any exception, including a missing instance, yields -1.
         */
        static public long getLifeTimeDay() {

            try {
                Date date;
                // Above Froyo the package's firstInstallTime is used; otherwise the last-modified
                // time of the app's source file stands in.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
                    PackageInfo packageInfo = sInstance.mContext.getPackageManager().getPackageInfo(sInstance.mContext.getPackageName(), 0);
                    date = new Date(packageInfo.firstInstallTime);
                } else {
                    String sourceFile = sInstance.mContext.getPackageManager().getApplicationInfo(sInstance.mContext.getPackageName(), 0).sourceDir;
                    date = new Date(new File(sourceFile).lastModified());
                }

                Date todayDate = Calendar.getInstance().getTime();
                long diffInMsec = todayDate.getTime() - date.getTime();

                // A day is 86,400,000 ms and the division truncates: 90,000,000 ms gives 1 day,
                // 86,399,999 ms gives 0.
                long diffInDays = diffInMsec / (24 * 60 * 60 * 1000);
                return diffInDays;
            } catch (Exception e) {
                return -1;
            }

        }

        /**
         * Check wheather the app was subscribe before or not
         */
        static public boolean checkAppSubscription() {
            // Asks ManageInstallReceiver about the app's subscription state; false when the
            // context is missing.
            if (sInstance.mContext != null)
                return ManageInstallReceiver.checkAppSubscription(sInstance.mContext);
            else
                return false;
        }

        static public String getGamePackage() {
            String packageName = null;
            try {
                if (sInstance.mContext != null)
                    packageName = sInstance.mContext.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return packageName;
        }

        /**
         * Returns an address only for mobile and Wi-Fi networks; other active network types return
         * null.
         */
        static public String getLocalIPAddress() {

            ConnectivityManager connManager = (ConnectivityManager) sInstance.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when offline, and then null is returned.
            NetworkInfo activeNetworkInfo = connManager.getActiveNetworkInfo();
            if (activeNetworkInfo == null)
                return null;
            String networkTypeName = activeNetworkInfo.getTypeName();
            int networkType = activeNetworkInfo.getType();
            String ipLocal = null;
            if (networkType == ConnectivityManager.TYPE_MOBILE) {
                ipLocal = GetLocalIpAddress();
                NLog.e("NSDK mobile networkTypeName " + networkTypeName + " GetLocalIpAddress() " + GetLocalIpAddress() + " networkType " + networkType);
                return ipLocal;
            } else if (networkType == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) sInstance.mContext.getSystemService(Context.WIFI_SERVICE);
                // formatIpAddress turns the int into dotted form; getIpAddress gives 0 when Wi-Fi
                // has no address, which formats as 0.0.0.0.
                ipLocal = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
                NLog.e("NSDK wifi networkTypeName " + networkTypeName + " GetLocalIpAddress() " + ipLocal + " networkType " + networkType);
                return ipLocal;
            }
            return ipLocal;
        }

        /**
         * Returns the first non-loopback address whose raw form is 4 bytes, so IPv6 addresses (16
         * bytes) are skipped; null if none is found or the interfaces cannot be listed.
         */
        static public String GetLocalIpAddress() {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = en.nextElement();
                    for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
                            return inetAddress.getHostAddress().toString();
                        }
                    }
                }
            } catch (SocketException ex) {
                System.out.println(ex.toString());
            }
            return null;
        }

        /**
         * Logs an InitApiObserver event carrying the user id, the given value and the session
         * count; the table name becomes initapiobserver because TDLogEvent lower-cases the event
         * name.
         */
        public static void LogApiInitEvent(String value) {
            HashMap<String, String> add_params = new HashMap<>();
            add_params.put("user_id", getUserId());
            add_params.put("api_init", value);
            add_params.put("LifeTimeSessionNumber", "" + getLifeTimeSessionNumber());
            Analytics.TDLogEvent("InitApiObserver", add_params);
        }

        ////////////////////////////////////////////////////////////////////////////////////
        /////////////////////////////////GAme Developer Methods///////////////////////////////////
        ///////////////////////////////////////////////////////////////////////////////////
        static public String getAdvertisingId() {
            // Reads the advertising id from PreferenceUtils; null before init.
            if (!isInitialized())
                return null;
            return PreferenceUtils.getAdvertisingId(sInstance.mContext);
        }

        /**
         * Sets the favorite_food user property, creating the shared FirebaseAnalytics instance on
         * FirebaseManager first if it is still null.
         */
        static public void setForEpicCricketFavFood(String value) {

            if (FirebaseManager.mFirebaseAnalytics != null)
                FirebaseManager.mFirebaseAnalytics.setUserProperty("favorite_food", value);
            else {
                FirebaseManager.mFirebaseAnalytics = FirebaseAnalytics.getInstance(sInstance.mContext);
                FirebaseManager.mFirebaseAnalytics.setUserProperty("favorite_food", value);
            }

        }

        /**
         * Ends the process with status 0; no activity lifecycle callbacks run after this.
         */
        public static void exitGame() {
            System.exit(0);
        }

        /**
         * Passes the flag to GeneralUtil unchanged.
         */
        public static void setPermissionDialog(boolean value) {
            GeneralUtil.setPermissionDialog(value);
        }

        /**
         * Replaces the static timeout in VolleyHelper; only requests built afterwards use the new
         * value.
         */
        public static void setReuqestTimeout(int timeout) {
            VolleyHelper.DEFAULT_TIMEOUT_MS = timeout;
        }

        /**
         * Reports whether ApiManager considers its access token valid; false before init.
         */
        public static boolean isApiInited() {
            if (!isInitialized())
                return false;
            return ApiManager.getsInstance(sInstance.getContext()).validateAccessToken();
        }

        /**
         * Below API 23 this is always true; otherwise it checks GeneralUtil.permissions against
         * mActivity, which askPermission(activity, listener) sets.
         */
        public static boolean hasAllPermissionGranted() {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true;
            return GeneralUtil.hasAllPermissionGranted(mActivity, GeneralUtil.permissions);

        }

        /**
         * Same check against an activity the caller supplies instead of mActivity.
         */
        public static boolean hasAllPermissionGranted(Activity activity) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true;
            return GeneralUtil.hasAllPermissionGranted(activity, GeneralUtil.permissions);

        }

        public static void openAppSetting(final Activity activity) {
            GeneralUtil.openAppSetting(activity);
        }

        /**
         * Delegates to askPermission(activity, o), so it also sets mActivity, tries anonymous
         * sign-in and counts a session.
         */
        public static void askAllPermission(Activity activity, AskPermissionObserver o) {
            askPermission(activity, o);
        }

        /**
         * Counts a session but does not set mActivity or sign in; below API 23 the observer gets
         * true at once.
         */
        public static void askPermission(Activity activity, AskPermissionObserver o, String[] permissions) {
            setLifeTimeSessionNumber();
            int sdkVersion = Build.VERSION.SDK_INT;
            NLog.e("NSDK  ===== 0000 askPermission " + sdkVersion);
            if (sdkVersion < Build.VERSION_CODES.M) {
                NLog.e("NoodlePermissionGranter :: Build.VERSION.SDK_INT < 23 (" + sdkVersion + ")");
                o.onAskPermission(true);
                return;
            }

            GeneralUtil.askPermission(activity, o, permissions);
        }

        public static void openPermissionSetting(Activity activity) {
            // Opens the app details screen for the SDK context's package using a package: URI, so
            // sInstance must exist.
            final Intent i = new Intent();

            i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            i.setData(Uri.fromParts("package", sInstance.getContext().getPackageName(), null));
            activity.startActivity(i);
        }

        /**
         * Unlike the other overloads, this one counts no session.
         */
        public static void askPermission(Activity activity, AskPermissionObserver o, String permission) {
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.M) {
                NLog.e("NSDK Build.VERSION.SDK_INT < 23 (" + sdkVersion + ")");
                o.onAskPermission(true);
                return;
            }

            GeneralUtil.askPermission(activity, o, permission);
        }

        public static boolean hasPermissionGranted(String permission) {

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return true;
            // Reads sInstance.mContext directly on API 23 and later, so init must have run.
            return GeneralUtil.hasPermissionGranted(sInstance.mContext, permission);

        }

        public static boolean shouldShowRequestPermissionRationale(String permission) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return false;
            return GeneralUtil.shouldShowRequestPermissionRationale(permission);
        }

        public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                return false;
            return GeneralUtil.shouldShowRequestPermissionRationale(activity, permission);
        }

        public static boolean isOnline() {

            // Depends on mActivity, so it reports false until askPermission(activity, listener)
            // has run.
            if (mActivity != null)
                return NetworkUtil.isConnected(mActivity);
            return false;
        }

        /**
         * The main permission entry: stores the activity for the other helpers, tries anonymous
         * sign-in, counts a session and then asks for permissions.
         */
        public static void askPermission(Activity activity, AskPermissionObserver mPermissionDialogListener) {
            mActivity = activity;

            try {
                // Sign-in errors are printed and swallowed so the permission flow still runs.
                FirebaseManager.getInstance().fbAnonymousSignIn();
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            setLifeTimeSessionNumber();
            NLog.e("NSDK  ===== askPermission");
            int sdkVersion = Build.VERSION.SDK_INT;
            if (sdkVersion < Build.VERSION_CODES.M) {
                NLog.i("NoodlePermissionGranter :: Build.VERSION.SDK_INT < 23 (" + sdkVersion + ")");
                // Below API 23 permissions are granted at install time, so the listener gets true
                // right away and nothing is asked.
                mPermissionDialogListener.onAskPermission(true);
                return;
            }
            NLog.e("NSDK ===== askPermission 1111");
            // On API 23 and later the result comes back through the platform's permission
            // callback; onRequestPermissionsResult here is what notifies
            // GeneralUtil.externalObserver.
            GeneralUtil.askPermission(activity, mPermissionDialogListener);
        }
    }

}
