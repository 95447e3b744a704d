package app.analytics;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class LogUploadTask extends TaskBase {


    public LogUploadTask(Context context) {
        super(context);
    }

    private void processSetDirective(JSONObject result) {
        try {
            if (result.has("set")) {

                Logger.log("found set directive ");

                JSONArray setDirectives = result.getJSONArray("set");

                if (setDirectives.length() > 0) {

                    for (int i = 0; i < setDirectives.length(); i++) {

                        String directive = setDirectives.getString(i);
                        Logger.log(directive);
                        String[] keyval = directive.split("=");
                        if (keyval.length == 2) {

                            if ("log_upload_url".equals(keyval[0])) {

                                Logger.log("update log_upload_url to " + keyval[1]);
                                AgentConfig.getInstance().logUrl = keyval[1];
                                DataStore.getInstance().save(AgentConfig.getInstance());
                            }

                            if("blockEvent".equals(keyval[0])){

                                Logger.log("update block event to" +keyval[1]);
                                String blockEvents = keyval[1];
                                String[] blockEventArray = blockEvents.split(",");
                                
                                for (int j = 0; j<blockEventArray.length; j++){
                                    
                                    if(!AgentConfig.getInstance().blockedEvents.contains(blockEventArray[j].trim())) {
                                        AgentConfig.getInstance().blockedEvents.add(blockEventArray[j].trim());
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

            Logger.logError("fail to process set directive", e);
        }
    }

    @Override
    public void run() {
        synchronized (this) {

            try {
                if (AnalyticsReporter.isNetworkConnected(context)) {

                    if (!TextUtils.isEmpty(AgentConfig.getInstance().userId)) {
                        final List<EventInfo> events = DataStore.getInstance().getEvents();
                        List<EventInfo> immediateEvents = DataStore.getInstance().getImmediateEvents();
                        final List<EventInfo> allEvents = new ArrayList<EventInfo>();
                        allEvents.addAll(events);
                        allEvents.addAll(immediateEvents);

                        final List<Session> sessions = DataStore.getInstance().getSessions();
                        final List<UserInfo> users = DataStore.getInstance().getUsers();
                        final List<DeviceInfo> device = DataStore.getInstance().getDevices();

                        if (!allEvents.isEmpty() || !sessions.isEmpty() || !users.isEmpty() || !device.isEmpty()) {
                            AnalyticsReporter.uploadEventLog(context, sessions, allEvents, null, null, new ServerCallback() {

                                @Override
                                public void onResponse(int statuscode, JSONObject response) {
                                    Logger.log("ULTServerResponse:-----------" + response);
                                    Logger.log("ULTServerStatuscode:--------" + statuscode);

                                    if (response.optBoolean("success")) {
                                        DataStore.getInstance().removeEvents(allEvents);
                                        DataStore.getInstance().removeSessions(sessions);
                                        DataStore.getInstance().removeUsers(users);
                                        DataStore.getInstance().removeDevices(device);
                                        DataStore.getInstance().clearSentCache();
                                        Logger.log("log uploaded");
                                        processSetDirective(response);
                                    } else {
                                        Logger.log("upload log failed");
                                    }
                                }
                            });
                        }
                    } else {
                        if (TransactionService.getInstance(context, 10).isReferrerReceived()) {
                            TransactionService.getInstance(context, 10).handleAction("com.pepper.android.ACTION_REGISTER_USER");
                            Logger.logWarning("PAgent didn't initialized, try to register again.");
                        }
                    }
                } else {
                    Logger.logWarning("network unavailable");
                }

            } catch (Exception e) {
                Logger.log("Upload_log_exception" + e.getMessage());
            }
        }
    }
}
