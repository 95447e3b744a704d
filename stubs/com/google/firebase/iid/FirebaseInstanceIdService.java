package com.google.firebase.iid;

import android.content.Intent;

import com.google.firebase.messaging.EnhancedIntentService;

/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceIdService. Firebase starts the app's
 * subclass (declared with the action com.google.firebase.INSTANCE_ID_EVENT) when the token is
 * issued or changes; onTokenRefresh then runs on a background thread and the service stops itself.
 */
public class FirebaseInstanceIdService extends EnhancedIntentService {

    public static final String ACTION_INSTANCE_ID_EVENT = "com.google.firebase.INSTANCE_ID_EVENT";

    @Override
    public void handleIntent(Intent intent) {
        onTokenRefresh();
    }

    public void onTokenRefresh() {
    }
}
