/*
 * Adapts Firebase Analytics to the SDK's AnalyticsCommon provider contract. init stores the
 * context, copies the SDK and game event flags onto the singleton, and sets up the Firebase app,
 * analytics, auth and the auth listener. It then either hands over the current FCM token or waits
 * for push setup to report one. enableNotification parses a custom-token JSON, records the
 * Firebase user id and, while the stored preference says notifications are off, enables them and
 * triggers the install-referrer report. The sending logEvent overloads attach device and user
 * identifiers and work only once init has set mFirebaseAnalytics.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import in.co.cc.nsdk.managers.FirebaseManager;
import in.co.cc.nsdk.managers.SPManager;
import in.co.cc.nsdk.network.observers.NotificationToggleListener;
import in.co.cc.nsdk.utils.NLog;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseAnalyticsManager extends AnalyticsCommon {
    /**
     * Firebase user id captured in enableNotification; when it is non-empty, logEvent prefers it
     * over any fallback id.
     */
    private String strUserID = null;
    /**
     * Set by init from the SDK wrapper; until then both sending logEvent overloads return at once.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    private static Activity mActivity;
    private static Context mContext;
    public static String TAG = "FIREBASE";

    private static FirebaseAnalyticsManager sInstance;

    /**
     * Written by init from the provider entry and read by NordedexAnalytics to drop SDK-internal
     * events or game events.
     */
    public boolean nsdk_events = true;
    public boolean game_events = true;

    private FirebaseAnalyticsManager() {
    }

    public static FirebaseAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new FirebaseAnalyticsManager();
        }
        return sInstance;
    }

    @Override
    public void enableLog(boolean enable) {
        // TODO: Enable firebase logs
        FirebaseAnalyticsManager.enableLogBeforeInit(enable);
    }

    /**
     * Expects JSON shaped like {"token":{"custom_token":"..."}}; malformed JSON or a missing key
     * raises JSONException, which is printed and ends the method before the user id is stored.
     */
    public void enableNotification(String customToken) {

        try {

            JSONObject json = new JSONObject(customToken);
            String shakecode=json.getJSONObject("token").getString("custom_token");
            NLog.e(TAG+" Custom Token: "+shakecode);
            if (NAZARASDK.FirebaseNSDK.getFirebaseAuth() == null) {
                NLog.e(TAG+"0000  NAZARASDK.FirebaseNSDK.getFirebaseAuth() is null ");

            } else {
                NLog.e(TAG+"1111  NAZARASDK.FirebaseNSDK.getFirebaseAuth() is not null ");
            }

            strUserID = NAZARASDK.FirebaseNSDK.getFirebaseUserId();

            NLog.e(TAG+ "Inside API init response :: After getting token:: Firebase User id :: "+strUserID);

            if (mFirebaseAnalytics != null) {
                mFirebaseAnalytics.setUserId(strUserID);
            }

            // The flag persisted in SPManager makes this a one-time step: once the toggle callback
            // saves true, later calls take the else branch, and if the toggle reports false the
            // next call tries again.
            if (!SPManager.getInstance(mContext).getEnabledNotification()) {

                NLog.e(TAG+" /////////////////////////////////////////// Enabling Notifications |||||||||||||||||||||||||||||");

                NAZARASDK.FirebaseNSDK.enable(new NotificationToggleListener() {

                    @Override
                    public void onNotificationToggle(boolean isEnabled, boolean isStateChanged, String fcmToken) {
                        NLog.e(TAG+" onNotificationToggle() called with: success = [" + isEnabled + "], isEnable = [" + isStateChanged + "], error = [" + fcmToken + "]");

                        SPManager.getInstance(mContext).setEnabledNotification(isEnabled);
                        // The install-referrer report runs after every toggle callback, whether or
                        // not enabling succeeded.
                        NAZARASDK.sdkInstallReferrer();
                    }
                });
            } else {

                NLog.e(TAG+" /////////////////////////////////////////// Already Notifications enabled |||||||||||||||||||||||||||||");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void enableLogBeforeInit(boolean enable) {
    }

    @Override
    public void init(Context context, String apiKey, boolean isDebuggable, boolean eventNSDK, boolean eventGAME) {
        try {

            mContext = context;
            // This writes through sInstance, so it assumes getInstance created the instance; the
            // flags then gate every event in NordedexAnalytics.
            sInstance.nsdk_events = eventNSDK;
            sInstance.game_events = eventGAME;

            // The Firebase app is initialised first so the analytics, token and auth lookups that
            // follow have an app to bind to.
            FirebaseApp.initializeApp(context);
            NAZARASDK.FirebaseNSDK.initFirebaseAnalytics();
            mFirebaseAnalytics = NAZARASDK.FirebaseNSDK.getFirebaseAnalytics();
            String refreshToken = NAZARASDK.FirebaseNSDK.getFCMTokenId();

            NLog.e(TAG + "===== refreshToken :: " + refreshToken);

            NAZARASDK.FirebaseNSDK.initFirebaseAuth(apiKey);

            NAZARASDK.FirebaseNSDK.addAuthStateListener();

            // A non-empty cached FCM token is handed over at once; otherwise push setup starts,
            // and the token is handed over, with the first-call flag set, only when the observer
            // fires.
            if (refreshToken != null && !refreshToken.isEmpty()) {
                System.out.println("-------------------------------------------- refreshToken :: Inside else :: --------------------------------------------");
                NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(refreshToken);
            } else {
                System.out.println("++++++++++++++++++++++++++++++++++++++++ refreshToken :: Inside if :: ++++++++++++++++++++++++++++++++++++++++");
                NAZARASDK.FirebaseNSDK.initFirebasePush(new FCMTokenObserver() {
                    @Override
                    public void onFCMTokenRefreshed(String token) {

                        SPManager.getInstance(context).firstCallSDK(true);

                        NLog.e(TAG + " ------------ $$$$$$$$$$$$$$$$$$$$$$ Current token sending it to NORDEDEX SDK: " + token);

                        NAZARASDK.FirebaseNSDK.setCurrentFirebaseRefreshToken(token);
                    }
                });

            }
        } catch (Throwable e) {
            // Any failure is printed and swallowed; if it happens before mFirebaseAnalytics is
            // set, the field stays null and logging does nothing.
            e.printStackTrace();
        }
    }

    @Override
    public void onStartSession(Activity activity, String packageName, String firebase_key) {
        try {
            // Only the activity is kept; packageName and firebase_key are not used.
            mActivity = activity;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onEndSession(Activity activity, String packageName) {
    }

    /**
     * Adds the Firebase user id, or failing that the id from FirebaseManager, as the user property
     * before logging the event with its date, time and device_id bundle.
     */
    @Override
    public void logEvent(String eventName) {
        if (mFirebaseAnalytics == null) return;

        try {
            Bundle eventProps = new Bundle();
            eventProps.putString("date", NAZARASDK.Util.getCurrentDate());
            eventProps.putString("time", NAZARASDK.Util.getCurrentTime());
            eventProps.putString("device_id", NAZARASDK.Util.getUserId());
            String userId = FirebaseManager.getInstance().getFirebaseUserId();
            // With both ids empty, no user id is set here, so whatever Firebase already holds
            // stays in effect.
            if (strUserID != null && !strUserID.isEmpty()) {
                mFirebaseAnalytics.setUserId(strUserID);           // Sets the user ID property.
                mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);
            } else if (userId != null && !userId.isEmpty()) {
                mFirebaseAnalytics.setUserId(userId);
                mFirebaseAnalytics.setUserProperty("unique_user_id", userId);
            }

            mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
            mFirebaseAnalytics.logEvent(eventName, eventProps);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void logEvent(Map<String, String> param, String... eventName) {
        if (eventName != null) {
            try {
                for (String event : eventName) {
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, String> param) {
        if (mFirebaseAnalytics == null) return;

        Bundle eventProps = new Bundle();
        if (param != null) {
            for (Map.Entry<String, String> entry : param.entrySet()) {

                // Spaces in keys become underscores, so "Ad Network" is sent as "Ad_Network"; if
                // two keys collide after this, the one iterated later wins.
                String key = entry.getKey().replaceAll(" ", "_");
                eventProps.putString(key, entry.getValue());
            }
        }

        // device_id and g_ad_id are put after the caller's entries, so they overwrite any keys of
        // the same name from the map.
        eventProps.putString("device_id", NAZARASDK.Util.getUserId());
        eventProps.putString("g_ad_id", NAZARASDK.Util.getAdvertisingId());

        //get userid from shared preference
        String userId = SPManager.getInstance(mContext).getFirebaseAuthId();

        // Unlike the single-name overload, the fallback id here is the auth id stored in
        // SPManager, not the one from FirebaseManager.
        if (strUserID != null && !strUserID.isEmpty()) {
            mFirebaseAnalytics.setUserId(strUserID);           // Sets the user ID property.
            mFirebaseAnalytics.setUserProperty("unique_user_id", strUserID);
        } else if (userId != null && !userId.isEmpty()) {
            mFirebaseAnalytics.setUserId(userId);           // Sets the user ID property.
            mFirebaseAnalytics.setUserProperty("unique_user_id", userId);
        }

        mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
        mFirebaseAnalytics.logEvent(eventName, eventProps);
    }
}
