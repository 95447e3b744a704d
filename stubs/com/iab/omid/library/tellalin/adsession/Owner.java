// Stand-in for the IAB Open Measurement SDK: who reports impressions and video events.
package com.iab.omid.library.tellalin.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
