/*
 * Checks locally stored credentials before each SDK server call and hands valid requests to
 * NetworkHelper. It passes itself as the NetworkObserver, so every response and every token expiry
 * comes back through this class. apiCreate and apiInit check the stored app id and secret, and
 * apiInit also checks the app version held by AppManager. The other calls, except
 * sendInstallReferrer, need the secret and an access token. When a check fails or the request body
 * cannot be built, the caller's observer, if any, is told of the failure at once and no request is
 * made.
 */
package in.co.cc.nsdk.managers;

import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.constants.NetworkConstants.ErrorCodes;
import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.JsonParser;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.NetworkResponseHandler;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.GetNotificaitonObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.PostNotificationObserver;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.sync.RefreshAccessTokenTask;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiManager implements NetworkObserver {

    /**
     * Single shared instance, created on the first getsInstance call and kept for the life of the
     * process.
     */
    private static ApiManager mInstance;

    private Context mContext;

    /**
     * A null context is only logged: mContext stays null and the object is still built, and
     * getsInstance keeps that instance.
     */
    public ApiManager(Context context) {
        if (context == null) {
            NLog.e("Context is null");
            return;
        }
        // Keeps the application context, so the long-lived singleton does not hold an activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; the context argument is
     * used on that first call and ignored afterwards.
     */
    public static synchronized ApiManager getsInstance(Context context) {
        if (mInstance == null) {
            mInstance = new ApiManager(context);
        }
        return mInstance;
    }

    /**
     * Builds the create-auth body from stored data and sends it; this needs the app id and secret
     * but, unlike apiInit, no app version.
     */
    public void apiCreate(InitApiObserver observer, boolean isToBeCached, int messageId, boolean isFirstInit) {

        if (validateAppId() && validateNordedexSecret()) {
            try {
                JSONObject jsonObject = JsonParser.getAuthCreateJson(mContext);
                NetworkHelper.apiCreate(mContext, jsonObject, this, observer, isToBeCached, messageId);
            } catch (JSONException e) {
                e.printStackTrace();
                if (observer != null) {
                    observer.onApiInit(false, e.getMessage());
                    NAZARASDK.Util.LogApiInitEvent("false");
                }
            }
        } else {
            // A missing app id or secret ends the call with PARAM_ERROR, and the failed init event
            // is logged only when an observer is present.
            if (observer != null) {
                observer.onApiInit(false, ErrorCodes.PARAM_ERROR.toString());
                NAZARASDK.Util.LogApiInitEvent("false");
            }
        }
    }

    public void apiInit(InitApiObserver observer, boolean isToBeCached, int messageId) {

        // All three checks must pass; for example, a stored app version of "" fails
        // validateAppVersion and the observer gets PARAM_ERROR.
        if (validateAppId() && validateNordedexSecret() && validateAppVersion()) {
            try {
                JSONObject jsonObject = JsonParser.getAuthLoginJson(mContext);
                NetworkHelper.apiLogin(mContext, jsonObject, this, observer,isToBeCached, messageId);
            } catch (Throwable e) {
                e.printStackTrace();
                if (observer != null) {
                    observer.onApiInit(false, e.getMessage());
                    NAZARASDK.Util.LogApiInitEvent("false");
                }
            }
        } else {
            if (observer != null) {
                observer.onApiInit(false, ErrorCodes.PARAM_ERROR.toString());
                NAZARASDK.Util.LogApiInitEvent("false");
            }
        }
    }

    /**
     * Get all the app attributes for the current app from the server
     *
     * @param observer The AppAttributeObserver for callbacks
     * @param isToBeCached Whether you need to cache this request for later
     * @param messageId An integer value for identifying a request after the callback
     */
    public void getAppAttributes(AppAttributeObserver observer, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onAppAttributeFetched(false, ErrorCodes.PARSE_ERROR.toString());
            }
        } else {
            NetworkHelper.getAppAttributes(mContext, this, observer, isToBeCached, messageId);
        }
    }

    public void updateAppAttributes(UpdateAppObserver observer, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onAppUpdated(false, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            try {
                // The attribute JSON from JsonParser is wrapped in a new JSONObject to form the
                // body; a JSONException sends its message to the observer instead of a request.
                JSONObject jsonObject = new JSONObject(JsonParser.getAppAttributeJson(mContext));
                NetworkHelper.updateAppAttributes(mContext, jsonObject, this, observer, isToBeCached, messageId);
            } catch (JSONException e) {
                e.printStackTrace();
                if (observer != null) {
                    observer.onAppUpdated(false, e.getMessage());
                }
            }

        }
    }

    public void deleteAppAttributes(DeleteAppObserver observer, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onAppDeleted(false, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            NetworkHelper.deleteAppAttributes(mContext, this, observer, isToBeCached, messageId);
        }
    }

    public void getUserProfile(UserProfileObserver observer, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onUserFetched(false, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            NetworkHelper.getUserProfile(mContext, this, observer, isToBeCached, messageId);
        }
    }

    /**
     * Updates the user profile of the current user onto the server
     *
     * @param observer The UpdateUserProfileObserver for callbacks
     * @param isToBeCached Whether you need to cache this request for later
     * @param messageId An integer value for identifying a request after the callback
     * @param isTokenRefreshed Whether this call was invoked after a token refresh
     */
    public void updateUserProfile(UpdateUserProfileObserver observer, boolean isToBeCached, int messageId, boolean isTokenRefreshed) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onUserUpdated(false, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            try {
                JSONObject jsonObject = JsonParser.getUserProfileJson(mContext);
                NetworkHelper.updateUserProfile(mContext, jsonObject, this, observer, isToBeCached, messageId);
            } catch (JSONException e) {
                e.printStackTrace();
                if (observer != null) {
                    // A body that cannot be built is reported as PARSE_ERROR, not with the
                    // exception message that updateAppAttributes passes on.
                    observer.onUserUpdated(false, ErrorCodes.PARSE_ERROR.toString());
                }
            }
        }
    }

    /**
     * Submit a new event onto the server under the current user
     *
     * @param jsonObject The event attributes as a JSONObject
     * @param isToBeCached Whether you need to cache this request for later
     * @param messageId An integer value for identifying a request after the callback
     */
    public void event(JSONObject jsonObject, BaseObserver observer, boolean isToBeCached, int messageId) {
        // A missing secret or token drops the event with no callback, even when an observer is
        // given.
        if (isInvalidateEssentialParams()) {
        } else {
            NetworkHelper.event(mContext, jsonObject, this, observer, isToBeCached, messageId);
        }
    }

    public void event(JSONObject jsonObject, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
        } else {
            // Sends no observer, so the result is seen only by this class's onApiResponse.
            NetworkHelper.event(mContext, jsonObject, this, null, isToBeCached, messageId);
        }
    }

    public void enablePush(NotificationToggleListener notificationToggleListener, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (notificationToggleListener != null) {
                // The second callback argument is true in every enablePush callback and false in
                // every disablePush callback.
                notificationToggleListener.onNotificationToggle(false, true, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            String fcmToken = NAZARASDK.FirebaseNSDK.getFCMTokenId();
            System.out.println("################### Inside enablePush() ######################");
            NLog.e("Saved Firebase Token " + fcmToken);
            // The FCM token is sent as device_id, so a null or empty token ends the call with
            // UNABLE_TO_GET_GCM_TOKEN and no request is made.
            if (fcmToken != null && fcmToken.length() > 0) {
                HashMap<String, String> params = new HashMap<>();
                params.put("os", "android");
                params.put("device_id", fcmToken);
                NetworkHelper.enablePush(mContext, this, notificationToggleListener, params, isToBeCached, messageId);
            } else {
                if (notificationToggleListener != null) {
                    notificationToggleListener.onNotificationToggle(false, true, ErrorCodes.UNABLE_TO_GET_GCM_TOKEN.toString());
                }
            }
        }
    }

    public void disablePush(NotificationToggleListener notificationToggleListener, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (notificationToggleListener != null) {
                notificationToggleListener.onNotificationToggle(false, false, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            // Disabling sends only the os field and no token.
            HashMap<String, String> params = new HashMap<>();
            params.put("os", "android");
            NetworkHelper.disablePush(mContext, this, notificationToggleListener, params, isToBeCached, messageId);
        }
    }

    public void getNotifications(int notificationLimit, GetNotificaitonObserver observer, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (observer != null) {
                observer.onNotificationFetched(false, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            HashMap<String, String> params = new HashMap<>();
            // The limit is sent as a string parameter; for example, 20 becomes "20".
            params.put("limit", String.valueOf(notificationLimit));
            NetworkHelper.getNotifications(mContext, this, observer, params, isToBeCached, messageId);
        }
    }

    public void pushNotifications(JSONObject jsonObject, PostNotificationObserver postNotificationObserver, boolean isToBeCached, int messageId) {
        if (isInvalidateEssentialParams()) {
            if (postNotificationObserver != null) {
                postNotificationObserver.onNotificationPushed(false, ErrorCodes.PARAM_ERROR.toString());
            }
        } else {
            NetworkHelper.pushNotifications(mContext, this, postNotificationObserver, jsonObject, isToBeCached, messageId);
        }
    }

    public void sendInstallReferrer(HashMap<String, String> referrer, InstallReferrerObserver installReferrerObserver, boolean isToBeCached, int messageId) {
        // No credential check is made here: the referrer map is sent whatever state the secret and
        // access token are in.
        NetworkHelper.sendInstallReferrer(mContext, this, installReferrerObserver, isToBeCached, messageId, referrer);
    }

    /**
     * Check for basic info like nordedex secret and access token
     *
     * @return Returns true if any of the basic parameters are missing
     */

    private boolean isInvalidateEssentialParams() {
        // The app id is not part of this check, so calls gated by it can proceed without one.
        return !validateNordedexSecret() || !validateAccessToken();
    }

    private boolean validateAppId() {
        String appId = PreferenceUtils.getAppId(mContext);
        // Only null counts as unset, so an empty stored id passes; validateAppVersion, by
        // contrast, rejects empty text.
        if (appId == null) {
            NLog.e("App id not set");
            return false;
        } else {
            return true;
        }
    }

    private boolean validateAppName() {
        String appName = PreferenceUtils.getAppName(mContext);
        if (appName == null) {
            NLog.e("App name not set");
            return false;
        } else {
            return true;
        }
    }

    private boolean validateAppVersion() {
        // getValidApp returns an empty model rather than null when nothing is stored, so version
        // is always read from a real model; a null or empty version fails.
        AppModel appModel = AppManager.getsInstance(mContext).getValidApp();
        if (TextUtils.isEmpty(appModel.version)) {
            NLog.e("App version not set");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Public, unlike the other checks, and it passes any non-null stored token, including an empty
     * one.
     */
    public boolean validateAccessToken() {
        String accessToken = PreferenceUtils.getAccessToken(mContext);
        if (accessToken == null) {
            NLog.e("Access token not set");
            return false;
        } else {
            return true;
        }
    }

    private boolean validateNordedexSecret() {
        String nordedexSecret = PreferenceUtils.getNordedexSecret(mContext);
        if (nordedexSecret == null) {
            NLog.e("Nordedex secret not set");
            return false;
        } else {
            return true;
        }
    }

    @Override
    public void onApiResponse(boolean success, int responseCode, String responseString, String requestType, BaseObserver baseObserver) {
        NLog.d("Response Code " + responseCode);
        NLog.d("Request Code " + requestType);
        NLog.d("Response " + responseString);
        // Every NetworkHelper call in this class passes this object as the observer, so all
        // responses land here and are forwarded to NetworkResponseHandler along with the caller's
        // own observer.
        NetworkResponseHandler.onApiResponse(mContext, success, responseCode, responseString, requestType, baseObserver);
    }

    @Override
    public void onTokenExpired(CommonRequest commonRequest) {
        // Hands the request that met the expired token to RefreshAccessTokenTask, together with
        // the application context.
        RefreshAccessTokenTask.refreshAccessToken(mContext, commonRequest);
    }

}
