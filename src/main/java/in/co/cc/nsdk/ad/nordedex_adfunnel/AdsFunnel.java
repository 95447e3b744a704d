/*
 * Builds analytics events for the ad, crash, cross-promo, exit-ad, force-update and rate-app
 * flows, stamps each with the lifetime session number and passes it to the SDK's analytics
 * TDLogEvent under a fixed event name. adShownOnPriority fills one reusable map and sends it
 * through TDLogEvent, which also adds the user id and an online/offline connection value. The
 * caller's maps are changed in place, and a null map is ignored.
 */
package in.co.cc.nsdk.ad.nordedex_adfunnel;

import android.app.Activity;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.payload.AppConstants;
import in.co.cc.nsdk.utils.NLog;
import in.co.cc.nsdk.utils.NetworkUtil;

import java.util.HashMap;

public class AdsFunnel {

    private static AdsFunnel sInstance;

    /**
     * Ad type codes checked in adShownOnPriority: 0 becomes "Interstitial", 1 becomes "Video", and
     * any other value leaves "Ad type" unset.
     */
    public final int TYPE_INTERSTITIAL = 0;
    public final int TYPE_VIDEO = 1;

    /**
     * Shared by all adShownOnPriority calls and cleared at the start of each one, so keys from the
     * previous event do not carry over.
     */
    private HashMap<String, String> param;

    public AdsFunnel() {
        param = new HashMap<String, String>();
    }

    private void MyLog(String message) {
        NLog.e(AppConstants.APPTAG + " :: AdsFunnel" + message);
    }

    public static AdsFunnel getInstance() {
        if (sInstance == null) {
            sInstance = new AdsFunnel();
        }
        return sInstance;
    }

    public void TDLogEvent(HashMap<String, String> paramEvent) {
        if (paramEvent == null) return;

        paramEvent.put("user_id", NAZARASDK.Util.getUserId());
        paramEvent.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        Activity mActivity = NAZARASDK.mActivity;
        // Connection is "online" only when an activity is set and the network check passes; with
        // no activity the event counts as offline.
        if (mActivity != null && NetworkUtil.isConnected(mActivity)) {
            paramEvent.put("connection", "online");
        } else {
            paramEvent.put("connection", "offline");
        }
        NAZARASDK.Analytics.TDLogEvent("nordedex_ads_funnel", paramEvent);
    }

    public void adShownOnPriority(String mediation, String Priorities, int adType) {
        param.clear();
        param.put("Ad Network", mediation);
        param.put("Action", "exit_ads");
        param.put("Priorities", Priorities);
        param.put("Available", "true");

        // Example: adShownOnPriority("net", "1,2", 1) skips this branch and logs Ad type "Video",
        // with Action "exit_ads" and Available "true".
        if (adType == sInstance.TYPE_INTERSTITIAL) {
            param.put("Ad type", "Interstitial");
        } else if (adType == AdsFunnel.getInstance().TYPE_VIDEO) {
            param.put("Ad type", "Video");
        }
        AdsFunnel.getInstance().TDLogEvent(param);
    }

    public void crashReport(HashMap<String, String> paramEvent) {
        if (paramEvent == null) return;
        paramEvent.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");

        NAZARASDK.Analytics.TDLogEvent("crash_report", paramEvent);
    }

    public void crossPromoEvent(HashMap<String, String> paramEvent) {
        if (paramEvent == null) {
            return;
        }
        paramEvent.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("nz_crosspromo", paramEvent);
    }

    public void exitAdsLogEvent(HashMap<String, String> paramEvent) {
        if (paramEvent == null) {
            return;
        }
        paramEvent.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("exit_ads", paramEvent);
    }

    public void forceUpdateEvent(HashMap<String, String> paramEvent) {
        if (paramEvent == null) {
            return;
        }
        paramEvent.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("force_update", paramEvent);
    }

    public void rateusEvent(HashMap<String, String> paramEvent) {
        if (paramEvent == null) {
            return;
        }
        paramEvent.put("lifetime_session", NAZARASDK.Util.getLifeTimeSessionNumber() + "");
        NAZARASDK.Analytics.TDLogEvent("rate_app", paramEvent);
    }
}
