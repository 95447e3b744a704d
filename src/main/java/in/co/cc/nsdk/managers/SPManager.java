/*
 * Persists SDK settings in one private SharedPreferences file through a process-wide singleton,
 * with the key strings grouped in nested classes. The singleton captures the context passed on the
 * first getInstance call. When that context is null, sp stays null for the process, and the
 * accessors that check for it do nothing and return null, false, Integer.MIN_VALUE or an empty
 * default. App config and MCC/MNC each have two slots: a default written by saveAppConfig or
 * initialSaveMCCMNC, and an override written by the update methods; the getters prefer the
 * override. Every write uses commit, which writes to disk synchronously.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import in.co.cc.nsdk.model.appconfig.SDKAppConfig;
import in.co.cc.nsdk.model.notification.NotificationDecoration;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

public class SPManager {

    /**
     * These key names hold time strings recorded for the two rate-us choices.
     */
    public static class RateUsSP {
        public static final String LATER = "later";
        public static final String NO_THANKS = "no_thanks";
    }

    public static class MccMnc {
        public static final String DEFAULT = "MccMnc_DEFAULT";
        public static final String MCC_MNC = "MccMnc_MCC_MNC";
    }

    public static class AppConfig {

        /**
         * Used only as a prefix, so the default config slot key is
         * "AppConfig_DEFAUFLTAppConfig_APP_CONFIG".
         */
        public static final String DEFAUFLT = "AppConfig_DEFAUFLT";
        public static final String APP_CONFIG = "AppConfig_APP_CONFIG";

        /**
         * Four placements (start, between, end, incent video), each with the same five key
         * suffixes.
         */
        public static class Ad {
            public static final String START_TYPE = "AppConfig_Ad_START_TYPE";
            public static final String START_ID = "AppConfig_Ad_START_ID";
            public static final String START_SEC_DELAY = "AppConfig_Ad_START_SEC_DELAY";
            public static final String START_FAILED_CACHE = "AppConfig_Ad_START_FAILED_CACHE";
            public static final String START_PAR = "AppConfig_Ad_START_PAR";

            public static final String BETWEEN_TYPE = "AppConfig_Ad_BETWEEN_TYPE";
            public static final String BETWEEN_ID = "AppConfig_Ad_BETWEEN_ID";
            public static final String BETWEEN_SEC_DELAY = "AppConfig_Ad_BETWEEN_SEC_DELAY";
            public static final String BETWEEN_FAILED_CACHE = "AppConfig_Ad_BETWEEN_FAILED_CACHE";
            public static final String BETWEEN_PAR = "AppConfig_Ad_BETWEEN_PAR";

            public static final String END_TYPE = "AppConfig_Ad_END_TYPE";
            public static final String END_ID = "AppConfig_Ad_END_ID";
            public static final String END_SEC_DELAY = "AppConfig_Ad_END_SEC_DELAY";
            public static final String END_FAILED_CACHE = "AppConfig_Ad_END_FAILED_CACHE";
            public static final String END_PAR = "AppConfig_Ad_END_PAR";

            public static final String INCENT_VIDEO_TYPE = "AppConfig_Ad_INCENT_VIDEO_TYPE";
            public static final String INCENT_VIDEO_ID = "AppConfig_Ad_INCENT_VIDEO_ID";
            public static final String INCENT_VIDEO_SEC_DELAY = "AppConfig_Ad_INCENT_VIDEO_SEC_DELAY";
            public static final String INCENT_VIDEO_FAILED_CACHE = "AppConfig_Ad_INCENT_VIDEO_FAILED_CACHE";
            public static final String INCENT_VIDEO_PAR = "AppConfig_Ad_INCENT_VIDEO_PAR";
        }

    }

    public static class Notification {
        public static final String ICON_MAP = "Notification_ICON_MAP";
        public static final String TITLE = "Notification_TITLE";
        public static final String CONTENT = "Notification_CONTENT";
        public static final String RES = "Notification_RES";
    }

    public static class InAppPref {
        public static final String PREF_INAPP_ONCE_PER_DAY = "once_per_day";
        public static final String PREF_PAYLOAD_DATE = "payload_date";
    }

    public static final String SDK_FIRST_LAUNCH = "SDK_FIRST_LAUNCH";
    public static final String API_CREATE_USER_CALLED = "API_CREATE_USER_CALLED";
    public static final String APP_VERION = "APP_VERION";
    public static final String IS_NOTIFICATION_ENABLED = "IS_NOTIFICATION_ENABLED";
    public static final String FIREBASE_AUTH_ID = "FIREBASE_AUTH_ID";
    public static final String GCM_ID = "GCM_ID";
    public static final String USER_PROFILE_DETAILS = "USER_PROFILE_DETAILS";
    public static final String USER_EMAIL_ID = "USER_EMAIL_ID";

    private static SPManager sInstance;

    /**
     * Null when the instance was built without a context; nearly every method checks it first.
     */
    private final SharedPreferences sp;

    private SPManager(Context context) {
        if (context == null) {
            NLog.e("Unable to get SharedPref, context is null");
            sp = null;
            return;
        }
        // Uses the application context so the singleton does not hold the passed activity.
        sp = context.getApplicationContext().getSharedPreferences(SHARED_PREF_NAME,
                Context.MODE_PRIVATE);
    }

    private static final String SHARED_PREF_NAME = "nordedexSharedPrefs";

    /**
     * Synchronized so concurrent first calls build only one instance; the context argument is
     * ignored once the instance exists.
     */
    public synchronized static SPManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SPManager(context);
        }
        return sInstance;
    }

    public static SPManager getBlindInstance() {
        // Returns null until getInstance has been called at least once.
        return sInstance;
    }

    public void setEnabledNotification(boolean flag) {
        if (sp == null)
            return;
        sp.edit().putBoolean(IS_NOTIFICATION_ENABLED, flag).commit();
    }

    public boolean getEnabledNotification() {
        if (sp == null)
            return false;
        return sp.getBoolean(IS_NOTIFICATION_ENABLED, false);
    }

    public void updateMCCMNC(String mnc) {
        // Null or empty values are skipped, so an earlier override stays in place.
        if (sp != null && !TextUtils.isEmpty(mnc))
            sp.edit().putString(MccMnc.MCC_MNC, mnc).commit();
    }

    public String getMCCMNC() {
        if (sp == null)
            return null;
        String temp = sp.getString(MccMnc.MCC_MNC, null);
        // Falls back to the default slot, whose key is "MccMnc_DEFAULTMccMnc_MCC_MNC".
        return temp != null ? temp : sp.getString(MccMnc.DEFAULT + MccMnc.MCC_MNC, null);
    }


    public void initialSaveMCCMNC(String appConfig) {
        if (sp != null && !TextUtils.isEmpty(appConfig))
            sp.edit().putString(MccMnc.DEFAULT + MccMnc.MCC_MNC, appConfig).commit();
    }

    public void updateAppConfig(String appConfig) {
        if (sp != null && !TextUtils.isEmpty(appConfig))
            sp.edit().putString(AppConfig.APP_CONFIG, appConfig).commit();
    }

    public void saveAppConfig(String appConfig) {
        if (sp != null && !TextUtils.isEmpty(appConfig))
            sp.edit().putString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, appConfig).commit();
    }

    public String getAppConfigString() {
        if (sp == null)
            return null;
        String temp = sp.getString(AppConfig.APP_CONFIG, null);
        // Override first, then default; null when neither slot was written.
        return temp != null ? temp : sp.getString(AppConfig.DEFAUFLT + AppConfig.APP_CONFIG, null);

    }

    public SDKAppConfig getAppConfig() {
        // This default model is returned when there is no preferences file, no stored string, or
        // the JSON cannot be parsed.
        SDKAppConfig model = new SDKAppConfig();
        if (sp == null)
            return model;
        String temp = getAppConfigString();
        if (TextUtils.isEmpty(temp))
            return model;
        try {
            System.out.println("getAppConfig response " + temp);
            return new Gson().fromJson(temp, SDKAppConfig.class);
        } catch (Throwable e) {
            e.printStackTrace();
            return model;
        }
    }

    public String getRateLater() {
        if (sp == null)
            return null;
        return sp.getString(RateUsSP.LATER, null);
    }

    public void setRateLater(String time) {
        if (sp == null)
            return;
        sp.edit().putString(RateUsSP.LATER, time).commit();
    }

    public String getRateNoThanks() {
        if (sp == null)
            return null;
        return sp.getString(RateUsSP.NO_THANKS, null);
    }

    public void setRateNoThanks(String time) {
        if (sp == null)
            return;
        sp.edit().putString(RateUsSP.NO_THANKS, time).commit();
    }

    public void setGCMId(String gcmId) {
        if (sp == null)
            return;
        sp.edit().putString(GCM_ID, gcmId).commit();

    }

    public void deleteGCMId() {
        if (sp == null)
            return;
        sp.edit().remove(GCM_ID).commit();
    }

    public String getGCMId() {
        if (sp == null)
            return null;
        return sp.getString(GCM_ID, null);
    }

    public void setFirebaseAuthId(String authId) {
        if (sp == null)
            return;
        sp.edit().putString(FIREBASE_AUTH_ID, authId).commit();

    }

    public String getFirebaseAuthId() {
        if (sp == null)
            return null;
        return sp.getString(FIREBASE_AUTH_ID, null);
    }

    public void firstCallSDK(boolean flag) {
        if (sp == null)
            return;
        sp.edit().putBoolean(SDK_FIRST_LAUNCH, flag).commit();
    }

    public boolean isFirstLaunchSDK() {
        if (sp == null)
            return false;
        return sp.getBoolean(SDK_FIRST_LAUNCH, false);
    }

    public void setApiCreateUserCall(boolean flag) {
        if (sp == null)
            return;
        sp.edit().putBoolean(API_CREATE_USER_CALLED, flag).commit();
    }

    public boolean isApiCreateUserCall() {
        if (sp == null)
            return false;
        return sp.getBoolean(API_CREATE_USER_CALLED, false);
    }


    public void setUserEmailId(String emailId) {
        if (sp == null) {
            return;
        }
        sp.edit().putString(USER_EMAIL_ID, emailId).commit();
    }

    public String getUserEmailId() {
        if (sp == null) {
            return null;
        }
        return sp.getString(USER_EMAIL_ID, null);
    }


    public void setAppVersion(int version) {
        if (sp == null)
            return;
        sp.edit().putInt(APP_VERION, version).commit();
    }

    public int getAppVersion() {
        // Integer.MIN_VALUE marks that no version was ever stored.
        if (sp == null)
            return Integer.MIN_VALUE;
        return sp.getInt(APP_VERION, Integer.MIN_VALUE);
    }

    public boolean isShowLog() {
        if (sp == null)
            return false;
        // Uses a literal key with no matching constant; it defaults to false.
        return sp.getBoolean("SHOW_LOG", false);
    }

    public void setShowLog(boolean flag) {
        if (sp == null)
            return;
        sp.edit().putBoolean("SHOW_LOG", flag).commit();
    }

    public void saveIconMap(HashMap<Integer, Integer> map) {
        // Null or empty maps are rejected, so an existing stored map is kept.
        if (map == null || map.size() < 1) {
            NLog.e("Invalid icon map");
            return;
        }
        try {
            // There is no sp null check here; with a null sp the resulting exception is caught and
            // logged below.
            sp.edit().putString(Notification.ICON_MAP, new Gson().toJson(map)).commit();
        } catch (Throwable e) {
            NLog.e("Unable to save iconMap");
            e.printStackTrace();
        }
    }

    public HashMap<Integer, Integer> getIconMap() {
        // Returns a new empty map rather than null when preferences are unavailable or parsing
        // throws.
        if (sp == null)
            return new HashMap<>();
        try {
            return new Gson().fromJson(sp.getString(Notification.ICON_MAP, ""),
                    new TypeToken<HashMap<Integer, Integer>>() {
                    }.getType());
        } catch (Throwable e) {
            NLog.e("Unable to get iconMap");
            e.printStackTrace();
        }
        return new HashMap<>();
    }

    public void saveNotificationDecoration(NotificationDecoration notificationDecoration) {
        if (sp == null || notificationDecoration == null)
            return;
        SharedPreferences.Editor editor = sp.edit();
        // Title and text are written only when non-empty, so earlier values stay; the icon
        // resource is always overwritten, and all three go out in one commit.
        if (!TextUtils.isEmpty(notificationDecoration.getTitle()))
            editor.putString(Notification.TITLE, notificationDecoration.getTitle());

        if (!TextUtils.isEmpty(notificationDecoration.getText()))
            editor.putString(Notification.CONTENT, notificationDecoration.getText());
        editor.putInt(Notification.RES, notificationDecoration.getIconRes());
        editor.commit();
    }


}
