package ads.settings;

import java.util.HashMap;

/**
 * Settings for a single ad unit, read from one entry of the "adunits" array. Values of -1 and null
 * are defaults that stay when the entry omits the key, so readers can tell "not set" apart from a
 * configured value.
 */
public class AdUnitSettings {

    public int requestStatus = -1;

    public int connectionTimeoutInMs = 5 * 1000;

    public int autoRefreshTimeInSec = -1;

    public String adId;

    public int cachingTimeoutInMs;

    public Boolean preCachingEnabled;

    public Boolean displayClose;

    public Boolean enableSkippableAds;

    public int readTimeoutInMs = 5 * 1000;

    public String adServerUrl;

    public int closeButtonDelayInSec = -1;

    public Boolean gzipForUpload = null;

    public HashMap<String, String> extraHeaders = new HashMap<>();

    public int videoAdCacheItemCount = -1;

    public int nextAdRequestTimeInSec = -1;

    // Blocking time to next ad request , if there was any network error in fecthing ad response
    public int blockAdRequestTimeInSecForNwError = -1;
}
