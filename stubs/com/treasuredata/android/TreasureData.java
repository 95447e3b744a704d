/*
 * Stand-in for the TreasureData Android client (com.treasuredata.android.TreasureData): keeps the
 * events added to it, writing each to logcat (tag "TreasureData"), and on uploadEvents logs how
 * many it holds and drops them, where the real client would send them to TreasureData.
 */
package com.treasuredata.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreasureData {

    private final List<String> events = new ArrayList<>();

    public TreasureData(Context context, String apiKey) {
    }

    public synchronized void addEvent(String database, String table, Map<String, Object> record) {
        String event = database + "." + table + " " + record;
        events.add(event);
        Log.i("TreasureData", "Added event: " + event);
    }

    public synchronized void uploadEvents() {
        if (!events.isEmpty()) {
            Log.i("TreasureData", "Uploaded " + events.size() + " events");
            events.clear();
        }
    }
}
