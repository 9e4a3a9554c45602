/*
 * Foreground service started by AudioPlayerPresenter with an ACTION name. Each start promotes it
 * to the foreground with the presenter's notification and then calls play or resume on the shared
 * AudioPlayerImplementation. The presenter ends it with stopService.
 */
package com.zalrebex.lordedex.audio_player;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AudioPlayerService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(TAG_FOREGROUND_SERVICE, "onCreate");
    }

    private void handleAction(ACTION action) {
        switch (action) {
            case PLAY:
                AudioPlayerImplementation.getInstance().play();
                break;
            case RESUME:
                AudioPlayerImplementation.getInstance().resume();
                break;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Log.d(TAG_FOREGROUND_SERVICE, "onStartCommand");
            // Runs before the action so that a start through startForegroundService satisfies its
            // foreground requirement. The id matches AudioPlayerNotification's, so the existing
            // notification is reused.
            startForeground(AudioPlayerNotification.NOTIFICATION_ID, AudioPlayerPresenter.getInstance().getNotification());
            // valueOf throws on a null action or a name other than PLAY or RESUME.
            handleAction(ACTION.valueOf(intent.getAction()));
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG_FOREGROUND_SERVICE, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private static final String TAG_FOREGROUND_SERVICE = "FOREGROUND_SERVICE";

    public enum ACTION {
        PLAY,
        RESUME;
    }

}
