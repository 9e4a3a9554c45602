/*
 * Plays local audio files and remote video URLs in an ExoPlayer shown inside this fragment, with a
 * full-screen mode and close control. onCreateView builds the bandwidth meter and data source
 * factory, then initView finds the PlayerView and initPlayer creates the player, attaches it and
 * wires the full-screen dialog and buttons. Media enters through prepareExoPlayerFromFileUri or
 * playVideo, and both rebuild the player first if it has been released. The fragment listens to
 * its own player, showing the progress bar while buffering and releasing at the end of playback.
 * releasePlayer is reached from onDestroyView, playback end and the close button, and it also
 * returns the view from full screen and tells the ScreenChat to close the player.
 */
package com.zalrebex.lordedex.screens.ExoPlayer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.PlayerListAdapter;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.pinngleme.core.model.Media.LordedexMeMessageMusicFile;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.FileDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;

public class ExoPlayerActivity extends Fragment implements ExoPlayer.EventListener {

    /**
     * Replaced on every playVideo call, so they always describe the most recent URL.
     */
    DataSource.Factory dataSourceFactory;
    MediaSource videoSource;
    private View mView;
    private View mExoController;
    private Context mContext;
    private Activity mActivity;
    /**
     * Keys under which onSaveInstanceState writes the resume window, resume position and
     * full-screen flag.
     */
    private final String STATE_RESUME_WINDOW = "resumeWindow";
    private final String STATE_RESUME_POSITION = "resumePosition";
    private final String STATE_PLAYER_FULLSCREEN = "playerFullscreen";
    public static final String BUNDLE_FILE_URLPATTH = "file_urlpath";

    private PlayerView simpleExoPlayerView;
    private ProgressBar progress;
    private ExoPlayer player;
    private DefaultTrackSelector trackSelector;

    /**
     * Passed to setPlayWhenReady by every initPlayer. It starts true, and releasePlayer copies the
     * old player's value into it so a rebuilt player starts in the same play or pause state.
     */
    private boolean shouldAutoPlay;
    /**
     * True while the PlayerView sits inside the dialog; openFullscreenDialog and
     * closeFullscreenDialog flip it, and the back handler and releasePlayer read it.
     */
    private boolean mExoPlayerFullscreen = false;
    private FrameLayout mFullScreenButton;
    private Dialog mFullScreenDialog;
    private ScreenChat mScreenChat;


    private FrameLayout mCloseButton;


    /**
     * Window index and position that initPlayer seeks to, and that onSaveInstanceState stores.
     */
    private int mResumeWindow;
    private long mResumePosition;

    private DataSource.Factory mediaDataSourceFactory;
    private DefaultBandwidthMeter bandwidthMeter;
    private Intent playerService;

    public static TextView textViewSongArtistName;
    public static TextView textViewSongTime;

    public static SeekBar seekBar;
    private Timeline.Window window;

    public static ProgressBar songLoadingProgressbar;

    public static ImageView btnPlay;
    public static ImageView btnNext;
    public static ImageView btnPrev;
    public static ImageView btnStop;
    public static ImageView btnPlayList;
    public static ListView playList;
    public static ArrayList<LordedexMeMessageMusicFile> messageMusicFiles;

    public static PlayerListAdapter adapter;

    /**
     * Must be called before full screen is toggled, because openFullscreenDialog and
     * closeFullscreenDialog use mScreenChat without a null check; releasePlayer does check it.
     */
    public void setScreenChat(ScreenChat chat) {
        mScreenChat = chat;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initPlayer, because initPlayer attaches the player to the
        // PlayerView that initView looks up.
        mView = inflater.inflate(R.layout.activity_exo_player, container, false);
        mExoController = inflater.inflate(R.layout.activity_exo_player, container, false);
        Engine.FileUrlPath = " ";
        mContext = getContext();
        mActivity = getActivity();
        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(mContext, Util.getUserAgent(getContext(),"mediaPlayerSample"), bandwidthMeter);
        window = new Timeline.Window();
        initView(mView);
        initPlayer();
        return mView;

    }

    /**
     * Returns the same root that onCreateView inflated, so it is available as soon as onCreateView
     * has run.
     */
    @Override
    public View getView(){
        return mView;
    }

    private void initPlayer() {

        AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(trackSelectionFactory);

        player = ExoPlayerFactory.newSimpleInstance(getContext(), trackSelector);
        simpleExoPlayerView.setPlayer(player);

        // The seek happens only when the saved window differs from C.INDEX_UNSET.
        boolean haveResumePosition = mResumeWindow != C.INDEX_UNSET;
        if (haveResumePosition) {
            player.seekTo(mResumeWindow, mResumePosition);
        }
        player.setPlayWhenReady(shouldAutoPlay);
        initFullscreenDialog();
        initFullscreenButton();
    }

    /**
     * The player view is looked up in the argument but the progress bar in mView; every caller
     * passes mView, so both come from the same tree.
     */
    private void initView(View view) {
        simpleExoPlayerView = view.findViewById(R.id.player_view);
        simpleExoPlayerView.requestFocus();
        progress = mView.findViewById(R.id.progressbar);

    }

    public void prepareExoPlayerFromFileUri(Uri uri) {

        if (player != null) {
            player.addListener(this);
            final DataSpec dataSpec = new DataSpec(uri);
            final FileDataSource fileDataSource = new FileDataSource();
            // A failed open is only printed, and preparation is skipped.
            try {
                // Opening and closing here only proves the file can be read; ExoPlayer opens the
                // source again while loading.
                fileDataSource.open(dataSpec);
                fileDataSource.close();
            } catch (FileDataSource.FileDataSourceException e) {
                e.printStackTrace();
                return;
            }
            // The factory returns the same FileDataSource on every call rather than
            // a new one.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    return fileDataSource;
                }
            };
            // The two nulls mean no handler and no listener, so extractor events are not reported.
            MediaSource audioSource = new ExtractorMediaSource(uri,
                    factory, new DefaultExtractorsFactory(), null, null);

