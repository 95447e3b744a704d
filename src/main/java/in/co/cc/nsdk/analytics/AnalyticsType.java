package in.co.cc.nsdk.analytics;

/**
 * One analytics provider from the config: its name, key and event flags, and the manager that
 * NordedexAnalytics.init assigns to it (null for a provider it has no manager for).
 */
public class AnalyticsType {
    public String name;
    public String id;
    public String TDdbName;
    public String TDtableName;
    public boolean enable;
    public boolean nsdk_events;
    public boolean game_events;
    /**
     * Null when init had no manager for this provider, so callers must check before use.
     */
    public AnalyticsCommon reference;
}
