// Stand-in for the Facebook Android SDK 4.x com.facebook.LoggingBehavior: the kinds of SDK logging
// that can be switched on.
package com.facebook;

public enum LoggingBehavior {
    REQUESTS,
    INCLUDE_ACCESS_TOKENS,
    INCLUDE_RAW_RESPONSES,
    CACHE,
    APP_EVENTS,
    DEVELOPER_ERRORS,
    GRAPH_API_DEBUG_WARNING,
    GRAPH_API_DEBUG_INFO
}
