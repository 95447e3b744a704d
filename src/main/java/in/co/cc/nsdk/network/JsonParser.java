/*
 * Builds the JSON bodies for token refresh, auth create and login, user profile and app
 * registration from values saved in PreferenceUtils, and turns server responses back into models.
 * The builders load stored user, device and app JSON into models, null out timestamps and ids, and
 * serialize with Gson, which drops null fields by default, so those keys are left out of the
 * request. At most one of fbId, googleId or twitterId from SocialManager is then added at the top
 * level. Of the parsers, two return null on bad input and parseAuthInitResponse lets Gson's
 * exception through.
 */
package in.co.cc.nsdk.network;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import in.co.cc.nsdk.managers.DeviceManager;
import in.co.cc.nsdk.managers.SocialManager;
import in.co.cc.nsdk.model.DeviceModel;
import in.co.cc.nsdk.model.UserModel;
import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.model.auth.AuthInitModel;
import in.co.cc.nsdk.model.auth.AuthResponseModel;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JsonParser builds request json and parses responses into models
 */
public class JsonParser {

    /**
     * get access token request json
     *
     * @param context
     * @return {@link JSONObject} with the refresh token
     * @throws JSONException
     */
    public static JSONObject getAccessTokenRequestJson(Context context) throws JSONException {
        // Produces {"refresh_token": stored token}; org.json put removes the key for a null value,
        // so a missing token gives an empty object.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("refresh_token", PreferenceUtils.getRefreshToken(context));

        return jsonObject;
    }

    /**
     * get create user json
     *
     * @param context
     * @return
     */
    public static JSONObject getAuthCreateJson(Context context) throws JSONException {


        AuthInitModel authInitModel = new AuthInitModel();
        authInitModel.deviceId = PreferenceUtils.getAppId(context);
        // Both codes are fixed at zero, so operator is always the string "0-0".
        int[] mccmnc = {0,0};
        try {
            authInitModel.operator = (mccmnc[0] + "-" + mccmnc[1]);
        } catch (Throwable e) {
            e.printStackTrace();
            NLog.e("Unable to put mcc mnc" );
        }

        String userStr = PreferenceUtils.getUser(context);

        // Only a null string is skipped; a stored string that is not valid JSON makes JSONObject
        // throw JSONException, which leaves this method through its throws clause.
        UserModel userModel = userStr != null ? new UserModel(new JSONObject(userStr)) : null;
        if (userModel != null) {
            // Nulled fields are omitted by Gson below, so timestamps and the stored ids are never
            // sent from the user model; any social id comes only from SocialManager afterwards.
            userModel.updatedOn = null;
            userModel.createdOn = null;
            userModel.nordedexId = null;
            userModel.fbId = null;
            userModel.googleId = null;
            userModel.twitterId = null;
        }
        authInitModel.userModel = userModel;

        String deviceStr = PreferenceUtils.getDevice(context);

        DeviceModel deviceModel = deviceStr != null ? new DeviceModel(new JSONObject(deviceStr)) : null;

        if (deviceModel != null) {
            deviceModel.updatedOn = null;
            deviceModel.createdOn = null;
        }
        authInitModel.deviceModel = deviceModel;

        String app = PreferenceUtils.getApp(context);

        AppModel appModel = app != null ? new AppModel(new JSONObject(app)) : null;
        if (appModel != null) {
            appModel.updatedOn = null;
            appModel.createdOn = null;
        }
        authInitModel.appModel = appModel;

        // Gson writes the model to a string, which is parsed back into a JSONObject so further
        // keys can be put on it.
        String result = new Gson().toJson(authInitModel);

        JSONObject authCreateJson = new JSONObject(result);

        // else-if chain: when several ids are set only the first in order is sent, e.g. with fbId
        // and googleId both present the body carries just fbId.
        if (!TextUtils.isEmpty(SocialManager.getInstance(context).getFbId())) {
            authCreateJson.put("fbId", SocialManager.getInstance(context).getFbId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(context).getGoogleId())) {
            authCreateJson.put("googleId", SocialManager.getInstance(context).getGoogleId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(context).getTwitterId())) {
            authCreateJson.put("twitterId", SocialManager.getInstance(context).getTwitterId());
        }

        NLog.d("authCreateJson " +authCreateJson);

        return authCreateJson;
    }

