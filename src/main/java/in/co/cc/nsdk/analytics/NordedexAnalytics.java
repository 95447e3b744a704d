/*
 * Holds the list of configured analytics providers and fans calls out to each provider's bound
 * reference. init binds each entry to a provider singleton by name, then initialises every bound
 * provider with its id and flags. Until the list is non-empty, every logging and session method
 * logs "Analytics not initialized" and returns. Event names containing any of a fixed set of SDK
 * substrings are gated by the Firebase manager's nsdk_events flag, and all other names by
 * game_events. Named events with a parameter map go only to the Firebase manager, while the
 * single-name, varargs, session and enable-log calls go to every bound provider.
 */
package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import in.co.cc.nsdk.utils.NLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NordedexAnalytics {

    /**
     * Null before init and after disableAllAnalytics; each entry carries a name, id, table names,
     * flags and the bound reference.
     */
    private ArrayList<AnalyticsType> mAnalyticsProviders = null;
    private Context mContext = null;

    private NordedexAnalytics() {
    }

    private static NordedexAnalytics sInstance;

    public static NordedexAnalytics getInstance() {
        if (sInstance == null) {
            sInstance = new NordedexAnalytics();
        }
        return sInstance;
    }

    HashMap<String, Object> hashMapTD = null;

    private boolean isInitialized() {
        // At least one entry is needed; an empty list counts as not initialised, the same as null.
        if (sInstance != null && mAnalyticsProviders != null && mAnalyticsProviders.size() >= 1) {
            return true;
        }
        NLog.e("Analytics not initialized");
        return false;
    }

    public void FlurryLogEvent(String event, Map<String, String> params) {
        if (!isInitialized()) return;

        try {
            for (AnalyticsType type : mAnalyticsProviders) {
                // The name match ignores case; when params is null, the event goes out through the
                // single-name logEvent instead.
                if (type.reference != null && type.name.equalsIgnoreCase("FLURRY")) {
                    if (params != null) {
                        type.reference.logEvent(params, event);
                    } else {
                        type.reference.logEvent(event);
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void TDLogEvent(String event, Map<String, String> params, String eventName) {
        if (!isInitialized()) return;

        try {
            boolean isEventEnabled = true;
            // Matching is by substring, so "exit_ads_shown" or "my_install_referrer" also counts
            // as an SDK event, while "level_complete" falls to the game flag.
            if (event.contains("nordedex_ads_funnel") || event.contains("mopub_ads_funnel") || event.contains("exit_ads")
                    || event.contains("nz_crosspromo") || event.contains("nordedex_google_subscription")
                    || event.contains("fyber_offerwall") || event.contains("dfp_ads") || event.contains("dfp_html")
                    || event.contains("dfp_video") || event.contains("sdk_install_referrer") || event.contains("user_profile_data")
                    || event.contains("install_referrer") || event.contains("InitApiObserver")
                    || event.contains("score_post")) {
                // The flags are read from the Firebase manager singleton even when no Firebase
                // provider is configured; in that case both keep their default of true.
                isEventEnabled = FirebaseAnalyticsManager.getInstance().nsdk_events;
            } else {
                isEventEnabled = FirebaseAnalyticsManager.getInstance().game_events;
            }
            if (!isEventEnabled) return;

            // A null map is replaced with an empty one, so the Firebase bundle still gets its
            // device and ad ids.
            if (params == null) {
                params = new HashMap<String, String>();
            }
            logEvent(event, params);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Case-insensitive name lookup over the configured list; it returns true even when the entry
     * has no bound reference.
     */
    public boolean checkIsEnabled(String analyticsName) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (analyticsName.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return true;
                }
            }
        }
        return false;
    }

    //disable analytics
    public void disableAllAnalytics() {
        //disable all the analytics
        mAnalyticsProviders = null;
    }

    public void enableLog(boolean enable) {
        if (!isInitialized()) return;

        for (AnalyticsType type : mAnalyticsProviders) {
            if (type.reference != null) type.reference.enableLog(enable);
        }
    }

    /**
     * Returns the id of the first entry whose name matches, ignoring case, or an empty string when
     * none matches or the list is unset; the two TD lookups below follow the same rule for their
     * own fields.
     */
    public String getAnalyticsKey(String provider) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (provider.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return mAnalyticsProviders.get(i).id;
                }
            }
        }
        return "";
    }

    public String getTDDatabaseName(String provider) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (provider.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return mAnalyticsProviders.get(i).TDdbName;
                }
            }
        }
        return "";
    }

    public String getTDTableName(String provider) {
        if (mAnalyticsProviders != null && mAnalyticsProviders.size() > 0) {
            for (int i = 0; i < mAnalyticsProviders.size(); i++) {
                if (provider.equalsIgnoreCase(mAnalyticsProviders.get(i).name)) {
                    return mAnalyticsProviders.get(i).TDtableName;
                }
            }
        }
        return "";
    }

    public void init(Context context, ArrayList<AnalyticsType> list) {

        // The list is stored before the empty check, so passing null or an empty list also clears
        // any earlier configuration.
        mAnalyticsProviders = list;
        mContext = context;

        if (mAnalyticsProviders == null || mAnalyticsProviders.size() < 1) {
            NLog.e("Empty init , no analytic found");
            return;
        }

        for (AnalyticsType t : mAnalyticsProviders) {
            if (TextUtils.isEmpty(t.name)) {
                NLog.e("Analytics name empty");
            }
            // Only the names TREASUREDATA and FIREBASE, in any case, get a reference; other
            // entries stay in the list with a null reference and are skipped by every fan-out
            // loop.
            switch (t.name.toUpperCase()) {

                case "TREASUREDATA":
                    t.reference = TreasureDataAnalyticsManager.getInstance();
                    break;
                case "FIREBASE":
                    t.reference = FirebaseAnalyticsManager.getInstance();
                    break;
            }
        }


        // All references are bound in the first pass before any provider is initialised; t.enable
        // is passed as the isDebuggable argument.
        for (AnalyticsType t : mAnalyticsProviders) {
            if (t.reference != null) {
                t.reference.init(mContext, t.id, t.enable, t.nsdk_events, t.game_events);
            }
        }
    }

    public boolean isEnabled() {
        // Reads through getInstance, so it reports on the singleton's list whichever instance it
        // is called on.
        return !(getInstance().mAnalyticsProviders == null || getInstance().mAnalyticsProviders.size() <= 0);
    }

    public void logEvent(String eventName) {
        if (!isInitialized()) return;

        for (AnalyticsType type : mAnalyticsProviders) {
            if (type.reference != null) {
                type.reference.logEvent(eventName);
            }
        }
    }

    public void startSession(Activity act, String session) {
        if (!isInitialized()) return;

        for (AnalyticsType type : mAnalyticsProviders) {
            if (type.reference != null) {
                // Each provider gets its own id as the second argument and the session string as
                // the third.
                type.reference.onStartSession(act, type.id, session);
            }
        }
    }

    public void stopSession(Activity act, String session) {
        if (!isInitialized()) return;

        for (AnalyticsType type : mAnalyticsProviders) {
            if (type.reference != null) {
                type.reference.onEndSession(act, session);
            }
        }
    }

    public void logEvent(Map<String, String> param, String... eventName) {
        if (!isInitialized()) return;

        try {
            for (AnalyticsType type : mAnalyticsProviders) {
                if (type.reference != null) {
                    type.reference.logEvent(param, eventName);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public void logEvent(String eventName, Map<String, String> params, String event) {
        if (!isInitialized()) return;

        try {

            boolean isEventEnabled = true;

            // Same gate as TDLogEvent, but the event name is also written into the caller's map
            // under "eventName", so "score_post" is sent with eventName=score_post.
            if (eventName.contains("nordedex_ads_funnel") || eventName.contains("mopub_ads_funnel") || eventName.contains("exit_ads")
                    || eventName.contains("nz_crosspromo") || eventName.contains("nordedex_google_subscription")
                    || eventName.contains("fyber_offerwall") || eventName.contains("dfp_ads") || eventName.contains("dfp_html")
                    || eventName.contains("dfp_video") || eventName.contains("sdk_install_referrer") || eventName.contains("user_profile_data")
                    || eventName.contains("install_referrer") || eventName.contains("InitApiObserver")
                    || eventName.contains("score_post")) {
                isEventEnabled = FirebaseAnalyticsManager.getInstance().nsdk_events;
            } else {
                isEventEnabled = FirebaseAnalyticsManager.getInstance().game_events;
            }


            if (!isEventEnabled) return;

            if (params == null) {
                params = new HashMap<String, String>();
            }
            params.put("eventName", eventName);

            logEvent(eventName, params);


        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends to the Firebase manager only, whichever providers are in the list; if Firebase was
     * never initialised, that manager's null check drops the event.
     */
    public void logEvent(String eventName, Map<String, String> params) {
        if (!isInitialized()) return;

        try {

            FirebaseAnalyticsManager.getInstance().logEvent(eventName, params);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
