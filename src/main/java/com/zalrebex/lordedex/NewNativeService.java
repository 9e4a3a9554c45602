package com.zalrebex.lordedex;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.WorkerParameters;

import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.NewLordedexMeNativeService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

/**
 * The work the engine's start() enqueues: brings up the engine's connection to the servers — the
 * network watch, the signalling service (which registers with the signalling server) and the
 * messaging and async-task services — the ones LordedexMeEngine.stop() stops again.
 */
public class NewNativeService extends NewLordedexMeNativeService {

    private static final String TAG = NewNativeService.class.getCanonicalName();

    private final WorkerParameters workerParams;

    public NewNativeService(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.workerParams = workerParams;
    }

    @NonNull
    @Override
    public Result doWork() {
        // Counted as running (isRunning) until it returns or throws.
        running.incrementAndGet();
        try {
            // The engine's receivers and observers (registration, unread messages, network ...): on a
            // REGISTRATION_OK they run the engine's second stage, start2.
            GlobalBroadcastReceiver.getInstance(getApplicationContext(), workerParams).init();
            LordedexMeEngine engine = LordedexMeEngine.getInstance();
            boolean started = engine.getNetworkService().start()
                    & engine.getSignallingService().start()
                    & engine.getMessagingService().start()
                    & engine.getAsyncTasksService().start();
            LordedexMeLog.i(TAG, "engine services started=" + started);
            return started ? Result.success() : Result.retry();
        } finally {
            running.decrementAndGet();
        }
    }
}
