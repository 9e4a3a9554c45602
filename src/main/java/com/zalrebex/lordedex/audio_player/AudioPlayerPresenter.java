/*
 * Singleton that coordinates playback of one conversation's music files: it holds the playlist,
 * the current index, the registered MediaPlayerViews and the wake and Wi-Fi locks. setPlayList is
 * the only path to initPlayer, so it must run before playing, pausing with effect or taking locks.
 * It loads the conversation's MP3 messages on a background thread and publishes the list on the
 * main thread. play hands a message to the UrlLoader worker, which fetches a signed URL and starts
 * the shared AudioPlayerImplementation. Play and resume requests start AudioPlayerService as a
 * foreground service. Each state change is pushed to every registered view in a loop.
 */
package com.zalrebex.lordedex.audio_player;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.enums.ActivityNavigation;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.MediaPlayer.MediaPlayerFragment;
import com.zalrebex.lordedex.utils.AnalyticsEventsNew;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.enums.SharedMediaTypes;
import com.zalrebex.pinngleme.core.model.Media.LordedexMeMessageMusicFile;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioPlayerPresenter {
    private static final String TAG = AudioPlayerPresenter.class.getCanonicalName();

    /**
     * Static and set once in initPlayer; UrlLoader also reads it directly to start playback.
     */
    private static AudioPlayerImplementation audioPlayer;

    private AudioPlayerPresenter() {
    }


    /**
     * Views to notify; hiding the players cuts this down to the notification alone.
     */
    private List<MediaPlayerView> views = new ArrayList<>();
    private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
    /**
     * Set by pause only when audio was playing and by UrlLoader after playback starts; stop clears
     * it. playIfWasPlaying reads it to decide whether to resume.
     */
    private AtomicBoolean lastStatePlaying = new AtomicBoolean(false);
    /**
     * Index into musicList; it is not checked again when the list is replaced.
     */
    private int currentPosition = 0;
    /**
     * Bound to the main looper, so posted work and list swaps run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private static AudioPlayerPresenter instance;
    private String conversationJid = "";
    AudioPlayerNotification audioPlayerNotification;
    private List<LordedexMeMessageMusicFile> musicList;

    /**
     * Showing makes every view visible, then redraws now playing and the list. Hiding makes every
     * view invisible, which also cancels the notification, and then leaves only the notification
     * registered. removeAll with the list itself empties it.
     */
    public void setPlayersVisible(boolean isVisible) {
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.setVisible(isVisible);
            }
        }
        if (isVisible) {
            showNowPlaying();
            if (musicList != null) {
                notifyPlayListListeners();
            }
        } else {
            views.removeAll(views);
            views.add(audioPlayerNotification);
        }
    }

    /**
     * Hides every view but keeps them registered, unlike hiding through setPlayersVisible.
     */
    private void releaseViews() {
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.setVisible(false);
            }
        }
    }

    /**
     * Runs when a track ends. It moves to the next track, which wraps to the first after the last,
     * and then logs an analytics event.
     */
    private void onPlayEnded() {
        LordedexMeLog.d("PLAYER_TASK_PRESENTER", "Play next");
        playNextFile();
        AnalyticsEventsNew.getInstance().logEvent("_AUDIO_PLAYER_EVENT",
                1,
                "track_finished_playing_next");
    }

    /**
     * Synchronized so concurrent first calls cannot create two instances.
     */
    public static synchronized AudioPlayerPresenter getInstance() {
        if (instance == null) {
            instance = new AudioPlayerPresenter();
        }
        return instance;
    }

    //init when create PlayerView
    public void addView(MediaPlayerView view) {
        // contains uses equals, so registering the same view twice has no effect.
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    /**
     * The message goes through a static field rather than the work request's data, so the worker
     * plays whatever message is stored when it runs. A null message, as getNextItem returns for a
     * missing list, does nothing.
     */
    public void play(LordedexMeMessage message) {
        LordedexMeLog.d("PLAYER_TASK_PRESENTER", "Play prepare");
        if (message != null) {
            UrlLoader.message = message;
            WorkManager.getInstance().enqueue(OneTimeWorkRequest.from(UrlLoader.class));
        }
    }

    public Notification getNotification() {
        return audioPlayerNotification.getNotification();
    }

    /**
     * Opens HomeActivity on tab 0 with the SHOW_CHAT navigation type and the current conversation
     * jid.
     */
    public void openChatWithMusic() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 0);
        Bundle extras = new Bundle();
        extras.putSerializable("com.zalrebex.lordedex.NAVIGATION_TYPE", ActivityNavigation.SHOW_CHAT);
        extras.putString("jid", conversationJid);
        intent.putExtras(extras);
        ((Engine) Engine.getInstance()).getScreenService().showFragmentFromSplash(HomeActivity.class, intent, null);
    }

    public String getConversationJid() {
        return conversationJid;
    }

    public void addSongToList(LordedexMeMessage currentSong) {
        // musicList gains one entry whatever the number of views, once setPlayList has made it.
        LordedexMeMessageMusicFile currentSong1 = new LordedexMeMessageMusicFile(currentSong);
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.addSong(currentSong1);
            }
        }
        if (musicList != null) {
            musicList.add(currentSong1);
            // Makes the new song, now the last list entry, the current position.
            prepareCurrentPosition(currentSong);
        }
    }

    private void initPlayer() {
        // The locks, the notification and the player are created only once.
        initWifiLock();
        if (audioPlayerNotification == null) {
            audioPlayerNotification = new AudioPlayerNotification();
            addView(audioPlayerNotification);
        }
        if (audioPlayer == null) {
            audioPlayer = AudioPlayerImplementation.getInstance();
            audioPlayer.setOnPlayEndedListener(() -> onPlayEnded());
        }
    }

    /**
     * Needs initPlayer to have created both locks. The isHeld checks keep repeated calls from
     * acquiring a reference-counted wake lock more than once.
     */
    public void requestWifi() {
        if (!wakeLock.isHeld()) {
            wakeLock.acquire();
        }
        if (!wifiLock.isHeld()) {
            wifiLock.acquire();
        }
    }

    /**
     * Writes through the static instance, which is this object since the class is a singleton.
     */
    private void initWifiLock() {
        Context context = LordedexMeApplication.getContext().getApplicationContext();
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        if (instance.wifiLock == null) {
            instance.wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "WifiLock");
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (instance.wakeLock == null) {
            instance.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LordedexMe:Audio");
        }
    }

    public void setPlayList(LordedexMeConversation conversation, LordedexMeMessage message) {
        initPlayer();
        LordedexMeLog.d(TAG, "setPlayList");
        boolean hasList;
        // The jid changes only when it differs ignoring case.
        if (conversation.getConversationJid().equalsIgnoreCase(conversationJid)) {
            hasList = true;
        } else {
            hasList = false;
            conversationJid = conversation.getConversationJid();
        }
        LordedexMeLog.d("AUDIO_PLAYER", "UrlAudioPlayer-setPlayeList numbers:" + " hasList: " + hasList);
        // A non-null message means the list is loaded and then that message plays; with null, only
        // the list and views refresh and the current position stays as it was.
        getSharedMedia(SharedMediaTypes.FILE, conversation, message == null ? false : true, message);
        LordedexMeLog.d("AUDIO_PLAYER", "UrlAudioPlayer-setPlayeList numbers:" + conversationJid);
    }

    private void getSharedMedia(SharedMediaTypes mediaTypes, final LordedexMeConversation conversation, boolean playerAfterLoadPlayeList, LordedexMeMessage lordedexMeMessage) {
        LordedexMeLog.d(TAG, "getSharedMedia");
        // The list is replaced before the thread starts, so readers see an empty list until the
        // loaded list is set on the main thread.
        musicList = new ArrayList<>();

        // Storage is read off the main thread, and the result is handed back through the handler.
        new Thread(() -> {
            LordedexMeLog.d("AUDIO_PLAYER", "UrlAudioPlayer-getSharedMedia-start");
            List<LordedexMeMessageMusicFile> loaded = new ArrayList<>();
            List<LordedexMeMessage> concatenatedListForAdapter = new ArrayList<>();
            String queryId = conversation.getConversationJid();
            if (queryId.toLowerCase().startsWith("gid")) {
            } else if (queryId.toLowerCase().startsWith("pid")) {
            }
            // Written from this background thread, while other reads of the field happen on the
            // main thread.
            conversationJid = queryId;
            List<LordedexMeMessage> messages = Engine.getInstance().getStorageService().getConversationFiles(queryId, null, mediaTypes);
            concatenatedListForAdapter.clear();
            concatenatedListForAdapter.addAll(messages);
            for (LordedexMeMessage message :
                    concatenatedListForAdapter) {
                message.getLordedexMeFileInfo();
            }

            for (LordedexMeMessage message :
                    concatenatedListForAdapter) {
                // Only MP3 messages enter the list, in the order storage returned them.
                if (message.isMP3File()) {
                    loaded.add(new LordedexMeMessageMusicFile(message));
                    LordedexMeLog.d("Player_List", " music list item: " + message);
                }
            }
            // Order matters: the list is swapped, the views see it, the position is found in the
            // new list and only then does playback start.
            handler.post(() -> {
                musicList = loaded;
                notifyPlayListListeners();
                prepareCurrentPosition(lordedexMeMessage);
                if (playerAfterLoadPlayeList) {
                    play(lordedexMeMessage);
                }
            });

        }).start();
    }

    /**
     * Linear search by message id. For example, in a three-item list where the id matches index 2,
     * the position becomes 2; with no match it resets to 0. A null list or message leaves the
     * position unchanged.
     */
    private void prepareCurrentPosition(LordedexMeMessage message) {
        if (musicList != null && message != null) {
            for (int i = 0; i < musicList.size(); i++) {
                if (musicList.get(i).getLordedexMeMessage().getMsgId().equals(message.getMsgId())) {
                    currentPosition = i;
                    return;
                }
            }
            currentPosition = 0;
        }
    }

    private void notifyPlayListListeners() {
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.updatePlayList(musicList);
            }
        }
    }

    /**
     * Order: pause, rewind to 0, call onCompletion on the views (which cancels the notification),
     * clear the flag that pause may just have set, stop the service, then release whichever locks
     * are held.
     */
    public void stop() {
        pause();
        seekToPercents(0);
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.onCompletion();
            }
        }
        lastStatePlaying.set(false);
        stopPlayer();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        if (wifiLock != null && wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * No-op before initPlayer. It records that playback was active before pausing, so
     * playIfWasPlaying can resume it later.
     */
    public void pause() {
        if (audioPlayer == null) {
            return;
        }
        if (audioPlayer.isPlaying()) {
            lastStatePlaying.set(true);
        }
        audioPlayer.pause();
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.showPlay(true);
            }
        }
    }

    /**
     * On O and later, startForegroundService requires the service to call startForeground
     * promptly, which AudioPlayerService does in onStartCommand. The action name is mapped back
     * with valueOf there.
     */
    private void sendPlayerAction(AudioPlayerService.ACTION action) {
        Intent intent = new Intent(LordedexMeApplication.getContext(), AudioPlayerService.class);
        intent.setAction(action.name());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LordedexMeApplication.getContext().startForegroundService(intent);
        } else {
            LordedexMeApplication.getContext().startService(intent);
        }
    }

    private void stopPlayer() {
        Intent intent = new Intent(LordedexMeApplication.getContext(), AudioPlayerService.class);
        LordedexMeApplication.getContext().stopService(intent);
    }

    /**
     * Takes the locks before asking the service to resume; requestWifi needs initPlayer to have
     * run.
     */
    public void resumeAudioPlayer() {
        getInstance().requestWifi();
        sendPlayerAction(AudioPlayerService.ACTION.RESUME);
    }

    public void playAudioPlayer() {
        getInstance().requestWifi();
        sendPlayerAction(AudioPlayerService.ACTION.PLAY);
    }

    public void playIfWasPlaying() {
        if (lastStatePlaying.get()) {
            continuePlaying();
        }
    }

    /**
     * Negative durations from the player are clamped to 0.
     */
    public long getDuration() {
        if (audioPlayer == null) {
            return 0;
        }
        return audioPlayer.getDuration() >= 0 ? audioPlayer.getDuration() : 0;
    }

    /**
     * Needs initPlayer to have set audioPlayer.
     */
    public long getCurrentPosition() {
        return audioPlayer.getCurrentPosition();
    }

    public void playNextFile() {
        LordedexMeMessage message = getNextItem();
        play(message);

    }

    public void playPreviousFile() {
        LordedexMeMessage message = getPreviosItem();
        play(message);
    }

    /**
     * Wraps backwards and stores the new index before returning. For example, with three items and
     * position 0, the result is index 2. An empty or missing list gives null.
     */
    public LordedexMeMessage getPreviosItem() {
        if (musicList == null || musicList.size() == 0) {
            return null;
        }
        int position = currentPosition - 1;
        if (position < 0) {
            position = musicList.size() - 1;
        }
        currentPosition = position;
        return musicList.get(position).getLordedexMeMessage();
    }

    /**
     * Wraps forwards. For example, with three items and position 2, the next index 3 equals the
     * size and becomes 0. With one item it replays index 0. An empty list gives null, and the
     * position stays unchanged.
     */
    private LordedexMeMessage getNextItem() {
        if (musicList == null) {
            return null;
        }
        int position = currentPosition + 1;
        if (position == musicList.size()) {
            position = 0;
        }
        if (position >= musicList.size()) {
            return null;
        } else {
            currentPosition = position;
            return musicList.get(position).getLordedexMeMessage();
        }
    }

    /**
     * Only switches every view to the play icon; it does not touch playback.
     */
    public void stopOtherPlayers() {
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.showPlay(true);
            }
        }
    }

    public boolean isPlaying() {
        if (audioPlayer != null) {
            return audioPlayer.isPlaying();
        }
        return false;
    }

    public void continuePlaying() {
        resumeAudioPlayer();
        showNowPlaying();
    }

    /**
     * Divides before multiplying, so one percent is duration/100 in whole units. For example, a
     * duration of 245000 gives 2450 per percent, and 50 percent seeks to 122500. Any duration
     * under 100 always seeks to 0.
     */
    public void seekToPercents(int percents) {
        if (audioPlayer == null) {
            return;
        }
        audioPlayer.seekTo(percents * (getDuration()/100));
    }

    /**
     * Passes the index as the music argument; the notification ignores it and reads the file name
     * instead.
     */
    public void showNowPlaying() {
        for (MediaPlayerView view : views) {
            if (view != null) {
                view.showNowPlaying(currentPosition);
            }
        }
    }


    /**
     * Returns an empty name when no list exists or the index is past its end.
     */
    public String getCurrentFileName() {
        if (musicList == null || currentPosition >= musicList.size()) {
            return "";
        }
        return musicList.get(currentPosition).getFileName();
    }

    /**
     * The index is not checked against the list, and the position is stored before play.
     */
    public void playOnPosition(int position) {
        List<LordedexMeMessageMusicFile> list = musicList;
        currentPosition = position;
        play(list.get(position).getLordedexMeMessage());
    }

    /**
     * The message comes from the static field that play sets. doWork posts the fetch to the main
     * handler and returns success at once, so the work result does not say whether playback
     * started.
     */
    public static class UrlLoader extends Worker {
        private static LordedexMeMessage message;
        AudioPlayerPresenter instance;
        public UrlLoader(Context context, WorkerParameters workerParams) {
            super(context, workerParams);
        }

        @Override
        public Result doWork() {
            instance = AudioPlayerPresenter.getInstance();
            if (message != null) {
                instance.handler.post(() -> {
                    // Resolves the message's bucket and key, requests a signed GET URL and plays
                    // it. Parsing it as a URL only rejects malformed text before it reaches the
                    // player.
                    LordedexMeMessagingService.getInstance().getBucketAndKey(message, (bucketName, fileName) -> {
                        ServiceResult<String> serviceResult = LordedexMeHTTPServices.getInstance().getSignedUrl(bucketName, "GET", fileName, false);
                        if (serviceResult != null && serviceResult.getBody() != null) {
                            try {
                                LordedexMeLog.d("PLAYER_TASK_PRESENTER", "Play");
                                URL objFileURL = new URL(serviceResult.getBody());
                                audioPlayer.playAudio(objFileURL.toString());
                                // Marks playback as active and redraws now playing on the main
                                // thread once the player has the URL.
                                instance.lastStatePlaying.set(true);
                                instance.handler.post(instance::showNowPlaying);
                                Result.success();
                            } catch (MalformedURLException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    LordedexMeLog.d("PLAYER_TASK_WORKER", "PLAY");
                });
            }
             return Result.success();
        }
    }

    /**
     * Needs audioPlayer to be set. It stops first so the views and locks are reset, then releases
     * the player and hides the views.
     */
    public void releasePlayer() {
        stop();
        audioPlayer.releasePlayer();
        releaseViews();
    }

    /**
     * Does nothing before initPlayer. Otherwise the fragment is hidden and unregistered so later
     * updates skip it.
     */
    public void removeView(MediaPlayerFragment fragment) {
        if (audioPlayer == null) {
            return;
        }
        if (views != null && fragment != null) {
            fragment.setVisible(false);
            views.remove(fragment);
            LordedexMeLog.d("AUDIO_PLAYER_NEW", "REMOVE");
        }
    }
}
