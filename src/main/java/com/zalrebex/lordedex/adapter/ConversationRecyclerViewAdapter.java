/*
 * Adapter that shows a chat's ChatMessage list in a RecyclerView, where each message supplies its
 * own pre-built root view and binding moves that view into an empty FrameLayout holder. Binding
 * also sets the date-header flag for the bound position and recomputes the first-in-run flag for
 * every message. A long-press turns on multi-select, which is tracked in selectedItems and
 * isSelectionMode; taps then toggle items while the ConversationView shows the top menu and the
 * count. The add, update and swap methods match entries by msgId and either replace them in place
 * or append. addPaginatedMessages prepends older pages or appends newer ones.
 */
package com.zalrebex.lordedex.adapter;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.screens.sms.chat.ChatMessage;
import com.zalrebex.lordedex.screens.sms.chat.ChatMessageUnreadInfo;
import com.zalrebex.lordedex.screens.sms.chat.ServiceChatMessage;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ConversationRecyclerViewAdapter extends RecyclerView.Adapter<ConversationRecyclerViewAdapter.MessageViewHolder> {
    public static final String TAG = ConversationRecyclerViewAdapter.class.getCanonicalName();
    /**
     * Held by reference, not copied. clear swaps in a new list, and setItemsAvatarsVisibility
     * locks whichever list object is current.
     */
    private List<ChatMessage> messages;
    private ConversationView view;
    /**
     * Messages picked in selection mode. getSelectedItems returns this list itself, and
     * clearSelection empties it.
     */
    private List<ChatMessage> selectedItems = new ArrayList<>();
    private boolean isSelectionMode = false;
    /**
     * Set in onAttachedToRecyclerView. Until then addPaginatedMessages inserts nothing.
     */
    private RecyclerView recyclerView;

    public ConversationRecyclerViewAdapter(List<ChatMessage> messages, ConversationView view) {
        this.messages = messages;
        this.view = view;
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The holder is only an empty container; the content is each message's own view, attached
        // in initChatItem, so viewType is not used.
        FrameLayout frameLayout = new FrameLayout(parent.getContext());
        frameLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        return new MessageViewHolder(frameLayout);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        initChatItem(messages.get(position), holder);
        setShowDate(position);
        // This walks the whole list on every bind, so it recalculates first-in-run flags for all
        // messages, not just the bound one.
        setItemsAvatarsVisibility();
    }

    private void initChatItem(ChatMessage chatItem, RecyclerView.ViewHolder holder) {
        ViewGroup frameLayout = (ViewGroup) holder.itemView;
        // A view can have only one parent, so the message's root view is first detached from
        // whichever holder last showed it.
        frameLayout.removeAllViews();
        if ((ViewGroup) chatItem.getRootView().getParent() != null) {
            ((ViewGroup)chatItem.getRootView().getParent()).removeAllViews();
        }
        frameLayout.addView(chatItem.getRootView());

        // Returning false leaves the long-press unconsumed. Service messages, unread markers,
        // messages from the system conversation, and any time LordedexMeAVSession reports an
        // active session all take that path. When selection mode is already on, the press is
        // consumed but changes nothing.
        chatItem.getRootView().setOnLongClickListener(view -> {
            if (chatItem instanceof ServiceChatMessage) {
                return false;
            }
            if (chatItem instanceof ChatMessageUnreadInfo) {
                return false;
            }
            if (chatItem.getLordedexMessage() != null && chatItem.getLordedexMessage().getFrom() != null && chatItem.getLordedexMessage().getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                return false;
            }
            if (LordedexMeAVSession.hasActiveSession()) {
                return false;
            }
            if (!isSelectionMode) {
                isSelectionMode = true;
                selectedItems.add(chatItem);
                this.view.showTopMenu(true);
                chatItem.setSelected(true);
                this.view.setSelectedMessagesCount(selectedItems.size());
            }
            return true;
        });

        // Unlike long-press, only system-conversation messages are excluded here. Outside
        // selection mode the tap goes to the message's own handler. Inside it, the tap toggles the
        // item, and removing the last selected item ends selection mode and hides the top menu.
        chatItem.getRootView().setOnClickListener(view -> {
            if (chatItem.getLordedexMessage() != null && chatItem.getLordedexMessage().getFrom() != null && chatItem.getLordedexMessage().getFrom().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                return;
            }
            if (isSelectionMode) {
                if (chatItem.isSelected()) {
                    chatItem.setSelected(false);
                    selectedItems.remove(chatItem);
                    if (selectedItems == null || selectedItems.isEmpty()) {
                        isSelectionMode = false;
                        this.view.showTopMenu(false);
                    }
                } else {
                    chatItem.setSelected(true);
                    selectedItems.add(chatItem);
                }

                this.view.setSelectedMessagesCount(selectedItems.size());
            } else {
                chatItem.handleMessageClick();
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    // returns index of item by that id
    public int findItem(long msgId) {
        // Returns -1 when no message matches. Every entry must carry a LordedexMeMessage.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getLordedexMessage().getId() == msgId) {
                return i;
            }
        }
        return -1;
    }

    // returns index of item by that id
    public int findItem(String msgId) {
        // Besides returning the index, this variant briefly highlights the first match: it marks
        // the message selected, redraws it, and unselects it 2500 ms later. new Handler() binds to
        // the calling thread's Looper, so the caller must be on a Looper thread such as the main
        // thread.
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getLordedexMessage().getMsgId().equals(msgId)) {
                messages.get(i).setSelected(true);
                final ChatMessage found = messages.get(i);
                notifyItemChanged(i);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // clear the highlight after the delay
                        found.setSelected(false);
                        int index = messages.indexOf(found);
                        if (index >= 0) {
                            // Looks the message up again, since its position may have shifted.
                            notifyItemChanged(index);
                        }
                    }
                }, 2500);
                return i;
            }
        }
        return -1;
    }

    /**
     * Swaps the first entry with the same msgId for the given message at the same position. If
     * nothing matches, the list is left unchanged.
     */
    public void swapMessageWithDeleted(ChatMessage message) {
        if (messages != null) {
            for (int i = 0; i < messages.size(); i++) {
                if (messages.get(i).getLordedexMessage().getMsgId().equals(message.getLordedexMessage().getMsgId())) {
                    messages.remove(i);
                    messages.add(i, message);
                    notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * Replaces every entry whose msgId matches and clears lastInChat on the entry being removed.
     * Always returns false, whether or not anything matched.
     */
    public boolean updateMessage(ChatMessage chatItem) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getLordedexMessage().getMsgId().equals(chatItem.getLordedexMessage().getMsgId())) {
                messages.get(i).getLordedexMessage().setLastInChat(false);
                messages.remove(i);
                messages.add(i, chatItem);
                notifyItemChanged(i);
            }
        }

        // The last row is redrawn even when no entry matched.
        if (messages.size() > 0) {
            notifyItemChanged(messages.size() - 1);
        }
        return false;
    }

    /**
     * Marks the incoming message lastInChat and clears the flag on every existing entry. A message
     * whose msgId is already present replaces that entry in place; otherwise it is appended.
     * Example: with 3 entries and no match, it lands at index 3 and notifyItemInserted(3) is
     * called.
     */
    public void addMessage(ChatMessage message) {
        message.getLordedexMessage().setLastInChat(true);
        LordedexMeLog.i(TAG, "new addMessage");
        boolean wasUpdated = false;
        for (int i = 0; i < messages.size(); i++) {
            messages.get(i).getLordedexMessage().setLastInChat(false);
            notifyDataSetChanged();
            if (message.getLordedexMessage().getMsgId().equals(messages.get(i).getLordedexMessage().getMsgId())) {
                this.messages.remove(i);
                this.messages.add(i, message);
                notifyItemChanged(i);
                wasUpdated = true;
            }
        }

        if (!wasUpdated) {
            this.messages.add(message);
            notifyItemInserted(getItemCount() - 1);
        }
    }

    /**
     * Merges a page of messages. Any entry whose msgId is already in the list replaces the old
     * entry in place and is removed from newMessages, so the caller's list is changed. The
     * remaining messages are added directly or through addPaginatedMessages. Always returns false.
     */
    public boolean addMessages(List<ChatMessage> newMessages) {
        int beforSize = messages.size();
        for (ChatMessage msg : newMessages) {
            if (msg.getLordedexMessage().getMsgId() == null) {
                LordedexMeLog.d(TAG, "msg id is null");
                // A missing id is synthesized from the timestamp, e.g. time 1234 gives
                // "msgId1234".
                msg.getLordedexMessage().setMsgId("msgId" + msg.getLordedexMessage().getTime());
            }
        }
        // The loop only replaces entries and never removes them, so the list size stays the same
        // throughout.
        for (int j = 0; j < messages.size(); j++) {
            messages.get(j).getLordedexMessage().setLastInChat(false);
            Iterator<ChatMessage> iterator = newMessages.iterator();
            while (iterator.hasNext()) {
                ChatMessage msg = iterator.next();
                if (messages.get(j).getLordedexMessage().getMsgId() == null) {
                    LordedexMeLog.d(TAG, "this msg id is null");
                }
                if (msg.getLordedexMessage().getMsgId().equals(messages.get(j).getLordedexMessage().getMsgId())) {
                    this.messages.remove(j);
                    this.messages.add(j, msg);
                    notifyItemChanged(j);
                    iterator.remove();
                }
            }
        }

        // The list can only be empty here if beforSize was 0, so this inserts from index 0. This
        // path does not need an attached RecyclerView.
        if (messages.size() == 0) {
            this.messages.addAll(newMessages);
            notifyItemRangeInserted(beforSize, newMessages.size());
        } else if (newMessages.size() > 0 && messages.size() > 0) {
            addPaginatedMessages(newMessages);
        }
        return false;
    }

    /**
     * Where the page goes depends only on its first message's time compared with the current first
     * message's time. Example: current first at 5000 and page first at 4000 gives insertion at 0;
     * a page first at 6000 is appended at the old size. When the list is not empty, chatMessages
     * must have at least one element.
     */
    public void addPaginatedMessages(List<ChatMessage> chatMessages) {
        int start = messages.size();
        if (messages != null && recyclerView != null) {
            if (start == 0) {
                messages.addAll(0, chatMessages);
                notifyItemRangeInserted(0, chatMessages.size());
            } else {
                if (chatMessages.get(0).getLordedexMessage().getTime() < messages.get(0).getLordedexMessage().getTime()) {
                    messages.addAll(0, chatMessages);
                    notifyItemRangeInserted(0, chatMessages.size());
                } else {
                    messages.addAll(start, chatMessages);
                    notifyItemRangeInserted(start, chatMessages.size());
                }
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    /**
     * Throws IndexOutOfBoundsException on an empty list, whereas getLastMessageId returns an empty
     * string in that case.
     */
    public String getFirstMessageId() {
        return messages.get(0).getLordedexMessage().getMsgId();
    }

    public String getLastMessageId() {
        if (messages.size() > 0) return messages.get(messages.size() - 1).getLordedexMessage().getMsgId();
        return "";
    }

    private void setShowDate(int position) {
        String chatConversationGroup = getConversationGroup(messages.get(position).getLordedexMessage());
        if (isShowGroup(position, chatConversationGroup)) {
            messages.get(position).setShowDate(true);
        } else {
            messages.get(position).setShowDate(false);
        }
    }

    /**
     * A header shows at position 0 and wherever the date label differs from the previous message's
     * label. A message directly after an unread-info marker never shows one.
     */
    private boolean isShowGroup(int position, String group) {
        // if it is first item then yes
        if (position == 0) {
            return true;
        }
        // if not then check previous
        LordedexMeMessage previousItem = messages.get(position - 1).getLordedexMessage();
        if (previousItem.getMsgType().equals(LordedexMeMessage.MessageType.UNREAD_INFO)) {
            return false;
        }
        if (messages.size() > position-1) {
            String groupName = getConversationGroup(previousItem);
            return !groupName.equals(group);
        }

        return false;
    }

    /**
     * Recomputes firstInGroup for the whole list in one pass. prevMessageStatus holds the current
     * run's direction: 1 for incoming, 0 for outgoing, -1 for none. In group chats an incoming run
     * also breaks when the sender changes, while a null or empty sender continues the run.
     * Example: incoming A, incoming A, incoming B, outgoing gives true, false, true, true.
     */
    private void setItemsAvatarsVisibility() {
        synchronized (messages) {
            String prevFrom = null;
            int prevMessageStatus = -1;
            for (ChatMessage chatMessage : messages) {
                LordedexMeMessage mMessage = chatMessage.getLordedexMessage();
                if (mMessage.isInfoMessage()) {
                    // an info message breaks the run of consecutive messages
                    prevFrom = null;
                    prevMessageStatus = -1;
                    continue;
                }

                if (mMessage.isGroup()) {
                    if (mMessage.isIncoming()) {
                        String from = mMessage.getFrom();
                        if ((from == null || from.isEmpty() || from.equals(prevFrom)) && prevMessageStatus == 1) {
                            chatMessage.setFirstInGroup(false);
                        } else {
                            prevFrom = from;
                            chatMessage.setFirstInGroup(true);
                            prevMessageStatus = 1;
                        }
                    } else {
                        if (prevMessageStatus == 0) {
                            chatMessage.setFirstInGroup(false);
                        } else {
                            chatMessage.setFirstInGroup(true);
                            prevMessageStatus = 0;
                        }
                    }
                } else {
                    if (mMessage.isIncoming()) {
                        if (prevMessageStatus == 1) {
                            chatMessage.setFirstInGroup(false);
                        } else {
                            chatMessage.setFirstInGroup(true);
                            prevMessageStatus = 1;
                        }
                    } else {
                        if (prevMessageStatus == 0) {
                            chatMessage.setFirstInGroup(false);
                        } else {
                            chatMessage.setFirstInGroup(true);
                            prevMessageStatus = 0;
                        }
                    }
                }
            }
        }
    }

    /**
     * The argument is used directly as a list index.
     */
    public long getMessageTimeById(int position) {
        return messages.get(position).getLordedexMessage().getTime();
    }

    /**
     * Messages whose times give the same label from getDateForRecentHistory share one date group.
     */
    private String getConversationGroup(LordedexMeMessage chatMessage) {
        String conversationGroup = DateTimeUtils.getDateForRecentHistory(chatMessage.getTime());
        return conversationGroup;
    }

    /**
     * Resets selection state only. It neither notifies the adapter nor calls the ConversationView.
     */
    public void clearSelection() {
        selectedItems.clear();
        for (ChatMessage msg : messages) {
            msg.setSelected(false);
            isSelectionMode = false;
        }
    }

    public List<ChatMessage> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Swaps in a new empty list instead of emptying the current one, so the list given to the
     * constructor keeps its contents and is no longer shown.
     */
    public void clear() {
        messages = new ArrayList<>();
        notifyDataSetChanged();
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        MessageViewHolder(View v) {
            super(v);
        }
    }
}
