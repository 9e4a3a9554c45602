/*
 * Categories an ISmileItem can report; each SmileItem stores exactly one of them.
 */
package com.zalrebex.lordedex.screens.sms.smile.model;

public enum SmileType {
    EMOJI,
    RECENT,
    BUCKET,
    MARKET,
    SETTINGS,
    DELETE
}
