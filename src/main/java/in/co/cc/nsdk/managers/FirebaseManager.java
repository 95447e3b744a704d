/*
 * Wraps Firebase Analytics and anonymous Firebase Auth for the SDK, and keeps almost all state in
 * static fields that every instance shares. fbAnonymousSignIn first fills in whichever of the
 * auth, context and analytics fields are still missing. It then signs in anonymously, but only
 * while no user id is held. On success it stores the uid, tags analytics with it, and compares the
 * FCM token saved in the default shared preferences with the one passed to setCurrentFCMToken; a
 * new token is saved and reported, and an unchanged one is reported once, guarded by a boolean
 * preference. The reported app name is only present when initFireBaseAuth ran first and sign-in
 * runs on the getInstance object, since appName is the one per-instance field.
 */
package in.co.cc.nsdk.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.fcm.FCMTokenObserver;
import com.nordedex.admobnsdk.observers.AskPermissionObserver;
import in.co.cc.nsdk.utils.NLog;

public class FirebaseManager {
    private static final String TAG = "FirebaseManager";
    /**
     * Created lazily by initFireBaseAnalytics or fbAnonymousSignIn; stays null until one of them
     * runs, and logging needs it non-null.
     */
    public static FirebaseAnalytics mFirebaseAnalytics;
    private static Context mContext;
    /**
     * Null until anonymous sign-in succeeds; once set, later fbAnonymousSignIn calls skip signing
     * in.
     */
    public static String firebaseUserId;
    private static FCMTokenObserver mFCMListener;
    private static FirebaseAuth mAuth;
    private static FirebaseAuth.AuthStateListener mAuthListener;
    /**
     * Token supplied through setCurrentFCMToken and compared against the copy saved in preferences
     * after sign-in.
     */
    private static String currentRefreshToken;
    private AskPermissionObserver externalObserver;
    private Activity gameActivity;
    /**
     * Per-instance, unlike most fields here: initFireBaseAuth writes it on the getInstance object,
     * and any other instance keeps null.
     */
    private String appName = null;
    private static FirebaseManager authInstance = null;

    public void initFirebasePush(FCMTokenObserver fcmListener) {
        // Writes a static field through the instance, so the listener is shared by all instances
        // and read back through getmFCMListener.
        this.mFCMListener = fcmListener;
    }

    public void addAuthStateListener() {
        // Does nothing until initFireBaseAuth has created both the auth object and the listener.
        if (mAuth != null && mAuthListener != null)
            mAuth.addAuthStateListener(mAuthListener);
    }

    public void removeAuthStateListener() {
        if (mAuth != null && mAuthListener != null)
            mAuth.removeAuthStateListener(mAuthListener);
    }

    public void initFireBaseAnalytics(Context context) {
        mContext = context;
        // Only the first call creates the analytics instance; later calls just replace the stored
        // context.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            setFirebaseAnalyticsInstance(mFirebaseAnalytics);
        }
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static FirebaseManager getInstance() {
        // Creates the object on the first call and returns that same object afterwards.
        if (authInstance == null) {
            authInstance = new FirebaseManager();
        }
        return authInstance;
    }

    public void fbAnonymousSignIn() {
        // Requires NAZARASDK.mActivity to be non-null, because the default FirebaseApp is
        // initialised with its application context.
        FirebaseApp.initializeApp(NAZARASDK.mActivity.getApplicationContext());
        FirebaseManager.getInstance();
        if (mAuth == null) {
            NLog.e(TAG + " :: Firebase Name " + FirebaseApp.getInstance().getName());
            FirebaseManager.getInstance();
            // Binds auth to the default FirebaseApp initialised just above.
            mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance());
        }
        FirebaseManager.getInstance();
        if (mContext == null) {
            FirebaseManager.getInstance();
            // Falls back to the activity's application context when neither init nor
            // initFireBaseAnalytics supplied one.
            mContext = NAZARASDK.mActivity.getApplicationContext();
        }
        FirebaseManager.getInstance();
        if (mFirebaseAnalytics == null) {
            FirebaseManager.getInstance();
            FirebaseManager.getInstance();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(mContext);
            FirebaseManager.getInstance();
            setFirebaseAnalyticsInstance(mFirebaseAnalytics);
        }

