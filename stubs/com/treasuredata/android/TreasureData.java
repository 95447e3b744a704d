/*
 * Stand-in for the TreasureData Android client (com.treasuredata.android.TreasureData): keeps the
 * events added to any client for the process, writing each to logcat (tag "TreasureData"), and on
 * uploadEvents logs how many it holds and drops them, where the real client would send them to
 * TreasureData.
 */
package com.treasuredata.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreasureData {

    /** Events not uploaded yet, whichever client added them: the real one keeps them on the device. */
    private static List<String> events;

    /**
     * The API key is ignored here; the real client uses it to upload events.
     */
    public TreasureData(Context context, String apiKey) {
    }

    public void addEvent(String database, String table, Map<String, Object> record) {
        String event = database + "." + table + " " + record;
        synchronized (TreasureData.class) {
            if (events == null) events = new ArrayList<>();
            events.add(event);
        }
        Log.i("TreasureData", "Added event: " + event);
    }

    public void uploadEvents() {
        synchronized (TreasureData.class) {
            if (events != null && !events.isEmpty()) {
                Log.i("TreasureData", "Uploaded " + events.size() + " events");
                events.clear();
            }
        }
    }
}
