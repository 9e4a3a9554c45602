/*
 * Formats the current time, parses date strings and turns message timestamps into short labels for
 * a conversation list. Two shared static objects are created once when the class loads. One is a
 * default "yyyy-MM-dd HH:mm:ss" formatter used by now() and by parseDate when no format is given.
 * The other is a calendar that getDateForConversationHistory overwrites before reading a weekday.
 * Weekday names come from the application's string resources.
 */
package com.zalrebex.pinngleme.core.utils;

import android.content.Context;
import android.provider.Settings;

import com.zalrebex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class LordedexMeDateTimeUtils {
    private static final String TAG = com.zalrebex.pinngleme.core.utils.LordedexMeDateTimeUtils.class.getSimpleName();
    /**
     * SimpleDateFormat keeps internal state while it formats or parses, so calls on this single
     * shared instance from different threads must not overlap.
     */
    static final DateFormat sDefaultDateFormat;

    /**
     * Shared mutable state: getDateForConversationHistory sets it on every call and then reads it
     * back, so overlapping calls can see each other's time.
     */
    protected static final Calendar sCalendar;

    static {
        sDefaultDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        sCalendar = GregorianCalendar.getInstance();
    }

    public static String now(final String dateFormat) {
        Calendar c = Calendar.getInstance();
        // A new formatter is created on each call, so any pattern works, but an invalid pattern
        // makes the SimpleDateFormat constructor throw IllegalArgumentException.
        DateFormat dt = new SimpleDateFormat(dateFormat, Locale.getDefault());
        return dt.format(c.getTime());
    }

    public static String now() {
        Calendar c = Calendar.getInstance();
        return sDefaultDateFormat.format(c.getTime());
    }

    /**
     * Never returns null. Input rejected by isNullOrEmpty, and input that fails to parse, both
     * yield the current time, so a caller cannot tell failure from a real timestamp. A failed
     * parse is logged first.
     */
    public static Date parseDate(final String date, final DateFormat format) {
        if (!LordedexMeStringUtils.isNullOrEmpty(date))
            try {
                DateFormat fmt = format != null ? format : sDefaultDateFormat;
                return fmt.parse(date);
            } catch (ParseException e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
        return new Date();
    }

    public static Date parseDate(final String date) {
        return parseDate(date, null);
    }

    /**
     * Compares only the day, month and year fields, each read in that calendar's own time zone, so
     * the time of day is ignored.
     */
    public static boolean isSameDay(Calendar cal1, Calendar cal2) {
        return cal1.get(Calendar.DATE) == cal2.get(Calendar.DATE)
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH)
                && cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR);
    }

    public static String getDateForConversationHistory(long sendTime, Context context) {

        long now = System.currentTimeMillis();
        Calendar messageTime = new GregorianCalendar();
        messageTime.setTime(new Date(sendTime));

        Calendar yesterday = new GregorianCalendar();
        yesterday.setTime(new Date(now - 24 * 60 * 60 * 1000));

        Calendar today = Calendar.getInstance();

        long diff = now - sendTime;
        SimpleDateFormat sdf;
        // The window is 6 × 24 × 60 × 60 × 1000 = 518,400,000 ms, which fits in an int. A future
        // sendTime gives a negative diff and falls through to the dd.MM.yy branch. Example: a
        // message 30 hours old on a different calendar day yields a weekday name.
        if (diff >= 0 && diff < 6 * 24 * 60 * 60 * 1000) {
            sCalendar.setTimeInMillis(sendTime);
            if (isSameDay(messageTime, today)) {
                // The setting can be null; only the exact value "12" selects the 12-hour pattern,
                // and anything else gives HH:mm.
                String timeFormat = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
                SimpleDateFormat dateFormat = (timeFormat != null && timeFormat.equals("12")) ? new SimpleDateFormat("hh:mm a", Locale.getDefault()) : new SimpleDateFormat("HH:mm", Locale.getDefault());

                return dateFormat.format(messageTime.getTime());
            } else {
                // sCalendar was set to sendTime just above, so this reads the message's own
                // weekday.
                return getDayOfWeek(sCalendar.get(Calendar.DAY_OF_WEEK));
            }
        } else {
            sdf = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
        }
        // sdf is assigned only in the else branch, and every path that reaches here comes through
        // that branch.
        return sdf.format(messageTime.getTime());
    }

    /**
     * Expects Calendar's constants SUNDAY through SATURDAY. Any other value returns an empty
     * string, and every match needs the application context to be available.
     */
    public static String getDayOfWeek(int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return LordedexMeApplication.getContext().getResources().getString(R.string.day_sunday);
            case Calendar.MONDAY:
                return LordedexMeApplication.getContext().getResources().getString(R.string.day_monday);
            case Calendar.TUESDAY:
                return LordedexMeApplication.getContext().getResources().getString(R.string.day_tuesday);
            case Calendar.WEDNESDAY:
                return LordedexMeApplication.getContext().getResources().getString(R.string.day_wednesday);
            case Calendar.THURSDAY:
                return LordedexMeApplication.getContext().getResources().getString(R.string.day_thursday);
            case Calendar.FRIDAY:
                return LordedexMeApplication.getContext().getResources().getString(R.string.day_friday);
            case Calendar.SATURDAY:
                return LordedexMeApplication.getContext().getResources().getString(R.string.day_saturday);
        }
        return "";
    }



    // Returns whole days, or the remaining hours when less than one day.
    public static int secondsToDayHour(int seconds){
        // TimeUnit truncates toward zero. For example, 90000 seconds gives day 1 and returns 1,
        // 7200 gives day 0 and returns 2 hours, and -3600 gives day 0 and returns -1. The result
        // does not say whether it counts days or hours.
        int day = (int)TimeUnit.SECONDS.toDays(seconds);
        float hours = (float) (TimeUnit.SECONDS.toHours(seconds) - day *24);
        float minute = (float)(TimeUnit.SECONDS.toMinutes(seconds) - TimeUnit.SECONDS.toHours(seconds)* 60);
        float second = (float)(TimeUnit.SECONDS.toSeconds(seconds) - TimeUnit.SECONDS.toMinutes(seconds) *60);
      if(day < 1){
          return  (int)hours;
        }else {
          return day;
        }
    }



}
