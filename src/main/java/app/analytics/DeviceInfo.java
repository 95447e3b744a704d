package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

class DeviceInfo {
    String model = "";
    String manufacturer = "";
    String platform = "";
    String osVersion = "";
    int screenWidth = 0;
    int screenHeight = 0;
    String language = "";
    String mobileCountryCode = "";
    String mobileNetworkCode = "";
    String networkType = "";

    JSONObject toJson() {
        JSONObject jsonDevice = new JSONObject();
        try {
            jsonDevice.put("model", model);
            jsonDevice.put("manufacturer", manufacturer);
            jsonDevice.put("platform", platform);
            jsonDevice.put("osVersion", osVersion);
            jsonDevice.put("screenWidth", screenWidth);
            jsonDevice.put("screenHeight", screenHeight);
            jsonDevice.put("language", language);
            jsonDevice.put("mcc", mobileCountryCode);
            jsonDevice.put("mnc", mobileNetworkCode);
            jsonDevice.put("networkType", networkType);
        } catch (JSONException e) {
            Logger.logError("fail to create jsonDevice", e);
        }
        return jsonDevice;
    }
}
