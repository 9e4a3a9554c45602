package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import me.lordedex.core_utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {
    private boolean mShowNotification = false;
    /**
     * Each of the three sets has its own lock object, which is held for every access.
     */
    private Set<ConfMemberItem> confMemberList = new HashSet<ConfMemberItem>();
    private final Object confMemberListSync = new Object();

    private Set<String> joinedMembersList = new HashSet<>();
    private final Object joinedListSync = new Object();

    private Set<String> liveMembersList = new HashSet<>();
    private final Object liveMemberListSync = new Object();

    private Context context = LordedexMeApplication.getContext();

    private void loadOfflineSinglegetMessagesList(String syncTime, List<LordedexMeOfflineMessageItem> body) {
        // Computed once for the whole batch, so a change in screen, background or call state
        // during the sync does not affect these messages.
        boolean isNotification = !LordedexMeApplication.isDeviceScreenOn() || LordedexMeEngine.getInstance().isBackGroundMode() ||
                mShowNotification || LordedexMeAVSession.hasActiveSession();
        for (LordedexMeOfflineMessageItem offlineMessage : body) {
            // The chat is the other party: the recipient when this user sent the message,
            // otherwise the sender.
            String chat = offlineMessage.getFrom().equals(getUsername()) ? offlineMessage.getTo() : offlineMessage.getFrom();
            // lastMessageId is only used in the failure log line.
            String lastMessageId = "";
            LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(chat);
            if (conversationItem != null) {
                if (conversationItem.getLordedexMeMessages() != null) {
                    lastMessageId = conversationItem.getLordedexMeMessages().getMsgId();
                }
            }

            ServiceResult<List<LordedexMeOfflineMessageItem>> serviceResult = LordedexMeHTTPServices.getInstance().getSingleOfflineMessages(offlineMessage.getConversationId(), null, false, syncTime);
            if (serviceResult == null || !serviceResult.isOk()) {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "loadOfflineSinglegetMessagesList on sync fail ConversationId -> " + offlineMessage.getConversationId() + " lastMessageId->" + lastMessageId + "syncTime ->" + syncTime);
                // A failed conversation is skipped and the rest are still processed.
                continue;
            }
            if (serviceResult.getBody() != null) {
                // Reverses the server body in place, so the loop and the i.remove() below work on
                // the reversed list.
                Collections.reverse(serviceResult.getBody());

                for (Iterator<LordedexMeOfflineMessageItem> i = serviceResult.getBody().iterator(); i.hasNext(); ) {
                    LordedexMeMessage lordedexMeMessage = converOfflineMessage(i.next());
                    // Own messages and locally deleted ones never raise a notification.
                    // onAppBackground also skips any id already in storage, so stored duplicates
                    // stay silent.
                    if (isNotification && !lordedexMeMessage.isLocalDeleted() && !lordedexMeMessage.getFrom().equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
                        onAppBackground(lordedexMeMessage);
                    }
                    lordedexMeMessage.setDelivered(true);
                    // No continue follows this branch, so a locally deleted message still goes
                    // through the checks below.
                    if (lordedexMeMessage.isLocalDeleted()) {
                        getStorageService().deleteMessage(lordedexMeMessage.getMsgId(), false);
                        LordedexMeConversation chatItem = getStorageService().getConversationItemByChat(lordedexMeMessage.getChat());
                        LordedexMeMessage lastMessage = getStorageService().getLastMessage(lordedexMeMessage.getChat());
                        if (lastMessage == null && chatItem != null) {
                            i.remove();
                        }
                    } else if (lordedexMeMessage.isDeleted()) {
                        getStorageService().deleteMessage(lordedexMeMessage.getMsgId(), false);
                    }
                    // Info messages are never saved on this path.
                    if (!lordedexMeMessage.isInfoMessage()) {
                        LordedexMeMessage message = getStorageService().getMessageById(lordedexMeMessage.getMsgId());
                        // A stored copy blocks a re-save unless the server copy is edited or
                        // deleted and the stored copy does not yet show that change.
                        if (message != null && (lordedexMeMessage.isEdited() || lordedexMeMessage.isDeleted())) {
                            // skip when the stored copy already has this edit or deletion
                            if (lordedexMeMessage.isDeleted() ? (message.getType().getOrdinal() == 24) : (lordedexMeMessage.isEdited() && message.isEdited())) {
                                continue;
                            }
                        } else if (message != null) {
                            // A plain duplicate of a stored message needs nothing done.
                            continue;
                        }
                        if (lordedexMeMessage.isIncoming()) {
                            // Incoming messages synced here are stored as read, while the channel
                            // paths store them as unread.
                            lordedexMeMessage.setUnread(false);
                        }
                        saveOfflineSyncMessage(lordedexMeMessage, false);
                    }
                }

            }

        }
    }


    private void onAppBackground(LordedexMeMessage message) {
        // A message whose id is already stored gets no notification.
        LordedexMeMessage messageCheckWhenReconnect = getStorageService().getMessageById(message.getMsgId());

        if (messageCheckWhenReconnect != null) {
            return;
        }

        // Runs on the main looper after 400 ms. The conversation is looked up when the runnable
        // runs, so it can find one saved after this call.
        Handler uiStateHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                MsgNotification notification = new MsgNotification();
                notification.setMessage(message.getMsg());

                LordedexMeConversation conversationItem = LordedexMeStorageService.getInstance().getConversationItemByChat(message.getChat());

                if (conversationItem != null) {

                    if (conversationItem.isChannel()) {
                        conversationItem.getDisplayName();
                        notification.setDisplayName(conversationItem.getDisplayName());
                        notification.setJid(conversationItem.getConversationJid());
                        notification.setDisplayNumber(conversationItem.getDisplayNumber());
                    } else {
                        notification.setDisplayName(conversationItem.getDisplayName());
                        notification.setJid(conversationItem.getConversationJid());
                        notification.setDisplayNumber(conversationItem.getDisplayNumber());
                    }
                } else {
                    // Without a conversation the notification gets empty strings, not nulls.
                    notification.setDisplayName("");
                    notification.setJid("");
                    notification.setDisplayNumber("");
                }

                LordedexMeLog.i("LOG_SYNCHRONIZATION", "LordedexMeMessagingService: isNotification after offline mode");
                Intent intent = new Intent("com.zalrebex.lordedex.XMPP_NOTIFICATION_UNREAD_MSG");
                intent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, notification);
                intent.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE", message.getMsgId());
                // Each event goes out both as a system broadcast and through NotificationCenter,
                // so listeners on either side see it.
                context.sendBroadcast(intent);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.XMPP_NOTIFICATION_UNREAD_MSG, intent);
                Intent intentBadge = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                context.sendBroadcast(intentBadge);
                sendNotificationBroadcast(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);
            }
        };
        uiStateHandler.postDelayed(myRunnable, 400);
    }

    /**
     * Posts only to NotificationCenter, with no system broadcast. The jid extra is added only when
     * it is not null.
     */
    private void sendNotificationBroadcast(NotificationCenter.NotificationType type, String action, String jid) {
        Intent intent = new Intent(action);
        if (jid != null) {
            intent.putExtra("jid", jid);
        }
        NotificationCenter.INSTANCE.postNotificationName(type, intent);
    }

    /**
     * Anchored at the last stored message id, or null if the chat has none. A null syncTime is
     * sent as an empty string.
     */
    public void loadChannelOrGroupMessages(String channelId, Long syncTime, boolean fromResume, boolean isGroup) {
        LordedexMeMessage lordedexMeMessage = getStorageService().getLastMessage(channelId);
        String msgId = lordedexMeMessage != null ? lordedexMeMessage.getMsgId() : null;

        ServiceResult<List<ChannelMessage>> serviceResult = LordedexMeHTTPServices.getInstance().getChannelMessages(channelId, msgId, false, syncTime != null ? String.valueOf(syncTime) : "");
        if (serviceResult == null || !serviceResult.isOk()) {
            LordedexMeLog.e("LOG_SYNCHRONIZATION", "loadChannelOrGroupMessages on sync fail channelId -> " + channelId + " msgId-> " + msgId + " syncTime -> " + syncTime);
            return;
        }
        if (serviceResult.getBody() != null) {
            for (int i = 0; i < serviceResult.getBody().size(); i++) {
                ChannelMessage channelMessage = serviceResult.getBody().get(i);
                LordedexMeMessage lordedexMeMessage1 = converChannelMessage(channelMessage);
                // Every synced channel or group message is stored as delivered, unseen and unread.
                lordedexMeMessage1.setDelivered(true);
                lordedexMeMessage1.setSeen(false);
                lordedexMeMessage1.setUnread(true);
                if (lordedexMeMessage1.isLocalDeleted()) {
                    getStorageService().deleteMessage(lordedexMeMessage1.getMsgId(), false);
                    int countOfMessages = getStorageService().getCountOfMessagesByJid(lordedexMeMessage1.getChat());
                    // Deleting the last remaining message removes the whole conversation and
                    // updates the chat with a null message.
                    if (countOfMessages <= 0) {
                        LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(lordedexMeMessage1.getChat());
                        getStorageService().deleteConversation(conversationItem);
                        updateChat(null, lordedexMeMessage1.getChat(), true);
                        LordedexMeLog.e("LOG_SYNCHRONIZATION", "deletechannel - " + lordedexMeMessage1.getChat() + "  __   " + lordedexMeMessage1.getMsg() + " name_-" + conversationItem.getDisplayName());
                    } else {
                        updateChat(lordedexMeMessage1, null, true);
                    }
                    // The second argument is true only for the last index of the body when
                    // fromResume is set.
                    SynchronizationManager.INSTANCE.onChannelOrGroupUpdate(lordedexMeMessage1.getChat(), fromResume && i == serviceResult.getBody().size() - 1);
                    continue;
                }
                // Video room-call messages are never stored or handled on this path.
                if (lordedexMeMessage1.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_VIDEO) {
                    continue;
                }
                LordedexMeMessage message = getStorageService().getMessageById(lordedexMeMessage1.getMsgId());
                if (message != null && (lordedexMeMessage1.isEdited() || lordedexMeMessage1.isDeleted())) {
                    // skip when the stored copy already has this edit or deletion
                    if (lordedexMeMessage1.isDeleted() ? (message.getType().getOrdinal() == 24) : (lordedexMeMessage1.isEdited() && message.isEdited())) {
                        continue;
                    }
                } else if (message != null) {
                    continue;
                }
                // END, LEAVE and JOIN are handled and then saved. DECLINE and CURRENT_MEMBERS are
                // handled but never saved.
                boolean isSave = true;
                if (lordedexMeMessage1.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_END) {
                    callEndOfConference(lordedexMeMessage1);
                } else if (lordedexMeMessage1.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_LEAVE) {
                    leaveFromConference(lordedexMeMessage1);
                } else if (lordedexMeMessage1.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_JOIN) {
                    joinToConference(lordedexMeMessage1);
                } else if (lordedexMeMessage1.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_DECLINE) {
                    isSave = false;
                    declineConference(lordedexMeMessage1);
                } else if (lordedexMeMessage1.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_CURRENT_MEMBERS) {
                    isSave = false;
                    currentMembersOfConference(lordedexMeMessage1);
                }
                if (isSave) {
                    Log.e("lordedexMeMessageSendenr", lordedexMeMessage1.isDelivered() + " beforesaving___2" + " " + lordedexMeMessage1.getMsgId());
                    saveOfflineSyncMessage(lordedexMeMessage1, isGroup);
                    // An update is signalled only for saved messages. If the last item is skipped
                    // or not saved, no call passes true.
                    SynchronizationManager.INSTANCE.onChannelOrGroupUpdate(lordedexMeMessage1.getChat(), fromResume && i == serviceResult.getBody().size() - 1);
                }

            }
        }
    }

    /**
     * Sorts ascending by numeric time, so "5" comes before "12", not after it as string order
     * would put it. A pair where either time is null compares as equal. A non-numeric time makes
     * Long.parseLong throw NumberFormatException.
     */
    private void sortMessageListByTime(ServiceResult<List<ChannelMessage>> serviceResult) {
        Collections.sort(serviceResult.getBody(), new Comparator<ChannelMessage>() {
            @Override
            public int compare(ChannelMessage channelMessage, ChannelMessage channelMessage2) {
                if (channelMessage.getTime() != null && channelMessage2.getTime() != null) {
                    if (Long.parseLong(channelMessage.getTime()) > Long.parseLong(channelMessage2.getTime())) {
                        return 1;
                    } else if (Long.parseLong(channelMessage.getTime()) < Long.parseLong(channelMessage2.getTime())) {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }

    /**
     * The lock only guards reading the field. The caller gets the internal set, not a copy.
     */
    @Override
    public Set<String> getJoinedMembersList() {
        synchronized (joinedListSync) {
            return joinedMembersList;
        }
    }

    @Override
    public Set<String> getLiveMembersList() {
        synchronized (liveMemberListSync) {
            return liveMembersList;
        }
    }

    public void setJoinedMembersList(List<String> memberL) {
        synchronized (joinedListSync) {
            // Replaces the set with a copy of memberL. The broadcast is sent while the lock is
            // held.
            joinedMembersList = new HashSet<String>(memberL);
            sendJoinMemberListChange();
        }
    }

    public void addMemberJoinedMembersList(String username) {
        synchronized (joinedListSync) {
            joinedMembersList.add(username);
            sendJoinMemberListChange();
        }
    }

    private void sendJoinMemberListChange() {
        Intent intent = new Intent("com.zalrebex.lordedex.joinmemberlistchange");
        context.sendBroadcast(intent);
    }

    public void addLiveMembersList(String username) {
        synchronized (liveMemberListSync) {
            liveMembersList.add(username);
        }
    }

    @Override
    public void clearLiveMemberlist() {
        synchronized (liveMemberListSync) {
            liveMembersList.clear();
        }
    }

    public void removeMemberFromJoinedMembersList(String username) {
        synchronized (joinedListSync) {
            // Unlike add and set, removal sends no change broadcast.
            joinedMembersList.remove(username);
        }
    }

    @Override
    public void clearJoinedMemberlist() {
        synchronized (joinedListSync) {
            joinedMembersList.clear();
        }
    }

    @Override
    public synchronized ArrayList<ConfMemberItem> getConfMemberList(String roomName) {
        ArrayList<ConfMemberItem> itemL;
        ArrayList<ConfMemberItem> itemLL;
        synchronized (confMemberListSync) {
            itemLL = new ArrayList<ConfMemberItem>(confMemberList);
            itemL = new ArrayList<ConfMemberItem>();
            for (ConfMemberItem f : itemLL) {
                if (roomName != null && roomName.equals(f.getRoomName()))
                    itemL.add(f);
            }
            return itemL;
        }
    }

    @Override
    public ConfMemberItem getConfMemberByMemberId(String roomName, int id) {
        ArrayList<ConfMemberItem> itemL;
        synchronized (confMemberListSync) {
            itemL = new ArrayList<ConfMemberItem>(confMemberList);
            new ArrayList<ConfMemberItem>();
            for (ConfMemberItem f : itemL) {
                if (roomName != null && roomName.equals(f.getRoomName())) {
                    if (f.getMemberId() == id) {
                        return f;
                    }
                }
            }
            return null;
        }
    }

    @Override
    public ArrayList<ConfMemberItem> getConfMemberList() {
        synchronized (confMemberListSync) {
            return new ArrayList<ConfMemberItem>(confMemberList);
        }
    }

    @Override
    public void clearMembersLIst() {
        synchronized (confMemberListSync) {
            confMemberList.clear();
        }
    }

    @Override
    public void setConfMemberList(ConfMemberItem item) {
        synchronized (confMemberListSync) {
            // HashSet.add keeps an existing equal element and ignores the new one, so the old
            // entry is removed first; that way the newer item replaces the stored one.
            confMemberList.remove(item);
            confMemberList.add(item);
        }
    }

    @Override
    public LoadMessagesAsync getLoadMessageAsyncTask(String channelId) {
        return new LoadMessagesAsync(channelId);
    }

    @Override
    public void deleteChannelByConversation(LordedexMeConversation conversationItem) {
        if (conversationItem == null) {
            return;
        }
        getStorageService().deleteChannelConversation(conversationItem);
        Intent tabSmsIntent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
        tabSmsIntent.putExtra("jid", conversationItem.getConversationJid());
        context.sendBroadcast(tabSmsIntent);
        sendNotificationBroadcast(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", conversationItem.getConversationJid());
    }

    public void removeItem(String groupId, String numberL) {
        synchronized (confMemberListSync) {
            Iterator<ConfMemberItem> it = confMemberList.iterator();
            while (it.hasNext()) {
                ConfMemberItem item = it.next();
                // Every stored item needs a non-null room name and member number, or equals throws
                // here.
                if (item.getRoomName().equals(groupId) && item.getMemberNumber().equals(numberL)) {
                    it.remove();
                }
            }
        }
    }

    public void removeItem(String groupId) {
        synchronized (confMemberListSync) {
            Iterator<ConfMemberItem> it = confMemberList.iterator();
            while (it.hasNext()) {
                ConfMemberItem item = it.next();
                if (item.getRoomName().equals(groupId)) {
                    it.remove();
                }
            }
        }
    }

    @Override
    public void removeAll() {

    }

    /**
     * Loads channel messages with no anchor id and saves those not already stored.
     */
    public class LoadMessagesAsync extends AsyncTask<Long, Void, ServiceResult<List<ChannelMessage>>> {
        private String channelId;

        public LoadMessagesAsync(String channelId) {
            super();
            this.channelId = channelId;
        }

        @Override
        protected ServiceResult<List<ChannelMessage>> doInBackground(Long... value) {
            String syncValue = "";
            // With no argument the sync value is empty. Only the first argument is used.
            if (value != null && value.length != 0) {
                syncValue = String.valueOf(value[0]);
            }
            ServiceResult<List<ChannelMessage>> serviceResult = LordedexMeHTTPServices.getInstance().getChannelMessages(channelId, null, false, syncValue);
            if (serviceResult != null && serviceResult.getBody() != null) {
                sortMessageListByTime(serviceResult);
            }
            return serviceResult;
        }

        @Override
        protected void onPostExecute(ServiceResult<List<ChannelMessage>> result) {
            super.onPostExecute(result);
            if (result != null && result.getBody() != null) {
                Collections.reverse(result.getBody());
                for (int i = 0; i < result.getBody().size(); i++) {
                    final LordedexMeMessage lordedexMeMessage = converChannelMessage(result.getBody().get(i));
                    // Video, current-members and decline messages are skipped entirely. END, LEAVE
                    // and JOIN are saved here without running the conference handlers.
                    if (lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_VIDEO) {
                        continue;
                    }
                    if (lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_CURRENT_MEMBERS) {
                        continue;
                    }
                    if (lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_DECLINE) {
                        continue;
                    }

                    // This lookup runs on the main thread, because onPostExecute runs there.
                    LordedexMeMessage message = getStorageService().getMessageById(lordedexMeMessage.getMsgId());
                    if (message != null && (lordedexMeMessage.isEdited() || lordedexMeMessage.isDeleted())) {
                        // skip when the stored copy already has this edit or deletion
                        if (lordedexMeMessage.isDeleted() ? (message.getType().getOrdinal() == 24) : (lordedexMeMessage.isEdited() && message.isEdited())) {
                            continue;
                        }
                    } else if (message != null) {
                        continue;
                    }

                    // Each save is a separate task on the links executor, so saves complete in the
                    // executor's order, not loop order.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            lordedexMeMessage.setUnread(true);
                            saveOfflineSyncMessage(lordedexMeMessage, false);
                            return null;
                        }
                    }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks(), new Void[0]);
                }

            }
        }
    }

    /**
     * Merges the regular and private last-message lists into conversations and returns the chat
     * ids it saw.
     */
    public class LoadOfflineSingleConversationListWithLastMessage extends AsyncTask<Void, String, Set<String>> {


        Long syncTime;

        public LoadOfflineSingleConversationListWithLastMessage(Long syncT) {
            syncTime = syncT;
        }

        @Override
        protected Set<String> doInBackground(Void... voids) {
            Set<String> resultConversationId = new HashSet<>();
            // Both requests are made before either result is checked.
            ServiceResult<List<LordedexMeOfflineMessageItem>> serviceResultPrivate = LordedexMeHTTPServices.getInstance().getLastPrivateConversationList(String.valueOf(syncTime), false);
            ServiceResult<List<LordedexMeOfflineMessageItem>> serviceResult = LordedexMeHTTPServices.getInstance().getLastConversationList(String.valueOf(syncTime), false);

            if (serviceResult == null || !serviceResult.isOk()) {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "offlineMessagesLIst on sync fail" + syncTime);
                SynchronizationManager.INSTANCE.saveSyncStatus(false);
                // A null result still reaches onPostExecute, so the group update and offline
                // request still run.
                return null;
            }

            // A failed private request is ignored and only the regular list is used.
            if (serviceResultPrivate != null && serviceResultPrivate.isOk() && serviceResultPrivate.getBody() != null) {
                serviceResult.getBody().addAll(serviceResultPrivate.getBody());
            }

            for (LordedexMeOfflineMessageItem lordedexMeOfflineMessageItem : serviceResult.getBody()) {
                if (!serviceResult.isOk()) {
                    SynchronizationManager.INSTANCE.saveSyncStatus(false);
                    continue;
                }
                if (serviceResult.getBody() != null) {
                    Collections.reverse(serviceResult.getBody());
                    {
                        LordedexMeMessage lordedexMeMessage = converOfflineMessage(lordedexMeOfflineMessageItem);
                        lordedexMeMessage.setDelivered(true);
                        // The chat id is collected before the duplicate check, so skipped chats
                        // are still in the result.
                        resultConversationId.add(lordedexMeMessage.getChat());
                        LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(lordedexMeMessage.getChat());
                        // Skips a chat whose stored last message already has this id.
                        if (conversationItem != null && conversationItem.getLordedexMeMessages() != null && conversationItem.getLordedexMeMessages().getMsgId() != null && conversationItem.getLordedexMeMessages().getMsgId().equals(lordedexMeMessage.getMsgId())) {
                            LordedexMeLog.e("LOG_SYNCHRONIZATION", "LOaded_messages message is exist " + lordedexMeMessage.getMsg() + lordedexMeMessage.getChat());
                            continue;
                        }
                        getStorageService().addConversation(lordedexMeMessage, true);
                        getStorageService().getConversationItemByChat(lordedexMeMessage.getChat());
                    }
                }


            }
            return resultConversationId;
        }

        @Override
        protected void onPostExecute(Set<String> chatIdsSet) {
            super.onPostExecute(chatIdsSet);
            // Moves work off the main thread. The group update runs only when an updater is set.
            // syncOfflineRequest always runs with the same syncTime.
            new Thread(()->{
                if (SynchronizationManager.INSTANCE.getGroupUpdater() != null)
                    SynchronizationManager.INSTANCE.getGroupUpdater().updateGroupByGid(chatIdsSet);
                SynchronizationManager.INSTANCE.syncOfflineRequest(syncTime);

            }).start();
        }
    }

}
