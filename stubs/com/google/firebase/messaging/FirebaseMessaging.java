package com.google.firebase.messaging;

import android.util.Log;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging: a topic subscription, which the real
 * SDK registers with Firebase's servers, is written to logcat under the tag "FirebaseMessaging".
 */
public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        Log.d(TAG, "Subscribed to topic " + topic);
    }
}
