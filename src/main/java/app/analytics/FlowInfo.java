package app.analytics;

import org.json.JSONObject;

/**
 * One recorded flow, uploaded as its JSON.
 */
class FlowInfo {
    JSONObject flowJson;

    /**
     * The given object is held as is, not copied.
     */
    FlowInfo(JSONObject flowJson) {
        this.flowJson = flowJson;
    }
}
