/*
 * Names five action kinds as plain enum constants, with no fields or behavior.
 */
package com.zalrebex.lordedex.utils;

public enum ACTION_TYPE {
    TYPE_CALL,
    TYPE_VIDEO,
    TYPE_CALL_OUT,
    TYPE_CALLBACK,
    TYPE_BOTTOM_SHEET_ACTION
}
