/*
 * Persists SDK, device, user and session values as strings in one private SharedPreferences file
 * named by KEY_APP_PREFS. Most keys get a setter and a getter, and some also get a remover. Every
 * method reopens that same file through getAppPreference, so a key written by one method is read
 * back by its matching getter. updateParams and getParams move a fixed set of configuration keys
 * between a HashMap and the store, and updateTokens does the same for the two token keys.
 * clearAllParams and clearTokens remove those keys. Each write uses commit, which writes
 * synchronously before returning.
 */
package in.co.cc.nsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import in.co.cc.nsdk.NAZARASDK;

import java.util.HashMap;

public class PreferenceUtils {

    /**
     * Name of the preference file; changing it leaves every value saved under the old name
     * unreachable by these methods.
     */
    private static final String KEY_APP_PREFS = "defaultAppPreference";

    // DEVICE INFO
    public static void updateDevice(Context context, String value) {
        // Each setter opens its own Editor and commits one key, so several setters in a row cost
        // one synchronous disk write each; passing a null value to putString removes the key
        // instead of storing null.
        Editor edt = getAppPreference(context).edit();
        edt.putString("device", value);
        edt.commit();
    }

    public static String getDevice(Context context) {
        // Getters return null, not an empty string, when the key has never been written or was
        // removed.
        return getAppPreference(context).getString("device", null);
    }

    // SOCIAL USER ID
    public static void saveSocialUserID(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("social_user_id", value);
        edt.commit();
    }

    public static String getSocialUserID(Context context) {
        return getAppPreference(context).getString("social_user_id", null);
    }

    public static void clearSocialUserID(Context context) {
        // After this commit getSocialUserID returns null again.
        Editor edt = getAppPreference(context).edit();
        edt.remove("social_user_id");
        edt.commit();
    }

    // DEVIE_ID INFO
    public static void saveAppId(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        // The literal DEVIE_ID is repeated in updateParams, clearAllParams and getParams, so all
        // four places must keep the identical spelling or the value stops round-tripping between
        // the map and the store.
        edt.putString("DEVIE_ID", value);
        edt.commit();
    }

    public static String getAppId(Context context) {
        return getAppPreference(context).getString("DEVIE_ID", null);
    }

    // APP NAME
    public static void saveAppName(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("name", value);
        edt.commit();
    }

    public static String getAppName(Context context) {
        return getAppPreference(context).getString("name", null);
    }

    // APP PLATFORM
    public static void saveDevicePlatform(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("platform", value);
        edt.commit();
    }

    public static String getDevicePlatform(Context context) {
        return getAppPreference(context).getString("platform", null);
    }

    // APP PLATFORM VERSION
    public static void saveDevicePlatformVersion(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("platform_version", value);
        edt.commit();
    }

    public static String getDevicePlatformVersion(Context context) {
        return getAppPreference(context).getString("platform_version", null);
    }

    // DEVICE ADVERTISING ID
    public static void saveAdvertisingId(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("ad_id", value);
        edt.commit();
    }

    public static String getAdvertisingId(Context context) {
        return getAppPreference(context).getString("ad_id", null);
    }

    // FLURRY ID
    public static void saveFlurryId(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        // Stored under ENABLE_FLURRY, a key that updateParams recognises but skips, so a value
        // arriving through updateParams never lands here; only a direct call to this method writes
        // it.
        edt.putString("ENABLE_FLURRY", value);
        edt.commit();
    }

    public static String getFlurryId(Context context) {
        return getAppPreference(context).getString("ENABLE_FLURRY", null);
    }

    // DEVICE ADDITIONAL ATTRIBUTES
    public static void saveDeviceAdditionalAttributes(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        // Stored as one opaque string: callers serialise and parse any structure themselves, and
        // each save replaces the previous value wholesale rather than merging into it.
        edt.putString("device_attributes", value);
        edt.commit();
    }

    public static String getDeviceAdditionalAttributes(Context context) {
        return getAppPreference(context).getString("device_attributes", null);
    }

    public static void clearDeviceAdditionalAttributes(Context context) {
        // Removes only device_attributes; user_attributes and app_attributes have their own clear
        // methods.
        Editor edt = getAppPreference(context).edit();
        edt.remove("device_attributes");
        edt.commit();
    }

    // USER
    public static void updateUser(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("user", value);
        edt.commit();
    }

    public static String getUser(Context context) {

        return getAppPreference(context).getString("user", null);
    }

    // USER ADDITIONAL ATTRIBUTES
    public static void saveUserAdditionalAttributes(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        // Same whole-value replacement as the device attributes; nothing here merges old and new
        // content.
        edt.putString("user_attributes", value);
        edt.commit();
    }

