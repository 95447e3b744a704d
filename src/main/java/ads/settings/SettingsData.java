/*
 * Holds one parsed settings response: the expiry time, log level and settings URL from the top
 * level, global ad request values from the "adSdk" object, the per-unit list, and the upload
 * options for debug and crash events. The raw JSON objects are kept next to the values taken from
 * them. Int fields keep their -1 or 0 initializers and Boolean fields stay null unless a key sets
 * them, though the manager's defaults turn the three gzip flags on.
 */
package ads.settings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsData {

    /**
     * Milliseconds since the epoch at which these settings expire; it stays 0 when the response
     * has no positive "ttlInSec".
     */
    public long expiryTime;

    public String logLevel;

    public JSONObject adSdkConfig;

    public String settingsUrl;

    public int connectionTimeoutInMs = 5 * 1000;

    public int readTimeoutInMs = 5 * 1000;

    public Boolean gzipForUpload = null;

    public HashMap<String, String> extraHeaders = new HashMap<>();

    public Boolean detectLocation;

    public Boolean debugEventsGzip = null;

    public Boolean crashEventsGzip = null;

    public JSONObject debugEventsConfig;

    public JSONObject crashEventsConfig;

    public String debugEventsUrl;

    public int debugEventsBatchSize;

    public Boolean debugEventsStatus;

    public String crashEventsUrl;

    public int crashEventsBatchSize;

    public Boolean crashEventsStatus;

    public JSONArray adUnitsArray;

    /**
     * One entry per non-empty object in "adunits", in array order.
     */
    public List<AdUnitSettings> adUnits = new ArrayList<>();

    public int requestStatus = -1;

    public int cachingTimeoutInMs;

    public Boolean isPreCachingEnabled;

    public Boolean displayClose;

    public Boolean enableSkippableAds;

    public String adServerUrl;

    public int videoAdCacheItemCount = -1;

    public int autoRefreshTimeInSec = -1;

    public int closeButtonDelayInSec = -1;

    public int nextAdRequestTimeInSec = -1;

    // Blocking time to next ad request , if there was any network error in fecthing ad response
    public int blockAdRequestTimeInSecForNwError = -1;

    public int maxDebugRecords = 0;

    public int maxCrashRecords = 0;
}
