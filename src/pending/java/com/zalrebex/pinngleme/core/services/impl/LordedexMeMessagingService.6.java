package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelMembersObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchTopResult;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeSystemServiceMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.aws.LordedexMeMessageFileTransferServiceImpl;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ILordedexMeFileTransferService;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.google.gson.Gson;

import java.io.File;

/**
 * Sends text, sticker and file messages and manages their uploads and downloads. It also keeps the
 * current and last chat jid and the latest channel search and member results.
 */
public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {
    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();

    private boolean isStarted = false;
    private boolean mShowNotification = false;
    private String lastJid;
    private String currJid;

    private LordedexMeConversation lordedexMeConversation;
    private ChannelInfoObject channelInfoObject;
    private ChannelMembersObject channelMembersObject;
    private ILordedexMeFileTransferService<LordedexMeMessage, String> LordedexMeMessageFileTransferServiceImpl;
    private ChannelSearchResult channelSearchResult = new ChannelSearchResult();
    private ChannelSearchTopResult channelSearchTopResult = new ChannelSearchTopResult();
    private Context context = LordedexMeApplication.getContext();

    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();

    @Override
    public void sendTestTypeMessage(int type, String jsonMsgInfo, String to) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setTo(to);
        lordedexMeMessage.setChat(to);
        // The sender is the username with "1" appended, so the personal check on the next line
        // compares against the plain username.
        lordedexMeMessage.setFrom(getUsername() + 1);
        lordedexMeMessage.setPersonal(to.equals(getUsername()));
        lordedexMeMessage.setMsgInfo(jsonMsgInfo);
        lordedexMeMessage.setIncoming(false);
        lordedexMeMessage.setGroup(false);
        lordedexMeMessage.setFileRemotePath(lordedexMeMessage.getFrom() + "/" + lordedexMeMessage.getMsgId());
        lordedexMeMessage.setRepId("");
        lordedexMeMessage.setMsgTypeByInt(type);
        lordedexMeMessage.setMsg("Test message");
        // Ids come from the send time, e.g. time 1700000000000 gives "msgId1700000000000".
        long currTime = System.currentTimeMillis();
        lordedexMeMessage.setTime(currTime);
        lordedexMeMessage.setMsgId("msgId" + currTime);
        lordedexMeMessage.setFileSize(0);
        lordedexMeMessage.setExtra(lordedexMeMessage.getFilePath());
        // Set again because the msgId is only assigned above; the earlier value was built before
        // the id existed.
        lordedexMeMessage.setFileRemotePath(lordedexMeMessage.getFrom() + "/" + lordedexMeMessage.getMsgId());

        // Store first so the message exists before it is sent and shown.
        storeOutgoingMessage(lordedexMeMessage);
        lordedexMeMessage.createThumbnails(context);
        // Messages to oneself are kept locally and never sent over the wire.
        if (!lordedexMeMessage.isPersonal()) {
            sendMessagePacket(lordedexMeMessage);
        }
        addToChat(lordedexMeMessage);
    }

    /**
     * Serializes the service message with Gson and returns whatever the wrapper's send returns.
     */
    @Override
    public int sendServiceMessagePacket(LordedexMeSystemServiceMessage lordedexMeServiceMessage, String topic) {
        Gson gson = new Gson();
        String json = gson.toJson(lordedexMeServiceMessage);
        return LordedexMeWrapper.sendSystemServiceMessage(json, topic);
    }

    /**
     * Sends a plain text message (type 0) with an empty reply id. Messages to oneself are stored
     * and shown but not sent.
     */
    @Override
    public LordedexMeMessage sendMessagePacket(String to, String msg, boolean isGroup) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setTo(to);
        lordedexMeMessage.setChat(to);
        lordedexMeMessage.setFrom(getUsername());
        lordedexMeMessage.setPersonal(to.equals(getUsername()));
        lordedexMeMessage.setMsg(msg);
        lordedexMeMessage.setIncoming(false);
        lordedexMeMessage.setGroup(isGroup);
        lordedexMeMessage.setRepId("");
        lordedexMeMessage.setMsgTypeByInt(0);
        long currTime = System.currentTimeMillis();
        lordedexMeMessage.setTime(currTime);
        lordedexMeMessage.setMsgId("msgId" + currTime);

        storeOutgoingMessage(lordedexMeMessage);

        if (!lordedexMeMessage.isPersonal()) {
            sendMessagePacket(lordedexMeMessage);
        }
        addToChat(lordedexMeMessage);
        return lordedexMeMessage;
    }

    /**
     * Same as the method above, but carries the id of the message being replied to.
     */
    @Override
    public LordedexMeMessage sendMessagePacket(String repId, String to, String msg, boolean isGroup) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setTo(to);
        lordedexMeMessage.setChat(to);
        lordedexMeMessage.setFrom(getUsername());
        lordedexMeMessage.setPersonal(to.equals(getUsername()));
        lordedexMeMessage.setMsg(msg);
        lordedexMeMessage.setIncoming(false);
        lordedexMeMessage.setGroup(isGroup);
        lordedexMeMessage.setMsgTypeByInt(0);
        long currTime = System.currentTimeMillis();
        lordedexMeMessage.setTime(currTime);
        lordedexMeMessage.setRepId(repId);
        lordedexMeMessage.setMsgId("msgId" + currTime);

        storeOutgoingMessage(lordedexMeMessage);

        if (!lordedexMeMessage.isPersonal()) {
            sendMessagePacket(lordedexMeMessage);
        }
        addToChat(lordedexMeMessage);
        return lordedexMeMessage;
    }

    /**
     * Copies text, info and file path from the given message into a new type 39 message; its id
     * and time are new.
     */
    @Override
    public LordedexMeMessage sendStreamMessagePacket(String repId, String to, LordedexMeMessage streamMessage, boolean isGroup) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setTo(to);
        lordedexMeMessage.setChat(to);
        lordedexMeMessage.setFrom(getUsername());
        lordedexMeMessage.setMsgInfo(streamMessage.getMsgInfo());
        lordedexMeMessage.setPersonal(to.equals(getUsername()));
        lordedexMeMessage.setMsg(streamMessage.getMsg());
        lordedexMeMessage.setFilePath(streamMessage.getFilePath());
        lordedexMeMessage.setIncoming(false);
        lordedexMeMessage.setGroup(isGroup);
        lordedexMeMessage.setMsgTypeByInt(39);
        long currTime = System.currentTimeMillis();
        lordedexMeMessage.setTime(currTime);
        lordedexMeMessage.setRepId(repId);
        lordedexMeMessage.setMsgId("msgId" + currTime);

        storeOutgoingMessage(lordedexMeMessage);

        if (!lordedexMeMessage.isPersonal()) {
            sendMessagePacket(lordedexMeMessage);
        }
        addToChat(lordedexMeMessage);
        return lordedexMeMessage;
    }

    /**
     * Sends a type 5 sticker whose content is carried in msgInfo.
     */
    @Override
    public LordedexMeMessage sendSticker(String to, String info, boolean isGroup) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setTo(to);
        lordedexMeMessage.setChat(to);
        lordedexMeMessage.setFrom(getUsername());
        lordedexMeMessage.setPersonal(to.equals(getUsername()));
        lordedexMeMessage.setMsgInfo(info);
        lordedexMeMessage.setIncoming(false);
        lordedexMeMessage.setGroup(isGroup);
        lordedexMeMessage.setMsgTypeByInt(5);
        long currTime = System.currentTimeMillis();
        lordedexMeMessage.setTime(currTime);
        lordedexMeMessage.setMsgId("msgId" + currTime);

        storeOutgoingMessage(lordedexMeMessage);

        if (!lordedexMeMessage.isPersonal()) {
            sendMessagePacket(lordedexMeMessage);
        }

        addToChat(lordedexMeMessage);
        return lordedexMeMessage;
    }

    /**
     * Does nothing when no conversation is open or the open one has no jid.
     */
    @Override
    public void sendSticker(String info, boolean isGroup) {
        if (lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null) {
            sendSticker(lordedexMeConversation.getConversationJid(), info, isGroup);
        }
    }

    /**
     * Prepares a media message, stores it and starts its upload. Any exception marks the transfer
     * as failed instead of being thrown to the caller.
     */
    @Override
    public void sendFile(LordedexMeMessage lordedexMeMessage) {
        lordedexMeMessage.setFrom(getUsername());
        try {
            File file = null;

            String sentPath = lordedexMeMessage.getFilePath();

            // Type 1 is scaled into a temp file named msgId + file name before sending.
            if (lordedexMeMessage.getMsgTypeOrdinal() == 1) {
                String fullFileName = lordedexMeMessage.getMsgId() + lordedexMeMessage.getFileName();
                LordedexMeFileUtils.scaleImageForSendingFile(context, sentPath, fullFileName);
            }

            if (lordedexMeMessage.getMsgTypeOrdinal() == 2) {
                lordedexMeMessage.createThumbnails(context);
            }

            if (lordedexMeMessage.getMsgTypeOrdinal() == 39) {
                lordedexMeMessage.createThumbnails(context);
            }

            // The size is taken from the temp file, not from the path the user picked; that path
            // is kept in extra.
            file = new File(lordedexMeMessage.getTmpFilePath());
            long fileSize = file.length();
            lordedexMeMessage.setFileSize(fileSize);
            lordedexMeMessage.setExtra(sentPath);
            lordedexMeMessage.setFileRemotePath(lordedexMeMessage.getFrom() + "/" + lordedexMeMessage.getMsgId());
            String thumbMsgInfo = LordedexMeFileUtils.compressThumbnailForMsgInfo(lordedexMeMessage);
            lordedexMeMessage.setMsgInfo(thumbMsgInfo);

            if (lordedexMeMessage.getFileDescription() != null) {
                lordedexMeMessage.setMsg(lordedexMeMessage.getFileDescription());
            } else {
                lordedexMeMessage.setMsg("");
            }

            // A message to one's own username is only stored and shown, never uploaded.
            lordedexMeMessage.setPersonal(lordedexMeMessage.getTo().equals(lordedexMeMessage.getFrom()));

            if (lordedexMeMessage.isPersonal()) {
                lordedexMeMessage.setTime(System.currentTimeMillis());
                storeOutgoingMessage(lordedexMeMessage);
                addToChat(lordedexMeMessage);
                return;
            }
            // -2 marks the message as uploading.
            lordedexMeMessage.setStatus(-2);


            // A message that is already stored (for example on a retry) keeps its original time
            // and only has its status updated.
            if (getStorageService().getMessageById(lordedexMeMessage.getMsgId()) == null) {
                lordedexMeMessage.setTime(System.currentTimeMillis());
                storeOutgoingMessage(lordedexMeMessage);
            } else {
                getStorageService().updateMessageStatus(lordedexMeMessage);
            }
            // Type 2 is added to the chat as a new entry; other types update an existing entry.
            if (lordedexMeMessage.getMsgTypeOrdinal() == 2) {
                addToChat(lordedexMeMessage);
            } else {
                updateChat(lordedexMeMessage, null);
            }
            uploadFile(lordedexMeMessage);
        } catch (Exception e) {
            fileLoadingFailed(lordedexMeMessage);
            LordedexMeLog.e(TAG, "!!!!!Fail to send file" + e.getMessage());
        }
    }

    /**
     * Creates a thumbnail message linked both ways to the media message through rel, and gives
     * both the same time.
     */
    private void sendThumbnail(LordedexMeMessage lordedexMeMessage) {
        if (lordedexMeMessage == null) {
            return;
        }
        LordedexMeMessage thumbMessage;
        boolean addToChat = false;
        thumbMessage = new LordedexMeMessage();
        thumbMessage.setIncoming(false);
        long currTime = System.currentTimeMillis();
        thumbMessage.setTime(currTime);
        lordedexMeMessage.setTime(currTime);
        thumbMessage.setMsgId("msgId" + currTime);

        lordedexMeMessage.setRel(thumbMessage.getMsgId());

        thumbMessage.setFrom(lordedexMeMessage.getFrom());
        thumbMessage.setTo(lordedexMeMessage.getTo());
        thumbMessage.setChat(lordedexMeMessage.getChat());
        thumbMessage.setMsgInfo(lordedexMeMessage.getMsgInfo());
        thumbMessage.setMsg(lordedexMeMessage.getMsg());
        // Only IMAGE and VIDEO get a thumbnail type; any other type keeps its default type but is
        // still stored, sent and uploaded.
        switch (lordedexMeMessage.getMsgType()) {
            case IMAGE:
                thumbMessage.setMsgTypeByInt(19);
                break;
            case VIDEO:
                addToChat = true;
                thumbMessage.setMsgTypeByInt(20);
                break;
            default:
                break;
        }

        thumbMessage.setRel(lordedexMeMessage.getMsgId());
        thumbMessage.setMsgInfo(lordedexMeMessage.getMsgInfo());
        thumbMessage.setFilePath(lordedexMeMessage.getFilePath());
        thumbMessage.setExtra(lordedexMeMessage.getFilePath());
        thumbMessage.setFileRemotePath(lordedexMeMessage.getFileRemotePath());
        thumbMessage.setFileSize(lordedexMeMessage.getFileSize());
        thumbMessage.setGroup(lordedexMeMessage.isGroup());
        thumbMessage.setBaseType(lordedexMeMessage.getBaseType());

        storeOutgoingMessage(thumbMessage);
        sendMessagePacket(thumbMessage);
        uploadFile(thumbMessage);
        // Only video thumbnails are added to the chat; image thumbnails are only stored, sent and
        // uploaded.
        if (addToChat) {
            addToChat(thumbMessage);
        }
    }

    /**
     * Returns the message that rel points to, but only when that message is a thumbnail; null
     * otherwise.
     */
    private LordedexMeMessage findThumbnail(LordedexMeMessage mediaMessage) {
        if (mediaMessage == null) {
            return null;
        }
        LordedexMeMessage msg = getStorageService().getMessageById(mediaMessage.getRel());
        if (msg != null && msg.isThumbnailMessage()) {
            return msg;
        }
        return null;
    }

    /**
     * Unlike sendFile, the size here is read from the picked path. Personal messages are stored
     * and shown but not uploaded.
     */
    @Override
    public void sendAudioFile(LordedexMeMessage lordedexMeMessage) {
        lordedexMeMessage.setFrom(getUsername());
        try {
            String sentPath = lordedexMeMessage.getFilePath();

            // Type 4 is written to a temp audio file named msgId + file name first.
            if (lordedexMeMessage.getMsgTypeOrdinal() == 4) {
                String fullFileName = lordedexMeMessage.getMsgId() + lordedexMeMessage.getFileName();
                LordedexMeFileUtils.writeAudioTemp(fullFileName, true);
            }
            long fileSize = new File(sentPath).length();
            lordedexMeMessage.setFileSize(fileSize);
            lordedexMeMessage.setExtra(sentPath);
            lordedexMeMessage.setFileRemotePath(lordedexMeMessage.getFrom() + "/" + lordedexMeMessage.getMsgId());

            lordedexMeMessage.setPersonal(lordedexMeMessage.getTo().equals(lordedexMeMessage.getFrom()));
            if (getStorageService().getMessageById(lordedexMeMessage.getMsgId()) == null) {
                lordedexMeMessage.setTime(System.currentTimeMillis());
                storeOutgoingMessage(lordedexMeMessage);
            } else {
                getStorageService().updateMessageStatus(lordedexMeMessage);
            }
            addToChat(lordedexMeMessage);
            if (!lordedexMeMessage.isPersonal()) {
                uploadFile(lordedexMeMessage);
                lordedexMeMessage.setStatus(-2);
            }
        } catch (Exception e) {
            fileLoadingFailed(lordedexMeMessage);
            LordedexMeLog.e(TAG, "!!!!!Fail to send file" + e.getMessage());
        }
    }

    /**
     * The size comes straight from the picked file. A missing file gives length 0 and is not an
     * error.
     */
    @Override
    public void sendDocumentFile(LordedexMeMessage lordedexMeMessage) {
        lordedexMeMessage.setFrom(getUsername());
        try {
            String sentPath = lordedexMeMessage.getFilePath();
            long fileSize = new File(lordedexMeMessage.getFilePath()).length();
            lordedexMeMessage.setFileSize(fileSize);

            lordedexMeMessage.setExtra(sentPath);
            lordedexMeMessage.setFileRemotePath(lordedexMeMessage.getFrom() + "/" + lordedexMeMessage.getMsgId());

            lordedexMeMessage.setPersonal(lordedexMeMessage.getFrom().equals(lordedexMeMessage.getTo()));

            if (getStorageService().getMessageById(lordedexMeMessage.getMsgId()) == null) {
                lordedexMeMessage.setTime(System.currentTimeMillis());
                storeOutgoingMessage(lordedexMeMessage);
            } else {
                getStorageService().updateMessageStatus(lordedexMeMessage);
            }

            addToChat(lordedexMeMessage);
            if (!lordedexMeMessage.isPersonal()) {
                lordedexMeMessage.setStatus(-2);
                uploadFile(lordedexMeMessage);
            }
            updateChat(lordedexMeMessage, null);
        } catch (Exception e) {
            fileLoadingFailed(lordedexMeMessage);
            LordedexMeLog.e(TAG, "!!!!!Fail to send file" + e.getMessage());
        }
    }

    /**
     * The uploading status (-2) is saved before the transfer starts, so the stored status is
     * already -2 when the callback runs.
     */
    @Override
    public void uploadFile(final LordedexMeMessage message) {
        updateChat(message, null);
        LordedexMeLog.i(TAG, "Start uploading " + message.getMsgId());
        message.setStatus(-2);
        getStorageService().updateMessageStatus(message);
        LordedexMeMessageFileTransferServiceImpl.upload(message, new UploadEventCallback(message));
    }

    /**
     * Runs once the upload of a thumbnail message finishes: its temp file is removed and the
     * stored row is sent again under the id of the media message it is linked to.
     */
    public void sendMessageAfterSuccessfulUpload(LordedexMeMessage lordedexMeMessage) {
        String path = lordedexMeMessage.getTmpFilePath();
        File f = new File(path);
        if (f.exists()) {
            f.delete();
        }
        String rel = lordedexMeMessage.getRel();
        String id = lordedexMeMessage.getMsgId();
        LordedexMeMessage m = getStorageService().getMessageById(id);
        if (m.isGroup()) {
            m.setBaseType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
        } else {
            m.setBaseType(LordedexMeMessage.MessageBaseType.SINGLE_CHAT);
        }
        // Swap ids: the row's old id moves into rel and the linked id (rel) becomes its msgId, so
        // the packet goes out with the media message's id.
        m.setRel(m.getMsgId());
        m.setMsgId(rel);

        // Chats whose id starts with "pid" are marked delivered right away; all others wait for a
        // delivery reply.
        if (m.getChat().startsWith("pid")) {
            m.setDelivered(true);
        } else {
            m.setDelivered(false);
        }

        m.setStatus(-1);
        // Any type other than THUMB_IMAGE, including THUMB_VIDEO, becomes VIDEO here.
        m.setMsgTypeByInt(m.getMsgType().equals(LordedexMeMessage.MessageType.THUMB_IMAGE) ? LordedexMeMessage.MessageType.IMAGE.ordinal() : LordedexMeMessage.MessageType.VIDEO.ordinal());
        storeOutgoingMessage(m);
        sendMessagePacket(m);
        // Replace the entry in the chat before deleting the old row, so the chat never points at
        // an id missing from storage.
        replaceMessage(id, rel, m.getChat());
        getStorageService().deleteMessage(id, false);
    }

    /**
     * Skipped when there is no sender to confirm to. Send errors are logged and not rethrown.
     */
    @Override
    public void sendDeliveredReply(LordedexMeMessage message) {
        if (message == null || message.getFrom() == null || message.getFrom().isEmpty()) {
            return;
        }
        try {
            LordedexMeLog.i(TAG, "!!!!!DeliveredReply" + message.toConfirmJson());
            LordedexMeWrapper.sendDeliveryMessage(message.toConfirmJson());
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }

    /**
     * The transfer service is started before resending, so pending uploads and downloads can be
     * picked up. Always returns true.
     */
    @Override
    public boolean start() {
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start() : 1");
        this.isStarted = true;
        context.sendBroadcast(new Intent("com.zalrebex.lordedex.Login"));
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_LOGIN_ACTION, new Intent("com.zalrebex.lordedex.Login"));
        LordedexMeMessageFileTransferServiceImpl.start();
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start() : 3");
        startResendingMessages();
        startReworkMessageFiles();
        startResendingPendingLikes();
        LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | start() : 4");
        LordedexMeLog.i(TAG, "Messaging Service started");
        return true;
    }

    /**
     * Repeated calls return true; stopping only clears the started flag.
     */
    @Override
    public synchronized boolean stop() {
        if (!isStarted) {
            return true;
        }
        LordedexMeLog.i(TAG, "MessagingService stopping");
        this.isStarted = false;
        return true;
    }

    @Override
    public void setCurrJid(String jid) {
        LordedexMeLog.i(TAG, "!!!!!Set Current JID=" + jid);
        this.currJid = jid;
    }

    @Override
    public void setShowNotification(boolean isShow) {
        this.mShowNotification = isShow;
    }

    @Override
    public String getCurrJid() {
        return currJid;
    }

    /**
     * The previous current jid becomes the last jid before it is replaced; a null conversation
     * clears the current jid.
     */
    @Override
    public void setCurrChat(LordedexMeConversation conversation) {
        this.lordedexMeConversation = conversation;
        setLastJid(getCurrJid());
        if (conversation == null) {
            setCurrJid(null);
        } else {
            setCurrJid(conversation.getConversationJid());
        }
    }

    @Override
    public LordedexMeConversation getCurrChat() {
        return lordedexMeConversation;
    }

    @Override
    public void setLastJid(String lastJid) {
        this.lastJid = lastJid;
    }

    @Override
    public String getLastJid() {
        return lastJid;
    }

    /**
     * Returns "" when no identity is stored.
     */
    public String getUsername() {
        return getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
    }

    /**
     * Returns false when no message has this id; otherwise returns the transfer service's result.
     */
    @Override
    public boolean cancelUploadProcess(String msgId) {
        LordedexMeMessage conversationMessage = mStorageService.getMessageById(msgId);
        if (conversationMessage != null) {
            return LordedexMeMessageFileTransferServiceImpl.cancel(conversationMessage.getFileTransferId());
        } else {
            return false;
        }
    }

    @Override
    public boolean cancel(int transferId) {
        return LordedexMeMessageFileTransferServiceImpl.cancel(transferId);
    }

    @Override
    public boolean cancel(String msgId) {
        return cancel(mStorageService.getMessageById(msgId));
    }

    /**
     * A null message gives false and nothing is cancelled.
     */
    @Override
    public boolean cancel(LordedexMeMessage lordedexMeMessage) {
        boolean result = false;
        if (lordedexMeMessage != null) {
            result = cancel(lordedexMeMessage.getFileTransferId());
        } else {
            LordedexMeLog.d(TAG, " _TAG_AWS_TAG_ _lordedexMeMessage is NULL cancel().result = false");
        }
        return result;
    }

    @Override
    public boolean pause(int transferId) {
        return LordedexMeMessageFileTransferServiceImpl.pause(transferId);
    }

    @Override
    public boolean pause(String msgId) {
        return pause(mStorageService.getMessageById(msgId));
    }

    /**
     * A null message gives false and nothing is paused.
     */
    @Override
    public boolean pause(LordedexMeMessage lordedexMeMessage) {
        boolean result = false;
        if (lordedexMeMessage != null) {
            result = pause(lordedexMeMessage.getFileTransferId());
        } else {
            LordedexMeLog.d(TAG, " _TAG_AWS_TAG_ _lordedexMeMessage is NULL cancel().result = false");
        }
        return result;
    }

    /**
     * Transfer types other than UPLOAD and DOWNLOAD are ignored.
     */
    @Override
    public void resume(int transferId, TransferType transferType, boolean isSingleChat, final AwsEventCallback mAwsEventCallback) {
        switch (transferType) {
            case UPLOAD:
                LordedexMeMessageFileTransferServiceImpl.resumeUpload(transferId, mAwsEventCallback);
                break;
            case DOWNLOAD:
                LordedexMeMessageFileTransferServiceImpl.resumeDownload(transferId, isSingleChat, mAwsEventCallback);
                break;
            default:
                break;
        }
    }

    @Override
    public void resume(String msgId) {
        resume(mStorageService.getMessageById(msgId));
    }

    /**
     * Any status other than -2 or -3 leaves the type as ANY and the callback null, so the call
     * below does nothing.
     */
    @Override
    public void resume(LordedexMeMessage lordedexMeMessage) {
        if (lordedexMeMessage != null) {
            AwsEventCallback mAwsEventCallback = null;
            TransferType transferType = TransferType.ANY;
            // -2: uploading, -3: downloading
            if (lordedexMeMessage.getMsgStatus() == -2) {
                mAwsEventCallback = new UploadEventCallback(lordedexMeMessage);
                transferType = TransferType.UPLOAD;
            } else if (lordedexMeMessage.getMsgStatus() == -3) {
                mAwsEventCallback = new DownloadEventCallback(lordedexMeMessage);
                transferType = TransferType.DOWNLOAD;
            }

            // The download resume needs to know whether the chat is single or group.
            boolean isSingleChat = !lordedexMeMessage.isGroup();

            resume(lordedexMeMessage.getFileTransferId(), transferType, isSingleChat, mAwsEventCallback);
        } else {
            LordedexMeLog.e(TAG, " _TAG_AWS_TAG_ _lordedexMeMessage is NULL resume");
        }
    }

    @Override
    public ChannelSearchResult getChannelSearchResult() {
        return channelSearchResult;
    }

    @Override
    public ChannelSearchTopResult getTopChannelSearchResult() {
        return channelSearchTopResult;
    }

    private void sendCompleteGetMembers() {
        Intent localIntent = new Intent("com.zalrebex.lordedex.SEND_COMPLETE_GET_MEMBERS");
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_COMPLETE_GET_MEMBERS, localIntent);
    }

    private void sendKikMemberBroadcast(String jid) {
        Intent localIntent = new Intent("com.zalrebex.lordedex.SEND_KIK_MEMBER_BROADCAST");
        localIntent.putExtra("com.zalrebex.lordedex.SEND_KIK_MEMBER_ROOM_ID", jid);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_KIK_MEMBER_BROADCAST, localIntent);
    }

    private void sendRevokeAdminBroadcast(String jid) {
        Intent localIntent = new Intent("com.zalrebex.lordedex.SEND_REVOKE_ADMIN_BROADCAST");
        localIntent.putExtra("com.zalrebex.lordedex.SEND_REVOKE_ADMIN_ROOM_ID", jid);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_REVOKE_ADMIN_BROADCAST, localIntent);
    }

    @Override
    public ChannelMembersObject getChannelMembersObject() {
        return channelMembersObject;
    }

    public void setChannelMembersObject(ChannelMembersObject channelMembersObject) {
        this.channelMembersObject = channelMembersObject;
    }

    @Override
    public ChannelInfoObject getChannelInfoObject() {
        return channelInfoObject;
    }

    public void setChannelInfoObject(ChannelInfoObject channelInfoObject) {
        this.channelInfoObject = channelInfoObject;
    }

    private void downloadFileMessage(LordedexMeMessage lordedexMeMessage) {
        LordedexMeMessageFileTransferServiceImpl.download(lordedexMeMessage, new DownloadEventCallback(lordedexMeMessage));
    }

    public void getBucketAndKey(LordedexMeMessage msg, ILordedexMeFileTransferService.BucketKeyListener callback) {
        LordedexMeMessageFileTransferServiceImpl.getBucketAndKey(msg, callback);
    }

    /**
     * The given callback is wrapped by the download callback.
     */
    private void downloadFileMessage(LordedexMeMessage lordedexMeMessage, AwsEventCallback mAwsEventCallback) {
        LordedexMeMessageFileTransferServiceImpl.download(lordedexMeMessage, new DownloadEventCallback(lordedexMeMessage, mAwsEventCallback));
    }

    private void downloadFileMessageURL(LordedexMeMessage lordedexMeMessage) {
        LordedexMeMessageFileTransferServiceImpl.downloadURL(lordedexMeMessage);
    }

    /**
     * Looks up the transfer by the message's transfer id, so the message must not be null.
     */
    @Override
    public void registerAwsCallback(LordedexMeMessage lordedexMeMessage, AwsEventCallback mAwsEventCallback) {
        LordedexMeMessageFileTransferServiceImpl.registerAwsCallback(lordedexMeMessage.getFileTransferId(), mAwsEventCallback);
    }
}
