// Stand-in for the IAB Open Measurement SDK (com.iab.omid.library.<partner>): activation only.
package com.iab.omid.library.tellalin;

import android.content.Context;

public final class Omid {
    private static final String VERSION = "1.1.3-iab493";
    private static boolean active;

    private Omid() {
    }

    public static String getVersion() {
        return VERSION;
    }

    public static boolean isCompatibleWithOmidApiVersion(String apiVersion) {
        return apiVersion != null && apiVersion.split("-")[0].split("\\.")[0].equals(VERSION.split("\\.")[0]);
    }

    public static boolean activateWithOmidApiVersion(String apiVersion, Context context) {
        if (context == null) throw new IllegalArgumentException("Application Context cannot be null");
        if (!isCompatibleWithOmidApiVersion(apiVersion)) return false;
        active = true;
        return true;
    }

    public static boolean isActive() {
        return active;
    }
}
