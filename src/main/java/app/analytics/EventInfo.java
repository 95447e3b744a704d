package app.analytics;

import org.json.JSONObject;

/**
 * One logged event: its name and the JSON that is uploaded for it.
 */
class EventInfo {
    String eventName;
    private final JSONObject json;

    EventInfo(String eventName, JSONObject json) {
        this.eventName = eventName;
        this.json = json;
    }

    /**
     * Returns the held object itself, so changes to it show in the event.
     */
    JSONObject toJson() {
        return json;
    }
}
