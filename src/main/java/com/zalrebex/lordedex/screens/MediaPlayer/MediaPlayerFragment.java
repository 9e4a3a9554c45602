/*
 * Configures a MediaPlayerView for the small player layout by returning its layout, view ids and
 * play or pause drawables from the hook methods. It also builds the playlist adapter over the
 * inherited messageMusicFiles and adds a button that shows or hides the playlist.
 */
package com.zalrebex.lordedex.screens.MediaPlayer;

import android.view.View;
import android.widget.ProgressBar;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.PlayerListAdapter;
import com.zalrebex.lordedex.audio_player.MediaPlayerView;

public class MediaPlayerFragment extends MediaPlayerView {


    private final String TAG = "MediaPlayerFragment";
    @Override
    protected PlayerListAdapter setAdapter() {
        // The adapter wraps whatever messageMusicFiles holds when this is called.
        return new PlayerListAdapter(getContext(),messageMusicFiles);
    }

    @Override
    protected void initView(View view) {
        // The base initView runs first; songLoadingProgressbar is then looked up through getView
        // rather than the view argument.
        super.initView(view);
        songLoadingProgressbar = getView().findViewById(R.id.song_loading_progressbar);
        btnPlayList.setOnClickListener(view1 -> {
            // A visible playlist is hidden; a playlist in any other state, gone or invisible, is
            // made visible.
            if (playList.getVisibility()==View.VISIBLE) {
                playList.setVisibility(View.GONE);
            }
            else {
                playList.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    protected int setBtnNext() {
        return R.id.btnNext;
    }

    @Override
    protected int setBtnPlay() {
        return R.id.btnPlay;
    }

    @Override
    protected int setBtnPlayList() {
        return R.id.open_playlist;
    }

    @Override
    protected int setBtnPrev() {
        return R.id.btnPrevious;
    }

    @Override
    protected int setBtnStop() {
        return R.id.btnStop;
    }

    @Override
    protected int setCloseButton() {
        return R.id.closePlayer;
    }

    @Override
    protected int setContentView() {
        return R.layout.little_exo_player;
    }

    @Override
    protected int setPauseButtonIconRes() {
        // The pause and play drawables are returned as resource ids, as the other hooks return
        // view ids.
        return R.drawable.audio_file_msg_pause;
    }

    @Override
    protected int setPlayButtonIconRes() {
        return R.drawable.vois_msg_play;
    }

    @Override
    protected int setPlayList() {
        return R.id.playlist;
    }

    @Override
    protected int setSeekBar() {
        return R.id.seekBar;
    }

    @Override
    protected int setTextViewSongArtistName() {
        return R.id.text_song_artist_name;
    }

    @Override
    protected int setTextViewSongTime() {
        return R.id.textViewSongTime;
    }

}
