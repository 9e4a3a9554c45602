/*
 * Abstract fragment that gives a subclass's layout its audio-player behaviour: the subclass
 * supplies the layout and view ids through the set* methods, and onCreateView inflates that
 * layout, takes the shared presenter singleton and calls initView, which binds the views and sends
 * clicks, seek-bar releases and playlist taps to the presenter. Public methods such as
 * showNowPlaying, onCompletion, showPlay and updatePlayList update the views from outside. A
 * TimerUpdater asks the presenter for the position once a second and posts the time text and seek
 * progress, and it pauses while the user drags the seek bar. The media-button receiver is
 * registered in onResume and unregistered in onDestroy.
 */
package com.zalrebex.lordedex.audio_player;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.MediaButtonIntentReceiver;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.PlayerListAdapter;
import com.zalrebex.lordedex.utils.AudioPlayerUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.Media.LordedexMeMessageMusicFile;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class MediaPlayerView extends Fragment {

    /**
     * Static, so every instance shares it; each onCreateView reassigns it from
     * AudioPlayerPresenter.getInstance(), and it stays null until the first view is created.
     */
    protected static AudioPlayerPresenter presenter;

    protected ImageView btnPlay;
    protected ImageView btnStop;
    protected ImageView btnPrev;
    protected ImageView btnNext;
    protected ImageView btnPlayList;
    protected ImageView closePlayerButton;
    protected TextView textViewSongArtistName;
    protected TextView textViewSongTime;
    protected SeekBar seekBar;
    protected ProgressBar songLoadingProgressbar;
    protected ListView playList;
    protected PlayerListAdapter adapter;
    protected Handler progressBarHandler = new Handler();
    /**
     * One timer per fragment, reused for its whole life: startTimer starts it again, and stop only
     * silences its ticks.
     */
    protected TimerUpdater updateTimeTask = new TimerUpdater();
    private View rootView;
    private ComponentName mReceiverComponent;
    private ConstraintLayout playerBackground;
    private LinearLayout playerController;

    /**
     * Static list that each initView run replaces with a new empty list.
     */
    public static ArrayList<LordedexMeMessageMusicFile> messageMusicFiles;

    /**
     * Returns the layout resource to inflate; the other int set* methods return view ids that are
     * looked up inside that layout.
     */
    protected abstract int setContentView();

    protected abstract int setBtnPlay();

    protected abstract int setBtnStop();

    protected abstract int setBtnPrev();

    protected abstract int setBtnNext();

    protected abstract int setSeekBar();

    protected abstract int setTextViewSongTime();

    protected abstract int setPlayList();

    protected abstract PlayerListAdapter setAdapter();

    protected abstract int setTextViewSongArtistName();

    protected abstract int setBtnPlayList();

    protected abstract int setCloseButton();

    /**
     * Drawables that showPlay sets as the play button's background.
     */
    protected abstract int setPlayButtonIconRes();

    protected abstract int setPauseButtonIconRes();

    /**
     * Receives the seek bar's progress once the user lets go of the thumb.
     */
    public interface SeekBarProgressChangedListener {
        void onChange(int progress);
    }

    class OnSeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {

        private SeekBarProgressChangedListener listener;

        public OnSeekBarChangeListener(final SeekBarProgressChangedListener listener) {
            this.listener = listener;
        }

        /**
         * Only user drags change the text here, and progress is treated as a percent: with
         * duration 185,000 ms and progress 50, that is 185,000/100 = 1,850 times 50 = 92,500 ms.
         * The integer division cuts off the remainder.
         */
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
            if (fromTouch) {
                long duration = presenter.getDuration();
                long progress_per_percent = (duration / 100);
                long pos = progress_per_percent * progress;
                textViewSongTime.setText(AudioPlayerUtils.milliSecondsToTimer(pos) + "/" + AudioPlayerUtils.milliSecondsToTimer(duration));
            }
        }

        /**
         * Blocking updates stops timer ticks from overwriting the preview text or moving the thumb
         * while it is held.
         */
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            updateTimeTask.setBlockUpdates(true);
        }

        /**
         * Updates are unblocked before the listener runs, and initView wires the listener to
         * presenter.seekToPercents.
         */
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            updateTimeTask.setBlockUpdates(false);
            listener.onChange(seekBar.getProgress());
        }
    }

    /**
     * The view argument is not used; lookups go through getView(), which returns rootView, so this
     * must run after onCreateView has set rootView.
     */
    protected void initView(final View view) {
        messageMusicFiles = new ArrayList<>();
        btnPlayList = getView().findViewById(setBtnPlayList());
        btnPlay = getView().findViewById(setBtnPlay());
        btnStop = getView().findViewById(setBtnStop());
        btnPrev = getView().findViewById(setBtnPrev());
        btnNext = getView().findViewById(setBtnNext());
        seekBar = getView().findViewById(setSeekBar());
        playList = getView().findViewById(setPlayList());
        closePlayerButton = getView().findViewById(setCloseButton());
        textViewSongArtistName = getView().findViewById(setTextViewSongArtistName());
        textViewSongTime = getView().findViewById(setTextViewSongTime());
        adapter = setAdapter();
        playList.setAdapter(adapter);
        // These two ids are fixed, not supplied by the subclass, so every subclass layout must
        // contain both.
        playerBackground = getView().findViewById(R.id.playerBackground);
        playerController = getView().findViewById(R.id.player_controller);

        // consume clicks so they don't reach views underneath the controller
        playerController.setOnClickListener(v -> {
        });
        btnPlay.setOnClickListener(this::onPlayListener);

        btnStop.setOnClickListener(this::onStopListener);

        btnPrev.setOnClickListener(this::onPrevListener);

        btnNext.setOnClickListener(this::onNextListener);

        closePlayerButton.setOnClickListener(this::onPlayerClosed);

        seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(progress -> presenter.seekToPercents(progress)));
        // The tapped row index is used as the playlist position to play.
        playList.setOnItemClickListener((adapterView, view1, i, l) -> presenter.playOnPosition(i));
    }

    /**
     * Registers on every resume; if there is no activity it returns early, and mReceiverComponent
     * keeps its earlier value, which may be null.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {
            return;
        }
        mReceiverComponent = new ComponentName(getActivity(), MediaButtonIntentReceiver.class);
        LordedexMeApplication.getAudioManager().registerMediaButtonEventReceiver(mReceiverComponent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(setContentView(), container, false);
        // The static presenter is set before initView, so the listeners it attaches can reach it.
        presenter = AudioPlayerPresenter.getInstance();
        initView(rootView);
        return rootView;
    }

    /**
     * Stops the countdown and unregisters the component saved by the last onResume.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        updateTimeTask.cancel();
        LordedexMeApplication.getAudioManager().unregisterMediaButtonEventReceiver(mReceiverComponent);
    }

    private void onPlayerClosed(View view) {
        presenter.releasePlayer();
    }

    /**
     * true shows the play icon (playback paused) and false shows the pause icon.
     */
    public void showPlay(boolean showPlay) {
        if (showPlay) {
            btnPlay.setBackgroundResource(setPlayButtonIconRes());
        } else {
            btnPlay.setBackgroundResource(setPauseButtonIconRes());
        }
    }

    /**
     * Returns the inflated root even while onCreateView is still running, before Fragment would
     * have a view, and initView depends on this.
     */
    @Override
    public View getView() {
        return rootView;
    }

    public void updatePlayList(List<LordedexMeMessageMusicFile> list) {
        adapter.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public void addSong(LordedexMeMessageMusicFile file) {
        adapter.addSong(file);
    }

    /**
     * Toggles based on what the presenter reports right now.
     */
    private void onPlayListener(View v) {
        onPlayListener(!presenter.isPlaying());
    }

    /**
     * Playing stops the other players first, then resumes and restarts the timer, and leaves the
     * icon as it is. Pausing stops the timer updates and shows the play icon.
     */
    public void onPlayListener(boolean play) {
        if (play) {
            presenter.stopOtherPlayers();
            presenter.continuePlaying();
            updateProgressBar();
        } else {
            presenter.pause();
            updateTimeTask.stop();
            showPlay(true);
        }
    }

    /**
     * Restarts the timer, shows the pause icon and sets the title; the + "" concatenation shows
     * the text "null" when the presenter returns null.
     */
    public void showNowPlaying(int isPlaying) {
        adapter.setNowPlayingStatus(isPlaying);
        updateProgressBar();
        showPlay(false);
        textViewSongArtistName.setText(presenter.getCurrentFileName() + "");
    }

    private void onStopListener(View v) {
        presenter.stop();
    }

    /**
     * Resets the seek bar, time text and icon the way a finished track does before moving to the
     * previous file.
     */
    private void onPrevListener(View v) {
        onCompletion();
        presenter.playPreviousFile();
    }

    private void onNextListener(View v) {
        presenter.playNextFile();
    }

    /**
     * Resets the progress, writes a literal placeholder time, stops the timer updates and shows
     * the play icon.
     */
    public void onCompletion() {
        seekBar.setProgress(0);
        textViewSongTime.setText("0.00/0.00");
        updateTimeTask.stop();
        showPlay(true);
    }

    /**
     * Update timer on seekBar
     */
    public void updateProgressBar() {
        // Any exception thrown while starting the timer is swallowed.
        try {
            updateTimeTask.startTimer();
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing if the layout had no playerBackground; hiding it also stops timer updates, but
     * showing it does not restart them.
     */
    public void setVisible(boolean visible) {
        if (playerBackground != null)
            if (visible) playerBackground.setVisibility(View.VISIBLE);
            else {
                playerBackground.setVisibility(View.GONE);
                updateTimeTask.stop();
            }
    }

    public void onTimerUpdate(String duration, int progress) {
        // Posting puts the update on the view's thread, because startTimer starts the countdown
        // from a new thread.
        textViewSongTime.post(() -> {
            textViewSongTime.setText(duration);
            seekBar.setProgress(progress);
        });
    }

    /**
     * A countdown used as a repeating one-second poller; isActive gates the ticks without
     * cancelling, so stop leaves it counting but idle.
     */
    class TimerUpdater extends CountDownTimer {
        private AtomicBoolean blockUpdates = new AtomicBoolean(false);
        private AtomicBoolean isActive = new AtomicBoolean(true);

        String totalDuration = "";
        long totalDur = 0;

        public TimerUpdater() {
            // The total is 86,400,000 ms and the tick is 1,000 ms, so it gives up to 86,400 ticks;
            // onFinish does nothing, so polling ends after a day unless started again.
            super(60 * 60 * 24 * 1000, 1000);
        }

        public void setBlockUpdates(boolean blockUpdates) {
            this.blockUpdates.set(blockUpdates);
        }

        public void stop() {
            this.isActive.set(false);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                if (isActive.get() && !blockUpdates.get()) {
                    // Fetches the duration again when it is still 0, for example when startTimer
                    // read 0 before the media was ready.
                    if (totalDur == 0) {
                        totalDur = presenter.getDuration();
                        totalDuration = AudioPlayerUtils.milliSecondsToTimer(totalDur);
                    }
                    long currentDur = presenter.getCurrentPosition();
                    String currentTimerStr = AudioPlayerUtils.milliSecondsToTimer(currentDur) + "/" + totalDuration;
                    // Progress percent for the seek bar, worked out from the current position and
                    // the cached total.
                    int progress = AudioPlayerUtils.getProgressPercentage(currentDur, totalDur);
                    onTimerUpdate(currentTimerStr, progress);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFinish() {
        }

        /**
         * Turns ticks back on and caches the duration and its text before starting the countdown
         * on a new thread, then returns itself.
         */
        public CountDownTimer startTimer() {
            isActive.set(true);
            totalDur = presenter.getDuration();
            totalDuration = AudioPlayerUtils.milliSecondsToTimer(totalDur);
            new Thread(TimerUpdater.super::start).start();
            return this;
        }
    }
}
