package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import com.zalrebex.R;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.model.sms.ConferenceModel;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroupChatJson;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ILordedexMeFileTransferService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import java.io.IOException;

public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {
    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();
    private Context context = LordedexMeApplication.getContext();
    private ConferenceModel canJoinConference;
    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();
    
    private ILordedexMeFileTransferService<LordedexMeConversation, Long> groupFileTransferService;

    /**
     * The whole group is serialized and sent as the invite payload.
     */
    private void sendJoinToGroupJson(LordedexMeGroup group) {
        LordedexMeGroupChatJson json = LordedexMeGroup.toJsonObj(group);
        String jsonString = LordedexMeGroupChatJson.toJsonString(json);
        LordedexMeWrapper.sendInviteMembersToJoinGroup(jsonString);
    }

    @Override
    public void sendChangeGroupName(LordedexMeConversation chat, String newGroupName) {
        // A null chat or a chat without a group makes this a silent no-op.
        if (null == chat) return;

        LordedexMeGroup lordedexMeGroup = chat.getLordedexMeGroup();
        if (lordedexMeGroup == null)  return;
        /*
        set the new group name and send changes through backend
         */
        String groupName = newGroupName;
        // The name is set in memory, persisted and broadcast locally before the change is sent, so
        // the UI shows the new name whatever the backend does.
        lordedexMeGroup.setFiledName(groupName);
        LordedexMeLog.i(TAG, "Group CHANGE_ROOM grid=" + lordedexMeGroup.getFiledUid());
        mStorageService.updatetGroupTable(lordedexMeGroup);
        broadcastGroupEvent(chat, "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM");
        sendChangeGroup(chat, lordedexMeGroup);
    }

    /**
     * Only the room uid and title go into this payload.
     */
    private void sendChangeGroupNameJson(LordedexMeConversation chat) {
        LordedexMeGroupChatJson json = new LordedexMeGroupChatJson();
        json.setRoomUid(chat.getLordedexMeGroup().getFiledUid());
        /*
            Group Name change
         */
        json.setTitle(chat.getLordedexMeGroup().getFiledName());
        String jsonString = LordedexMeGroupChatJson.toJsonString(json);
        LordedexMeWrapper.sendChangeGroupName(jsonString);
    }

    @Override
    public void sendChangeGroupAvatar(LordedexMeConversation chat) {
        if (chat == null) return;
        LordedexMeGroup lordedexMeGroup = chat.getLordedexMeGroup();
        if (lordedexMeGroup == null) return;
        // Flag, broadcast, then send. The conversation is persisted last, after the JSON has been
        // handed to the wrapper.
        lordedexMeGroup.addToStateSet(LordedexMeGroup.GroupState.AVATAR_CHANGED);
        chat.setLordedexMeGroup(lordedexMeGroup);
        broadcastGroupEvent(chat, "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA");
        sendChangeGroupAvatarJson(chat);
        mStorageService.updateLordedexMeConversation(chat);
    }

    /**
     * The payload carries the room uid, the current avatar size and the title.
     */
    private void sendChangeGroupAvatarJson(LordedexMeConversation chat) {
        LordedexMeGroupChatJson json = new LordedexMeGroupChatJson();
        json.setRoomUid(chat.getLordedexMeGroup().getFiledUid());
        json.setAvatarSize(chat.getLordedexMeGroup().getAvatarSize());
        json.setTitle(chat.getLordedexMeGroup().getFiledName());
        String jsonString = LordedexMeGroupChatJson.toJsonString(json);
        LordedexMeWrapper.sendChangeGroupAvatar(jsonString);
    }

    @Override
    public void uploadGroupChatAvatars(final LordedexMeConversation lordedexMeConversation, final boolean sendSize) {
        LordedexMeGroup group = lordedexMeConversation.getLordedexMeGroup();
        // AVATAR_CHANGED is persisted before the upload starts and is cleared only on a completed
        // avatar upload without sendSize. Error, failure and fetch-failure callbacks do nothing,
        // so the flag stays set.
        group.addToStateSet(LordedexMeGroup.GroupState.AVATAR_CHANGED);
        mStorageService.updatetGroupTable(group);
        LordedexMeLog.i(TAG, "uploading group avatars");

        groupFileTransferService.upload(lordedexMeConversation,new AwsEventCallback() {
            @Override
            public void onCreateId(int md5) {
            }

            @Override
            public void onComplete(int md5, String filePath) {
                // Only completions whose path ends in "avatar.png" or "avatar" are acted on; any
                // other file finished by the same transfer is ignored.
                if(filePath.endsWith("avatar.png") || filePath.endsWith("avatar")) {
                    // With sendSize, only the in-memory avatar size is set. The state flag stays,
                    // nothing is persisted and no change is sent.
                    if (sendSize) {
                        lordedexMeConversation.getLordedexMeGroup().setAvatarSize(100L);
                    } else {
                        LordedexMeLog.i(TAG, "uploading group avatars SUCCESSFUL grid=" + lordedexMeConversation.getLordedexMeGroup().getFiledUid());
                        lordedexMeConversation.getLordedexMeGroup().removeFromStateSet(LordedexMeGroup.GroupState.AVATAR_CHANGED);
                        // For channels, the image hash is rebuilt from the MD5 of the scaled
                        // bitmap's hashCode string, not from the file contents. If scaling fails,
                        // the old hash is kept.
                        if (lordedexMeConversation.isChannel()) {
                            Bitmap mIcon = null;
                            try {
                                mIcon = LordedexMeFileUtils.scaleImage(filePath, LordedexMeFileUtils.FILE_MAX_DIM);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mIcon != null) {
                                String hash = LordedexMeStringUtils.getMD5(String.valueOf(mIcon.hashCode()));
                                lordedexMeConversation.getLordedexMeGroup().setImghash(hash);
                            }
                        }
                        mStorageService.updatetGroupState(lordedexMeConversation.getLordedexMeGroup());
                        sendChangeGroupAvatar(lordedexMeConversation, lordedexMeConversation.getLordedexMeGroup());
                    }
                }
            }

            @Override
            public void onError(int md5, Object error) {
            }

            @Override
            public void onFailed(int md5) {
            }

            @Override
            public void onProgress(int md5, long progress) {
            }

            @Override
            public void onFetchFailed() {
            }

            // Low memory is the only callback that reports anything, as a full-memory broadcast.
            @Override
            public void onLowMemory(int md5) {
                broadcastFullMemory();
            }
        });
    }

    public void downloadGroupChatAvatars(final LordedexMeConversation lordedexMeConversation) {
        groupFileTransferService.download(lordedexMeConversation, new AwsEventCallback() {
            @Override
            public void onCreateId(int md5) {
            }

            @Override
            public void onComplete(int md5, String filePath) {
                // Only avatar files trigger the UI refresh broadcast; other downloaded files are
                // ignored.
                if(filePath.endsWith("avatar.png") || filePath.endsWith("avatar")) {
                    broadcastGroupEvent(lordedexMeConversation, "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA");
                }
            }

            @Override
            public void onError(int md5, Object error) {
            }

            @Override
            public void onFailed(int md5) {
            }

            @Override
            public void onProgress(int _md5, long progress) {
            }

            @Override
            public void onFetchFailed() {
            }

            @Override
            public void onLowMemory(int md5) {
                broadcastFullMemory();
            }
        });
    }

    private void sendUpdateUiBroadcast(String vStreamId,  boolean joined, String from, ConfMemberItem confMemberItem) {
        Intent intent = new Intent("com.zalrebex.lordedex.UPDATE_CONF_CALL_UI_AFTER_JOIN");
        intent.putExtra("vStreamId", vStreamId);
        intent.putExtra("joined", joined);
        intent.putExtra("from", from);
        intent.putExtra("confMemberItem", confMemberItem);
        context.sendBroadcast(intent);
    }

    /**
     * Delivered only through NotificationCenter, with no system broadcast.
     */
    private void sendNotifyToObservers(int result, String callId, String roomId, String action, NotificationCenter.NotificationType notificationType) {
        Intent intent = new Intent(action);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", result);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID", callId);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_ROOM_ID", roomId);
        NotificationCenter.INSTANCE.postNotificationName(notificationType, intent);
    }

    /**
     * Delivered only as a system broadcast; NotificationCenter observers do not see it.
     */
    private void sendConfCallCallBackBroadcast(int result, String callId, String roomId, String broadcastName) {
        Intent intent = new Intent(broadcastName);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", result);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID", callId);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_ROOM_ID", roomId);
        context.sendBroadcast(intent);
    }

    private void sendEndCallBroadcast(String callId) {
        Intent intent = new Intent("com.zalrebex.lordedex.FINISH_CALL_AFTER_END_CALL_MESSAGE");
        // The call id extra is added only when non-null, so receivers must handle its absence.
        if (callId != null) {
            intent.putExtra("com.zalrebex.lordedex.FINISH_CALL_CALL_ID", callId);
        }
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE, intent);
    }

    private void sendEditOrDeleteBroadcast(String msgId, boolean delete) {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_BROADCAST");
        intent.putExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID", msgId);
        intent.putExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID_IS_DELETE", delete);
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_EDIT_OR_DELETE_BROADCAST, intent);
    }

    /**
     * Sent both as a system broadcast and as a GROUP_CHAT notification. The chat must have a
     * group, since its uid is read unconditionally.
     */
    private void broadcastGroupEvent(LordedexMeConversation chat,String event) {
        Intent intent = new Intent(event);
        intent.putExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID", chat.getLordedexMeGroup().getFiledUid());
        intent.putExtra("jid", chat.getConversationJid());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.GROUP_CHAT, intent);
    }

    /**
     * The same id is used for both the room id and jid extras; this overload sends no
     * NotificationCenter event.
     */
    private void broadcastGroupEvent(String fillid,String event) {
        Intent intent = new Intent(event);
        intent.putExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID", fillid);
        intent.putExtra("jid", fillid);
        context.sendBroadcast(intent);
    }

    /**
     * Like the two-argument overload, but also posts to NotificationCenter under the caller's
     * type.
     */
    private void broadcastGroupEvent(String fillid,String event, NotificationCenter.NotificationType eventKeyType) {
        Intent intent = new Intent(event);
        intent.putExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID", fillid);
        intent.putExtra("jid", fillid);
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(eventKeyType, intent);
    }

    /**
     * Non-group messages are returned untouched. For group messages, the same instance is returned
     * with its text rewritten and its status stored.
     */
    private LordedexMeMessage processGroupMessage(LordedexMeMessage msg, boolean contactExists) {
        if (!msg.getBaseType().equals(LordedexMeMessage.MessageBaseType.GROUP_CHAT)) return msg;
        String from = msg.getFrom();
        String chatId = msg.getChat();
        boolean fromMe = false;
        // fromMe is a substring test against the own user name, so a sender string with extra text
        // around the name still counts as from me.
        if (from != null && from.contains(getUsername())) {
            fromMe = true;
        }
        LordedexMeConversation conversation = mStorageService.getConversationItemByChat(chatId);

        String channelName = "";
        if(conversation != null && conversation.getLordedexMeGroup() != null) {
            channelName = conversation.getLordedexMeGroup().getFiledName();
            // A group with a null or empty name is flagged INFO_NEEDED and an info request is
            // sent. Processing continues with channelName empty, so channel texts built below show
            // an empty name.
            if(channelName == null || channelName.equals("")) {
                LordedexMeGroup group = conversation.getLordedexMeGroup();
                LordedexMeLog.i(TAG, "Group INFO needed gr_name=" + group.getFiledUid());
                group.addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
                mStorageService.updatetGroupTable(group);
                // Chat ids starting with "pid" are treated as channels and use the channel info
                // request; all other chats use the group info JSON.
                if(msg.getChat().startsWith("pid")) {
                    sendGetChannelInfo(msg.getChat());
                } else {
                    sendChatGroupINFOJson(conversation);
                }
            }
        }

        // For an own type 9 message, the leave broadcast goes out first. When the stored group has
        // at most one member left, the message is returned with its text unchanged. An own type 0
        // message is always returned unchanged.
        if (fromMe && msg.getMsgTypeOrdinal() == 9) {
            // I left the room
            broadcastGroupEvent(chatId, "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM");
            LordedexMeConversation chat = mStorageService.getConversationItemByChat(chatId);
            if (chat.getLordedexMeGroup().getAllMembers().size() <= 1) {
                // With at most one member left in the group the message is not updated.
                return msg;
            }
        } else if (fromMe && msg.getMsgTypeOrdinal() == 0) return msg;

        String user;
        // Display name fallback order is contact name, profile first and last name, profile first
        // name only, then "+" and the raw number. For example, sender 15551234567 with no contact
        // and no profile shows as "+15551234567".
        LordedexMeContact c = LordedexMeEngine.getInstance().getContactService().getContactByE164Number(msg.getFrom());
        if (c != null) {
            user = c.getName();
        } else {
            Profile profile = LordedexMeEngine.getInstance().getLordedexMeProfileService().getUserProfile(msg.getFrom());
            if (profile != null) {
                if (!LordedexMeStringUtils.isNullOrEmpty(profile.getFirstName()) && !LordedexMeStringUtils.isNullOrEmpty(profile.getLastName())) {
                    user = profile.getFirstName() + " " + profile.getLastName();
                } else if (!LordedexMeStringUtils.isNullOrEmpty(profile.getFirstName())){
                    user = profile.getFirstName();
                } else {
                    user = "+" + msg.getFrom();
                }
            } else {
                user = "+" + msg.getFrom();
            }
        }

        // invUser is only resolved for type 8 messages and stays empty otherwise.
        String invUser = "";
        if (msg.getMsgTypeOrdinal() == 8) {
            LordedexMeContact c1 = LordedexMeEngine.getInstance().getContactService().getContactByE164Number(msg.getMsgInfo());
            if (c1 != null) {
                invUser = c1.getName();
            } else {
                invUser = "+" + msg.getMsgInfo();
            }
        }



        boolean invUserIsMe = false;
        if (invUser.contains(getUsername())) {
            invUserIsMe = true;
        }

        if (msg.getMsgTypeOrdinal() == 9) {
            if (!fromMe) {
                if (conversation != null && conversation.getLordedexMeGroup() != null) {
                    conversation.getLordedexMeGroup().removeMember(new GroupChatMember(msg.getMsgInfo(), GroupChatMember.GroupMemberType.GROUP_USER));
                    mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
                }
            } else {
                // Events from others are always applied to the stored group. Own events are
                // applied only when contactExists is true; the message text is still rewritten
                // either way.
                if (contactExists) {
                    if (conversation != null && conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().removeMember(new GroupChatMember(msg.getMsgInfo(), GroupChatMember.GroupMemberType.GROUP_USER));
                        mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
                    }
                }
            }
            LordedexMeLog.i(TAG, "Group LEAVE room needed gr_name=" + conversation.getLordedexMeGroup().getFiledName());

            msg.setMsg(fromMe ? context.getString(R.string.member_you_left) : String.format(context.getString(R.string.member_left), user));
            mStorageService.updateMessageStatus(msg);

            broadcastGroupEvent(conversation, "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM");

        } else if (msg.getMsgTypeOrdinal() == 8) {
            if (!fromMe) {
                if (msg.getMsgInfo() != null && conversation != null && conversation.getLordedexMeGroup() != null) {
                    conversation.getLordedexMeGroup().addMember(new GroupChatMember(msg.getMsgInfo(), GroupChatMember.GroupMemberType.GROUP_USER));
                    mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
                    broadcastGroupEvent(conversation, "com.zalrebex.lordedex.GROUP_CHAT_JOIN_ROOM");

                }
            } else {
                if (contactExists) {
                    if (msg.getMsgInfo() != null && conversation != null && conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().addMember(new GroupChatMember(msg.getMsgInfo(), GroupChatMember.GroupMemberType.GROUP_USER));
                        mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
                    }
                }
            }
            LordedexMeLog.i(TAG, "Group JOIN room needed gr_name=" + conversation.getLordedexMeGroup().getFiledName());

            String text;
            // When the current user is the one added, the full group info is requested so the new
            // member gets the group details.
            if (fromMe) {
                text = String.format(context.getString(R.string.member_you_added), invUser);
            } else if (invUserIsMe) {
                text = String.format(context.getString(R.string.member_added_you), user);
                sendChatGroupINFOJson(conversation);
            } else {
                text = String.format(context.getString(R.string.member_added), user, invUser);
            }
            msg.setMsg(text);

            mStorageService.updateMessageStatus(msg);
        } else if (msg.getMsgTypeOrdinal() == 12) {
            if (!fromMe) {
                conversation.getLordedexMeGroup().setFiledName(msg.getMsgInfo());
                mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());

            } else if (contactExists) {
                conversation.getLordedexMeGroup().setFiledName(msg.getMsgInfo());
                mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
            }
            LordedexMeLog.i(TAG, "Group CHANGE_ROOM grid=" + conversation.getLordedexMeGroup().getFiledUid());
            String text;
            if (fromMe) {
                text = context.getString(R.string.you_changed_name);
            } else {
                text = String.format(context.getString(R.string.member_changed_name), user);
            }

            String channelChangedName = String.format(context.getString(R.string.channel_changed_avatar), channelName);
            // Conversations whose jid contains "pid" get the channel text; others get the per-user
            // text chosen above.
            msg.setMsg(conversation.getConversationJid().contains("pid") ? channelChangedName : text);

            mStorageService.updateMessageStatus(msg);

            broadcastGroupEvent(conversation, "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM");

        } else if (msg.getMsgTypeOrdinal() == 11) {
            // The avatar is downloaded for changes by others always, and for own changes only when
            // contactExists is true.
            if (!fromMe) {
                downloadGroupChatAvatars(conversation);
            } else if (contactExists) {
                downloadGroupChatAvatars(conversation);
            }
            LordedexMeLog.i(TAG, "Group CHANGE_ROOM_AVATAR gr_name=" + conversation.getLordedexMeGroup().getFiledName());

            String text;
            if (fromMe) {
                text = context.getString(R.string.you_changed_avatar);
            } else {
                text = String.format(context.getString(R.string.member_changed_avatar), user);
            }

            String channelChangedAvatar = String.format(context.getString(R.string.channel_changed_avatar), channelName);
            msg.setMsg(conversation.getConversationJid().contains("pid") ? channelChangedAvatar : text);

            mStorageService.updateMessageStatus(msg);

        } else if (msg.getMsgTypeOrdinal() == 13) {
            if(!fromMe) {
                if (conversation != null && conversation.getLordedexMeGroup() != null) {
                    conversation.getLordedexMeGroup().removeMember(new GroupChatMember(msg.getMsgInfo(), GroupChatMember.GroupMemberType.GROUP_USER));
                    mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
                    broadcastGroupEvent(conversation, "com.zalrebex.lordedex.GROUP_CHAT_KICK_USER");
                }
            } else {
                if(contactExists) {
                    if (conversation != null && conversation.getLordedexMeGroup() != null) {
                        conversation.getLordedexMeGroup().removeMember(new GroupChatMember(msg.getMsgInfo(), GroupChatMember.GroupMemberType.GROUP_USER));
                        mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
                        broadcastGroupEvent(conversation, "com.zalrebex.lordedex.GROUP_CHAT_KICK_USER");
                    }
                }
            }
            LordedexMeLog.i(TAG, "Group LEAVE room needed gr_name=" + conversation.getLordedexMeGroup().getFiledName());

            // invUser was filled only for type 8 above, so for a kick it is looked up again from
            // msgInfo, the affected member.
            LordedexMeContact c1 = LordedexMeEngine.getInstance().getContactService().getContactByE164Number(msg.getMsgInfo());
            if (c1 != null) {
                invUser = c1.getName();
            } else {
                invUser = "+" + msg.getMsgInfo();
            }

            if (invUser.contains(getUsername())) {
                invUserIsMe = true;
            }

            msg.setMsg(fromMe ?
                    String.format(context.getString(R.string.member_you_kicked), invUser):
                    (invUserIsMe ? String.format(context.getString(R.string.member_kicked_you), user)
                            : String.format(context.getString(R.string.member_kicked), user, invUser)));

            mStorageService.updateMessageStatus(msg);
        } else if (msg.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_JOIN) {
            msg.setMsg(fromMe ? context.getString(R.string.you_join_the_conf_call) : String.format(context.getString(R.string.someone_join_the_conf_call), user));
            mStorageService.updateMessageStatus(msg);
            LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_JOIN", msg.getChat());
        } else if (msg.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_LEAVE) {
            msg.setMsg(fromMe ? context.getString(R.string.you_left_the_conf_call) : String.format(context.getString(R.string.someone_left_the_conf_call), user));
            mStorageService.updateMessageStatus(msg);
            LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_LEAVE", msg.getChat());
        } else if (msg.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_END) {
            msg.setMsg(context.getString(R.string.conf_call_end));
            mStorageService.updateMessageStatus(msg);
            // The recent-list refresh and the canJoinConference reset run on the main handler 300
            // ms after the status update above.
            LordedexMeApplication.getMainHandler().postDelayed(() -> {
                sendBroadcastRecentForUpdate(msg.getChat(), false);
                canJoinConference = new ConferenceModel(msg.getChat(), "", false);
            },300L);
            LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_END", msg.getChat());

            // Any active audio/video session is hung up, without checking that it belongs to this
            // chat.
            if (LordedexMeAVSession.getActiveSession() != null) {
                LordedexMeAVSession.getActiveSession().hangUpCall();
            }
        }
        return msg;
    }

}
