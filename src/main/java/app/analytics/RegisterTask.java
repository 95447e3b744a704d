package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

class RegisterTask extends TaskBase {

    public RegisterTask(Context context) {
        super(context);
    }

    @Override
    public void run() {
        try {
            if (AnalyticsReporter.isNetworkConnected(context)) {
                if (TextUtils.isEmpty(AgentConfig.getInstance().userId)) {
                    Logger.log("register user");
                    AnalyticsReporter.registerUser(context, new ServerCallback() {
                        @Override
                        public void onResponse(int statuscode, JSONObject response) {
                            String status = "failed to init PAgent";
                            Logger.log("ServerResponse:-----------" + response);
                            Logger.log("ServerStatuscode:--------" + statuscode);

                            if (statuscode == 0) {
                                if (response.optBoolean("success")) {
                                    String userId = response.optString("userId");
                                    if (TextUtils.isEmpty(userId)) {
                                        return;
                                    }
                                    AgentConfig.getInstance().userId = userId;
                                    DataStore.getInstance().save(AgentConfig.getInstance());
                                    status = "PAgent initialized userId = " + userId;
                                }
                            } else {
                                status = "failed to init PAgent due to status code";
                            }

                            Logger.log(status);
                        }
                    });
                }
            } else {
                Logger.logWarning("network unavailable");
            }
        } catch (Exception e) {
            Logger.log("Register_Exception" + e.getMessage());
        }
    }
}
