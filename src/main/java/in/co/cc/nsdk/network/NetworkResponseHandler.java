package in.co.cc.nsdk.network;

import android.content.Context;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.analytics.FirebaseAnalyticsManager;
import in.co.cc.nsdk.constants.NetworkConstants.URL;
import in.co.cc.nsdk.managers.AppManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.managers.UserManager;
import in.co.cc.nsdk.model.app.AppModel;
import in.co.cc.nsdk.model.auth.AuthResponseModel;
import in.co.cc.nsdk.network.observers.AppAttributeObserver;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.DeleteAppObserver;
import in.co.cc.nsdk.network.observers.GetNotificaitonObserver;
import in.co.cc.nsdk.network.observers.InitApiObserver;
import in.co.cc.nsdk.network.observers.InstallReferrerObserver;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.network.observers.PostNotificationObserver;
import in.co.cc.nsdk.network.observers.UpdateAppObserver;
import in.co.cc.nsdk.network.observers.UpdateUserProfileObserver;
import in.co.cc.nsdk.network.observers.UserProfileObserver;
import in.co.cc.nsdk.utils.AppConfigUtil;
import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Applies a backend reply by its api index (login and sign-up: tokens, config and app; profile
 * and attributes: the stored models) and then tells the caller's observer.
 */
public class NetworkResponseHandler {

    public static void onApiResponse(Context context, boolean success, int responseCode, String response, String apiIndex, BaseObserver observer) {
        URL url = URL.fromId(apiIndex);
        if (url == null) {
            NLog.e("Unknown api index " + apiIndex);
            return;
        }
        switch (url) {
            case AUTH_LOGIN:
            case AUTH_CREATE:
                if (success)
                    success = onAuthResponse(context, response, url == URL.AUTH_CREATE);
                NAZARASDK.Util.LogApiInitEvent(String.valueOf(success));
                if (observer instanceof InitApiObserver)
                    ((InitApiObserver) observer).onApiInit(success, response);
                break;
            case GET_APP_ATTRIBUTES:
                if (success)
                    AppManager.getsInstance(context).updateApp(JsonParser.parseAppAttributesResponse(response));
                if (observer instanceof AppAttributeObserver)
                    ((AppAttributeObserver) observer).onAppAttributeFetched(success, response);
                break;
            case UPDATE_APP_ATTRIBUTES:
                if (observer instanceof UpdateAppObserver)
                    ((UpdateAppObserver) observer).onAppUpdated(success, response);
                break;
            case DELETE_APP_ATTRIBUTES:
                if (observer instanceof DeleteAppObserver)
                    ((DeleteAppObserver) observer).onAppDeleted(success, response);
                break;
            case GET_USER_PROFILE:
                if (success)
                    UserManager.getsInstance(context).updateUser(JsonParser.parseUserProfileResponse(response));
                if (observer instanceof UserProfileObserver)
                    ((UserProfileObserver) observer).onUserFetched(success, response);
                break;
            case UPDATE_USER_PROFILE:
                if (observer instanceof UpdateUserProfileObserver)
                    ((UpdateUserProfileObserver) observer).onUserUpdated(success, response);
                break;
            case ENABLE_NOTIFICATIONS:
            case DISABLE_NOTIFICATIONS:
                if (observer instanceof NotificationToggleListener)
                    ((NotificationToggleListener) observer).onNotificationToggle(success, url == URL.ENABLE_NOTIFICATIONS, response);
                break;
            case GET_NOTIFICATIONS:
                if (observer instanceof GetNotificaitonObserver)
                    ((GetNotificaitonObserver) observer).onNotificationFetched(success, response);
                break;
            case POST_NOTIFICATIONS:
                if (observer instanceof PostNotificationObserver)
                    ((PostNotificationObserver) observer).onNotificationPushed(success, response);
                break;
            case INSTALL_REFERRER_EVENT:
                if (observer instanceof InstallReferrerObserver)
                    ((InstallReferrerObserver) observer).onInstallReferrerSend(success, response);
                break;
            default:
                NLog.d("Response for " + url + " success " + success);
        }
    }

    /**
     * Saves what login or sign-up returned: the tokens, the server's app config (applied to the
     * modules at once) and the app model. Returns false when the reply can't be read.
     */
    private static boolean onAuthResponse(Context context, String response, boolean isCreate) {
        AuthResponseModel model;
        JSONObject json;
        try {
            model = JsonParser.parseAuthInitResponse(response);
            json = new JSONObject(response);
        } catch (Throwable e) {
            NLog.e("Unable to parse auth response " + e.getMessage());
            return false;
        }
        if (model == null || model.getTokenModel() == null) {
            NLog.e("Auth response without token");
            return false;
        }
        HashMap<String, String> tokens = new HashMap<>();
        tokens.put("access_token", model.getTokenModel().accessToken);
        tokens.put("refresh_token", model.getTokenModel().refreshToken);
        TokenManager.getsInstance(context).updateTokens(tokens);

        JSONObject appConfig = json.optJSONObject("appConfig");
        if (appConfig != null) {
            AppConfigUtil.updateAppConfig(context, appConfig.toString());
            AppConfigUtil.reflectFromAppConfig(context, 0);
        }
        JSONObject app = json.optJSONObject("app");
        if (app != null)
            AppManager.getsInstance(context).updateApp(new AppModel(app));
        if (isCreate)
            SPManager.getInstance(context).setApiCreateUserCall(true);

        FirebaseAnalyticsManager.getInstance().enableNotification(response);
        return true;
    }
}
