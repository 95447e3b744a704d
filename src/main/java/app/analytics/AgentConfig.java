/*
 * Process-wide mutable settings and state for the agent, held in one lazily created singleton. The
 * other classes read and write its package-private fields directly, and the fields are persisted
 * through DataStore.
 */
package app.analytics;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;

class AgentConfig {

    private static AgentConfig instance;

    Context context;
    String userId = null;
    String appKey = null;
    String channel = "Organic";
    String installReferrer = null;
    String sessionId = "";
    Counters counters;
    FlowInfo flowInfo;
    Session session;
    String logUrl = AnalyticsReporter.logUrl;
    Boolean enabled = true;
    int uploadIntervalSeconds = 30;
    Long firstLaunchTime = null;
    /**
     * Epoch seconds of the last permitted immediate upload; starting at zero lets the first
     * request through.
     */
    Long lastLogTime = (long)0;
    Boolean tokenUpdated = false;
    Boolean registered = false;
    String fcmToken = "";
    Boolean fcmReady = false;
    String advertisingId = null;
    HashSet<String> blockedEvents = new HashSet<>();


    String installSource = "";
    String installTime = "";
    Boolean debugMode = false;

    private AgentConfig() {
    }

    public static AgentConfig getInstance() {
        if (instance == null) {
            instance = new AgentConfig();
        }

        return instance;
    }

    public String getAppVersion() {
        String version;
        try {
            // Needs the context set by init; falls back to "1.0" if the package lookup fails.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException("fail to get app version", e);
            version = "1.0";
        }
        return version;
    }
}
