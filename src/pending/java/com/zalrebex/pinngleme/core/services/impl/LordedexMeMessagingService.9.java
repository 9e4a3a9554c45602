package com.zalrebex.pinngleme.core.services.impl;
import android.os.AsyncTask;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.GroupDeleteModel;
import com.zalrebex.pinngleme.core.InstMessageType;
import com.zalrebex.pinngleme.core.MessageEvent;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import me.lordedex.core_utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroupChatJson;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ILordedexMeFileTransferService;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Handles incoming group instructions and their results, builds outgoing group control messages,
 * fetches channel messages and resends pending channel likes.
 */
public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {

    private static final String TAG = LordedexMeMessagingService.class.getCanonicalName();

    /**
     * 60 * 1000 = 60000 ms, one minute. Used as the retry wait in the background once the retry
     * index reaches its cap.
     */
    private int BG_WAIT_TIME = 60 * 1000;
    private boolean isStarted = false;

    private Thread likesResendThread = null;
    private boolean messageResendThreadFlag = false;
    private boolean likesResendingThreadFlag = false;

    private ILordedexMeFileTransferService<LordedexMeMessage, String> LordedexMeMessageFileTransferServiceImpl;
    private ObjectMapper objMapper = null;
    private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();

    /**
     * Only CREATE and INFO instructions are handled; other types are ignored. Throws IOException
     * when the payload does not parse.
     */
    private void processGroupInst(MessageEvent me) throws IOException {
        if (me.getInstMessageType().equals(InstMessageType.ZLChatGroup_CREATE)) {
            LordedexMeGroupChatJson jsonObject = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
            LordedexMeConversation conversation = mStorageService.getConversationItemByChat(jsonObject.getRoomUid());
            LordedexMeLog.i("GOUP_CREATE", "     MESSAGING_SERVICE_GROUP_CREATE_INST_JID ==== " + conversation.getConversationJid());
            LordedexMeGroup lordedexMeGroup = conversation.getLordedexMeGroup();
            lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.GROUP_CREATED);
            LordedexMeLog.i(TAG, "Group CREATE RECEIVED needed gr_name=" + lordedexMeGroup.getFiledName());
            conversation.setLordedexMeGroup(lordedexMeGroup);
            mStorageService.updateLordedexMeConversation(conversation);
        } else if (me.getInstMessageType().equals(InstMessageType.ZLChatGroup_INFO)) {
            LordedexMeGroupChatJson jsonObject = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
            if (jsonObject == null) return;
            // An INFO with no payload or an empty room uid is dropped, and nothing is stored or
            // broadcast.
            if (jsonObject.getRoomUid() == null || jsonObject.getRoomUid().isEmpty()) return;
            LordedexMeConversation conversation = mStorageService.getConversationItemByChat(jsonObject.getRoomUid());
            LordedexMeLog.i("GOUP_CREATE", "     MESSAGING_SERVICE_GROUP_INFO_INST_JID ==== " + conversation.getConversationJid());
            // The group is rebuilt from the payload, so the id, base type and, for channels, the
            // follower count are copied from the stored group.
            LordedexMeGroup lordedexMeGroup = new LordedexMeGroup(jsonObject);
            lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
            lordedexMeGroup.setFiledId(conversation.getGroupId());
            lordedexMeGroup.setBaseType(conversation.getLordedexMeGroup().getBaseType());
            if (conversation.isChannel()) {
                lordedexMeGroup.setChanelFollowersCount(conversation.getLordedexMeGroup().getChanelFollowersCount());
            }
            conversation.setLordedexMeGroup(lordedexMeGroup);
            LordedexMeLog.i(TAG, "Group INFO RECEIVED needed gr_name=" + lordedexMeGroup.getFiledName());
            // The broadcast, avatar download and channel info request happen only when the group
            // table update reports success.
            if (mStorageService.updatetGroupTable(lordedexMeGroup)) {
                broadcastGroupEvent(lordedexMeGroup.getFiledUid(), "com.zalrebex.lordedex.GROUP_CHAT_UPDATED");
                downloadGroupChatAvatars(conversation);
                if (conversation.isChannel()) {
                    sendGetChannelInfo(conversation.getConversationJid());
                }
            }
        }
    }

    /**
     * Handles the result of a group instruction. Each case parses the room uid, clears the
     * matching pending state flag on the stored group and saves that state. Other types are
     * ignored. Throws IOException when the payload does not parse.
     */
    private void processGroupInstResult(MessageEvent me) throws IOException {
        switch (me.getInstMessageType()) {
            case ZLChatGroup_CREATE:
                LordedexMeGroupChatJson jsonObject = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
                LordedexMeGroup lordedexMeGroup = mStorageService.getConversationItemByChat(jsonObject.getRoomUid()).getLordedexMeGroup();
                if (lordedexMeGroup != null) {
                    lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.GROUP_CREATED);
                    mStorageService.updatetGroupState(lordedexMeGroup);
                }
                break;
            // INVITE and JOIN both clear MEMBER_ADDED.
            case ZLChatGroup_INVITE:
                LordedexMeGroupChatJson jsonObjectInvite = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
                lordedexMeGroup = mStorageService.getConversationItemByChat(jsonObjectInvite.getRoomUid()).getLordedexMeGroup();
                if (lordedexMeGroup != null) {
                    lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.MEMBER_ADDED);
                    mStorageService.updatetGroupState(lordedexMeGroup);
                }
                break;
            case ZLChatGroup_JOIN:
                LordedexMeGroupChatJson jsonObjectJoin = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
                lordedexMeGroup = mStorageService.getConversationItemByChat(jsonObjectJoin.getRoomUid()).getLordedexMeGroup();
                if (lordedexMeGroup != null) {
                    lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.MEMBER_ADDED);
                    mStorageService.updatetGroupState(lordedexMeGroup);
                }
                break;
            case ZLChatGroup_LEAVE:
                LordedexMeGroupChatJson jsonObjectRemove = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
                LordedexMeConversation conversation = mStorageService.getConversationItemByChat(jsonObjectRemove.getRoomUid());
                lordedexMeGroup = conversation.getLordedexMeGroup();
                if (conversation == null) {
                    LordedexMeLog.d("MESSAGE_ST__", "messages are deleted");
                    SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(new GroupDeleteModel(conversation.getConversationJid(), 2, "", SynchronizationManager.INSTANCE.generateSyncId(), false)));
                } else {
                    LordedexMeLog.d("MESSAGE_ST__", "messages keep history");
                    // The last argument is true here, which the log calls keeping history. Each
                    // request gets a fresh sync id.
                    SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(new GroupDeleteModel(conversation.getConversationJid(), 2, "", SynchronizationManager.INSTANCE.generateSyncId(), true)));

                    if (lordedexMeGroup != null) {
                        lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.MEMBER_REMOVED);
                        mStorageService.updatetGroupState(lordedexMeGroup);
                    }
                }
                break;
            case ZLChatGroup_CHANGE_GROUP_AVATAR:
                LordedexMeGroupChatJson jsonObjectChange = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
                lordedexMeGroup = mStorageService.getConversationItemByChat(jsonObjectChange.getRoomUid()).getLordedexMeGroup();
                if (lordedexMeGroup != null) {
                    lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.AVATAR_CHANGED);
                    mStorageService.updatetGroupState(lordedexMeGroup);
                }
                break;
            case ZLChatGroup_CHANGENAME:
                jsonObjectChange = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
                lordedexMeGroup = mStorageService.getConversationItemByChat(jsonObjectChange.getRoomUid()).getLordedexMeGroup();
                if (lordedexMeGroup != null) {
                    lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.NAME_CHANGED);
                    mStorageService.updatetGroupState(lordedexMeGroup);
                }
                break;
            case ZLChatGroup_KICK:
                LordedexMeGroupChatJson jsonObjectKick = objMapper.readValue(me.getMessage(), new TypeReference<LordedexMeGroupChatJson>() {});
                lordedexMeGroup = mStorageService.getConversationItemByChat(jsonObjectKick.getRoomUid()).getLordedexMeGroup();
                if (lordedexMeGroup != null) {
                    // Members are matched by the ordinal of KICKED_USER, so reordering
                    // GroupMemberType changes which members get deleted.
                    for (GroupChatMember member : lordedexMeGroup.getAllMembers()) {
                        if (member.getMemberType() == GroupChatMember.GroupMemberType.KICKED_USER.ordinal()) {
                            mStorageService.deleteGroupMemberById(member);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public ILordedexMeFileTransferService getTransferService() {
        return LordedexMeMessageFileTransferServiceImpl;
    }
    /**
     * Addresses the group uid as both recipient and chat, with the member's number as info. The
     * time and the "msgId" suffix come from one clock reading, so they always match.
     */
    private void sendKickMember(LordedexMeConversation currentConversation, GroupChatMember member) {
        LordedexMeMessage pm = new LordedexMeMessage();
        pm.setTo(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setChat(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setFrom(getUsername());
        pm.setMsgInfo(LordedexMeEngineUtils.getNumberFromJid(member.getMemberJid()));
        pm.setIncoming(false);
        pm.setGroup(true);
        pm.setMsgTypeByInt(13);
        long currentTimeMillis = System.currentTimeMillis();
        pm.setTime(currentTimeMillis);
        pm.setMsgId("msgId" + currentTimeMillis);
        // Stored first, then sent. Kick and add stop here, while leave and the two change methods
        // also add the message to the chat.
        storeOutgoingMessage(pm);
        sendMessagePacket(pm);
    }

    private void sendAddMember(LordedexMeConversation currentConversation, GroupChatMember member) {
        LordedexMeMessage pm = new LordedexMeMessage();
        pm.setTo(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setChat(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setFrom(getUsername());
        pm.setMsgInfo(LordedexMeEngineUtils.getNumberFromJid(member.getMemberJid()));
        pm.setIncoming(false);
        pm.setGroup(true);
        pm.setMsgTypeByInt(8);
        long currentTimeMillis = System.currentTimeMillis();
        pm.setTime(currentTimeMillis);
        pm.setMsgId("msgId" + currentTimeMillis);
        storeOutgoingMessage(pm);
        sendMessagePacket(pm);
    }

    private void sendLeaveGroup(LordedexMeConversation currentConversation) {
        LordedexMeMessage pm = new LordedexMeMessage();
        pm.setTo(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setChat(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setFrom(getUsername());
        // The info carries this user's own number.
        pm.setMsgInfo(LordedexMeEngineUtils.getNumberFromJid(getUsername()));
        pm.setIncoming(false);
        pm.setGroup(true);
        pm.setMsgTypeByInt(9);
        long currentTimeMillis = System.currentTimeMillis();
        pm.setTime(currentTimeMillis);
        pm.setMsgId("msgId" + currentTimeMillis);
        storeOutgoingMessage(pm);
        sendMessagePacket(pm);
        addToChat(pm);
    }

    private void sendChangeGroup(LordedexMeConversation currentConversation, LordedexMeGroup group) {
        LordedexMeMessage pm = new LordedexMeMessage();
        pm.setTo(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setChat(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setFrom(getUsername());
        pm.setMsgInfo(group.getFiledName());
        pm.setIncoming(false);
        pm.setGroup(true);
        pm.setMsgTypeByInt(12);
        long currentTimeMillis = System.currentTimeMillis();
        pm.setTime(currentTimeMillis);
        pm.setMsgId("msgId" + currentTimeMillis);
        storeOutgoingMessage(pm);
        sendMessagePacket(pm);
        addToChat(pm);
    }

    private void sendChangeGroupAvatar(LordedexMeConversation currentConversation, LordedexMeGroup group) {
        LordedexMeMessage pm = new LordedexMeMessage();
        pm.setTo(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setChat(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setFrom(getUsername());
        // Channels send the image hash and the display name; groups send this user's number.
        if (currentConversation.isChannel()) {
            pm.setHash(group.getImghash());
            pm.setMsgInfo(currentConversation.getDisplayName());
        } else {
            pm.setMsgInfo(LordedexMeEngineUtils.getNumberFromJid(getUsername()));
        }
        pm.setIncoming(false);
        pm.setGroup(true);
        pm.setMsgTypeByInt(11);
        long currentTimeMillis = System.currentTimeMillis();
        pm.setTime(currentTimeMillis);
        pm.setMsgId("msgId" + currentTimeMillis);
        storeOutgoingMessage(pm);
        sendMessagePacket(pm);
        addToChat(pm);
    }

    @Override
    public void getChannelMessages(final String channelId, final boolean finishActivity, final boolean needBroadcast) {
        new AsyncTask<Void, Void, ServiceResult<List<ChannelMessage>>>() {

            @Override
            protected ServiceResult<List<ChannelMessage>> doInBackground(Void... params) {
                return LordedexMeHTTPServices.getInstance().getChannelMessages(channelId, null, false, null);
            }

            @Override
            protected void onPostExecute(ServiceResult<List<ChannelMessage>> result) {
                super.onPostExecute(result);
                if (result != null && result.getBody() != null) {
                    for (int i = 0; i < result.getBody().size(); i++) {
                        ChannelMessage cm = result.getBody().get(i);
                        convertChannelMessageAndStore(cm, true, needBroadcast);
                    }
                    // Without a broadcast request, the messages are stored but the conversation is
                    // not updated and no join broadcast is sent.
                    if (!needBroadcast) {
                        return;
                    }
                    LordedexMeMessage message = getStorageService().getChannelLastMessage(channelId);
                    LordedexMeConversation conversation = getStorageService().getConversationItemByChat(channelId);
                    // The last message is set only when both the message and the conversation
                    // exist; the conversation is saved whenever it exists.
                    if (conversation != null && message != null) {
                        conversation.setLastMessageId(message.getId());
                        conversation.setLordedexMeMessages(message);
                    }
                    if (conversation != null) {
                        getStorageService().updateLordedexMeConversation(conversation);
                    }
                    sendJoinBroadcast(channelId, finishActivity);
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    @Override
    public void loadChannelsOfflineMessages() {
        List<LordedexMeConversation> conversations = getStorageService().getChannelConversationHistoryList(-1);
        for (int i = 0; i < conversations.size(); i++) {
            // Starts one async fetch per channel, with no broadcast and no activity finish.
            getChannelMessages(conversations.get(i).getConversationJid(), false, false);
        }
    }

    @Override
    public void startResendingPendingLikes() {
        List<ChannelMessageLikes> likees = getStorageService().getPendingLikes();
        final int messageResendAttemptsCount = 3;
        if (likees.size() > 0 && !likesResendingThreadFlag) {
            likesResendingThreadFlag = true;
            final List<Integer> waitTime = new ArrayList<>();
            waitTime.add(1000);
            waitTime.add(3000);
            waitTime.add(5000);
            waitTime.add(10000);

            likesResendThread = new Thread("Likes Resender Thread") {
                @Override
                public void run() {
                    // Lowest priority so that resending yields to other work.
                    setPriority(Thread.MIN_PRIORITY);
                    int retryIndex = 0;
                    LordedexMeLog.i(TAG, "!!!!!Is resending Likes " + messageResendThreadFlag);
                    // The loop ends once a pass reads an empty pending list. The list is read
                    // before sending, so after a batch goes out one more pass runs to confirm that
                    // nothing is left.
                    while (likesResendingThreadFlag && isStarted) {
                        try {
                            LordedexMeLog.i(TAG, "!!!!!resending time" + waitTime.get(retryIndex));
                            // wait() must be called while holding the monitor of the object it
                            // waits on, here the thread itself, or it throws
                            // IllegalMonitorStateException.
                            synchronized (this) {
                                if (LordedexMeApplication.isAppInBackground() && retryIndex == messageResendAttemptsCount) {
                                    wait(BG_WAIT_TIME);
                                } else {
                                    wait(waitTime.get(retryIndex));
                                }
                            }
                            if (messageResendThreadFlag) {
                                // The index advances only while messageResendThreadFlag is set,
                                // and stops at messageResendAttemptsCount (3). The waits are
                                // therefore 1000, 3000, 5000 ms, then 10000 ms repeated, or 60000
                                // ms at the cap while the app is in the background.
                                if (retryIndex < messageResendAttemptsCount) {
                                    retryIndex++;
                                }
                            }
                            // While not registered, nothing is sent and the pending likes stay
                            // stored for a later pass.
                            if (!getSignallingService().isRegistered()) {
                                LordedexMeLog.i(TAG, "!!!!!resending Thread engine is NOT CONNECTED skipping Connection state:" + getSignallingService().getConnectionState());
                                continue;
                            }

                            List<ChannelMessageLikes> notDelivered = getStorageService().getPendingLikes();
                            for (ChannelMessageLikes likes : notDelivered) {
                                synchronized (this) {
                                    // A 400 ms pause before each request spaces the HTTP calls
                                    // apart.
                                    wait(400);
                                }
                                ServiceResult<ChannelMessageLikes> result = LordedexMeHTTPServices.getInstance().getChannelMessagesLikes(likes.getChannelId(), likes.getMsgId(), likes.getOldState(), likes.getTumbState(), false);
                                if (result != null && result.getBody() != null) {
                                    ChannelMessageLikes body = result.getBody();
                                    // The thumb state the user asked for replaces the one in the
                                    // server reply, and the like is marked SENT. A failed request
                                    // leaves it pending.
                                    body.setTumbState(likes.getTumbState());
                                    body.setSentState(ChannelMessageLikes.SENT_STATE.SENT.ordinal());
                                    getStorageService().updateMessageLikes(body);

                                }
                            }

                            likesResendingThreadFlag = !notDelivered.isEmpty();
                            if (!likesResendingThreadFlag)
                                LordedexMeLog.i(TAG, "!!!!!resending no undelivered items");

                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, e.getMessage(), e);
                        }
                    }

                    // Cleared on exit.
                    likesResendThread = null;
                }
            };

            likesResendThread.start();
        }
    }

    /**
     * A single send attempt. On success it stores the reply with newState and marks it SENT; on
     * failure nothing is stored here.
     */
    private void sendLikes(final String channelJid, final String msgId, final String oldState, final String newState) {
        new AsyncTask<Void, Void, ServiceResult<ChannelMessageLikes>>() {

            @Override
            protected ServiceResult<ChannelMessageLikes> doInBackground(Void... params) {
                return LordedexMeHTTPServices.getInstance().getChannelMessagesLikes(channelJid, msgId, oldState, newState, false);
            }

            @Override
            protected void onPostExecute(ServiceResult<ChannelMessageLikes> result) {
                super.onPostExecute(result);
                if (result != null && result.getBody() != null) {
                    ChannelMessageLikes props = result.getBody();
                    props.setTumbState(newState);
                    props.setSentState(ChannelMessageLikes.SENT_STATE.SENT.ordinal());
                    getStorageService().updateMessageLikes(props);
                }
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }
}
