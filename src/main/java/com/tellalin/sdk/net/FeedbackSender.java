package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.FeedbackRequest;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.utils.DisplayUtils;

import org.json.JSONObject;

/** Posts a user's report about an ad to the ad server. */
public class FeedbackSender {
    private final Context context;
    private final FeedbackRequest request;

    public FeedbackSender(Context context, FeedbackRequest request) {
        this.context = context.getApplicationContext();
        this.request = request;
    }

    /**
     * Fire and forget: any status is accepted, the result is only logged and nothing is retried.
     */
    public void send() {
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // put replaces appId or adId if toJson already had them.
                    JSONObject body = request.toJson()
                            .put("appId", AdManager.getInstance().getApplicationId())
                            .put("adId", Store.getInstance(context).getAdId());
                    AdServer.Response response = AdServer.exchange(AdServer.BASE_URL + "/v1/feedback", body.toString());
                    Logger.d("feedback sent: " + response.code);
                } catch (Throwable t) {
                    Logger.printStackTrace("feedback not sent", t);
                }
            }
        });
    }
}
