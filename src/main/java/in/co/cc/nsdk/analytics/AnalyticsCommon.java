package in.co.cc.nsdk.analytics;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * What NordedexAnalytics calls on every provider it holds a reference to.
 */
public abstract class AnalyticsCommon {

    /**
     * Each provider implements every call; a provider may make any of them a no-op.
     */
    public abstract void enableLog(boolean enable);

    public abstract void init(Context context, String apiKey, boolean isDebuggable, boolean eventNSDK, boolean eventGAME);

    public abstract void onStartSession(Activity activity, String packageName, String key);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onEndSession(Activity activity, String packageName);

    public abstract void logEvent(String eventName);

    /**
     * Logs the same parameters once for each event name given.
     */
    public abstract void logEvent(Map<String, String> param, String... eventName);

    public abstract void logEvent(String eventName, Map<String, String> param);
}
