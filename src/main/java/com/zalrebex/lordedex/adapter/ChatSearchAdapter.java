/*
 * Backs a RecyclerView of search results that mixes section titles, conversations, contacts,
 * messages, a header row and system-service rows in one list of plain Objects, each of which must
 * implement ObjectType so its type ordinal can serve as the view type. Callers fill the list
 * through add, addToStart, update and the updateItems family. Conversations are merged by
 * conversation jid, filtered by channel subscription and reordered by sortList before the adapter
 * is notified. Binding picks a view holder per type and fills it from engine services (contacts,
 * profiles, storage), highlighting the current searchKey in names and message text. Background
 * AsyncTask lookups hand their results back on the main thread, where they replace list entries or
 * rewrite a row only if it is still bound to the same position. The fragment supplies the Context
 * at construction and is the scope for Glide requests.
 */
package com.zalrebex.lordedex.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.interfaces.SelectedListListener;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.screens.utils.ContactViewHolder;
import com.zalrebex.lordedex.screens.viewholders.BaseChatHistoryViewHolder;
import com.zalrebex.lordedex.screens.viewholders.ChatHeaderView;
import com.zalrebex.lordedex.screens.viewholders.ChatHeaderViewHolder;
import com.zalrebex.lordedex.screens.viewholders.ChatHistoryViewHolder;
import com.zalrebex.lordedex.screens.viewholders.SectionViewHolder;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeFileInfo;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jsoup.internal.StringUtil;

/**
 * Holds one mutable list, mItems, that every binding and update method shares; only sortList and
 * updateItems synchronize, and both use the adapter's own monitor.
 */
