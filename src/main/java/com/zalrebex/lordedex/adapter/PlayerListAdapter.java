/*
 * Backs a list of music-file messages for an audio player screen. Each row shows the file name and
 * a play indicator that is visible only on the item flagged as now playing. The adapter keeps the
 * caller's own list object, so addSong and addAll change what getCount and getView see.
 * setNowPlayingStatus clears the flag on every item, sets it on one, and redraws through
 * notifyDataSetChanged. Rows reuse inflated views through a ViewHolder kept in the view tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.SharedMediaThumbnailLoader;
import com.zalrebex.pinngleme.core.model.Media.LordedexMeMessageMusicFile;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.Serializable;
import java.util.List;

public class PlayerListAdapter extends BaseAdapter implements Serializable{
    Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference with no copy, so changes the caller makes to this list show up here.
     * addSong appends to this same object and addAll swaps the reference.
     */
    private List<LordedexMeMessageMusicFile> currentContactFileMessages;
    private SharedMediaThumbnailLoader imageLoader;

    public PlayerListAdapter(Context pContext,
                                  List<LordedexMeMessageMusicFile> pCurrentContactFileMessages) {
        super();
        context = pContext;
        inflater = LayoutInflater.from(pContext);
        currentContactFileMessages = pCurrentContactFileMessages;
        imageLoader = new SharedMediaThumbnailLoader(pContext);
    }

    @Override
    public int getCount() {
        return currentContactFileMessages.size();
    }

    @Override
    public LordedexMeMessageMusicFile getItem(int position) {
        // Negative positions are clamped to 0. Positions at or past the end return a new empty
        // music file instead of throwing, so callers such as setNowPlayingStatus always get a
        // non-null object.
        if (position < 0) {
            position = 0;
        }
        if(isPossibleToPlay(position)) {
            return currentContactFileMessages.get(position);
        }
        return new LordedexMeMessageMusicFile();
    }

    /**
     * True when the list exists and the index is below its size. Negatives are not checked here,
     * because getItem clamps them first.
     */
    public boolean isPossibleToPlay(int position){
        return (currentContactFileMessages != null && currentContactFileMessages.size() > position);
    }

    public List<LordedexMeMessageMusicFile> getAll(){
        return currentContactFileMessages;
    }

    public void addAll(List<LordedexMeMessageMusicFile> all){
        // Replaces the list rather than appending to it, and keeps the caller's list object from
        // then on.
        currentContactFileMessages = all;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Non-static so its field initializers can read the adapter's context. Each new holder loads
     * its own play and pause drawables and starts with an empty animation that configureAnimation
     * fills.
     */
    public class ViewHolder {
        ImageView playButton;
        TextView songName;
        AnimationDrawable animation = new AnimationDrawable();
        Drawable play = context.getResources().getDrawable(R.drawable.play_button);
        Drawable pause = context.getResources().getDrawable(R.drawable.pause);
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A holder is created and wired only for a fresh row. A recycled row returns its holder
        // through the tag, so animation frames are added only once per view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.player_list_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.playButton = (ImageView) convertView.findViewById(R.id.play_button);
            viewHolder.songName = (TextView) convertView.findViewById(R.id.song_name_text);
            configureAnimation(viewHolder, context);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Reads the list directly rather than through getItem, so position must lie within the
        // list here.
        showNowPlaying(currentContactFileMessages.get(position).isNowPlaying(), viewHolder.playButton, viewHolder.animation);
        viewHolder.songName.setText(currentContactFileMessages.get(position).getFileName());
        return convertView;
    }

    public void addSong(LordedexMeMessageMusicFile pMusicFile){
        // Duplicates are matched by message id. A file whose message id already appears is dropped
        // without notice.
        for (LordedexMeMessageMusicFile file : currentContactFileMessages) {
            if(file.getLordedexMeMessage().getMsgId().equals(pMusicFile.getLordedexMeMessage().getMsgId())) {
                return;
            }
        }
        currentContactFileMessages.add(pMusicFile);
    }

    private void configureAnimation(ViewHolder holder, Context pContext) {
        // Two one-second frames, play then pause, loop endlessly with a one-second fade on each
        // switch.
        holder.animation.addFrame(pContext.getResources().getDrawable(R.drawable.play_button), 1000);
        holder.animation.addFrame(pContext.getResources().getDrawable(R.drawable.pause), 1000);
        holder.animation.setOneShot(false);
        holder.animation.setExitFadeDuration(1000);
        holder.animation.setEnterFadeDuration(1000);
    }

    private void showNowPlayingaAnimate(boolean pNowPlaying, ImageView pImageView, AnimationDrawable animation){
        if(pNowPlaying) {
            pImageView.setVisibility(View.VISIBLE);
            pImageView.setBackgroundDrawable(animation);
            animation.start();
        } else {
            pImageView.setVisibility(View.GONE);
            animation.stop();
        }
    }

    private void showNowPlaying(boolean pNowPlaying, ImageView pImageView, Drawable animation){
        if(pNowPlaying) {
            pImageView.setVisibility(View.VISIBLE);
        } else {
            pImageView.setVisibility(View.GONE);
        }
    }

    public void setNowPlayingStatus(int pPosition){
        LordedexMeLog.d("AUDIO_PLAYER", "PlayerAdapter | setNowPlayingStatus | " + pPosition);
        List<LordedexMeMessageMusicFile> allItems = getAll();
        // Clearing every flag first keeps at most one item marked. If pPosition is past the end,
        // getItem returns a new detached object, so the flag lands on nothing in the list and no
        // row shows as playing.
        for (LordedexMeMessageMusicFile currentItem : allItems){
            currentItem.setNowPlaying(false);
        }
        LordedexMeMessageMusicFile item = getItem(pPosition);
        item.setNowPlaying(true);
        notifyDataSetChanged();
    }

}
