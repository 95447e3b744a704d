// Stand-in for the Moat mobile analytics SDK: describes a video tracker for one partner code.
package com.moat.analytics.mobile.tellalin;

public class ReactiveVideoTrackerPlugin {
    final String partnerCode;

    public ReactiveVideoTrackerPlugin(String partnerCode) {
        this.partnerCode = partnerCode;
    }
}
