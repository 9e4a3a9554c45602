package com.zalrebex.lordedex.screens.sms.gallery;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing side of a date format; the pattern, time zone and locale determine how text becomes a
 * Date.
 */
public interface DateParser {
    String getPattern();

    TimeZone getTimeZone();

    Locale getLocale();

    Date parse(String str) throws ParseException;

    Object parseObject(String str) throws ParseException;

    Date parse(String str, ParsePosition pos);

    Object parseObject(String str, ParsePosition position);
}
