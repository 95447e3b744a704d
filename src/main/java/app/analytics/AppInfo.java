/*
 * Builds the application block of a payload from this object's key, version and channel, plus the
 * install source and time from AgentConfig and a fixed SDK version string.
 */
package app.analytics;

import org.json.JSONException;
import org.json.JSONObject;

class AppInfo {

	String key = "";
	String version = "";
	String channel = "";

	JSONObject toJson(){ 
		JSONObject jsonApplication = new JSONObject();

		try{
			jsonApplication.put("key", key);
			jsonApplication.put("version", version);
			jsonApplication.put("channel", channel);
			jsonApplication.put("sdkVersion", "3.2.10");
			jsonApplication.put("installSource",AgentConfig.getInstance().installSource);
			jsonApplication.put("installTime",AgentConfig.getInstance().installTime);

		} catch(JSONException e) {	
			Logger.logException("fail to create jsonApplication", e);
		}

		return jsonApplication;
	}
}