    public static String getUserAdditionalAttributes(Context context) {
        return getAppPreference(context).getString("user_attributes", null);
    }

    public static void clearUserAdditionalAttributes(Context context) {
        Editor edt = getAppPreference(context).edit();
        edt.remove("user_attributes");
        edt.commit();
    }

    // APP ADDITIONAL ATTRIBUTES
    public static void saveAppAdditionalAttributes(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("app_attributes", value);
        edt.commit();
    }

    public static String getAppAdditionalAttributes(Context context) {
        return getAppPreference(context).getString("app_attributes", null);
    }

    public static void clearAppAdditionalAttributes(Context context) {
        Editor edt = getAppPreference(context).edit();
        edt.remove("app_attributes");
        edt.commit();
    }

    public static void clearTokens(Context context) {

        // Unlike most methods here, this one returns quietly on a null context instead of reaching
        // getAppPreference.
        if (context == null)
            return;

        // Both token keys are removed in one Editor and one commit, so this call never leaves just
        // one of the pair behind.
        Editor edt = getAppPreference(context).edit();
        edt.remove("access_token");
        edt.remove("refresh_token");
        edt.commit();
    }


    public static void saveNordedexSecret(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("x-nordedex-app-secret-key", value);
        edt.commit();
    }

    public static String getNordedexSecret(Context context) {
        return getAppPreference(context).getString("x-nordedex-app-secret-key", null);
    }

    public static void saveNordedexId(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("nordedex_id", value);
        edt.commit();
    }

    public static String getNordedexId(Context context) {
        return getAppPreference(context).getString("nordedex_id", null);
    }

    public static void saveGoogleAppId(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("GOOGLE_APP_ID", value);
        edt.commit();
    }

    public static String getGoogleAppId(Context context) {
        return getAppPreference(context).getString("GOOGLE_APP_ID", null);
    }

    /**
     * Each recognised key is saved through its own setter, so a map with three known keys triggers
     * three separate commits; a null value for a known key clears that stored key.
     */
    public static void updateParams(Context context, HashMap<String, String> param) {
        if (context == null || param == null)
            return;

        // HashMap iteration order is unspecified, but each key maps to a different preference, so
        // the order of writes does not change the result.
        for (String key : param.keySet()) {
            switch (key) {
                case "x-nordedex-app-secret-key":
                    saveNordedexSecret(context, param.get(key));
                    break;
                case "DEVIE_ID":
                    saveAppId(context, param.get(key));
                    break;
                case "GOOGLE_APP_ID":
                    saveGoogleAppId(context, param.get(key));
                    break;
                case "name":
                    saveAppName(context, param.get(key));
                    break;
                case "nordedex_id":
                    saveNordedexId(context, param.get(key));
                    break;
                case "AppConfig_INITIAL_CONFIG":
                    // This value goes to NAZARASDK.AppConfig.initialSave instead of this store, so
                    // getParams never returns it and clearAllParams never removes it.
                    NAZARASDK.AppConfig.initialSave(param.get(key));
                    break;
                case "ENABLE_FLURRY":
                case "ENABLE_ADS":
                case "ENABLE_BRANCH":
                    // known flags, nothing is stored for them
                    break;

                // Any other key is reported through NLog.e and dropped, and the loop carries on
                // with the remaining keys.
                default:
                    NLog.e("unknown key parameter " + key);
            }
        }

    }

    public static void clearAllParams(Context context) {
        if (context == null)
            return;

        // Removes four of the stored configuration keys in one commit; GOOGLE_APP_ID is not among
        // them, so getParams can still return it afterwards.
        SharedPreferences pref = getAppPreference(context);
        Editor edit = pref.edit();
        edit.remove("DEVIE_ID");
        edit.remove("name");
        edit.remove("x-nordedex-app-secret-key");
        edit.remove("nordedex_id");
        edit.commit();
    }

    public static void clearParams(Context context) {

    }

    public static void clearFBData(Context context) {
        // Same null-context guard as clearTokens; fbid and fb_access_token are removed together in
        // a single commit.
        if (context == null)
            return;

        Editor edt = getAppPreference(context).edit();
        edt.remove("fbid");
        edt.remove("fb_access_token");
        edt.commit();
    }

    // FB ID INFO
    public static void updateFBId(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("fbid", value);
        edt.commit();
    }

    // FB ACCESS TOKEN
    public static void updateFBAccessToken(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("fb_access_token", value);
        edt.commit();
    }

