package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.CallInfoItemFromConfCall;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.model.sms.ConferenceModel;
import com.zalrebex.pinngleme.core.model.sms.InstantMessage;
import com.zalrebex.pinngleme.core.model.sms.JoinedNumberAndId;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.info.MessageStatusInfo;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Handles conference call events, message seen and delivered states, file downloads and outgoing
 * message bytes. Most events go out twice: as an Intent limited to this app's package and as a
 * NotificationCenter post.
 */
public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {
	private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();
	private ObjectMapper objMapper = null;
 	private Set<String> joinedMembersList = new HashSet<String>();
    private ConferenceModel canJoinConference;
    private Context context = LordedexMeApplication.getContext();
    private LordedexMeConversation lordedexMeConversation;
    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();


    /**
     * Parses msgInfo into the call details and marks the room as joinable. It then registers every
     * other member and the sender. It returns false only when the message has an empty recipient.
     * A parse or number error is printed and the method still returns true.
     */
    private Boolean joinToConference(LordedexMeMessage message) {
        try {
            CallInfoItemFromConfCall call = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>() {
            });

            if (call != null) {
                canJoinConference = new ConferenceModel(call.getRoomName(), call.getCallId(), true);

                String from;
                // The sender may arrive as "user/resource", and only the part before the first "/"
                // is kept, so "alice/phone" becomes "alice". A null sender stays null.
                if (message.getFrom() != null && message.getFrom().contains("/")) {
                    from = message.getFrom().split("/")[0];
                } else {
                    from = message.getFrom();
                }

                for (JoinedNumberAndId id : call.getMembersIds()) {
                    // A member whose number contains the local username is skipped, so the local
                    // user is never added as a remote member.
                    if (!id.getNumber().contains(getUsername())) {
                        // An item already stored for this room and member id is reused, so its
                        // state is kept. A new item is built only when none exists.
                        ConfMemberItem newConfMemberItem = getConfMemberByMemberId(call.getRoomName(), id.getId());
                        if (newConfMemberItem == null) {
                            newConfMemberItem = new ConfMemberItem(call.getCallId(), call.getRoomName(), id.getId(), id.getNumber(), call.getVideoOn());
                        }
                        setConfMemberList(newConfMemberItem);
                        this.sendUpdateUiBroadcast(call.getvStreamId(), true, from, newConfMemberItem);
                    }
                }

                // Integer.valueOf throws NumberFormatException on a non-numeric stream id. That
                // exception is caught below after the other members were already added.
                ConfMemberItem confMemberItem = new ConfMemberItem(call.getCallId(), call.getRoomName(), Integer.valueOf(call.getvStreamId()), from, call.getVideoOn());
                setConfMemberList(confMemberItem);

                // No UI update is sent when the join event is the local user's own.
                if (from != null && !from.equals(getUsername())) {
                    this.sendUpdateUiBroadcast(call.getvStreamId(), true, from, confMemberItem);
                }
                if (getConfMemberList(call.getRoomName()).size() == 0) {
                    message.getFrom().contains(getUsername());
                }

                // This check runs after all member lists were already updated. The false result
                // therefore does not undo them.
                if (!message.getTo().isEmpty()) {
                    this.addMemberJoinedMembersList(message.getFrom());
                } else {
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Returns true when the ended call is the active session, which is then hung up. It returns
     * false when it is not the active session. Both paths clear the member lists and broadcast the
     * end. A parse failure returns true.
     */
    private Boolean callEndOfConference(LordedexMeMessage message) {
        LordedexMeLog.e("ROOM_CALL_SEND_SEEN_BUG ", message.getMsgType() + " ROOM_CALL_END  " + message.getMsgId() + " __ ");
        try {
            CallInfoItemFromConfCall call = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>() {
            });

            if (call != null) {
                removeItem(call.getRoomName());
                LordedexMeRecent lordedexMeRecent = getStorageService().getRecentItemBySessionId(call.getCallId());
                if (lordedexMeRecent != null) {
                    lordedexMeRecent.setConfCallEndStatus(true);
                    getStorageService().updateRecent(lordedexMeRecent);
                }
                // A single-chat end event is re-addressed to the room and turned into a group chat
                // message. The caller sees these changes on the same message object.
                switch (message.getBaseType()) {
                    case SINGLE_CHAT:
                        message.setFrom(call.getRoomName());
                        message.setBaseType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
                        break;
                }

                // This replaces the earlier joinable model for the room, so the room is no longer
                // joinable.
                canJoinConference = new ConferenceModel(call.getRoomName(), call.getCallId(), false);

                // Every link in the chain is null-checked because there may be no active session
                // or session id. The call is hung up only when the ids match.
                if (LordedexMeAVSession.getActiveSession() != null && LordedexMeAVSession.getActiveSession().getSession() != null && LordedexMeAVSession.getActiveSession().getSession().getId() != null && LordedexMeAVSession.getActiveSession().getSession().getId().equals(call.getCallId())) {
                    if (LordedexMeAVSession.getActiveSession() != null) {
                        LordedexMeLog.i("HANG_UP_CALL_LOG", "createAndStoreMessage ");
                        LordedexMeAVSession.getActiveSession().hangUpCall();
                    }
                    this.clearJoinedMemberlist();
                    this.clearLiveMemberlist();
                    this.sendEndCallBroadcast(call.getCallId());
                    LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_END", "Call Id", call.getCallId(), "Room Name", call.getRoomName());
                } else {
                    this.clearJoinedMemberlist();
                    this.clearLiveMemberlist();
                    this.sendEndCallBroadcast(call.getCallId());
                    LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_END", "Call Id", call.getCallId(), "Room Name", call.getRoomName());
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }


    /**
     * Replaces the joined members with the list carried in the message. On a parse failure it
     * returns before the log line is written.
     */
    private void currentMembersOfConference(LordedexMeMessage message) {
        try {
            CallInfoItemFromConfCall call = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>() {
            });

            if (call != null) {
                setJoinedMembersList(call.getJoinedMemberList());
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_CURRENT_MEMBERS", message.getMsgInfo(), "Now Joined Members", Arrays.toString(joinedMembersList.toArray()));
    }

    /**
     * Returns false when another call is the active session, so events for other calls change
     * nothing. In every other case it returns true, including after a parse failure.
     */
    private Boolean leaveFromConference(LordedexMeMessage message) {
        try {
            CallInfoItemFromConfCall call = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>() {
            });

            if (LordedexMeAVSession.getActiveSession().getSession() != null && LordedexMeAVSession.getActiveSession().getSession().getId() != null && !LordedexMeAVSession.getActiveSession().getSession().getId().equals(call.getCallId())) {
                LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_LEAVE Non right case", message.getMsgInfo());
                return false;
            }

            if (call != null) {
                // When the leaving member is the local user, all member lists are cleared first. A
                // startsWith match also covers the "user/resource" form. The per-member removal
                // below still runs afterwards.
                if (message.getFrom().startsWith(getUsername())) {
                    LordedexMeLog.e("clearMembersLIst_", getUsername() + " __ " + message.getFrom());
                    this.clearMembersLIst();
                }
                this.removeMemberFromJoinedMembersList(message.getFrom());
                this.addLiveMembersList(message.getFrom());
                removeItem(call.getRoomName(), message.getFrom());

                // Integer.valueOf throws on a non-numeric stream id. In that case the lists are
                // already updated, but the UI broadcast below is skipped.
                ConfMemberItem confMemberItem = new ConfMemberItem(call.getCallId(), call.getRoomName(), Integer.valueOf(call.getvStreamId()), message.getFrom(), call.getVideoOn());
                this.sendUpdateUiBroadcast(call.getvStreamId(), false, message.getFrom(), confMemberItem);
                LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_LEAVE", message.getFrom());
            }
            LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_LEAVE", message.getMsgInfo());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * The Intent is limited to this package through setPackage, so only this app receives the
     * broadcast.
     */
    private void sendCompleteBroadcast() {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_COMPLETE_BROADCAST");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_COMPLETE_BROADCAST, new Intent("com.zalrebex.lordedex.SEND_COMPLETE_BROADCAST"));
    }

    private void sendJoinBroadcast(String jid, boolean isFinished) {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_JOIN_BROADCAST");
        intent.putExtra("com.zalrebex.lordedex.FINISH_ACTIVITY", isFinished);
        intent.putExtra("com.zalrebex.lordedex.SEND_JOIN_CHANNEL_ID", jid);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_JOIN_BROADCAST, intent);
    }

    /**
     * Uses the same action as the join broadcast. Receivers tell the two apart by the
     * SEND_NO_MESSAGES_CHANNEL_ID extra.
     */
    private void sendNoMessagesBroadcast(String jid, boolean isFinished) {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_JOIN_BROADCAST");
        intent.putExtra("com.zalrebex.lordedex.FINISH_ACTIVITY", isFinished);
        intent.putExtra("com.zalrebex.lordedex.SEND_NO_MESSAGES_CHANNEL_ID", true);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_JOIN_BROADCAST, intent);
    }

    private void updateChannelInfoInStorage(ChannelInfoObject item) {
        LordedexMeGroup group = getStorageService().getGroupByUid(item.getRoomName());
        if (group != null) {
            group.setChanelWebsite(item.getPrivate_link());
            // Long.parseLong throws NumberFormatException on a null or non-numeric count. Nothing
            // here catches it, so the group is left unsaved and the exception reaches the caller.
            group.setChanelFollowersCount(Long.parseLong(item.getCount()));
            group.setFiledName(item.getSubject());
            group.setChanelDescription(item.getDescription());
            getStorageService().updatetGroupTable(group);
        }
    }

    private void sendChannelInfoBroadcast(ChannelInfoObject item) {
        this.sendNotificationBroadcast(NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST, "com.zalrebex.lordedex.SEND_CHANNEL_INFO_BROADCAST", null);
    }

    /**
     * Does nothing when the SHOW_SEEN setting is off (it defaults to true). It also does nothing
     * when the message is unknown or already seen.
     */
    private void setMessageSeen(InstantMessage item) {
        if (!getStorageService().getBooleanSetting("SHOW_SEEN", true)) {
            return;
        }
        LordedexMeMessage message = getStorageService().getMessageById(item.getMsgId());
        if (message == null || message.isSeen()) {
            return;
        }

        // For groups, each member's receipt is stored as status 3. The row is inserted when
        // missing and updated only when not already 3, so repeated events write nothing. The local
        // user's own echo is skipped.
        if (message.isGroup() && item.getFrom() != null) {
            String from = item.getFrom().split("/")[0];
            if (!getUsername().equals(from)) {
                MessageStatusInfo info = getStorageService().getMsgStatusInfoByMsgIdAndUserId(message.getMsgId(), from);
                if (info != null) {
                    boolean isUpdate = info.getMsgStatus() == 3 ? false : true;
                    if (isUpdate) {
                        getStorageService().update(new MessageStatusInfo(message.getMsgId(), message.getChat(), from, 3, System.currentTimeMillis()));
                    }
                } else {
                    getStorageService().insert(new MessageStatusInfo(message.getMsgId(), message.getChat(), from, 3, System.currentTimeMillis()));
                }
            }
        }

        if (message.isSeen()) {
            return;
        }
        getStorageService().setMessageSeen(message.getFrom(), message.getMsgId());

        Intent intent = new Intent("com.zalrebex.lordedex.INST_SEEN");
        intent.setPackage(context.getPackageName());
        intent.putExtra("jid", message.getChat());
        intent.putExtra("msgId", message.getMsgId());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.INST_SEEN, intent);
    }

    /**
     * Updates only messages that are already stored, and only when both the sender and the message
     * id are present. It follows the same SHOW_SEEN setting as setMessageSeen.
     */
    private void setMessageSeenDelivered(InstantMessage item) {
        if (!getStorageService().getBooleanSetting("SHOW_SEEN", true)) {
            return;
        }

        LordedexMeMessage message = getStorageService().getMessageById(item.getMsgId());
        if (message == null) {
            return;
        }
        String jids = item.getFrom();
        String msgid = item.getMsgId();
        if (jids != null && msgid != null)
            getStorageService().setMessageSeenDelivered(jids, msgid);
    }

    /**
     * Runs on a new thread so the storage lookup and the send do not block the caller. Any
     * failure, including an unknown conversation, is only logged.
     */
    private void sendMessageBytes(LordedexMeMessage item) {
        Thread thread = new Thread(() -> {
            try {
                Long conversationId = item.getConvId();
                LordedexMeConversation conversationItem = mStorageService.getConversationItemById(conversationId);
                if (conversationItem == null) {
                    throw new Exception("NO SUCH CONVERSATION id=" + conversationId);
                }
                String jid = conversationItem.getConversationJid();

                // Private conversations use sid 1, with recipient, sender and pid taken from the
                // jid. All others use sid 0 and a number from the jid, typed as group or single
                // chat.
                if (LordedexMeEngineUtils.isPrivateConversation(conversationItem.getConversationJid())) {
                    item.setBaseType(LordedexMeMessage.MessageBaseType.SINGLE_CHAT);
                    item.setSid(1);
                    String number = LordedexMeEngineUtils.getNumberFromSid(jid);
                    String pid = LordedexMeEngineUtils.getPidFromSid(jid);
                    item.setTo(number);
                    item.setFrom(jid);
                    item.setPid(pid);
                } else {
                    if (conversationItem.isGroup()) {
                        item.setBaseType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
                    } else {
                        item.setBaseType(LordedexMeMessage.MessageBaseType.SINGLE_CHAT);
                    }
                    item.setSid(0);
                    item.setTo(LordedexMeEngineUtils.getNumberFromJid(conversationItem.getConversationJid()));
                }

                String body = "";
                if (item != null) {
                    body = item.toJson();
                    Log.e("lordedexMeMessageSendenr___", body);
                }

                // The charset is explicit so the encoding does not depend on the platform default.
                LordedexMeWrapper.sendMessage(body.getBytes(Charset.forName("UTF-8")), null);


                LordedexMeLog.i(TAG, "!!!!!Send again " + body);

            } catch (Exception e) {
                LordedexMeLog.e(TAG, "CANT SENT MESSAGE" + e.getMessage() + "  " + e.toString());
            }
        }, "sendMessageBytes Thread");
        thread.start();
    }

    @Override
    public void downloadFile(LordedexMeMessage message) {
        // Both the permission callback and the direct branch run the same steps. Whichever path
        // reports the result starts the download or marks the message as failed.
        if (LordedexPermissionUtils.hasPermission(context, 1007, true, (permissions, success) -> {
            if (success) {
                LordedexMeLog.i(TAG, "Start downloading " + message.getMsgId());

                // Status -3 is stored before the download starts. If the download fails,
                // fileLoadingFailed stores -4. MP3 files only get the status change here.
                message.setStatus(-3);
                getStorageService().updateMessageStatus(message);
                if (!message.isMP3File()) {
                    downloadFileMessage(message);
                }
            } else {
                fileLoadingFailed(message);
            }
        })) {
            LordedexMeLog.i(TAG, "Start downloading " + message.getMsgId());

            message.setStatus(-3);
            getStorageService().updateMessageStatus(message);
            if (!message.isMP3File()) {
                downloadFileMessage(message);
            }
        } else {
            fileLoadingFailed(message);
        }
    }

    @Override
    public void downloadFile(LordedexMeMessage message, AwsEventCallback callback) {
        // Same flow as the single-argument overload, but the callback is passed on to the
        // download.
        if (LordedexPermissionUtils.hasPermission(context, 1007, true, (permissions, success) -> {
            if (success) {
                LordedexMeLog.i(TAG, "Start downloading " + message.getMsgId());

                message.setStatus(-3);
                getStorageService().updateMessageStatus(message);
                if (!message.isMP3File()) {
                    downloadFileMessage(message, callback);
                }
            } else {
                fileLoadingFailed(message);
            }
        })) {
            LordedexMeLog.i(TAG, "Start downloading " + message.getMsgId());

            message.setStatus(-3);
            getStorageService().updateMessageStatus(message);
            if (!message.isMP3File()) {
                downloadFileMessage(message, callback);
            }
        } else {
            fileLoadingFailed(message);
        }
    }

    @Override
    public void downloadFileURL(LordedexMeMessage message) {
        if (LordedexPermissionUtils.hasPermission(context, 1007, true, (permissions, success) -> {
            if (success) {
                LordedexMeLog.i(TAG, "Start downloading " + message.getMsgId());

                message.setStatus(-3);
                getStorageService().updateMessageStatus(message);
                downloadFileMessageURL(message);
            } else {
                fileLoadingFailed(message);
            }
        })) {
            LordedexMeLog.i(TAG, "Start downloading " + message.getMsgId());

            message.setStatus(-3);
            getStorageService().updateMessageStatus(message);

            downloadFileMessageURL(message);
        } else {
            fileLoadingFailed(message);
        }
    }

    /**
     * sync_mode is added only when true, so receivers must treat a missing extra as false. The
     * username extra is the number part of the sender jid.
     */
    private void receivedMessage(LordedexMeMessage message, boolean sync) {
        Intent intent = new Intent("com.zalrebex.lordedex.XMPP_MESSAGES_RECEIVED");
        intent.putExtra("message", message);
        intent.putExtra("jid", message.getChat());
        intent.putExtra("username", LordedexMeEngineUtils.getNumberFromJid(message.getFrom()));
        intent.putExtra("time", message.getTime());
        if (sync) {
            intent.putExtra("sync_mode", sync);
        }
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.XMPP_MESSAGES_RECEIVED, intent);
    }

    public void updateChat(LordedexMeMessage message, String state) {
        LordedexMeLog.e("updateChat", TAG + " 1778");
        updateChat(message, state, false);
    }

    /**
     * A null state announces one message by jid and msgId. A non-null state sends only the sync
     * value, with no message ids.
     */
    public void updateChat(LordedexMeMessage message, String state, boolean isUpdate) {
        Intent intent = new Intent("com.zalrebex.lordedex.XMPP_MESSAGES_UPDATE");
        intent.putExtra("FORCE_UPDATE", isUpdate);
        if (state == null) {
            intent.putExtra("jid", message.getChat());
            intent.putExtra("msgId", message.getMsgId());
        } else {
            intent.putExtra("sync", state);
        }
        UpdateChatService.INSTANCE.updateChat(intent);
    }

    /**
     * Tells listeners that msgId1 in chat jid is replaced by msgId2. The NotificationCenter post
     * is made before the package broadcast.
     */
    private void replaceMessage(String msgId1, String msgId2, String jid) {
        Intent intent = new Intent("com.zalrebex.lordedex.XMPP_MESSAGES_REPLACE");
        intent.putExtra("jid", jid);
        intent.putExtra("msgId1", msgId1);
        intent.putExtra("msgId2", msgId2);
        intent.setPackage(context.getPackageName());

        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.XMPP_MESSAGES_REPLACE, intent);
        context.sendBroadcast(intent);
    }

    public void replaceMessage(LordedexMeMessage messageFrom, LordedexMeMessage messageTo) {
        // The chat is taken from messageFrom, so both messages are assumed to be in the same chat.
        replaceMessage(messageFrom.getMsgId(), messageTo.getMsgId(), messageFrom.getChat());
    }

    private void removeMsgImageCache(String msgId) {
        LordedexMeLog.d(TAG, "CACHE_onReceive msgId = " + msgId);
        Intent intent = new Intent("com.zalrebex.lordedex.REMOVE_FROM_CACHE_RECEIVER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("msgId", msgId);
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.REMOVE_FROM_CACHE_RECEIVER, intent);
    }

    private void addToChat(LordedexMeMessage message) {
        Intent intent = new Intent("com.zalrebex.lordedex.XMPP_MESSAGES_SEND");
        intent.setPackage(context.getPackageName());
        intent.putExtra("jid", message.getChat());
        intent.putExtra("msgId", message.getMsgId());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.XMPP_MESSAGES_SEND, intent);
    }


    /**
     * Stores status -4 and then sends the INST_SEEN action with the same extras as setMessageSeen.
     */
    public void fileLoadingFailed(LordedexMeMessage message) {
        LordedexMeLog.e(TAG, "File loading fail " + message.getMsgId());
        message.setStatus(-4);
        getStorageService().updateMessageStatus(message);

        Intent intent = new Intent("com.zalrebex.lordedex.INST_SEEN");
        intent.setPackage(context.getPackageName());
        intent.putExtra("jid", message.getChat());
        intent.putExtra("msgId", message.getMsgId());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.INST_SEEN, intent);
    }

    /**
     * Announces the link between the message, its related id and its transfer id.
     */
    private void tarnsferIdCreated(LordedexMeMessage message) {
        LordedexMeLog.d(TAG, "tarnsferIdCreated msgId = " + message.getMsgId() + "relId = " + message.getRel());
        Intent intent = new Intent("com.zalrebex.lordedex.TRANSFER_ID_CREATED_RECEIVER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("jid", message.getChat());
        intent.putExtra("msgId", message.getMsgId());
        intent.putExtra("relId", message.getRel());
        intent.putExtra("trId", message.getFileTransferId());
        context.sendBroadcast(intent);

        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.TRANSFER_ID_CREATED_RECEIVER, intent);
    }

    @Override
    public LordedexMeMessage sendLocation(String path, boolean isPrivate, String uuid) {

        // Without a current conversation or its jid, nothing is sent and null is returned.
        if (lordedexMeConversation == null || lordedexMeConversation.getConversationJid() == null) {
            return null;
        }
        return sendLocation(lordedexMeConversation.getConversationJid(), path, isPrivate, uuid);
    }


}
