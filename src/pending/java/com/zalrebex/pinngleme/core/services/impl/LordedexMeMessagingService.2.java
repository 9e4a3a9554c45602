package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import com.zalrebex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.media.NativeGLRenders;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.sms.CallInfoItemFromConfCall;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.model.sms.ConferenceModel;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMePrivateConversation;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {
    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();
    private Context context = LordedexMeApplication.getContext();
    private boolean mShowNotification = false;
    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();
    private ConferenceModel canJoinConference;
    private ObjectMapper objMapper = null;

    private void createAndStoreMessage(String originalFrom, LordedexMeMessage message, boolean isOutgoing) {
        LordedexMeLog.i("Engine", "createAndStoreMessage | originalFrom: " + originalFrom + " | " + message + " | " + isOutgoing);
        LordedexMeMessage deliveredReply = new LordedexMeMessage();
        deliveredReply.setMsgId(message.getMsgId());
        deliveredReply.setFrom(originalFrom);
        sendDeliveredReply(deliveredReply);
        if (message.getMsgType() != LordedexMeMessage.MessageType.THUMB_VIDEO
                && message.getMsgType() != LordedexMeMessage.MessageType.THUMB_IMAGE) {
            if (message.getMsgType() == null) {
                message.setMsgInfo("");
                message.setMsgType(LordedexMeMessage.MessageType.TXT.toString());
                message.setMsg("This message not supported :(");
            }
            if (message.getMsgType().equals(LordedexMeMessage.MessageType.FAKE)) {
                deliveredReply.setMsgType("FAKE");
            }
            if (message.getMsgType().equals(LordedexMeMessage.MessageType.FAKE)) {
                return;
            }
            LordedexMeMessage.MessageType msgType = message.getMsgType();
            LordedexMeMessage.MessageType type = LordedexMeMessage.MessageType.ROOM_CALL_END;
            LordedexMeContact contact = null;
            // conference call control messages
            if (msgType == type) {
                if (!callEndOfConference(message)) {
                    return;
                }
            } else {
                if (message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_CURRENT_MEMBERS) {
                    currentMembersOfConference(message);
                    return;
                }
                if (message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_DECLINE) {
                    declineConference(message);
                    return;
                }
                if (message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_JOIN) {
                    if (!joinToConference(message)) {
                        return;
                    }
                } else if (message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_LEAVE) {
                    if (!leaveFromConference(message)) {
                        return;
                    }
                } else if (message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_VIDEO) {
                    LordedexMeLog.d(TAG, "!!!!!MessageEvent from server ROOM_CALL_VIDEO " + message.getMsgInfo());
                    try {
                        CallInfoItemFromConfCall info = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>(){});
                        String fromJid = message.getFrom() != null && message.getFrom().contains("/")
                                ? message.getFrom().split("/")[0] : message.getFrom();
                        ConfMemberItem memberItem = new ConfMemberItem(info.getCallId(), info.getRoomName(),
                                Integer.valueOf(info.getvStreamId()), fromJid, info.getVideoOn());
                        LordedexMeLog.e(TAG, " ROOM_CALL_VIDEO_GSONUS " + new Gson().toJson(memberItem) + " : " + new Gson().toJson(memberItem));
                        setConfMemberList(memberItem);
                        NativeGL20RendererYUV renderer = NativeGLRenders.getInstance().getmRenderer(info.getvStreamId());
                        if (renderer != null && memberItem.getVideoOn() <= 0) {
                            renderer.setAvatarVisible(false);
                            renderer.setCheckAvatarVisibility(null);
                        }
                        sendUpdateUiBroadcast(info.getvStreamId(), true, message.getFrom(), memberItem);
                    } catch (Exception e) {
                        LordedexMeLog.e(TAG, " ROOM_CALL_VIDEO " + e.getLocalizedMessage());
                    }
                    return;
                }
            }
            String numberFromJid = LordedexMeEngineUtils.getNumberFromJid(message.getFrom());
            int alreadyStored;
            if (getStorageService().getMessageById(message.getMsgId()) != null) {
                alreadyStored = 1;
            } else {
                alreadyStored = 0;
            }
            if (alreadyStored != 0) {
                return;
            }
            if (!isOutgoing) {
                message.setIncoming(true);
            }
            if (!TextUtils.isEmpty(message.getFrom()) && message.getFrom().contains(getUsername())
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_ADD_MEMBER)
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_ADD_ADMIN)
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_KICK_MEMBER)
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.CHANGE_ROOM_AVATAR)
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.JOIN_ROOM)
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_CALL_JOIN)) {
                setGroupMember(message);
                return;
            }
            boolean isNotification;
            if (LordedexMeApplication.isDeviceScreenOn() && !LordedexMeEngine.getInstance().isBackGroundMode()
                    && !mShowNotification && !LordedexMeAVSession.hasActiveSession()) {
                isNotification = false;
            } else {
                isNotification = true;
            }
            if (!isNotification && !TextUtils.isEmpty(message.getChat())) {
                isNotification = !message.getChat().equals(getCurrJid());
            }
            if (message.isFileMessage()) {
                message.setExtra(numberFromJid + "/" + message.getMsgId());
            }
            LordedexMeLog.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!isNotification=" + isNotification);
            message.setUnread(isNotification);
            if (message.getFrom().contains(getUsername())
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_CALL_JOIN)
                    && message.getMsg().equals(message.getMsgInfo())) {
                setGroupOwner(message.getMsg(), message.getFrom());
                return;
            }
            boolean isGroup = LordedexMeMessage.MessageBaseType.GROUP_CHAT.equals(message.getBaseType());
            boolean fromSelf;
            if (isGroup) {
                message.getFrom();
                String chat = message.getChat();
                fromSelf = message.getFrom().contains(getUsername());
                LordedexMeConversation conversationItemByChat = mStorageService.getConversationItemByChat(chat);
                if (fromSelf && message.getMsgTypeOrdinal() == 9 && conversationItemByChat == null) {
                    return;
                }
            } else {
                fromSelf = false;
            }
            message.setGroup(isGroup);
            if (isGroup && fromSelf && message.getMsgType() != LordedexMeMessage.MessageType.ROOM_CALL_JOIN) {
                return;
            }
            // edit or delete of an earlier message
            if (message.getRel() != null && (message.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG)
                    || message.getMsgType().equals(LordedexMeMessage.MessageType.DELETE_MSG))) {
                LordedexMeMessage messageById = getStorageService().getMessageById(message.getRel());
                if (messageById == null) {
                    return;
                }
                LordedexMeConversation conversationItemByChat = getStorageService()
                        .getConversationItemByChat(messageById.getChat());
                if (conversationItemByChat == null) {
                    return;
                }
                if (message.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG)) {
                    messageById.setEdited(true);
                    messageById.setMsg(message.getMsg());
                    getStorageService().updateMessage(messageById);
                    getStorageService().updateEditedMessageLikes(messageById);
                    sendEditOrDeleteBroadcast(message.getRel(), false);
                    updateChat(messageById, null, true);
                } else {
                    if (LordedexMeMessage.MessageType.DELETED_MSG.equals(messageById.getMsgType())) {
                        return;
                    }
                    messageById.setMsgTypeByInt(24);
                    messageById.setMsgInfo(message.getMsgInfo());
                    messageById.setMsg("");
                    getStorageService().deleteLikeByMsgId(messageById.getMsgId());
                    getStorageService().updateMessage(messageById);
                    sendEditOrDeleteBroadcast(message.getRel(), true);
                    updateChat(messageById, null);
                }
                LordedexMeMessage lastMessage = getStorageService()
                        .getLastMessage(conversationItemByChat.getConversationJid());
                if (lastMessage != null && lastMessage.getMsgId().equals(message.getRel())) {
                    updateChat(lastMessage, null);
                }
                return;
            }
            LordedexMeConversation conversation;
            if (message.getSid() == 1) {
                String privateChat = LordedexMeEngineUtils.getNumberFromJid(message.getFrom()) + "/sid/" + message.getPid();
                message.setChat(privateChat);
                isNotification = !message.getChat().equals(getCurrJid());
                String channelNameByPid = getStorageService().getChannelNameByPid(message.getPid());
                LordedexMePrivateConversation privateConversation = new LordedexMePrivateConversation(privateChat, message.getPid(),
                        message.getFrom(), channelNameByPid);
                message.setUnread(isNotification);
                conversation = storeIncomingPrivateMsg(message, privateConversation);
                if (conversation != null) {
                    conversation.setDisplayNumber(message.getFrom());
                    conversation.setDisplayName(channelNameByPid);
                }
            } else {
                conversation = storeIncomingMessage(message);
            }
            if (conversation == null) {
                LordedexMeLog.e(TAG, "ERROR zc=null beacause msgId is null in some message !!!!!!!!!!!!!"
                        + Thread.currentThread().getStackTrace()[0].getLineNumber());
            }
            Mute mute = LordedexMeEngine.getInstance().getLordedexMeMuteService().getMute(conversation);
            if (mute != null && mute.isMuted()) {
                isNotification = false;
            }
            LordedexMeMessage processedMessage = processGroupMessage(message, false);
            MsgNotification notification = new MsgNotification();
            String displayNumber;
            if (processedMessage.getFrom().contains("15550100000")) {
                displayNumber = "Lordedex";
            } else {
                displayNumber = LordedexMeEngineUtils.getNumberFromJidWithPlus(processedMessage.getFrom());
            }
            if (getContactService() != null) {
                contact = getContactService().getContactByNumber(displayNumber);
            }
            LordedexMeLog.d("createAndStoreMessage", "type : " + processedMessage.getMsgType() + " | pid : "
                    + processedMessage.getPid() + " | from : " + processedMessage.getFrom());
            if (processedMessage.getBaseType() != LordedexMeMessage.MessageBaseType.GROUP_CHAT
                    && processedMessage.getBaseType() != LordedexMeMessage.MessageBaseType.PUBLIC_CHANEL) {
                if (processedMessage.getBaseType() == LordedexMeMessage.MessageBaseType.SYSTEM_SERVICE) {
                    notification.setGroup(false);
                    notification.setJid(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME);
                    notification.setDisplayNumber("15550100000");
                } else {
                    notification.setGroup(false);
                    notification.setJid(processedMessage.getFrom());
                    if (LordedexMeStringUtils.parseLong(displayNumber, -1L) == -1L) {
                        notification.setDisplayName(displayNumber);
                    } else {
                        notification.setDisplayName(contact == null ? displayNumber : contact.getName());
                    }
                    notification.setDisplayNumber(displayNumber);
                }
            } else {
                LordedexMeConversation conversationItemByChat = getStorageService()
                        .getConversationItemByChat(processedMessage.getChat());
                if (conversationItemByChat != null) {
                    LordedexMeLog.d("createAndStoreMessage", "if group|channel name : " + conversationItemByChat.getDisplayName()
                            + " | jid : " + conversationItemByChat.getConversationJid() + " | number : "
                            + conversationItemByChat.getDisplayNumber());
                }
                notification.setGroup(true);
                if (conversationItemByChat != null) {
                    if (conversationItemByChat.isChannel()) {
                        displayNumber = conversationItemByChat.getDisplayName();
                        notification.setDisplayName(conversationItemByChat.getDisplayName());
                        notification.setJid(conversationItemByChat.getConversationJid());
                        notification.setDisplayNumber(conversationItemByChat.getDisplayNumber());
                    } else {
                        notification.setDisplayName(conversationItemByChat.getDisplayName());
                        notification.setJid(conversationItemByChat.getConversationJid());
                        notification.setDisplayNumber(conversationItemByChat.getDisplayNumber());
                    }
                } else {
                    notification.setDisplayName("");
                    notification.setJid("");
                    notification.setDisplayNumber("");
                }
            }
            if (LordedexMeEngineUtils.isPrivateConversation(processedMessage.getChat())) {
                String pidFromSid = LordedexMeEngineUtils.getPidFromSid(processedMessage.getChat());
                LordedexMeConversation conversationItemByChat = getStorageService().getConversationItemByChat(pidFromSid);
                if (!pidFromSid.contains(getUsername())) {
                    if (conversationItemByChat != null) {
                        displayNumber = conversationItemByChat.getDisplayName();
                        notification.setDisplayName(displayNumber);
                        notification.setJid(conversation.getConversationJid());
                    }
                } else {
                    notification.setJid(conversation.getConversationJid());
                }
            }
            if (processedMessage.getBaseType() != LordedexMeMessage.MessageBaseType.SYSTEM_SERVICE) {
                notification.setDisplayNumber(displayNumber);
            }
            notification.setMessage(processedMessage.getMsg());
            // notification text by message type ordinal
            if (processedMessage.getMsgTypeOrdinal() == 3) {
                notification.setMessage(context.getString(R.string.send_location_message));
            } else if (processedMessage.getMsgTypeOrdinal() == 1) {
                notification.setMessage(context.getString(R.string.send_image_message));
            } else if (processedMessage.getMsgTypeOrdinal() == 19) {
                notification.setMessage(context.getString(R.string.send_image_message));
            } else if (processedMessage.getMsgTypeOrdinal() == 2) {
                notification.setMessage(context.getString(R.string.send_video_message));
            } else if (processedMessage.getMsgTypeOrdinal() == 20) {
                notification.setMessage(context.getString(R.string.send_video_message));
            } else if (processedMessage.getMsgTypeOrdinal() == 39) {
                notification.setMessage(context.getString(R.string.send_stream_file_message));
            } else if (processedMessage.getMsgTypeOrdinal() == 4) {
                notification.setMessage(context.getString(R.string.send_audio_message));
            } else if (processedMessage.getMsgTypeOrdinal() == 5) {
                notification.setMessage(context.getString(R.string.send_sticker));
            } else {
                notification.setMessage(processedMessage.getMsg());
            }
            if (processedMessage.getMsgTypeOrdinal() == 3) {
                Runnable runnable = () -> {
                    getStorageService().saveLocationImage(processedMessage);
                    receivedMessage(processedMessage, false);
                };
                LordedexMeApplication.getInstance().getMainExecutor().execute(runnable);
            } else if (processedMessage.isThumbnailMessage()) {
                if (getStorageService().getMessageById(processedMessage.getRel()) != null) {
                    getStorageService().deleteMessage(processedMessage.getMsgId(), false);
                    return;
                }
                processedMessage.createThumbnailFromBase64(processedMessage.getMsgInfo());
                receivedMessage(processedMessage, false);
            } else if (processedMessage.isFileMessage()) {
                LordedexMeMessage fileMessage = new LordedexMeMessage();
                fileMessage.setFrom(processedMessage.getFrom());
                fileMessage.setTo(processedMessage.getTo());
                fileMessage.setMsgId(processedMessage.getMsgId());
                fileMessage.setRel(processedMessage.getRel());
                fileMessage.setChat(processedMessage.getChat());
                fileMessage.setIncoming(processedMessage.isIncoming());
                fileMessage.setTime(processedMessage.getTime());
                fileMessage.setMsg(processedMessage.getMsg());
                fileMessage.setMsgTypeByInt(processedMessage.getMsgTypeOrdinal());
                fileMessage.setMsgInfo(processedMessage.getMsgInfo());
                fileMessage.setFileSize(processedMessage.getFileSize());
                fileMessage.setStatus(-3);
                fileMessage.setUnread(processedMessage.isUnread());
                fileMessage.setExtra(processedMessage.getExtra());
                fileMessage.setPreviewBase64SystemMessage(processedMessage.getPreviewBase64SystemMessage());
                fileMessage.setOriginFilePath(processedMessage.getOriginFilePath());
                if (processedMessage.getBaseType() == LordedexMeMessage.MessageBaseType.SYSTEM_SERVICE) {
                    fileMessage.setBaseType(LordedexMeMessage.MessageBaseType.SYSTEM_SERVICE);
                }
                Boolean hasThumbnail = false;
                LordedexMeMessage thumbnail = findThumbnail(fileMessage);
                if (thumbnail != null) {
                    hasThumbnail = true;
                    getStorageService().deleteMessage(thumbnail.getMsgId(), false);
                    isNotification = false;
                }
                switch (fileMessage.getMsgType()) {
                    case IMAGE:
                    case VIDEO:
                    case STREAM_FILE:
                        if (!hasThumbnail) {
                            if (fileMessage.getBaseType() != LordedexMeMessage.MessageBaseType.SYSTEM_SERVICE) {
                                fileMessage.createThumbnailFromBase64(processedMessage.getMsgInfo());
                                break;
                            }
                            fileMessage.createThumbnailFromBase64(processedMessage.getPreviewBase64SystemMessage());
                        }
                        break;
                    default:
                        break;
                }
                getStorageService().updateMessageStatus(fileMessage);
                if (LordedexMeConstants.IS_AUTOSAVE_ENABLED_FORCHANNEL) {
                    if (!fileMessage.getChat().startsWith("pid")) {
                        LordedexMeLog.i(TAG, "!!!!!Network type"
                                + LordedexMeEngine.getInstance().getNetworkService().getActiveNetworkType());
                        if (fileMessage.getMsgType().equals(LordedexMeMessage.MessageType.VIDEO)
                                && (LordedexMeEngine.getInstance().getNetworkService().getActiveNetworkType() == 0
                                || fileMessage.getFileSize() > 20000000L)) {
                            fileLoadingFailed(fileMessage);
                            LordedexMeLog.e(TAG, "!!!!!Fail to download file");
                        } else {
                            downloadFile(fileMessage);
                        }
                    } else {
                        getStorageService().updateMessageStatus(fileMessage);
                    }
                    if (fileMessage.getMsgType().equals(LordedexMeMessage.MessageType.VIDEO)
                            && (LordedexMeEngine.getInstance().getNetworkService().getActiveNetworkType() == 0
                            || fileMessage.getFileSize() > 20000000L)) {
                        fileLoadingFailed(fileMessage);
                        LordedexMeLog.e(TAG, "!!!!!Fail to download file");
                    } else {
                        downloadFile(fileMessage);
                    }
                }
                if (!hasThumbnail) {
                    receivedMessage(fileMessage, false);
                } else {
                    replaceMessage(thumbnail, fileMessage);
                }
            } else {
                receivedMessage(processedMessage, false);
            }
            LordedexMeLog.i("MessageType___", processedMessage.getMsg() + " __ " + processedMessage.getMsgType());
            if (isNotification && alreadyStored == 0) {
                LordedexMeLog.i("Engine", "LordedexMeMessagingService: isNotification");
                Intent intent = new Intent("com.zalrebex.lordedex.XMPP_NOTIFICATION_UNREAD_MSG");
                intent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, notification);
                LordedexMeLog.d(TAG, "createAndStoreMessage, save msgId = " + processedMessage.getMsgId());
                intent.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE", processedMessage.getMsgId());
                context.sendBroadcast(intent);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.XMPP_NOTIFICATION_UNREAD_MSG, intent);
                context.sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenTabSms.badge"));
                sendNotificationBroadcast(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE,
                        "com.zalrebex.lordedex.ScreenTabSms.badge", String.valueOf(processedMessage.getChat()));
            }
        }
    }

    private LordedexMeConversation storeIncomingPrivateMsg(LordedexMeMessage message, LordedexMePrivateConversation conversation) {
        if (message.getMsgId() != null && !TextUtils.equals("DECLINE", message.getMsg())) {
            message.setTo(getUsername());
            return getStorageService().addPrivateConversation(message, conversation);
        }
        return null;
    }

    private void declineConference(LordedexMeMessage message){
        try{
            CallInfoItemFromConfCall info = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>(){});
            if (info != null){
                removeMemberFromJoinedMembersList(message.getFrom());
                addLiveMembersList(message.getFrom());
                canJoinConference = new ConferenceModel(info.getRoomName(),info.getCallId(), true);
            }
            LordedexMeLog.e("ROOM_CALL_SEND_SEEN_BUG ", message.getMsgType() + " ROOM_CALL_DECLINE  " + message.getMsgId() + " __ ");
            LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_DECLINE", message.getMsgInfo());
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
