/*
 * Runs a referral flow against a configured HTTP service and builds and shares referral links.
 * Settings come from enable(), and init(Activity) then reads the app version and checks it against
 * an excluded-version list. If referral is enabled and the version is not excluded, init posts a
 * check request; each returned entry for this package gets its own update request, and the
 * successful ones add their points to a static total. shareLink builds a link from the configured
 * domain, store URL and referral code, logs an analytics event and hands the link to a share
 * intent. Most methods work on the referralInstance singleton rather than on this, so getInstance
 * must run before init or any other call, and enable must be called on that same instance.
 */
package in.co.cc.nsdk.modules.firebase.referral;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.utils.GeneralUtil;
import in.co.cc.nsdk.utils.ProgressBarHandler;

import java.net.URL;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReferralManager {

    /**
     * Created lazily by getInstance. Nearly every method reads and writes fields through this
     * reference, so calls on any other instance still act on the singleton's state.
     */
    private static ReferralManager referralInstance = null;
    private Activity mContext = null;

    private boolean enableReferral;
    private String excluded_Versions;
    /**
     * Set in init when the app version matches an entry in excluded_Versions; while true,
     * isEnabled returns false and no network calls are made.
     */
    private boolean excludedVersion = false;
    private String gameVersion = null;
    private String linkDomain;
    private String packageName;
    private String referraltitle;
    private String referralMessage;
    private String storeUrl;
    private String utmSrc;
    /**
     * Kept as the string given to enable. getTotalReferrerInstallCount parses it as an int and
     * divides by it.
     */
    private String referralPoints;
    private boolean showLog;
    /**
     * Compared case-insensitively. It picks the share target in shareLink, and getDynamicLink adds
     * the title and message only for "whatsapp"; a null value throws when either method reads it.
     */
    private String shareVia;
    private String referralBaseUrl;

    private ProgressBarHandler mProgressBarHandler;

    private static final String TAG = "REFERRAL_MANAGER";
    private RequestQueue mReferralRequestQueue;
    private String strDeviceId;
    /**
     * Static and only ever incremented, by successful update callbacks; checkReferral compares it
     * with the response array length to decide when to report the total.
     */
    private static int counter = 1;
    /**
     * Static sum of points from successful updates, shared by every check response in the process.
     * It is cleared by resetReferralPoints and by the failure branch of init's callback.
     */
    private static int totalPointsToGive = 0;

    /**
     * Writes through Log.e, but only when the singleton exists and its showLog flag is true.
     */
    private void ReferralLog(String msg) {
        if (referralInstance != null && referralInstance.showLog) {
            Log.e(TAG, msg);
        }
    }

    // A custom init method that lets you enable what ever you want
    public void enable(boolean enable, String excluded_versions, String link_domain, String package_name, String title, String message, String play_store_url, String utm_source, String referral_points, boolean show_log, String share_via, String referral_base_url) {
        // showLog is assigned further down, so this line is printed only if a previous enable call
        // had already turned logging on.
        ReferralLog("enable = [" + enable + "], excluded_versions = [" + excluded_versions + "], link_domain = [" + link_domain + "], package_name = [" + package_name + "], title = [" + title + "], message = [" + message + "], play_store_url = [" + play_store_url + "], utm_source = [" + utm_source + "], referral_points = [" + referral_points + "], show_log = [" + show_log + "], share_via = [" + share_via + "], referral_base_url = [" + referral_base_url + "]");

        // Assigns the fields of this rather than referralInstance, so the values reach init and
        // isEnabled only when enable is called on the object returned by getInstance.
        enableReferral = enable;
        excluded_Versions = excluded_versions;
        linkDomain = link_domain;
        packageName = package_name;
        referraltitle = title;
        referralMessage = message;
        storeUrl = play_store_url;
        utmSrc = utm_source;
        referralPoints = referral_points;
        showLog = show_log;
        shareVia = share_via;
        referralBaseUrl = referral_base_url;

    }

    // Returns the user referral code: characters 4 to 12 of the user id
    public String getReferrerCode() {
        // Takes the 8 characters at indexes 4 to 11; a user id shorter than 12 characters throws
        // StringIndexOutOfBoundsException. For example, an id of "abcd12345678xyz" gives
        // "12345678".
        String strPID = NAZARASDK.Util.getUserId().substring(4, 12);
        return strPID;
    }

    // Returns the Total Referral Points Sum
    public int getTotalReferralPoints() {
        // The sum fills asynchronously as update responses arrive, so it can read 0 or a partial
        // sum right after init.
        return totalPointsToGive;
    }

    // Returns the Total Referral installs
    public int getTotalReferrerInstallCount() {
        // Integer division: a total of 150 with referralPoints "50" gives 3, and 170 also gives 3.
        // A non-numeric value throws NumberFormatException, and "0" throws ArithmeticException.
        return (totalPointsToGive / Integer.parseInt(referralInstance.referralPoints));
    }

    // Returns the Total Referral Points Sum to show to users
    public String getTotalReferrerPointsToShow() {
        // Returns the configured referralPoints string unchanged; it is not computed from the
        // total.
        return referralInstance.referralPoints;
    }

    // An Init method which the only method that initalize ReferralManager.
    public void init(Activity context) {
        // Dereferences referralInstance directly, so a call before getInstance throws
        // NullPointerException.
        referralInstance.mContext = context;
        referralInstance.gameVersion = NAZARASDK.Util.getAppVersion();

        // Gets back the excluded entry that equals the app version, or null if none matches or the
        // list is null or empty.
        String temp_gameVersion = checkReferralVersion(referralInstance.excluded_Versions);

        if (temp_gameVersion != null) {
            // A non-null result already equals the app version, so this sets true; a null result
            // leaves the flag as it was.
            referralInstance.excludedVersion = temp_gameVersion.equals(referralInstance.gameVersion);
            ReferralLog("referralInstance.excludedVersion :: " + referralInstance.excludedVersion);
        } else {
            ReferralLog("temp_gameVersion is null");
        }

        // The full user id is sent as device_id in every check, update and save request.
        referralInstance.strDeviceId = NAZARASDK.Util.getUserId();

        if (isEnabled()) {
            // Once this queue exists, getRequestQueue does not build its own disk-cached queue.
            referralInstance.mReferralRequestQueue = Volley.newRequestQueue(referralInstance.mContext);// This is our usual requestQueue for use for future.

            referralInstance.mProgressBarHandler = new ProgressBarHandler(context);

            // parseDeepLink calls back at once on this thread, so the check request is queued
            // during init, and its outcome comes back later through the observer.
            parseDeepLink(new DeepLinkParsingObserver() {
                @Override
                public void onDeepLinkParsingCompleted() {
                    checkReferral(new CheckReferralObserver() {
                        @Override
                        public void onCheckAPIResponse(String resultStatus, final String pointsToGive) {

                            // "Success" comes only from checkReferral once the counter reaches the
                            // array length. Any "Failure" clears the static total, including
                            // points that update callbacks already added.
                            if (resultStatus.equalsIgnoreCase("Success")) {
                                ReferralLog("checkReferralAPI :: onCheckAPIResponse: Points to give :: " + pointsToGive);
                            } else {
                                ReferralLog("REFERRAL NOT SUCCESSFUL OR INITIATED");
                                totalPointsToGive = 0;
                            }
                        }
                    });

                }
            });

        } else {
            ReferralLog("Referral is disable");
        }

    }

    // A method which return true or false when enabled referral services
    public boolean isEnabled() {
        ReferralLog("===== Referral init enable " + referralInstance.enableReferral + " &&  !excludedVersion: " + (!referralInstance.excludedVersion));
        // Example: enable(true, ...) with the app version in the excluded list gives false, and so
        // does enable(false, ...) with any list.
        return referralInstance.enableReferral && !referralInstance.excludedVersion;
    }

    // A method which return true or false if total refer points recieved greater than 0
    public boolean isReferralPointsAvailable() {
        // Any non-zero sum counts as available, negative sums included.
        return totalPointsToGive != 0;
    }

    // Deep link parsing entry point; logs, then tells the observer
    private void parseDeepLink(final DeepLinkParsingObserver mListener) {
        // The try covers only the log call. The observer is always called, synchronously, on the
        // caller's thread.
        try {
            ReferralLog("********************** Inside parseDeepLink() called ************************");
        } catch (Exception e) {
            e.printStackTrace();
        }
        mListener.onDeepLinkParsingCompleted();

    }

    // A method of checkReferral API
    private void checkReferral(final CheckReferralObserver mListener) {

        // The base URL is joined as given, so it must not end in a slash, or the path gets a
        // double slash.
        String url = referralBaseUrl + "/NZReferral/";
        ReferralLog(url);

        // Creating String Request
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ReferralLog("CheckReferral :: Response : " + response);

                        try {
                            // A single verification to check if Api response data is either JSONObject or JSONArray

                            Object json = new JSONTokener(response).nextValue();
                            // nextValue reads only the first JSON value to learn its type; the
                            // matching branch then parses the whole string again.
                            if (json instanceof JSONObject) {

                                JSONObject jsonObject = new JSONObject(response);
                                // An object reply never leads to success: code "200" and every
                                // other code both report "Failure" and differ only in the log. An
                                // object without "code" calls no listener at all.
                                if (jsonObject.has("code")) {
                                    String code = jsonObject.getString("code");
                                    String status = jsonObject.getString("status");

                                    if (code.equalsIgnoreCase("200")) {
                                        mListener.onCheckAPIResponse("Failure", null);
                                    } else {
                                        ReferralLog("Referral issue :: Record already exists");
                                        mListener.onCheckAPIResponse("Failure", null);
                                    }
                                }

                            } else if (json instanceof JSONArray) {

                                JSONArray jArray = new JSONArray(response);

                                // getString and getBoolean throw JSONException on a missing key,
                                // which ends the loop for the remaining entries; the catch below
                                // swallows it without notifying the listener.
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject iTotalObject = jArray.getJSONObject(i);

                                    final String uniqueServerCode = iTotalObject.getString("id");
                                    final String referralCode = iTotalObject.getString("referral_code");
                                    final String packageId = iTotalObject.getString("package_id");
                                    final boolean isReferralCompleted = iTotalObject.getBoolean("isreferral");
                                    final String pointsToGive = iTotalObject.getString("points");
                                    final String deviceId = iTotalObject.getString("device_id");

                                    ReferralLog("^^^^^^^^^ Referral User-" + i + " :: uniqueServerCode: " + uniqueServerCode + "    referralCode: " + referralCode + "    isReferralCompleted: " + isReferralCompleted + "     pointsToGive: " + pointsToGive + "    deviceId : " + deviceId + "     packageId: " + packageId);

                                    // Entries for other packages send no update but still count in
                                    // jArray.length(), which the completion check at 245 compares
                                    // with.
                                    if (packageId.equalsIgnoreCase(referralInstance.packageName)) {

                                        ReferralLog("@@@@@@@@ PACKAGE NAME ARE EQUAL :: Updating Points @@@@@@@@@");

                                        // Parsed before the update request is sent, so a
                                        // non-numeric points value throws here and that entry is
                                        // never updated.
                                        final int points = Integer.parseInt(pointsToGive);

                                        // One update request per matching entry, all in flight at
                                        // once. Their callbacks combine only through the static
                                        // counter and totalPointsToGive.
                                        updateReferral(referralCode, uniqueServerCode, new UpdateReferralObserver() {
                                            @Override
                                            public void onUpdateReferralResponse(String resultStatus) {
                                                if (resultStatus.equalsIgnoreCase("Success")) {
                                                    ReferralLog("POINTS to be GIVEN AS REFERRAL FLOW IS SUCCESS :: counter: " + counter + " & jArray.length(): " + jArray.length());
                                                    totalPointsToGive += points;
                                                    // counter starts at 1 and is increased after this
                                                    // check. With three matching entries that all
                                                    // succeed, the third callback sees 3 == 3 and
                                                    // reports the sum. If one of three entries is for
                                                    // another package, counter reaches only 2 and
                                                    // "Success" is never sent. Because counter is never
                                                    // reset, a later check in the same process starts
                                                    // from its earlier value.
                                                    if (counter == jArray.length()) {
                                                        ReferralLog("TOTAL POINTS :: " + totalPointsToGive);
                                                        mListener.onCheckAPIResponse("Success", totalPointsToGive + "");
                                                    }
                                                    counter++;
                                                } else {
                                                    ReferralLog("POINTS not GIVEN AS REFERRAL FLOW IS FAILURE");
                                                    // A failure is reported only while nothing has been
                                                    // earned, so once any update has succeeded, later
                                                    // failures go unreported.
                                                    if (totalPointsToGive == 0) {
                                                        mListener.onCheckAPIResponse("Failure", null);
                                                    }
                                                }
                                            }
                                        });
                                    } else {
                                        ReferralLog("@@@@@@@@ PACKAGE NAME not EQUAL :: NOT Updating Points @@@@@@@@@");
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // Malformed JSON or missing keys end here without a listener call, so
                            // init's observer hears nothing.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ReferralLog("Error: checkReferral:: " + error.getMessage());

                // The error type changes only the log text; every error reports "Failure" below.
                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ReferralLog("Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    ReferralLog("AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    ReferralLog("ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    ReferralLog("NetworkError. Try again");
                } else if (error instanceof ParseError) {
                    ReferralLog("ParseError. Try again");
                }
                mListener.onCheckAPIResponse("Failure", null);
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                // Recomputes the referral code from the current user id when Volley builds the
                // body, the same way getReferrerCode does.
                String strRefCode = NAZARASDK.Util.getUserId().substring(4, 12);

                Map<String, String> params = new HashMap<>();
                params.put("device_id", referralInstance.strDeviceId);
                params.put("referral_code", strRefCode);

                ReferralLog("---- checkReferral called :: referral_code : " + strRefCode);

                return params;
            }
        };

        // In Volley each retry adds timeout times the multiplier, so with 1.0 the timeout doubles:
        // up to four attempts, at 30, 60, 120 and 240 seconds.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));// 30 sec timeout, 3 retries, backoff multiplier 1
        // Adding request to request queue
        addToRequestQueue(jsonObjReq, "json_obj_req_check_referral");
    }

    // A method of saveReferral API
    private void saveReferral(final String strReferralCode, final String strPackageId, final String strPoints, final SaveReferralObserver mListener) {

        // Posts the referral code, package, points and device id; the observer gets "Success" only
        // when the reply's status is "Done".
        String url = referralBaseUrl + "/NZReferral/save";
        ReferralLog(url);

        ReferralLog("ReferralCode :: " + strReferralCode + "  &&  strPackageId :: " + strPackageId + "  &&  strPoints :: " + strPoints);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ReferralLog("SaveReferral:: Response : " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            String resultStatus = jsonObject.getString("status");

                            // Case-insensitive. A missing "status" key or a non-object reply
                            // throws, the catch absorbs it, and no listener is called.
                            if (resultStatus.equalsIgnoreCase("Done")) {
                                mListener.onSaveReferralResponse("Success");
                            } else {
                                mListener.onSaveReferralResponse("Failure");
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ReferralLog("Error: saveReferral:: " + error.getMessage());

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ReferralLog("Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    ReferralLog("AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    ReferralLog("ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    ReferralLog("NetworkError. Try again");
                } else if (error instanceof ParseError) {
                    ReferralLog("ParseError. Try again");
                }
                mListener.onSaveReferralResponse("Failure");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> params = new HashMap<>();

                params.put("referral_code", strReferralCode);
                params.put("device_id", referralInstance.strDeviceId);
                params.put("package_id", strPackageId);
                params.put("points", strPoints);

                ReferralLog("---- saveReferral called ------");
                ReferralLog("device_id : " + referralInstance.strDeviceId);
                ReferralLog("referral_code : " + strReferralCode);
                ReferralLog("package_id : " + strPackageId);
                ReferralLog("points : " + strPoints);

                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));// 30 sec timeout, 3 retries, backoff multiplier 1
        // Adding request to request queue
        addToRequestQueue(jsonObjReq, "json_obj_req_save_referral");
    }

    // A method of updateReferral API
    private void updateReferral(final String strReferralCode, final String strServerId, final UpdateReferralObserver mListener) {

        // Posts the server record id and referral code for one entry from the check response. Its
        // outcome drives the counter and sum in checkReferral.
        String url = referralBaseUrl + "/NZReferral/update";

        ReferralLog(url);

        ReferralLog("ReferralCode :: " + strReferralCode + "  &&  strServerId :: " + strServerId);

        StringRequest jsonObjReq = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        ReferralLog("UpdateReferral:: Response : " + response);

                        try {
                            // A single verification to check if Api response data is either JSONObject or JSONArray
                            Object json = new JSONTokener(response).nextValue();
                            // Only an object reply with a "code" key calls the listener. An array
                            // or an object without "code" leaves that entry silent, so
                            // checkReferral never counts it.
                            if (json instanceof JSONObject) {
                                JSONObject jsonObject = new JSONObject(response);

                                if (jsonObject.has("code")) {
                                    String code = jsonObject.getString("code");
                                    String status = jsonObject.getString("status");

                                    // Case-insensitive string compare, so the code must come back
                                    // as "200" as text or as a number that getString renders the
                                    // same way.
                                    if (code.equalsIgnoreCase("200")) {
                                        mListener.onUpdateReferralResponse("Success");
                                    } else {
                                        ReferralLog("Update Referral issue :: Record already exists");
                                        mListener.onUpdateReferralResponse("Failure");
                                    }
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                ReferralLog("Error: UpdateReferral:: " + error.getMessage());

                if (error instanceof TimeoutError || error instanceof NoConnectionError) {
                    ReferralLog("Network timeout. Try again");
                } else if (error instanceof AuthFailureError) {
                    ReferralLog("AuthFailureError. Try again");
                } else if (error instanceof ServerError) {
                    ReferralLog("ServerError. Try again");
                } else if (error instanceof NetworkError) {
                    ReferralLog("NetworkError. Try again");
                } else if (error instanceof ParseError) {
                    ReferralLog("ParseError. Try again");
                }
                mListener.onUpdateReferralResponse("Failure");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // id is the "id" value the check response gave for this entry.
                params.put("id", strServerId);
                params.put("referral_code", strReferralCode);
                params.put("device_id", referralInstance.strDeviceId);

                ReferralLog("---- updateReferral called ------");
                ReferralLog("serverId : " + strServerId);
                ReferralLog("referral_code : " + strReferralCode);
                ReferralLog("device_id : " + referralInstance.strDeviceId);

                return params;
            }
        };
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 3, 1.0f));// 30 sec timeout, 3 retries, backoff multiplier 1
        // Adding request to request queue
        addToRequestQueue(jsonObjReq, "json_obj_req_update_referral");
    }

    // Logs the full referral link and hands it to the observer
    private void buildLink(final BuildLinkObserver mListener) {

        // getDynamicLink runs twice here but returns the same string, because it depends only on
        // stored settings and the user id. The observer is called synchronously.
        ReferralLog("---------- Full url :: " + getDynamicLink());
        mListener.onBuildLinkCompletedResponse(getDynamicLink());
    }

    // A method which return String of Url to build Link
    private String getDynamicLink() {
        // Same 8-character slice as getReferrerCode, with the same failure on ids shorter than 12
        // characters.
        String referralCode = NAZARASDK.Util.getUserId().substring(4, 12);
        String dLink = "";

        // The "link" parameter carries the encoded store URL with "?referralCode=" and the code
        // appended. apn and utm_source are appended without encoding, so values holding '&' or '='
        // would split into extra parameters.
        if (referralInstance.shareVia.equalsIgnoreCase("whatsapp")) {
            // The nested link, title and message are URL-encoded so their characters stay inside
            // their own parameters.
            dLink = "https://" + referralInstance.linkDomain + "/?link=" + encodeParam(referralInstance.storeUrl + "?referralCode=" + referralCode) + "&apn=" +
                    referralInstance.packageName + "&st=" + encodeParam(referralInstance.referraltitle) + "&sd=" + encodeParam(referralInstance.referralMessage) +
                    "&utm_source=" + referralInstance.utmSrc;
        } else {
            // Same link without the st and sd parameters, so only WhatsApp shares carry the title
            // and message.
            dLink = "https://" + referralInstance.linkDomain + "/?link=" + encodeParam(referralInstance.storeUrl + "?referralCode=" + referralCode) + "&apn=" +
                    referralInstance.packageName + "&utm_source=" + referralInstance.utmSrc;
        }

        return dLink;
    }

    // URL-encodes a single query parameter value
    private static String encodeParam(String value) {
        try {
            // String.valueOf turns null into the text "null", which is then encoded. Java
            // platforms must support UTF-8, so the catch path is not reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    //The request queue getter method. Same as getRequestQueue() of Volley controller
    private RequestQueue getRequestQueue() {

        // Reached only when init ran with referral disabled, or did not run. getCacheDir needs
        // mContext, so init must have set it.
        if (referralInstance.mReferralRequestQueue == null) {
            // Instantiate the cache
            DiskBasedCache cache = new DiskBasedCache(referralInstance.mContext.getCacheDir(), 10 * 1024 * 1024); // 10MB cap

            BasicNetwork network = new BasicNetwork((HttpStack) new HurlStack());

            referralInstance.mReferralRequestQueue = new RequestQueue(cache, network);
            // A RequestQueue built by hand processes nothing until start() is called.
            referralInstance.mReferralRequestQueue.start();
        }
        return referralInstance.mReferralRequestQueue;
    }

    // Lazily creates the shared instance
    public static ReferralManager getInstance() {
        // Created on the first call; later calls return the same object.
        if (referralInstance == null)
            referralInstance = new ReferralManager();
        return referralInstance;
    }

    // Adding request to request queue
    private <T> void addToRequestQueue(Request<T> req, String tag) {
        // set the default tag if tag is empty
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);

        getRequestQueue().add(req);
    }

    // Adding request to request queue
    public <T> void addToRequestQueue(Request<T> req) {
        // always uses the default tag
        req.setTag(TAG);

        getRequestQueue().add(req);
    }

    // Cancelling request in request queue
    public void cancelPendingRequests(Object tag) {
        // Does nothing until a queue exists, so calling it before init is harmless.
        if (referralInstance.mReferralRequestQueue != null) {
            referralInstance.mReferralRequestQueue.cancelAll(tag);
        }
    }

    // A Method which returns the version key from the referral excluded version string ** v2.7;v2.7 **
    private String checkReferralVersion(String localKey) {
        // Walks a semicolon-separated list and returns the entry that equals the app version
        // exactly, case and spaces included. Example: app version "v2.7" with "v2.6;v2.7" fails on
        // "v2.6", moves on to "v2.7", finds no semicolon there and returns it.
        String key_version = null;

        while (localKey != null && !localKey.isEmpty()) {
            ReferralLog("getVersionKey semiColon index " + localKey.indexOf(';') + " localKey " + localKey);

            // The last segment, or a list with no semicolon, decides the result directly, with no
            // further looping.
            if (localKey.indexOf(';') == -1) {
                // For Single Excluded version
                String version = localKey;
                if (NAZARASDK.Util.getAppVersion().equals(version)) {
                    return version;
                } else {
                    return null;
                }
            } else {

                // For Multiple Excluded version
                key_version = localKey.substring(0, localKey.indexOf(';'));
                String version = key_version;
                ReferralLog("getVersionKey key_version " + key_version + " version " + version + " Version " + NAZARASDK.Util.getAppVersion());
                if (NAZARASDK.Util.getAppVersion().equals(version)) {
                    return key_version;
                }
            }
            // Drops the segment just checked. A trailing semicolon leaves an empty string, which
            // ends the loop with null.
            localKey = localKey.substring(localKey.indexOf(';') + 1);
        }
        return null;
    }

    // A method which share link to a specific App
    private void shareToSpecificApp(URL url, String targetPackage) {

        ReferralLog("-------- @@@@@@@@@@@@@@ URL = " + url.toString());
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The message and the link are separated by a newline; a null message is written as
        // "null".
        sendIntent.putExtra(Intent.EXTRA_TEXT, referralInstance.referralMessage + "\n" + url.toString());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, referralInstance.referraltitle);

        // When the target app is installed, the intent goes straight to it; otherwise the system
        // chooser opens with the same text.
        if (GeneralUtil.isAppInstalled(referralInstance.mContext, targetPackage)) {//if the target app is Installed
            sendIntent.setPackage(targetPackage);
            referralInstance.mContext.startActivity(sendIntent);
        } else {
            referralInstance.mContext.startActivity(Intent.createChooser(sendIntent, "Share using"));
        }
    }

    // A Method which share referral link
    public void shareLink() {

        // Posted to the UI thread because it shows a progress bar and starts activities. mContext
        // must have been set by init.
        referralInstance.mContext.runOnUiThread(new Runnable() {
            public void run() {

                // Created here if init ran with referral disabled, since the handler is made only
                // on the enabled path.
                if (referralInstance.mProgressBarHandler == null) {
                    referralInstance.mProgressBarHandler = new ProgressBarHandler(referralInstance.mContext);
                }
                referralInstance.mProgressBarHandler.show();

                buildLink(new BuildLinkObserver() {
                    @Override
                    public void onBuildLinkCompletedResponse(String shortUrl) {
                        try {
                            ReferralLog("-------- @@@@@@@@@@@@@@  onBuildLinkCompletedResponse() called with: shortUrl = [" + shortUrl + "]");
                            // Hidden before the URL is parsed, so a parse failure below cannot
                            // leave the bar showing.
                            referralInstance.mProgressBarHandler.hide();

                            if (!shortUrl.equalsIgnoreCase("Error")) {
                                // The link is parsed as built. A malformed result
                                // throws MalformedURLException, which the catch below absorbs.
                                URL url = new URL(shortUrl);

                                HashMap<String, String> reportData = new HashMap<>();
                                reportData.put("action", "share_click");
                                reportData.put("referrer_code", getReferrerCode());
                                reportData.put("url", url.toString());

                                // Logged before the intent starts, so the event is recorded even
                                // if the share is then cancelled.
                                NAZARASDK.Analytics.TDLogEvent("Referral_Share_Click", reportData);

                                // Reads shareVia from the instance shareLink was called on, while
                                // the message and title come from referralInstance; both are the
                                // same object when getInstance was used.
                                if (shareVia.equalsIgnoreCase("whatsapp")) {//if Whatsapp is to Share
                                    shareToSpecificApp(url, "com.whatsapp");
                                } else if (shareVia.equalsIgnoreCase("twitter")) {//if Twitter is to Share
                                    shareToSpecificApp(url, "com.twitter.android");
                                } else if (shareVia.equalsIgnoreCase("sms")) {//if SMS is to Share
                                    shareToSpecificApp(url, "com.android.mms");
                                } else if (shareVia.equalsIgnoreCase("facebook")) {//if Facebook is to Share
                                    shareToSpecificApp(url, "com.facebook.katana");
                                } else {//Show bottom sheet to user to share
                                    // Any other shareVia value, an empty one included, opens the
                                    // system chooser without a target package.
                                    Intent sendIntent = new Intent();

                                    sendIntent.setAction(Intent.ACTION_SEND);
                                    sendIntent.setType("text/plain");
                                    sendIntent.putExtra(Intent.EXTRA_TEXT, referralInstance.referralMessage + "\n" + url.toString());
                                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, referralInstance.referraltitle);
                                    referralInstance.mContext.startActivity(Intent.createChooser(sendIntent, "Share using"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    //A Method which Reset total earned points
    public void resetReferralPoints(){
        // Clears only the sum; the static counter keeps its value, and that still affects when the
        // next check reports success.
        totalPointsToGive = 0;
    }
}