        // A held uid blocks a second sign-in, so each process signs in at most once and later
        // calls only run the setup above.
        if (mAuth != null && firebaseUserId == null) {
            // The completion listener is scoped to the SDK activity; a failed task is ignored
            // without logging.
            mAuth.signInAnonymously().addOnCompleteListener(NAZARASDK.mActivity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    if (task.isSuccessful()) {
                        FirebaseUser user = mAuth.getCurrentUser();
                        if (user != null) {
                            NLog.e(TAG + " :: ********************************************** Entering onAuthStateChanged() ********************************************** ");
                            NLog.e(TAG + " :: onAuthStateChanged:signed_in:" + user.getUid());

                            firebaseUserId = user.getUid();
                            // The uid is kept both in memory and in SPManager preferences.
                            SPManager.getInstance(mContext).setFirebaseAuthId(firebaseUserId);

                            mFirebaseAnalytics.setUserId(firebaseUserId);
                            mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());

                            // getFirebaseInstanceId returns an empty string rather than null when
                            // nothing is saved, so a first run with saved "" and current "abc"
                            // counts as a change.
                            String refreshedToken = FirebaseManager.getFirebaseInstanceId(mContext);
                            NLog.e(TAG + " :: $$$$$$$$$$$$$$$$$$$$$$ Refreshed token: " + refreshedToken);

                            currentRefreshToken = FirebaseManager.getCurrentFCMToken();
                            NLog.e(TAG + " :: $$$$$$$$$$$$$$$$$$$$$$ Current token: " + currentRefreshToken);
                            // currentRefreshToken is null until setCurrentFCMToken is called, and
                            // in that case nothing is sent.
                            if (refreshedToken != null && currentRefreshToken != null) {
                                // Case-insensitive comparison, so tokens that differ only in
                                // letter case count as unchanged.
                                if (!refreshedToken.equalsIgnoreCase(currentRefreshToken)) {
                                    NLog.e(TAG + " :: Token has changed... again sent the updated token to Firebase Analytics");
                                    // Saves the current token so the next run sees them as equal;
                                    // this branch leaves the sent flag untouched, so that next run
                                    // still sends once more through the unchanged branch.
                                    setFirebaseInstanceId(mContext, currentRefreshToken);
                                    sendFCMTokenEvent(currentRefreshToken, appName);
                                } else {
                                    NLog.e(TAG + " :: Token is not yet changed ");
                                    boolean tokenSent = isFirebaseTokenSent(mContext);

                                    if (!tokenSent) {
                                        NLog.e(TAG + " :: Saving FCM token to true as sent to server ");
                                        // The flag is written before the event is logged, so a
                                        // failure while sending still marks the token as sent.
                                        saveBooleanFirebaseToken(mContext, true);
                                        NLog.e(TAG + " :: Sending FCM token to server for First time");
                                        sendFCMTokenEvent(currentRefreshToken, appName);
                                    } else {
                                        NLog.e(TAG + " :: FCM token already sent to server ");
                                    }
                                }
                            } else {
                                NLog.e(TAG + " :: ............Refreshed token not called yet........... ");
                            }
                        } else {
                            NLog.e(TAG + " :: $$$$$$$$$$$$$$$$$$$$$$$$$$  onAuthStateChanged:signed_out  $$$$$$$$$$$$$$$$$$$$$$$$$$$$$$");
                        }
                    }
                }
            });
        }

    }

    /**
     * Stores appName on the shared object, creates auth against the default FirebaseApp if it is
     * missing, and prepares an empty state listener for addAuthStateListener to register.
     */
    public void initFireBaseAuth(Context context, final String appName) {
        mContext = context;
        FirebaseManager.getInstance().appName = appName;

        if (mAuth == null) {
            NLog.e(TAG + " :: Firebase Name " + FirebaseApp.getInstance().getName());
            FirebaseManager.getInstance();
            mAuth = FirebaseAuth.getInstance(FirebaseApp.getInstance());
        }

        if (mAuthListener == null) {
            // The listener has an empty body, so registering it reacts to no auth changes.
            mAuthListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(FirebaseAuth firebaseAuth) {
                }
            };
        }

    }

    public String getFirebaseUserId() {
        return firebaseUserId;
    }

    public FirebaseAuth getFirebaseAuthInstance() {
        return mAuth;
    }

    public FirebaseAnalytics getFirebaseAnalyticsInstance() {
        return mFirebaseAnalytics;
    }

    public void logFirebaseEvent(String eventName, Bundle params) {
        // Throws NullPointerException if neither initFireBaseAnalytics nor fbAnonymousSignIn has
        // created the analytics instance.
        mFirebaseAnalytics.logEvent(eventName, params);
    }

    private void setFirebaseAnalyticsInstance(FirebaseAnalytics instance) {
        mFirebaseAnalytics = instance;
    }

    public static FCMTokenObserver getmFCMListener() {
        return mFCMListener;
    }

    private static String getCurrentFCMToken() {
        return currentRefreshToken;
    }

    public void setCurrentFCMToken(String currentFCMToken) {
        currentRefreshToken = currentFCMToken;
    }

    private void setFirebaseUserId(String firebaseUserId) {
        FirebaseManager.firebaseUserId = firebaseUserId;
    }

    /**
     * Splits the token at length/2 into two parameters; for a 7-character token "abcdefg" this
     * gives "abc" and "defg", so the second half gets the extra character.
     */
    private void sendFCMTokenEvent(String token, String appName) {
        String val1 = token.substring(0, token.length() / 2);
        String val2 = token.substring(token.length() / 2);
        NLog.e(TAG + " :: token.length() : " + token.length() + "  &&  val1 : " + val1 + "  &&  val2 : " + val2);
        NLog.e(TAG + " :: val1.length() : " + val1.length() + " && val2.length() : " + val2.length() );
        Bundle params = new Bundle();
        params.putString("app_name", appName);
        params.putString("platform", "android");
        params.putString("fcm_token_first", val1);
        params.putString("fcm_token_second", val2);
        NLog.e(TAG + " :: ************* USER_ID ********************* " + firebaseUserId);
        // Re-applies the uid and device id so the event is attributed even when it was not sent
        // right after sign-in.
        mFirebaseAnalytics.setUserId(firebaseUserId);
        mFirebaseAnalytics.setUserProperty("device_id", NAZARASDK.Util.getUserId());
        // The create-user flag chooses the event name, and it is cleared before logging, so only
        // the first token event after that flag is set is named First_Launch_Event_Fcm_token.
        boolean isCreateApiCalled = SPManager.getInstance(mContext).isApiCreateUserCall();
        NLog.e(TAG + " :: Inside sendFCMTokenEvent() :: isCreateApiCalled: " + isCreateApiCalled);
        if (isCreateApiCalled) {
            System.out.println("--------------------------- Sending FCM token FIRST TIME -------------------------------------");
            SPManager.getInstance(mContext).setApiCreateUserCall(false);
            mFirebaseAnalytics.logEvent("First_Launch_Event_Fcm_token", params);
        } else {
            System.out.println("--------------------------- Sending UPDATED FCM token ----------------------------------------");
            mFirebaseAnalytics.logEvent("Update_Fcm_token", params);
        }
    }

    /**
     * Writes to the default shared preferences rather than SPManager's own file; commit writes
     * synchronously.
     */
    public static void setFirebaseInstanceId(Context context, String refreshedToken) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("FCM_TOKEN_PREFS_PLAYON", refreshedToken);
        editor.commit();
    }

    public static String getFirebaseInstanceId(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when no token has been saved.
        return preferences.getString("FCM_TOKEN_PREFS_PLAYON", "");
    }

    private static boolean isFirebaseTokenSent(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so a fresh install sends the unchanged token once.
        return preferences.getBoolean("FCM_TOKEN_BOOLEAN_PREFS_PLAYON", false);
    }

    private static void saveBooleanFirebaseToken(Context context, boolean status) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("FCM_TOKEN_BOOLEAN_PREFS_PLAYON", status);
        editor.commit();
    }

}
