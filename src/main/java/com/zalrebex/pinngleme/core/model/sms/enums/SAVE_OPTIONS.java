/*
 * Three constants with no fields or behaviour of their own.
 */
package com.zalrebex.pinngleme.core.model.sms.enums;

public enum SAVE_OPTIONS {
    DONT_SAVE,
    CACHE,
    STORAGE;
}
