/*
 * Shows who a group message was delivered to and who has seen it. The item list mixes section
 * headers, bound as ListSection titles, with one MessageStatusInfo per user. Setting items starts
 * a background thread that resolves each user to a contact or, failing that, fetches a profile
 * into the profile service's map, and it posts a refresh to the main thread after each user.
 * Binding reads those caches, so a row first drawn without a name or avatar is redrawn once its
 * lookup finishes.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.screens.sms.GroupMsgStatusInfoScreen;
import com.zalrebex.lordedex.screens.viewholders.MsgStatusInfoViewHolder;
import com.zalrebex.lordedex.screens.viewholders.SectionViewHolder;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.info.MessageStatusInfo;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.List;

public class GroupMsgStatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    
    private final String TAG = GroupMsgStatusAdapter.class.getCanonicalName();
    private final Context mContext;
    /**
     * Shared by reference with the background lookup started in setItems, which iterates this same
     * list.
     */
    private List<Object> items = new ArrayList<>();
    
    public GroupMsgStatusAdapter(Context context) {
        mContext = context;
    }
    
    public List<Object> getItems() {
        return items;
    }
    
    /**
     * A null argument becomes an empty list, so getItemCount and getItem never see null. The
     * lookup thread starts before the refresh, but the first draw does not wait for it.
     */
    public void setItems(List<Object> items) {
        if (items == null) {
            items = new ArrayList<>();
        }
        this.items = items;
        backgroundTask(items);
        notifyDataSetChanged();
    }
    
    /**
     * Out-of-range positions yield null instead of throwing; getItemViewType maps that null to -1.
     */
    private Object getItem(int position) {
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }
        return null;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Status entries are type 1, and any other non-null object is type 0 and is bound as a
        // section header, so the list must hold only those two kinds.
        if (getItem(position) == null) {
            return -1;
        } else if (getItem(position) instanceof MessageStatusInfo) {
            return 1;
        } else {
            return 0;
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View v;
        
        switch (viewType) {
            case 0:
                v = LayoutInflater.from(mContext).inflate(R.layout.msg_status_info_section_list_tiem, viewGroup, false);
                viewHolder = new SectionViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(mContext).inflate(R.layout.msg_status_info_list_item, viewGroup, false);
                viewHolder = new MsgStatusInfoViewHolder(v);
                break;
        }
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        int type = getItemViewType(position);
        switch (type) {
            case 0:
                // The section title comes from the header's status through getTitleByMsgStatus.
                GroupMsgStatusInfoScreen.ListSection listSection = (GroupMsgStatusInfoScreen.ListSection) getItem(position);
                if (listSection == null) {
                    return;
                }
                SectionViewHolder sectionViewHolder = (SectionViewHolder) viewHolder;
                sectionViewHolder.sectionName.setText(getTitleByMsgStatus(listSection.getStatus()));
                break;
            case 1:
                MessageStatusInfo messageStatusInfo = (MessageStatusInfo) getItem(position);
                if (messageStatusInfo == null) {
                    return;
                }
                
                MsgStatusInfoViewHolder msgStatusInfoViewHolder = (MsgStatusInfoViewHolder) viewHolder;
                String date = DateTimeUtils.getTimeForGroupMsgInfo(messageStatusInfo.getStatusTime(), mContext);
                String userName = null;
                // A contact found in the map supplies the name and an avatar keyed by its number
                // and external id. Otherwise the name is built from the cached profile and the
                // user id, and the avatar is keyed by the conversation jid with id 0. That profile
                // may still be missing until the background lookup stores it.
                LordedexMeContact contact = Engine.getInstance().getContactService().getContactFromMap(messageStatusInfo.getUserId());
                if (contact != null) {
                    userName = contact.getName();
                    AvatarLoader.getInstance().loadAvatar(
                            LordedexMeEngineUtils.validAndGetE164Number(contact.getAnyNumber()),
                            msgStatusInfoViewHolder.getAvatar(),
                            contact.getName(),
                            contact.getExtId());
                } else {
                    Profile profile = Engine.getInstance().getLordedexMeProfileService().getProfileFromMap(messageStatusInfo.getUserId());
                    userName = LordedexMeProfileServiceImpl.setNameByProfile(profile, messageStatusInfo.getUserId());
                    AvatarLoader.getInstance().loadAvatar(
                            messageStatusInfo.getConvJid(),
                            msgStatusInfoViewHolder.getAvatar(),
                            userName,
                            0L);
                }
                msgStatusInfoViewHolder.setUserName(LordedexMeUtils.localeFormatNumber(userName));
                msgStatusInfoViewHolder.setDate(date);
                break;
        }
    }
    
    @Override
    public int getItemCount() {
        return items.size();
    }
    
    private void backgroundTask(List<Object> items) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each status entry is resolved on its own. An exception is logged and the loop
                // moves on to the next entry, so one failed lookup does not stop the rest.
                for (Object object : items) {
                    if (object instanceof MessageStatusInfo) {
                        MessageStatusInfo messageStatusInfo = (MessageStatusInfo) object;
                        try {
                            String userId = messageStatusInfo.getUserId();
                            LordedexMeContact contact = Engine.getInstance().getContactService().getContactFromMap(userId);
                            // A contact missing from the in-memory map is searched for by treating
                            // the user id as a phone number.
                            if (contact == null) {
                                contact = Engine.getInstance().getContactService().getContactByNumber(userId);
                            }
                            // The id is normalised to E.164 without the plus sign, using the
                            // current zip code, only for the profile request. The profile is
                            // cached under the original id because that is the key
                            // onBindViewHolder reads.
                            userId = LordedexMeEngineUtils.getE164WithoutPlus(userId, LordedexMeEngineUtils.getZipCode(), true);
                            if (contact == null) {
                                Profile profile = Engine.getInstance().getLordedexMeProfileService().getUserProfile(userId);
                                Engine.getInstance().getLordedexMeProfileService().putProfileInMap(messageStatusInfo.getUserId(), profile);
                            }
                            // notifyDataSetChanged must run on the main thread, so each entry that
                            // finishes without an exception posts one full refresh; ten status
                            // entries trigger ten refreshes.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyDataSetChanged();
                                }
                            });
                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, e.getMessage());
                        }
                    }
                }
            }
        }).start();
    }
    
    /**
     * Maps status 2 to the delivered-to title and status 3 to the seen-by title; any other status
     * leaves the title at 0.
     */
    private int getTitleByMsgStatus(int status) {
        int title = 0;
        switch (status) {
            case 2:
                title = R.string.msg_status_delivered_to;
                break;
            case 3:
                title = R.string.msg_status_seen_by;
                break;
        }
        return title;
    }
}
