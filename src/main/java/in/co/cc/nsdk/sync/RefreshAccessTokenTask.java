/*
 * Gets a fresh access token and then replays a request that failed because its token expired.
 * refreshAccessToken creates a one-shot instance that holds the pending request. execute POSTs the
 * stored refresh token to the refresh endpoint, with this object as the internal observer.
 * onApiResponse then either resends the pending request or reports the failure to that request's
 * own internal observer.
 */
package in.co.cc.nsdk.sync;

import android.content.Context;

import in.co.cc.nsdk.constants.NetworkConstants;
import in.co.cc.nsdk.network.CommonRequest;
import in.co.cc.nsdk.network.NetworkHelper;
import in.co.cc.nsdk.network.VolleyHelper;
import in.co.cc.nsdk.network.observers.BaseObserver;
import in.co.cc.nsdk.network.observers.NetworkObserver;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.PreferenceUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshAccessTokenTask implements NetworkObserver{
    Context context;
    /**
     * The request to replay. It is resent as it stands, keeping its own observers and api index.
     */
    final CommonRequest pendingRequest;
    private RefreshAccessTokenTask(Context context, CommonRequest pendingRequest) {
        this.context = context;
        this.pendingRequest = pendingRequest;
    }

    public static void refreshAccessToken(Context context, CommonRequest pendingRequest) {
        new RefreshAccessTokenTask(context, pendingRequest).execute();
    }

    public void execute() {
        String url = NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getUrl();
        url = NetworkConstants.BASE_URL + url;
        CommonRequest commonRequest = new CommonRequest();
        commonRequest.setUrl(url);
        commonRequest.setHeaders(NetworkHelper.getGenericHeader(context));
        // Both the id and the api index are the refresh endpoint's id.
        commonRequest.setId(NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId());
        commonRequest.setApiIndex(NetworkConstants.URL.REFRESH_ACCESS_TOKEN.getId());
        // 1 = POST
        commonRequest.setRequestType(1);
        String refreshToken = PreferenceUtils.getRefreshToken(context);
        JSONObject body = new JSONObject();
        try {
            // With no stored refresh token the body goes out as an empty JSON object.
            if(refreshToken!=null)
                body.put("refresh_token",refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        commonRequest.setJsonData(body);
        commonRequest.setInternalObserver(this);
        VolleyHelper.getInstance(context).networkCall(commonRequest);
    }

    @Override
    public void onApiResponse(boolean status, int responseCode, String apiResponse, String apiIndex,
                              BaseObserver observer) {
        // On success the pending request is sent again with its existing observers, so its result
        // reaches whoever issued it.
        if(status) {
            VolleyHelper.getInstance(context).networkCall(pendingRequest);
        } else {
            // On failure the pending request's observer gets a false status with the refresh
            // call's response code and body. It also receives the pending request's api index and
            // external observer, so it treats the failure as its own request's result.
            if(pendingRequest.getInternalObserver() instanceof NetworkObserver) {
                ((NetworkObserver)pendingRequest.getInternalObserver()).onApiResponse(false, responseCode, apiResponse, pendingRequest.getApiIndex(), pendingRequest.getExternalObserver());
            } else {
                if (pendingRequest.getInternalObserver()!=null)
                    NLog.e("Observer is not NetworkObserver");
                else
                    NLog.e("Observer is null");
            }
        }
    }

    /**
     * Left empty, so an expired-token signal on the refresh call itself starts no further refresh.
     */
    @Override
    public void onTokenExpired(CommonRequest commonRequest) {
        //Do nothing
    }
}
