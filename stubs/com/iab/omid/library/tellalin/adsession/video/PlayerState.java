// Stand-in for the IAB Open Measurement SDK: video player states.
package com.iab.omid.library.tellalin.adsession.video;

public enum PlayerState {
    MINIMIZED, COLLAPSED, NORMAL, EXPANDED, FULLSCREEN
}
