package in.co.cc.nsdk.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.db.MySQLiteHelper;
import in.co.cc.nsdk.managers.TokenManager;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.sync.SyncService;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Sends the SDK's requests through one Volley queue. A request marked persist is written to the
 * offline queue (MySQLiteHelper) and sent by SyncService; any other is sent now and its reply
 * goes to the request's internal observer, or to its onTokenExpired on a 401.
 */
public class VolleyHelper {

    public static int DEFAULT_TIMEOUT_MS = 30000;

    private static final Object TAG = "NSDK_REQUEST";
    private static VolleyHelper sInstance;

    private final Context mContext;
    private RequestQueue mRequestQueue;

    private VolleyHelper(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized VolleyHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VolleyHelper(context);
        }
        return sInstance;
    }

    private synchronized RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(mContext);
        }
        return mRequestQueue;
    }

    public void networkCall(final CommonRequest commonRequest) {
        if (commonRequest == null || commonRequest.getUrl() == null) {
            NLog.e("networkCall: request or url is null");
            return;
        }
        if (commonRequest.isPersist()) {
            if (MySQLiteHelper.getInstance(mContext).insertCommonRequest(commonRequest)) {
                NLog.d("Request queued " + commonRequest.getId());
                SyncService.startService(mContext);
            }
            return;
        }

        NLog.d("Request " + commonRequest.getUrl());
        final int[] statusCode = {0};
        StringRequest request = new StringRequest(commonRequest.getRequestType(), commonRequest.getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        deliver(commonRequest, true, statusCode[0], response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NetworkResponse networkResponse = error.networkResponse;
                int code = networkResponse != null ? networkResponse.statusCode : 0;
                String body = networkResponse != null && networkResponse.data != null
                        ? new String(networkResponse.data, StandardCharsets.UTF_8) : String.valueOf(error);
                if (code == 401 && commonRequest.getInternalObserver() instanceof NetworkObserver) {
                    NLog.d("Access token expired for " + commonRequest.getUrl());
                    ((NetworkObserver) commonRequest.getInternalObserver()).onTokenExpired(commonRequest);
                    return;
                }
                deliver(commonRequest, false, code, body);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                if (commonRequest.getHeaders() != null)
                    headers.putAll(commonRequest.getHeaders());
                // A replayed or queued request carries the token it was built with: send the current one.
                if (headers.containsKey("Authorization"))
                    headers.put("Authorization", "Basic " + PreferenceUtils.getAccessToken(mContext));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return commonRequest.getParam();
            }

            @Override
            public String getBodyContentType() {
                if (commonRequest.getJsonData() != null)
                    return "application/json; charset=utf-8";
                return super.getBodyContentType();
            }

            @Override
            public byte[] getBody() throws AuthFailureError {
                if (commonRequest.getJsonData() != null)
                    return commonRequest.getJsonData().toString().getBytes(StandardCharsets.UTF_8);
                return super.getBody();
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                statusCode[0] = response.statusCode;
                String parsed;
                try {
                    parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
                } catch (UnsupportedEncodingException e) {
                    parsed = new String(response.data);
                }
                return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
            }
        };
        request.setShouldCache(false);
        request.setTag(TAG);
        request.setRetryPolicy(new DefaultRetryPolicy(DEFAULT_TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    private void deliver(CommonRequest commonRequest, boolean success, int code, String body) {
        if (success && NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId().equals(commonRequest.getApiIndex()))
            saveRefreshedTokens(body);
        BaseObserver internal = commonRequest.getInternalObserver();
        if (internal instanceof NetworkObserver) {
            ((NetworkObserver) internal).onApiResponse(success, code, body, commonRequest.getApiIndex(), commonRequest.getExternalObserver());
        } else {
            NLog.e("No network observer for " + commonRequest.getUrl() + " (" + code + ")");
        }
    }

    /**
     * The refresh reply holds the new tokens as {"token":{"access_token":..,"refresh_token":..}}.
     */
    private void saveRefreshedTokens(String body) {
        try {
            JSONObject token = new JSONObject(body).getJSONObject("token");
            HashMap<String, String> tokens = new HashMap<>();
            tokens.put("access_token", token.getString("access_token"));
            if (token.has("refresh_token"))
                tokens.put("refresh_token", token.getString("refresh_token"));
            TokenManager.getsInstance(mContext).updateTokens(tokens);
        } catch (Exception e) {
            NLog.e("Unable to read the refreshed token " + e.getMessage());
        }
    }

    public void destroyAllRequests() {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(TAG);
        }
    }
}
