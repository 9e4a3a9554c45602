/*
 * Kinds of user action, from free calls to group creation.
 */
package com.zalrebex.lordedex.enums;

public enum ActionType {
    FREE_CALL,
    FREE_VIDEO_CALL,
    MESSAGE,
    CALL_OUT,
    CALL_BACK,
    ADD_TO_FAVORITE,
    CHAT_BACKGROUND,
    INVITE,
    CREATE_GROUP
}
