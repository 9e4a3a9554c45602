/*
 * Turns timestamps and durations into display strings, mostly through localized resource strings
 * and the default locale. The last-seen and recent-history formatters compare a time with now and
 * with a moment 24 hours earlier to choose a today, yesterday, weekday or date form. For that they
 * rely on isSameDay and sCalendar, inherited from LordedexMeDateTimeUtils. Time-of-day patterns
 * follow the system 12/24-hour setting, and getCurrentLocale resolves the language stored in the
 * configuration service.
 */
package com.zalrebex.lordedex.utils;

import android.content.Context;
import android.provider.Settings;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeDateTimeUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class DateTimeUtils extends LordedexMeDateTimeUtils {

	final static DateFormat sDateFormat = SimpleDateFormat.getInstance();
	final static DateFormat sDateTimeFormat = SimpleDateFormat.getDateTimeInstance();
	final static DateFormat sTimeFormat = SimpleDateFormat.getTimeInstance();
	/**
	 * getTodayName caches its text after the first call, so it keeps the text resolved then;
	 * getYesterdayName reads the resource on every call.
	 */
	static String sTodayName = null;
	static String sYesterdayName = null;

	
	public static String getTodayName() {
		if (sTodayName == null) {
			sTodayName = LordedexMeMainApplication.getContext().getResources().getString(R.string.day_today);
		}
		return sTodayName;
	}
	
	public static String getYesterdayName() {
		return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_yesterday);
	}

	
	public static String getFriendlyTimeString(Date date) {
		// Uses the shared default-locale time format and ignores the system 12/24-hour setting
		// that the other methods read.
		return String.format("%s", sTimeFormat.format(date));
	}

	public static String getFriendlyOnlineDateString(Calendar calendar,boolean lastSeenForDetails) {
		Calendar today = Calendar.getInstance();
		SimpleDateFormat mdFormat = new SimpleDateFormat("dd/MM/yy", Locale.getDefault());
		SimpleDateFormat mTimeFormat = null;
		// Only the value 12 selects the 12-hour pattern; a null setting or any other value gives
		// HH:mm.
		String string = Settings.System.getString(LordedexMeApplication.getContext().getContentResolver(), Settings.System.TIME_12_24);
		if (string != null && string.equals("12")) {
			mTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		} else {
			mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		}
		
		Calendar yesterday = new GregorianCalendar();
		// Yesterday is exactly 86,400,000 ms (24 hours) before now, and the branches below test
		// whether calendar falls on the same day as that moment or as today.
		yesterday.setTime(new Date(today.getTimeInMillis() - 86400000L));
		
		if (isSameDay(calendar, today)) {
			if (lastSeenForDetails) {
				return String.format("%s", mTimeFormat.format(calendar.getTime()));
			} else {
				return String.format("%s %s %s", LordedexMeMainApplication.getContext().getResources().getString(R.string.last_online_today),LordedexMeMainApplication.getContext().getResources().getString(R.string.at_), mTimeFormat.format(calendar.getTime()));
			}
		} else if (isSameDay(calendar, yesterday)) {
			if (lastSeenForDetails) {
				return getYesterdayName().toLowerCase();
			} else {
				return String.format("%s %s %s %s",LordedexMeMainApplication.getContext().getResources().getString(R.string.last_online_today),getYesterdayName().toLowerCase(),LordedexMeMainApplication.getContext().getResources().getString(R.string.at),mTimeFormat.format(calendar.getTime()));
			}
		} else {
			// daysAgo holds a difference in milliseconds, and 30 days is 2,592,000,000 ms computed
			// as a long. For a time 45 days back with lastSeenForDetails false, the result is the
			// last_online_today text, the on text and a dd/MM/yy date. In detail mode both ranges
			// give only the date, and times after now fall into the under-30-days branch.
			long timeInMillis = today.getTime().getTime();
			long daysAgo = timeInMillis - calendar.getTime().getTime();
			if (daysAgo >= 86400000L * 30) {
				if (lastSeenForDetails) {
					return String.format("%s", mdFormat.format(calendar.getTime()));
				} else {
					return String.format("%s %s %s", LordedexMeMainApplication.getContext().getResources().getString(R.string.last_online_today),LordedexMeMainApplication.getContext().getResources().getString(R.string.on),mdFormat.format(calendar.getTime()));
				}
			} else {
				if (lastSeenForDetails) {
					return String.format("%s", mdFormat.format(calendar.getTime()));
				} else {
					// Under 30 days, the non-detail form adds the at text and the time after the
					// date.
					return String.format("%s %s %s %s %s", LordedexMeMainApplication.getContext().getResources().getString(R.string.last_online_today),LordedexMeMainApplication.getContext().getResources().getString(R.string.on),mdFormat.format(calendar.getTime()),LordedexMeMainApplication.getContext().getResources().getString(R.string.at),mTimeFormat.format(calendar.getTime()));
				}
			}
		}
	}

	public static String getDateForRecentHistory(long date) {
		long nowTime = System.currentTimeMillis();
		Date d = new Date(date);
		Calendar nownDate = new GregorianCalendar();
		nownDate.setTime(d);
		Calendar yesterday = new GregorianCalendar();
		yesterday.setTime(new Date(nowTime - 86400000L));
		Calendar today = Calendar.getInstance();
		String dateString = "";
		// 86400000 * 6 is int arithmetic giving 518,400,000, which fits in an int. Because of
		// Math.abs, times up to six days ahead also take this branch; anything further away in
		// either direction gets the dd.MM.yy form.
		if ((Math.abs(nowTime - date) < 86400000 * 6)) {
			// sCalendar is inherited from LordedexMeDateTimeUtils and shared by all callers.
			sCalendar.setTimeInMillis(date);
			if (DateTimeUtils.isSameDay(nownDate, today)) {
				dateString = LordedexMeMainApplication.getContext().getResources().getString(R.string.day_today);
			} else if (DateTimeUtils.isSameDay(nownDate, yesterday)) {
				dateString = LordedexMeMainApplication.getContext().getResources().getString(R.string.day_yesterday);
			} else {
				// The weekday comes from sCalendar, which was set just above to the same instant
				// as nownDate.
				int days = sCalendar.get(Calendar.DAY_OF_WEEK);
				dateString = getDayOfWeekRecent(sCalendar, days);
			}
		} else {
			SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yy", Locale.getDefault());
			dateString = mDateFormat.format(nownDate.getTime());
		}
		return dateString;
	}

	public static String getDateForRecentInfo(long date) {
		Date d = new Date(date);
		// Full month name, two-digit day and four-digit year, in the default locale.
		SimpleDateFormat mDateFormat = new SimpleDateFormat("MMMM dd, yyyy",Locale.getDefault());
		String dateString = mDateFormat.format(d);
		return dateString;
	}

	public static String getTimeForConversation(long date, Context contect) {
		Date d = new Date(date);
		SimpleDateFormat mTimeFormat = null;
		String string = Settings.System.getString(contect.getContentResolver(), Settings.System.TIME_12_24);
		if (string != null && string.equals("12")) {
			mTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
		} else {
			mTimeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
		}
		String dateString = mTimeFormat.format(d);
		return dateString;
	}

	public static String getTimeForGroupMsgInfo(long date,Context contect){
		SimpleDateFormat mTimeFormat = null;
		String string = Settings.System.getString(contect.getContentResolver(), Settings.System.TIME_12_24);
		if (string != null && string.equals("12")) {
			mTimeFormat = new SimpleDateFormat("dd/MM/yy hh:mm a", Locale.getDefault());
		} else {
			mTimeFormat = new SimpleDateFormat("dd/MM/yy HH:mm", Locale.getDefault());
		}
		// DateFormat.format(Object) accepts the long as a Number of epoch milliseconds, so no Date
		// is built here.
		return mTimeFormat.format(date);
	}
	
	public static String getDayOfWeekRecent(Calendar calendar, int dayOfWeek) {
		switch (dayOfWeek) {
		case Calendar.SUNDAY:
			return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_sunday);
		case Calendar.MONDAY:
			return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_monday);
		case Calendar.TUESDAY:
			return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_tuesday);
		case Calendar.WEDNESDAY:
			return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_wednesday);
		case Calendar.THURSDAY:
			return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_thursday);
		case Calendar.FRIDAY:
			return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_friday);
		case Calendar.SATURDAY:
			return LordedexMeMainApplication.getContext().getResources().getString(R.string.day_saturday);
		}
		// Any dayOfWeek outside 1 to 7 (SUNDAY to SATURDAY) yields an empty string.
		return "";
	}

    public static String getDuration(long millis) {
        long ss = millis / 1000;
        String s = Integer.toString((int) (ss % 60));
        String m = Integer.toString((int) ((ss % 3600) / 60));
        // Parts are truncated, not rounded, and hours do not wrap at 24. For example, 90,061,000
        // ms gives 90,061 s, so h is 25, m is 1 and s is 1, and the result is 25:01:01.
        String h = Integer.toString((int) (ss / 3600));
        // Left-pad each part with zeros to two digits
        for (int i = 0; i < 2; i++) {
            if (s.length() < 2) {
                s = "0" + s;
            }
            if (m.length() < 2) {
                m = "0" + m;
            }
            if (h.length() < 2) {
                h = "0" + h;
            }
        }
        return h + ":" + m + ":" + s;
    }

	public static String millisToShortDHMS(long milliSeconds) {
		// Each unit is the remainder after the larger one. 90,061,000 ms gives 1 day, 25 - 24 = 1
		// hour, 1501 - 1500 = 1 minute and 90,061 - 90,060 = 1 second, so the result is
		// 1d01:01:01. Under a day the d part is dropped, and under an hour only mm:ss remains, for
		// example 01:01 for 61,000 ms.
		long days = TimeUnit.MILLISECONDS.toDays(milliSeconds);
		long hours = TimeUnit.MILLISECONDS.toHours(milliSeconds) -
				TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(milliSeconds));
		long minutes = TimeUnit.MILLISECONDS.toMinutes(milliSeconds) -
				TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds));
		long seconds = TimeUnit.MILLISECONDS.toSeconds(milliSeconds) -
				TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds));

		String comment;
		if (days > 0)
			comment = String.format(Locale.getDefault(), "%dd%02d:%02d:%02d", days, hours, minutes, seconds);
		else if (hours > 0)
			comment = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, seconds);
		else
			comment = String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds);
		return comment;
	}

	/**
	 * Positive for past times, negative for times after now.
	 */
	public static long getPastTime(long date) {
		long nowTime = System.currentTimeMillis();
		long delta = nowTime - date;
		return delta;
	}

	/**
	 * True when fewer than 172,800,000 ms (48 hours) have passed since date. This includes every
	 * future date, because the delta is then negative.
	 */
	public static boolean isPast2Days(long date) {
		long twoDays = TimeUnit.HOURS.toMillis(48);
		return getPastTime(date) < twoDays;
	}

	public static Locale getCurrentLocale() {
		LordedexMeConfigurationService configurationService = LordedexMeConfigurationService.getInstance();
		// An empty code or the literal default both fall back to the device locale. Any other code
		// becomes a language-only Locale with no country.
		String code = configurationService.getString(LordedexMeConstants.LANGUAGE_CODE, "");
		if (code.isEmpty()) {
			return Locale.getDefault();
		}

		if(code.equals("default")) {
			return Locale.getDefault();
		}

		return new Locale(code);
	}
}
