/*
 * Navigation targets such as chat, contact, channel info and languages.
 */
package com.zalrebex.lordedex.enums;

public enum ActivityNavigation {
    SHOW_CHAT,
    SHOW_CONTACT,
    GO_TO_BACKGROUND,
    SHOW_HOME_SCREEN,
    SHOW_CHANNEL_INFO,
    INVITES,
    LANGUAGES;
}
