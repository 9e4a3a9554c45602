/*
 * Keeps a repeating wake-up broadcast aimed back at this receiver, in either a foreground mode
 * that fires every minute or an inexact background mode that fires about every ten minutes. The
 * public setters choose a KitKat-or-older path, which starts one second out, or a newer path,
 * which starts after DELTA_TIMEOUT. Each setter records the mode in the static bgMode and keeps
 * the AlarmManager and PendingIntent in instance fields, which the cancel methods read. Each time
 * the alarm fires, onReceive re-arms the alarm for the recorded mode on newer API levels and then
 * enqueues SchedulingService work.
 */
package com.zalrebex.lordedex.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.format.DateUtils;

import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.Calendar;

public class AlarmReceiver extends BroadcastReceiver {

    private AlarmManager alarmMgr;
    /**
     * 60,000 ms is the repeat interval for foreground mode.
     */
    public static final long FOREGROUND_TIMEOUT = 1 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * 600,000 ms is the repeat interval for background mode, used with inexact repeating so the
     * system may shift it.
     */
    public static final long BACKGROUND_TIMEOUT = 10 * DateUtils.MINUTE_IN_MILLIS;
    /**
     * 5,000 ms is the first-fire delay used by the public setters on API levels above KitKat.
     */
    private static final long DELTA_TIMEOUT = 5* DateUtils.SECOND_IN_MILLIS;
    /**
     * This is static so that the fresh receiver instance the system creates for each broadcast can
     * still see which mode was last scheduled; it defaults to background mode.
     */
    private static boolean bgMode = true;
    /**
     * Only the setters fill these fields, so they are set only on the instance that scheduled the
     * alarm.
     */
    private PendingIntent alarmIntentForeground;
    private PendingIntent alarmIntentBackground;
    public static final String TAG = AlarmReceiver.class.getCanonicalName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LordedexMeLog.i(TAG, "onReceive()");
        Intent intentService = new Intent(context, SchedulingService.class);
        // This applies only on API 20 and up. The alarm is re-set on every fire: in background
        // mode the next first trigger becomes now plus 600,000 ms, repeating every 600,000 ms.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            if (bgMode) {
                setAlarmIntentBackgroundLollipop(context, BACKGROUND_TIMEOUT);
            } else {
                setAlarmIntentForegroundLollipop(context, FOREGROUND_TIMEOUT);
            }
        }

        // An IllegalArgumentException from enqueuing is caught and printed, so the receiver
        // returns normally and the re-armed alarm stays in place.
        try {
            // 1000 is the job id for the SchedulingService work; the intent carries no mode extra.
            SchedulingService.enqueueWork(context, SchedulingService.class, 1000, intentService);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    public void setAlarmIntentForeground(Context context) {
        LordedexMeLog.i(TAG, "setAlarmIntentForeground()");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setAlarmIntentForegroundKitkat(context);
        } else {
            setAlarmIntentForegroundLollipop(context, DELTA_TIMEOUT);
        }
    }

    private void setAlarmIntentForegroundKitkat(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentForeground = new Intent(context, AlarmReceiver.class);
        intentForeground.putExtra(SchedulingService.BOOL_BACKGROUND_MODE, false);
        bgMode = false;
        // Both modes build the same component intent, which differs only in extras, with request
        // code 0, so they resolve to one PendingIntent. Scheduling either mode therefore replaces
        // the alarm of the other, and with flags 0 the extras first stored are kept.
        alarmIntentForeground = PendingIntent.getBroadcast(context, 0, intentForeground, 0);
        // Repeat the alarm every minute, starting in one second
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 1);
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
                FOREGROUND_TIMEOUT, alarmIntentForeground);

    }

    private void setAlarmIntentForegroundLollipop(Context context, long delay) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentForeground = new Intent(context, AlarmReceiver.class);
        intentForeground.putExtra(SchedulingService.BOOL_BACKGROUND_MODE, false);
        bgMode = false;
        alarmIntentForeground = PendingIntent.getBroadcast(context, 0, intentForeground, 0);
        // Repeat the alarm every minute, starting after the given delay
        Calendar calendar = Calendar.getInstance();
        // With delay 5,000 ms the first fire is five seconds from now, then every 60,000 ms.
        // Called from onReceive, the delay is a full interval.
        alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis()+delay,
                FOREGROUND_TIMEOUT, alarmIntentForeground);

    }

    public void setAlarmIntentBackground(Context context) {
        LordedexMeLog.i(TAG, "setAlarmIntentBackground()");
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            setAlarmIntentBackgroundKitkat(context);
        } else {
            setAlarmIntentBackgroundLollipop(context, DELTA_TIMEOUT);
        }
    }

    private void setAlarmIntentBackgroundKitkat(Context context) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentBackground =  new Intent(context, AlarmReceiver.class);
        intentBackground.putExtra(SchedulingService.BOOL_BACKGROUND_MODE, true);
        bgMode = true;
        alarmIntentBackground = PendingIntent.getBroadcast(context, 0, intentBackground, 0);
        // Inexact repeating the alarm every 10 minutes
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 1);
        // Inexact repeating lets the system batch this alarm with others instead of firing at the
        // exact interval.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(),
                BACKGROUND_TIMEOUT, alarmIntentBackground);

    }

    private void setAlarmIntentBackgroundLollipop(Context context, long delay) {
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intentBackground =  new Intent(context, AlarmReceiver.class);
        intentBackground.putExtra(SchedulingService.BOOL_BACKGROUND_MODE, true);
        bgMode = true;
        alarmIntentBackground = PendingIntent.getBroadcast(context, 0, intentBackground, 0);
        // Inexact repeating the alarm every 10 minutes
        Calendar calendar = Calendar.getInstance();
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis() + delay,
                BACKGROUND_TIMEOUT, alarmIntentBackground);
    }

    public void cancelAlarmForeground(Context context) {
        LordedexMeLog.i(TAG, "cancelAlarmForeground()");
        // This does nothing unless a setter ran earlier on this same object, because the fields
        // are per instance.
        if (alarmMgr != null && alarmIntentForeground != null) {
            alarmMgr.cancel(alarmIntentForeground);
        }
    }

    public void cancelAlarmBackground(Context context) {
        LordedexMeLog.i(TAG, "cancelAlarmBackground()");
        if (alarmMgr != null && alarmIntentBackground != null) {
            alarmMgr.cancel(alarmIntentBackground);
        }
    }

}
