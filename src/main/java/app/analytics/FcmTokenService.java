/*
 * Receives refreshed messaging tokens, stores them in AgentConfig, persists them, and then sends
 * the token with the user id and app key to the server. If the user id, app key or stored token is
 * still empty, or the server does not report success, another attempt is scheduled 30 seconds
 * later on a new Timer. Retries continue at that interval while these conditions hold.
 */
package app.analytics;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class FcmTokenService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        AgentConfig.getInstance().fcmToken = FirebaseInstanceId.getInstance().getToken();
        Logger.log("onTokenRefresh Refreshed token");
        AgentConfig.getInstance().tokenUpdated = true;
        DataStore.getInstance().save(AgentConfig.getInstance());
        sendRegistrationToServer(AgentConfig.getInstance().fcmToken);
    }

    /**
     * The emptiness check reads the stored token from AgentConfig, while the request body uses the
     * token argument; every caller in this file passes the stored token.
     */
    static void sendRegistrationToServer(String token) {

        try {
            String userId = AgentConfig.getInstance().userId;
            String appKey = AgentConfig.getInstance().appKey;
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(AgentConfig.getInstance().fcmToken)) {
                Logger.log("else---------------------------------------CHKKKKKKKKKKKKKK");
                // Fetches the token again before retrying, because the empty case may be a missing
                // token rather than a missing user id.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        AgentConfig.getInstance().fcmToken = FirebaseInstanceId.getInstance().getToken();
                        Logger.log("onTokenRefresh Refreshed token else case");
                        AgentConfig.getInstance().tokenUpdated = true;
                        DataStore.getInstance().save(AgentConfig.getInstance());
                        sendRegistrationToServer(AgentConfig.getInstance().fcmToken);
                        Logger.log("token upload failed");
                    }
                };
                new Timer().schedule(task, 30000);
            } else {
                final JSONObject json = new JSONObject();
                json.put("user", userId);
                json.put("token", token);
                json.put("appkey", appKey);
                Logger.log("if---------------------------------------CHKKKKKKKKKKKKKK");

                // The upload runs on its own thread, so the caller returns before the upload
                // finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        AnalyticsReporter.uploadFcmToken(json, new ServerCallback() {

                            @Override
                            public void onResponse(int statusCode, JSONObject response) {

                                Logger.log("FIIDServerResponse:-----------" + response);
                                Logger.log("FIIDServerStatuscode:--------" + statusCode);

                                // optBoolean yields false when "success" is absent, so a response
                                // without that key also triggers a retry.
                                if (response.optBoolean("success")) {
                                    Logger.log("FCM Token uploaded");

                                } else {

                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            sendRegistrationToServer(AgentConfig.getInstance().fcmToken);
                                            Logger.log("token upload failed");

                                        }
                                    };
                                    new Timer().schedule(task, 30000);
                                }
                            }

                        });
                    }
                }).start();

            }
        } catch (Exception e) {
            // An exception while building the JSON or starting the thread ends this attempt
            // without scheduling a retry.
            Logger.logException("upload fcm token failed: ", e);
        }
    }

}
