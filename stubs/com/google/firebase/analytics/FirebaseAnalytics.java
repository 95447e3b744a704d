/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics): one instance per
 * process that keeps the user id and user properties and writes each logged event to logcat
 * (tag "FA"), where the real SDK would batch them for upload.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseAnalytics {

    private static FirebaseAnalytics instance;

    private String userId;
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i("FA", "Logging event: name=" + name + ", params=" + params + ", userId=" + userId);
    }

    public void setUserId(String id) {
        userId = id;
    }

    /**
     * Kept but never logged here; Firebase attaches user properties to events.
     */
    public void setUserProperty(String name, String value) {
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }
}
