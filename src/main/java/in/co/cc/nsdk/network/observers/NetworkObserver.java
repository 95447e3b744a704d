package in.co.cc.nsdk.network.observers;

import in.co.cc.nsdk.network.CommonRequest;

public interface NetworkObserver extends BaseObserver {
    /**
     * Gets every API reply with its response code and apiIndex, plus the observer the caller
     * passed, so the reply can be routed on to it.
     */
    void onApiResponse(boolean status, int responseCode, String apiResponse, String apiIndex, BaseObserver observer);

    /**
     * Gets back the request that met an expired token.
     */
    void onTokenExpired(CommonRequest commonRequest);
}
