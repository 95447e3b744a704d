// Stand-in for the Moat mobile analytics SDK (com.moat.analytics.mobile.<partner>): start options.
package com.moat.analytics.mobile.tellalin;

public class MoatOptions {
    public boolean loggingEnabled = false;
}
