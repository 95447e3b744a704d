package com.google.firebase.messaging;

import android.content.Intent;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService. Firebase starts the app's
 * subclass (declared with the action com.google.firebase.MESSAGING_EVENT) with the message in the
 * intent extras; the message is handed to onMessageReceived on a background thread, or to
 * onDeletedMessages when message_type is "deleted_messages", and the service then stops itself.
 */
public class FirebaseMessagingService extends EnhancedIntentService {

    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";

    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            if ("deleted_messages".equals(intent.getStringExtra("message_type"))) {
                onDeletedMessages();
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }
}
