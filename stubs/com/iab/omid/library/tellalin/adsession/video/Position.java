// Stand-in for the IAB Open Measurement SDK: where the video plays.
package com.iab.omid.library.tellalin.adsession.video;

public enum Position {
    PREROLL, MIDROLL, POSTROLL, STANDALONE
}
