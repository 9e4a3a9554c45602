/*
 * Parses a system message info label into its single constant, INVITE.
 */
package com.zalrebex.pinngleme.core.model.sms.enums;

public enum SystemMsgInfoType {
    INVITE;

    /**
     * Compares against constant names ignoring case; null, empty or unknown text yields null.
     */
    public static SystemMsgInfoType fromString(String text) {
        if (text != null && !text.isEmpty()) {
            for (SystemMsgInfoType e : values()) {
                if (e.name().equalsIgnoreCase(text)) {
                    return e;
                }
            }
        }
        return null;
    }
}
