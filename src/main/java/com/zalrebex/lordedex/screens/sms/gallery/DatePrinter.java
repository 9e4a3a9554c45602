/*
 * Declares formatting of millisecond timestamps, Date and Calendar values into text, returned as a
 * String or appended to a supplied StringBuffer, plus getters for the pattern, time zone and
 * locale.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import java.text.FieldPosition;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DatePrinter {
    String format(long millis);

    String format(Date date);

    String format(Calendar calendar);

    StringBuffer format(long millis, StringBuffer buf);

    StringBuffer format(Date date, StringBuffer buf);

    StringBuffer format(Calendar calendar, StringBuffer buf);

    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();

    StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition fieldPosition);
}
