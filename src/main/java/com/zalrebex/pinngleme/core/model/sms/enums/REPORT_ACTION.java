/*
 * Five report categories, sent as ReportMessage's type value.
 */
package com.zalrebex.pinngleme.core.model.sms.enums;

public enum REPORT_ACTION {
    SPAM,
    VIOLENCE,
    CHILD_ABUSE,
    PORNOGRAPHY,
    OTHER;
}