    /**
     * get Login json
     *
     * @param context
     * @return {@link AuthInitModel} as json
     */
    public static JSONObject getAuthLoginJson(Context context) throws JSONException {
        // Login sends exactly the same body as create.
        return getAuthCreateJson(context);
    }

    /**
     * get user profile json
     *
     * @param context
     * @return {@link UserModel} as json
     * @throws JSONException
     */
    public static JSONObject getUserProfileJson(Context context) throws JSONException {

        String userStr = PreferenceUtils.getUser(context);

        UserModel userModel = null;
        if (userStr != null) {
            userModel = new UserModel(new JSONObject(userStr));
            userModel.createdOn = null;
            userModel.updatedOn = null;
            userModel.nordedexId = null;
            userModel.fbId = null;
            userModel.twitterId = null;
            userModel.googleId = null;
        }
        // User fields sit at the top level of the object; with no stored user the body starts
        // empty.
        JSONObject json = userModel != null ? new JSONObject(new Gson().toJson(userModel, UserModel.class)) : new JSONObject();

        // Sets the IMSI on DeviceManager to an empty string before the stored device JSON is read.
        DeviceManager.getsInstance(context).setIMSI("");
        String deviceStr = PreferenceUtils.getDevice(context);

        // Unlike the null check for the user, this also skips an empty device string; the device
        // is nested under "device" instead of being flattened.
        if (!TextUtils.isEmpty(deviceStr)) {
            DeviceModel deviceModel = new DeviceModel(new JSONObject(deviceStr));
            deviceModel.createdOn = null;
            deviceModel.updatedOn = null;
            json.put("device", new JSONObject(new Gson().toJson(deviceModel, DeviceModel.class)));
        }

        if (!TextUtils.isEmpty(SocialManager.getInstance(context).getFbId())) {
            json.put("fbId", SocialManager.getInstance(context).getFbId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(context).getGoogleId())) {
            json.put("googleId", SocialManager.getInstance(context).getGoogleId());
        } else if (!TextUtils.isEmpty(SocialManager.getInstance(context).getTwitterId())) {
            json.put("twitterId", SocialManager.getInstance(context).getTwitterId());
        }

        NLog.d("UserProfileJson " + json);


        return json;
    }

    /**
     * Returns the stored app JSON text as is, with none of the parsing or field clearing done in
     * getAuthCreateJson.
     */
    public static String getAppAttributeJson(Context context){
       String json = PreferenceUtils.getApp(context);

        NLog.d("AppAttributeJson "+ json);

        return json;
    }




    /**
     * Parse the authentication response
     *
     * @param response
     * @return {@link AuthResponseModel}
     */
    public static AuthResponseModel parseAuthInitResponse(String response) {
        // Gson returns null for a null response string and throws JsonSyntaxException for
        // malformed JSON; neither case is caught here.
        Gson gson = new Gson();
        return gson.fromJson(response, AuthResponseModel.class);
    }

    /**
     * Parse the user profile response
     *
     * @param response
     * @return {@link UserModel}
     */
    public static UserModel parseUserProfileResponse(String response) {
        UserModel userModel = null;
        // Any Throwable, including one from a null or malformed response, is swallowed and yields
        // null, so callers must check the result.
        try {
            NLog.e("PROFILE_SDK_JsonParser : parseUserProfileResponse : response : " + response);
            userModel = new UserModel(new JSONObject(response));

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return userModel;
    }

    /**
     * Parse the app attributes response
     * @param response
     * @return {@link AppModel}
     */
    public static AppModel parseAppAttributesResponse(String response){
        // Same null-on-failure rule as parseUserProfileResponse.
        AppModel appModel = null;
        try {
            appModel = new AppModel(new JSONObject(response));
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return appModel;
    }

    public static JSONObject getAppRegisterJson(Context context) throws JSONException {
        // Produces {"name": stored app name}; a null name leaves the object empty because put
        // removes null values.
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("name", PreferenceUtils.getAppName(context));

        return jsonObject;

    }
}
