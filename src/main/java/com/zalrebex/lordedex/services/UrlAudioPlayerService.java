/*
 * Plays one audio stream at a time from a URI through a single static MediaPlayer, and keeps a
 * play, pause and progress state that chat screens can drive. onStartCommand replaces the player,
 * and playSong then resets it, loads a URI and starts playback once it is prepared and audio focus
 * is granted. Pause and resume paths switch the isPause flag and add or remove the 100 ms progress
 * task on the static handler. A broadcast receiver stores the URL from each "AWS_FILE_URL" intent.
 * The static fields are shared with other code and cleared in onDestroy; setData must supply an
 * activity first, because focus requests fail without one.
 */
package com.zalrebex.lordedex.services;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.SeekBar;

import androidx.core.app.NotificationCompat;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.pinngleme.core.enums.SharedMediaTypes;
import com.zalrebex.pinngleme.core.model.Media.LordedexMeMessageMusicFile;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

public class UrlAudioPlayerService extends Service implements
        View.OnClickListener, MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener, AudioManager.OnAudioFocusChangeListener {

    private final String TAG = "UrlAudioPlayerService";
    /**
     * Shared by every caller; onStartCommand replaces it, and onDestroy releases it and sets it to
     * null.
     */
    public static MediaPlayer mp;
    /**
     * Playlist index set by playSong and startSongFromList; onDestroy resets it to 0.
     */
    public static int currentPosition = 0;
    static private String ConvJid;
    /**
     * Supplies the AudioManager for focus requests; while it is null, stopOtherPlayers returns
     * false and nothing starts.
     */
    private static Activity mActivity;
    public static ScreenChat mScreenChat;
    /**
     * A non-empty value is what lets initUIAfterBackground restore the player UI.
     */
    public static String fileName;
    private static LordedexMeConversation currentConversation;
    private String[] numbersArray;
    private SharedMediaTypes anEnum;
    private List<LordedexMeMessageMusicFile> musicList;
    private BroadcastReceiver awsUrlReceiver;
    private String urlFilePath;
    /**
     * The no-argument Handler binds to the looper of the thread that loads this class.
     */
    static Handler progressBarHandler = new Handler();
    /**
     * Bound to the main looper, so the runnables that getSharedMedia posts from its worker thread
     * run on the UI thread.
     */
    private Handler handler;
    /**
     * Marks a pause made here, because isPlaying() is false both when paused and when stopped;
     * setPlay and the play button resume only when this is true.
     */
    private boolean isPause;
    private volatile boolean isRunning;

    public UrlAudioPlayerService() {
        // Only records the URL and starts no playback; getStringExtra gives null when the extra is
        // absent.
        awsUrlReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                urlFilePath = intent.getStringExtra("aws_url");
                LordedexMeLog.d("aws_url_broad_shared", urlFilePath);
                LordedexMeLog.d("EXO_PLAYER", "Receiver curPosition: " + currentPosition);
            }
        };
        handler = new Handler(Looper.getMainLooper());
        isPause = false;
        isRunning = false;
    }

    public static void setData(Activity activity, ScreenChat screenChat) {
        mActivity = activity;
        mScreenChat = screenChat;
    }

    public void onCreate() {
        LordedexMeLog.d(TAG, "onCreate");
        IntentFilter filter = new IntentFilter();
        filter.addAction("AWS_FILE_URL");
        // Notification channels exist only from API 26, so older versions skip straight to
        // registering the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = LordedexMeConstants.PINNGLEME_MUSIC_ID;
            String CHANNEL_NAME = LordedexMeConstants.PINNGLEME_MUSIC_NAME;

            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID,
                    CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);

            NotificationManager service = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);

            Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setContentTitle("")
                    .setContentText("")
                    .build();

            // Entering the foreground and then calling stopForeground(true) removes the empty
            // notification while the service stays started.
            startForeground(LordedexMeConstants.PINNGLEME_MUSIC_NOTIFY_ID, notification);
            stopForeground(true);
        }
        // Registered on the Application context, and onDestroy unregisters it through that same
        // context.
        getApplication().registerReceiver(awsUrlReceiver, filter);
        super.onCreate();
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        LordedexMeLog.d(TAG, "onStartCommand");
        // The old player is released before its static reference is overwritten, so repeated
        // starts do not leave native players allocated.
        if (mp != null) {
            mp.release();
        }
        mp = new MediaPlayer();
        mp.reset();
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        super.onStart(intent, startId);
        // START_STICKY asks the system to recreate the service after it is killed, and the restart
        // may pass a null intent.
        return START_STICKY;
    }

    @Override
    public void onAudioFocusChange(int i) {
        // Transient and permanent losses both pause, and a regain resumes only a pause made here,
        // through setPlay. A transient loss that may duck matches no branch, so playback goes on.
        if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            setPause();
        } else if (i == AudioManager.AUDIOFOCUS_GAIN) {
            setPlay();
        } else if (i == AudioManager.AUDIOFOCUS_LOSS) {
            setPause();
        }
    }

    public void initUIAfterBackground() {
        LordedexMeLog.d(TAG, "initUIAfterBackground");
        // Needs mScreenChat to be non-null whenever fileName is set, because it is dereferenced
        // without a check.
        if (fileName != null && fileName.length() > 0) {
            LordedexMeLog.d("AUDIO_PLAYER", "MediaPlayerFragment | onResume | " + fileName + " | " + currentPosition );
            updateProgressBar();
            initClickListners();
            mScreenChat.setPlayerVisible();
        }
    }

    public void setPause () {
        // Does nothing unless audio is actually playing, so isPause becomes true only when
        // playback was interrupted.
        if (mp != null && mp.isPlaying()) {
            mp.pause();
            isPause = true;
            progressBarHandler.removeCallbacks(mUpdateTimeTask);
        }
    }

    public void setPlay () {
        // Resumes only a pause that this class made, and restarts the progress ticks.
        if (mp != null && isPause) {
            mp.start();
            isPause = false;
            updateProgressBar();
        }
    }

    private boolean stopOtherPlayers() {
        if (mActivity == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) mActivity.getSystemService(Context.AUDIO_SERVICE);
        // Asks for lasting focus on the music stream with this service as the listener, so later
        // losses and gains reach onAudioFocusChange.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    private void initUI() {
        LordedexMeLog.d(TAG, "initUI");
        initClickListners();
        // The completion listener belongs to the current player object, so any player created by
        // onStartCommand needs it set again.
        mp.setOnCompletionListener(UrlAudioPlayerService.this);
        LordedexMeLog.d("AUDIO_PLAYER", "UrlAudioPlayer-initUI");

        if (mScreenChat != null) {
            if (mScreenChat.getLordedexMeConversation() == null) {
                LordedexMeLog.d("AUDIO_PLAYER", "conversation null");
            } else {
                currentConversation = mScreenChat.getLordedexMeConversation();
                currentConversation.getConversationJid();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPlay:
                if (!mp.isPlaying() && !isPause) {
                    if (!stopOtherPlayers()) {
                        return;
                    }
                }

                // When playing, it pauses and stops the ticks. When paused, it asks for focus
                // again before resuming, and a refusal leaves playback paused.
                if (mp.isPlaying()) {
                    mp.pause();
                    isPause = true;
                    progressBarHandler.removeCallbacks(mUpdateTimeTask);
                } else if (isPause) {
                    if (!stopOtherPlayers()) {
                        return;
                    }
                    mp.start();
                    isPause = false;
                    updateProgressBar();
                }
                break;
            // Previous and Stop both stop the player and hand control to onCompletion.
            case R.id.btnPrevious:
                mp.stop();
                onCompletion(mp);
                break;
            case R.id.btnNext:
                playNextFile(currentPosition);
                break;
            case R.id.btnStop:
                mp.stop();
                onCompletion(mp);
                break;
            default:
                break;
        }
    }

    /**
     * Reschedules itself every 100 ms until it is removed with removeCallbacks. If mp throws, for
     * example when it is null after onDestroy, the exception is caught before postDelayed runs,
     * and the chain ends.
     */
    Runnable mUpdateTimeTask = new Runnable() {
        public void run() {
            try {
                long totalDuration = mp.getDuration();
                long currentDuration = mp.getCurrentPosition();
                progressBarHandler.postDelayed(this, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };

    /**
     * Resets musicList on the calling thread, then reads the conversation files on a new thread.
     * It posts the MP3 filtering and the optional UI restore to the main handler, so musicList is
     * filled only on the UI thread.
     */
    private void getSharedMedia(final SharedMediaTypes fileTypes, final String[] sharedListName, final String sharedListType, final boolean movetoBackScreen, final boolean isSpecificContact, final LordedexMeMessage currentFile) {
        LordedexMeLog.d(TAG, "getSharedMedia");
        musicList = new ArrayList<LordedexMeMessageMusicFile>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                isRunning = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                LordedexMeLog.d("AUDIO_PLAYER", "UrlAudioPlayer-getSharedMedia-start");

                // Only the files of the last conversation in the list are kept
                List<LordedexMeMessage> currentContactFileMessages = new ArrayList<>();
                // Each pass replaces the list's contents, and an empty array leaves the list
                // empty.
                for (String shareContact : sharedListName) {
                    List<LordedexMeMessage> filesMessages = Engine.getInstance().getStorageService().getConversationFiles(shareContact, sharedListType, fileTypes);
                    currentContactFileMessages.clear();
                    currentContactFileMessages.addAll(filesMessages);
                }

                for (LordedexMeMessage item : currentContactFileMessages) {
                    item.getLordedexMeFileInfo();
                }

                if (!isRunning) {
                    return;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (LordedexMeMessage item : currentContactFileMessages) {
                            // Only messages that report themselves as MP3 become playlist entries.
                            if (item.isMP3File()){
                                musicList.add(new LordedexMeMessageMusicFile(item));
                                LordedexMeLog.d("Player_List", " music list item: " + item);
                            }
                        }
                        if (movetoBackScreen){
                            initUIAfterBackground();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onDestroy() {
        LordedexMeLog.d(TAG, "onDestroy");
        // Undoes the registration made in onCreate.
        getApplication().unregisterReceiver(awsUrlReceiver);
        super.onDestroy();
        ConvJid = null;
        mActivity = null;
        // The player is released before its reference is set to null, and the static fields are
        // cleared so that a later instance starts from defaults.
        if (mp != null) {
            mp.release();
        }
        mp = null;
        mScreenChat = null;
        currentPosition = 0;
        fileName = null;
        currentConversation = null;
    }

    /**
     * Linear search that compares message IDs without regard to case and returns the first
     * matching index, or -1. For example, IDs ["a1", "B2"] searched for "b2" give 1.
     */
    private int findIndexItem(List<LordedexMeMessageMusicFile> musicList2, LordedexMeMessage mseMessageItem) {
        for (int i = 0; i < musicList2.size(); i++) {
            LordedexMeLog.d("AUDIO_PLAYER", "i = : " + i + " | msgid " + musicList2.get(i).getLordedexMeMessage().getMsgId() + " | " + mseMessageItem.getMsgId());
            if (musicList2.get(i).getLordedexMeMessage().getMsgId().equalsIgnoreCase(mseMessageItem.getMsgId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The Context parameter hides the static field of the same name, so the data source uses the
     * caller's context while focus requests still use the static activity.
     */
    public void playSong(String fileUrlPath, Context mActivity, int itemIndex, final String title) {
        currentPosition = itemIndex;
        try {
            // reset() returns the player to the Idle state, which setDataSource requires.
            mp.reset();
            Uri uri = Uri.parse(fileUrlPath);
            mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mp.setDataSource(mActivity, uri);
            // Preparation runs asynchronously, and playback starts in onPrepared only if focus is
            // granted. Exceptions from parsing or setDataSource are printed and leave the player
            // reset.
            mp.prepareAsync();
            mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    try {
                        if (!stopOtherPlayers()) {
                            return;
                        }
                        mp.start();
                        updateProgressBar();
                    } catch (Exception e) {
                        Log.i("EXCEPTION", "" + e.getMessage());
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void initClickListners() {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the ticks while the user drags the thumb.
        progressBarHandler.removeCallbacks(mUpdateTimeTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        progressBarHandler.removeCallbacks(mUpdateTimeTask);
        mp.getDuration();
        // The bar's progress is used directly as milliseconds, so a progress of 30000 seeks to 30
        // s. The pending task is removed first so that updateProgressBar does not start a second
        // chain.
        mp.seekTo(seekBar.getProgress());
        updateProgressBar();
    }

    public void updateProgressBar() {
        LordedexMeLog.d("AUDIO_PLAYER", "UrlAudioPlayer | updateProgress");
        try {
            // Each call starts a new self-repeating chain, so the pause and seek paths remove the
            // task before a play path calls this.
            progressBarHandler.postDelayed(mUpdateTimeTask, 100);
        } catch (Exception e) {
        }

    }

    public void playNextFile(int currentPosition) {
        // Same effect as the Stop button: it stops the player and hands control to onCompletion.
        mp.stop();
        onCompletion(mp);
    }

    public void setPlayList(String[] sharedListName, boolean isSpecificContact, LordedexMeMessage currentFile) {
    }

    public void startSongFromList(final LordedexMeMessageMusicFile item, int position) {
        // Records the index and the message's chat JID before checking the file type.
        currentPosition = position;
        if (item.getLordedexMeMessage()!=null){
            ConvJid = item.getLordedexMeMessage().getChat();
        }
        JsonParser parser = new JsonParser();
        if (item.getLordedexMeMessage()!=null){
            // The cast throws ClassCastException if msgInfo is not a JSON object.
            JsonObject msgInfo = (JsonObject) parser.parse(item.getLordedexMeMessage().getMsgInfo());
            // Only a "fileType" of mp3 in any case qualifies; then the name is stored and the
            // messaging service asks for the download URL. Playback is not started here.
            if (msgInfo.get("fileType") != null && msgInfo.get("fileType").getAsString().equalsIgnoreCase("mp3")) {
                fileName = item.getFileName();
                Engine.getInstance().getMessagingService().downloadFileURL(item.getLordedexMeMessage());
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }
}
