// Stand-in for the Facebook Android SDK 4.x com.facebook.appevents.AppEventsLogger: a logger
// bound to the app; each event (name and parameters) is written to logcat under the tag
// "AppEvents", which is where the real SDK's APP_EVENTS logging puts them, since there is no
// Facebook server to send them to.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

import java.util.TreeSet;

public class AppEventsLogger {
    public static final String TAG = "AppEvents";

    private final String packageName;

    private AppEventsLogger(Context context) {
        // the real SDK refuses to log before it is initialised
        FacebookSdk.getApplicationContext();
        this.packageName = context.getPackageName();
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public static void activateApp(Application application) {
        newLogger(application).logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
    }

    public void logEvent(String eventName) {
        logEvent(eventName, null);
    }

    public void logEvent(String eventName, Bundle parameters) {
        StringBuilder text = new StringBuilder("Event ").append(eventName).append(" {");
        if (parameters != null) {
            String sep = "";
            for (String key : new TreeSet<>(parameters.keySet())) {
                text.append(sep).append(key).append('=').append(parameters.get(key));
                sep = ", ";
            }
        }
        text.append("} app ").append(packageName);
        Log.i(TAG, text.toString());
    }
}
