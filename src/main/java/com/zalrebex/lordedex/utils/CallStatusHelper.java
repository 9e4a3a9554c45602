/*
 * Mixin whose default methods turn a recent-call status into icon and label resources and format
 * timestamps and call lengths for display. getCallDuration relies on getTimeData, which splits a
 * millisecond value into unpadded UTC hour, minute and second strings.
 */
package com.zalrebex.lordedex.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.format.DateFormat;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentStatus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public interface CallStatusHelper {

    /**
     * CALLBACK shares the incoming icon, PINNGLEME_OUT shares the outgoing one, and MISSED,
     * CANCELED and FAILED share the missing icon; any other status gets a transparent color, so
     * nothing shows. A null status throws NullPointerException in the switch.
     */
    default int getStatusImage(LordedexMeRecentStatus status) {
        switch (status) {
            case INCOMING: {
                return R.drawable.incoming;
            }
            case CALLBACK: {
                return R.drawable.incoming;
            }
            case OUTGOING: {
                return R.drawable.outgoing;
            }
            case PINNGLEME_OUT:{
                return R.drawable.outgoing;
            }
            case MISSED: {
                return R.drawable.missing;
            }
            case CANCELED: {
                return R.drawable.missing;
            }
            case FAILED: {
                return R.drawable.missing;
            }
            default: {
                return android.R.color.transparent;
            }
        }
    }

    /**
     * Each listed status has its own label, and any other status maps to the empty string
     * resource.
     */
    default int getStatusText(LordedexMeRecentStatus status) {
        switch (status) {
            case INCOMING: {
                return R.string.status_incoming;
            }
            case CALLBACK: {
                return R.string.status_callback;
            }
            case OUTGOING: {
                return R.string.status_outgoing;
            }
            case PINNGLEME_OUT:{
                return R.string.call_out;
            }
            case MISSED: {
                return R.string.status_missed;
            }
            case CANCELED: {
                return R.string.status_canceled;
            }
            case FAILED: {
                return R.string.status_failed;
            }
            default: {
                return R.string.empty;
            }
        }
    }

    @SuppressLint("SimpleDateFormat")
    default String getTimeForRecentInfo(long timestamp, Context context) {
        if (context != null) {
            boolean is24h = DateFormat.is24HourFormat(context);
            Date date = new Date(timestamp);
            SimpleDateFormat formatter;
            if (is24h) {
                formatter = new SimpleDateFormat("dd MMMM HH:mm", Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat("dd MMMM hh:mm a", Locale.getDefault());
            }
            return formatter.format(date);
        } else {
            return "";
        }
    }

    @SuppressLint("SimpleDateFormat")
    default String[] getTimeData(long timestamp) {
        String[] time = new String[3];
        Date date = new Date(timestamp);
        SimpleDateFormat hourFormat = new SimpleDateFormat("H");
        SimpleDateFormat minutesFormat = new SimpleDateFormat("m");
        SimpleDateFormat secondsFormat = new SimpleDateFormat("s");
        hourFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        minutesFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        secondsFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        time[0] = hourFormat.format(date);
        time[1] = minutesFormat.format(date);
        time[2] = secondsFormat.format(date);
        return time;
    }

    /**
     * The hour part is dropped only when it is "0"; e.g. 125000 ms gives {"0","2","5"}, which goes
     * to time_format_ms as "2" and "5".
     */
    default String getCallDuration(Context context, long duration) {
        if (context != null) {
            String[] time = getTimeData(duration);
            if (!time[0].equals("0")) {
                return context.getString(R.string.time_format_hms, time[0], time[1], time[2]);
            } else {
                return context.getString(R.string.time_format_ms, time[1], time[2]);
            }
        } else {
            return "";
        }

    }
}
