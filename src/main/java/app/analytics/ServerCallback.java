package app.analytics;

import org.json.JSONObject;

public interface ServerCallback {

    public void onResponse(int statuscode, JSONObject response);
}
