package com.tellalin.sdk.adnetworks;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** One network of the app's mediation list as the ad server's configuration names it. */
public class AdNetworkInfo implements Serializable {
    public static final String TELLALIN = "Tellalin";

    private final String name;
    private final String className;
    /**
     * Instances go into intent extras and fragment arguments, so the values here must themselves
     * be serializable.
     */
    private final HashMap<String, Object> customData = new HashMap<>();

    public AdNetworkInfo(String name, String className, Map<String, Object> customData) {
        this.name = name;
        this.className = className;
        // The caller's map is copied, so its later changes are not seen; null leaves the map
        // empty.
        if (customData != null) this.customData.putAll(customData);
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public Map<String, Object> getCustomData() {
        return customData;
    }

    public boolean isTellalinNetwork() {
        // Compares ignoring case, so "tellalin" also matches.
        return TELLALIN.equalsIgnoreCase(name);
    }
}
