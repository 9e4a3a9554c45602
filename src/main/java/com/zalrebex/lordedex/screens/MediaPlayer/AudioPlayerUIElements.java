/*
 * Bundles the controls of an audio player, made up of five buttons, two text views, a seek bar, a
 * playlist with its adapter, a loading bar and a boolean flag, so they can be passed around as one
 * object. The object stores the references given to it and hands them back through getters and
 * setters. Only updateAdapterInList acts on them, by installing an adapter into the playlist view.
 */
package com.zalrebex.lordedex.screens.MediaPlayer;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrebex.lordedex.adapter.PlayerListAdapter;

import java.io.Serializable;

public class AudioPlayerUIElements implements Serializable {
    private ImageView btnPlay;
    private ImageView btnNext;
    private ImageView btnPrev;
    private ImageView btnStop;
    private ImageView btnPlayList;
    private TextView textViewSongArtistName;
    private TextView textViewSongTime;
    private SeekBar seekBar;
    private ListView playList;
    private PlayerListAdapter adapter;
    private boolean dataset;
    private ProgressBar songLoadingProgressbar;

    /**
     * Package-private, so only classes in this package construct it. The parameter order (play,
     * stop, prev, next) differs from the field order, so callers must match the signature and not
     * the field list.
     */
    AudioPlayerUIElements(ImageView btnPlay, ImageView btnStop, ImageView btnPrev, ImageView btnNext, ImageView btnPlayList, TextView textViewSongTime, TextView textViewSongArtistName, SeekBar seekBar, ListView playList, ProgressBar songLoadingProgressbar, PlayerListAdapter adapter, boolean dataset) {
        this.btnNext = btnNext;
        this.btnPlay = btnPlay;
        this.btnPrev = btnPrev;
        this.btnStop = btnStop;
        this.btnPlayList = btnPlayList;
        this.textViewSongTime = textViewSongTime;
        this.seekBar = seekBar;
        this.textViewSongArtistName = textViewSongArtistName;
        this.playList = playList;
        this.songLoadingProgressbar = songLoadingProgressbar;
        this.adapter = adapter;
        this.dataset = dataset;
    }



    public ImageView getBtnNext() {return this.btnNext;}

    public ImageView getBtnPlay() {
        return this.btnPlay;
    }

    public ImageView getBtnPlayList() {
        return this.btnPlayList;
    }

    public ImageView getBtnPrev() {
        return this.btnPrev;
    }

    public ImageView getBtnStop() {
        return this.btnStop;
    }

    public ListView getPlayList() {
        return this.playList;
    }

    public ProgressBar getSongLoadingProgressbar() {
        return this.songLoadingProgressbar;
    }

    public SeekBar getSeekBar() {
        return this.seekBar;
    }

    public TextView getTextViewSongArtistName() {return this.textViewSongArtistName;}

    public TextView getTextViewSongTime() {return this.textViewSongTime;}

    public PlayerListAdapter getAdapter() {return this.adapter;}

    /**
     * The flag is stored as given and only read back here.
     */
    public boolean isDataset() {return this.dataset;}



    public void setBtnNext(ImageView btnNext) {
        this.btnNext = btnNext;
    }

    public void setBtnPlay(ImageView btnPlay) {
        this.btnPlay = btnPlay;
    }

    public void setBtnPlayList(ImageView btnPlayList) {
        this.btnPlayList = btnPlayList;

    }

    public void setBtnPrev(ImageView btnPrev) {
        this.btnPrev = btnPrev;
    }

    public void setBtnStop(ImageView btnStop) {
        this.btnStop = btnStop;
    }

    public void setPlayList(ListView playList) {
        this.playList = playList;
    }

    public void setSeekBar(SeekBar seekBar) {
        this.seekBar = seekBar;
    }

    public void setSongLoadingProgressbar(ProgressBar songLoadingProgressbar) {
        this.songLoadingProgressbar = songLoadingProgressbar;
    }

    public void setTextViewSongArtistName(TextView textViewSongArtistName) {
        this.textViewSongArtistName = textViewSongArtistName;
    }

    public void setTextViewSongTime(TextView textViewSongTime) {
        this.textViewSongTime = textViewSongTime;
    }

    public void setAdapter(PlayerListAdapter adapter) {this.adapter = adapter;}

    public void setDataset(boolean dataset) {this.dataset = dataset;}

    /**
     * Installs the stored adapter, so setAdapter must come first if a new one is wanted.
     */
    public void updateAdapterInList() {
        getPlayList().setAdapter(getAdapter());
    }

    /**
     * Installs the given adapter without storing it, so getAdapter still returns the previous one
     * afterwards.
     */
    public void updateAdapterInList(PlayerListAdapter adap) {
        getPlayList().setAdapter(adap);

    }


}
