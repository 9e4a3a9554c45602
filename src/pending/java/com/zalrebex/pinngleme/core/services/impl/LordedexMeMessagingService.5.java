package com.zalrebex.pinngleme.core.services.impl;

import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

/**
 * Builds outgoing message objects, and stores messages that arrive from offline sync or HTTP,
 * applying edits and deletes to the stored copies.
 */
public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {

    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();

    /**
     * The id is "msgId" plus the creation time in milliseconds, so two messages built in the same
     * millisecond share an id. The name becomes the message text and the path becomes the file
     * path.
     */
    public static LordedexMeMessage generateDocumentMessage(String text, String name, String jid, boolean isGroup, String msgInfo) {
        LordedexMeMessage message = new LordedexMeMessage();
        long time = System.currentTimeMillis();
        message.setTo(jid);
        message.setChat(jid);
        message.setIncoming(false);
        message.setGroup(isGroup);
        message.setFilePath(text);
        message.setTime(time);
        message.setMsg(name);
        message.setMsgInfo(msgInfo);
        message.setMsgId("msgId" + time);
        message.setMsgTypeByInt(6);
        return message;
    }

    /**
     * Uses the same id scheme. The source is stored as both file path and origin path, and msg
     * becomes the file description.
     */
    public static LordedexMeMessage generateImageMessage(String jid, String source, String msg, boolean isGroup) {
        LordedexMeMessage message = new LordedexMeMessage();
        long time = System.currentTimeMillis();
        String messageId = "msgId" + time;
        message.setTo(jid);
        message.setChat(jid);
        message.setIncoming(false);
        message.setGroup(isGroup);
        message.setFilePath(source);
        message.setTime(time);
        message.setMsgId(messageId);
        message.setMsgTypeByInt(1);
        message.setFileDescription(msg);
        message.setOriginFilePath(source);
        return message;
    }

    /**
     * Same as generateImageMessage, except that the origin file path is left unset.
     */
    public static LordedexMeMessage generateVideoMessage(String jid, String source, String msg, boolean isGroup) {
        LordedexMeMessage message = new LordedexMeMessage();
        long time = System.currentTimeMillis();
        String messageId = "msgId" + time;
        message.setTo(jid);
        message.setChat(jid);
        message.setIncoming(false);
        message.setGroup(isGroup);
        message.setFilePath(source);
        message.setTime(time);
        message.setMsgId(messageId);
        message.setMsgTypeByInt(2);
        message.setFileDescription(msg);
        return message;
    }

    @Override
    public void sendGSMMessge(String message, String to) {
        sendMessagePacket(message, to, false);
    }

    @Override
    public int sendMessagePacket(LordedexMeMessage message) {
        // A null or empty recipient stops here, before anything is sent or queued for resending.
        if (message.getTo() == null || message.getTo().length() == 0) {
            LordedexMeLog.e(TAG, "Jid not specified!!!!!" + message.getMsgId());
            return -1;
        }
        // A reply reference is kept only if it contains "msgId". Any other value is blanked before
        // sending.
        if (message.getRepId() != null && !message.getRepId().contains("msgId")) {
            message.setRepId("");
        }
        LordedexMeLog.i(TAG, "!!!!!Sending message " + message.toJson());
        // Bytes go out only while registered, but resending starts either way, and every path
        // returns -1.
        if (this.getSignallingService().isRegistered()) {
            sendMessageBytes(message);
        }
        startResendingMessages();
        return -1;
    }

    @Override
    public void saveOfflineSyncMessage(LordedexMeMessage message, boolean checkIfStored) {
        // Locally deleted messages and ids already in storage are skipped, so the delivered reply
        // goes out only for messages not yet stored.
        if (message.isLocalDeleted()) return;
        LordedexMeMessage storagedMsg = getStorageService().getMessageById(message.getMsgId());
        if (storagedMsg != null) {
            LordedexMeLog.e("LOG_SYNCHRONIZATION", "storagedMsg is not null " + storagedMsg.getMsg());
            return;
        }
        sendDeliveredReply(message);
        if (message.isEdited() || message.isDeleted()) {
            storagedMsg = getStorageService().getMessageById(message.getMsgId());
            if (storagedMsg == null) {
                if (message.isIncoming()) {
                    // Server time is shifted by the network sync delta, so 1000 with a delta of
                    // 250 is stored as 1250. A missing or non-positive time becomes the current
                    // time.
                    if (message.getTime() != null && message.getTime() > 0) {
                        message.setTime(message.getTime() + LordedexMeEngine.getNetworkSyncTimeDelta());
                    } else {
                        message.setTime(System.currentTimeMillis());
                    }
                    storeIncomingMessage(message);
                } else {
                    storeOutgoingMessage(message);

                }
                // Re-read after storing; if the store did not persist the message, nothing more
                // can be updated.
                storagedMsg = getStorageService().getMessageById(message.getMsgId());
                if (storagedMsg == null) return;
            }
            LordedexMeConversation conversations = getStorageService().getConversationItemByChat(storagedMsg.getChat());
            if (conversations == null) return;
            if (!message.isDeleted()) {
                storagedMsg.setEdited(true);
                storagedMsg.setMsg(message.getMsg());
                // The delivered flag can only be raised here, never cleared.
                if (!storagedMsg.isDelivered()) {
                    storagedMsg.setDelivered(message.isDelivered());
                }
                getStorageService().updateMessage(storagedMsg);
                getStorageService().updateEditedMessageLikes(storagedMsg);
                sendEditOrDeleteBroadcast(message.getMsgId(), false);
                LordedexMeMessage lastMessage = getStorageService().getLastMessage(conversations.getConversationJid());
                // The chat preview is refreshed only when the edited message is the conversation's
                // latest one.
                if (lastMessage != null && lastMessage.getMsgId().equals(message.getMsgId())) {
                    updateChat(lastMessage, null);
                }
                return;
            } else {
                // A message already marked deleted is left as it is, so a repeated delete sends no
                // second broadcast.
                if (LordedexMeMessage.MessageType.DELETED_MSG.equals(storagedMsg.getMsgType())) return;
                storagedMsg.setMsgTypeByInt(24);
                storagedMsg.setMsgInfo(message.getMsgInfo());
                storagedMsg.setMsg("");
                getStorageService().deleteLikeByMsgId(storagedMsg.getMsgId());
                getStorageService().updateMessage(storagedMsg);
                sendEditOrDeleteBroadcast(message.getMsgId(), true);
            }

        }
        switch (message.getMsgTypeOrdinal()) {
            case 3:
                // The location image is saved on the main executor and receivedMessage runs there
                // afterwards. With no break, case 3 falls into default, which breaks.
                LordedexMeApplication.getInstance().getMainExecutor().submit(() -> {
                    getStorageService().saveLocationImage(message);
                    receivedMessage(message, true);
                });
            default:
                break;
        }
        switch (message.getMsgType()) {
            case VOICE:
            case FILE:
            case IMAGE:
            case VIDEO:
            case STREAM_FILE:
            case THUMB_IMAGE:
            case THUMB_VIDEO:
                // Media types fall through into default, so they are downloaded when checkIfStored
                // is set and are also stored.
                if (checkIfStored)
                    downloadFile(message);
            default: {
                if (message.isIncoming()) {
                    if (message.getTime() != null && message.getTime() > 0) {
                        message.setTime(message.getTime() + LordedexMeEngine.getNetworkSyncTimeDelta());
                    } else {
                        message.setTime(System.currentTimeMillis());
                    }
                    storeIncomingMessage(message);
                } else {
                    storeOutgoingMessage(message, true);

                }

            }
        }
        processGroupMessage(message, true);
        receivedMessage(message, true);
    }

    @Override
    public LordedexMeMessage convertAndSaveMessageFromHttp(LordedexMeOfflineMessageItem offlineMessageItem) {
        LordedexMeMessage message = converOfflineMessage(offlineMessageItem);
        if (message.isInfoMessage()) {
            // The text is emptied before getInfoText receives the message, and the result, built
            // with the channel name for this chat, replaces it.
            message.setMsg("");
            message.setMsg(LordedexMeEngineUtils.getInfoText(message, LordedexMeEngine.getInstance().getStorageService().getChannelNameByPid(message.getChat())));
        }
        // No network time delta is applied on this path, unlike the sync paths.
        if (message.isIncoming()) {
            storeIncomingMessage(message);
        } else {
            storeOutgoingMessage(message, true);
        }
        return message;
    }

    @Override
    public void convertAndSaveOfflineSyncMessage(LordedexMeOfflineMessageItem item, boolean checkIfStored) {
        final LordedexMeMessage temp = converOfflineMessage(item);
        // The time is shifted for both incoming and outgoing messages before the duplicate check.
        if (temp.getTime() != null && temp.getTime() > 0) {
            temp.setTime(temp.getTime() + LordedexMeEngine.getNetworkSyncTimeDelta());
        } else {
            temp.setTime(System.currentTimeMillis());
        }
        LordedexMeMessage storagedMsg = getStorageService().getMessageById(temp.getMsgId());
        // For an id already stored: a plain message is dropped, a delete is dropped once the
        // stored type is 24, and an edit is dropped once the stored copy is edited, even if the
        // new text differs.
        if (storagedMsg != null) {
            if (!(temp.isEdited() || temp.isDeleted())) {
                return;
            }
            if (temp.isDeleted()) {
                if (storagedMsg.getType().getOrdinal() == 24) {
                    return;
                }
            } else if (temp.isEdited() && storagedMsg.isEdited()) {
                return;
            }
        }

        // Messages that are neither edited nor deleted are stored as new and end here.
        if (!(temp.isEdited() || temp.isDeleted())) {
            switch (temp.getMsgTypeOrdinal()) {
                case 3:
                    final Runnable o = new Runnable() {
                        public void run() {
                            getStorageService().saveLocationImage(temp);
                            receivedMessage(temp, true);
                        }
                    };
                    LordedexMeApplication.getInstance().getMainExecutor().execute(o);
                default:
                    break;
            }
            switch (temp.getMsgType()) {
                case VOICE:
                case FILE:
                case IMAGE:
                case VIDEO:
                case THUMB_IMAGE:
                case THUMB_VIDEO:
                    if (checkIfStored)
                        downloadFile(temp);
                default: {
                    if (temp.isIncoming()) {
                        storeIncomingMessage(temp);
                    } else {
                        storeOutgoingMessage(temp, true);
                    }
                }
                break;
            }
            processGroupMessage(temp, true);
            receivedMessage(temp, true);
            LordedexMeLog.i("SYNK_METOD____", "save arec =========" + temp.getMsg());
            return;
        }

        // An edit or delete for an unknown id is first stored as a message, then re-read so the
        // update applies to the stored copy.
        storagedMsg = getStorageService().getMessageById(temp.getMsgId());
        if (storagedMsg == null) {
            if (temp.isIncoming()) {
                storeIncomingMessage(temp);
            } else {
                storeOutgoingMessage(temp, true);

            }
            storagedMsg = getStorageService().getMessageById(temp.getMsgId());
            if (storagedMsg == null) {
                LordedexMeLog.i("SYNK_METOD____", "11111111 =========" + temp.getMsg());
                return;
            }
        }
        LordedexMeConversation conversations = getStorageService().getConversationItemByChat(storagedMsg.getChat());
        if (conversations == null) {
            LordedexMeLog.i("SYNK_METOD____", "222222222 =========" + temp.getMsg());
            return;
        }

        if (temp.isDeleted()) {
            if (LordedexMeMessage.MessageType.DELETED_MSG.equals(storagedMsg.getMsgType())) {
                LordedexMeLog.i("SYNK_METOD____", "33333333333 =========" + temp.getMsg());
                return;
            }
            storagedMsg.setMsgTypeByInt(24);
            storagedMsg.setMsgInfo(temp.getMsgInfo());
            storagedMsg.setMsg("");
            getStorageService().deleteLikeByMsgId(storagedMsg.getMsgId());
            getStorageService().updateMessage(storagedMsg);
            sendEditOrDeleteBroadcast(temp.getMsgId(), true);
        } else {
            storagedMsg.setEdited(true);
            storagedMsg.setMsg(temp.getMsg());
            getStorageService().updateMessage(storagedMsg);
            getStorageService().updateEditedMessageLikes(storagedMsg);
            sendEditOrDeleteBroadcast(temp.getRel(), false);
        }
        LordedexMeMessage lastMessage = getStorageService().getLastMessage(conversations.getConversationJid());
        if (lastMessage != null && lastMessage.getMsgId().equals(temp.getMsgId())) {
            updateChat(lastMessage, null);
        }
        LordedexMeLog.i("SYNK_METOD____", "44444444 =========" + temp.getMsg());

    }

    private void saveSyncMessages(final LordedexMeMessage temp) {
        String chat;
        // With no recipient, the chat is the part of from after the first "/": "a/b" gives "b".
        // With no "/", indexOf returns -1 and the whole string is kept.
        if (temp.getTo().isEmpty()) {
            chat = temp.getFrom().substring(temp.getFrom().indexOf("/") + 1);
        } else {
            chat = temp.getTo();
        }
        // The message is then treated as sent by this user, with status 1.
        temp.setFrom(getUsername());
        sendDeliveredReply(temp);
        temp.setIncoming(false);
        temp.setChat(chat);
        temp.setStatus(1);
        // Edits and deletes target the message named by rel, not their own id. They return without
        // being stored themselves.
        if (temp.getRel() != null && (temp.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG) || temp.getMsgType().equals(LordedexMeMessage.MessageType.DELETE_MSG))) {
            LordedexMeMessage storagedMsg = getStorageService().getMessageById(temp.getRel());
            if (storagedMsg == null) return;
            LordedexMeConversation conversations = getStorageService().getConversationItemByChat(storagedMsg.getChat());
            if (conversations == null) return;
            if (temp.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG)) {
                storagedMsg.setEdited(true);
                storagedMsg.setMsg(temp.getMsg());
                getStorageService().updateMessage(storagedMsg);
                getStorageService().updateEditedMessageLikes(storagedMsg);
                sendEditOrDeleteBroadcast(temp.getRel(), false);
            } else {
                if (LordedexMeMessage.MessageType.DELETED_MSG.equals(storagedMsg.getMsgType())) return;
                storagedMsg.setMsgTypeByInt(24);
                storagedMsg.setMsgInfo(temp.getMsgInfo());
                storagedMsg.setMsg("");
                getStorageService().deleteLikeByMsgId(storagedMsg.getMsgId());
                getStorageService().updateMessage(storagedMsg);
                sendEditOrDeleteBroadcast(temp.getRel(), true);
            }
            LordedexMeMessage lastMessage = getStorageService().getLastMessage(conversations.getConversationJid());
            if (lastMessage != null && lastMessage.getMsgId().equals(temp.getRel())) {
                updateChat(lastMessage, null);
            }
            return;
        }
        switch (temp.getMsgTypeOrdinal()) {
            case 3:
                Runnable o = new Runnable() {
                    public void run() {
                        getStorageService().saveLocationImage(temp);
                        receivedMessage(temp, true);
                    }
                };
                LordedexMeApplication.getInstance().getMainExecutor().execute(o);
        }
        switch (temp.getMsgType()) {
            case VOICE:
            case FILE:
            case IMAGE:
            case VIDEO:
            case THUMB_IMAGE:
            case THUMB_VIDEO:
                // Media is downloaded here regardless of any stored check.
                downloadFile(temp);
        }
        // With sid 1, "/sid/" and the pid are appended once: chat "x" with pid 7 becomes
        // "x/sid/7". The contains check stops a second append.
        if (temp.getSid() == 1 && !temp.getChat().contains("sid")) {
            temp.setChat(temp.getChat() + "/sid/" + temp.getPid());
        }
        storeIncomingMessage(temp);
        processGroupMessage(temp, true);
        receivedMessage(temp, true);
    }

}
