package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import com.zalrebex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchResult;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroupChatJson;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import java.util.ArrayList;
import java.util.List;

/**
 * Messaging service for group chats, public channels and conferences. Requests go to the server
 * through LordedexMeWrapper, local storage is kept in step, and most changes are announced both as
 * an Android broadcast and through NotificationCenter.
 */
public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {
    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();

    private boolean isStarted = false;
    private LordedexMeConversation lordedexMeConversation;

    private ChannelSearchResult channelSearchResult = new ChannelSearchResult();

    /**
     * Both fields are read when the object is built, so the application context and the engine's
     * storage service must already exist at that point.
     */
    private Context context = LordedexMeApplication.getContext();
    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();

    public enum MediaFileState {
        COMPRESSING,
        COMPRESSED,
        UPLOADING,
        DOWNLOADING,
        UPLOADED,
        DOWNLOADED,
        COMPRESS_FAILED,
        DOWNLOAD_FAILED,
        UPLOAD_FAILED,
    }

    /**
     * Only the three compression states produce an event. Upload and download states reach the
     * default branch and send nothing.
     */
    public void broadcastMediaState(int progress, MediaFileState state, String messageId, int messageType) {
        switch (state) {
            case COMPRESSED:
            case COMPRESSING:
            case COMPRESS_FAILED:
                Intent convertFileIntent = new Intent("com.zalrebex.lordedex.MEDIA_FILE_CONVERT");
                convertFileIntent.putExtra("com.zalrebex.lordedex.MEDIA_FILE_PROGRESS", progress);
                convertFileIntent.putExtra("com.zalrebex.lordedex.MEDIA_FILE_STATE", state);
                convertFileIntent.putExtra("com.zalrebex.lordedex.MESSAGE_ID", messageId);
                convertFileIntent.putExtra("com.zalrebex.lordedex.MESSAGE_TYPE", messageType);
                this.context.sendBroadcast(convertFileIntent);

                // In-process listeners get the very same Intent object that went out as the system
                // broadcast, extras included.
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.MEDIA_FILE_CONVERT, convertFileIntent);
                break;
            default:
                break;
        }
    }

    private void broadcastFullMemory() {
        Intent intent = new Intent("com.zalrebex.lordedex.FULL_MEMORY");
        this.context.sendBroadcast(intent);

        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.FULL_MEMORY, intent);
    }

    @Override
    public void checkGroups() {
        if (!this.isStarted) {
            return;
        }
        (new GroupCheckThread()).start();
    }

    private void sendChatGroupINFOJson(LordedexMeConversation lordedexMeConversation) {
        LordedexMeGroup conversationGroupChat = lordedexMeConversation.getLordedexMeGroup();
        String xmlData = LordedexMeGroupChatJson.toJsonString(LordedexMeGroup.toJsonObj(conversationGroupChat));
        // A null JSON result means no request is sent.
        if (xmlData != null) {
            LordedexMeWrapper.sendChatGroupINFO(xmlData);
        }
    }

    @Override
    public void sendCreateGroup(LordedexMeConversation lordedexMeConversation) {
        if (lordedexMeConversation != null) {
            LordedexMeGroup lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
            if (lordedexMeGroup == null) {
                return;
            }
            // GROUP_CREATED is saved to storage before the create request is sent, so the stored
            // state does not depend on the request going out.
            lordedexMeGroup.addToStateSet(LordedexMeGroup.GroupState.GROUP_CREATED);
            mStorageService.updatetGroupState(lordedexMeGroup);
            lordedexMeConversation.setLordedexMeGroup(lordedexMeGroup);
            sendGroupCreateJson(lordedexMeConversation);
            LordedexMeLog.i("GOUP_CREATE", "     MESSAGING_SERVICE_CREATE_JID ==== " + lordedexMeConversation.getConversationJid());
            mStorageService.updateLordedexMeConversation(lordedexMeConversation);
            broadcastGroupEvent(lordedexMeGroup.getFiledUid(), "com.zalrebex.lordedex.GROUP_CHAT_CREATED");
            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one. The call-related event fires 2500 ms after the plain created
            // event, for the same group uid.
            new Handler().postDelayed(() -> broadcastGroupEvent(lordedexMeGroup.getFiledUid(), "com.zalrebex.lordedex.GROUP_CHAT_CREATED_FOR_CALL", NotificationCenter.NotificationType.GROUP_CHAT_CREATED_FOR_CALL), 2500);
        }
    }

    private void sendGroupCreateJson(LordedexMeConversation lordedexMeConversation) {
        String xmlData = LordedexMeGroupChatJson.toJsonString(LordedexMeGroup.toJsonObj(lordedexMeConversation.getLordedexMeGroup()));
        LordedexMeWrapper.sendCreateGroup(xmlData);
    }

    @Override
    public void sendLeaveGroup(LordedexMeConversation lordedexMeConversation, boolean needDeletemessages) {
        if (lordedexMeConversation != null) {
            LordedexMeGroup lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
            if (lordedexMeGroup == null) {
                return;
            }
            // Both branches remove the own user, save the group, broadcast and send the leave
            // request. The delete-history branch uses a different action and also deletes the
            // conversation, after the leave request.
            if (needDeletemessages) {
                lordedexMeGroup.removeMember(new GroupChatMember(getUsername(), GroupChatMember.GroupMemberType.GROUP_USER));
                mStorageService.updatetGroupTable(lordedexMeGroup);
                broadcastGroupEvent(lordedexMeConversation, "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM_DELETE_HIST");
                sendLeaveGroup(lordedexMeConversation);
                ILordedexMeStorageService storageService = getStorageService();
                storageService.deleteConversation(lordedexMeConversation);
            } else {
                lordedexMeGroup.removeMember(new GroupChatMember(getUsername(), GroupChatMember.GroupMemberType.GROUP_USER));
                mStorageService.updatetGroupTable(lordedexMeGroup);
                broadcastGroupEvent(lordedexMeConversation, "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM");
                sendLeaveGroup(lordedexMeConversation);
            }
        }
    }

    @Override
    public void sendDeletedMessages(List<LordedexMeMessage> arrayList) {
        // Reads the lordedexMeConversation field, so a current conversation must be set before this
        // is called.
        getStorageService().getLastMessage(lordedexMeConversation.getConversationJid());
        for (LordedexMeMessage message : arrayList) {
            // For each message a new outgoing message of type 23 is stored and sent, with rel set
            // to the original id. The original is then rewritten in place as type 24 with an empty
            // body.
            final LordedexMeMessage msg = new LordedexMeMessage();
            msg.setTo(message.getChat());
            msg.setChat(message.getChat());
            msg.setFrom(message.getFrom());
            msg.setIncoming(false);
            msg.setGroup(message.isGroup());
            msg.setMsgTypeByInt(23);
            msg.setMsgInfo(getUsername());
            msg.setMsg("");
            msg.setRel(message.getMsgId());
            // The id is "msgId" followed by the millisecond clock at the time of the call.
            msg.setMsgId("msgId" + System.currentTimeMillis());
            // The notice keeps the original message's time, not the time it was sent.
            msg.setTime(message.getTime());
            msg.setConvId(message.getConvId());
            storeOutgoingMessage(msg);
            sendMessagePacket(msg);

            message.setMsgTypeByInt(24);
            message.setMsgInfo(getUsername());
            message.setMsg("");
            getInstance().getStorageService().updateMessage(message);
            sendEditOrDeleteBroadcast(message.getMsgId(), true);
            updateChat(message, null);
        }
    }

    @Override
    public void sendChannelDeletedMessages(List<LordedexMeMessage> arrayList) {
        // Same steps as sendDeletedMessages, except that the rewritten original is also removed
        // from storage. updateChat runs before the delete and so sees the type-24 version.
        LordedexMeMessage lastMessage = getStorageService().getLastMessage(lordedexMeConversation.getConversationJid());
        for (LordedexMeMessage message : arrayList) {
            final LordedexMeMessage msg = new LordedexMeMessage();
            msg.setTo(message.getChat());
            msg.setChat(message.getChat());
            msg.setFrom(message.getFrom());
            msg.setIncoming(false);
            msg.setGroup(message.isGroup());
            msg.setMsgTypeByInt(23);
            msg.setMsgInfo(getUsername());
            msg.setMsg("");
            msg.setRel(message.getMsgId());
            msg.setMsgId("msgId" + System.currentTimeMillis());
            msg.setTime(message.getTime());
            msg.setConvId(message.getConvId());
            storeOutgoingMessage(msg);
            sendMessagePacket(msg);

            message.setMsgTypeByInt(24);
            message.setMsgInfo(getUsername());
            message.setMsg("");
            LordedexMeLog.d("LAST_MESSSAGE", getStorageService().getLastMessage(message.getChat()).getMsg() + "___");
            getInstance().getStorageService().updateMessage(message);
            updateChat(message, null);

            ILordedexMeStorageService storageService = getInstance().getStorageService();
            storageService.deleteMessage(message.getMsgId(), false);
            if (lastMessage != null) {
                lastMessage.getId();
                message.getId();
            }
        }
    }

    private void sendLeaveGroupJson(LordedexMeConversation lordedexMeConversation) {
        LordedexMeGroupChatJson jsonObj = new LordedexMeGroupChatJson();
        jsonObj.setRoomUid(lordedexMeConversation.getLordedexMeGroup().getFiledUid());
        LordedexMeWrapper.sendLeaveFromGroup(LordedexMeGroupChatJson.toJsonString(jsonObj));
    }

    @Override
    public void sendKickGroupUser(LordedexMeConversation lordedexMeConversation, GroupChatMember groupChatMember) {
        if (lordedexMeConversation != null) {
            LordedexMeGroup lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
            if (groupChatMember != null && lordedexMeGroup != null) {
                lordedexMeGroup.removeMember(groupChatMember);
                mStorageService.updatetGroupTable(lordedexMeGroup);
                broadcastGroupEvent(lordedexMeConversation, "com.zalrebex.lordedex.GROUP_CHAT_KICK_USER");
                sendKickMember(lordedexMeConversation, groupChatMember);
            }
        }
    }

    /**
     * The request carries a new group holding only the uid and one GROUP_USER member, whatever the
     * kicked member's stored type.
     */
    private void sendKickUserGroupJson(GroupChatMember groupChatMember) {
        LordedexMeGroup lordedexMeGroup = new LordedexMeGroup();
        lordedexMeGroup.setFiledUid(groupChatMember.getGroupUid());
        GroupChatMember member = new GroupChatMember(groupChatMember.getMemberJid(), GroupChatMember.GroupMemberType.GROUP_USER);
        lordedexMeGroup.addMember(member);

        String xmlData = LordedexMeGroupChatJson.toJsonString(LordedexMeGroup.toJsonObj(lordedexMeGroup));
        LordedexMeWrapper.sendKickMemberFromGroup(xmlData);
    }

    /**
     * Applies server channel info to the stored group. Unknown conversations, info conversations
     * and jids containing "sid" are skipped.
     */
    private void processPublicRoomInfo(ChannelInfoObject channelInfoObject) {
        LordedexMeConversation conversation = getStorageService().getConversationItemByChat(channelInfoObject.getRoomName());
        if (conversation == null || conversation.isInfo() || conversation.getConversationJid().contains("sid"))
            return;
        LordedexMeGroup lordedexMeGroup = conversation.getLordedexMeGroup();
        if (lordedexMeGroup == null)
            return;
        // The avatar is fetched only when a hash is already stored, the incoming hash is non-empty
        // and the two differ. The download starts before the new hash is saved.
        if (lordedexMeGroup.getImghash() != null && !channelInfoObject.getImghash().isEmpty() && !lordedexMeGroup.getImghash().equals(channelInfoObject.getImghash())) {
            downloadGroupChatAvatars(conversation);
            lordedexMeGroup.setImghash(channelInfoObject.getImghash());
        }
        lordedexMeGroup.setChanelDescription(channelInfoObject.getDescription());
        lordedexMeGroup.setChanelWebsite(channelInfoObject.getPrivate_link());
        lordedexMeGroup.setFiledName(channelInfoObject.getSubject());
        GroupChatMember member = new GroupChatMember(channelInfoObject.getOwnersStr(), GroupChatMember.GroupMemberType.GROUP_OWNER);
        member.setGroupUid(lordedexMeGroup.getFiledUid());
        member.setGroupId(lordedexMeGroup.getFiledId());
        lordedexMeGroup.addMember(member);
        // Every stored admin is dropped, from storage and from the group, so the server's admin
        // list below fully replaces it.
        for (GroupChatMember groupChatMember : lordedexMeGroup.getActualMembers()) {
            if (groupChatMember.getMemberType() == GroupChatMember.GroupMemberType.GROUP_ADMIN.ordinal()) {
                getStorageService().deleteGroupMemberById(groupChatMember);
                lordedexMeGroup.removeMember(groupChatMember);
            }
        }

        if (channelInfoObject.getAdminsList().size() > 0) {
            for (String string : channelInfoObject.getAdminsList()) {
                GroupChatMember groupChatMember = new GroupChatMember(string, GroupChatMember.GroupMemberType.GROUP_ADMIN);
                groupChatMember.setGroupUid(lordedexMeGroup.getFiledUid());
                groupChatMember.setGroupId(lordedexMeGroup.getFiledId());
                lordedexMeGroup.addMember(groupChatMember);
            }
        }
        lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
        // A count that is not a decimal long throws NumberFormatException here, before the group
        // and conversation are saved.
        lordedexMeGroup.setChanelFollowersCount(Long.parseLong(channelInfoObject.getCount()));
        getStorageService().updatetGroupTable(lordedexMeGroup);
        conversation.setLordedexMeGroup(lordedexMeGroup);
        getStorageService().updateLordedexMeConversation(conversation);
        // A message with an empty id is used only to make updateChat refresh the chat for this
        // conversation jid.
        LordedexMeMessage message = new LordedexMeMessage();
        message.setChat(conversation.getConversationJid());
        message.setMsgId("");
        updateChat(message, null);
    }

    @Override
    public void sendGetTopChannels(String username, String channelMessage, String categoryCodes, String imei) {
        // An empty imei sends no request and only clears the cached results. Unlike
        // sendGetChannels, no completion broadcast follows.
        if (imei.length() > 0) {
            LordedexMeWrapper.sendGetTopChannels(username, channelMessage, categoryCodes, imei);
        } else {
            channelSearchResult.setChannelSearchObjectList(new ArrayList<>());
        }
    }

    @Override
    public void sendSaveSocialNetworkGroup(String pid, String channelName, String type, String socialId, String messageText, String link, String imei) {
        if (pid.length() > 0) {
            LordedexMeWrapper.sendSaveSocialNetworkGroup(pid, channelName, type, socialId, messageText, link, imei);
        }
    }

    @Override
    public void sendGetSocialNetworkGroup(String pid) {
        if (pid.length() > 0) {
            LordedexMeWrapper.sendGetSocialNetworkGroup(pid);
        }
    }

    @Override
    public void sendGetChannels(String query) {
        // An empty query skips the server, empties the results and signals completion at once.
        if (query.length() > 0) {
            LordedexMeWrapper.sendGetChannels(query);
        } else {
            channelSearchResult.setChannelSearchObjectList(new ArrayList<>());
            sendCompleteBroadcast();
        }
    }

    @Override
    public void sendJoinPublicRoom(String pid) {
        LordedexMeWrapper.sendJoinPublicRoom(pid);
    }

    @Override
    public synchronized void sendGetChannelInfo(String pid) {
        LordedexMeWrapper.sendGetChannelInfo(pid);
    }

    @Override
    public void sendGetRoomUsers(String username, String pid, String cookie) {
        LordedexMeWrapper.sendGetRoomUsers(username, pid, cookie);
    }

    @Override
    public void sendMemberLeave(String pid, String cookie) {
        LordedexMeWrapper.sendMemberLeave(pid, cookie);
        // The leave broadcast goes out as soon as the request is handed over, not when the server
        // answers.
        broadcastGroupEvent(pid, "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM_DELETE_HIST");
    }

    @Override
    public void sendSetDueMessage(String pid, int due) {
        LordedexMeWrapper.sendSetDueMessage(pid, due);
    }

    @Override
    public void sendSetDueCall(String pid, int due) {
        LordedexMeWrapper.sendSetDueCall(pid, due);
    }

    @Override
    public void sendRemoveRoom(String pid) {
        LordedexMeWrapper.sendRemoveRoom(pid);
    }

    @Override
    public void sendCreateConf(String title, boolean groupCall) {
        // All three local member lists are cleared before the conference request, so replies for
        // the new conference start from empty lists.
        clearLiveMemberlist();
        clearJoinedMemberlist();
        clearMembersLIst();
        LordedexMeWrapper.sendCreateConf(title, groupCall);
    }

    @Override
    public void sendAddConfMember(String jid) {
        LordedexMeWrapper.sendAddConfMember(jid);
    }

    @Override
    public void sendAddMember(String pid, String cookie) {
        LordedexMeWrapper.sendAddMember(pid, cookie);
    }

    @Override
    public void sendAddAdmin(String userName, String pid) {
        LordedexMeWrapper.sendAddAdmin(userName, pid);
    }

    @Override
    public void sendKickMember(String pid, String cookie) {
        LordedexMeWrapper.sendKickMember(pid, cookie);
    }

    @Override
    public void sendRevokeAdmin(String userName, String pid) {
        LordedexMeWrapper.sendRevokeAdmin(userName, pid);
    }

    @Override
    public void sendRoomsUpdateCompleted() {
        LordedexMeWrapper.sendRoomsUpdateCompleted();
    }

    @Override
    public void sendSyncRequest(String payload) {
        LordedexMeWrapper.sendSyncRequest(payload);
        LordedexMeLog.writeLogStructuredMode("LOG_SYNCHRONIZATION", "Messaging Service", "sendSyncRequest");
    }

    @Override
    public LordedexMeMessage convertChannelMessageAndStore(ChannelMessage channelMessage, boolean isHistory, boolean showNotification) {
        LordedexMeMessage st = converChannelMessage(channelMessage);
        // Server time is shifted by the network sync delta, e.g. 1000 + 250 = 1250. A missing or
        // non-positive time is replaced by the local clock.
        if (st.getTime() != null && st.getTime() > 0)
            st.setTime(st.getTime() + LordedexMeEngine.getNetworkSyncTimeDelta());
        else
            st.setTime(System.currentTimeMillis());

        // The lookup decides between insert and update: a message id that is already stored is
        // only updated, with no notification.
        LordedexMeMessage stored = getStorageService().getMessageById(st.getMsgId());
        // For info messages the server body is dropped and replaced by locally built text that
        // uses the channel name.
        if (st.isInfoMessage()) {
            st.setMsg("");
            String s = LordedexMeEngineUtils.getInfoText(st, LordedexMeEngine.getInstance().getStorageService().getChannelNameByPid(st.getChat()));
            st.setMsg(s);
        }

        // On a new message, voice and file messages get status 2 when isValidFile holds and -3
        // otherwise. Image and video messages first build a thumbnail from the base64 msgInfo.
        // Stream files keep their status.
        if (stored == null) {
            switch (st.getMsgType()) {
                case VOICE:
                case FILE: {
                    if (st.isValidFile()) {
                        st.setStatus(2);
                    } else {
                        st.setStatus(-3);
                    }
                }
                break;
                case IMAGE: {
                    st.createThumbnailFromBase64(st.getMsgInfo());
                    if (st.isValidFile()) {
                        st.setStatus(2);
                    } else {
                        st.setStatus(-3);
                    }
                }
                break;
                case VIDEO: {
                    st.createThumbnailFromBase64(st.getMsgInfo());
                    if (st.isValidFile()) {
                        st.setStatus(2);
                    } else {
                        st.setStatus(-3);
                    }
                }
                break;
                case STREAM_FILE:
                    st.createThumbnailFromBase64(st.getMsgInfo());
                    break;
                case CHANGE_ROOM_AVATAR: {
                    LordedexMeConversation conversation = getStorageService().getConversationItemByChat(st.getChat());
                    // With no local conversation the message keeps its server text and is still
                    // stored below.
                    if (conversation == null) {
                        break;
                    }
                    String str = st.getMsgInfo();
                    String newSubjectTxt = context.getString(R.string.channel_changed_avatar, str);
                    st.setMsg(newSubjectTxt);
                    downloadGroupChatAvatars(conversation);
                    break;
                }
                default:
                    break;
            }
            // The notification is raised before the message is stored.
            if (showNotification)
                receivedMessage(st, false);
            storeIncomingMessage(st);
        } else {
            // Existing messages get only their fields and likes refreshed. Status, thumbnail and
            // avatar handling are skipped.
            getStorageService().updateMessage(st);
            getStorageService().updateMessageLikes(st);
        }

        return st;
    }

    @Override
    public LordedexMeMessage converChannelMessage(ChannelMessage channelMessage) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();

        lordedexMeMessage.setMsgId(channelMessage.getMsgId());
        lordedexMeMessage.setRel(channelMessage.getRel());
        lordedexMeMessage.setFrom(channelMessage.getFrom());
        lordedexMeMessage.setTo(channelMessage.getTo());
        // Channel messages are addressed to the room, so chat is taken from the recipient.
        lordedexMeMessage.setChat(channelMessage.getTo());
        // localDeleted is true for any positive value, while edited and deleted need exactly 1.
        lordedexMeMessage.setLocalDeleted(channelMessage.getLocalDeleted() > 0);

        if (channelMessage.getTime() != null) {
            lordedexMeMessage.setTime(Long.valueOf(channelMessage.getTime()));
        }

        lordedexMeMessage.setMsgType(channelMessage.getMsgType());
        lordedexMeMessage.setMsgInfo(channelMessage.getMsgInfo());

        // A file size that does not parse as a long is logged and left unset. The rest of the
        // conversion continues.
        if (channelMessage.getFileSize() != null) {
            try {
                lordedexMeMessage.setFileSize(Long.valueOf(channelMessage.getFileSize()));
            } catch (Exception e) {
                LordedexMeLog.d(TAG, "channelMessage.getFileSize() = " + channelMessage.getFileSize());
            }
        }

        lordedexMeMessage.setMsg(channelMessage.getMsg());
        lordedexMeMessage.setEdited(channelMessage.getEdited() == 1);
        lordedexMeMessage.setDeleted(channelMessage.getDeleted() == 1);
        lordedexMeMessage.setFileRemotePath(channelMessage.getFileRemotePath());
        // The base type comes from the recipient prefix. Anything without the channel prefix is
        // treated as a group chat.
        if (channelMessage.getTo().startsWith("com.zalrebex.lordedex.CHANNEL_PID")) {
            lordedexMeMessage.setType(LordedexMeMessage.MessageBaseType.PUBLIC_CHANEL);
        } else {
            lordedexMeMessage.setType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
        }
        lordedexMeMessage.setLikes(channelMessage.getLikes());
        lordedexMeMessage.setDislikes(channelMessage.getDislikes());

        lordedexMeMessage.setTumbState(channelMessage.getTumbState());
        String sender = channelMessage.getFrom();
        // This is a substring match on the own username. A match marks the message as outgoing,
        // read, seen and delivered.
        if (sender != null && sender.contains(getUsername())) {
            lordedexMeMessage.setIncoming(false);
            lordedexMeMessage.setUnread(false);
            lordedexMeMessage.setSeen(true);
            lordedexMeMessage.setDelivered(true);
            lordedexMeMessage.setSeenDelivered(true);
        } else {
            lordedexMeMessage.setIncoming(true);
        }

        return lordedexMeMessage;
    }

    @Override
    public LordedexMeMessage converOfflineMessage(LordedexMeOfflineMessageItem lordedexMeOfflineMessageItem) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setMsgId(lordedexMeOfflineMessageItem.getMsgId());

        // A null rel or msgInfo is stored as an empty string rather than null.
        if (lordedexMeOfflineMessageItem.getRel() == null) {
            lordedexMeMessage.setRel("");
        } else {
            lordedexMeMessage.setRel(lordedexMeOfflineMessageItem.getRel());
        }
        lordedexMeMessage.setPid(lordedexMeOfflineMessageItem.getPid());
        lordedexMeMessage.setEdited(lordedexMeOfflineMessageItem.getEdited() == 1);
        lordedexMeMessage.setDeleted(lordedexMeOfflineMessageItem.getDeleted() == 1);
        lordedexMeMessage.setLocalDeleted(lordedexMeOfflineMessageItem.getLocalDeleted() > 0);
        lordedexMeMessage.setSid(lordedexMeOfflineMessageItem.getSid());
        lordedexMeMessage.setFrom(lordedexMeOfflineMessageItem.getFrom());
        lordedexMeMessage.setTo(lordedexMeOfflineMessageItem.getTo());

        if (lordedexMeOfflineMessageItem.getTime() != null) {
            lordedexMeMessage.setTime(lordedexMeOfflineMessageItem.getTime());
        }
        lordedexMeMessage.setMsgType(lordedexMeOfflineMessageItem.getMsgType());
        if (lordedexMeOfflineMessageItem.getMsgInfo() == null) {
            lordedexMeMessage.setMsgInfo("");
        } else {
            lordedexMeMessage.setMsgInfo(lordedexMeOfflineMessageItem.getMsgInfo());
        }
        if (lordedexMeOfflineMessageItem.getFileSize() != null) {
            try {
                lordedexMeMessage.setFileSize(Long.valueOf(lordedexMeOfflineMessageItem.getFileSize()));
            } catch (Exception e) {
                LordedexMeLog.d(TAG, "channelMessage.getFileSize() = " + lordedexMeOfflineMessageItem.getFileSize());
            }
        }

        lordedexMeMessage.setRepId(lordedexMeOfflineMessageItem.getRepId());
        lordedexMeMessage.setMsg(lordedexMeOfflineMessageItem.getMsg());
        lordedexMeMessage.setFileRemotePath(lordedexMeOfflineMessageItem.getFileRemotePath());
        lordedexMeMessage.setType(LordedexMeMessage.MessageBaseType.fromString(lordedexMeOfflineMessageItem.getType()));

        if (lordedexMeOfflineMessageItem != null) {
            // chat is always the other party: the recipient for own messages, the sender
            // otherwise.
            if (lordedexMeOfflineMessageItem.getFrom().contains(getUsername())) {
                lordedexMeMessage.setChat(lordedexMeOfflineMessageItem.getTo());
                lordedexMeMessage.setIncoming(false);
                lordedexMeMessage.setUnread(false);
                lordedexMeMessage.setSeen(true);
                lordedexMeMessage.setDelivered(true);
                lordedexMeMessage.setSeenDelivered(true);
            } else {
                lordedexMeMessage.setChat(lordedexMeOfflineMessageItem.getFrom());
                lordedexMeMessage.setIncoming(true);
            }
            // sid chats are keyed as "<number>/sid/<pid>" with the other party's number
            if (lordedexMeOfflineMessageItem.getSid() == 1) {
                String jid;
                if (!lordedexMeOfflineMessageItem.getFrom().contains(getUsername())) {
                    jid = LordedexMeEngineUtils.getNumberFromJid(lordedexMeMessage.getFrom()) + "/sid/" + lordedexMeMessage.getPid();
                } else {
                    jid = LordedexMeEngineUtils.getNumberFromJid(lordedexMeMessage.getTo()) + "/sid/" + lordedexMeMessage.getPid();
                }
                lordedexMeMessage.setChat(jid);
            }

        }
        return lordedexMeMessage;
    }

    @Override
    public void sendJoinToGroup(LordedexMeConversation lordedexMeConversation, GroupChatMember member) {
        if (lordedexMeConversation != null) {
            // The conversation is reloaded by id from storage. The caller's object is used only
            // for the broadcast and the send.
            LordedexMeConversation conversation = mStorageService.getConversationItemById(lordedexMeConversation.getConversationFildId());
            if (conversation == null) {
                return;
            }
            LordedexMeGroup lordedexMeGroup = conversation.getLordedexMeGroup();
            // When addMember returns false, nothing is saved, broadcast or sent.
            if (lordedexMeGroup.addMember(member)) {
                mStorageService.updatetGroupTable(lordedexMeGroup);
                broadcastGroupEvent(lordedexMeConversation, "com.zalrebex.lordedex.GROUP_CHAT_JOIN_ROOM");
                sendAddMember(lordedexMeConversation, member);
            }
        }
    }
}
