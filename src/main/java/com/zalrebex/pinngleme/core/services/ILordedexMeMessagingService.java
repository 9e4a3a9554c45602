/*
 * Declares the messaging service for chats, groups, channels and conferences. It keeps
 * current-chat and jid state and sends text, sticker, location, file and service packets. It runs
 * uploads and downloads with cancel, pause and resume through AWS transfer callbacks. It also
 * converts offline, HTTP and channel messages into LordedexMeMessage objects. Most send calls
 * return void, so their outcome is not part of the return value.
 */
package com.zalrebex.pinngleme.core.services;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelMembersObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchTopResult;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.model.sms.ConferenceModel;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeSystemServiceMessage;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ILordedexMeFileTransferService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public interface ILordedexMeMessagingService extends ILordedexMeBaseService {

	/**
	 * setCurrChat and getCurrChat keep one current conversation in the service; sendTyping below
	 * names no recipient, so its arguments do not give its target.
	 */
	void setCurrChat(LordedexMeConversation lordedexMeConversation);

	LordedexMeConversation getCurrChat();

	void connect();

	/**
	 * This overload takes a message that is already built and returns an int, while the string
	 * overloads return a LordedexMeMessage.
	 */
	int sendMessagePacket(LordedexMeMessage m);

	/**
	 * Builds the message from strings and returns the LordedexMeMessage; groupId is passed apart
	 * from the from value, while the overload below takes a single number.
	 */
	LordedexMeMessage sendMessagePacket(String from, String msg, String groupId, boolean isGroup);

	LordedexMeMessage sendMessagePacket(String number, String msg, boolean isGroup);
	
	/**
	 * This overload takes a sticker id and returns the message; the two-argument one below takes
	 * no sticker id and returns void.
	 */
	LordedexMeMessage sendSticker(String number, String stickerId, boolean groupChat);

	void sendSticker(String number, boolean group);

	LordedexMeMessage sendMessageVideoStreamPacket(String from, String msg, boolean isGroup);

	/**
	 * Takes both the raw strings and an existing LordedexMeMessage m.
	 */
	LordedexMeMessage sendStreamMessagePacket(String from, String msg, LordedexMeMessage m, boolean isGroup);

	void sendTyping(boolean isTyping);

	void getChannelMessages(String channelName, boolean isNext, boolean isMessages);

	void sendGetChannels(String via);

	void sendGetTopChannels(String type, String via, String p, String o);

	/**
	 * The no-argument form names no number; requestOnlineStatus(String) and requestOnlineStatuses
	 * cover one number and a list of members.
	 */
	void requestOnlineStatus();

	void sendUserStatus();

	void sendAddMember(String jid, String jid1);

	void sendKickMember(String jid, String jid1);

	void sendMemberLeave(String jid, String member);

	void sendJoinPublicRoom(String roomJid);

	void sendGetSocialNetworkGroup(String via);

	void sendGetRoomUsers(String type, String who, String via);

	void requestOnlineStatuses(ArrayList<String> members);

	void requestOnlineStatus(String number);

	void sendAddAdmin(String jid, String jid1);

	void sendRevokeAdmin(String jid, String jid1);

	void sendRemoveRoom(String via);

	void sendSaveSocialNetworkGroup(String jid, String name, String description, String category, String image, String cover, String via);

	void setBackgrounMode(boolean mode);

	/**
	 * lastJid and the currJid pair further down are separate values, each with its own setter.
	 */
	void setLastJid(String jid);

	String getLastJid();

	void clearJoinedMemberlist();

	void clearMembersLIst();

	/**
	 * Takes a single ConfMemberItem, although the getters return whole lists; getConfMemberList
	 * exists with and without a conference id.
	 */
	void setConfMemberList(ConfMemberItem item);

	ArrayList<ConfMemberItem> getConfMemberList(String confId);
	
	ArrayList<ConfMemberItem> getConfMemberList();

	/**
	 * Matches by member id and an int state together.
	 */
	ConfMemberItem getConfMemberByMemberId(String memberId, int state);
	
	void clearLiveMemberlist();

	/**
	 * Both member sets hold Strings and are emptied by clearLiveMemberlist and
	 * clearJoinedMemberlist.
	 */
	Set<String> getLiveMembersList();

	Set<String> getJoinedMembersList();

	void sendAddConfMember(String confId);

	void sendCreateGroup(LordedexMeConversation conv);

	void sendRoomsUpdateCompleted();

	void sendLeaveGroup(LordedexMeConversation conversationByKey, boolean invitedUserLeave);

	/**
	 * The getChannels, top-channels and channel-info send calls return void, so these getters and
	 * getChannelInfoObject and getChannelMembersObject are the only accessors here for such
	 * results.
	 */
	ChannelSearchResult getChannelSearchResult();

	ChannelSearchTopResult getTopChannelSearchResult();

	void sendBroadcastRecentForUpdate(String number, boolean isGroup);

	void sendKickGroupUser(LordedexMeConversation group, GroupChatMember m);

	/**
	 * The two sendLocation overloads order their arguments differently: here the recipient comes
	 * last, and in the other it comes first, with the coordinates replaced by a body string.
	 */
	LordedexMeMessage sendLocation(String latitude, String longitude, boolean post, String to);

	void downloadFile(LordedexMeMessage msg);

	void downloadFileURL(LordedexMeMessage msg);

	void uploadFile(LordedexMeMessage msg);

	/**
	 * Binds an AwsEventCallback to one message; downloadFile(msg, callback) below passes a
	 * callback directly instead.
	 */
	void registerAwsCallback(LordedexMeMessage message, AwsEventCallback listener);

	void downloadFile(LordedexMeMessage msg, AwsEventCallback callback);

	LordedexMeMessage sendLocation(String to, boolean post, String bodyJsonString);

	void uploadGroupChatAvatars(LordedexMeConversation currConv, boolean isGroup);

	void sendChangeGroupAvatar(LordedexMeConversation currConv);

	void sendChannelDeletedMessages(List<LordedexMeMessage> mlist);

	void convertAndSaveOfflineSyncMessage(LordedexMeOfflineMessageItem o, boolean hist);

	void loadChannelsOfflineMessages();
	
	void saveOfflineSyncMessage(LordedexMeMessage m, boolean hist);

	void deleteChannelByConversation(LordedexMeConversation conv);

	void startResendingPendingLikes();

	void sendDeliveredReply(LordedexMeMessage m);

	void sendChangeGroupName(LordedexMeConversation currConv, String group_name);

	void sendJoinToGroup(LordedexMeConversation group, GroupChatMember m);

	void removeAll();

	ConferenceModel isCanJoinVideoConference();

	void sendGetChannelInfo(String channelName);

	void sendCreateConf(String confId, boolean isVideoCall);

	void sendSetDueMessage(String dtime, int ttime);

	void sendSetDueCall(String cjid, int state);

	ChannelInfoObject getChannelInfoObject();

	ChannelMembersObject getChannelMembersObject();

	/**
	 * Cancel, pause and resume each accept a message, a String id or an int messageId; the int
	 * form of resume also needs a TransferType, a logout flag and a listener.
	 */
	boolean cancel(LordedexMeMessage m);

	boolean cancel(String id);

	boolean cancel(int messageId);

	boolean pause(LordedexMeMessage m);

	boolean pause(String id);

	boolean pause(int messageId);

	/**
	 * Like sendMessagePacket(LordedexMeMessage), returns an int rather than a message, and takes
	 * the recipient separately.
	 */
	int sendServiceMessagePacket(LordedexMeSystemServiceMessage m, String to);

	void setShowNotification(boolean isShow);

	void sendDeletedMessages(List<LordedexMeMessage> messages);

	void networkChange();

	void setCurrJid(String currJid);

	String getCurrJid();

	ILordedexMeFileTransferService getTransferService();

	LordedexMeMessage convertChannelMessageAndStore(ChannelMessage cm, boolean offline, boolean prev);

	void resume(LordedexMeMessage lordedexMeMessage);

	void resume(String ID);

	void resume(int messageId, TransferType transferType, boolean logoutState, AwsEventCallback listener);

	void checkGroups();

	/**
	 * Covers a whole conversation with a seen flag and returns void; sendMessageSeen marks one
	 * message id and returns a boolean.
	 */
	void sendMessagesSeen(String from, boolean isGroup, boolean seen);

	boolean sendMessageSeen(String jid, String id);

	void storeOutgoingMessage(LordedexMeMessage m);

	void sendAudioFile(LordedexMeMessage m);

	void sendDocumentFile(LordedexMeMessage m);

	void sendFile(LordedexMeMessage m);

	/**
	 * Returns a type nested in LordedexMeMessagingService, so this interface depends on that
	 * implementation class.
	 */
	LordedexMeMessagingService.LoadMessagesAsync getLoadMessageAsyncTask(String from);

	/**
	 * Takes the same LordedexMeOfflineMessageItem type as converOfflineMessage below, and both
	 * return a LordedexMeMessage.
	 */
	LordedexMeMessage convertAndSaveMessageFromHttp(LordedexMeOfflineMessageItem m);

	boolean cancelUploadProcess(String messageId);

    LordedexMeMessage converOfflineMessage(LordedexMeOfflineMessageItem m);

    LordedexMeMessage converChannelMessage(ChannelMessage m);

	void sendGSMMessge(String text, String number);

	void sendSyncRequest(String jid);

	void sendTestTypeMessage(int type, String to, String body);

}
