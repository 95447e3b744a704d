package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.treasuredata.android.TreasureData;

import in.co.cc.nsdk.utils.NLog;

import java.util.HashMap;
import java.util.Map;

/**
 * The TREASUREDATA provider. Each event (database, table, values) goes to the TreasureData client
 * made at init, and uploadEventsTD has the client send what it holds; the first-run flag is kept in
 * the "nsdk_treasure_data" preferences.
 */
public class TreasureDataAnalyticsManager extends AnalyticsCommon {
    public static String TAG = "TREASUREDATA";
    private static final String PREFS = "nsdk_treasure_data";
    private static final String FIRST_RUN = "first_run";

    /**
     * All state is static, so every instance shares one client, database and set of tables.
     */
    private static TreasureDataAnalyticsManager sInstance;
    private static Context mContext;
    private static String mDatabase;
    private static String mTable;
    private static String mSessionTable;
    private static TreasureData mClient;

    private String apiKey;
    private boolean logEnabled;

    private TreasureDataAnalyticsManager() {
    }

    public static TreasureDataAnalyticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new TreasureDataAnalyticsManager();
        }
        return sInstance;
    }

    /**
     * Events added before init are dropped with a log line. Values are copied into an Object map
     * for the client.
     */
    private static void addEvent(String table, Map<String, ?> values) {
        if (mContext == null) {
            NLog.e(TAG + " :: not initialised, event dropped: " + table);
            return;
        }
        mClient.addEvent(mDatabase, table, new HashMap<String, Object>(values));
    }

    /**
     * True until the first launch event has been added; false before init.
     */
    public static boolean checkFirstRun() {
        // Before init this returns false, so no first-launch event is sent then.
        if (mContext == null) return false;
        return mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(FIRST_RUN, true);
    }

    public static void addFirstLaunchEvent(String table, Map<String, Object> values) {
        if (mContext == null) return;
        addEvent(table, values);
        // The flag is cleared only after the event was added. apply() writes asynchronously.
        mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(FIRST_RUN, false).apply();
    }

    public static void startSessionTD(Context context) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("action", "start");
        values.put("time", System.currentTimeMillis());
        // Goes to the session table, which is the event table name plus "_session", e.g. "events"
        // gives "events_session".
        addEvent(mSessionTable, values);
    }

    public static void endSessionTD(Context context) {
        HashMap<String, Object> values = new HashMap<>();
        values.put("action", "end");
        values.put("time", System.currentTimeMillis());
        addEvent(mSessionTable, values);
    }

    public static void uploadEventsTD() {
        if (mClient != null) {
            mClient.uploadEvents();
        }
    }

    @Override
    public void enableLog(boolean enable) {
        logEnabled = enable;
    }

    @Override
    public void init(Context context, String apiKey, boolean isDebuggable, boolean eventNSDK, boolean eventGAME) {
        // The application context is preferred so the static field does not keep an activity
        // alive.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.apiKey = apiKey;
        // Each call to init replaces the shared client and table names.
        mClient = new TreasureData(mContext, apiKey);
        mDatabase = NordedexAnalytics.getInstance().getTDDatabaseName(TAG);
        mTable = NordedexAnalytics.getInstance().getTDTableName(TAG);
        mSessionTable = mTable + "_session";
    }

    @Override
    public void onStartSession(Activity activity, String packageName, String key) {
        startSessionTD(activity);
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onEndSession(Activity activity, String packageName) {
        endSessionTD(activity);
        // The upload comes after the end event is added, so the end event is included in it.
        uploadEventsTD();
    }

    @Override
    public void logEvent(String eventName) {
        HashMap<String, String> values = new HashMap<>();
        values.put("eventName", eventName);
        addEvent(mTable, values);
    }

    @Override
    public void logEvent(Map<String, String> param, String... eventName) {
        // A null array logs nothing. Each name gets its own copy of param, and "eventName"
        // overrides any key of that name in param.
        if (eventName == null) return;
        for (String event : eventName) {
            HashMap<String, String> values = param != null ? new HashMap<>(param) : new HashMap<String, String>();
            values.put("eventName", event);
            addEvent(mTable, values);
        }
    }

    @Override
    public void logEvent(String eventName, Map<String, String> param) {
        // A null param logs only the event name.
        HashMap<String, String> values = param != null ? new HashMap<>(param) : new HashMap<String, String>();
        values.put("eventName", eventName);
        addEvent(mTable, values);
    }
}
