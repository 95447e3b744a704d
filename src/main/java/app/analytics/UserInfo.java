package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

class UserInfo {

    public String userId = "";
    public String idfa = "";
    public String advertisingId = "";
    public String deviceId = "";
    public String imei = "";

    JSONObject toJson() {
        JSONObject jsonUser = new JSONObject();

        try {
            jsonUser.put("id", userId);
            jsonUser.put("idfa", idfa);
            jsonUser.put("advertisingId", advertisingId);
            jsonUser.put("deviceId", deviceId);
            jsonUser.put("imei", imei);
        } catch (JSONException e) {
            Logger.logError("fail to create jsonUser", e);
        }

        return jsonUser;
    }
}