public class ChatSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for its Context at construction and as the Glide scope in onViewRecycled.
     */
    private Fragment fragment;

    private static final String TAG = ChatSearchAdapter.class.getCanonicalName();
    /**
     * Receives every row click and long click, together with the position captured when the row
     * was bound.
     */
    private BaseClickListeners mBaseClickListeners;

    /**
     * Mixed list of rows. getItemViewType reads each entry as ObjectType, so a non-null entry that
     * does not implement it throws ClassCastException. update and sortList replace this list
     * wholesale, so a reference obtained from getItems can go stale.
     */
    private List<Object> mItems = new ArrayList<>();
    private Context mContext;

    /**
     * Holds the last query passed to add, addToStart or update; every highlightText call marks it
     * in names and message text.
     */
    private String searchKey;
    /**
     * Read once in the constructor; GetContactInfo uses it to turn numbers into E.164 form.
     */
    private String mZipCode;
    /**
     * View type codes. Each must equal the ordinal that ObjectType.getType().getOrdinal() returns
     * for that kind of row, because getItemViewType passes the ordinal straight through.
     */
    private final int TITLE_CHAT_CONTACTS = 0;
    private final int CHAT_CONTACTS = 1;
    private final int TITLE_OTHER_CONTACTS = 2;
    private final int PINNGLEME_NUMBER = 3;
    private final int OTHER_CONTACTS = 4;
    private final int TITLE_MESSAGES = 5;
    private final int MESSAGES = 6;
    private final int LIST_HEADER = 7;
    /**
     * Supplies the selected jids to clearSelectedItems; it stays null until
     * setSelectedListListener is called with a non-null listener.
     */
    private SelectedListListener mSelectedListListener;

    /**
     * Resolved once by initColors in the constructor.
     */
    private int selectedItemColor;
    private int defaultItemsColor;
    /**
     * Another view type code. It sits apart from the run 0 to 8, so an ordinal from 9 to 12 falls
     * to the default section holder.
     */
    private final int SYSTEM_SERVICE_MESSAGE = 13;
    private final int SECTION_ABC = 8;
    /**
     * Matches each run of non-digits; getCreatedDateByJid removes these runs, turning "pid1234"
     * into "1234".
     */
    Pattern nonDigitPattern = Pattern.compile("\\D+");

    /**
     * The Context is read from the fragment at this moment, so the fragment must already have one,
     * or initColors throws NullPointerException on getResources.
     */
    public ChatSearchAdapter(Fragment fragment, BaseClickListeners baseClickListeners) {
        this.fragment = fragment;
        this.mContext = fragment.getContext();
        setBaseClickListeners(baseClickListeners);
        this.mZipCode = LordedexMeEngineUtils.getZipCode();
        initColors(mContext);
    }

    public BaseClickListeners getBaseClickListeners() {
        return mBaseClickListeners;
    }

    public void setBaseClickListeners(BaseClickListeners baseClickListeners) {
        this.mBaseClickListeners = baseClickListeners;
    }

    /**
     * Appends the items and reports only the new range as inserted. With 5 rows and 3 new items,
     * rows 5 to 7 are reported. previousSize has to be read before addAll for that offset to be
     * right.
     */
    public void add(List<Object> items, String searchKey) {
        int previousSize = getItemCount();
        mItems.addAll(items);
        this.searchKey = searchKey;
        notifyItemRangeInserted(previousSize, items.size());
    }

    /**
     * Inserts the items ahead of the existing rows and re-sorts, but raises no change
     * notification, so the caller must notify the adapter afterwards.
     */
    public void addToStart(List<Object> items, String searchKey) {
        mItems.addAll(0, items);
        this.searchKey = searchKey;
        sortList();
    }

    /**
     * Rebinds the row of the first conversation whose jid equals chat. A conversation with a null
     * jid ends the scan, and rows after it are not checked.
     */
    public void updateSingleItem(String chat) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof LordedexMeConversation) {
                LordedexMeConversation item = (LordedexMeConversation) mItems.get(i);
                if (item.getConversationJid() == null) {
                    return;
                }
                if (item.getConversationJid().equals(chat)) {
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Adopts the caller's list itself rather than a copy, so later changes made through either
     * reference affect the other.
     */
    public void update(List<Object> items, String searchKey) {
        mItems = items;
        this.searchKey = searchKey;
        notifyDataSetChanged();
    }

    /**
     * Orders conversations newest first, with pinned ones on top. It sorts an array copy and
     * installs a fresh ArrayList as mItems. The comparator returns 0 for any pair that involves a
     * non-conversation row.
     */
    public synchronized void sortList() {
        Object[] list = mItems.toArray();
        Arrays.sort(list, (left, right) -> {
            if (!(left instanceof LordedexMeConversation) || !(right instanceof LordedexMeConversation)) {
                return 0;
            }
            LordedexMeConversation leftItem = (LordedexMeConversation) left;
            LordedexMeConversation rightItem = (LordedexMeConversation) right;

            // A conversation's sort date is the later of its display date and the creation time
            // from getCreatedDateByJid; a display date of 1000 and a creation time of 1200 give
            // 1200.
            long leftDate = leftItem.getDisplayDate().getTime() > getCreatedDateByJid(leftItem) ? leftItem.getDisplayDate().getTime() : getCreatedDateByJid(leftItem);
            long rightDate = rightItem.getDisplayDate().getTime() > getCreatedDateByJid(rightItem) ? rightItem.getDisplayDate().getTime() : getCreatedDateByJid(rightItem);

            // A channel's sort date is raised further to its last update date when that date is
            // later still.
            if (leftItem.isChannel()) {
                if (leftDate < leftItem.getLastUpdateDate()) {
                    leftDate = leftItem.getLastUpdateDate();
                }
            }

            if (rightItem.isChannel()) {
                if (rightDate < rightItem.getLastUpdateDate()) {
                    rightDate = rightItem.getLastUpdateDate();
                }
            }

            // When both are pinned, the higher pinned date comes first, so pinned 500 sorts before
            // pinned 300. Equal pinned dates fall back to the sort date, newer first.
            if (leftItem.isPinned() && rightItem.isPinned()) {

                if (leftItem.getPinnedDate() > rightItem.getPinnedDate()) {
                    return -1;
                }

                if (leftItem.getPinnedDate() < rightItem.getPinnedDate()) {
                    return 1;
                }

                if (leftDate > rightDate) {
                    return -1;
                }

                if (leftDate < rightDate) {
                    return 1;
                }
            } else if (!leftItem.isPinned() && !rightItem.isPinned()) {

                // When neither is pinned, the newer sort date comes first.
                if (leftDate > rightDate) {
                    return -1;
                }

                if (leftDate < rightDate) {
                    return 1;
                }
            } else {
                // In a mixed pair the pinned conversation goes first, whatever the dates.
                if (leftItem.isPinned() && !rightItem.isPinned()) {
                    return -1;
                }

                if (!leftItem.isPinned() && rightItem.isPinned()) {
                    return 1;
                }
            }
            return 0;
        });
        // The rows are copied into a new ArrayList because the Arrays.asList view has a fixed
        // size, and later add or remove calls on it would throw UnsupportedOperationException.
        List<Object> objects = Arrays.asList(list);
        mItems = new ArrayList<>(objects);
    }

    /**
     * Reads the digits before the first dash of a pid jid as a timestamp: "pid1700-x" splits to
     * "pid1700", is stripped to "1700" and returns 1700. A jid without "pid", or one containing
     * "sid" or "gid", keeps the initial "0" and returns 0. A first part with no digits leaves an
     * empty string, which jsoup's isNumeric rejects, so getLastUpdateDate is returned. More digits
     * than a long can hold make parseLong throw NumberFormatException.
     */
    long getCreatedDateByJid(LordedexMeConversation item) {
        String jid = "0";

        if (item.getConversationJid() != null && item.getConversationJid().contains("pid") && !item.getConversationJid().contains("sid") && !item.getConversationJid().contains("gid")) {
            String[] parts = item.getConversationJid().split("-");
            if (parts.length > 0) {
                jid = nonDigitPattern.matcher(parts[0]).replaceAll("");
            }
        }

        return StringUtil.isNumeric(jid) ? Long.parseLong(jid) : item.getLastUpdateDate();
    }

    /**
     * Removes the first conversation with the given jid and refreshes the whole list, even when
     * nothing matched. Every conversation scanned must have a non-null jid, since equals is called
     * on it.
     */
    public void deleteSingleItem(String conversationJid) {
        for (int i = 0; i < mItems.size(); i++) {
            Object obj = mItems.get(i);
            if (obj instanceof LordedexMeConversation) {
                LordedexMeConversation item = (LordedexMeConversation) obj;
                if (item.getConversationJid().equals(conversationJid)) {
                    mItems.remove(i);
                    break;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Moves the matching conversation to the front and then re-sorts, so its final place comes
     * from the comparator. A null jid met during the scan stops it.
     */
    @Deprecated
    public void updateChannelItemAfterNewMsg(LordedexMeConversation item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof LordedexMeConversation) {
                LordedexMeConversation _item = (LordedexMeConversation) mItems.get(i);
                if (_item.getConversationJid() == null) {
                    return;
                }
                if (_item.getConversationJid().equals(item.getConversationJid())) {
                    mItems.remove(i);
                    mItems.add(0, item);
                    sortList();
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * Loads the conversation for jid on the application's sticker executor, then swaps it into the
     * list on the main thread.
     */
    public void updateSingleItemByJibAsycTask(String jid) {
        AsyncTask<String, Void, LordedexMeConversation> task = new AsyncTask<String, Void, LordedexMeConversation>() {
            @Override
            protected LordedexMeConversation doInBackground(String... strings) {
                return Engine.getInstance().getStorageService().getConversationItemByChat(strings[0]);
            }

            @Override
            protected void onPostExecute(final LordedexMeConversation item) {
                super.onPostExecute(item);
                // Skips the update when the result is null or when it has a mute object that
                // reports muted; a missing mute object lets the update through.
                if (item != null && (item.getCurrentMute() == null || !item.getCurrentMute().isMuted())) {
                    updateSinglChannelItem(item);
                }
            }
        };
        task.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker(), jid);
    }

    /**
     * Replaces the matching conversation in place and rebinds one row. Unlike the three-argument
     * updateSingleItem, it never appends a conversation that is not yet listed.
     */
    private void updateSinglChannelItem(LordedexMeConversation item) {
        for (int i = 0; i < mItems.size(); i++) {
            if (mItems.get(i) instanceof LordedexMeConversation) {
                LordedexMeConversation _item = (LordedexMeConversation) mItems.get(i);
                if (_item.getConversationJid() == null) {
                    return;
                }
                if (_item.getConversationJid().equals(item.getConversationJid())) {
                    mItems.set(i, item);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Merges one conversation. Channels whose subscription value is "0" are ignored, a listed
     * conversation with the same jid is replaced, and a new one is appended unless it is marked
     * deleted. Sorting and notifying run only when their flags are set, so several calls can share
     * one sort and one notify.
     */
    public void updateSingleItem(LordedexMeConversation item, boolean needSort, boolean needNotify) {
        Map<String, String> channelsSubscr = Engine.getInstance().getStorageService().getUserChannelsSubscriptions();
        if (item.isChannel()) {
            if (isItemDontNeedToAdd(item.getConversationJid(), channelsSubscr)) {
                return;
            }
        }

        // An index of -1 means no listed conversation shares the jid. The scan calls equals on
        // every listed jid, so each listed conversation needs a non-null jid.
        int index = -1;
        String conversationJid = item.getConversationJid();
        for (int i = 0; i < mItems.size(); i++) {
            Object obj = mItems.get(i);
            if (obj instanceof LordedexMeConversation) {
                LordedexMeConversation _item = (LordedexMeConversation) obj;
                if (_item.getConversationJid().equals(conversationJid)) {
                    index = i;
                    mItems.set(index, item);
                    break;
                }
            }
        }
        // A replacement is kept even when the new copy is deleted; the deleted check applies only
        // to conversations not yet listed.
        if (index == -1) {
            if (!item.isdeleted()) {
                mItems.add(item);
            }
        }
        if (needSort) sortList();
        if (needNotify) notifyDataSetChanged();
    }

    /**
     * Batch form of the merge. It shares the adapter's monitor with sortList and sorts and
     * notifies once, after all conversations are merged.
     */
    public synchronized void updateItems(List<LordedexMeConversation> conversations) {
        final Map<String, String> channelsSubscr = Engine.getInstance().getStorageService().getUserChannelsSubscriptions();
        for (final LordedexMeConversation item : conversations) {
            if (item.isChannel()) {
                if (isItemDontNeedToAdd(item.getConversationJid(), channelsSubscr)) {
                    // unsubscribed channel: remove it from the list
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            deleteSingleItem(item.getConversationJid());
                        }
                    });
                    continue;
                }
            }

            int index = -1;
            String conversationJid = item.getConversationJid();
            for (int i = 0; i < mItems.size(); i++) {
                Object obj = mItems.get(i);
                if (obj instanceof LordedexMeConversation) {
                    LordedexMeConversation _item = (LordedexMeConversation) obj;
                    if (_item.getConversationJid().equals(conversationJid)) {
                        index = i;
                        mItems.set(index, item);
                        break;
                    }
                }
            }
            if (index == -1) {
                if (!item.isdeleted()) {
                    mItems.add(item);
                }
            }
        }
        sortList();
        notifyDataSetChanged();
    }

    /**
     * Returns true only when jid is in the map with the value "0". A missing jid, or any other
     * value such as "1", keeps the channel.
     */
    private boolean isItemDontNeedToAdd(String jid, Map<String, String> channelsSubscr) {
        if (channelsSubscr.containsKey(jid)) {
            String val = channelsSubscr.get(jid);
            return val != null && val.equals("0");
        }
        return false;
    }

    /**
     * Casts every item to LordedexMeConversation, so the list must hold only conversations or
     * nulls. setSelectedListListener must have been called first.
     */
    public void clearSelectedItems() {
        List<String> selected = mSelectedListListener.getSelectedItems();
        for (String jid : selected) {
            for (int i = 0; i < mItems.size(); i++) {
                LordedexMeConversation item = (LordedexMeConversation) mItems.get(i);
                if (item != null) {
                    // Each match only gets its row rebound; the listener's selection is not
                    // cleared here.
                    if (item.getConversationJid().equals(jid)) {
                        notifyItemChanged(i);
                    }
                }
            }
        }
    }

    /**
     * Rebinds every row, so names are resolved again from the contact and profile services.
     */
    public void updateContactNames() {
        notifyDataSetChanged();
    }

    /**
     * Returns the same count as getItemCount.
     */
    public int getCount() {
        return mItems.size();
    }

    /**
     * Returns null past the end instead of throwing; a negative position still throws from
     * List.get.
     */
    public Object getItem(int position) {
        if (position < mItems.size() && !mItems.isEmpty()) {
            return mItems.get(position);
        } else {
            return null;
        }
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<Object> getItems() {
        return mItems;
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry maps to 0, the TITLE_CHAT_CONTACTS code, and so binds as the chat contacts
        // title.
        ObjectType type = (ObjectType) mItems.get(position);
        return type != null ? type.getType().getOrdinal() : 0;
    }

    /**
     * The three title codes, SECTION_ABC and any unknown code share the section layout.
     * SYSTEM_SERVICE_MESSAGE reuses the conversation layout and holder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder;

        switch (viewType) {
            case CHAT_CONTACTS: {
                LordedexMeLog.d("fillChatContacts", "set_view");
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.searched_conversation_history_item, parent, false);
                viewHolder = new ChatHistoryViewHolder(v1);
                break;
            }
            case TITLE_CHAT_CONTACTS: {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_list_tiem, parent, false);
                viewHolder = new SectionViewHolder(v1);
                break;
            }
            case TITLE_OTHER_CONTACTS: {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_list_tiem, parent, false);
                viewHolder = new SectionViewHolder(v1);
                break;
            }
            case OTHER_CONTACTS: {
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.searched_contact_list_item, parent, false);
                viewHolder = new ContactViewHolder(v1);
                break;
            }
            case MESSAGES: {
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.searched_message_item, parent, false);
                viewHolder = new BaseChatHistoryViewHolder(v1);
                break;
            }
            case TITLE_MESSAGES: {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_list_tiem, parent, false);
                viewHolder = new SectionViewHolder(v1);
                break;
            }
            case LIST_HEADER: {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_tab_list_header, parent, false);
                viewHolder = new ChatHeaderViewHolder(v1);
                break;
            }
            case SECTION_ABC: {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_list_tiem, parent, false);
                viewHolder = new SectionViewHolder(v1);
                break;
            }
            case SYSTEM_SERVICE_MESSAGE: {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.searched_conversation_history_item, parent, false);
                viewHolder = new ChatHistoryViewHolder(v1);
                break;
            }
            default: {
                View v1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.section_list_tiem, parent, false);
                viewHolder = new SectionViewHolder(v1);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        ImageView iv = null;
        if (holder instanceof ChatHistoryViewHolder) {
            iv = ((ChatHistoryViewHolder) holder).conversation_history_item_avatar;
        } else if (holder instanceof ContactViewHolder) {
            iv = ((ContactViewHolder) holder).avatarIcon;
        }
        if (fragment.getActivity() == null || iv == null) {
            return;
        }

        Glide.with(fragment).clear(iv);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Object obj = mItems.get(position);
        int type = holder.getItemViewType();
        // Both listeners report the position captured at this bind.
        holder.itemView.setOnClickListener(view -> mBaseClickListeners.OnClickListener(view, position));

        holder.itemView.setOnLongClickListener(view -> {
            mBaseClickListeners.OnLongClickListener(view, position);
            // Returning false tells Android that the long click was not consumed.
            return false;
        });

        // Each cast assumes the row's object matches its view type; a mismatch throws
        // ClassCastException. SECTION_ABC and unknown codes get no text here, only the click
        // listeners.
        switch (type) {
            case CHAT_CONTACTS: {
                LordedexMeConversation item = (LordedexMeConversation) obj;
                fillChatContacts((ChatHistoryViewHolder) holder, position, item);
                break;
            }
            case TITLE_CHAT_CONTACTS: {
                SectionViewHolder myHolder = (SectionViewHolder) holder;
                myHolder.sectionName.setText(mContext.getString(R.string.chat_contacts));
                break;
            }
            case TITLE_OTHER_CONTACTS: {
                SectionViewHolder myHolder = (SectionViewHolder) holder;
                myHolder.sectionName.setText(mContext.getString(R.string.other_contacts));
                break;
            }
            case OTHER_CONTACTS: {
                fillContactView((LordedexMeContact) obj, (ContactViewHolder) holder, position);
                break;
            }
            case MESSAGES: {
                LordedexMeMessage item = (LordedexMeMessage) obj;
                fillMessages((BaseChatHistoryViewHolder) holder, position, item);
                break;
            }
            case TITLE_MESSAGES: {
                SectionViewHolder myHolder = (SectionViewHolder) holder;
                myHolder.sectionName.setText(mContext.getString(R.string.messages));
                break;
            }
            // Clicking either tab recolors the header first (1 for all chats, 2 for group chats)
            // and then forwards the click to the listener held by the ChatHeaderView row.
            case LIST_HEADER: {
                ChatHeaderView header = (ChatHeaderView) obj;
                View.OnClickListener listener1 = header.getAllChatsListener();
                View.OnClickListener listener2 = header.getGroupChatsListener();
                ChatHeaderViewHolder headerView = (ChatHeaderViewHolder) holder;
                headerView.getAllChats().setOnClickListener(view -> {
                    setSectionTextColor(headerView, 1);
                    listener1.onClick(view);
                });
                headerView.getGroupChats().setOnClickListener(view -> {
                    setSectionTextColor(headerView, 2);
                    listener2.onClick(view);
                });
                break;
            }
            case SYSTEM_SERVICE_MESSAGE: {
                LordedexMeConversation item = (LordedexMeConversation) obj;
                fillSystemMessages((ChatHistoryViewHolder) holder, item);
                break;
            }
        }
    }

    /**
     * Fills a message search hit with its date and preview through setLastMsg and a title resolved
     * from the jid. Passing null as the conversation means room-event messages in chats starting
     * with "pid" get no info text from setLastMsg.
     */
    private void fillMessages(BaseChatHistoryViewHolder holder, int position, LordedexMeMessage message) {
        holder.conversation_history_item_name.setText("");

        holder.dataText.setText(DateTimeUtils.getDateForConversationHistory(message.getTime(),
                mContext));
        int typeOrdinal = message.getMsgTypeOrdinal();
        if (message.getChat().contains("pid")) {
            setLastMsg(holder, message, typeOrdinal, null);
        } else {
            setLastMsg(holder, message, typeOrdinal, null);
        }

        // Title rules: a number containing the literal digit string is shown as is. Names starting
        // with "gid" or "pid" use the message's chat name and stay blank when it is absent.
        // Private conversations use the display name of the conversation found by the pid. Any
        // other number uses the contact name, or else a name built from the profile.
        String historyItemName = LordedexMeEngineUtils.getNumberFromJid(message.getChat());
        if (historyItemName.contains("15550000000")) {
            holder.conversation_history_item_name.setText(historyItemName);
        } else if (historyItemName.startsWith("gid") || historyItemName.startsWith("pid")) {
            if (message.getChatName() != null) {
                holder.conversation_history_item_name.setText(message.getChatName());
            }
        } else {
            if (LordedexMeEngineUtils.isPrivateConversation(message.getChat())) {
                String extId = LordedexMeEngineUtils.getPidFromSid(message.getChat());
                // The stored conversation must exist, since getDisplayName is called on the result
                // directly.
                LordedexMeConversation conversationItemByChat = Engine.getInstance().getStorageService().getConversationItemByChat(extId);
                holder.conversation_history_item_name.setText(conversationItemByChat.getDisplayName());
            } else {
                LordedexMeContact contact = Engine.getInstance().getContactService().getContactFromMap(historyItemName);
                if (contact != null) {
                    holder.conversation_history_item_name.setText(contact.getName());
                } else {
                    Profile profile = Engine.getInstance().getLordedexMeProfileService().getProfileFromMap(historyItemName);
                    holder.conversation_history_item_name.setText(LordedexMeProfileServiceImpl.setNameByProfile(profile, historyItemName));
                }
            }
        }
    }

    /**
     * Binds a system-service conversation: the pinngleme_icon drawable replaces a loaded avatar
     * and the display number is the title. Badge, mute and pin styling follow the same rules as
     * fillChatContacts.
     */
    private void fillSystemMessages(ChatHistoryViewHolder holder, LordedexMeConversation item) {
        LordedexMeMessage message = item.getLordedexMeMessages();
        int typeOrdinal = message.getMsgTypeOrdinal();
        setLastMsg(holder, message, typeOrdinal, null);
        String historyItemName = item.getDisplayNumber();
        // Clearing the background resource removes whatever an earlier binding of this recycled
        // holder left behind.
        holder.conversation_history_item_avatar.setBackgroundResource(0);
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pinngleme_icon);
        holder.conversation_history_item_avatar.setImageBitmap(bitmap);
        holder.channelLastWriterName.setVisibility(View.GONE);
        if (historyItemName == null) {
            LordedexMeUtils.highlightText(holder.conversation_history_item_name, "", searchKey, TextView.BufferType.SPANNABLE);
        } else {
            LordedexMeUtils.highlightText(holder.conversation_history_item_name, historyItemName, searchKey, TextView.BufferType.SPANNABLE);
        }
        // The badge shows the unread count, so 3 becomes "3"; a count of zero or less hides it.
        if (item.getUnreadSmsCount() > 0) {
            String unreadStr = Integer.toString(item.getUnreadSmsCount());
            holder.conversation_history_item_badge.setText(unreadStr);
            holder.conversation_history_item_badge.setVisibility(View.VISIBLE);
        } else {
            holder.conversation_history_item_badge.setVisibility(View.GONE);
        }

        // The mute icon is visible only when a mute object exists and reports muted.
        if (item.getCurrentMute() != null) {
            if (!item.getCurrentMute().isMuted()) {
                holder.mutedIcon.setVisibility(View.GONE);
            } else {
                holder.mutedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mutedIcon.setVisibility(View.GONE);
        }

        // Pinned rows get the translucent black background and a white divider; other rows get the
        // ripple background and the normal divider color.
        if (item.isPinned()) {
            holder.container_history_row_item.setBackgroundResource(R.color.color_black_trans);
            holder.dividerLine.setBackgroundResource(R.color.color_white);
        } else {
            holder.container_history_row_item.setBackgroundResource(R.drawable.list_item_or_button_click_riple_hover);
            holder.dividerLine.setBackgroundResource(R.color.divider_color);
        }

        holder.groupIcon.setVisibility(View.GONE);
    }

    /**
     * Binds a conversation row. It returns early, leaving the holder as it was, when there is no
     * last message, or, for a personal chat, when my profile or its number is missing.
     */
    private void fillChatContacts(ChatHistoryViewHolder holder, int position, LordedexMeConversation item) {

        String historyItemName;
        LordedexMeMessage message = item.getLordedexMeMessages();
        if (message == null) {
            return;
        }
        LordedexMeLog.d("fillChatContacts", "start");
        int typeOrdinal = message.getMsgTypeOrdinal();
        // Passing the conversation lets setLastMsg label room events in "pid" chats with the
        // conversation's display name.
        setLastMsg(holder, message, typeOrdinal, item);

        if (!item.isSystemMessage()) {
            LordedexMeContact contact = Engine.getInstance().getContactService().getContactFromMap(item.getDisplayNumber());
            // Private conversation: if its jid contains my username, the writer line shows the
            // conversation name and the title is the contact or profile name of the sender number
            // taken from the sid. Otherwise the title is the conversation name and the writer line
            // is hidden. In both cases the avatar is keyed by the pid.
            if (LordedexMeEngineUtils.isPrivateConversation(item.getConversationJid())) {
                String lastMessageFrom = LordedexMeEngineUtils.getE164NumberFromSid(item.getConversationJid());
                String userId = LordedexMeEngineUtils.getPidFromSid(item.getConversationJid());
                if (item.getConversationJid().contains(getUsername())) {
                    holder.channelLastWriterName.setVisibility(View.VISIBLE);
                    if (item != null)
                        holder.channelLastWriterName.setText(item.getDisplayName());
                    LordedexMeContact name = Engine.getInstance().getContactService().getContactFromMap(lastMessageFrom);
                    if (name != null) {
                        historyItemName = name.getName();
                        // Stores the resolved contact on the conversation object.
                        item.setLordedexMeContact(name);
                    } else {
                        Profile profile = Engine.getInstance().getLordedexMeProfileService().getProfileFromMap(lastMessageFrom);
                        historyItemName = LordedexMeProfileServiceImpl.setNameByProfile(profile, lastMessageFrom);
                    }
                } else {
                    if (item != null)
                        historyItemName = item.getDisplayName();
                    else
                        historyItemName = "";
                    holder.channelLastWriterName.setVisibility(View.GONE);
                }
                AvatarLoader.getInstance().loadAvatar(userId,holder.conversation_history_item_avatar,item.getDisplayName(),item.getContactExtId());
            } else {
                // Non-private conversation: a contact match wins. Otherwise groups use their
                // display name, and personal chats use my own name, shown as the "you" string when
                // the display name equals my number with plus, or else followed by the bracketed
                // "you" string. Anything else falls back to a name built from the profile.
                if (contact != null) {
                    historyItemName = contact.getName();
                    item.setLordedexMeContact(contact);
                } else {
                    LordedexMeLog.d("fillChatContacts_if", "Pers: " + item.isPersonal());
                    if (item.isGroup()) {
                        LordedexMeLog.d("fillChatContacts_if", "isGroup");
                        historyItemName = item.getDisplayName();
                    } else {
                        if (item.isPersonal()) {
                            Profile meProfile = Engine.getInstance().getLordedexMeProfileService().getMyProfile();
                            if (meProfile == null || meProfile.getNumber() == null) {
                                return;
                            }
                            historyItemName = LordedexMeProfileServiceImpl.setNameByProfile(meProfile, meProfile.getNumber());
                            if (item.getDisplayName().equals(LordedexMeEngineUtils.getNumberFromJidWithPlus(historyItemName))) {
                                historyItemName = mContext.getString(R.string.you);
                            } else {
                                historyItemName = historyItemName + " " + mContext.getString(R.string.bracket_you);
                            }
                        } else {
                            LordedexMeLog.d("fillChatContacts_if", "else");
                            Profile profile = Engine.getInstance().getLordedexMeProfileService().getProfileFromMap(item.getDisplayNumber());
                            historyItemName = LordedexMeProfileServiceImpl.setNameByProfile(profile, item.getDisplayNumber());
                        }
                    }
                }
                holder.channelLastWriterName.setVisibility(View.GONE);
                AvatarLoader.getInstance().loadAvatar(item.getConversationJid(),holder.conversation_history_item_avatar,item.getDisplayName(),item.getContactExtId());

            }

        } else {
            // System message rows skip avatar loading and decode the pinngleme_icon resource into
            // the avatar view on every bind.
            historyItemName = item.getDisplayNumber();
            holder.conversation_history_item_avatar.setBackgroundResource(0);
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.pinngleme_icon);
            holder.conversation_history_item_avatar.setImageBitmap(bitmap);
            holder.channelLastWriterName.setVisibility(View.GONE);
        }

        // A null name is highlighted as an empty string, so the title view is still overwritten.
        if (historyItemName == null) {
            LordedexMeUtils.highlightText(holder.conversation_history_item_name, "", searchKey, TextView.BufferType.SPANNABLE);
        } else {
            LordedexMeUtils.highlightText(holder.conversation_history_item_name, historyItemName, searchKey, TextView.BufferType.SPANNABLE);
        }

        LordedexMeLog.d("ITEM_NAME_IS_", historyItemName + "  historyItemName");

        if (item.getUnreadSmsCount() > 0) {
            String unreadStr = Integer.toString(item.getUnreadSmsCount());
            holder.conversation_history_item_badge.setText(unreadStr);
            holder.conversation_history_item_badge.setVisibility(View.VISIBLE);
        } else {
            holder.conversation_history_item_badge.setVisibility(View.GONE);
        }

        if (item.getCurrentMute() != null) {
            if (!item.getCurrentMute().isMuted()) {
                holder.mutedIcon.setVisibility(View.GONE);
            } else {
                holder.mutedIcon.setVisibility(View.VISIBLE);
            }
        } else {
            holder.mutedIcon.setVisibility(View.GONE);
        }

        if (item.isPinned()) {
            holder.container_history_row_item.setBackgroundResource(R.color.color_black_trans);
            holder.dividerLine.setBackgroundResource(R.color.color_white);
        } else {
            holder.container_history_row_item.setBackgroundResource(R.drawable.list_item_or_button_click_riple_hover);
            holder.dividerLine.setBackgroundResource(R.color.divider_color);
        }

        // Non-channel groups get the group drawable, private conversations get the channel
        // drawable, and all others hide the icon. The image is set in each visible case because
        // holders are reused.
        if (item.isGroup() && !item.isChannel()) {
            holder.groupIcon.setVisibility(View.VISIBLE);
            holder.groupIcon.setImageResource(R.drawable.group_icon);
        } else if (LordedexMeEngineUtils.isPrivateConversation(item.getConversationJid())) {
            holder.groupIcon.setImageResource(R.drawable.channel_icon);
            holder.groupIcon.setVisibility(View.VISIBLE);
        } else {
            holder.groupIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Requests a group avatar download only when neither avatar.png nor image.png exists in the
     * group's folder under GROUP_CHAT_DIR; either file is enough to skip it.
     */
    private void checkAndDownloadGroupAvatar(LordedexMeConversation item) {
        String _20_filePath = LordedexMeStorageService.GROUP_CHAT_DIR + item.getConversationJid() + "/avatar.png";
        String original_filePath = LordedexMeStorageService.GROUP_CHAT_DIR + item.getConversationJid() + "/image.png";

        File _20_file = new File(_20_filePath);
        boolean bool20 = _20_file.exists();

        File original_file = new File(original_filePath);
        boolean boolOriginale = original_file.exists();
        if (boolOriginale) {
            bool20 = true;
        }

        if (!bool20) {
            LordedexMeMessagingService.getInstance().downloadGroupChatAvatars(item);
        }
    }

    /**
     * Returns the stored identity username, or null when none is saved; fillChatContacts tests
     * whether a conversation jid contains it.
     */
    private String getUsername() {
        return Engine.getInstance().getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", null);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Writes the date and a preview of the message into the holder. Both fields are cleared first
     * and stay empty when the message has no id, so a recycled row shows no stale text. Codes 19
     * and 1 get the image label and codes 20 and 2 the video label; the inner switch handles the
     * remaining codes.
     */
    private void setLastMsg(BaseChatHistoryViewHolder holder, LordedexMeMessage message, int type, LordedexMeConversation item) {
        holder.last_message.setText("");
        holder.dataText.setText("");
        if (message.getMsgId() == null) {
            return;
        }
        holder.dataText.setText(DateTimeUtils.getDateForConversationHistory(message.getTime(),
                mContext));
        switch (type) {
            case 19:
                holder.last_message.setText(R.string.image_message);
                break;
            case 20:
                holder.last_message.setText(R.string.video_message);
                break;
            default:
                switch (type) {
                    case 2: {
                        holder.last_message.setText(R.string.video_message);
                        break;
                    }
                    case 1: {
                        holder.last_message.setText(R.string.image_message);
                        break;
                    }
                    case 3: {
                        holder.last_message.setText(R.string.location_message);
                        break;
                    }
                    // Plain text is parsed as HTML, with SmileGetterItem as the image getter, and
                    // then highlighted. If parsing yields an empty result the raw text is
                    // highlighted instead, and a null text leaves the field empty.
                    case 0: {
                        String text = message.getMsg();
                        if (text != null) {
                            Spanned spanned = Html.fromHtml(text, new SmileGetterItem(mContext.getResources(), false), null);
                            if (spanned != null) {
                                final StringBuilder sb = new StringBuilder(text);
                                UIUtils.setCentredSpan(sb, spanned);
                                if (!TextUtils.isEmpty(spanned)) {
                                    LordedexMeUtils.highlightText(holder.last_message, spanned, searchKey, TextView.BufferType.SPANNABLE);
                                } else {
                                    LordedexMeUtils.highlightText(holder.last_message, text, searchKey, TextView.BufferType.SPANNABLE);
                                }
                            }
                        }
                        break;
                    }
                    case 4: {
                        holder.last_message.setText(R.string.voice_message);
                        break;
                    }
                    case 5: {
                        holder.last_message.setText(R.string.sticker_message);
                        break;
                    }
                    // File messages are labeled by file type: an AUDIO extension type gets the
                    // audio label, while any other type, an unknown type or missing file info gets
                    // the generic file label.
                    case 6: {
                        LordedexMeFileInfo fileInfo = message.getLordedexMeFileInfo();
                        if (fileInfo != null) {
                            FileExtensionType type1 = LordedexMeFileUtils.getFileExtensionType(fileInfo.getFileType());
                            if (type1 != null) {
                                switch (type1) {
                                    case AUDIO:
                                        holder.last_message.setText(R.string.audio_message);
                                        break;
                                    default:
                                        holder.last_message.setText(R.string.file_message);
                                }
                            } else {
                                holder.last_message.setText(R.string.file_message);
                            }
                        } else {
                            holder.last_message.setText(R.string.file_message);
                        }
                        break;
                    }
                    // Uses the text taken from the XML message, falling back to the stream-file
                    // string when that text is null, empty or the literal "null".
                    case 39: {
                        String infoText = "";
                        if (message.getMsgTypeOrdinal() == 39) {
                            infoText = message.getTextFromXmlMSG();
                            if (infoText == null || infoText.length() < 1 || infoText.equalsIgnoreCase("null")) {
                                infoText = mContext.getString(R.string.send_stream_file_message);
                            }
                        }

                        Spanned spanned = Html.fromHtml(infoText, new SmileGetterItem(mContext.getResources(), false), null);
                        if (spanned != null) {
                            final StringBuilder sb = new StringBuilder(infoText);
                            UIUtils.setCentredSpan(sb, spanned);
                            LordedexMeUtils.highlightText(holder.last_message, spanned, searchKey, TextView.BufferType.SPANNABLE);
                        }
                        break;
                    }
                    // Other codes show the raw message text, or an empty string when there is
                    // none.
                    default: {
                        if (message != null) {
                            String text = message.getMsg();
                            if (text != null) {
                                holder.last_message.setText(text);
                                break;
                            }
                        }
                        holder.last_message.setText("");
                        break;
                    }
                }
                break;
        }

        // Room join, kick, leave, deleted and call events, plus codes 11 and 12, have their
        // preview replaced by SearchUtils.setInfoText. In chats starting with "pid" that needs a
        // conversation with a display name; without one, the preview chosen above stays.
        if (message.getMsgType() == LordedexMeMessage.MessageType.JOIN_ROOM ||
                message.getMsgType() == LordedexMeMessage.MessageType.KICK_ROOM ||
                message.getMsgType() == LordedexMeMessage.MessageType.LEAVE_ROOM ||
                message.getMsgType() == LordedexMeMessage.MessageType.DELETED_MSG ||
                message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_START ||
                message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_JOIN ||
                message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_LEAVE ||
                message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_DECLINE ||
                message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_END ||
                type == 12 || type == 11) {

            if (message.getChat() != null && message.getChat().startsWith("pid")) {
                if (item != null && item.getDisplayName() != null) {
                    LordedexMeLog.i(TAG, " aaaaaaaa channels : mes = " + message.getMsgType());
                    SearchUtils.setInfoText(mContext, holder.last_message, message, item.getDisplayName());
                }
            } else {
                LordedexMeLog.i(TAG, " aaaaaaaa others : mes = " + message.getMsgType());
                SearchUtils.setInfoText(mContext, holder.last_message, message, "");
            }
        }
    }

    /**
     * Shows the last message's date and raw text without highlighting; the conversation must have
     * a last message.
     */
    private void setLastSystemServiceMsg(BaseChatHistoryViewHolder holder, LordedexMeConversation item) {
        holder.last_message.setText("");
        holder.dataText.setText("");
        holder.dataText.setText(DateTimeUtils.getDateForConversationHistory(item.getLordedexMeMessages().getTime(), mContext));
        holder.last_message.setText(item.getLordedexMeMessages().getMsg());
    }

    /**
     * Sets the delivery icon for the last message. Group messages with the listed type ordinals
     * make the icon invisible, but an image is still set below. Outgoing messages map status below
     * 1, 1 and 2 to trying, sent and delivered, and seen overrides each of these. A status above 2
     * that is not seen keeps whatever image the view had. Incoming messages clear the image.
     */
    private void showLastMessageStatus(ChatHistoryViewHolder holder, LordedexMeMessage msg) {
        if (msg.getMsgId() == null) {
            holder.latMessageStatus.setImageResource(0);
            return;
        } else {
            holder.latMessageStatus.setVisibility(View.VISIBLE);
        }

        if (msg.isGroup()) {
            // these message types show no delivery status
            switch (msg.getMsgType().ordinal()) {
                case 8:
                case 9:
                case 11:
                case 12:
                case 13:
                case 32:
                case 33:
                case 34:
                case 35:
                case 36: {
                    holder.latMessageStatus.setVisibility(View.INVISIBLE);
                }
            }
        }

        if (!msg.isIncoming()) {
            if (msg.getMsgStatus() < 1) {
                holder.latMessageStatus.setImageResource(R.drawable.status_trying);
            } else if (msg.getMsgStatus() == 1) {
                holder.latMessageStatus.setImageResource(R.drawable.status_sent);
            } else if (msg.getMsgStatus() == 2) {
                holder.latMessageStatus.setImageResource(R.drawable.status_delivered);
            }

            if (msg.isSeen()) {
                holder.latMessageStatus.setImageResource(R.drawable.status_seen);
            }
        } else {
            holder.latMessageStatus.setImageResource(0);
        }
    }

    /**
     * Scans from the end for the last message row and returns its time as a decimal string, so
     * 1700 becomes "1700"; returns null when the scan finds no message row.
     */
    public String getLastMessageForPagination() {
        for (int i = mItems.size() - 1; i > 0; i--) {
            if (mItems.get(i) instanceof LordedexMeMessage) {
                return "" + ((LordedexMeMessage) mItems.get(i)).getTime();
            }
        }
        return null;
    }

    /**
     * Writes a resolved name into the holder only while it is still laid out at position, so a
     * late result cannot rename a row that has been rebound. The contact name wins over the
     * profile-based name, and exceptions are logged rather than thrown.
     */
    public void updateItem(final int position, LordedexMeContact contact, Profile profile, BaseChatHistoryViewHolder holderItem,
                           String key) {
        try {
            if (holderItem.itemView == null || holderItem.getLayoutPosition() != position) return;
            String productName;
            if (contact != null) {
                productName = contact.getName();
            } else {
                productName = LordedexMeProfileServiceImpl.setNameByProfile(profile, key);
            }
            LordedexMeUtils.highlightText(holderItem.conversation_history_item_name, productName, searchKey, TextView.BufferType.SPANNABLE);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    /**
     * Binds a contact row: the avatar is keyed by display number, the extra icon appears only for
     * contacts flagged isLordedexMe, and the name passes through localeFormatNumber before it is
     * highlighted.
     */
    private void fillContactView(LordedexMeContact it, ContactViewHolder holder, int index) {
        it.getExtId();
        AvatarLoader.getInstance().loadAvatar(it.getDisplayNumber(),holder.avatarIcon,it.getName(),it.getExtId());
        if(it.isLordedexMe()){
            holder.icon.setVisibility(View.VISIBLE);
        }else {
            holder.icon.setVisibility(View.GONE);
        }
        String localizedName = LordedexMeUtils.localeFormatNumber(it.getName());
        LordedexMeUtils.highlightText(holder.name, localizedName, searchKey, TextView.BufferType.SPANNABLE);
    }

    /**
     * Index 1 marks all chats as active, 2 marks group chats as active, 3 dims both, and any other
     * value changes nothing.
     */
    public void setSectionTextColor(ChatHeaderViewHolder sectionView, int index) {
        switch (index) {
            case 1:
                sectionView.getAllChats().setTextColor(mContext.getResources().getColor(R.color.app_main_color));
                sectionView.getGroupChats().setTextColor(mContext.getResources().getColor(R.color.app_gray_2));
                break;
            case 2:
                sectionView.getAllChats().setTextColor(mContext.getResources().getColor(R.color.app_gray_2));
                sectionView.getGroupChats().setTextColor(mContext.getResources().getColor(R.color.app_main_color));
                break;
            case 3:
                sectionView.getAllChats().setTextColor(mContext.getResources().getColor(R.color.app_gray_2));
                sectionView.getGroupChats().setTextColor(mContext.getResources().getColor(R.color.app_gray_2));
                break;
        }
    }

    /**
     * Looks up the contact and profile for a number in the background, writes the result back
     * through updateItem, and announces it with a broadcast and a NotificationCenter post. The
     * position goes in as the first execute parameter and comes back unchanged as the result.
     */
    private class GetContactInfo extends AsyncTask<Integer, Void, Integer> {

        private final String contactNumber;
        private final BaseChatHistoryViewHolder holder;
        private final int position;
        private LordedexMeContact contact = null;
        private Profile profile = null;


        public GetContactInfo(String contactNumber, BaseChatHistoryViewHolder holder, int position) {
            this.contactNumber = contactNumber;
            this.holder = holder;
            this.position = position;
        }

        @Override
        protected Integer doInBackground(Integer... params) {

            try {

                // The contact is looked up by the number with plus, while the profile is fetched
                // by the E.164 number without plus, built with the cached zip code.
                String jid = LordedexMeEngineUtils.getNumberFromJidWithPlus(contactNumber);
                LordedexMeContact _contact = Engine.getInstance().getContactService().getPhoneContactInfo(jid);
                String _jid = LordedexMeEngineUtils.getE164WithoutPlus(contactNumber, mZipCode, true);
                profile = Engine.getInstance().getLordedexMeProfileService().getUserProfile(_jid);
                // A found contact takes the profile's image hash when it is non-empty; when no
                // contact is found, the profile, possibly null, is cached under the raw number.
                if (_contact != null) {
                    contact = _contact;
                    if (profile != null && profile.getImg() != null && !profile.getImg().isEmpty())
                        _contact.setProfilePhotoHash(profile.getImg());
                } else {
                    Engine.getInstance().getLordedexMeProfileService().putProfileInMap(contactNumber, profile);
                }
            } catch (Exception e) {
                LordedexMeLog.i(TAG, e.getMessage());
            }

            // At least one parameter is required; calling execute with none throws
            // ArrayIndexOutOfBoundsException here, outside the try.
            return params[0];
        }

        @Override
        protected void onPostExecute(Integer id) {
            updateItem(id, contact, profile, holder, contactNumber);
            // The broadcast and the notification carry the same action string, so receivers using
            // either mechanism are told to refresh the recent list.
            LordedexMeApplication.getContext().sendBroadcast(new Intent("com.zalrebex.lordedex.UPDATE_RECENT_LIST_UI_KEY"));
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_RECENT_LIST_UI_KEY, new Intent("com.zalrebex.lordedex.UPDATE_RECENT_LIST_UI_KEY"));
        }
    }

    /**
     * A null listener is ignored and the previous one kept.
     */
    public void setSelectedListListener(SelectedListListener listListener) {
        if (listListener == null) {
            return;
        }
        this.mSelectedListListener = listListener;
    }

    /**
     * On API 23 and later, colors are resolved against the context's theme; earlier versions use
     * the older getColor overload.
     */
    private void initColors(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            selectedItemColor = context.getResources().getColor(R.color.color_black_trans_3, context.getTheme());
            defaultItemsColor = context.getResources().getColor(R.color.color_white, context.getTheme());
        } else {
            selectedItemColor = context.getResources().getColor(R.color.color_black_trans_3);
            defaultItemsColor = context.getResources().getColor(R.color.color_white);
        }
    }
}
