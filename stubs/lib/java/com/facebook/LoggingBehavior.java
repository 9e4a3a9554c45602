package com.facebook;

/**
 * Stand-in for the Facebook SDK's LoggingBehavior (facebook-core is not usable here): the kinds of
 * SDK output FacebookSdk.addLoggingBehavior turns on.
 */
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
