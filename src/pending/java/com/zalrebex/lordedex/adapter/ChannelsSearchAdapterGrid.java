/*
 * Shows channel search results in a grid, each cell holding the channel subject, its follower
 * count and an image read from the group chat directory. Binding a cell first makes sure a local
 * conversation exists for that channel through the storage service. It then loads the stored
 * image, falling back to the avatar file. If no bitmap results, it asks the messaging service to
 * download group avatars for the conversation just resolved. The storage and configuration
 * services come from the EngineServices interface.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.utils.EngineServices;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchObject;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ChannelsSearchAdapterGrid extends BaseAdapter implements EngineServices {
    private List<ChannelSearchObject> channelSearchObjectList = new ArrayList<>();
    private Context mContext;
    private LordedexMeConversation lordedexMeConversation;

    /**
     * Keeps the given list itself, so setData and clear later change the caller's list too.
     */
    public ChannelsSearchAdapterGrid(Context c, List<ChannelSearchObject> objList) {
        mContext = c;
        channelSearchObjectList = objList;
    }

    public int getCount() {
        return channelSearchObjectList.size();
    }

    public ChannelSearchObject getItem(int position) {
        return channelSearchObjectList.get(position);
    }

    /**
     * Refills the same list instance in place and does not notify, unlike clear; the caller has to
     * refresh the grid.
     */
    public void setData(List<ChannelSearchObject> datas) {
        this.channelSearchObjectList.clear();
        this.channelSearchObjectList.addAll(datas);
    }

    public void clear() {
        this.channelSearchObjectList.clear();
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.channel_grid_view_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Must run before the image lookup: the download fallback below uses the
        // lordedexMeConversation field set here, which always holds the most recently bound
        // channel.
        createConversation(channelSearchObjectList.get(position));

        holder.channelName.setText(channelSearchObjectList.get(position).getSubject());
        holder.countFollowers.setText(channelSearchObjectList.get(position).getFollowers());
        Bitmap bm = null;

        // For a channel named "x", the cell tries GROUP_CHAT_DIR + "x/image.png" first and uses
        // "x/avatar.png" when that file does not exist.
        String groupImgDirectory = LordedexMeStorageService.GROUP_CHAT_DIR + channelSearchObjectList.get(position).getName();

        String filename = groupImgDirectory + "/image.png";
        File imageFile = new File(filename);
        String avatarFileUri = LordedexMeStorageService.GROUP_CHAT_DIR + channelSearchObjectList.get(position).getName() + "/avatar.png";
        // Fall back to the avatar when the full image is missing
        if (!imageFile.exists()) {
            filename = avatarFileUri;
        }

        // An IOException is logged and leaves bm null, which leads to the download request below.
        try {
            bm = LordedexMeFileUtils.scaleImage(filename, LordedexMeFileUtils.FILE_LOW_DIM);
        } catch (IOException e) {
            LordedexMeLog.e("CHANNEL_GRID_ADAPTER", "setUserFullPhoto() e = " + e.toString());
        }

        if (bm != null) {
            BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
            // The bitmap is set as the view's background rather than its image content.
            holder.channelAvatar.setBackgroundDrawable(bitmapDrawable);
        } else {
            LordedexMeMessagingService.getInstance().downloadGroupChatAvatars(lordedexMeConversation);
        }

        return convertView;
    }


    /**
     * Finds the conversation by channel name. If none exists, it creates one, marks the group
     * INFO_NEEDED, names it with the channel subject, sets info to false when the conversation JID
     * contains the user's name and true otherwise, and then saves it. An existing conversation is
     * changed and saved only when its JID contains the user's name, which sets info to false.
     */
    private void createConversation(ChannelSearchObject object) {
        lordedexMeConversation = getStorageService().getConversationItemByChat(object.getName());
        if (lordedexMeConversation == null) {
            lordedexMeConversation = getStorageService().createOrGetConversationForGroup(object.getName());
            lordedexMeConversation.getLordedexMeGroup().addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
            lordedexMeConversation.getLordedexMeGroup().setFiledName(object.getSubject());
            if (lordedexMeConversation.getConversationJid().contains(getUsername())) {
                lordedexMeConversation.setInfo(false);
            } else {
                lordedexMeConversation.setInfo(true);
            }
            getStorageService().updateLordedexMeConversation(lordedexMeConversation);
        } else if (lordedexMeConversation.getConversationJid().contains(getUsername())) {
            lordedexMeConversation.setInfo(false);
            getStorageService().updateLordedexMeConversation(lordedexMeConversation);
        }
    }

    /**
     * Reads the user's name from configuration under a fixed key, with null as the default.
     */
    public String getUsername() {
        return getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
    }


    /**
     * Caches the avatar, name and follower views of a grid cell, which are looked up once when the
     * cell is inflated.
     */
    static class ViewHolder {
        ImageView channelAvatar;
        TextView channelName;
        TextView countFollowers;

        ViewHolder(View view) {
            channelAvatar = (ImageView) view.findViewById(R.id.channel_avatar_grid);
            channelName = (TextView) view.findViewById(R.id.channel_name);
            countFollowers = (TextView) view.findViewById(R.id.channel_count_followers);
        }

    }
}
