/*
 * Keeps one ongoing media notification with previous, play/pause, stop and next actions, and sends
 * taps on them back to the inherited presenter. The constructor picks a NotificationManager,
 * creating a low-importance channel on Android O and later, then fills the shared static builder
 * and registers a receiver for the PLAYER broadcast action. Each action's PendingIntent broadcasts
 * that action with the button's ordinal as an int extra, and PlayerViewListener maps the ordinal
 * back to a PLAYER_BUTTONS constant and calls the presenter. The static isVisible flag controls
 * posting: updateNotificationView posts only while it is set, showNotification sets it and
 * cancelNotification clears it.
 */
package com.zalrebex.lordedex.audio_player;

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

import androidx.core.app.NotificationCompat;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.PlayerListAdapter;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.Media.LordedexMeMessageMusicFile;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayerNotification extends MediaPlayerView {
    /**
     * AudioPlayerService passes the same id to startForeground, so the foreground notification and
     * the one posted here are one notification entry.
     */
    public static final int NOTIFICATION_ID = 800;
    /**
     * Static, so one flag is shared by every instance.
     */
    private static AtomicBoolean isVisible = new AtomicBoolean(false);
    public static NotificationManager mNotificationManager;
    /**
     * Static and replaced by each new instance; showPlay edits its actions in place and each post
     * rebuilds a Notification from it.
     */
    static volatile NotificationCompat.Builder builder;

    /**
     * Builds a fresh Notification from the builder's current state; AudioPlayerService uses it for
     * startForeground.
     */
    public Notification getNotification() {
        return builder.build();
    }

    public static final String PLAYER = "notification_player";
    /**
     * Matches only the PLAYER action, which the static block adds once when the class loads.
     */
    private static IntentFilter playerFilter = new IntentFilter();

    static {
        playerFilter.addAction(PLAYER);
    }

    public AudioPlayerNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later, a channel with this id must exist before notifications posted on it
            // can appear.
            mNotificationManager = createNotificationChannel(LordedexMeConstants.PINNGLEME_MUSIC_ID, LordedexMeApplication.getContext());
        } else {
            mNotificationManager = (NotificationManager) LordedexMeApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        }
        builder = new NotificationCompat.Builder(LordedexMeApplication.getContext(), LordedexMeConstants.PINNGLEME_MUSIC_ID);
        // Each construction registers another receiver; AudioPlayerPresenter.initPlayer constructs
        // only one while its field stays set.
        LordedexMeApplication.getContext().registerReceiver(new PlayerViewListener(), playerFilter);

        // Action order matters: index 1 is the play/pause action whose icon showPlay swaps. The
        // later setSmallIcon call replaces the earlier one.
        builder.setSmallIcon(R.drawable.conversation_music)
                .setOngoing(true)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.lordedex_icon)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(getPendingIntent(PLAYER_BUTTONS.BACKGROUND))
                .addAction(R.drawable.backward, "Previous",
                        getPendingIntent(PLAYER_BUTTONS.PREVIOUS))
                .addAction(R.drawable.audio_file_msg_pause, "Pause",
                        getPendingIntent(PLAYER_BUTTONS.PLAY))
                .addAction(R.drawable.stop, "stop",
                        getPendingIntent(PLAYER_BUTTONS.STOP))
                .addAction(R.drawable.forward, "Next",
                        getPendingIntent(PLAYER_BUTTONS.NEXT))
                .setColor(LordedexMeApplication.getContext().getResources().getColor(R.color.app_main_color))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setCategory(NotificationCompat.CATEGORY_SERVICE);
    }

    /**
     * The ordinal is used as both the extra and the request code, because PendingIntent equality
     * ignores extras. Distinct request codes keep one PendingIntent per button; for example, STOP
     * gives request code 2 and extra 2.
     */
    public PendingIntent getPendingIntent(PLAYER_BUTTONS playerButton) {
        Intent intent = new Intent(PLAYER);
        intent.putExtra(PLAYER, playerButton.ordinal());
        return PendingIntent.getBroadcast(LordedexMeApplication.getContext(), playerButton.ordinal(), intent, 0);
    }

    @Override
    public void showNowPlaying(int music) {
        // The title is set after this post, so it reaches the screen through the post that
        // showPlay(false) makes next.
        showNotification();
        builder.setContentTitle(AudioPlayerPresenter.getInstance().getCurrentFileName());
        showPlay(false);
    }

    /**
     * Because updateNotificationView runs before the flag is set, a call while hidden posts
     * nothing itself; showNowPlaying's following showPlay(false) then posts with the flag set.
     */
    private void showNotification() {
        Intent intent = new Intent(LordedexMeApplication.getContext(), ConversationActivity.class);
        intent.putExtra("jid", presenter.getConversationJid());
        intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        updateNotificationView();
        isVisible.set(true);
    }

    /**
     * Posts only while visible. Any exception from notify or build is swallowed, so a failed post
     * leaves the previous notification as it was.
     */
    public synchronized void updateNotificationView() {
        try {
            if (isVisible.get()) {
                mNotificationManager.notify(NOTIFICATION_ID, builder.build());
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the manager it looked up, so the constructor gets both the manager and the
     * registered channel from one call.
     */
    private static NotificationManager createNotificationChannel(String channelId, Context context) {
        NotificationManager mNotificationManager;
        mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence name = LordedexMeConstants.PINNGLEME_MUSIC_NAME;
        String description = "";
        // IMPORTANCE_LOW shows the notification without sound.
        int importance = NotificationManager.IMPORTANCE_LOW;

        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);

// Configure the notification channel.
        mChannel.setDescription(description);

        mChannel.enableLights(true);
        mChannel.setLightColor(Color.RED);
        mChannel.enableVibration(false);
        mNotificationManager.createNotificationChannel(mChannel);
        return mNotificationManager;
    }

    @Override
    public void showPlay(boolean needShowPlaying) {
        if (needShowPlaying) {
            builder.mActions.get(1).icon = R.drawable.vois_msg_play;
            updateNotificationView();
        } else {
            builder.mActions.get(1).icon = R.drawable.audio_file_msg_pause;
            updateNotificationView();
            updateProgressBar();
        }
    }

    @Override
    public void onCompletion() {
        setVisible(false);
    }

    @Override
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            showNotification();
        } else {
            cancelNotification();
        }
    }

    /**
     * Static and looks up its own manager, so it works without an instance or the
     * mNotificationManager field.
     */
    public static void cancelNotification() {
        NotificationManager nMgr = (NotificationManager) LordedexMeApplication.getContext().
                getSystemService(Context.NOTIFICATION_SERVICE);
        nMgr.cancel(NOTIFICATION_ID);
        isVisible.set(false);
    }

    @Override
    public void addSong(LordedexMeMessageMusicFile currentSong) {

    }

    /**
     * These view hooks return 0, setAdapter returns null and the other overrides do nothing; this
     * view gives all its output through the notification builder.
     */
    @Override
    protected int setTextViewSongArtistName() {
        return 0;
    }

    @Override
    protected int setTextViewSongTime() {
        return 0;
    }

    @Override
    protected int setSeekBar() {
        return 0;
    }

    @Override
    protected int setBtnPlay() {
        return 0;
    }

    @Override
    protected int setBtnStop() {
        return 0;
    }

    @Override
    protected int setBtnPlayList() {
        return 0;
    }

    @Override
    protected int setBtnNext() {
        return 0;
    }

    @Override
    protected int setBtnPrev() {
        return 0;
    }

    @Override
    protected PlayerListAdapter setAdapter() {
        return null;
    }

    @Override
    protected int setPlayList() {
        return 0;
    }

    @Override
    public void updateProgressBar() {


    }

    @Override
    protected int setContentView() {
        return 0;
    }

    @Override
    protected int setCloseButton() {
        return 0;
    }

    @Override
    protected int setPlayButtonIconRes() {
        return 0;
    }

    @Override
    protected int setPauseButtonIconRes() {
        return 0;
    }

    @Override
    public void updatePlayList(List<LordedexMeMessageMusicFile> musicList) {

    }

    @Override
    public void onTimerUpdate(String time, int percent) {

    }

    /**
     * Only the ordinal travels in the intent, so reordering these constants changes which button
     * an already issued PendingIntent triggers. buttonId is used only in the log line.
     */
    enum PLAYER_BUTTONS {
        PREVIOUS(R.id.lay_btn_previous),
        PLAY(R.id.lay_btn_play),
        STOP(R.id.lay_btn_stop),
        NEXT(R.id.lay_btn_next),
        BACKGROUND(R.id.playerBackground);

        int buttonId;

        PLAYER_BUTTONS(int buttonId) {

            this.buttonId = buttonId;
        }

        public int getButtonId() {
            return buttonId;
        }
    }

    /**
     * Inner, not static, so it reaches the enclosing instance's presenter and showPlay.
     */
    public class PlayerViewListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, and the bounds check drops it as it drops any ordinal
            // outside the enum.
            int button = intent.getIntExtra(PLAYER, -1);
            PLAYER_BUTTONS[] buttons = PLAYER_BUTTONS.values();
            if (button < 0 || button >= buttons.length) {
                return;
            }
            PLAYER_BUTTONS buttonSelected = buttons[button];
            LordedexMeLog.d("PLAYER", buttonSelected.ordinal() + " " + buttonSelected.getButtonId());
            switch (buttonSelected) {
                case PREVIOUS:
                    presenter.playPreviousFile();
                    break;
                case PLAY:
                    // Toggle: when playing, it pauses and shows the play icon. Otherwise
                    // stopOtherPlayers sets the play icon on every view, continuePlaying resumes
                    // through the service and redraws the now-playing state, and then this
                    // notification switches to the pause icon.
                    if (presenter.isPlaying()) {
                        presenter.pause();
                        showPlay(true);
                    } else {
                        presenter.stopOtherPlayers();
                        presenter.continuePlaying();
                        showPlay(false);
                    }
                    break;
                case STOP:
                    // releasePlayer runs stop, which calls onCompletion on every view, so this
                    // notification is cancelled as well.
                    presenter.releasePlayer();
                    break;
                case NEXT:
                    presenter.playNextFile();
                    break;
                case BACKGROUND:
                    presenter.openChatWithMusic();
                    // Closes the notification shade after the chat is opened.
                    context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
                    break;
            }
        }
    }

}
