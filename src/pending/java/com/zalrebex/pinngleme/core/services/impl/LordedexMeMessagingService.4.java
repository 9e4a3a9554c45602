package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.InstMessageRequestStatus;
import com.zalrebex.pinngleme.core.model.sms.InstMessageRequestStatusTyping;
import com.zalrebex.pinngleme.core.model.sms.InstMessageRequestStatuses;
import com.zalrebex.pinngleme.core.model.sms.MessageSeen;
import com.zalrebex.pinngleme.core.model.sms.OnlineStatus;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ILordedexMeFileTransferService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {
    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();

    private int BG_WAIT_TIME = 60000;

    private boolean isStarted = false;

    private Thread messageResendThread = null;
    private Thread seenResendThread = null;
    private boolean seenResendThreadFlag = false;
    private boolean messageResendThreadFlag = false;
    private boolean mShowNotification = false;

    private ILordedexMeFileTransferService<LordedexMeMessage, String> LordedexMeMessageFileTransferServiceImpl;

    private String currJid;
    private ObjectMapper objMapper = null;

    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();
    private Context context = LordedexMeApplication.getContext();

    private boolean typingSent = false;

    @Override
    public LordedexMeMessage sendLocation(String jidTo, String locationUrl, boolean isGroup, String note) {
        LordedexMeMessage message = new LordedexMeMessage();
        message.setTo(jidTo);
        message.setChat(jidTo);
        message.setFrom(getUsername());
        // A message sent to one's own username is personal: it is stored but never sent as a
        // packet.
        message.setPersonal(jidTo.equals(getUsername()));
        message.setIncoming(false);
        message.setGroup(isGroup);
        message.setMsg(note);
        message.setMsgInfo(locationUrl);
        message.setMsgTypeByInt(3);
        long currTime = System.currentTimeMillis();
        message.setTime(currTime);
        // The id comes from the clock. At 1700000000000 ms it is "msgId1700000000000", so two
        // calls in the same millisecond produce the same id.
        message.setMsgId("msgId" + currTime);
        storeOutgoingMessage(message);

        if (!message.isPersonal()) {
            sendMessagePacket(message);
        }

        // For "pid" chats, storeOutgoingMessage already set these to "0" on the stored message;
        // this sets them again on the returned object.
        if (jidTo.contains("pid")) {
            message.setLikes("0");
            message.setDislikes("0");
            message.setTumbState("0");
        }

        Runnable sendImageRunnable = () -> {
            // The location image is saved only while registered, but the message is added to the
            // chat either way.
            if (getSignallingService().isRegistered()) {
                getStorageService().saveLocationImage(message);
            }

            addToChat(message);
        };

        LordedexMeApplication.getInstance().getMainExecutor().execute(sendImageRunnable);
        return message;
    }

    @Override
    public void sendTyping(boolean isTyping) {
        Runnable sendTypingThread = () -> {
            // A stop-typing notice is sent only if a start was sent before, so repeated stops cost
            // nothing.
            if (!isTyping && !typingSent) {
                return;
            }

            if (!getSignallingService().isRegistered()) {
                LordedexMeLog.i(TAG, "!!!!!send typing Thread engine is NOT CONNECTED skipping");
                return;
            }

            LordedexMeLog.i(TAG, "Send typing to " + getCurrJid() + isTyping);

            if (getCurrJid() != null && getStorageService().
                    getBooleanSetting("SHOW_TYPING", true)) {
                // The flag is updated before sending. A failed serialization still calls
                // sendTyping, with null data.
                typingSent = isTyping;
                String data = null;
                try {
                    data = objMapper.writeValueAsString(
                            new InstMessageRequestStatusTyping(getCurrJid(), false));
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, e.getMessage(), e);
                }

                LordedexMeWrapper.sendTyping(data, isTyping);
            }
        };
        LordedexMeApplication.getInstance().getExecutorLinks().execute(sendTypingThread);
    }

    @Override
    public void requestOnlineStatus() {
        if (getCurrJid() == null || getCurrJid().length() == 0) {
            return;
        }

        // Online status is not requested for group chats.
        if (getCurrChat() != null && getCurrChat().isGroup()) {
            return;
        }

        if (!getSignallingService().isRegistered()) {
            return;
        }

        Runnable onlineStatusRunnable = () -> {
            // The current chat may change before this runs, so the jid is read and checked again
            // here.
            String currJid = getCurrJid();
            if (currJid == null || currJid.length() == 0) {
                return;
            }

            try {
                String data = objMapper.writeValueAsString(new InstMessageRequestStatus(currJid, LordedexMeEngineUtils.isPrivateConversation(getCurrJid())));
                LordedexMeWrapper.requestUserStatus(data);
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
        };

        LordedexMeApplication.getInstance().getExecutorLinks().execute(onlineStatusRunnable);
    }

    @Override
    public void requestOnlineStatus(String jid) {
        if (!TextUtils.isEmpty(jid) && !getSignallingService().isRegistered()) {
            return;
        }

        Runnable requestUserStatus = () -> {
            try {
                String data = objMapper.writeValueAsString(new InstMessageRequestStatus(jid, false));
                LordedexMeWrapper.requestUserStatus(data);
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
        };
        LordedexMeApplication.getInstance().getExecutorLinks().execute(requestUserStatus);
    }

    @Override
    public void requestOnlineStatuses(ArrayList<String> jids) {
        if (!getSignallingService().isRegistered()) {
            return;
        }

        Runnable onlineStatuses = () -> {
            // The null or empty list check runs on the executor, after the registration check.
            if (jids == null || jids.isEmpty()) {
                return;
            }
            try {
                String data = objMapper.writeValueAsString(new InstMessageRequestStatuses(jids));
                LordedexMeWrapper.requestUsersStatus(data);
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
        };
        LordedexMeApplication.getInstance().getExecutorLinks().execute(onlineStatuses);
    }

    @Override
    public void sendBroadcastRecentForUpdate(String gid, boolean addSubMessage) {

        Intent intent = new Intent("updateConfCall");

        // Without a gid, the broadcast goes out with no extras. Both the Android broadcast and the
        // NotificationCenter event are always sent.
        if (gid != null) {
            intent.putExtra("GID", gid);
            intent.putExtra("CONF_AVAILABLE", addSubMessage);
        }

        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.FIRE_RECENT_FOR_UPDATE_AFTER_CONF_CALL_END, intent);
    }

    @Override
    public void sendUserStatus() {
        if (!getSignallingService().isRegistered()) {
            return;
        }

        Runnable onlineStatus = () -> {
            String data = null;
            try {
                // The local setting takes precedence. When it is unset, the configuration value is
                // used, and that defaults to true.
                boolean showOnlineStatus = getStorageService().
                        getBooleanSetting("SHOW_ONLINE_STATUS",
                                getConfigurationService().
                                        getBoolean("SHOW_ONLINE_STATUS", true));
                data = objMapper.writeValueAsString(new OnlineStatus(showOnlineStatus));
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
            // If serialization fails, the call still happens, with null data.
            LordedexMeWrapper.sendUserStatus(data);
        };
        LordedexMeApplication.getInstance().getExecutorLinks().execute(onlineStatus);
    }

    private void setGroupOwner(String chatJid, String owner) {
        LordedexMeConversation conversation = mStorageService.createOrGetConversationForGroup(chatJid);
        GroupChatMember groupChatMember = new GroupChatMember(owner, GroupChatMember.GroupMemberType.GROUP_OWNER);
        conversation.getLordedexMeGroup().addMember(groupChatMember);
        // Marks the group as needing info, then requests it, so the owner entry is followed by a
        // fresh member list.
        conversation.getLordedexMeGroup().addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
        mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
        sendChatGroupINFOJson(conversation);
    }

    @Override
    public void sendMessagesSeen(String jidTo, boolean isChatScreen, boolean isTopMsg) {
        // Seen receipts can be turned off by the user with SHOW_SEEN.
        if (!getStorageService().getBooleanSetting("SHOW_SEEN", true)) {
            return;
        }

        // On the chat screen, nothing is reported as seen while a notification is showing or the
        // app is in the background.
        if (isChatScreen && (mShowNotification || LordedexMeApplication.isAppInBackground())) {
            return;
        }
        if (jidTo != null) {

            Runnable sendMessagesSeenRunnable = () -> {
                List<LordedexMeMessage> messagesSeenList = getStorageService().getSeenUndeliveredMessages(jidTo);

                if (isTopMsg) {
                    // For the top message, only the last item in the list gets a receipt.
                    if (messagesSeenList.size() > 0) {
                        LordedexMeMessage message = messagesSeenList.get(messagesSeenList.size() - 1);
                        if (message != null) {
                            String from = message.getFrom();
                            if (from != null) {
                                // Group senders without a resource get the chat appended. For
                                // example, "123" in chat "g1" becomes "123/g1".
                                if (message.isGroup() && !from.contains("/")) {
                                    from += "/" + message.getChat();
                                }
                                sendMessageSeen(from, message.getMsgId());
                            }
                        }
                    }
                } else {
                    for (LordedexMeMessage item : messagesSeenList) {
                        String from = item.getFrom();
                        if (from == null) {
                            continue;
                        }
                        if (item.isGroup() && !from.contains("/")) {
                            from += "/" + item.getChat();
                        }
                        sendMessageSeen(from, item.getMsgId());
                    }
                }
            };

            LordedexMeApplication.getInstance().getExecutorLinks().execute(sendMessagesSeenRunnable);
        }
    }

    private void setGroupMember(LordedexMeMessage message) {
        // Edits, deletes and pins do not reset the group state.
        if (!message.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG) &&
                !message.getMsgType().equals(LordedexMeMessage.MessageType.DELETE_MSG) &&
                !message.getMsgType().equals(LordedexMeMessage.MessageType.PIN_MESSAGE)){
            LordedexMeLog.i("PINNGLEME_MESSAGENE_SERVICE_ADD_CHAT", "    MESSAGE TYPEN ========== " + message.getMsgType());
            // For these messages, the message text holds the group jid.
            LordedexMeConversation conversation = mStorageService.createOrGetConversationForGroup(message.getMsg());
            LordedexMeGroup group = conversation.getLordedexMeGroup();
            // Replaces MEMBER_ADDED with INFO_NEEDED, then acknowledges the message and requests
            // the channel info.
            group.removeFromStateSet(LordedexMeGroup.GroupState.MEMBER_ADDED);
            group.addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
            mStorageService.updatetGroupTable(group);
            conversation.setLordedexMeGroup(group);
            conversation.setInfo(false);
            mStorageService.updateLordedexMeConversation(conversation);
            sendDeliveredReply(message);
            sendGetChannelInfo(message.getMsg());
            updateChat(message, null);
        }
    }

    @Override
    public boolean sendMessageSeen(String jidTo, String messageId) {
        boolean isServiceRegistered = getSignallingService().isRegistered();

        if (!isServiceRegistered) {
            LordedexMeLog.i(TAG, "!!!!!send message seen skipping engine NOT CONNECTED");
            return false;
        }

        MessageSeen messageSeen = new MessageSeen();
        messageSeen.setFrom(jidTo);
        messageSeen.setMsgId(messageId);
        String data = null;
        try {
            data = objMapper.writeValueAsString(messageSeen);
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
            return false;
        }

        LordedexMeLog.i(TAG, "!!!!!send message seen to=" + jidTo);
        // A packet id above 0 means the wrapper accepted the send. The resender starts regardless,
        // to retry until the seen is delivered.
        int packetId = LordedexMeWrapper.sendMessageSeen(data);

        startResendingSeenMessages(jidTo, messageId);
        return packetId > 0;
    }

    public void startResendingSeenMessages(final String jid, final String msgId) {

        List<LordedexMeMessage> seenUndeliveredMessages = getStorageService().getSeenUndeliveredMessages(jid);

        if (seenUndeliveredMessages.isEmpty()) {
            return;
        }

        // Only one seen resender runs at a time. A call made while one is running does not start
        // tracking its own msgId.
        if (seenResendThreadFlag) {
            return;
        }

        seenResendThreadFlag = true;

        final ArrayList<Integer> waitTime = new ArrayList<Integer>(Arrays.asList(1000, 3000, 5000, 10000));

        seenResendThread = new Thread("Seen Resender Thread") {
            public void run() {
                setPriority(MIN_PRIORITY);
                LordedexMeLog.i(TAG, "!!!!!Seen resending " + seenResendThreadFlag);

                int waitIndex = 0;
                // Loops until the flag is cleared or the service stops. The flag is cleared only
                // when the tracked message is gone from the list or marked seen-delivered, so this
                // single thread follows only the msgId it was started with.
                while (seenResendThreadFlag && isStarted) {
                    try {
                        synchronized (this) {
                            // After the first three waits the delay stays at the last slot: 10000
                            // ms in the foreground, or BG_WAIT_TIME (60000 ms) in the background.
                            // The schedule runs 1 s, 3 s, 5 s, then 10 s or 60 s on every later
                            // pass.
                            if (LordedexMeApplication.isAppInBackground() && waitIndex == 3) {
                                wait(BG_WAIT_TIME);
                            } else {
                                wait(waitTime.get(waitIndex));
                            }
                        }

                        // The index stops at 3, the last slot of waitTime, so
                        // waitTime.get(waitIndex) never goes out of range.
                        if (seenResendThreadFlag && waitIndex < 3) {
                            waitIndex++;
                        }
                        if (!getSignallingService().isRegistered()) {
                            LordedexMeLog.i(TAG, "!!!!!resending SEENS engine NOT CONNECTED skipping Connection state:" + getSignallingService().getConnectionState());
                            continue;
                        }

                        List<LordedexMeMessage> seenUndeliveredMessages = getStorageService().getSeenUndeliveredMessages(jid);

                        LordedexMeMessage currentMsg = null;
                        for (LordedexMeMessage current : seenUndeliveredMessages) {
                            // There is no break, so if the msgId appears more than once, the last
                            // match wins.
                            if (current.getMsgId().equals(msgId)) {
                                currentMsg = current;
                            }
                        }

                        if (currentMsg == null) {
                            seenResendThreadFlag = false;
                            continue;
                        }
                        if (currentMsg.isSeenDelivered()) {
                            seenResendThreadFlag = false;
                            continue;
                        }

                        MessageSeen messageSeen = new MessageSeen();
                        messageSeen.setFrom(jid);
                        messageSeen.setMsgId(currentMsg.getMsgId());
                        String data = null;
                        try {
                            data = objMapper.writeValueAsString(messageSeen);
                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, e.getMessage(), e);
                            return;
                        }

                        LordedexMeLog.i(TAG, "!!!!!Seen resending time" + waitTime.get(waitIndex));

                        LordedexMeWrapper.sendMessageSeen(data);
                    } catch (Exception e) {
                        LordedexMeLog.e(TAG, e.getMessage(), e);
                    }
                }
            }
        };

        seenResendThread.start();
    }

    public void startResendingMessages() {
        final String username = getUsername();
        List undeliveredMessage = getStorageService().getUndeliveredConversations(username);
        LordedexMeLog.i(TAG, "!!!!!Is resending check count " + undeliveredMessage.size());
        if (undeliveredMessage.isEmpty()) {
            return;
        }

        // Only one message resender runs at a time. Later calls rely on it re-reading the
        // undelivered list on every pass.
        if (messageResendThreadFlag) {
            return;
        }
        messageResendThreadFlag = true;

        final ArrayList<Integer> waitTime = new ArrayList<Integer>();
        waitTime.add(1000);
        waitTime.add(3000);
        waitTime.add(5000);
        waitTime.add(10000);

        messageResendThread = new Thread("Message Resender Thread") {
            public void run() {
                setPriority(MIN_PRIORITY);
                LordedexMeLog.i(TAG, "!!!!!Is resending " + messageResendThreadFlag);

                int waitIndex = 0;
                // Same backoff as the seen resender: 1 s, 3 s, 5 s, then 10 s each pass, or 60 s
                // while the app is in the background.
                while (messageResendThreadFlag && isStarted) {
                    try {
                        LordedexMeLog.i(TAG, "!!!!!resending time" + waitTime.get(waitIndex));
                        synchronized (this) {
                            if (LordedexMeApplication.isAppInBackground() && waitIndex == 3) {
                                wait(BG_WAIT_TIME);
                            } else {
                                wait(waitTime.get(waitIndex));
                            }
                        }
                        if (messageResendThreadFlag && waitIndex < 3) {
                            waitIndex++;
                        }
                        if (!getSignallingService().isRegistered()) {
                            LordedexMeLog.i(TAG, "!!!!!resending Thread engine is NOT CONNECTED skipping Connection state:" + getSignallingService().getConnectionState());
                            continue;
                        }

                        List<LordedexMeMessage> undeliveredMessage = getStorageService().getUndeliveredConversations(username);

                        // Pauses between sends (500 ms for file messages, 50 ms otherwise) so a
                        // long backlog is not pushed out in a single burst.
                        for (LordedexMeMessage msg : undeliveredMessage) {
                            if (msg.isFileMessage()) {
                                synchronized (this) {
                                    wait(500);
                                }
                            } else {
                                synchronized (this) {
                                    wait(50);
                                }
                            }

                            // Skips messages created less than 500 ms ago, since their first send
                            // may still be in flight. Registration is checked again because the
                            // per-message waits add up.
                            if (getSignallingService().isRegistered() && Math.abs(System.currentTimeMillis() - msg.getTime()) > 500) {
                                // Re-reads the message by id because the list may be stale after
                                // the waits. It is not resent if it was deleted, is already
                                // delivered, or has a status above 1.
                                final LordedexMeMessage message = getStorageService().getMessageById(msg.getMsgId());
                                if (message == null || message.isDelivered() || message.getMsgStatus() > 1) {
                                    LordedexMeLog.e("LOG_SYNCHRONIZATION", "dont_resend " + msg.toJson());
                                } else {
                                    sendMessageBytes(msg);
                                }
                            }
                        }

                        // The thread stops after a pass whose list, fetched before sending, was
                        // empty. So it runs at least one extra pass after the last message gets
                        // delivered.
                        messageResendThreadFlag = !undeliveredMessage.isEmpty();
                        if (!messageResendThreadFlag) {
                            LordedexMeLog.i(TAG, "!!!!!resending no undelivered items");
                        }

                    } catch (Exception e) {
                        LordedexMeLog.e(TAG, e.getMessage(), e);
                    }
                }

                // Clears the field so the next call to startResendingMessages can create a new
                // thread.
                messageResendThread = null;
            }
        };

        messageResendThread.start();
    }

    private void startReworkMessageFiles() {
        new Thread("message files Rework Thread") {
            public void run() {
                setPriority(MIN_PRIORITY);

                synchronized (this) {
                    try {
                        // Waits 2000 ms before scanning undelivered files.
                        wait(2000);
                    } catch (InterruptedException e) {
                        LordedexMeLog.e(TAG, getName() + "InterruptedException " + e.toString());
                    }
                }
                List<LordedexMeMessage> undeliveredFiles = getStorageService().getUndeliveredFiles();

                LordedexMeLog.d(TAG,
                        " _TAG_AWS_TAG_  _startReworkMessageFiles_ undeliveredFiles.size() = " + undeliveredFiles.size());

                for (LordedexMeMessage message : undeliveredFiles) {
                    if (message.isFileMessage()) {
                        // -5: file was still being compressed
                        if (message.getMsgStatus() == -5) {
                            fileLoadingFailed(message);

                            LordedexMeLog.d(TAG,
                                    " _TAG_AWS_TAG_  _startReworkMessageFiles_ getMsgStatus =  STATUS_COMPRESS ");

                        // -2: upload pending, -3: download pending
                        } else if (message.getMsgStatus() == -2 ||
                                message.getMsgStatus() == -3) {
                            // A transfer id is looked up only for pending uploads (-2) and
                            // downloads (-3). Other statuses never reach the transfer service.
                            TransferState transferState = LordedexMeMessageFileTransferServiceImpl.getTransferState(message.getFileTransferId());

                            LordedexMeLog.d(TAG,
                                    " _TAG_AWS_TAG_  _startReworkMessageFiles_ transferState =  " + transferState.name());

                            switch (transferState) {
                                case CANCELED:
                                case FAILED:
                                case PENDING_CANCEL:
                                    fileLoadingFailed(message);
                                    break;

                                // if transferState is unknown start the transfer again
                                case UNKNOWN:
                                    if (message.getMsgStatus() == -3) {

                                        // When autosave is off for channels, pending downloads in
                                        // "pid" chats are left as they are. This continue moves on
                                        // to the next message, not the next case.
                                        if (!LordedexMeConstants.IS_AUTOSAVE_ENABLED_FORCHANNEL
                                                && message.getChat().startsWith("pid")) {
                                            continue;
                                        }
                                        downloadFile(message);
                                    } else if (message.getMsgStatus() == -2) {
                                        uploadFile(message);
                                    }
                                    break;
                                case COMPLETED:
                                    switch (message.getMsgType()) {
                                        case THUMB_IMAGE:
                                        case THUMB_VIDEO:
                                            sendMessageAfterSuccessfulUpload(message);
                                            return;
                                    }
                                    break;

                                // States not listed above are passed to resume().
                                default:
                                    LordedexMeMessagingService.this.resume(message);
                            }
                        } else if (message.getMsgStatus() == -4) {
                            fileLoadingFailed(message);
                        }
                    }
                }
            }
        }.start();
    }

    private LordedexMeConversation storeIncomingMessage(LordedexMeMessage message) {
        // The sender is looked up by E.164 number so the stored message carries the local contact
        // name and ext id when a match exists.
        LordedexMeContact contact = getStorageService().getContactByE164Number(message.getFrom());
        if (contact != null) {
            if (contact.getName() != null) {
                message.setContactName(contact.getName());
            }
            message.setContactExtId(contact.getExtId());
        }

        // Returns null, storing nothing, when the message has no id or its text is "DECLINE".
        // Otherwise the recipient is set to the own username before storing.
        if (message.getMsgId() != null && !TextUtils.equals("DECLINE", message.getMsg())) {
            message.setTo(getUsername());
            return getStorageService().addConversation(message);
        } else {
            return null;
        }

    }

    @Override
    public void storeOutgoingMessage(LordedexMeMessage message) {
        storeOutgoingMessage(message, false);
    }

    public void storeOutgoingMessage(LordedexMeMessage message, boolean isDelivered) {
        // Messages with a null or empty recipient are silently dropped.
        if (message.getTo() == null || message.getTo().length() == 0) {
            return;
        }
        try {
            // Chat ids starting with "pid" are stored as already read and seen, with likes,
            // dislikes and thumb state set to "0". Delivery follows the caller's flag.
            if (message.getChat().startsWith("pid")) {
                message.setUnread(false);
                message.setSeen(true);
                message.setDelivered(isDelivered);
                message.setSeenDelivered(true);
                message.setLikes("0");
                message.setDislikes("0");
                message.setTumbState("0");
            } else if (!message.isPersonal()) {
                message.setUnread(true);
            } else {
                // Messages to oneself are stored with status 1 + 2, which is 3, and marked seen
                // and read.
                message.setStatus(1 + 2);
                message.setSeen(true);
                message.setUnread(false);
            }
            getStorageService().addConversation(message);
        } catch (NullPointerException e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }
}
