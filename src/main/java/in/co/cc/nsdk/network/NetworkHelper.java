/*
 * Static helpers that each turn one backend call into a CommonRequest and hand it to the
 * VolleyHelper singleton for the given context. Each method builds the URL from a base address
 * plus an endpoint path taken from the URL enum, then sets the headers, the body or parameters,
 * the endpoint id, the HTTP method, the two observers, the persist flag and the priority. No state
 * lives here: the app secret and access token are read from PreferenceUtils on every call. Every
 * method returns void, so the caller sees the outcome only through the observers stored on the
 * request.
 */
package in.co.cc.nsdk.network;

import static in.co.cc.nsdk.constants.NetworkConstants.BASE_URL;
import static in.co.cc.nsdk.constants.NetworkConstants.INSTALL_REFERRER_BASE_URL;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;

import in.co.cc.nsdk.constants.NetworkConstants.URL;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Has no fields and only static methods, so concurrent callers share nothing here beyond the
 * VolleyHelper instance and the stored preferences.
 */
public class NetworkHelper {

    /**
     * POSTs the caller's JSON to the auth-create endpoint with only the secret-key header, without
     * the Authorization header that getGenericHeader adds.
     */
    public static void apiCreate(final Context context, final JSONObject jsonObject, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        // A null context is logged and the method returns before any request is built, so neither
        // observer is ever invoked for this call.
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.AUTH_CREATE.getUrl();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(context));

        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(headers);
        request.setJsonData(jsonObject);
        // Tags the request with the endpoint's id from the same enum constant that supplied the
        // path, keeping the two matched.
        request.setApiIndex(URL.AUTH_CREATE.getId());
        request.setRequestType(Request.Method.POST);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        // The persist flag and priority are copied unchanged from the caller's arguments.
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        // The request must be fully configured before this call, because nothing in this method
        // touches it afterwards.
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * Same flow as apiCreate, but aimed at the auth-login path and id, again sending only the
     * secret-key header.
     */
    public static void apiLogin(final Context context, final JSONObject jsonObject, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.AUTH_LOGIN.getUrl();

        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(context));
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(headers);
        request.setJsonData(jsonObject);
        request.setApiIndex(URL.AUTH_LOGIN.getId());
        request.setRequestType(Request.Method.POST);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);

    }

    /**
     * Sends a DELETE with no body to the app-attributes endpoint, authenticated through
     * getGenericHeader.
     */
    public static void deleteAppAttributes(final Context context, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.DELETE_APP_ATTRIBUTES.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(URL.DELETE_APP_ATTRIBUTES.getId());
        request.setRequestType(Request.Method.DELETE);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * Unlike most methods here, this has no null-context check and passes the context straight to
     * VolleyHelper.getInstance.
     */
    public static void destroyAllRequests(final Context context) {
        VolleyHelper.getInstance(context).destroyAllRequests();
    }

    /**
     * Params end up in the URL string, whereas enablePush hands its params to the request through
     * setParam.
     */
    public static void disablePush(final Context context, BaseObserver internalObserver, final BaseObserver externalObserver, HashMap<String, String> params, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        String urlStr = BASE_URL +
                URL.DISABLE_NOTIFICATIONS.getUrl();
        // Rewrites urlStr with the params attached, so the request gets the combined URL rather
        // than the bare endpoint path.
        urlStr = NetworkUtil.getUrlWithParams(urlStr, params);
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(URL.DISABLE_NOTIFICATIONS.getId());
        request.setRequestType(Request.Method.DELETE);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * POSTs to the enable-notifications endpoint with the params map attached to the request
     * rather than appended to the URL.
     */
    public static void enablePush(final Context context, BaseObserver internalObserver, final BaseObserver externalObserver, HashMap<String, String> params, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.ENABLE_NOTIFICATIONS.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setParam(params);
        request.setApiIndex(URL.ENABLE_NOTIFICATIONS.getId());
        request.setRequestType(Request.Method.POST);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * Plain authenticated GET of the app attributes, with no body or query parameters.
     */
    public static void getAppAttributes(final Context context, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.GET_APP_ATTRIBUTES.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(URL.GET_APP_ATTRIBUTES.getId());
        request.setRequestType(Request.Method.GET);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);

        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * Builds a new two-entry map on each call, so callers may modify the result freely. The token
     * is read at call time, so a token stored after login is used by every later request. A null
     * token would be sent as the text "Basic null" through string concatenation.
     */
    public static HashMap<String, String> getGenericHeader(Context context){
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-nordedex-app-secret-key", PreferenceUtils.getNordedexSecret(context));
        headers.put("Authorization", "Basic " + PreferenceUtils.getAccessToken(context));
        return headers;
    }

    /**
     * GET whose params are folded into the query through NetworkUtil.getUrlWithParams, the same
     * way disablePush builds its URL.
     */
    public static void getNotifications(final Context context, BaseObserver internalObserver, final BaseObserver externalObserver, HashMap<String, String> params, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        String urlStr = BASE_URL + URL.GET_NOTIFICATIONS.getUrl();
        urlStr = NetworkUtil.getUrlWithParams(urlStr, params);
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(URL.GET_NOTIFICATIONS.getId());
        request.setRequestType(Request.Method.GET);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * Authenticated GET of the user profile, with no body or parameters.
     */
    public static void getUserProfile(final Context context, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.GET_USER_PROFILE.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(URL.GET_USER_PROFILE.getId());
        request.setRequestType(Request.Method.GET);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * POSTs the given JSON data to the notifications endpoint with the generic authenticated
     * headers.
     */
    public static void pushNotifications(final Context context, BaseObserver internalObserver, final BaseObserver externalObserver, JSONObject data, boolean isPersist, int priority) {
        if (context == null) {
            NLog.e("Context is null");
            return;
        }

        String urlStr = BASE_URL + URL.POST_NOTIFICATIONS.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(data);
        request.setApiIndex(URL.POST_NOTIFICATIONS.getId());
        request.setRequestType(Request.Method.POST);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * Targets INSTALL_REFERRER_BASE_URL instead of BASE_URL, and sets no headers at all. Exactly
     * eleven keys are read, in a fixed order, and any other entries in the map are ignored.
     */
    public static void sendInstallReferrer(Context context, BaseObserver internalObserver, BaseObserver externalObserver, boolean isPersist, int priority, HashMap<String,String> installReferrerParams){
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        // Values are URL-encoded before being joined into the query. A key missing from the map
        // is sent as an empty value, for example "utm_term=". A null map throws
        // NullPointerException here, after the context check has passed.
        String urlStr = INSTALL_REFERRER_BASE_URL
                + "app_name=" + encodeQueryValue(installReferrerParams.get("app_name")) + "&"
                + "android_id=" + encodeQueryValue(installReferrerParams.get("android_id")) + "&"
                + "package_name=" + encodeQueryValue(installReferrerParams.get("package_name")) + "&"
                + "date=" + encodeQueryValue(installReferrerParams.get("date")) + "&"
                + "time=" + encodeQueryValue(installReferrerParams.get("time")) + "&"
                + "utm_source=" + encodeQueryValue(installReferrerParams.get("utm_source")) + "&"
                + "utm_medium=" + encodeQueryValue(installReferrerParams.get("utm_medium")) + "&"
                + "utm_term=" + encodeQueryValue(installReferrerParams.get("utm_term")) + "&"
                + "utm_content=" + encodeQueryValue(installReferrerParams.get("utm_content")) + "&"
                + "utm_campaign=" + encodeQueryValue(installReferrerParams.get("utm_campaign")) + "&"
                + "app_version=" + encodeQueryValue(installReferrerParams.get("app_version"));

        // Writes the finished URL, including the android_id value, to standard output before the
        // request is queued.
        System.out.println("=====***** url = " + urlStr);
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setApiIndex(URL.INSTALL_REFERRER_EVENT.getId());
        request.setRequestType(Request.Method.GET);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * Maps null to an empty string and otherwise percent-encodes the value with Uri.encode. For
     * example, "a&b c" becomes "a%26b%20c", so a value cannot add extra query pairs.
     */
    private static String encodeQueryValue(String value) {
        return value == null ? "" : Uri.encode(value);
    }


    /**
     * Has no null-context check. A null topicName makes String.replace throw NullPointerException.
     * The topic name is substituted as-is, without encoding, so for "news" every "$1" in the path
     * becomes "news", while a name containing "/" or a space goes into the path unchanged.
     */
    public static void subscribeToTopic(final Context context, String topicName, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        // The endpoint path carries "$1" as the placeholder for the topic name
        final String urlStr = (BASE_URL + URL.SUBSCRIBE_TOPIC.getUrl()).replace("$1",topicName);
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(URL.SUBSCRIBE_TOPIC.getId());
        request.setRequestType(Request.Method.POST);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    public static void unSubscribeToTopic(final Context context, String topicName, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        // Same substitution as subscribeToTopic but sent as DELETE. A null topicName throws here
        // too, and the context is not checked.
        final String urlStr = (BASE_URL + URL.UNSUBSCRIBE_TOPIC.getUrl()).replace("$1",topicName);
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setApiIndex(URL.UNSUBSCRIBE_TOPIC.getId());
        request.setRequestType(Request.Method.DELETE);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * PUTs the given JSON to replace the app attributes, using the authenticated headers.
     */
    public static void updateAppAttributes(final Context context, final JSONObject jsonObject, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.UPDATE_APP_ATTRIBUTES.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(jsonObject);
        request.setApiIndex(URL.UPDATE_APP_ATTRIBUTES.getId());
        request.setRequestType(Request.Method.PUT);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }



    /**
     * PUTs the given JSON to the user-profile endpoint, using the authenticated headers.
     */
    public static void updateUserProfile(final Context context, final JSONObject jsonObject, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        if(context == null){
            NLog.e("Context is null");
            return;
        }

        final String urlStr = BASE_URL + URL.UPDATE_USER_PROFILE.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(jsonObject);
        request.setApiIndex(URL.UPDATE_USER_PROFILE.getId());
        request.setRequestType(Request.Method.PUT);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }

    /**
     * POSTs an event JSON body with authenticated headers. There is no null-context check, so the
     * context goes straight to getGenericHeader and VolleyHelper.getInstance.
     */
    public static void event(final Context context, final JSONObject jsonObject, BaseObserver internalObserver, final BaseObserver externalObserver, boolean isPersist, int priority) {
        final String urlStr = BASE_URL + URL.EVENT_POST.getUrl();
        CommonRequest request = new CommonRequest();

        request.setUrl(urlStr);
        request.setHeaders(getGenericHeader(context));
        request.setJsonData(jsonObject);
        request.setApiIndex(URL.EVENT_POST.getId());
        request.setRequestType(Request.Method.POST);
        request.setInternalObserver(internalObserver);
        request.setExternalObserver(externalObserver);
        request.setIsPersist(isPersist);
        request.setPriority(priority);
        VolleyHelper.getInstance(context).networkCall(request);
    }
}
