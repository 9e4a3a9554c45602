/*
 * JobIntentService that AlarmReceiver enqueues each time its alarm fires; every work item asks the
 * Engine signalling service to try sending a ping, whatever the intent holds.
 */
package com.zalrebex.lordedex.alarm;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class SchedulingService  extends JobIntentService {

    public static final String TAG = SchedulingService.class.getCanonicalName();

    /**
     * AlarmReceiver puts this extra key on its alarm intents; onHandleWork does not read it.
     */
    public static final String BOOL_BACKGROUND_MODE = "BGMODE";

    public SchedulingService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        // This runs on the JobIntentService background thread, not the main thread.
        Engine.getInstance().getSignallingService().tryToSendPing();
        LordedexMeLog.i(TAG, "ALARM WAKE UP onHandleIntent()");
    }
}
