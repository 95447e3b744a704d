/*
 * Application entry point that reads its configuration from string resources looked up by name and
 * starts each SDK in turn. After MultiDex is enabled, onCreate optionally starts AdGyde and reads
 * the debug and analytics settings into fields. It splices those into a JSON configuration string
 * and passes that, with the app secret, to NAZARASDK.init once FirebaseApp is initialised.
 * Facebook, Crashlytics and the first-session permission dialog are then set up. Most stages sit
 * in their own try block, so a missing resource stops only that stage.
 */
package in.co.cc.nsdk;

import android.content.Context;
import android.util.Log;

import android.support.multidex.MultiDex;

import com.google.firebase.FirebaseApp;
import com.nordedex.admobnsdk.NSDKApplication;

import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.utils.NLog;
import com.nordedex.admobnsdk.utils.NSDKGeneralUtil;

import java.util.HashMap;

public class NordedexUnityApplication extends NSDKApplication {

    /**
     * Application context exposed statically for other classes, set at the start of onCreate.
     */
    public static Context mContext;
    /**
     * Resource values kept in static fields. Each stays null if its lookup fails.
     */
    public static String adgyde_enable;
    public static String firebase_name;
    public static String enable_crashlytics;
    public static String permission_dialog;
    /**
     * These are read in onCreate and inserted into the JSON below. A value left null by a failed
     * lookup becomes the JSON literal null.
     */
    String flurry_enable = null;
    String flurry_app_key = null;
    String td_enable = null;
    String td_key = null;
    String td_db_name = null;
    String td_table_name = null;
    String nsdk_events = null;
    String game_events = null;
    boolean isShowLog = false;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files are loaded before onCreate
        // runs any SDK code.
        MultiDex.install(this);
    }

    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();

        try {

            adgyde_enable = getResources().getString(NSDKGeneralUtil.getResId(mContext, "adgyde_enable", "string"));
            String adgyde_appKey = getResources().getString(NSDKGeneralUtil.getResId(mContext, "adgyde_appKey", "string"));
            String adgyde_channel = getResources().getString(NSDKGeneralUtil.getResId(mContext, "adgyde_channel", "string"));
            String adgyde_debug = getResources().getString(NSDKGeneralUtil.getResId(mContext, "adgyde_debug", "string"));

            // AdGyde starts only when the resource is exactly "true", but its key, channel and
            // debug flag are read first either way.
            if (adgyde_enable.equals("true")) {
                AdGydeManager.getInstance().init(this, adgyde_appKey, adgyde_channel, adgyde_debug);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Debug flag
            String nsdk_debug_log = getResources().getString(NSDKGeneralUtil.getResId(mContext, "nsdk_debug_log", "string"));
            // parseBoolean ignores case and maps anything else, including null, to false. For
            // example, "TRUE" shows logs and "yes" does not.
            isShowLog = Boolean.parseBoolean(nsdk_debug_log);
            NAZARASDK.AppConfig.setShowLog(getApplicationContext(), isShowLog);
            NAZARASDK.isDebug = isShowLog;

            // Firebase name
            firebase_name = getResources().getString(NSDKGeneralUtil.getResId(mContext, "firebase_name", "string"));
            // Flurry Config
            flurry_enable = getResources().getString(NSDKGeneralUtil.getResId(mContext, "flurry_enable", "string"));
            flurry_app_key = getResources().getString(NSDKGeneralUtil.getResId(mContext, "flurry_app_key", "string"));

            // Treasure Data Config
            td_enable = getResources().getString(NSDKGeneralUtil.getResId(mContext, "td_enable", "string"));
            td_key = getResources().getString(NSDKGeneralUtil.getResId(mContext, "td_key", "string"));
            td_db_name = getResources().getString(NSDKGeneralUtil.getResId(mContext, "td_db_name", "string"));
            td_table_name = getResources().getString(NSDKGeneralUtil.getResId(mContext, "td_table_name", "string"));
            nsdk_events = getResources().getString(NSDKGeneralUtil.getResId(mContext, "nsdk_events", "string"));
            game_events = getResources().getString(NSDKGeneralUtil.getResId(mContext, "game_events", "string"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        String app_secret = null;

        // The string is built by concatenation. The enable flags, nsdk_events, game_events and
        // firebase_name go in without quotes, so those resources must hold valid JSON values such
        // as true. The Flurry and Treasure Data keys and names are wrapped in quotes.
        String initial_config = "{" +
                "\"packetzoom\":" + "{" +
                "\"enable\":false," +
                "\"key\":\"xyz\"," +
                "\"key2\":\"xyza\"" + "}," +

                "\"google\":{" +
                "\"enable\":true," +
                "\"client_id\":\"client_id\"," +
                "\"client_secret\":\"client_secret\"," +
                "\"redirect_uri\":\"https://developers.google.com\"," +
                "\"scope\":\"https://www.googleapis.com\"}," +

                "\"analytics\":[" +
                "{" + "\"name\":\"FLURRY\"," + "\"enable\":" + flurry_enable + "," + "\"key\":" + "\"" + flurry_app_key + "\"" + "}," +
                "{" + "\"name\":\"TREASUREDATA\"," + "\"enable\":" + td_enable + "," + "\"databaseName\":" + "\"" + td_db_name + "\"" + "," + "\"tableName\":" + "\"" + td_table_name + "\"" + "," + "\"key\":" + "\"" + td_key + "\"" + "," + "\"nsdk_events\":" + nsdk_events + "," + "\"game_events\":" + game_events + "}," +
                "{" + "\"name\": " + "\"FIREBASE\"," + "\"enable\": true," + "\"key\": " + firebase_name + ", " + "\"nsdk_events\": true, " + "\"game_events\": true" + "}" +
                "]," +

                "\"ad\":{" +
                "\"incentive\":[" +
                "{" +
                "\"name\":\"sequential\"," +
                "\"sequential\":true," +
                "\"enable\":true," +
                "\"cache_top_priority\":true," +
                "\"retry_video\":4," +
                "\"retry_interstitial\":4}" +
                "]}," +

                "\"push\":[" +
                "{" +
                "\"name\":\"gcm\"," +
                "\"enable\":true," +
                "\"sender_id\":\"YOUR_GCM_SENDER_ID\"," +
                "\"server_key\":\"YOUR_GCM_SERVER_KEY\"" +
                "}" +
                "]," +
                "\"game\":{}," +
                "\"leaderboard\":[]}";


        NAZARASDK.Logger.setLogLevel(getApplicationContext(), Log.INFO);


        HashMap<String, String> configMap = new HashMap<String, String>();
        app_secret = getResources().getString(NSDKGeneralUtil.getResId(mContext, "app_secret", "string"));

        NLog.e("NSDK : ====== Application app_secret loaded" + " NSDK version " + AppConstants.NSDK_FEATURES.NSDK_VERSION);
        // The secret and the JSON text reach NAZARASDK.init under these two map keys.
        configMap.put("x-nordedex-app-secret-key", app_secret);
        configMap.put("AppConfig_INITIAL_CONFIG", initial_config);

        // initialize FirebaseApp
        try {
            // FirebaseApp is initialised before NAZARASDK.init. If that fails, the error is
            // printed and SDK init still goes ahead.
            FirebaseApp.initializeApp(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        NAZARASDK.init(this, configMap);
        NAZARASDK.App.updateVersion("1.00");
        NAZARASDK.URL.changeBaseURL("https://gateway.example/api/v1");

        try {
            String facebook_app_id = getResources().getString(NSDKGeneralUtil.getResId(mContext, "facebook_app_id", "string"));
            // Facebook starts only when its app id is neither the game package name nor contains
            // the digit sequence "12345", and it is always enabled with true.
            if (!(facebook_app_id.equals(NAZARASDK.Util.getGamePackage())) && !(facebook_app_id.contains("12345"))) {
                FB_NSDK.init(this, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // CRASHLYTICS :- Enable crashlytics

            enable_crashlytics = getResources().getString(NSDKGeneralUtil.getResId(mContext, "enable_crashlytics", "string"));
            // Only an exact "true" turns Crashlytics on, and the value is also kept in the static
            // field.
            if (enable_crashlytics.equals("true")) {
                NAZARASDK.Crashlytics.enable(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        //Enable Dialog on 0th life time session.
        try {

            permission_dialog = getResources().getString(NSDKGeneralUtil.getResId(mContext, "permission_dialog", "string"));
            // Lifetime session 0 is the only case handled. The permission dialog is switched on
            // when the resource is "true" and left untouched otherwise, so at session 3 it never
            // changes.
            long onLIFETIME_SESSION_NUMBER = NAZARASDK.Util.getLifeTimeSessionNumber();
            if (onLIFETIME_SESSION_NUMBER == 0) {
                if (permission_dialog != null && !permission_dialog.isEmpty()) {
                    if (permission_dialog.equals("true")) {
                        NAZARASDK.Util.setPermissionDialog(true);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