            player.prepare(audioSource);
        }
        else {
            // The recursion stops after one level, because initPlayer assigns a new player before
            // the call repeats.
            initView(mView);
            initPlayer();
            prepareExoPlayerFromFileUri(uri);
        }
    }
    /**
     * The URL goes through Uri.parse, and DefaultDataSourceFactory picks the data source for its
     * scheme.
     */
    public void playVideo(String videoURL) {
        if (player != null) {

            bandwidthMeter = new DefaultBandwidthMeter();
            dataSourceFactory = new DefaultDataSourceFactory(mContext, "Lordedex", bandwidthMeter);
            LordedexMeLog.d("ExoPlayerActivity", "URL : " + videoURL);

            videoSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(videoURL));
            // resetPosition true starts the new source from its default position; resetState false
            // keeps the old timeline and track state until the new source reports its own.
            player.prepare(videoSource, true, false);
            player.addListener(this);
        } else {
            initView(mView);
            initPlayer();
            playVideo(videoURL);
        }

    }

    @Override
    public void onDestroyView() {
        // The player is released before the view is destroyed, so the full-screen dialog is closed
        // while the PlayerView still exists.
        releasePlayer();
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Recreates the player after it was released by playback end or the close button.
        if (player == null) {
            initView(mView);
            initPlayer();
        }
        super.onResume();
    }

    /**
     * The null check makes repeated calls harmless. Full screen is closed after release so the
     * PlayerView returns to main_media_frame before the ScreenChat is told to close the player.
     */
    private void releasePlayer() {
        if (player != null) {
            player.stop();
            player.release();
            if (mExoPlayerFullscreen) {
                closeFullscreenDialog();
            }
            if (mScreenChat != null)
                mScreenChat.closeVideoPlayer();
            // Read from the already released player to remember its play-when-ready flag for the
            // next initPlayer.
            shouldAutoPlay = player.getPlayWhenReady();
            player = null;
            trackSelector = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

        // At STATE_ENDED the player is released, then the progress bar is hidden because the state
        // is not buffering.
        if (playbackState == Player.STATE_ENDED) {
            releasePlayer();
        }
        if (playbackState == Player.STATE_BUFFERING) {
            progress.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.GONE);
        }

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Errors are only logged, and no retry or release happens here.
        LordedexMeLog.d("ExoPlayerActivity", error.getMessage());
    }

    @Override
    public void onTimelineChanged(Timeline timeline, @Nullable Object manifest, int reason) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_RESUME_WINDOW, mResumeWindow);
        outState.putLong(STATE_RESUME_POSITION, mResumePosition);
        outState.putBoolean(STATE_PLAYER_FULLSCREEN, mExoPlayerFullscreen);
        super.onSaveInstanceState(outState);
    }

    /**
     * Builds the dialog once for each initPlayer; the PlayerView is moved into it only when full
     * screen opens.
     */
    private void initFullscreenDialog() {

        mFullScreenDialog = new Dialog(mContext, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            @Override
            public void onBackPressed() {
                if (mExoPlayerFullscreen) {
                    // Closing first moves the PlayerView back into the fragment before
                    // super.onBackPressed dismisses the dialog.
                    closeFullscreenDialog();
                }
                super.onBackPressed();
            }
        };

        View decorView = mFullScreenDialog.getWindow().getDecorView();
        // Hides both the navigation bar and the status bar for the dialog's window.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The PlayerView must be detached from its current parent first, since a view with a parent
     * cannot be added elsewhere. It is then added to fill the dialog, and the ScreenChat is asked
     * to change orientation.
     */
    public void openFullscreenDialog() {
        ((ViewGroup) simpleExoPlayerView.getParent()).removeView(simpleExoPlayerView);
        mFullScreenDialog.addContentView(simpleExoPlayerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mExoPlayerFullscreen = true;
        mFullScreenDialog.show();
       mScreenChat.setScreenOrientation(true,true);
    }

    /**
     * The reverse of openFullscreenDialog: the PlayerView is appended to main_media_frame with
     * default layout parameters, the dialog is dismissed, and the ScreenChat orientation is set
     * back.
     */
    public void closeFullscreenDialog() {
        ((ViewGroup) simpleExoPlayerView.getParent()).removeView(simpleExoPlayerView);
        RelativeLayout mainMediaFrame = mView.findViewById(R.id.main_media_frame);
        mainMediaFrame.addView(simpleExoPlayerView);
        mExoPlayerFullscreen = false;
        mFullScreenDialog.dismiss();
        mScreenChat.setScreenOrientation(true,false);
    }


    /**
     * The controller layout must contain exo_fullscreen_button and exo_close_button; otherwise
     * findViewById returns null and setting the listener throws.
     */
    private void initFullscreenButton() {
        PlaybackControlView controlView = simpleExoPlayerView.findViewById(R.id.exo_controller);
        mFullScreenButton = controlView.findViewById(R.id.exo_fullscreen_button);
        mFullScreenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!mExoPlayerFullscreen) {
                    openFullscreenDialog();
                } else {
                    closeFullscreenDialog();
                }
            }
        });
        mCloseButton = controlView.findViewById(R.id.exo_close_button);
        mCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing releases the player, which also closes full screen and notifies the
                // ScreenChat.
                releasePlayer();
            }
        });
    }

    public boolean ismExoPlayerFullscreen() {
        return mExoPlayerFullscreen;
    }
}
