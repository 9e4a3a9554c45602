/*
 * Backs a RecyclerView chat screen with a list of LordedexMeMessage objects, choosing a holder
 * class for each message type and starting media loading after binding. The adapter keeps the list
 * it was given and edits it in place. Messages are matched by msgId: an existing entry is
 * replaced, and a new one is inserted by time or added as a block at either end. Several mutators
 * also move the lastInChat flag to the final entry. Selection state lives in selectedItems and in
 * each message's selected flag, and findItem(String) also sets that flag briefly as a highlight.
 */
package com.zalrebex.lordedex.adapter.new_adapters;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrebex.lordedex.adapter.new_holders.ChatMessageUnreadInfoViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.ChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.FileChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.ImageChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.LocationChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.ServiceChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.StickerChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.StreamFileChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.TextChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.UnknownChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.VideoChatMessageViewHolder;
import com.zalrebex.lordedex.adapter.new_holders.VoiceChatMessageViewHolder;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage.MessageType;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class NewConversationRecyclerViewAdapter extends RecyclerView.Adapter<ChatMessageViewHolder> {

    public static final String TAG = NewConversationRecyclerViewAdapter.class.getCanonicalName();

    /**
     * Stored by reference from the constructor, so the caller's list sees every insert and replace
     * made here until clear() swaps in a new list.
     */
    public List<LordedexMeMessage> lordedexMeMessages;
    /**
     * Returned as the same object by getSelectedItems and emptied by clearSelection. Nothing in
     * this class adds to it.
     */
    public List<LordedexMeMessage> selectedItems = new ArrayList<>();
    /**
     * Passed to every holder created in onCreateViewHolder.
     */
    public ConversationView view;
    /**
     * Null until onAttachedToRecyclerView runs. While it is null, addPaginatedMessages inserts
     * nothing.
     */
    public RecyclerView recyclerView;
    public boolean isSelectionMode = false;
    private final Context context;

    private Fragment fragment;
    public NewConversationRecyclerViewAdapter(Context context, List<LordedexMeMessage> lordedexMeMessages, final ConversationView view, Fragment fragment) {
        this.lordedexMeMessages = lordedexMeMessages;
        this.view = view;
        this.context = context;
        this.fragment = fragment;
    }

    private void checkLastShowDates(){
    }

    /**
     * Uses an enum ordinal as the view type. VIDEO and THUMB_VIDEO share one type, and the room,
     * call, pin and delete events all fall under SYSTEM. A type not listed here keeps the TXT
     * default.
     */
    @Override
    public int getItemViewType(int position) {
        int returnType = MessageType.TXT.ordinal();
        switch (lordedexMeMessages.get(position).getMsgType()) {
            case TXT: {
                returnType = MessageType.TXT.ordinal();
                break;
            }
            case LOCATION: {
                returnType = MessageType.LOCATION.ordinal();
                break;
            }
            case IMAGE: {
                returnType = MessageType.IMAGE.ordinal();
                break;
            }
            case VIDEO:
            case THUMB_VIDEO:
                returnType = MessageType.VIDEO.ordinal();
                break;
            case STICKER:
                returnType = MessageType.STICKER.ordinal();
                break;
            case VOICE: {
                returnType = MessageType.VOICE.ordinal();
                break;
            }
            case FILE: {
                returnType = MessageType.FILE.ordinal();
                break;
            }

            case STREAM_FILE: {
                returnType = MessageType.STREAM_FILE.ordinal();
                break;
            }

            case UNREAD_INFO: {
                returnType = MessageType.UNREAD_INFO.ordinal();
                break;
            }
            case SYSTEM:
            case JOIN_ROOM:
            case LEAVE_ROOM:
            case KICK_ROOM:
            case DELETE_MSG:
            case DELETED_MSG:
            case ROOM_UPDATE:
            case PIN_MESSAGE:
            case ROOM_ADD_ADMIN:
            case ROOM_ADD_MEMBER:
            case ROOM_KICK_MEMBER:
            case ROOM_REVOKE_ADMIN:
            case ROOM_REMOVE:
            case GROUP_CREATE:
            case ROOM_CALL_START:
            case ROOM_CALL_JOIN:
            case ROOM_CALL_LEAVE:
            case ROOM_CALL_VIDEO:
            case ROOM_CALL_DECLINE:
            case ROOM_CALL_END:
            case ROOM_CALL_CURRENT_MEMBERS:
            case CHANGE_ROOM:
            case CHANGE_ROOM_AVATAR:
                returnType = MessageType.SYSTEM.ordinal();
                break;
            case UNKNOWN_TYPE:
                returnType = MessageType.UNKNOWN_TYPE.ordinal();
                break;
            default:
                break;
        }

        return returnType;
    }

    @Override
    public ChatMessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ChatMessageViewHolder resultHolder = null;
        View convertView = new FrameLayout(parent.getContext());
        convertView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        switch (viewType) {
            case 0: {
                resultHolder = TextChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 1: {
                resultHolder = ImageChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 2: {
                resultHolder = VideoChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 3: {
                resultHolder = LocationChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 4: {
                resultHolder = VoiceChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 5: {
                resultHolder = StickerChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 6: {
                resultHolder = FileChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 39: {
                resultHolder = StreamFileChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 40: {
                resultHolder = UnknownChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            case 18: {
                resultHolder = ChatMessageUnreadInfoViewHolder.newInstance(parent, view, this);
                break;
            }
            case 21:
            case 41: {
                resultHolder = ServiceChatMessageViewHolder.newInstance(parent, view, this);
                break;
            }
            default: {
                resultHolder = TextChatMessageViewHolder.newInstance(parent, view, this);
            }
        }
        return resultHolder;
    }

    @Override
    public void onBindViewHolder(final ChatMessageViewHolder holder, int position) {
        holder.bind(lordedexMeMessages.get(position));

        if (holder instanceof ImageChatMessageViewHolder) {
            ((ImageChatMessageViewHolder) holder).loadImage();
        } else if (holder instanceof VideoChatMessageViewHolder) {
            ((VideoChatMessageViewHolder) holder).getVideoPreview();
        } else if (holder instanceof StickerChatMessageViewHolder) {
            ((StickerChatMessageViewHolder) holder).loadSticker();
        } else if (holder instanceof StreamFileChatMessageViewHolder) {
            ((StreamFileChatMessageViewHolder) holder).getVideoPreview();
        } else if (holder instanceof UnknownChatMessageViewHolder) {
            ((UnknownChatMessageViewHolder) holder).loadImage();
        } else if (holder instanceof TextChatMessageViewHolder) {

        }
    }

    @Override
    public int getItemCount() {
        return lordedexMeMessages.size();
    }

    /**
     * Scans by the numeric id, not msgId, and returns the first matching index or -1. It does not
     * change state.
     */
    public int findItem(long messageId) {
        for (int i = 0; i < lordedexMeMessages.size(); i++) {
            if (lordedexMeMessages.get(i).getId() == messageId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Also marks the first message whose msgId matches as selected and refreshes it to highlight
     * it. Calls equals on each stored msgId, so every entry needs a non-null msgId until a match
     * is found.
     */
    public int findItem(String msgId) {
        for (int i = 0; i < lordedexMeMessages.size(); i++) {
            if (lordedexMeMessages.get(i).getMsgId().equals(msgId)) {
                lordedexMeMessages.get(i).setSelected(true);
                notifyItemChanged(i);
                int finalI = i;
                // Handler() binds to the calling thread's Looper, so this must run on a thread
                // that has one. The highlight is cleared after 2500 ms on the same message,
                // wherever it then sits in the list.
                final LordedexMeMessage selectedMessage = lordedexMeMessages.get(finalI);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectedMessage.setSelected(false);
                        int index = lordedexMeMessages.indexOf(selectedMessage);
                        if (index >= 0) {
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
     * Replaces the first entry with the same msgId at the same index and refreshes that row only.
     * It does nothing when the list is null or has no match.
     */
    public void swapMessageWithDeleted(LordedexMeMessage newMessage) {
        if (lordedexMeMessages != null) {
            for (int i = 0; i < lordedexMeMessages.size(); i++) {
                if (lordedexMeMessages.get(i).getMsgId().equals(newMessage.getMsgId())) {
                    lordedexMeMessages.remove(i);
                    lordedexMeMessages.add(i, newMessage);
                    notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Returns false on every path. Each non-null entry has lastInChat cleared, and only the entry
     * at the final index gets it back, so the flag stays off when that entry is null. With
     * refreshView true, every index that has a non-null entry and msgId is notified, not just the
     * replaced one.
     */
    public boolean updateMessage(LordedexMeMessage updatedMessage, boolean refreshView) {


        if ( updatedMessage == null ||
                updatedMessage.getMsgId() == null){
            return false;
        }

        for (int i = 0; i < lordedexMeMessages.size(); i++) {
            LordedexMeMessage currentMessage = lordedexMeMessages.get(i);
            if ( currentMessage == null ||
                    currentMessage.getMsgId() == null){
                continue;
            }
            // Cleared on every entry before the match test, so an entry that earlier held the flag
            // loses it here.
            currentMessage.setLastInChat(false);

            if (currentMessage.getMsgId().equals(updatedMessage.getMsgId())) {
                lordedexMeMessages.remove(i);
                lordedexMeMessages.add(i, updatedMessage);
                currentMessage = updatedMessage;
                currentMessage.setLastInChat(false);
            }
            if(i == lordedexMeMessages.size() - 1){
                currentMessage.setLastInChat(true);
            }
            if(refreshView) {
                notifyItemChanged(i);
            }
        }
        return false;
    }


    /**
     * Replaces an existing message with the same msgId in place. Otherwise it routes the message
     * through updateMessages for time-ordered insertion and marks the final entry last. The whole
     * list is refreshed either way.
     */
    public void addMessage(LordedexMeMessage message){
        // The message's msgId must be non-null, because equals is called on it against each stored
        // entry.
        LordedexMeLog.i(TAG, "new addMessage");
        boolean isContains = false;
        for (int i = 0; i < lordedexMeMessages.size(); i++) {
            lordedexMeMessages.get(i).setLastInChat(false);
            if(message.getMsgId().equals(lordedexMeMessages.get(i).getMsgId())){
                lordedexMeMessages.remove(i);
                lordedexMeMessages.add(i, message);
                notifyItemChanged(i);
                isContains = true;
                // Compares against the final list entry after the replacement. The flag is set
                // only when the replaced message is itself the last one.
                if(message.getMsgId().equals(lordedexMeMessages.get(lordedexMeMessages.size()-1).getMsgId())){
                    message.setLastInChat(true);
                }
            }
        }

        // Runs before the insert below, whose own notifyItemInserted then signals the new row.
        notifyDataSetChanged();
        if(!isContains){
            // After updateMessages, the final entry is marked last. For example, stored times
            // [100, 300] with a new 200 gives [100, 200, 300], and the 300 entry gets the flag.
            message.setLastInChat(false);

            List<LordedexMeMessage> messages = new ArrayList<>();
            messages.add(message);
            updateMessages(messages);
            if (lordedexMeMessages.size() > 0) {
                lordedexMeMessages.get(lordedexMeMessages.size() - 1).setLastInChat(true);
            }
        }
    }

    /**
     * Mutates the caller's list: it fills missing msgIds and removes entries that matched. Returns
     * false on every path.
     */
    public boolean addMessages(List<LordedexMeMessage> messages) {

    for (LordedexMeMessage m : messages) {
        if (m.getMsgId() == null) {
            LordedexMeLog.d(TAG, "msg id is null");
            // Builds the substitute id from the time, so two id-less messages with equal times get
            // the same id.
            m.setMsgId("msgId" + m.getTime());
        }
    }

    for (int i = 0; i < lordedexMeMessages.size(); i++) {

        // Skips the final index, so the current last entry keeps its flag through the matching
        // pass.
        if (i < lordedexMeMessages.size() - 1) {
            lordedexMeMessages.get(i).setLastInChat(false);
        }

        // Matched incoming messages replace the stored entry in place and are removed from the
        // caller's list, so only new messages reach the insert step below.
        for (Iterator<LordedexMeMessage> iter = messages.iterator(); iter.hasNext(); ) {

            LordedexMeMessage m = iter.next();
            // Only logs the null id. The equals below is called on the incoming id, which is
            // non-null after the first loop.
            if (lordedexMeMessages.get(i).getMsgId() == null) {
                LordedexMeLog.d(TAG, "this msg id is null");
            }
            if (m.getMsgId().equals(lordedexMeMessages.get(i).getMsgId())) {
                lordedexMeMessages.remove(i);
                lordedexMeMessages.add(i, m);
                notifyItemChanged(i);
                iter.remove();
            }
        }
    }


        // Runs before the remaining messages are added, so it marks the entry that is last at this
        // point.
        if(lordedexMeMessages.size()>0){
            lordedexMeMessages.get(lordedexMeMessages.size()-1).setLastInChat(true);
        }

        // Example: stored [A, B] and incoming [B', C]. B' replaces B at index 1 and leaves
        // incoming as [C], which then goes to addPaginatedMessages. If every incoming message
        // matched, nothing more is inserted.
        if(lordedexMeMessages.size() == 0) {
            lordedexMeMessages.addAll(messages);
            notifyDataSetChanged();
        } else if (messages.size() > 0 && lordedexMeMessages.size() > 0) {
            addPaginatedMessages(messages);
        }

        return false;
    }

    /**
     * Compares only the first incoming time with the first stored time: an earlier time puts the
     * whole batch at index 0, otherwise it goes after the current last entry. For example, a
     * stored head at 1000 and an incoming head at 900 means prepend. Batch order is kept, and
     * messages must be non-empty when the stored list is not.
     */
    public void addPaginatedMessages(List<LordedexMeMessage> messages) {
        int itemCount = lordedexMeMessages.size();
        if (lordedexMeMessages != null && recyclerView != null) {
            // for first time message add
            if (itemCount == 0) {
                lordedexMeMessages.addAll(0, messages);
                notifyItemRangeInserted(0, messages.size());
            } else {
                if (messages.get(0).getTime() < lordedexMeMessages.get(0).getTime()) {
                    lordedexMeMessages.addAll(0, messages);
                    notifyItemRangeInserted(0, messages.size());
                } else {
                    lordedexMeMessages.addAll(itemCount, messages);
                    notifyItemRangeInserted(itemCount, messages.size());
                }
            }
        }
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Keeps the attached RecyclerView so addPaginatedMessages can check it.
        this.recyclerView = recyclerView;
    }



    /**
     * Requires a non-empty list.
     */
    public String getFirstMessageId(){
        return lordedexMeMessages.get(0).getMsgId();
    }

    /**
     * Returns an empty string rather than null when there are no messages.
     */
    public String getLastMessageId(){
        if(lordedexMeMessages.size()>0)
            return lordedexMeMessages.get(lordedexMeMessages.size()-1).getMsgId();
        else return "";
    }

    /**
     * The argument is a list position, read straight from the list.
     */
    public long getMessageTimeById(int id) {
        return lordedexMeMessages.get(id).getTime();
    }

    /**
     * Turns the message time into a date label through DateTimeUtils.getDateForRecentHistory.
     */
    private String getConversationGroup(LordedexMeMessage message) {
        return DateTimeUtils.getDateForRecentHistory(message.getTime());
    }


    /**
     * Resets the list, every message's selected flag and the mode together, then redraws all rows.
     */
    public void clearSelection() {
        selectedItems.clear();
        for (LordedexMeMessage message : lordedexMeMessages) {
            message.setSelected(false);
        }
        isSelectionMode = false;
        notifyDataSetChanged();
    }

    public List<LordedexMeMessage> getSelectedItems() {
        return selectedItems;
    }

    /**
     * Drops the list reference instead of clearing it, so the list given to the constructor keeps
     * its contents.
     */
    public void clear() {
        lordedexMeMessages = new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Returns the entry at index 0, or null when the list is null or empty.
     */
    public LordedexMeMessage getLastMessage(){
        if (lordedexMeMessages != null && lordedexMeMessages.size() > 0) {
            return lordedexMeMessages.get(0);
        }
        return null;
    }

    /**
     * Filters only against the stored list. Two incoming messages that share a new msgId are both
     * inserted.
     */
    public void updateMessages(List<LordedexMeMessage> messages) {
        List<LordedexMeMessage> messagesToInsert = new ArrayList<>();

        // Go through all messages and mark those to insert in the recycler view
        for (LordedexMeMessage message : messages) {
            boolean messageExist = false;
            for (int j = 0; j < lordedexMeMessages.size(); j++) {
                // If message was found in original list then lets break this
                // loop to check next message from list
                if (message.getMsgId().equals(lordedexMeMessages.get(j).getMsgId())) {
                    messageExist = true;
                    break;
                }
            }

            // If message does not exist in inner lordedexMeMessages list then lets consider to insert this
            // message
            if (!messageExist) {
                messagesToInsert.add(message);
            }
        }

        // Insert found messages to correct place in recycler view
        insertNonFoundedMessages(messagesToInsert);
    }

    private void insertNonFoundedMessages(List<LordedexMeMessage> newMessages) {
        for (LordedexMeMessage message : newMessages) {
            // Inserts before the first stored message with a later time. It appends when not
            // earlier than the last message. With an empty list it becomes the only entry.
            for (int listIndex = 0; listIndex < lordedexMeMessages.size(); listIndex++) {
                if (message.getTime() < lordedexMeMessages.get(listIndex).getTime()) {
                    lordedexMeMessages.add(listIndex, message);
                    notifyItemInserted(listIndex);
                    break;
                }

                if ((listIndex == lordedexMeMessages.size() - 1) && message.getTime() >= lordedexMeMessages.get(listIndex).getTime()) {
                    lordedexMeMessages.add(lordedexMeMessages.size(), message);
                    notifyItemInserted(lordedexMeMessages.size() - 1);
                    break;
                }
            }
            if (lordedexMeMessages.isEmpty()) {
                lordedexMeMessages.add(message);
                notifyItemInserted(0);
            }
        }
    }

    /**
     * Returns false as soon as any stored entry, or the argument, has a null msgId, even if a
     * later entry would match. Otherwise it returns true on the first equal msgId.
     */
    public boolean existInList(LordedexMeMessage lordedexMeMessage) {
        for (LordedexMeMessage message : lordedexMeMessages) {
            if (message.getMsgId() == null) {
                return false;
            }

            if (lordedexMeMessage.getMsgId() == null) {
                return false;
            }

            if ( message.getMsgId().equals(lordedexMeMessage.getMsgId()) ) {
                return true;
            }
        }
        return false;
    }
}
