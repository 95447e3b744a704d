package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

class Session {

    public long startTime = 0;
    public String date = "";
    public String time = "";
    public int duration = 0;

    public long endTime = 0;
    public long lastUpdate = 0;


    JSONObject toJson() {
        JSONObject jsonSession = new JSONObject();

        try {
            jsonSession.put("date", date);
            jsonSession.put("time", time);
            jsonSession.put("duration", duration);
        } catch (JSONException e) {
            Logger.logError("fail to create jsonSession", e);
        }

        return jsonSession;
    }
}
