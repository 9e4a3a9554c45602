/*
 * Backs a grid of a contact's shared media messages and picks each cell's look from the message
 * type. Images and videos get loaded thumbnails, voice messages get a fixed drawable, and
 * transferred files get a background chosen by file type. The message list is the one passed to
 * the constructor; it is read but not copied. getPreviosItem and getNextItem step through that
 * same list with wrap-around. Each wraps the neighbouring message and its index in a
 * LordedexMeMessageMediaFile and logs the step under the EXO_PLAYER tag.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.utils.SharedMediaThumbnailLoader;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.model.Media.LordedexMeMessageMediaFile;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;

public class SharedMediaGridAdapter extends BaseAdapter {
    Context context;
    /**
     * The caller's list, kept by reference; changes made to it appear once the grid is redrawn.
     */
    private List<LordedexMeMessage> currentContactFileMessages;
    /**
     * Created once per adapter and shared by every cell.
     */
    private SharedMediaThumbnailLoader imageLoader;
    private LayoutInflater inflater;

    public SharedMediaGridAdapter(Context contextOfAdapter, List<LordedexMeMessage> fileMessages) {
        context = contextOfAdapter;
        inflater = LayoutInflater.from(context);
        currentContactFileMessages = fileMessages;
        imageLoader = new SharedMediaThumbnailLoader(context);

    }

    @Override
    public int getCount() {
        return currentContactFileMessages.size();
    }

    @Override
    public LordedexMeMessage getItem(int position) {
        return currentContactFileMessages.get(position);
    }

    /**
     * Steps back one index and wraps from the first item to the last. With five messages, position
     * 0 gives index 4 and position 3 gives index 2. With an empty list the index is -1 and the get
     * call throws.
     */
    public LordedexMeMessageMediaFile getPreviosItem(int position) {
        int p = position - 1;
        if (p < 0) {
            p = currentContactFileMessages.size() - 1;
        }
        LordedexMeLog.d("EXO_PLAYER", "get_prev: position: " + position + " | " + p + " name: " + currentContactFileMessages.get(p).getMsgInfo());
        return new LordedexMeMessageMediaFile(currentContactFileMessages.get(p), p);
    }

    /**
     * Steps forward one index and wraps from the last item to the first. With five messages,
     * position 4 gives index 0. The wrap test checks for equality, so it applies only when
     * position is the last index.
     */
    public LordedexMeMessageMediaFile getNextItem(int position) {
        int p = position + 1;
        if (p == currentContactFileMessages.size()) {
            p = 0;
        }
        LordedexMeLog.d("EXO_PLAYER", "get_next: position: " + position + " | " + p + " name: " + currentContactFileMessages.get(p).getMsgInfo());
        return new LordedexMeMessageMediaFile(currentContactFileMessages.get(p), p);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder vuHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.shared_media_grid_item, parent, false);
            vuHolder = new ViewHolder();
            vuHolder.gridThumbnail = (ImageView) convertView.findViewById(R.id.grid_thumbnail);
            vuHolder.playButton = (ImageView) convertView.findViewById(R.id.play_button);
            vuHolder.songName = (TextView) convertView.findViewById(R.id.song_name_text);
            convertView.setTag(vuHolder);
        } else {
            vuHolder = (ViewHolder) convertView.getTag();
        }

        //specific media type view update
        LordedexMeMessage lordedexMeMessage = currentContactFileMessages.get(position);
        int msgType = lordedexMeMessage.getMsgTypeOrdinal();
        // The song name is hidden first and shown again only for audio file transfers, so a
        // recycled cell does not keep an earlier title.
        vuHolder.songName.setVisibility(View.GONE);
        switch (msgType) {
            // image
            case 1: {
                imageLoader.loadImage(lordedexMeMessage, vuHolder.gridThumbnail, R.drawable.deletet_file);
                vuHolder.playButton.setVisibility(View.GONE);
                break;
            }
            // voice
            case 4: {
                vuHolder.gridThumbnail.setImageResource(R.drawable.voice_msg_media);

                vuHolder.playButton.setVisibility(View.GONE);
                break;
            }
            // video
            case 2: {
                imageLoader.loadImage(lordedexMeMessage, vuHolder.gridThumbnail, R.drawable.deletet_file);
                // Video is the only case that shows the play button over the thumbnail.
                vuHolder.playButton.setVisibility(View.VISIBLE);
                break;
            }
            // file transfer
            case 6: {
                // The file type string from the message's file info is mapped to a
                // FileExtensionType, which sets the background. Only AUDIO also shows a name taken
                // from getFileNameIfMessageMP3.
                FileExtensionType fileType = LordedexMeFileUtils.getFileExtensionType(lordedexMeMessage.getLordedexMeFileInfo().getFileType());
                UIUtils.setSharedFileBackgroundByType(vuHolder.gridThumbnail, fileType);
                if (fileType == FileExtensionType.AUDIO) {
                    vuHolder.songName.setVisibility(View.VISIBLE);
                    vuHolder.songName.setText(UIUtils.getFileNameIfMessageMP3(lordedexMeMessage));
                }
                vuHolder.playButton.setVisibility(View.GONE);
                break;
            }
        }
        return convertView;
    }

    public class ViewHolder {
        ImageView gridThumbnail;
        ImageView playButton;
        TextView songName;

    }
}
