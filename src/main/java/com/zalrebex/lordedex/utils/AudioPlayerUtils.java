/*
 * Builds and posts an ongoing playback notification for the audio player screen, and converts
 * between seek-bar percentages and playback times. initNotification gets the notification manager,
 * creating a channel first on Android O and above. It then points a tap on the notification back
 * to the calling activity with the jid extra and registers one shared receiver for the play-button
 * broadcast before posting. cancelNotification removes that notification through the shared id.
 * The time and percentage helpers are independent pure functions.
 */
package com.zalrebex.lordedex.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

public class AudioPlayerUtils {

    /**
     * Shared id, so cancelNotification removes what initNotification posted, and posting again
     * replaces the existing notification rather than adding a second one.
     */
    public static final int NOTIFICATION_ID = 800;
    /**
     * Null until the first initNotification call, then reassigned on every call.
     */
    public static NotificationManager mNotificationManager;
    /**
     * Created and registered on the application context only once, so repeated initNotification
     * calls do not register a second receiver.
     */
    private static PlayButtonReceiver sPlayButtonReceiver;

    public static void initNotification(String currentItemPath, Activity audioPlayerScreen, String jid){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager = createNotificationChannel(LordedexMeConstants.PINNGLEME_MUSIC_ID, LordedexMeApplication.getContext());
        } else {
            mNotificationManager = (NotificationManager) LordedexMeApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        Intent notificationIntent = new Intent(LordedexMeApplication.getContext(), audioPlayerScreen.getClass());
        notificationIntent.putExtra("jid", jid);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        // FLAG_UPDATE_CURRENT with request code 0 makes an existing pending intent take the new
        // extras, so a tap delivers the most recent jid.
        PendingIntent contentIntent = PendingIntent.getActivity(LordedexMeApplication.getContext(), 0,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(LordedexMeApplication.getContext(), LordedexMeConstants.PINNGLEME_MUSIC_ID);


        // Implicit broadcast whose action matches the filter below, so a tap on the play button
        // reaches PlayButtonReceiver.
        Intent playbutton = new Intent("play");

        IntentFilter filter = new IntentFilter();
        filter.addAction("play");
        if (sPlayButtonReceiver == null) {
            sPlayButtonReceiver = new PlayButtonReceiver();
            LordedexMeApplication.getContext().registerReceiver(sPlayButtonReceiver, filter);
        }

        // The displayed text comes from the presenter's current file name.
        RemoteViews mRemoteView = new RemoteViews(audioPlayerScreen.getPackageName(), R.layout.player_notifiaction_layout);
        mRemoteView.setTextViewText(R.id.text_song_artist_name, AudioPlayerPresenter.getInstance().getCurrentFileName());
        mRemoteView.setOnClickPendingIntent(R.id.playerBackground, contentIntent);
        mRemoteView.setOnClickPendingIntent(R.id.lay_btn_play,
                PendingIntent.getBroadcast(LordedexMeApplication.getContext(),
                        0, playbutton, 0));

        // setSmallIcon is called twice and the later call wins, so lordedex_icon is shown;
        // setOngoing keeps the notification from being swiped away.
        builder.setSmallIcon(R.drawable.conversation_music)
                .setContent(mRemoteView)
                .setOngoing(true)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.lordedex_icon)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_SERVICE);
        mNotificationManager.notify(NOTIFICATION_ID, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static NotificationManager createNotificationChannel(String PINNGLEME_MUSIC_ID, Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel notificationChannel = new NotificationChannel(PINNGLEME_MUSIC_ID, LordedexMeConstants.PINNGLEME_MUSIC_NAME, NotificationManager.IMPORTANCE_LOW);
        notificationChannel.setDescription("");
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.RED);
        notificationChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(notificationChannel);
        return mNotificationManager;
    }


    /**
     * Truncates the duration to whole seconds, takes the percentage, then truncates again; e.g.
     * progress 50 of 125500 ms gives 125 s, 62.5, 62, then 62000 ms.
     */
    public static int progressToTimer(int progress, int totalDuration) {
        totalDuration = totalDuration / 1000;
        return (((int) ((((double) progress) / 100) * totalDuration)))*1000;
    }

    /**
     * Hours appear only when non-zero, and minutes are never zero-padded; e.g. 3725000 ms gives 1
     * h, 2 min and 5 s, so "1:2:05", while 65000 ms gives "1:05".
     */
    public static String milliSecondsToTimer(long milliseconds) {
        String finalTimerString = "";
        String secondsString = "";
        int hours = (int) (milliseconds / (1000 * 60 * 60));
        int minutes = (int) (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        int seconds = (int) ((milliseconds % (1000 * 60 * 60)) % (1000 * 60) / 1000);
        if (hours > 0) {
            finalTimerString = hours + ":";
        }
        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }
        finalTimerString = finalTimerString + minutes + ":" + secondsString;
        return finalTimerString;
    }

    /**
     * Fetches its own manager from the given context, so it works even if initNotification never
     * ran in this process.
     */
    public static void cancelNotification(Context context) {

        NotificationManager notificationManager;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Float division, then truncation; e.g. 30000 of 120000 gives 25. With a total of 0, a
     * positive current gives Infinity, which casts to Integer.MAX_VALUE, and 0 of 0 gives NaN,
     * which casts to 0.
     */
    public static int getProgressPercentage(long currentDuration, long totalDuration) {
        int percentage = (int) ((((float) currentDuration) / totalDuration) * 100);
        return percentage;
    }

    /**
     * Only logs when the play-button broadcast arrives; playback itself is not changed here.
     */
    public static class PlayButtonReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            LordedexMeLog.d("PLAYER", "PlayButtonReceiver");
        }
    }
}
