package com.tellalin.sdk.net;

import android.content.Context;

import com.tellalin.sdk.AdConfig;
import com.tellalin.sdk.AdManager;
import com.tellalin.sdk.adnetworks.AdNetwork;
import com.tellalin.sdk.debugging.Logger;
import com.tellalin.sdk.models.Store;
import com.tellalin.sdk.models.adcampaign.AdCampaign;
import com.tellalin.sdk.utils.AppUtils;
import com.tellalin.sdk.utils.DisplayUtils;

import org.json.JSONObject;

/** Asks the ad server for a campaign for one ad config; answers on the main thread. */
public class CampaignRequest {
    public interface CampaignRequestListener {
        void onCampaignFailed(String message);

        void onCampaignReceived(Object campaign);
    }

    private final Context context;
    private final AdNetwork network;
    private final AdConfig config;
    private final CampaignRequestListener listener;

    public CampaignRequest(Context context, AdNetwork network, AdConfig config, CampaignRequestListener listener) {
        this.context = context.getApplicationContext();
        this.network = network;
        this.config = config;
        this.listener = listener;
    }

    /**
     * The network name is "" when there is no network or no network info.
     */
    JSONObject body() throws Exception {
        AdManager manager = AdManager.getInstance();
        return new JSONObject()
                .put("appId", manager.getApplicationId())
                .put("securityKey", manager.getSecurityKey())
                .put("thirdPartyUserId", manager.getThirdPartyUserId())
                .put("adId", Store.getInstance(context).getAdId())
                .put("limitAdTracking", Store.getInstance(context).isAdTrackingLimited())
                .put("gdprApplicable", manager.getDataAccessConsent().isGDPRApplicable())
                .put("gdprConsent", manager.getDataAccessConsent().isGDPRConsentAvailable())
                .put("network", network == null || network.getAdNetworkInfo() == null ? "" : network.getAdNetworkInfo().getName())
                .put("screenName", config.screenName)
                .put("rewarded", config.isRewarded)
                .put("format", String.valueOf(config.adFormat))
                .put("outStream", config.outStreamVideoType.getValue())
                .put("width", config.sWidth)
                .put("height", config.sHeight)
                .put("igaType", config.igaType)
                .put("connection", AppUtils.getNetworkName(context))
                .put("deviceType", AppUtils.getDeviceType(context))
                .put("screen", AppUtils.getScreenResolution());
    }

    public void execute() {
        DisplayUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
                String failure;
                try {
                    AdServer.Response response = AdServer.exchange(AdServer.BASE_URL + "/v1/campaign", body().toString());
                    // Only 200 yields a campaign. It is parsed here in the background, so bad JSON
                    // becomes a failure, not a crash on the main thread.
                    if (response.code == 200) {
                        final AdCampaign campaign = new AdCampaign(new JSONObject(response.text()));
                        AdServer.onMain(new Runnable() {
                            @Override
                            public void run() {
                                listener.onCampaignReceived(campaign);
                            }
                        });
                        return;
                    }
                    // 204 and 404 mean no campaign for this config. Any other code, including
                    // other 2xx, is reported with its number.
                    failure = response.code == 204 || response.code == 404
                            ? "no campaign for " + config.toStringForLog()
                            : "campaign request failed with " + response.code;
                } catch (Throwable t) {
                    Logger.printStackTrace("campaign request failed", t);
                    // getMessage may be null, which gives the text "campaign request failed:
                    // null".
                    failure = "campaign request failed: " + t.getMessage();
                }
                // Every path ends in exactly one listener call on the main thread.
                final String message = failure;
                AdServer.onMain(new Runnable() {
                    @Override
                    public void run() {
                        listener.onCampaignFailed(message);
                    }
                });
            }
        });
    }
}
