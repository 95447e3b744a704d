// Stand-in for the Facebook Android SDK 4.x com.facebook.appevents.AppEventsConstants: the names
// of the standard app events.
package com.facebook.appevents;

public class AppEventsConstants {
    public static final String EVENT_NAME_ACTIVATED_APP = "fb_mobile_activate_app";
}
