/*
 * Sets up Facebook app-event logging and forwards named events with string parameters to it. The
 * static init stores the application, records the enable flag with the SDK, starts the Facebook
 * SDK, creates the shared logger and logs an app-activation event. logEvent is reached through the
 * singleton and reuses that static logger. Both methods print any Exception and do not rethrow it.
 */
package in.co.cc.nsdk;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

public class FB_NSDK {
    private static Application mApplication;
    private static FB_NSDK instance;
    private static AppEventsLogger logger;

    public FB_NSDK() {
    }

    public static FB_NSDK getInstance() {
        if (instance == null) {
            instance = new FB_NSDK();
        }
        return instance;
    }

    public static void init(Application mApplication, boolean facebook_enable) {

        try {

            FB_NSDK.mApplication = mApplication;
            NAZARASDK.FBSDK.setFBEnable(facebook_enable);

            FacebookSdk.sdkInitialize(mApplication.getApplicationContext());
            logger = AppEventsLogger.newLogger(mApplication);
            AppEventsLogger.activateApp(mApplication);

            logger.logEvent(AppEventsConstants.EVENT_NAME_ACTIVATED_APP);
            FacebookSdk.setIsDebugEnabled(true);
            FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        } catch (Exception e) {

            NLog.e("FB_NSDK : Exception in facebook");
            e.printStackTrace();
        }

    }

    public void logEvent(String event, HashMap<String, String> mHashMap) {

        try {

            Bundle params = new Bundle();

            if (mHashMap != null) {
                for (Map.Entry<String, String> entry : mHashMap.entrySet()) {
                    // Spaces in keys become underscores, so "level up" becomes "level_up". A null
                    // map yields an empty Bundle.
                    params.putString(entry.getKey().replaceAll(" ", "_"), entry.getValue());
                }
            }

            if (logger != null) {
                NLog.e("FB_NSDK : Logging event via Facebook.....logger not null");
                logger.logEvent(event, params);
            } else {
                NLog.e("FB_NSDK : Logging event via Facebook.....logger is null");
                // Builds a logger on demand when init did not create one. It relies on the
                // application that init stored.
                logger = AppEventsLogger.newLogger(mApplication);
                logger.logEvent(event, params);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
