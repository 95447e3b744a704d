package app.analytics;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Referrer {
    public String source = "";
    public String medium = "";
    public String term = "";
    public String content = "";
    public String campaign = "";
    public String anid = "";
    public String packageName = "";
    public String className = "";
    public String dataUrl = "";
    public String dlp = "";

    public Referrer(String referrer) {
        if (referrer == null) {
            return;
        }

        try {
            Map<String, String> parameters = AnalyticsReporter.parseQuery(referrer);
            Logger.log("pepper_Referrer_param---" + parameters);
            if (parameters.get("utm_source") != null) {
                source = parameters.get("utm_source");
            }
            if (parameters.get("utm_medium") != null) {
                medium = parameters.get("utm_medium");
            }
            if (parameters.get("utm_term") != null) {
                term = parameters.get("utm_term");
            }
            if (parameters.get("utm_content") != null) {
                content = parameters.get("utm_content");
            }
            if (parameters.get("utm_campaign") != null) {
                campaign = parameters.get("utm_campaign");
            }
            if (parameters.get("anid") != null) {
                anid = parameters.get("anid");
            }

            if(parameters.get("pkgName") != null) {
                packageName = parameters.get("pkgName");
            }

            if(parameters.get("className") != null) {
                className = parameters.get("className");
            }

            if(parameters.get("dataUrl") != null) {
                dataUrl = parameters.get("dataUrl");
            }

            if(parameters.get("dlp") != null) {
                dlp = parameters.get("dlp");
            }
        } catch (Exception e) {
            Logger.logError("failed to parse referrer", e);
        }
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("utm_source", source);
            json.put("utm_medium", medium);
            json.put("utm_term", term);
            json.put("utm_content", content);
            json.put("utm_campaign", campaign);
            json.put("anid", anid);
        } catch (JSONException e) {
            Logger.logError("failed to create json", e);
        }
        return json;
    }
}
