package com.zalteza.zapr.basesdk.event.eventutils;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the connection type codes that DeviceUtils.getConnectionType returns.
 */
public class ConnectionTypeMap {
    public static final Map<Integer, String> connectionTypes;

    static {
        Map<Integer, String> types = new HashMap<>();
        types.put(0, "unknown");
        types.put(1, "ethernet");
        types.put(2, "wifi");
        types.put(3, "cellular_unknown");
        types.put(4, "2g");
        types.put(5, "3g");
        types.put(6, "4g");
        // Read-only: put throws UnsupportedOperationException. An unmapped code gets null from
        // get.
        connectionTypes = Collections.unmodifiableMap(types);
    }
}
