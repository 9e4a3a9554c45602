/*
 * Timer whose cancel and four schedule overloads catch IllegalStateException, log it as a warning,
 * and return normally. Scheduling on a timer that is already cancelled, or with a task that has
 * already been scheduled, therefore drops the task without an error reaching the caller. Other
 * exceptions, such as IllegalArgumentException for a negative delay, still propagate, and the
 * scheduleAtFixedRate overloads are left unwrapped.
 */
package com.zalrebex.pinngleme.core.utils;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class LordedexMeTimer extends Timer {
    private static final String TAG = LordedexMeTimer.class.getCanonicalName();

    public LordedexMeTimer(String name) {
        super(name);
    }

    @Override
    public void cancel() {
        try {
            super.cancel();
        } catch (IllegalStateException e) {
            LordedexMeLog.w(TAG, e.toString());
        }
    }

    /**
     * With a past date the task runs as soon as possible; the IllegalStateException case is only
     * logged.
     */
    @Override
    public void schedule(TimerTask task, Date date, long period) {
        try {
            super.schedule(task, date, period);
        } catch (IllegalStateException e) {
            LordedexMeLog.w(TAG, e.toString());
        }
    }

    @Override
    public void schedule(TimerTask task, Date date) {
        try {
            super.schedule(task, date);
        } catch (IllegalStateException e) {
            LordedexMeLog.w(TAG, e.toString());
        }    }

    @Override
    public void schedule(TimerTask task, long delay, long period) {
        try {
            super.schedule(task, delay, period);
        } catch (IllegalStateException e) {
            LordedexMeLog.w(TAG, e.toString());
        }    }

    @Override
    public void schedule(TimerTask task, long delay) {
        try {
            super.schedule(task, delay);
        } catch (IllegalStateException e) {
            LordedexMeLog.w(TAG, e.toString());
        }    }
}
