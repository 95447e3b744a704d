/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common): the default app,
 * created by initializeApp (once per application, that is per process) and returned by
 * getInstance; as on a first launch with the real SDK, creating it has Instance ID issue the
 * app's token. Only the members the project calls.
 */
package com.google.firebase;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseApp {

    public static final String DEFAULT_APP_NAME = "[DEFAULT]";

    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context context) {
        this.applicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Creates the default app once for the application; later calls return it. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application context replaces the default app here; Firebase returns the
        // first default app for the process.
        if (defaultApp == null || defaultApp.applicationContext != application) {
            defaultApp = new FirebaseApp(application);
            Log.i("FirebaseApp", "FirebaseApp initialization successful");
            FirebaseInstanceId.getInstance().getToken();
        }
        return defaultApp;
    }

    /** Throws IllegalStateException, as Firebase does, while the default app doesn't exist. */
    public static synchronized FirebaseApp getInstance() {
        if (defaultApp == null) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process. Make sure to call FirebaseApp.initializeApp(Context) first.");
        }
        return defaultApp;
    }

    public String getName() {
        return DEFAULT_APP_NAME;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
