/*
 * Builds an event as a JSONObject. Chained setters store the name, type, action and data, and
 * build() copies only the filled values into a new object. Each build() call makes a fresh
 * JSONObject, so one builder can be built more than once.
 */
package in.co.cc.nsdk.model.event;

import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;

import org.json.JSONObject;

public class EventBuilder {
    private String name;
    private String type;
    private String action;
    private JSONObject data;
    public static EventBuilder getNewInstance() {
        return new EventBuilder();
    }

    public JSONObject build() {
        JSONObject jsonObject = new JSONObject();
        // Null or empty strings and a null data object are skipped, so a builder with nothing set
        // yields {}.
        try {
            if (!TextUtils.isEmpty(name)) jsonObject.put("name", name);
            if (!TextUtils.isEmpty(type)) jsonObject.put("type", type);
            if (!TextUtils.isEmpty(action)) jsonObject.put("action", action);
            if (data != null) jsonObject.put("data", data);
        } catch (Throwable throwable) {
            NLog.e("Unable to construct EventBuilder ");
            throwable.printStackTrace();
        }
        return jsonObject;
    }
    public EventBuilder setAction(String action) {
        this.action = action;
        return this;
    }

    public EventBuilder setData(JSONObject data) {
        this.data = data;
        return this;
    }

    public EventBuilder setName(String name) {
        this.name = name;
        return this;
    }

    public EventBuilder setType(String type) {
        this.type = type;
        return this;
    }
}