    // FIRST NAME
    public static void updateFirstName(Context context, String value) {
        // No method in this class removes firstName, lastName or email, and clearFBData leaves
        // them, so only writing a null value through these setters clears them.
        Editor edt = getAppPreference(context).edit();
        edt.putString("firstName", value);
        edt.commit();
    }

    // LAST NAME
    public static void updateLastName(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("lastName", value);
        edt.commit();
    }

    // EMAIL
    public static void updateEmail(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("email", value);
        edt.commit();
    }

    // FB ACCESS TOKEN
    public static String getFBAccessToken(Context context) {
        return getAppPreference(context).getString("fb_access_token", null);
    }

    // FB ID
    public static String getFbid(Context context) {
        return getAppPreference(context).getString("fbid", null);
    }

    // FIRST NAME
    public static String getFirstName(Context context) {
        return getAppPreference(context).getString("firstName", null);
    }

    // LAST NAME
    public static String getLastName(Context context) {
        return getAppPreference(context).getString("lastName", null);
    }

    // EMAIL
    public static String getEmail(Context context) {
        return getAppPreference(context).getString("email", null);
    }

    public static void updateApp(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("app", value);
        edt.commit();
    }

    public static String getApp(Context context) {
        return getAppPreference(context).getString("app", null);
    }

    public static void updateTokens(Context context, HashMap<String, String> value) {

        // A null context or map does nothing; only access_token and refresh_token are saved, each
        // through its own setter and commit, and any other key is ignored without logging.
        if (context == null || value == null)
            return;

        for (String key : value.keySet()) {
            if (key.equals("access_token"))
                saveAccessToken(context, value.get(key));
            else if (key.equals("refresh_token"))
                saveRefreshToken(context, value.get(key));
        }
    }

    public static String getAccessToken(Context context) {
        return getAppPreference(context).getString("access_token", null);
    }

    public static void saveAccessToken(Context context, String token) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("access_token", token);
        edt.commit();
    }

    public static String getRefreshToken(Context context) {
        return getAppPreference(context).getString("refresh_token", null);
    }

    public static void saveRefreshToken(Context context, String token) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("refresh_token", token);
        edt.commit();
    }

    public static HashMap<String, String> getParams(Context context) {

        // Builds a fresh map on every call and adds only non-null values, so an empty store yields
        // an empty map, never null; with only DEVIE_ID and name stored, the map holds exactly
        // those two entries.
        HashMap<String, String> params = new HashMap<>();
        String deviceID = PreferenceUtils.getAppId(context);
        if (deviceID != null)
            params.put("DEVIE_ID", deviceID);

        String name = PreferenceUtils.getAppName(context);
        if (name != null)
            params.put("name", name);

        String secret = PreferenceUtils.getNordedexSecret(context);
        if (secret != null)
            params.put("x-nordedex-app-secret-key", secret);

        String nordedexID = PreferenceUtils.getNordedexId(context);
        if (nordedexID != null)
            params.put("nordedex_id", nordedexID);

        // Passing the finished map back to updateParams writes the same five values back to the
        // same keys.
        String gcmID = PreferenceUtils.getGoogleAppId(context);
        if (gcmID != null)
            params.put("GOOGLE_APP_ID", gcmID);
        return params;
    }

    /**
     * Every accessor goes through here; MODE_PRIVATE limits the file to the calling app, and the
     * framework returns the same SharedPreferences instance per file name, so repeated calls reuse
     * the loaded data.
     */
    private static SharedPreferences getAppPreference(Context context) {
        return context.getSharedPreferences(KEY_APP_PREFS, Context.MODE_PRIVATE);
    }

    // SOCIAL_ACCESS_TOKEN
    public static void saveSocialAccessToken(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        // Kept apart from access_token and refresh_token: updateTokens and clearTokens never touch
        // social_access_token or social_refresh_token.
        edt.putString("social_access_token", value);
        edt.commit();
    }

    public static String getSocialAccessToken(Context context) {
        return getAppPreference(context).getString("social_access_token", null);
    }

    // SOCIAL_REFRESH_TOKEN
    public static void saveSocialRefreshToken(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        edt.putString("social_refresh_token", value);
        edt.commit();
    }

    public static String getSocialRefreshToken(Context context) {
        return getAppPreference(context).getString("social_refresh_token", null);
    }

    // AppVersion
    public static void saveAppVersion(Context context, String value) {
        Editor edt = getAppPreference(context).edit();
        // Overwrites any earlier value; getAppVersion returns null until this has been called at
        // least once.
        edt.putString("app_version", value);
        edt.commit();
    }

    public static String getAppVersion(Context context) {
        return getAppPreference(context).getString("app_version", null);
    }

}
