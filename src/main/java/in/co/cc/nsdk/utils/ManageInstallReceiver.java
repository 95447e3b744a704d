package in.co.cc.nsdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import in.co.cc.nsdk.NAZARASDK;
import in.co.cc.nsdk.acquisition.InstallTrackListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Receives Play's install referrer broadcast (com.android.vending.INSTALL_REFERRER), keeps the
 * referrer and tells the listener; the SDK reads the utm values back to report the install once.
 */
public class ManageInstallReceiver extends BroadcastReceiver {

    private static final String PREFS = "nsdk_install_referrer";
    private static final String KEY_REFERRER = "referrer";
    private static final String[] UTM_KEYS = {"utm_source", "utm_medium", "utm_term", "utm_content", "utm_campaign"};

    private static ManageInstallReceiver sInstance;
    private InstallTrackListener mListener;

    /**
     * Synchronized so that two threads calling this at once can't create two instances.
     */
    public static synchronized ManageInstallReceiver getInstance() {
        if (sInstance == null) {
            sInstance = new ManageInstallReceiver();
        }
        return sInstance;
    }

    public void init(InstallTrackListener listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent != null ? intent.getStringExtra("referrer") : null;
        NLog.e("Install referrer received " + referrer);
        // An empty or missing referrer leaves any referrer stored earlier in place and notifies no
        // one.
        if (TextUtils.isEmpty(referrer))
            return;
        // commit() writes synchronously, so the referrer is on disk before the listener is told.
        getPrefs(context).edit().putString(KEY_REFERRER, referrer).commit();
        // The system delivers the broadcast to a receiver instance it creates itself, which has no
        // listener, so the listener is read from the shared instance.
        InstallTrackListener listener = getInstance().mListener;
        if (listener != null)
            listener.onInstallReceive();
    }

    /**
     * The utm values of the stored referrer (a missing one as ""), or null while no referrer has
     * been received.
     */
    public static Map<String, String> retrieveCSIReferrer(Context context) {
        String referrer = getPrefs(context).getString(KEY_REFERRER, null);
        if (referrer == null)
            return null;
        // The leading "?" makes Uri parse the raw referrer as a query. For example,
        // "utm_source=a&utm_medium=b" gives "a" and "b", and the other three keys get "".
        Uri uri = Uri.parse("?" + referrer);
        HashMap<String, String> values = new HashMap<>();
        for (String key : UTM_KEYS) {
            String value = uri.getQueryParameter(key);
            values.put(key, value != null ? value : "");
        }
        return values;
    }

    /**
     * Whether the user has subscribed in this app before (the subscription module's stored state).
     */
    public static boolean checkAppSubscription(Context context) {
        return NAZARASDK.GoogleSubscription.isUserSubscribe();
    }

    /** The stored tracking state under key: "INSTALL_SEND" once the install was reported, else "". */
    public String getInstallTracking(Context context, String key) {
        // To see the sent state, key must be "install_analytics", the key setInstallTracking
        // writes.
        return getPrefs(context).getString(key, "");
    }

    public void setInstallTracking(boolean sent, Context context) {
        getPrefs(context).edit().putString("install_analytics", sent ? "INSTALL_SEND" : "").commit();
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
