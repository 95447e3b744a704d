package com.google.firebase.iid;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.google.firebase.FirebaseApp;

import java.security.SecureRandom;

/**
 * Stand-in for Firebase Instance ID's FirebaseInstanceId: the registration token of this app
 * instance. The first time one is needed (on first launch, when FirebaseApp starts) it is issued
 * (the real SDK gets it from Firebase's servers), kept in the app's preferences, and the app's
 * INSTANCE_ID_EVENT service is started so that its onTokenRefresh runs; later calls return it.
 */
public class FirebaseInstanceId {

    private static final String PREFS = "com.google.android.gms.appid";
    private static final String TOKEN = "token";

    private static FirebaseInstanceId instance;
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    /** Throws IllegalStateException, as Firebase does, while the default FirebaseApp doesn't exist. */
    public static synchronized FirebaseInstanceId getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseInstanceId(app);
        }
        return instance;
    }

    public synchronized String getToken() {
        Context context = app.getApplicationContext();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(TOKEN, null);
        // This stub never returns null, unlike Firebase's getToken, which returns null until a
        // token has been issued.
        if (token == null) {
            byte[] bytes = new byte[48];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            prefs.edit().putString(TOKEN, token).commit();

            Intent event = new Intent(FirebaseInstanceIdService.ACTION_INSTANCE_ID_EVENT).setPackage(context.getPackageName());
            ResolveInfo service = context.getPackageManager().resolveService(event, 0);
            if (service != null) {
                context.startService(event.setClassName(service.serviceInfo.packageName, service.serviceInfo.name));
            }
        }
        return token;
    }
}
