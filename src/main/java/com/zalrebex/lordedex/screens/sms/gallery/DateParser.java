/*
 * Declares parsing of text into Date objects, with pattern, time zone and locale getters, and
 * overloads that either throw ParseException or track progress through a ParsePosition.
 */
package com.zalrebex.lordedex.screens.sms.gallery;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface DateParser {
    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();

    Date parse(String source) throws ParseException;

    Object parseObject(String source) throws ParseException;

    Date parse(String source, ParsePosition pos);

    Object parseObject(String source, ParsePosition position);
}
