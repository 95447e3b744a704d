/*
 * Acts as the static entry point an app uses to start the mobile ads stack, gate it by age and
 * permissions, show ads and report ad analytics. NSDKAdMob.init must run first: it starts Mobile
 * Ads once per process and creates the singleton that holds the application context.
 * AdMobMediation.init then stores the current Activity in that singleton, and most later Util and
 * AdMobMediation calls read it to post work to the UI thread, open dialogs or reach preferences.
 * Load and show calls go to the banner, interstitial and rewarded managers, with house ads as the
 * interstitial fallback. Funnel events are sent through NAZARASDK.Analytics with session fields
 * added, and retention milestones are checked when onDestroy is called.
 */
package com.nordedex.admobnsdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import android.support.v4.content.ContextCompat;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.nordedex.admobnsdk.managers.AdMobBannerManager;
import com.nordedex.admobnsdk.managers.AdMobInterstitialManager;
import com.nordedex.admobnsdk.managers.AdMobRewardedVideoManager;
import com.nordedex.admobnsdk.managers.houseads.NzAdMobHouseAdsManager;
import com.nordedex.admobnsdk.mediation.BannerCallback;
import com.nordedex.admobnsdk.mediation.InterstitialCallback;
import com.nordedex.admobnsdk.mediation.VideoCallback;
import com.nordedex.admobnsdk.observers.AgeCheckObserver;
import com.nordedex.admobnsdk.observers.AskPermissionObserver;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;
import com.nordedex.admobnsdk.utils.NSDKUtils;
import com.nordedex.admobnsdk.utils.YearNumberPicker;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.modules.spot_check.SpotCheckManager;
import in.co.cc.nsdk.network.observers.InitApiObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class NSDKAdMob {

    /**
     * The singleton is set only by init. Most methods dereference it with no null check, so
     * calling them before init fails inside their own try/catch or throws to the caller.
     */
    private static NSDKAdMob sInstance = null;
    private boolean spotCheckInitialize = false;
    /**
     * This is the activity's content view that the spot-check overlay is attached to. showSpotData
     * fills it in.
     */
    private ViewGroup rootView;
    /**
     * This is the child index where the overlay was inserted. It equals the child count at
     * insertion time, which puts the overlay above every existing child.
     */
    private int view_index = -1;
    /**
     * This is the spot-check overlay view. It is created once and reused, and each later update
     * only replaces its text.
     */
    private TextView tv;
    /**
     * This holds the wall-clock millis at which init first ran. It is reused for the first-launch
     * timestamp and for current_session_time in every funnel event.
     */
    private static long app_start_time;
    /**
     * This holds the application context, not an Activity, so the singleton does not keep any
     * screen alive.
     */
    private Context mContext;
    /**
     * This holds the last Activity passed to AdMobMediation.init, askPermission, showAgeDialog or
     * checkAgeEligibility. Each of those calls replaces it, and ad loading, dialogs and the
     * overlay all run against it.
     */
    private Activity mActivity;



    /**
     * The constructor is private, so instances come only from init, and init creates at most one.
     */
    private NSDKAdMob(Context context) {
        setContext(context);
    }

    /**
     * This Function is Used to Initialize ApI
     */
    public static void NSDKApiInit(final Activity activity) {
        // NSDK initialization is deferred until the API init callback fires. It runs whatever the
        // success flag and message are, because the callback ignores both parameters.
        NAZARASDK.Api.apiInit(new InitApiObserver() {
            @Override
            public void onApiInit(boolean b, String s) {
                NAZARASDK.initializeNSDK(activity);
            }
        });
    }


    /**
     * This Function is Used for logging an analytics event
     * @param EVENT EVENT TYPE str
     * @param map (HashMap of parameters, if want to add any parameter, otherwise you can pass null)
     */
    public static void  NzLogEvent(String EVENT, HashMap<String, String> map) {
        // The event name and map go straight through to NAZARASDK.Analytics with no extra session
        // fields; logFunnelEvent adds those.
        NAZARASDK.Analytics.TDLogEvent(EVENT,map);
    }

    /**
     * This Function is used to initialize NSDK/SDK
     *
     * @param context
     */
    public static void init(Context context) {
        // Everything runs inside one catch-all. If an exception happens before the instance is
        // created, sInstance stays null and later calls will fail.
        try {
            // This guard makes init run once. A second call does not reset app_start_time or
            // reinitialize Mobile Ads; it only logs.
            if (sInstance == null) {
                app_start_time = System.currentTimeMillis();

                NSDKUtils.showLog(true);
                // From Android P on, WebView data cannot be shared between processes of one app. A
                // secondary process must set a directory suffix before any WebView (such as an ad
                // view) is created, so this step has to come before MobileAds.initialize.
                if((Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)) {
                    String processName = getProcessName(context);
                    NSDKUtils.log("e", "NSDKAdMob :: Process name - " + processName);
                    if(processName != null) {
                        // The main process is named after the package. Only secondary processes,
                        // for example one named package plus ":remote", get a suffix.
                        if(!context.getPackageName().equals(processName)) {
                            WebView.setDataDirectorySuffix(processName);
                        }
                        // All three branches initialize Mobile Ads with the same app id. They
                        // differ only in the WebView suffix and in logging.
                        MobileAds.initialize(context, NSDKApplication.admobAppId);
                    } else {

                        NSDKUtils.log("e", "NSDKAdMob :: Process name is null..000");
                        MobileAds.initialize(context, NSDKApplication.admobAppId);
                    }

                } else {
                    MobileAds.initialize(context, NSDKApplication.admobAppId);
                }

                // On first launch, the start time is saved as FIRST_TIME_STAMP. logRetentionEvent
                // later reads it to count days since install, so it must be written before any
                // onDestroy.
                boolean checkFirstLaunch = NSDKGeneralUtil.checkIfAppLaunchFirstTime(context);
                if(checkFirstLaunch) {
                    SharedPreferences.Editor editor = context.getSharedPreferences("SAVE_FIRST_TIME_STAMP_PREFS", Context.MODE_PRIVATE).edit();
                    editor.putLong("FIRST_TIME_STAMP", app_start_time);
                    editor.apply();
                }

                // Passing the application context means the singleton never holds the caller's
                // Activity through mContext.
                sInstance = new NSDKAdMob(context.getApplicationContext());

            } else {
                NSDKUtils.log("e", "NSDKAdMob :: sInstance is null..");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This finds the current process name by matching our own pid against the running processes.
     * It returns null for a null context, when nothing matches, or when any exception occurs while
     * querying.
     */
    private static String getProcessName(Context context) {
        if (context == null) return null;
        try {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.RunningAppProcessInfo processInfo : manager.getRunningAppProcesses()) {
                if (processInfo.pid == android.os.Process.myPid()) {
                    return processInfo.processName;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * Synchronized function to assure thread-safety. Used to log ad funnel events.
     * @param map
     */
    public synchronized static void logFunnelEvent(HashMap<String, String> map) {
        if(map != null) {
            map.put("session_id", NAZARASDK.Util.getSessionID());
            map.put("current_session_time", (System.currentTimeMillis()-app_start_time)/1000 + "");
            map.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber()+ "");
        }
        try {
            // The timestamp is formatted in UTC, not local time, so events from different devices
            // line up. Formatting errors are printed and the event is still sent.
            map.put("nordedex_timestamp", Util.getCurrentTimeStamp("MM-dd-yyyy HH:mm:ss"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Every funnel record uses the single event name admob_ads_funnel, and its "action" entry
        // tells the kinds apart.
        NAZARASDK.Analytics.TDLogEvent("admob_ads_funnel", map);

    }


    /**
     * Synchronized function to assure thread-safety. Used to log retention events.
     */
    private static synchronized void logRetentionEvent() {

        try {

            // Day difference
            SharedPreferences sharedPrefNoOfFirstAdsShown = sInstance.getContext().getSharedPreferences("SAVE_FIRST_TIME_STAMP_PREFS",Context.MODE_PRIVATE);
            long firstDaysTimeStamp = sharedPrefNoOfFirstAdsShown.getLong("FIRST_TIME_STAMP",0);
            long millisToMilli = System.currentTimeMillis();
            Calendar calendar = Calendar.getInstance();

            // The day count comes from NSDKGeneralUtil.getDaysBetween using the device's current
            // calendar. Only the integer result matters here.
            int diffDays = NSDKGeneralUtil.getDaysBetween(calendar,firstDaysTimeStamp,millisToMilli);

            NSDKUtils.log("e", "NSDKAdMob :: Days :: " + diffDays);

            // The checks use exact equality, not thresholds, so a value between milestones, such
            // as 20, matches no branch.
            if(diffDays == 7) {
                NAZARASDK.Analytics.TDLogEvent("campaign_D7");
            } else if (diffDays == 10) {
                NAZARASDK.Analytics.TDLogEvent("campaign_D10");
            } else if (diffDays == 15) {
                NAZARASDK.Analytics.TDLogEvent("campaign_D15");
            } else if (diffDays == 30) {
                NAZARASDK.Analytics.TDLogEvent("campaign_D30");
            } else if (diffDays == 45) {
                NAZARASDK.Analytics.TDLogEvent("campaign_D45");
            } else if (diffDays == 60) {
                NAZARASDK.Analytics.TDLogEvent("campaign_D60");
            } else if (diffDays == 90) {
                NAZARASDK.Analytics.TDLogEvent("campaign_D90");
            }

        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized function to assure thread-safety. Used to log total number
     * of ads events.
     */
    private static synchronized void logTotalAdsRetentionEvent() {
        // This reads the stored ad counter from TOTAL_ADS_RETENTION_PREFS and only reads it. The
        // counter must be maintained by whatever shows ads.
        try {
            SharedPreferences sharedPrefNoOfAdsShown = sInstance.getContext().getSharedPreferences("TOTAL_ADS_RETENTION_PREFS",Context.MODE_PRIVATE);
            long noOfAdsShownTillDate = sharedPrefNoOfAdsShown.getLong("NO_OF_ADS_RETENTION",0);

            NSDKUtils.log("e", "NSDKAdMob :: NO_OF_ADS_RETENTION_TOTAL :: " + noOfAdsShownTillDate);

            // The checks use exact equality: a count of 15 logs ads_15, while 16 through 29 log
            // nothing. Each milestone repeats on every onDestroy for as long as the count stays at
            // that value.
            if(noOfAdsShownTillDate == 15) {
                NAZARASDK.Analytics.TDLogEvent("ads_15");
            } else if (noOfAdsShownTillDate == 30) {
                NAZARASDK.Analytics.TDLogEvent("ads_30");
            } else if (noOfAdsShownTillDate == 45) {
                NAZARASDK.Analytics.TDLogEvent("ads_45");
            } else if (noOfAdsShownTillDate == 60) {
                NAZARASDK.Analytics.TDLogEvent("ads_60");
            } else if (noOfAdsShownTillDate == 120) {
                NAZARASDK.Analytics.TDLogEvent("ads_120");
            } else if (noOfAdsShownTillDate == 180) {
                NAZARASDK.Analytics.TDLogEvent("ads_180");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This Method logs the result passed to onActivityResult of your Player Activity
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This call only logs its arguments. No ad manager receives the activity result from here.
        NSDKUtils.log("v", "NSDKAdMob :: onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");
    }

    /**
     * To be called from onRequestPermissionsResult of your activity
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void onRequestPermissionsResult(int requestCode,
                                                  String[] permissions, int[] grantResults, Activity activity) {

        // For a request code that is not the SDK's own, the permission observer is told false and
        // nothing is recorded. This lets an SDK permission flow stop even when the host's request
        // answered.
        if (requestCode != NSDKGeneralUtil.PERMISSIONS_REQUEST_CODE) {
            NSDKUtils.log("e", "NSDKAdMob :: Inside onRequestPermissionsResult() --- 1");
            if (NSDKGeneralUtil.externalObserver != null) {
                NSDKUtils.log("e", "NSDKAdMob :: Inside onRequestPermissionsResult() --- 2");
                NSDKGeneralUtil.externalObserver.onAskPermission(false);
            }

            return;
        }

        if (requestCode == NSDKGeneralUtil.PERMISSIONS_REQUEST_CODE) {
            NSDKUtils.log("e", "NSDKAdMob :: Inside onRequestPermissionsResult() --- 3");
            String permission;
            // The loop assumes grantResults has one entry per permission, in the same order, as
            // Android supplies them. displayPermissionRationale is only computed here.
            int nPermission = permissions.length, displayPermissionRationale = 0;
            for (int i = 0; i < nPermission; i++) {
                permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    NSDKUtils.log("e", "NSDKAdMob :: Inside onRequestPermissionsResult() --- 4");
                    // A denial where the system no longer wants to show a rationale is treated as
                    // "do not ask again". The permission name is then flagged true in
                    // NEVER_ASK_PERMISSION preferences, so later prompts can send the user to
                    // settings instead.
                    if (!activity.shouldShowRequestPermissionRationale(permission)) {
                        NSDKUtils.log("e", "NSDKAdMob :: Inside onRequestPermissionsResult() --- 5");
                        SharedPreferences.Editor editor = activity.getSharedPreferences("NEVER_ASK_PERMISSION",Context.MODE_PRIVATE).edit();

                        if (!activity.getSharedPreferences("NEVER_ASK_PERMISSION",Context.MODE_PRIVATE).getBoolean(permission, false)) {
                            displayPermissionRationale = displayPermissionRationale > 0 ? displayPermissionRationale
                                    : 1;
                        }
                        editor.putBoolean(permission, true);
                        editor.apply();
                    } else {
                        NSDKUtils.log("e", "NSDKAdMob :: Inside onRequestPermissionsResult() --- 6");
                    }
                }
            }

        }

        // When the request code matches, the observer is told true even if some permissions were
        // denied. Callers must check the real grant state, for example with
        // Util.hasAllPermissionGranted.
        AskPermissionObserver observer = NSDKGeneralUtil.externalObserver;
        if (observer != null) {
            observer.onAskPermission(true);
        }
    }

    private void setContext(Context context){
        mContext =  context;
    }

    public Context getContext(){
        return mContext;
    }

    /**
     * This is the callback for the age dialog. A positive selection gives true with the age in
     * years.
     */
    public interface AgeSelectionObserver {
        void onAgeSelected(boolean isAgeSelected, int age);
    }

    /**
     * These are static helpers for permissions, device and app info, timestamps and the age
     * dialog. Apart from the time formatters, they rely on the singleton from init and usually on
     * its stored Activity.
     */
    public static class Util {

        /**
         * Function to fetch package name
         *
         * @return
         */
        public static String getGamePackage() {
            // The default is "unknown". Any failure, including a missing singleton, is printed and
            // leaves the default in place.
            String packageName = "unknown";
            try {
                if (null != sInstance.mContext)
                    packageName = sInstance.mContext.getPackageName();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return packageName;
        }

        /**
         * Function to fetch game version
         * @return
         */
        public static String getAppVersion() {
            // This returns the versionName from the package manager, or null when no context is
            // stored or the package cannot be found.
            String versionName = null;
            try {
                if (null != sInstance.mContext) {
                    PackageInfo packageInfo = sInstance.mContext.getPackageManager()
                            .getPackageInfo(sInstance.mContext.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return versionName;
       }

        public static boolean hasPermissionGranted(String permission) {
            // Below API 23, permissions are granted at install time, so they are reported as
            // granted without asking.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
            return NSDKGeneralUtil.hasPermissionGranted(sInstance.mContext,permission);

        }

        public static boolean hasAllPermissionGranted() {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
            // Uses the activity stored by AdMobMediation.init, askPermission or the age dialog.
            return NSDKGeneralUtil.hasAllPermissionGranted(sInstance.mActivity,NSDKGeneralUtil.permissions);
        }

        /**
         * Runtime rationales exist only from API 23, so older devices always get false.
         */
        public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return NSDKGeneralUtil.shouldShowRequestPermissionRationale(activity,permission);
            }
            return false;
        }

        public static boolean shouldShowRequestPermissionRationale(String permission) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return NSDKGeneralUtil.shouldShowRequestPermissionRationale(permission);
            }
            return false;
        }

        /**
         * Same as the no-argument overload, except that the fixed NSDKGeneralUtil.permissions list
         * is checked against the Activity passed in rather than the stored one.
         */
        public static boolean hasAllPermissionGranted(Activity activity){
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return true;
            return NSDKGeneralUtil.hasAllPermissionGranted(activity,NSDKGeneralUtil.permissions);
        }

        public static void setFeaturingPermissionDialog(boolean bValue) {
            NSDKGeneralUtil.setFeaturingPermissionDialog(bValue);
        }

        public static void setPermissionDialog(boolean bValue) {
            NSDKGeneralUtil.setPermissionDialog(bValue);
        }

        /**
         * The flag comes from the NSDKApplication string, compared without regard to case. "TRUE"
         * enables the dialog, while null or any other text such as "yes" disables it.
         */
        public static void setFeaturingPermissionDialog() {
            if (NSDKApplication.toShowFeaturingPermissionDialog != null &&
                    NSDKApplication.toShowFeaturingPermissionDialog.equalsIgnoreCase("true")) {
                setFeaturingPermissionDialog(true);
            } else {
                setFeaturingPermissionDialog(false);
            }
        }

        /**
         * This works the same way as setFeaturingPermissionDialog, reading
         * NSDKApplication.toShowPermissionDialog instead.
         */
        public static void setPermissionDialog() {
            if (NSDKApplication.toShowPermissionDialog != null &&
                    NSDKApplication.toShowPermissionDialog.equalsIgnoreCase("true")) {
                setPermissionDialog(true);
            } else {
                setPermissionDialog(false);
            }
        }

        /**
         * This labelled variant answers true at once below API 23. Unlike the two-argument
         * overload, it neither stores the activity nor refreshes the dialog flags before
         * delegating.
         */
        public static void askPermission(Activity activity,
                                         final AskPermissionObserver listener, String label){
            int deviceVersion = Build.VERSION.SDK_INT;
            if (deviceVersion < Build.VERSION_CODES.M) {
                NSDKUtils.log("e", "Build.VERSION.SDK_INT < 23 (" + deviceVersion + ")");
                listener.onAskPermission(true);
                return;
            }
            NSDKGeneralUtil.askPermission(activity,listener,label);
        }

       /**
        * This is the same path as the two-argument askPermission: it stores the activity,
        * refreshes the flags, then requests the permission list.
        */
       public static void  askAllPermission(Activity activity, final AskPermissionObserver listener)  {
           askPermission(activity,listener);
        }

       /**
        * The settings page is opened for the package of the stored activity, so an earlier call
        * must have set sInstance.mActivity. The intent is started from the activity passed in.
        */
       public static void openPermissionSetting(Activity activity) {
           Intent intent = new Intent();
           intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
           Uri uri = Uri.fromParts("package", sInstance.mActivity.getPackageName(), null);
           intent.setData(uri);
           activity.startActivity(intent);
        }

        /**
         * The order matters. The activity is stored and both dialog flags are reloaded from
         * NSDKApplication before NSDKGeneralUtil starts the request, so the request sees current
         * settings. If an exception is printed here, the listener is not called.
         */
        public static void askPermission(Activity activity, final AskPermissionObserver listener){
            try {
                sInstance.mActivity = activity;
                setPermissionDialog();
                setFeaturingPermissionDialog();

                NSDKUtils.log("e", "NSDKAdMob :: ===== askPermission");

                // Runtime permissions only exist from API 23 on
                int deviceVersion = Build.VERSION.SDK_INT;
                if (deviceVersion < Build.VERSION_CODES.M) {
                    NSDKUtils.log("e", "NSDKAdMob :: Build.VERSION.SDK_INT < 23 (" + deviceVersion + ")");
                    listener.onAskPermission(true);
                    return;
                } else{
                    NSDKUtils.log("e", "NSDKAdMob :: ===== askPermission 1111");
                    NSDKGeneralUtil.askPermission(activity,listener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * User Device ID
         * @return
         */
        public static String getUserId() {
            // The device identifier is read through the stored activity's content resolver, so it
            // needs a stored activity.
            String androidId = Settings.Secure.getString(sInstance.mActivity.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            return androidId;
        }

        /**
         *  Function returns device API level
         * @return
         */
        public static int getAndroidAPILevel() {
            return Build.VERSION.SDK_INT;
        }

        /**
         *  Function returns current time stamp
         * @return
         */
        public static String getCurrentTimeStamp(String formateType) {
            // A new formatter is built per call because SimpleDateFormat is not thread-safe. The
            // zone is forced to UTC, so the result does not depend on the device zone.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat(formateType);
            df.setTimeZone(TimeZone.getTimeZone("UTC"));
            String gmtTime = df.format(c.getTime());
            return gmtTime;
        }
        public static String getCurrentTime() {
            // Unlike getCurrentTimeStamp, this uses the device's default time zone and a fixed
            // time-only pattern.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            return formattedDate;
        }
        public static String getCurrentDate() {
            // This gives the local calendar date in year-month-day order, using the device's
            // default zone.
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
            String formattedDate = df.format(c.getTime());
            return formattedDate;
        }

        public static void openAppSetting(Activity activity){

            // This hands straight off to NSDKGeneralUtil.openAppSetting with the activity given;
            // nothing is stored here.
            NSDKGeneralUtil.openAppSetting(activity);
        }

        /**
         * The activity is stored first so that setCurrentAge and getCurrentAge use it. The dialog
         * is then posted to the UI thread, which makes this safe to call from a background thread.
         */
        public static void showAgeDialog(Activity activity, AgeSelectionObserver mListener) {
            try {
                sInstance.mActivity = activity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAgePickerDialog(activity, mListener);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void showAgeConfirmationDialog(Activity activity, AgeSelectionObserver mListener) {
            try {
                sInstance.mActivity = activity;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showAgePickerConfirmationDialog(activity, mListener);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void showIapEligibilityDialog(AgeSelectionObserver mListener) {
            try {
                final Dialog dialog = new Dialog(sInstance.mActivity);
                dialog.setContentView(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_custom_dialog", "layout"));
                TextView title = (TextView) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_title", "id"));
                TextView message = (TextView) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_message", "id"));
                title.setText("Parents zone");
                message.setText("8 x 5 = ?");

                Button btn_1 = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_btn_1", "id"));
                btn_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strIapAnswer = btn_1.getText().toString();
                    }
                });
                Button btn_2 = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_btn_2", "id"));
                btn_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strIapAnswer = btn_2.getText().toString();
                    }
                });
                Button btn_3 = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_btn_3", "id"));
                btn_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strIapAnswer = btn_3.getText().toString();
                    }
                });
                Button btn_4 = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_btn_4", "id"));
                btn_4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strIapAnswer = btn_4.getText().toString();
                    }
                });
                Button btn_5 = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_btn_5", "id"));
                btn_5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strIapAnswer = btn_5.getText().toString();
                    }
                });
                Button btn_6 = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(sInstance.mActivity, "iap_check_btn_6", "id"));
                btn_6.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strIapAnswer = btn_6.getText().toString();
                    }
                });
                dialog.show();

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This builds the birth-year dialog. A NumberPicker lists year strings, OK stays disabled
         * while the separator is selected, and choosing a year stores the age, marks it
         * calculated, notifies the listener and logs the choice.
         */
        private static void showAgePickerDialog(final Activity activity, final AgeSelectionObserver mListener) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(NSDKGeneralUtil.getResId(activity, "age_picker_custom_dialog", "layout"));

                final Button okBtn = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_picker_ok_btn", "id"));

                // currentYear is taken once when the dialog is built. The age is later computed
                // from this same value, even if the dialog stays open past New Year.
                final int currentYear = Calendar.getInstance().get(Calendar.YEAR);
                ArrayList<String> yearList = new ArrayList<>();
                int index = 0;
                int defaultIndex = 0;
                // Years from the current one down to 1901, with a "--" separator after 2000
                for (int i = currentYear; i <= currentYear; i--) {
                    if (i == 1900) {
                        break;
                    } else {
                        yearList.add("" + i);
                    }

                    if (i == 2000) {
                        yearList.add("--");
                        // index counts years only. When 2000 is added, index is Y minus 2000,
                        // which is 2000's position, so index plus one is the position of the "--"
                        // just appended. Example: with Y equal to 2000 plus 5, 2000 sits at 5 and
                        // "--" at 6.
                        defaultIndex = index+1;
                    }
                    index++;
                }

                // The same array supplies the displayed labels and turns the picker value, an
                // array position, back into a year string.
                final String[] numbers = yearList.toArray(new String[0]);

                YearNumberPicker.Builder yearNumber = new YearNumberPicker.Builder(activity);
                // The picker range is 0 to length minus 1, so each value is a valid index into
                // numbers. The default opens on the separator, so the user must scroll to a year.
                yearNumber.minValue(0)
                        .maxValue(numbers.length - 1)
                        .defaultValue(defaultIndex)
                        .backgroundColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_bg", "color")))
                        .textColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")))
                        .textSize(20)
                        .formatter(new NumberPicker.Formatter() {
                            @Override
                            public String format(int i) {
                                return "" + i;
                            }
                        });
                final NumberPicker picker = yearNumber.build();
                // OK is enabled only while the picker rests on a real year, and is disabled and
                // dimmed on "--".
                picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int i, int i1) {
                        if (numbers[i1].equals("--")) {
                            okBtn.setEnabled(false);
                            okBtn.setAlpha(0.5f);
                        } else {
                            okBtn.setEnabled(true);
                            okBtn.setAlpha(1f);
                        }
                    }
                });
                // OK starts disabled because the default value is the separator, which no change
                // event has reported yet.
                okBtn.setEnabled(false);
                okBtn.setAlpha(0.5f);
                picker.setDisplayedValues(numbers);
                FrameLayout fl = (FrameLayout) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_picker_fl", "id"));
                fl.addView(picker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));


                TextView tvMessage = (TextView) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_picker_message", "id"));
                tvMessage.setTextColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")));
                tvMessage.setText("When were you born?");

                Button tandcBtn = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_picker_tandc", "id"));
                tandcBtn.setPaintFlags(tandcBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                // The T&C button shows an HTML anchor built from strAgePickerTC. Clicking it logs
                // tandc_click under admob_age_picker and opens the same URL with a view intent.
                String htmlUrl = "<a href=" + strAgePickerTC + ">" + "T & C" + "</a>";
                tandcBtn.setText(Html.fromHtml(htmlUrl));

                NSDKUtils.log("e", "NSDKAdMob :: showAgePickerDialog :: T&C url - " + htmlUrl);

                tandcBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NSDKUtils.log("e", "NSDKAdMob :: T&C url - onClick() called");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("tandc_click", "true");
                        NAZARASDK.Analytics.TDLogEvent("admob_age_picker", map);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strAgePickerTC));
                        activity.startActivity(browserIntent);
                    }
                });
                okBtn.setEnabled(false);
                okBtn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // This guard stops a click from going through on the separator even if the
                        // button were somehow enabled.
                        if (numbers[picker.getValue()].equals("--")) {
                            return;
                        }
                        NSDKUtils.log("e", "NSDKAdMob :: Selected Year - " + numbers[picker.getValue()] +"");

                        int selectedYear = Integer.parseInt(numbers[picker.getValue()]);
                        // The age is the difference in calendar years only, so birth month and day
                        // are ignored. Example: a year 30 below currentYear gives 30, even if the
                        // birthday has not yet come this year.
                        int userCurrentAge = currentYear - selectedYear;

                        NSDKUtils.log("e", "NSDKAdMob :: Calculated User's Age - " + userCurrentAge);
                        // The age is stored and flagged as calculated before the listener runs. A
                        // listener that calls checkAgeEligibility again will then take the stored
                        // branch instead of reopening the dialog.
                        setCurrentAge(userCurrentAge);

                        NSDKGeneralUtil.ageCalculated(activity,true);

                        mListener.onAgeSelected(true, userCurrentAge);

                        HashMap<String, String> map = new HashMap<>();
                        map.put("ok_click", "true");
                        map.put("user_age", "" + userCurrentAge);
                        NAZARASDK.Analytics.TDLogEvent("admob_age_picker", map);

                        dialog.dismiss();

                    }
                });

                okBtn.setTextColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")));
                tandcBtn.setTextColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")));


                // Back and outside touches are disabled, so the OK handler is the only path here
                // that dismisses the dialog. That means the listener from this dialog is only ever
                // called with true.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static void showAgePickerConfirmationDialog(final Activity activity, final AgeSelectionObserver mListener) {
            try {
                final Dialog dialog = new Dialog(activity);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.setContentView(NSDKGeneralUtil.getResId(activity, "age_confirm_custom_dialog", "layout"));

                TextView tvMessage = (TextView) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_confirm_message", "id"));
                tvMessage.setTextColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")));
                tvMessage.setText("You opted to skip age confirmation, you will be considered as under 13 age group." +
                        " Would you like to confirm your age before proceeding?");

                Button tandcBtn = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_confirm_tandc", "id"));
                tandcBtn.setTextColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")));
                tandcBtn.setPaintFlags(tandcBtn.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

                String htmlUrl = "<a href=" + strAgePickerTC + ">" + "T & C" + "</a>";
                tandcBtn.setText(Html.fromHtml(htmlUrl));

                NSDKUtils.log("e", "NSDKAdMob :: T&C url - " + htmlUrl);

                tandcBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        NSDKUtils.log("e", "NSDKAdMob :: T&C url - onClick() called");

                        HashMap<String, String> map = new HashMap<>();
                        map.put("tandc_click", "true");
                        NAZARASDK.Analytics.TDLogEvent("admob_age_confirmation_picker", map);

                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strAgePickerTC));
                        activity.startActivity(browserIntent);
                    }
                });

                Button yesBtn = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_confirm_yes_btn", "id"));
                yesBtn.setText("Yes");
                yesBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("yes_click", "true");
                        NAZARASDK.Analytics.TDLogEvent("admob_age_confirmation_picker", map);

                        showAgeDialog(activity,mListener);
                        dialog.dismiss();
                    }
                });

                Button noBtn = (Button) dialog.findViewById(NSDKGeneralUtil.getResId(activity, "age_confirm_ok_btn", "id"));
                noBtn.setText("No Thanks");

                noBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> map = new HashMap<>();
                        map.put("no_thanks", "true");
                        NAZARASDK.Analytics.TDLogEvent("admob_age_confirmation_picker", map);

                        mListener.onAgeSelected(false, 0);
                        dialog.dismiss();
                    }
                });

                yesBtn.setTextColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")));
                noBtn.setTextColor(ContextCompat.getColor(activity, NSDKGeneralUtil.getResId(activity, "age_picker_color_text", "color")));


                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        private static String getColorInString(String res) {
            return sInstance.mActivity.getResources().getString(NSDKGeneralUtil.getResId(sInstance.mActivity, res, "string"));
        }

        /**
         * The age is persisted through NSDKGeneralUtil against the stored activity, so
         * showAgeDialog must have stored one first.
         */
        private static void setCurrentAge(int i) {
            NSDKGeneralUtil.setUserAge(sInstance.mActivity,i);
        }

        /**
         * This has a side effect: it replaces the stored activity before reading the calculated
         * flag. checkAgeEligibility relies on this before it calls getCurrentAge.
         */
        private static boolean isAgeCalculated(Activity activity) {
            sInstance.mActivity = activity;
            return NSDKGeneralUtil.isUserAgeCalculated(sInstance.mActivity);
        }

        /**
         * This reads the persisted age through the stored activity. It only means something after
         * an age has been saved by the picker.
         */
        public static int getCurrentAge() {
            return NSDKGeneralUtil.getUserAge(sInstance.mActivity);
        }


        /**
         * This is the terms link used by both T&C buttons, as anchor text and as the browser
         * intent target. It is package-private so other classes in the package can change it.
         */
        static String strAgePickerTC = "https://sdk-docs.example/privacy.html";
        private static String strIapAnswer = "0";

    }

    /**
     * This class starts the ad managers, loads and shows each ad type, logs ad opportunities per
     * placement, and tracks session and pause time across the lifecycle callbacks.
     */
    public static class AdMobMediation {
        /**
         * These three constants are the type codes that logSpotIndex accepts. Any other value logs
         * nothing.
         */
        public static final int INTERSTITIAL = 0;
        public static final int VIDEO = 1;
        public static final int BANNER = 2;
        /**
         * Each counter starts at 1 and goes up by one after every logged opportunity of its type.
         * The value 1 means the first opportunity, which is timed from admob_init_time.
         */
        public static int spot_index_interstitial = 1, spot_index_video = 1,spot_index_banner = 1;
        /**
         * These hold the wall-clock millis of the previous opportunity for each type. The gap to
         * the next one becomes its action_time.
         */
        private static long spot_time_interstitial, spot_time_video,spot_time_banner;
        private static final int GAME_PAUSE = 0;
        private static final int GAME_RESUME = 1;
        /**
         * The state is -1 until the first onResume, then alternates between resumed and paused.
         * onDestroy sets it back to -1.
         */
        private static int GAME_STATE = -1;
        /**
         * This is set by AdMobMediation.init. It stays 0 before that, and onDestroy then leaves
         * session_time out.
         */
        public static long admob_init_time;
        private static long resume_time;
        private static long pause_time;
        /**
         * This holds whole seconds spent paused, summed per pause. It is subtracted from session
         * time in onDestroy and reset there.
         */
        private static long total_pause_time;
        /**
         * These network names are read by logSpotIndex. A null value is reported as market_place.
         */
        public static String loaded_network_interstitial;
        public static String loaded_network_video;
        public static String loaded_network_banner;
        public static int admob_calling_priority_video = -1, admob_calling_priority_interstitial = -1,admob_calling_priority_banner = -1;
        /**
         * This collects one line per logged opportunity for the on-screen spot overlay. Lines are
         * only appended and the whole text is redrawn each time.
         */
        private static StringBuilder printSpotData = new StringBuilder();
        /**
         * This holds the spot name passed to the latest logSpotIndex call that got past the enable
         * check.
         */
        public static String SPOT_NAME;


        /**
         * This Function is Used to Load the Admob Banner, So use this while you want to show banner for your Game on
         * mobile
         * You must have to call this Following Function for Ad to be Loaded
         * AdMobMediation.loadAdMobBanner();
         */
        public static void loadAdMobBanner(){
            // The banner load is posted to the stored activity's UI thread. With no stored
            // activity it only logs, and a missing singleton is caught and printed.
            try {
                if (null != sInstance.mActivity){
                    sInstance.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdMobBannerManager.getInstance().loadAdMobMediationBanner(sInstance.mActivity);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    NSDKUtils.log("e", "NSDKAdmob :: Inside loadAdMobBanner() :: sInstance.mActivity is null...1");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This Function is Used to set the Admob Banner Size, So use this while you want to show banner for your Game on
         * mobile
         * @param bannerSize banner size index passed to the banner manager
         */
        public static void setBannerSize(int bannerSize) {
            // This only records the size index in the banner manager. How it affects banners
            // depends on when the manager reads it.
            AdMobBannerManager.getInstance().setBannerAdSize(bannerSize);
        }

        /**
         * Function to get banner ad container
         * @return
         */
        public static AdView getBannerAdView() {
            // This returns whatever AdView the banner manager currently holds, so the host can add
            // it to its own layout.
            return AdMobBannerManager.getInstance().getmBannerAdView();
        }

        /**
         * This Function is Used To load Admob Interstital Ad, So use this while you want to show Interstitial
         * Ad on Your Game
         * You must have to call this Followng Function for Ad to be Loaded
         * AdMobMediation.loadAdMobInterstitial()
         */
        public static void loadAdMobInterstitial(){
            // The load is posted to the UI thread with the stored activity. With no activity
            // stored, it only logs and no load happens.
            try {
                if (null != sInstance.mActivity){
                    sInstance.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdMobInterstitialManager.getInstance().loadAdMobMediationInterstitial(sInstance.mActivity);
                        }
                    });
                } else {
                    NSDKUtils.log("e", "NSDKAdmob :: Inside loadAdMobRewardedVideo() :: sInstance.mActivity is null...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This Function is Used To show Admob Interstitial Ad, So use this while you want to show Interstitial
         * Ad on Your Game
         * You must have to call this Followng Function for Ad to be Shown on Screen
         * AdMobMediation.showAdMobInterstitial()
         */
        public static void showAdMobInterstitial(){
            try {
                if (null != sInstance.mActivity){
                    sInstance.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // AdMob comes first and house ads are the fallback. If neither is
                            // ready, nothing is shown and no callback is triggered from here.
                            if (AdMobInterstitialManager.getInstance().isInterstitialAvailable()) {
                                AdMobInterstitialManager.getInstance().showInterstitialAd();
                            } else if (NzAdMobHouseAdsManager.getInstance().isInterstitialReady()) {
                                NzAdMobHouseAdsManager.getInstance().showInterstitial("fallback houseAds");
                            }
                        }
                    });
                } else {
                    NSDKUtils.log("e", "NSDKAdmob :: Inside showAdMobInterstitial() :: sInstance.mActivity is null...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Function returns admob interstitial availability
         * @return
         */
        public static boolean isInterstitialAdAvailable() {
            // This uses the same priority as showAdMobInterstitial, so true here means a show call
            // would display one of the two.
            if (AdMobInterstitialManager.getInstance().isInterstitialAvailable()) {
                    return true;
            }
            return NzAdMobHouseAdsManager.getInstance().isInterstitialReady();
        }

        /**
         * This Function is Used To Load Admob RewardedVideo Ad, So use this while you want to show RewardedVideo Ad
         * You must have to call this Following Function for Ad to be Loaded
         * AdMobMediation.loadAdMobRewardedVideo();
         */
        public static void loadAdMobRewardedVideo(){
            try {
                if (null != sInstance.mActivity){
                    sInstance.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The load goes to the rewarded manager with the stored activity.
                            // Callbacks reach the VideoCallback set in init.
                            AdMobRewardedVideoManager.getInstance().loadAdMobRV(sInstance.mActivity);
                        }
                    });
                } else {
                    NSDKUtils.log("e", "NSDKAdmob :: Inside loadAdMobRewardedVideo() :: sInstance.mActivity is null...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This Function is Used To Show Admob RewardedVideo Ad, So use this while you want to Show Watch To Get Coins
         * You must have to call this Following Function for Ad to be Shown on Screen
         * AdMobMediation.showAdMobRewardedVideo();
         */
        public static void showAdMobRewardedVideo(){
            try {
                if (null != sInstance.mActivity){
                    sInstance.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // No availability check is made here. Callers should check
                            // isVideoAdAvailable first if they need to know whether anything will
                            // show.
                            AdMobRewardedVideoManager.getInstance().showRVAd();
                        }
                    });
                } else {
                    NSDKUtils.log("e", "NSDKAdmob :: Inside showAdMobRewardedVideo() :: sInstance.mActivity is null...");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Function returns admob video availability
         * @return
         */
        public static boolean isVideoAdAvailable() {
            return AdMobRewardedVideoManager.getInstance().isVideoAvailable();
        }

        /**
         * function returns admob banner availability
         * @return
         */
        public static boolean isBannerAdAvailable() {
            return true;
        }


        /**
         * This Function logs an ad opportunity for the given spot
         */
        public static void logSpotIndex(String spot_name, int index) {
            // When spot logging is switched off, the method returns before any state changes, so
            // counters and timers do not advance.
            if(!SpotCheckManager.getInstance().isSpotIndexLog()) {
                return;
            }
            SPOT_NAME = spot_name;
            if (index == INTERSTITIAL) {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "opp_check");
                map.put("spot_name", spot_name);
                map.put("ad_type", "interstitial");
                long action_time = 0;
                if (spot_index_interstitial == 1) {
                    // The first opportunity is timed from AdMob init and later ones from the
                    // previous opportunity of the same type. Example: init at T, a first
                    // interstitial spot at T plus 45 s gives 45, and a second at T plus 60 s gives
                    // 15.
                    action_time = (System.currentTimeMillis() - admob_init_time) / 1000;
                } else if (spot_index_interstitial > 1) {
                    action_time = (System.currentTimeMillis() - spot_time_interstitial) / 1000;
                }
                map.put("action_time", action_time + "");
                if (AdMobInterstitialManager.getInstance().isInterstitialAvailable()) {
                    NSDKUtils.log("e", "NSDKAdMob :: Interstitial available");
                    map.put("available", "yes");
                    if (loaded_network_interstitial != null) {
                        NSDKUtils.log("e", "NSDKAdMob :: Interstitial available - loaded_network_interstitial - " + loaded_network_interstitial);
                        map.put("ad_network", loaded_network_interstitial);
                    } else {
                        NSDKUtils.log("e", "NSDKAdMob :: Interstitial available - loaded_network_interstitial - is null");
                        map.put("ad_network", "market_place");
                    }
                } else {
                    map.put("available", "no");
                    NSDKUtils.log("e", "NSDKAdMob :: Interstitial not available");
                    // With no AdMob interstitial, "available" is no. ad_network still records
                    // house_ads when the fallback is ready, since showAdMobInterstitial would
                    // display it.
                    if (NzAdMobHouseAdsManager.getInstance().isInterstitialReady()) {
                        map.put("ad_network", "house_ads");
                    } else {
                        map.put("ad_network", "no_ads");
                    }
                }
                // The post-increment records the current index and then advances it, so the log
                // line just below prints the next index.
                map.put("spot_index", spot_index_interstitial++ + "");

                String adNetwork = "market_place";
                if (loaded_network_interstitial != null) {
                    adNetwork = loaded_network_interstitial;
                }
                NSDKUtils.log("e", "NSDKAdMob :: opp_check: spot_name: " + spot_name + " & ad_network: " + adNetwork + " & ad_type: " + index + " & action_time: " + action_time + " & spot_index: " + spot_index_interstitial + " & Current " + System.currentTimeMillis() + " & last spot time " + spot_time_interstitial);
                logFunnelEvent(map);
                if(SpotCheckManager.getInstance().getEnable()) {
                    // Each overlay line shows the index just recorded, which is the counter minus
                    // one, with I, RV or B marking the ad type.
                    printSpotData.append("\nI: " + spot_name + " " + (spot_index_interstitial-1));
                    showSpotData(printSpotData);
                }
                // The timestamp is taken after logging, so the next opportunity measures the gap
                // from this one.
                spot_time_interstitial = System.currentTimeMillis();
            } else if (index == VIDEO) {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "opp_check");
                map.put("spot_name", spot_name);
                map.put("ad_type", "video");
                long action_time = 0;
                if (spot_index_video == 1) {
                    action_time = (System.currentTimeMillis() - admob_init_time) / 1000;
                } else if (spot_index_video > 1) {
                    action_time = (System.currentTimeMillis() - spot_time_video) / 1000;
                }
                map.put("action_time", action_time + "");
                // Rewarded video has no house-ad fallback, so an unavailable video always reports
                // no_ads.
                if (AdMobRewardedVideoManager.getInstance().isVideoAvailable()) {
                    map.put("available", "yes");
                    if (loaded_network_video != null) {
                        map.put("ad_network", loaded_network_video);
                    } else {
                        map.put("ad_network", "market_place");
                    }
                } else {
                    map.put("available", "no");
                    map.put("ad_network", "no_ads");
                }
                String adNetwork = "market_place";
                if (loaded_network_video != null) {
                    adNetwork = loaded_network_video;
                }
                map.put("spot_index", spot_index_video++ + "");
                NSDKUtils.log("e", "NSDKAdMob :: opp_check: spot_name: " + spot_name + " & ad_network: " + adNetwork + " & ad_type: " + index + " & action_time: " + action_time + " & spot_index: " + spot_index_video + " & current " + System.currentTimeMillis() + " & last spot time " + spot_time_video);
                logFunnelEvent(map);

                if(SpotCheckManager.getInstance().getEnable()) {
                    printSpotData.append("\nRV: " + spot_name + " " + (spot_index_video-1));
                    showSpotData(printSpotData);
                }
                spot_time_video = System.currentTimeMillis();
            } else if (index == BANNER) {
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "opp_check");
                map.put("spot_name", spot_name);
                map.put("ad_type", "banner");
                long action_time = 0;
                if (spot_index_banner == 1) {
                    action_time = (System.currentTimeMillis() - admob_init_time) / 1000;
                } else if (spot_index_banner > 1) {
                    action_time = (System.currentTimeMillis() - spot_time_banner) / 1000;
                }
                map.put("action_time", action_time + "");
                // Banner availability is asked of the banner manager, not isBannerAdAvailable.
                // Banners also have no fallback.
                if (AdMobBannerManager.getInstance().isBannerAvailable()) {
                    map.put("available", "yes");
                    if (loaded_network_banner != null) {
                        map.put("ad_network", loaded_network_banner);
                    } else {
                        map.put("ad_network", "market_place");
                    }
                } else {
                    map.put("available", "no");
                    map.put("ad_network", "no_ads");
                }
                map.put("spot_index", spot_index_banner++ + "");
                NSDKUtils.log("e", "NSDKAdMob :: opp_check: spot_name: " + spot_name + " ad_type: " + index + " action_time: " + action_time + " spot_index: " + spot_index_banner+ " current " + System.currentTimeMillis() + " last spot time " + spot_time_banner);
                logFunnelEvent(map);
                if(SpotCheckManager.getInstance().getEnable()) {
                    printSpotData.append("\nB: " + spot_name + " " + (spot_index_banner-1));
                    showSpotData(printSpotData);
                }
                spot_time_banner = System.currentTimeMillis();
            }
        }

        /**
         * This Function is Used for Checking the Eligibility of Age for SDK To Load Ads
         *
         * @param mListener AgeCheckObserver (To check if age is > 13 or < 13 Ads will be loaded accordingly)
         */
        public static void  checkAgeEligibility(Activity activity, final AgeCheckObserver mListener) {
            // The threshold is strictly above 13: age 13 counts as not eligible, and so does
            // declining the picker. With no stored age, the dialog is shown and the observer
            // answers later on the UI thread; otherwise it answers at once from the saved age.
            try {
                if (!Util.isAgeCalculated(activity)) {
                    NSDKUtils.log("e", "-------- NSDKAdMob :: Age to be calculated");
                    Util.showAgeDialog(activity, new AgeSelectionObserver() {
                        @Override
                        public void onAgeSelected(boolean isAgeSelected, int age) {
                            if (isAgeSelected) {
                                NSDKUtils.log("e", "-------- NSDKAdMob :: Age is Selected from Picker, Now check age...");
                                if (age > 13) {
                                    NSDKUtils.log("e", "-------- NSDKAdMob 000 :: Age is > 13... Ask permission, so showing Ads for All...");
                                    mListener.onAgeCheck(true);
                                } else {
                                    NSDKUtils.log("e", "-------- NSDKAdMob 000 :: Age is <= 13... Don't Ask permission, so showing Ads for Kids...");
                                    mListener.onAgeCheck(false);
                                }
                            } else {
                                NSDKUtils.log("e", "-------- NSDKAdMob :: Age NOT Selected from Picker, so showing Ads for Kids...");
                                mListener.onAgeCheck(false);
                            }
                        }
                    });
                } else {
                    NSDKUtils.log("e", "-------- NSDKAdMob :: Age already calculated");
                    int age = Util.getCurrentAge();
                    if (age > 13) {
                        NSDKUtils.log("e", "-------- NSDKAdMob 111 :: Age is > 13... Ask permission, so showing Ads for All...");
                        mListener.onAgeCheck(true);
                    } else {
                        NSDKUtils.log("e", "-------- NSDKAdMob :: Age is <= 13... Don't Ask permission, so showing Ads for Kids...");
                        mListener.onAgeCheck(false);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         *  This Function is used to be called from backPressed Function from your Player Activity
         */
        public static void onBackPressed(final Activity activity) {
            // This only logs. Back presses do not affect any ad or session state.
            try {
                NSDKUtils.log("e", "NSDKAdMob :: onBackPressed");
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        public static void onPause(Activity activity) {
            try {
                NSDKUtils.log("e", "NSDKAdMob :: onPause");
                // A pause is recorded only from the resumed state, so a repeated onPause does not
                // move pause_time forward.
                if(GAME_STATE == GAME_RESUME)  {
                    pause_time = System.currentTimeMillis();
                    GAME_STATE = GAME_PAUSE;
                }
                // The rewarded manager is told about every pause, whatever the session state.
                AdMobRewardedVideoManager.getInstance().onPause(activity);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void onResume(Activity activity) {
            try {
                NSDKUtils.log("e", "NSDKAdMob :: onResume");
                if(GAME_STATE == GAME_PAUSE)    {
                    resume_time = System.currentTimeMillis();
                    // Seconds are truncated per pause interval. Example: a pause at 100.0 s and a
                    // resume at 102.9 s add 2. The first onResume comes from state -1 and adds
                    // nothing.
                    total_pause_time += ((resume_time-pause_time)/1000);
                }
                GAME_STATE = GAME_RESUME;
                AdMobRewardedVideoManager.getInstance().onResume(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void onDestroy(Activity activity) {
            try {
                NSDKUtils.log("e", "NSDKAdMob :: onDestroy");
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "game_session_end");
                if (admob_init_time > 0) {
                    long currentTime = System.currentTimeMillis();
                    // Session time is wall seconds since AdMob init minus summed pause seconds.
                    // Example: a destroy 600 s after init with 120 s paused reports 480.
                    long session_time = ((currentTime - admob_init_time) / 1000);
                    NSDKUtils.log("e","NSDKAdMob :: CurrentTime " + currentTime + " admob init time " + admob_init_time+ " session_time " + session_time + " total_pause_time " + total_pause_time);
                    map.put("session_time",(session_time-total_pause_time) +"");
                }
                // The counters start at 1, so the spots logged so far are one fewer.
                map.put("spot_count_interstitial", (spot_index_interstitial - 1) + "");
                map.put("spot_count_video", (spot_index_video - 1) + "");
                logFunnelEvent(map);
                // The pause tracking resets so a later session starts from zero. Spot counters and
                // admob_init_time are not reset here.
                resume_time = 0;
                pause_time = 0;
                total_pause_time = 0;
                GAME_STATE = -1;
                // Retention milestones are checked only here. The check needs the singleton's
                // context, so init must have run.
                NSDKAdMob.logRetentionEvent();
                NSDKAdMob.logTotalAdsRetentionEvent();
                // The managers are torn down after the session event is logged, so the event is
                // sent before ad state goes away.
                AdMobInterstitialManager.getInstance().onDestroy();
                AdMobRewardedVideoManager.getInstance().onDestroy(activity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void onStop(Activity activity) {
            try {
                // This only logs. Stopping does not count as a pause; only onPause does.
                NSDKUtils.log("e", "NSDKAdMob :: onStop");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * This is the same UI-thread hand-off as the parameterless banner load, with the width and
         * height passed through to the manager.
         */
        public static void loadAdMobBanner(final int width,final int height){
            try {
                if (null != sInstance.mActivity){
                    sInstance.mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AdMobBannerManager.getInstance().loadAdMobMediationBanner(sInstance.mActivity,width,height);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } else {
                    NSDKUtils.log("e", "NSDKAdmob :: Inside loadAdMobBanner() :: sInstance.mActivity is null...2");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public static void init(Activity activity, final VideoCallback videoCallback, final InterstitialCallback interstitialCallback){
            try {
                // The activity and init time are set before anything else, because the loads below
                // and later action_time values depend on them.
                sInstance.mActivity = activity;
                admob_init_time = System.currentTimeMillis();
                NSDKUtils.log("e", "NSDKAdMob :: admob init time " + admob_init_time );
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "admob_init");
                logFunnelEvent(map);
                // Callbacks are set before the loads start, so early load results reach them. The
                // nested load calls post again, but Activity.runOnUiThread runs at once when
                // already on the UI thread.
                sInstance.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdMobInterstitialManager.getInstance().setInterstitialCallback(interstitialCallback);
                        AdMobRewardedVideoManager.getInstance().setVideoCallback(videoCallback);
                        loadAdMobInterstitial();
                        loadAdMobRewardedVideo();
                    }
                });

                //for houseAd interstitial
                NzAdMobHouseAdsManager.getInstance().init(activity,interstitialCallback);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * This matches the two-callback init, with a banner callback added. Banners are not loaded
         * here; loadAdMobBanner must still be called.
         */
        public static void init(Activity activity, final VideoCallback videoCallback, final InterstitialCallback interstitialCallback, final BannerCallback bannerCallback){
            try {
                sInstance.mActivity = activity;
                admob_init_time = System.currentTimeMillis();
                NSDKUtils.log("e", "NSDKAdMob :: admob init time " + admob_init_time );
                HashMap<String, String> map = new HashMap<>();
                map.put("action", "admob_init");
                logFunnelEvent(map);
                sInstance.mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdMobBannerManager.getInstance().setBannerCallback(bannerCallback);
                        AdMobInterstitialManager.getInstance().setInterstitialCallback(interstitialCallback);
                        AdMobRewardedVideoManager.getInstance().setVideoCallback(videoCallback);
                        loadAdMobInterstitial();
                        loadAdMobRewardedVideo();
                    }
                });

                //for houseAd interstitial
               NzAdMobHouseAdsManager.getInstance().init(activity,interstitialCallback);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        /**
         * The overlay is created lazily from SpotCheckManager styling and placed above the content
         * views. Every call replaces its text with the full builder, so it shows all spots logged
         * so far and scrolls within its fixed line count.
         */
        public static void showSpotData(final StringBuilder builder) {
            try {
                if(SpotCheckManager.getInstance().getEnable()) {
                    if (!NSDKAdMob.sInstance.spotCheckInitialize) {
                        NSDKAdMob.sInstance.rootView = (ViewGroup) NSDKAdMob.sInstance.mActivity.findViewById(android.R.id.content);
                        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        if (NSDKAdMob.sInstance.tv == null) {
                            NSDKAdMob.sInstance.tv = new TextView(NSDKAdMob.sInstance.mActivity);
                            NSDKAdMob.sInstance.tv.setBackgroundColor(SpotCheckManager.getInstance().getBgColor());
                            NSDKAdMob.sInstance.tv.setTextColor(SpotCheckManager.getInstance().getTextColor());
                            NSDKAdMob.sInstance.tv.setTextSize(SpotCheckManager.getInstance().getTextSize());
                            NSDKAdMob.sInstance.tv.setVerticalScrollBarEnabled(true);
                            NSDKAdMob.sInstance.tv.setLines(SpotCheckManager.getInstance().getLines());
                            NSDKAdMob.sInstance.tv.setMovementMethod(new ScrollingMovementMethod());
                            NSDKAdMob.sInstance.tv.setLayoutParams(params);
                        }
                        NSDKAdMob.sInstance.view_index = NSDKAdMob.sInstance.rootView.getChildCount();
                        // Add the overlay only if it is not already the topmost child
                        if (!NSDKAdMob.sInstance.rootView.getChildAt(NSDKAdMob.sInstance.view_index - 1).equals(NSDKAdMob.sInstance.tv))
                            NSDKAdMob.sInstance.rootView.addView(NSDKAdMob.sInstance.tv, NSDKAdMob.sInstance.view_index);
                    }
                    NSDKAdMob.sInstance.tv.setText(builder);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }
    }


}
