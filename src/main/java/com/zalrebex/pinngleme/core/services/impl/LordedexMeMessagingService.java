/*
 * Turns the native chat wrapper's events into stored messages, notifications and screen updates,
 * and builds, stores and sends outgoing text, media, location, sticker and group control messages.
 * Incoming events enter at handleMessage through MsgCallback and fan out to createAndStoreMessage,
 * the receipt and typing handlers and the group instruction processors. Outgoing messages are
 * stored first with storeOutgoingMessage, then sent through sendMessagePacket and
 * sendMessageBytes; files go through uploadFile and the transfer callbacks before their packet is
 * sent. Screens learn of changes through package broadcasts and NotificationCenter posts. start()
 * must run first: it sets isStarted, which the resender threads for messages, seen receipts and
 * likes, and checkGroups, all require.
 */
package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.MessageEvent;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelMembersObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchTopObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchTopResult;
import com.zalrebex.pinngleme.core.model.sms.ConfMemberItem;
import com.zalrebex.pinngleme.core.model.sms.ConferenceModel;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.ILordedexMeMessagingService;
import com.zalrebex.pinngleme.core.services.ILordedexMeStorageService;
import com.zalrebex.pinngleme.core.services.aws.GroupChatFileTransferServiceImpl;
import com.zalrebex.pinngleme.core.services.aws.LordedexMeMessageFileTransferServiceImpl;
import com.zalrebex.pinngleme.core.services.aws.interfaces.ILordedexMeFileTransferService;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.wrapper.MessagingCallback;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import java.util.HashSet;
import java.util.Set;
import android.content.Intent;
import android.text.TextUtils;
import com.zalrebex.R;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.media.NativeGLRenders;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.mute.Mute;
import com.zalrebex.pinngleme.core.model.sms.CallInfoItemFromConfCall;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMePrivateConversation;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.gson.Gson;
import android.util.Log;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.InstantMessage;
import com.zalrebex.pinngleme.core.model.sms.JoinedNumberAndId;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.info.MessageStatusInfo;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import java.nio.charset.Charset;
import java.util.Arrays;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.InstMessageRequestStatus;
import com.zalrebex.pinngleme.core.model.sms.InstMessageRequestStatusTyping;
import com.zalrebex.pinngleme.core.model.sms.InstMessageRequestStatuses;
import com.zalrebex.pinngleme.core.model.sms.MessageSeen;
import com.zalrebex.pinngleme.core.model.sms.OnlineStatus;
import java.util.ArrayList;
import java.util.List;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeSystemServiceMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import java.io.File;
import android.os.Handler;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroupChatJson;
import android.graphics.Bitmap;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import java.io.IOException;
import android.os.AsyncTask;
import com.zalrebex.pinngleme.core.GroupDeleteModel;
import com.zalrebex.pinngleme.core.InstMessageType;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import me.lordedex.core.utils.arch.ServiceResult;
import me.lordedex.core.utils.data.models.db.message.MessageEntity;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes;
import android.os.Looper;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import android.media.MediaScannerConnection;
import android.media.ThumbnailUtils;
import android.net.Uri;

/**
 * getInstance returns the instance InstanceHolder builds, and building one registers it with the
 * native wrapper as the receiver of chat events. The open-chat fields, the resender flags and
 * threads and the search results are plain fields shared by callers, executor tasks, wrapper
 * callbacks and the background threads started here.
 */
public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {


	private static final String TAG_AWS_TAG = " _TAG_AWS_TAG_ ";
	private final static String TAG = LordedexMeMessagingService.class.getCanonicalName();
	private boolean sync = false;
	/**
	 * Jid of the chat open on screen, or null. It is set through setCurrJid or setCurrChat.
	 * createAndStoreMessage compares incoming chats with it to decide on a notification, and
	 * sendTyping and requestOnlineStatus address their requests to it.
	 */
	private String currJid;
	private String jid;
	/**
	 * The jid that was current before the last setCurrChat call; setCurrChat copies currJid here
	 * before it replaces it.
	 */
	private String lastJid;
	private String followChannel = null;
	/**
	 * Conversation open on screen, set by setCurrChat. sendLocation(path, ...) returns null and
	 * sendSticker(info, isGroup) does nothing while it or its jid is null; sendDeletedMessages and
	 * sendChannelDeletedMessages read its jid directly.
	 */
	private LordedexMeConversation lordedexMeConversation;
	/**
	 * Wait in milliseconds (60000, one minute) that each of the three resender loops uses instead
	 * of its last step once the step index has reached its cap while the app is in the background.
	 */
	private int BG_WAIT_TIME = 60000;
	/**
	 * Set by start() and cleared by stop(). The resender loops test it on every pass and end once
	 * it is false; connect() and checkGroups() return at once while it is false.
	 */
	private boolean isStarted = false;
	/**
	 * Running message resender, or null when none runs; the thread sets it back to null when its
	 * loop ends. startResendingThreads notifies it to cut its current wait short.
	 */
	private Thread messageResendThread = null;
	/**
	 * Last seen-receipt resender that was started. startResendingThreads only notifies it; a
	 * notify on a thread that has already ended has no effect.
	 */
	private Thread seenResendThread = null;
	/**
	 * Running likes resender, or null; the thread clears it when its loop ends.
	 */
	private Thread likesResendThread = null;
	/**
	 * True while a seen-receipt resender is set up or running. startResendingSeenMessages starts a
	 * new thread only when it is false, and the thread's loop runs only while it is true.
	 */
	private boolean seenResendThreadFlag = false;
	/**
	 * Same gate for the message resender: a second startResendingMessages call returns while it is
	 * true, and the loop clears it once a pass begins with nothing undelivered.
	 */
	private boolean messageResendThreadFlag = false;
	/**
	 * Same gate for the likes resender in startResendingPendingLikes.
	 */
	private boolean likesResendingThreadFlag = false;
	/**
	 * Set through setShowNotification. While true, incoming messages are notified and stored
	 * unread even when their chat is open, and sendMessagesSeen sends nothing for a chat screen.
	 */
	private boolean mShowNotification = false;
	/**
	 * Last conference state learned from call messages: joins and declines make the room joinable,
	 * a call end makes it not joinable. isCanJoinVideoConference creates an empty one on first
	 * use.
	 */
	private ConferenceModel canJoinConference;
	/**
	 * Jackson mapper for the payloads read in handleMessage and the conference handlers, and for
	 * the status, typing and seen bodies written by the senders; the constructor configures it.
	 */
	private ObjectMapper objMapper = null;
	/**
	 * GroupCheckThread holds this lock while it walks the groups, so two checks started close
	 * together run one after the other instead of interleaving their sends.
	 */
	private final Object groupLockObj = new Object();

	/**
	 * Latest channel search answer, replaced wholesale in handleMessage; sendGetChannels with an
	 * empty query empties its list instead.
	 */
	private ChannelSearchResult channelSearchResult = new ChannelSearchResult();
	/**
	 * Latest page of top channels. handleMessage replaces its list with each page, and
	 * sendGetTopChannels with an empty imei empties it.
	 */
	private ChannelSearchTopResult channelSearchTopResult = new ChannelSearchTopResult();
	
	/**
	 * Last channel info received in handleMessage, read back through getChannelInfoObject.
	 */
	private ChannelInfoObject channelInfoObject;
	/**
	 * Last page of channel members received in handleMessage, read back through
	 * getChannelMembersObject.
	 */
	private ChannelMembersObject channelMembersObject;
	
	/**
	 * Video conference members of all rooms, one ConfMemberItem each. Every access goes through
	 * confMemberListSync, and the readers hand out copies.
	 */
	private Set<ConfMemberItem> confMemberList = new HashSet<ConfMemberItem>();
	private final Object confMemberListSync = new Object();

	/**
	 * Members currently joined to the conference, guarded by joinedListSync. setJoinedMembersList
	 * replaces the whole set rather than changing it in place.
	 */
	private Set<String> joinedMembersList = new HashSet<String>();
	private final Object joinedListSync = new Object();

	/**
	 * Members that left or declined the call, guarded by liveMemberListSync.
	 */
	private Set<String> liveMembersList = new HashSet<String>();
	private final Object liveMemberListSync = new Object();

	public static boolean isOutgoingConferanceCall = false;
	/**
	 * Lock DownloadEventCallback takes while it scales a downloaded image and writes its
	 * thumbnail, so two completions do not run that step at the same time.
	 */
	private final Object syncObj = new Object();

	/**
	 * Whether the last typing notice sent said typing. sendTyping sends a stop notice only when
	 * this is true, so a stop goes out only after a start.
	 */
	private boolean typingSent = false;

	private Context context = LordedexMeApplication.getContext();

	/**
	 * Storage service taken from the engine when the instance is built; the code uses this field
	 * and getStorageService() side by side.
	 */
	private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();
	/**
	 * Transfer service for message files. Upload, download, cancel, pause, resume and state
	 * queries go through it by message or transfer id.
	 */
	private ILordedexMeFileTransferService<LordedexMeMessage, String> LordedexMeMessageFileTransferServiceImpl;
	/**
	 * Transfer service for group avatars, used by uploadGroupChatAvatars and
	 * downloadGroupChatAvatars.
	 */
	private ILordedexMeFileTransferService<LordedexMeConversation, Long> groupFileTransferService;

	/**
	 * Holder class: the JVM builds the instance on the first getInstance call, and class
	 * initialization makes that thread-safe without locks here.
	 */
	private static class InstanceHolder {
		private static final LordedexMeMessagingService instance = new LordedexMeMessagingService();
	}

	public static LordedexMeMessagingService getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Adapter handed to the native wrapper; it forwards each chat event to handleMessage of the
	 * service it was built with.
	 */
	static class MsgCallback implements MessagingCallback {

		private final LordedexMeMessagingService mMessagingService;

		private MsgCallback(LordedexMeMessagingService messagingService) {
			mMessagingService = messagingService;
		}

		@Override
		public void handleMessage(MessageEvent msg) {
			mMessagingService.handleMessage(msg);
		}
		
	}

	/**
	 * The mapper is configured before the instance registers with the wrapper, so events arriving
	 * right after registration parse with the lenient settings. It accepts backslash escapes
	 * before any character and unquoted control characters inside strings, and skips fields the
	 * model classes lack instead of failing the parse. The transfer services are created last.
	 */
	public LordedexMeMessagingService() {
		LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | LordedexMeMessagingService(): 0");
		objMapper = new ObjectMapper();
		objMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
		objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		LordedexMeWrapper.setMsgCallBack(new MsgCallback(this));
		LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | LordedexMeMessagingService(): 1");
		LordedexMeMessageFileTransferServiceImpl = new LordedexMeMessageFileTransferServiceImpl(this);
		groupFileTransferService = new GroupChatFileTransferServiceImpl();
	}

	/**
	 * Only a switch to the foreground has an effect: it wakes or starts the resenders. Going to
	 * the background changes nothing here; the loops read the app's background state themselves
	 * when they pick a wait.
	 */
	@Override
	public void setBackgrounMode(boolean isBackground) {
		if(!isBackground ) {
			startResendingThreads();
		}
	}

	/**
	 * Returns the last conference state; before any call message has set one, a ConferenceModel
	 * built with no arguments is created and kept.
	 */
	@Override
	public ConferenceModel isCanJoinVideoConference() {
		if (canJoinConference == null) {
			canJoinConference = new ConferenceModel();
		}
		return canJoinConference;
	}

	/**
	 * On a network change, pending resends are retried now instead of at the end of their waits,
	 * and pending group instructions are sent again through checkGroups.
	 */
	@Override
	public void networkChange() {
		startResendingThreads();
		checkGroups();
	}


	/**
	 * Wakes each resender that exists. The seen resender is only woken, not restarted, because
	 * starting one needs a jid and a message id. A missing message or likes resender is started
	 * afresh after its flag is cleared, so the start is not blocked by a stale flag.
	 */
	private void startResendingThreads() {
		if(seenResendThread != null) {
			// notify() needs the thread's own monitor. The resender loops wait on that same
			// monitor (synchronized(this) inside run), so this ends their current wait early.
			synchronized (seenResendThread) {
				seenResendThread.notify();
			}
			LordedexMeLog.i(TAG, "resend threads notified");
		}

		if(messageResendThread != null) {
			synchronized (messageResendThread) {
				messageResendThread.notify();
			}
			LordedexMeLog.i(TAG, "resend threads notified");
		} else {
			// Clearing the flag lets startResendingMessages build a thread; it still returns
			// without one when nothing is undelivered.
			messageResendThreadFlag = false;
			startResendingMessages();
		}

		if(likesResendThread != null) {
			synchronized (likesResendThread) {
				likesResendThread.notify();
			}
			LordedexMeLog.i(TAG, "resend threads notified");
		} else {
			likesResendingThreadFlag = false;
			startResendingPendingLikes();
		}
	}

	@Override
	public synchronized void connect() {
		// Nothing happens before start(); once started it only logs.
		if(!isStarted) {
		    return;
        }
		LordedexMeLog.i(TAG, "MessagingService, connecting");

	}


    /**
     * Every chat event of the native wrapper lands here (MsgCallback, and the signalling service for
     * system service messages). The event's message holds the JSON of what arrived: a message, a
     * receipt ({msgId, from}), a group instruction or a sync payload. Payloads that don't parse are
     * logged and dropped.
     */
    public void handleMessage(MessageEvent event) {
        LordedexMeLog.i(TAG, "handleMessage " + event.getEventType() + " " + event.getInstMessageType() + " " + event.getMessage());
        // Events without a type are dropped before any parsing.
        if (event.getEventType() == null) {
            return;
        }
        try {
            switch (event.getEventType()) {
                case RTMP_CHAT_EVENT_TYPE_TXT_MESSAGE: {
                    // An incoming message without a chat is a one-to-one message, so the sender's
                    // jid becomes its chat key.
                    LordedexMeMessage message = objMapper.readValue(event.getMessage(), LordedexMeMessage.class);
                    if (message.getChat() == null) {
                        message.setChat(message.getFrom());
                    }
                    message.setIncoming(true);
                    message.setUnread(true);
                    // The sender is passed as originalFrom, the address the delivered reply goes
                    // back to.
                    createAndStoreMessage(message.getFrom(), message, false);
                    break;
                }
                case RTMP_CHAT_EVENT_TYPE_TXT_MSG_DELIVERED:
                case RTMP_CHAT_EVENT_TYPE_TXT_MSG_SERVER_RECIEVED:
                case RTMP_CHAT_EVENT_TYPE_TXT_MSG_RECIEVED:
                case RTMP_CHAT_EVENT_TYPE_TXT_MSG_CHECK_DELIVERY_RESPONSE: {
                    // Receipts of all four kinds carry the message id. The stored message is
                    // marked once, with status 2 and a forced chat update; a message already
                    // delivered, or one that is not stored, is left alone, so repeated receipts do
                    // nothing.
                    InstantMessage receipt = objMapper.readValue(event.getMessage(), InstantMessage.class);
                    LordedexMeMessage message = getStorageService().getMessageById(receipt.getMsgId());
                    if (message != null && !message.isDelivered()) {
                        message.setDelivered(true);
                        message.setStatus(2);
                        getStorageService().updateMessageStatus(message);
                        updateChat(message, null, true);
                    }
                    break;
                }
                case RTMP_CHAT_EVENT_TYPE_INST_MESSAGE:
                    // Instant messages are told apart by their subtype: seen, received, composing
                    // or paused, and every other non-null subtype is a group instruction.
                    if (event.getInstMessageType() == InstMessageType.ZLMessage_SEEN) {
                        setMessageSeen(objMapper.readValue(event.getMessage(), InstantMessage.class));
                    } else if (event.getInstMessageType() == InstMessageType.ZLMessage_RECIVED) {
                        setMessageSeenDelivered(objMapper.readValue(event.getMessage(), InstantMessage.class));
                    } else if (event.getInstMessageType() == InstMessageType.ZLMessage_COMPOSING
                            || event.getInstMessageType() == InstMessageType.ZLMessage_PAUSED) {
                        receivedTyping(objMapper.readValue(event.getMessage(), InstantMessage.class),
                                event.getInstMessageType() == InstMessageType.ZLMessage_COMPOSING);
                    } else if (event.getInstMessageType() != null) {
                        processGroupInst(event);
                    }
                    break;
                // Results of group instructions this client sent, such as a create, invite or name
                // change.
                case RTMP_CHAT_EVENT_TYPE_INST_RESULT_MESSAGE:
                    if (event.getInstMessageType() != null) {
                        processGroupInstResult(event);
                    }
                    break;
                // Both sync event kinds go straight to SynchronizationManager with the raw event.
                case RTMP_CHAT_EVENT_TYPE_SYNCHRONIZATION:
                case RTMP_CHAT_EVENT_TYPE_RESULT_SYNC:
                    SynchronizationManager.INSTANCE.handleSyncRecive(event);
                    break;
                case RTMP_CHAT_EVENT_TYPE_SYSTEM_SERVICE_MSG: {
                    // System service messages are converted to an ordinary message and take the
                    // same path as chat messages, delivered reply included.
                    LordedexMeSystemServiceMessage serviceMessage = objMapper.readValue(event.getMessage(), LordedexMeSystemServiceMessage.class);
                    LordedexMeMessage message = LordedexMeSystemServiceMessage.convertToLordedexMeMessage(serviceMessage);
                    createAndStoreMessage(message.getFrom(), message, false);
                    break;
                }
                case RTMP_GROUP_CHAT_EVENT_PUBLIC_ROOM_INFO: {
                    // a channel's info, as sendGetChannelInfo asked it: kept for the screens that show it; the group's
                    // fields are stored before its owner and admins, as updateChannelInfoInStorage stores the group without members
                    ChannelInfoObject info = objMapper.readValue(event.getMessage(), ChannelInfoObject.class);
                    channelInfoObject = info;
                    updateChannelInfoInStorage(info);
                    processPublicRoomInfo(info);
                    sendChannelInfoBroadcast(info);
                    break;
                }
                case RTMP_GROUP_CHAT_EVENT_JOIN_PUBLIC_ROOM:
                    // the user follows the channel (sendJoinPublicRoom): its posts are loaded, then the join broadcast
                    getChannelMessages(objMapper.readValue(event.getMessage(), ChannelInfoObject.class).getRoomName(), false, true);
                    break;
                case RTMP_GROUP_CHAT_EVENT_PUBLIC_GET_ROOM_USERS:
                    // a page of a channel's members, as sendGetRoomUsers asked it
                    channelMembersObject = objMapper.readValue(event.getMessage(), ChannelMembersObject.class);
                    sendCompleteGetMembers();
                    break;
                case RTMP_GROUP_CHAT_EVENT_SEARCHED_CHANNELS:
                    // the channels found by name (sendGetChannels), under the query they answer
                    channelSearchResult = objMapper.readValue(event.getMessage(), ChannelSearchResult.class);
                    sendCompleteBroadcast();
                    break;
                case RTMP_GROUP_CHAT_EVENT_TOP_CHANNELS: {
                    // a page of the top channels (sendGetTopChannels), each [pid, subject, followers]
                    ArrayList<ChannelSearchTopObject> page = new ArrayList<>();
                    // Each entry is a list of strings turned into one ChannelSearchTopObject; the
                    // new page replaces the old list in channelSearchTopResult rather than being
                    // appended.
                    for (ArrayList<String> channel : objMapper.readValue(event.getMessage(), new TypeReference<List<ArrayList<String>>>() {})) {
                        page.add(new ChannelSearchTopObject(channel));
                    }
                    channelSearchTopResult.setChannelSearchTopObject(page);
                    sendCompleteBroadcast();
                    break;
                }
                case RTMP_GROUP_CHAT_EVENT_PUBLIC_ROOM_KICK_MEMBER:
                    // a member taken off a channel (sendKickMember)
                    sendKikMemberBroadcast(objMapper.readValue(event.getMessage(), ChannelInfoObject.class).getRoomName());
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            LordedexMeLog.e(TAG, "handleMessage " + event.getEventType() + " " + e.getMessage());
        }
    }


    /**
     * Stores one incoming message and tells the app about it. The delivered reply goes out first,
     * so the sender gets it even for duplicates and for messages dropped later. Then come the type
     * filters, the conference control messages, the duplicate check by msgId, own echoes, the
     * notification decision, edits and deletes, storing, group text rewriting, building the
     * notification, the per-type broadcast and finally the notification broadcast. THUMB_VIDEO and
     * THUMB_IMAGE messages get only the delivered reply. isOutgoing false marks the message
     * incoming.
     */
    private void createAndStoreMessage(String originalFrom, LordedexMeMessage message, boolean isOutgoing) {
        LordedexMeLog.i("Engine", "createAndStoreMessage | originalFrom: " + originalFrom + " | " + message + " | " + isOutgoing);
        LordedexMeMessage deliveredReply = new LordedexMeMessage();
        deliveredReply.setMsgId(message.getMsgId());
        deliveredReply.setFrom(originalFrom);
        sendDeliveredReply(deliveredReply);
        if (message.getMsgType() != LordedexMeMessage.MessageType.THUMB_VIDEO
                && message.getMsgType() != LordedexMeMessage.MessageType.THUMB_IMAGE) {
            // A message with an unknown type becomes a text message with a fixed not-supported
            // body. This must come before the equals calls below, which would throw on a null
            // type.
            if (message.getMsgType() == null) {
                message.setMsgInfo("");
                message.setMsgType(LordedexMeMessage.MessageType.TXT.toString());
                message.setMsg("This message not supported :(");
            }
            if (message.getMsgType().equals(LordedexMeMessage.MessageType.FAKE)) {
                deliveredReply.setMsgType("FAKE");
            }
            // FAKE messages end here; only the delivered reply above was sent, and nothing is
            // stored.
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
                // The current member list, a decline and a video state change update conference
                // state only; none of them is stored.
                if (message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_CURRENT_MEMBERS) {
                    currentMembersOfConference(message);
                    return;
                }
                if (message.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_DECLINE) {
                    declineConference(message);
                    return;
                }
                // A join is stored unless joinToConference returns false, which it does when the
                // message's to field is empty.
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
                        // The resource part is cut from the sender: 12345/abc gives 12345, and a
                        // jid without a slash is used as it is.
                        String fromJid = message.getFrom() != null && message.getFrom().contains("/")
                                ? message.getFrom().split("/")[0] : message.getFrom();
                        // Integer.valueOf throws on a non-numeric stream id; the catch below logs
                        // it, and the message is not stored either way.
                        ConfMemberItem memberItem = new ConfMemberItem(info.getCallId(), info.getRoomName(),
                                Integer.valueOf(info.getvStreamId()), fromJid, info.getVideoOn());
                        LordedexMeLog.e(TAG, " ROOM_CALL_VIDEO_GSONUS " + new Gson().toJson(memberItem) + " : " + new Gson().toJson(memberItem));
                        setConfMemberList(memberItem);
                        NativeGL20RendererYUV renderer = NativeGLRenders.getInstance().getmRenderer(info.getvStreamId());
                        // When a renderer exists for this stream and the item reports video 0 or
                        // less, the renderer's avatar is set invisible and its avatar check
                        // cleared.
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
            // Duplicates by msgId end here, after the delivered reply: a resent message is
            // acknowledged again but stored once.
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
            // A sender containing this account's username marks an echo of its own message. Apart
            // from the membership, avatar, room-join and call-join types listed, these go to
            // setGroupMember, which reads the body as a group jid.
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
            // No notification while the screen is on, the engine is in the foreground,
            // setShowNotification is off and no call session is active; if any of these fails, the
            // notification is on.
            if (LordedexMeApplication.isDeviceScreenOn() && !LordedexMeEngine.getInstance().isBackGroundMode()
                    && !mShowNotification && !LordedexMeAVSession.hasActiveSession()) {
                isNotification = false;
            } else {
                isNotification = true;
            }
            // In the foreground a notification still goes out for a chat that is not open: with
            // chat A open, a message for chat B notifies and one for chat A does not.
            if (!isNotification && !TextUtils.isEmpty(message.getChat())) {
                isNotification = !message.getChat().equals(getCurrJid());
            }
            // File messages get the sender's number and the id in extra, e.g.
            // 12345/msgId1700000000000.
            if (message.isFileMessage()) {
                message.setExtra(numberFromJid + "/" + message.getMsgId());
            }
            LordedexMeLog.i(TAG, "!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!isNotification=" + isNotification);
            // Unread follows the notification decision, so a message shown in the open chat is
            // stored as read.
            message.setUnread(isNotification);
            // An own message whose body equals its msgInfo, other than a call join, is taken as an
            // owner announcement for the group whose jid is in the body.
            if (message.getFrom().contains(getUsername())
                    && !message.getMsgType().equals(LordedexMeMessage.MessageType.ROOM_CALL_JOIN)
                    && message.getMsg().equals(message.getMsgInfo())) {
                setGroupOwner(message.getMsg(), message.getFrom());
                return;
            }
            // For own group messages, a leave (type 9, the type sendLeaveGroup sends) for a group
            // with no conversation is dropped here, and any other own group message except a call
            // join is dropped just below.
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
                // The target is looked up by rel; an edit or delete for a message or conversation
                // that is not stored is ignored.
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
                    // An edit replaces the text, sets the edited flag, refreshes the stored likes
                    // for the message and forces the chat to redraw it.
                    messageById.setEdited(true);
                    messageById.setMsg(message.getMsg());
                    getStorageService().updateMessage(messageById);
                    getStorageService().updateEditedMessageLikes(messageById);
                    sendEditOrDeleteBroadcast(message.getRel(), false);
                    updateChat(messageById, null, true);
                } else {
                    // Deleting twice does nothing: a target already of type DELETED_MSG is left
                    // alone. Otherwise it becomes type 24 with the new msgInfo, an empty body and
                    // no likes, the same shape sendDeletedMessage gives a delete made on this
                    // device.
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
                // When the changed message is the conversation's last one, the conversation
                // preview is refreshed too.
                LordedexMeMessage lastMessage = getStorageService()
                        .getLastMessage(conversationItemByChat.getConversationJid());
                if (lastMessage != null && lastMessage.getMsgId().equals(message.getRel())) {
                    updateChat(lastMessage, null);
                }
                return;
            }
            LordedexMeConversation conversation;
            // sid 1 marks a private conversation tied to a channel pid. Its chat key is the
            // sender's number, /sid/ and the pid: sender 12345 and pid pid7 give 12345/sid/pid7.
            if (message.getSid() == 1) {
                String privateChat = LordedexMeEngineUtils.getNumberFromJid(message.getFrom()) + "/sid/" + message.getPid();
                message.setChat(privateChat);
                // For these chats only the open chat counts: the foreground checks above are
                // replaced by the comparison with currJid.
                isNotification = !message.getChat().equals(getCurrJid());
                String channelNameByPid = getStorageService().getChannelNameByPid(message.getPid());
                LordedexMePrivateConversation privateConversation = new LordedexMePrivateConversation(privateChat, message.getPid(),
                        message.getFrom(), channelNameByPid);
                message.setUnread(isNotification);
                // storeIncomingPrivateMsg returns null when the message has no id or its body is
                // DECLINE; the display number and name are set only on a stored conversation.
                conversation = storeIncomingPrivateMsg(message, privateConversation);
                if (conversation != null) {
                    conversation.setDisplayNumber(message.getFrom());
                    conversation.setDisplayName(channelNameByPid);
                }
            } else {
                // Same null rule as the private case; contact name and id are attached to the
                // message first.
                conversation = storeIncomingMessage(message);
            }
            // A null conversation is only logged; the steps below still run with it.
            if (conversation == null) {
                LordedexMeLog.e(TAG, "ERROR zc=null beacause msgId is null in some message !!!!!!!!!!!!!"
                        + Thread.currentThread().getStackTrace()[0].getLineNumber());
            }
            // A muted conversation turns the notification off; the message is still stored and
            // broadcast.
            Mute mute = LordedexMeEngine.getInstance().getLordedexMeMuteService().getMute(conversation);
            if (mute != null && mute.isMuted()) {
                isNotification = false;
            }
            // Group system messages (add, leave, rename, avatar, kick and call messages) get their
            // display text here; other messages come back unchanged.
            LordedexMeMessage processedMessage = processGroupMessage(message, false);
            MsgNotification notification = new MsgNotification();
            String displayNumber;
            // A sender containing this fixed number is shown under a fixed name instead of a
            // number.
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
            // Single and system chats take the notification target from the sender; groups and
            // channels take it from the stored conversation.
            if (processedMessage.getBaseType() != LordedexMeMessage.MessageBaseType.GROUP_CHAT
                    && processedMessage.getBaseType() != LordedexMeMessage.MessageBaseType.PUBLIC_CHANEL) {
                if (processedMessage.getBaseType() == LordedexMeMessage.MessageBaseType.SYSTEM_SERVICE) {
                    notification.setGroup(false);
                    notification.setJid(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME);
                    notification.setDisplayNumber("15550100000");
                } else {
                    notification.setGroup(false);
                    notification.setJid(processedMessage.getFrom());
                    // A display number that does not parse as a number is shown as it is; a
                    // numeric one is replaced by the contact's name when the contact is known.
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
                // For a channel, displayNumber becomes the channel name; the step below that
                // copies displayNumber into the notification's number field then carries that name
                // as well.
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
                    // An unknown group or channel gives an empty name, jid and number.
                    notification.setDisplayName("");
                    notification.setJid("");
                    notification.setDisplayNumber("");
                }
            }
            // For a private chat tied to a channel, the channel found through the pid part
            // supplies the name; a pid containing this account's username keeps the name and only
            // takes the conversation's jid.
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
            // For every base type except system service, displayNumber overwrites the number set
            // above.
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
            // Location messages save their map image on the main executor and broadcast
            // afterwards, so the chat gets the message once the image is saved.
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
                // File messages are rebuilt as a new object carrying the fields the chat needs,
                // with status -3, which startReworkMessageFiles reads as a download pending.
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
                // A thumbnail stored earlier for this file is deleted and later swapped for the
                // file message through replaceMessage; it was already shown, so no notification is
                // sent.
                LordedexMeMessage thumbnail = findThumbnail(fileMessage);
                if (thumbnail != null) {
                    hasThumbnail = true;
                    getStorageService().deleteMessage(thumbnail.getMsgId(), false);
                    isNotification = false;
                }
                // Media without a thumbnail gets one from the base64 preview: msgInfo for ordinary
                // messages, the system preview field for system service messages.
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
                // Stores the rebuilt message with its status before any download starts.
                getStorageService().updateMessageStatus(fileMessage);
                // With autosave on, files outside channels (chats not starting with pid) download
                // at once, except videos on network type 0 or over 20000000 bytes, which are
                // marked failed: a 25000000-byte video ends with status -4. Channel files only
                // have their status stored again.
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
                }
                // A fresh file message is broadcast as new; one that had a thumbnail replaces it
                // in the chat.
                if (!hasThumbnail) {
                    receivedMessage(fileMessage, false);
                } else {
                    replaceMessage(thumbnail, fileMessage);
                }
            } else {
                receivedMessage(processedMessage, false);
            }
            LordedexMeLog.i("MessageType___", processedMessage.getMsg() + " __ " + processedMessage.getMsgType());
            // The notification goes out last, after storing and broadcasting, as a package
            // broadcast, a NotificationCenter post and a badge update for the chat.
            if (isNotification && alreadyStored == 0) {
                LordedexMeLog.i("Engine", "LordedexMeMessagingService: isNotification");
                Intent intent = new Intent("com.zalrebex.lordedex.XMPP_NOTIFICATION_UNREAD_MSG");
                intent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, notification);
                LordedexMeLog.d(TAG, "createAndStoreMessage, save msgId = " + processedMessage.getMsgId());
                intent.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE", processedMessage.getMsgId());
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.XMPP_NOTIFICATION_UNREAD_MSG, intent);
                context.sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenTabSms.badge"));
                sendNotificationBroadcast(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE,
                        "com.zalrebex.lordedex.ScreenTabSms.badge", String.valueOf(processedMessage.getChat()));
            }
        }
    }


    /**
     * Stores a private channel message under the given private conversation with to set to this
     * account. Messages without an id and DECLINE bodies are not stored and give null.
     */
    private LordedexMeConversation storeIncomingPrivateMsg(LordedexMeMessage message, LordedexMePrivateConversation conversation) {
        if (message.getMsgId() != null && !TextUtils.equals("DECLINE", message.getMsg())) {
            message.setTo(getUsername());
            return getStorageService().addPrivateConversation(message, conversation);
        }
        return null;
    }


    /**
     * A member who declined leaves the joined set and enters the live set, and the room stays
     * joinable under the call id from msgInfo. A parse failure is printed; the caller drops the
     * message either way.
     */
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



    /**
     * Adds each other member listed in msgInfo and then the sender to the conference list,
     * broadcasting a UI update for each, and marks the room joinable. Returns false only when the
     * message's to field is empty; a parse error is printed and gives true.
     */
    private Boolean joinToConference(LordedexMeMessage message) {
        try {
            CallInfoItemFromConfCall call = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>() {
            });

            if (call != null) {
                canJoinConference = new ConferenceModel(call.getRoomName(), call.getCallId(), true);

                String from;
                if (message.getFrom() != null && message.getFrom().contains("/")) {
                    from = message.getFrom().split("/")[0];
                } else {
                    from = message.getFrom();
                }

                // Own entries are skipped; a member already known by room and id keeps its item,
                // an unknown one gets a new item built from the call info.
                for (JoinedNumberAndId id : call.getMembersIds()) {
                    if (!id.getNumber().contains(getUsername())) {
                        ConfMemberItem newConfMemberItem = getConfMemberByMemberId(call.getRoomName(), id.getId());
                        if (newConfMemberItem == null) {
                            newConfMemberItem = new ConfMemberItem(call.getCallId(), call.getRoomName(), id.getId(), id.getNumber(), call.getVideoOn());
                        }
                        setConfMemberList(newConfMemberItem);
                        this.sendUpdateUiBroadcast(call.getvStreamId(), true, from, newConfMemberItem);
                    }
                }

                // The sender's own item uses the stream id from the call info; its UI update goes
                // out only when the sender is another account.
                ConfMemberItem confMemberItem = new ConfMemberItem(call.getCallId(), call.getRoomName(), Integer.valueOf(call.getvStreamId()), from, call.getVideoOn());
                setConfMemberList(confMemberItem);

                if (from != null && !from.equals(getUsername())) {
                    this.sendUpdateUiBroadcast(call.getvStreamId(), true, from, confMemberItem);
                }
                if (getConfMemberList(call.getRoomName()).size() == 0) {
                    message.getFrom().contains(getUsername());
                }

                // A join with a non-empty to adds the sender to the joined set; an empty to
                // returns false, and createAndStoreMessage then drops the message.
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
     * Handles a call end: the room's members are removed, the matching recent entry is marked
     * ended and the room stops being joinable. It returns true, so the caller stores the message,
     * when the active session is this call (which is hung up) or msgInfo fails to parse, and false
     * otherwise. Both paths clear the joined and live sets and broadcast the end.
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
                // A call end that came as a single chat message is rebased on the room: the sender
                // becomes the room name and the base type group chat, so it is stored in the
                // group.
                switch (message.getBaseType()) {
                    case SINGLE_CHAT:
                        message.setFrom(call.getRoomName());
                        message.setBaseType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
                        break;
                }

                canJoinConference = new ConferenceModel(call.getRoomName(), call.getCallId(), false);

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
     * Replaces the joined set with the list in msgInfo; on a parse error nothing changes and the
     * log line is skipped.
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
     * Handles a member leaving. It returns false, so createAndStoreMessage drops the message, when
     * a session for another call is active, and true otherwise, also after a parse error.
     */
    private Boolean leaveFromConference(LordedexMeMessage message) {
        try {
            CallInfoItemFromConfCall call = objMapper.readValue(message.getMsgInfo(), new TypeReference<CallInfoItemFromConfCall>() {
            });

            if (LordedexMeAVSession.getActiveSession() != null && LordedexMeAVSession.getActiveSession().getSession() != null && LordedexMeAVSession.getActiveSession().getSession().getId() != null && !LordedexMeAVSession.getActiveSession().getSession().getId().equals(call.getCallId())) {
                LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_LEAVE Non right case", message.getMsgInfo());
                return false;
            }

            if (call != null) {
                // When this account is the one leaving, the whole conference list is cleared.
                if (message.getFrom().startsWith(getUsername())) {
                    LordedexMeLog.e("clearMembersLIst_", getUsername() + " __ " + message.getFrom());
                    this.clearMembersLIst();
                }
                // The leaver moves from the joined set to the live set, and its item in this room
                // is removed by number before the UI broadcast.
                this.removeMemberFromJoinedMembersList(message.getFrom());
                this.addLiveMembersList(message.getFrom());
                removeItem(call.getRoomName(), message.getFrom());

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
     * Tells search screens that a result is ready. The NotificationCenter post gets its own new
     * intent rather than the package one.
     */
    private void sendCompleteBroadcast() {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_COMPLETE_BROADCAST");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_COMPLETE_BROADCAST, new Intent("com.zalrebex.lordedex.SEND_COMPLETE_BROADCAST"));
    }


    /**
     * Tells channel screens that a join finished; isFinished asks them to close.
     */
    private void sendJoinBroadcast(String jid, boolean isFinished) {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_JOIN_BROADCAST");
        intent.putExtra("com.zalrebex.lordedex.FINISH_ACTIVITY", isFinished);
        intent.putExtra("com.zalrebex.lordedex.SEND_JOIN_CHANNEL_ID", jid);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_JOIN_BROADCAST, intent);
    }


    /**
     * Same action as the join broadcast, with a flag saying no messages were found instead of a
     * channel id.
     */
    private void sendNoMessagesBroadcast(String jid, boolean isFinished) {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_JOIN_BROADCAST");
        intent.putExtra("com.zalrebex.lordedex.FINISH_ACTIVITY", isFinished);
        intent.putExtra("com.zalrebex.lordedex.SEND_NO_MESSAGES_CHANNEL_ID", true);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_JOIN_BROADCAST, intent);
    }


    /**
     * Copies link, follower count, name and description into the stored group when the group
     * exists. A count that is not a decimal number makes Long.parseLong throw
     * NumberFormatException, which handleMessage does not catch.
     */
    private void updateChannelInfoInStorage(ChannelInfoObject item) {
        LordedexMeGroup group = getStorageService().getGroupByUid(item.getRoomName());
        if (group != null) {
            group.setChanelWebsite(item.getPrivate_link());
            group.setChanelFollowersCount(Long.parseLong(item.getCount()));
            group.setFiledName(item.getSubject());
            group.setChanelDescription(item.getDescription());
            getStorageService().updatetGroupTable(group);
        }
    }


    /**
     * Posts the info-ready notice with no jid; the data itself is in channelInfoObject, read
     * through getChannelInfoObject.
     */
    private void sendChannelInfoBroadcast(ChannelInfoObject item) {
        this.sendNotificationBroadcast(NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST, "com.zalrebex.lordedex.SEND_CHANNEL_INFO_BROADCAST", null);
    }


    /**
     * Does nothing when the SHOW_SEEN setting is off (it defaults to true). It also does nothing
     * when the message is unknown; an already seen message only gets member statuses recorded.
     */
    private void setMessageSeen(InstantMessage item) {
        if (!getStorageService().getBooleanSetting("SHOW_SEEN", true)) {
            return;
        }
        LordedexMeMessage message = getStorageService().getMessageById(item.getMsgId());
        if (message == null) {
            return;
        }

        // For a group message the sender's seen state is kept per member as status 3 with the
        // time. The resource part is cut first (12345/g1 gives 12345), this account is skipped,
        // and a member already at 3 is not rewritten.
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

        // The message's own seen flag is set once; later receipts only change the per-member
        // statuses above.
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
     * Marks the stored message seen-delivered for the sending jid, after the same SHOW_SEEN and
     * stored-message checks as setMessageSeen. A missing sender or id does nothing.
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
     * Sends one message on a new thread. The addressing comes from the stored conversation found
     * by convId, not from the message; a missing conversation ends the send with a log line. The
     * message is serialized with toJson and sent as UTF-8 bytes.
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

                // Private channel conversations send with sid 1: to is the number part of the jid,
                // from the whole jid and pid its pid part. Other conversations send with sid 0 to
                // the jid's number, as a group or single chat.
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

                LordedexMeWrapper.sendMessage(body.getBytes(Charset.forName("UTF-8")), null);


                LordedexMeLog.i(TAG, "!!!!!Send again " + body);

            } catch (Exception e) {
                LordedexMeLog.e(TAG, "CANT SENT MESSAGE" + e.getMessage() + "  " + e.toString());
            }
        }, "sendMessageBytes Thread");
        thread.start();
    }


    /**
     * Starts a download once storage permission is held. When hasPermission returns true the
     * download starts here; when it returns false the message is marked failed here, and the
     * lambda repeats the same steps for a result delivered later through its callback. MP3 files
     * get status -3 and are stored, but no transfer is started.
     */
    @Override
    public void downloadFile(LordedexMeMessage message) {
        if (LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, success) -> {
            if (success) {
                LordedexMeLog.i(TAG, "Start downloading " + message.getMsgId());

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


    /**
     * Same as downloadFile(message), with the caller's callback chained behind the message's own
     * download handling.
     */
    @Override
    public void downloadFile(LordedexMeMessage message, AwsEventCallback callback) {
        if (LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, success) -> {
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


    /**
     * Permission handling as in downloadFile, but the transfer goes through downloadURL with no
     * callback, and MP3 files are not excluded.
     */
    @Override
    public void downloadFileURL(LordedexMeMessage message) {
        if (LordedexPermissionUtils.hasPermission(context, LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_STORAGE, true, (permissions, success) -> {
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
     * A contact's typing notice, as the chat screens read it: typing 1 (composing) or 0 (paused)
     * with the notice itself.
     */
    private void receivedTyping(InstantMessage notice, boolean typing) {
        Intent intent = new Intent("com.zalrebex.lordedex.INST_MESSAGES_RECEIVED");
        intent.putExtra("com.zalrebex.lordedex.typing", typing ? 1 : 0);
        intent.putExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT", notice);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.INST_MESSAGES_RECEIVED, intent);
    }

    /**
     * Broadcasts a new message in the package and posts it to NotificationCenter both as a badge
     * update and as a received message. sync_mode is added only for messages from the sync paths.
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


    /**
     * Unforced form of updateChat.
     */
    public void updateChat(LordedexMeMessage message, String state) {
        LordedexMeLog.e("updateChat", TAG + " 1778");
        updateChat(message, state, false);
    }


    /**
     * Hands a chat update to UpdateChatService. With state null it names the message's chat and
     * id; otherwise it carries only the state under sync and the message is not read, so it may be
     * null.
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
     * Asks the chat screen for jid to show msgId2 in place of msgId1.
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


    /**
     * Uses the chat of messageFrom, the message being replaced.
     */
    public void replaceMessage(LordedexMeMessage messageFrom, LordedexMeMessage messageTo) {
        replaceMessage(messageFrom.getMsgId(), messageTo.getMsgId(), messageFrom.getChat());
    }


    /**
     * Tells image caches to drop what they hold for msgId.
     */
    private void removeMsgImageCache(String msgId) {
        LordedexMeLog.d(TAG, "CACHE_onReceive msgId = " + msgId);
        Intent intent = new Intent("com.zalrebex.lordedex.REMOVE_FROM_CACHE_RECEIVER");
        intent.setPackage(context.getPackageName());
        intent.putExtra("msgId", msgId);
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.REMOVE_FROM_CACHE_RECEIVER, intent);
    }


    /**
     * Announces a newly sent message so the chat screen adds it.
     */
    private void addToChat(LordedexMeMessage message) {
        Intent intent = new Intent("com.zalrebex.lordedex.XMPP_MESSAGES_SEND");
        intent.setPackage(context.getPackageName());
        intent.putExtra("jid", message.getChat());
        intent.putExtra("msgId", message.getMsgId());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.XMPP_MESSAGES_SEND, intent);
    }



    /**
     * Marks the message failed with status -4 and stores it. The INST_SEEN action is reused to
     * announce it, so screens refresh that message the same way as after a seen receipt.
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
     * Announces the transfer id given to a file message, with its chat and rel, so screens can
     * follow progress by that id.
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


    /**
     * Sends a location to the open conversation. The arguments pass on by position: path becomes
     * locationUrl, isPrivate becomes isGroup and uuid becomes the note.
     */
    @Override
    public LordedexMeMessage sendLocation(String path, boolean isPrivate, String uuid) {

        if (lordedexMeConversation == null || lordedexMeConversation.getConversationJid() == null) {
            return null;
        }
        return sendLocation(lordedexMeConversation.getConversationJid(), path, isPrivate, uuid);
    }


    @Override
    public LordedexMeMessage sendLocation(String jidTo, String locationUrl, boolean isGroup, String note) {
        // Builds a type 3 location message from this account. A message to the own number is
        // personal: it is stored but not sent.
        LordedexMeMessage message = new LordedexMeMessage();
        message.setTo(jidTo);
        message.setChat(jidTo);
        message.setFrom(getUsername());
        message.setPersonal(jidTo.equals(getUsername()));
        message.setIncoming(false);
        message.setGroup(isGroup);
        message.setMsg(note);
        message.setMsgInfo(locationUrl);
        message.setMsgTypeByInt(3);
        long currTime = MessageEntity.Companion.nextSendTs();
        message.setTime(currTime);
        // The id comes from the time. At 1700000000000 ms it is "msgId1700000000000"; two calls in
        // the same millisecond get times (and ids) one millisecond apart.
        message.setMsgId("msgId" + currTime);
        // Stored before sending, so the resender and incoming receipts can find it by id.
        storeOutgoingMessage(message);

        if (!message.isPersonal()) {
            sendMessagePacket(message);
        }

        // For targets containing pid the like counters are set on the returned object too;
        // storeOutgoingMessage sets the same zeros on the stored copy when the chat starts with
        // pid.
        if (jidTo.contains("pid")) {
            message.setLikes("0");
            message.setDislikes("0");
            message.setTumbState("0");
        }

        // The map image is saved only while registered; the chat gets the message either way.
        Runnable sendImageRunnable = () -> {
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
        // Runs on the links executor. A stop notice is skipped when no start was sent, and nothing
        // is sent while unregistered, without an open chat or with SHOW_TYPING off.
        Runnable sendTypingThread = () -> {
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


    /**
     * Asks for the online status of the open one-to-one chat. Nothing is sent without an open
     * chat, for a group chat, or while unregistered.
     */
    @Override
    public void requestOnlineStatus() {
        if (getCurrJid() == null || getCurrJid().length() == 0) {
            return;
        }

        if (getCurrChat() != null && getCurrChat().isGroup()) {
            return;
        }

        if (!getSignallingService().isRegistered()) {
            return;
        }

        Runnable onlineStatusRunnable = () -> {
            // currJid is read again on the executor thread because the open chat may have changed
            // since the call; a private conversation jid is flagged in the request.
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


    /**
     * Returns early only when jid is non-empty and the service is unregistered; an empty or null
     * jid still sends a request.
     */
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


    /**
     * Batch form; the empty-list check runs on the executor, after the registration check made
     * here.
     */
    @Override
    public void requestOnlineStatuses(ArrayList<String> jids) {
        if (!getSignallingService().isRegistered()) {
            return;
        }

        Runnable onlineStatuses = () -> {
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


    /**
     * Asks the recent list to refresh after a conference call. Without gid the intent carries no
     * extras.
     */
    @Override
    public void sendBroadcastRecentForUpdate(String gid, boolean addSubMessage) {

        Intent intent = new Intent("updateConfCall");

        if (gid != null) {
            intent.putExtra("GID", gid);
            intent.putExtra("CONF_AVAILABLE", addSubMessage);
        }

        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.FIRE_RECENT_FOR_UPDATE_AFTER_CONF_CALL_END, intent);
    }


    /**
     * Publishes whether this account shows its online status: the stored setting wins, with the
     * configuration value (true when unset) as its default. A failed serialization sends null
     * data.
     */
    @Override
    public void sendUserStatus() {
        if (!getSignallingService().isRegistered()) {
            return;
        }

        Runnable onlineStatus = () -> {
            String data = null;
            try {
                boolean showOnlineStatus = getStorageService().
                        getBooleanSetting("SHOW_ONLINE_STATUS",
                                getConfigurationService().
                                        getBoolean("SHOW_ONLINE_STATUS", true));
                data = objMapper.writeValueAsString(new OnlineStatus(showOnlineStatus));
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage(), e);
            }
            LordedexMeWrapper.sendUserStatus(data);
        };
        LordedexMeApplication.getInstance().getExecutorLinks().execute(onlineStatus);
    }


    /**
     * Creates or loads the group conversation for chatJid, adds owner as its owner and marks it
     * INFO_NEEDED. That mark keeps GroupCheckThread asking for info until a ZLChatGroup_INFO
     * instruction clears it; a request also goes out now.
     */
    private void setGroupOwner(String chatJid, String owner) {
        LordedexMeConversation conversation = mStorageService.createOrGetConversationForGroup(chatJid);
        GroupChatMember groupChatMember = new GroupChatMember(owner, GroupChatMember.GroupMemberType.GROUP_OWNER);
        conversation.getLordedexMeGroup().addMember(groupChatMember);
        conversation.getLordedexMeGroup().addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
        mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
        sendChatGroupINFOJson(conversation);
    }


    /**
     * Sends seen receipts for the chat's seen but undelivered messages on the links executor.
     * Nothing is sent with SHOW_SEEN off, or for a chat screen while notifications are forced or
     * the app is in the background. isTopMsg sends only the last message in the list.
     */
    @Override
    public void sendMessagesSeen(String jidTo, boolean isChatScreen, boolean isTopMsg) {
        if (!getStorageService().getBooleanSetting("SHOW_SEEN", true)) {
            return;
        }

        if (isChatScreen && (mShowNotification || LordedexMeApplication.isAppInBackground())) {
            return;
        }
        if (jidTo != null) {

            Runnable sendMessagesSeenRunnable = () -> {
                List<LordedexMeMessage> messagesSeenList = getStorageService().getSeenUndeliveredMessages(jidTo);

                if (isTopMsg) {
                    if (messagesSeenList.size() > 0) {
                        LordedexMeMessage message = messagesSeenList.get(messagesSeenList.size() - 1);
                        if (message != null) {
                            String from = message.getFrom();
                            if (from != null) {
                                // Group receipts need the chat appended to the sender: 12345 in
                                // chat g1 becomes 12345/g1.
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


    /**
     * Handles an echo of this account's own message: the body is read as a group jid, the group's
     * MEMBER_ADDED mark is replaced by INFO_NEEDED, the conversation is flagged as lacking info,
     * and channel info is requested. Edits, deletes and pins are ignored.
     */
    private void setGroupMember(LordedexMeMessage message) {
        if (!message.getMsgType().equals(LordedexMeMessage.MessageType.EDITE_MSG) &&
                !message.getMsgType().equals(LordedexMeMessage.MessageType.DELETE_MSG) &&
                !message.getMsgType().equals(LordedexMeMessage.MessageType.PIN_MESSAGE)){
            LordedexMeLog.i("PINNGLEME_MESSAGENE_SERVICE_ADD_CHAT", "    MESSAGE TYPEN ========== " + message.getMsgType());
            LordedexMeConversation conversation = mStorageService.createOrGetConversationForGroup(message.getMsg());
            LordedexMeGroup group = conversation.getLordedexMeGroup();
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


    /**
     * Sends one seen receipt. Returns false while unregistered or when the receipt cannot be
     * serialized; otherwise true only when the wrapper returns a positive packet id. Once sent,
     * the seen resender is started whatever the packet id.
     */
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
        int packetId = LordedexMeWrapper.sendMessageSeen(data);

        startResendingSeenMessages(jidTo, messageId);
        return packetId > 0;
    }


    /**
     * Resends the seen receipt for one message until it shows up as seen-delivered or leaves the
     * seen-undelivered list. The thread follows only the jid and id it started with; a call while
     * the flag is set returns, and nothing starts when the chat has no seen-undelivered messages.
     */
    public void startResendingSeenMessages(final String jid, final String msgId) {

        List<LordedexMeMessage> seenUndeliveredMessages = getStorageService().getSeenUndeliveredMessages(jid);

        if (seenUndeliveredMessages.isEmpty()) {
            return;
        }

        if (seenResendThreadFlag) {
            return;
        }

        seenResendThreadFlag = true;

        // Waits between attempts in milliseconds: 1000, 3000, 5000, then 10000 repeated, or
        // BG_WAIT_TIME at the last step while the app is in the background.
        final ArrayList<Integer> waitTime = new ArrayList<Integer>(Arrays.asList(1000, 3000, 5000, 10000));

        seenResendThread = new Thread("Seen Resender Thread") {
            public void run() {
                setPriority(MIN_PRIORITY);
                LordedexMeLog.i(TAG, "!!!!!Seen resending " + seenResendThreadFlag);

                int waitIndex = 0;
                while (seenResendThreadFlag && isStarted) {
                    try {
                        // Waiting on the thread's own monitor lets startResendingThreads wake it
                        // early with notify().
                        synchronized (this) {
                            if (LordedexMeApplication.isAppInBackground() && waitIndex == 3) {
                                wait(BG_WAIT_TIME);
                            } else {
                                wait(waitTime.get(waitIndex));
                            }
                        }

                        // The index stops at 3, the last entry of waitTime.
                        if (seenResendThreadFlag && waitIndex < 3) {
                            waitIndex++;
                        }
                        // Unregistered passes only wait again; the message list is not read.
                        if (!getSignallingService().isRegistered()) {
                            LordedexMeLog.i(TAG, "!!!!!resending SEENS engine NOT CONNECTED skipping Connection state:" + getSignallingService().getConnectionState());
                            continue;
                        }

                        List<LordedexMeMessage> seenUndeliveredMessages = getStorageService().getSeenUndeliveredMessages(jid);

                        LordedexMeMessage currentMsg = null;
                        for (LordedexMeMessage current : seenUndeliveredMessages) {
                            if (current.getMsgId().equals(msgId)) {
                                currentMsg = current;
                            }
                        }

                        // The message left the list or was confirmed: the flag is cleared and the
                        // loop ends at its next test.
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


    /**
     * Resends each undelivered outgoing message of this account on one background thread. A call
     * while the flag is set returns, and a call with nothing undelivered starts nothing.
     */
    public void startResendingMessages() {
        final String username = getUsername();
        List undeliveredMessage = getStorageService().getUndeliveredConversations(username);
        LordedexMeLog.i(TAG, "!!!!!Is resending check count " + undeliveredMessage.size());
        if (undeliveredMessage.isEmpty()) {
            return;
        }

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
                while (messageResendThreadFlag && isStarted) {
                    try {
                        LordedexMeLog.i(TAG, "!!!!!resending time" + waitTime.get(waitIndex));
                        // Waits follow the same 1000, 3000, 5000, 10000 ms steps as the seen
                        // resender, with BG_WAIT_TIME at the last step in the background; notify()
                        // cuts a wait short.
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

                        // Messages are spaced 500 ms apart for files and 50 ms for others.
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

                            // A message whose time is within 500 ms of now is skipped this pass:
                            // stored at 10000 and checked at 10300, it waits for the next pass.
                            if (getSignallingService().isRegistered() && Math.abs(System.currentTimeMillis() - msg.getTime()) > 500) {
                                // The stored copy is read again; ones removed meanwhile, delivered
                                // ones and ones with status above 1 are skipped, and the rest go
                                // through sendMessageBytes, one thread each.
                                final LordedexMeMessage message = getStorageService().getMessageById(msg.getMsgId());
                                if (message == null || message.isDelivered() || message.getMsgStatus() > 1) {
                                    LordedexMeLog.e("LOG_SYNCHRONIZATION", "dont_resend " + msg.toJson());
                                } else {
                                    sendMessageBytes(msg);
                                }
                            }
                        }

                        // The loop goes on while the list read at the start of this pass was
                        // non-empty, so one more pass follows the pass that sends the last
                        // message.
                        messageResendThreadFlag = !undeliveredMessage.isEmpty();
                        if (!messageResendThreadFlag) {
                            LordedexMeLog.i(TAG, "!!!!!resending no undelivered items");
                        }

                    } catch (Exception e) {
                        LordedexMeLog.e(TAG, e.getMessage(), e);
                    }
                }

                // Clears the flag and the field so the next call to startResendingMessages can
                // create a new thread.
                messageResendThreadFlag = false;
                messageResendThread = null;
            }
        };

        messageResendThread.start();
    }


    /**
     * Runs once after start(), on its own thread, 2 seconds later. It walks the stored file
     * messages whose transfer did not finish and settles each by its status and transfer state:
     * marked failed, restarted, sent on or resumed.
     */
    private void startReworkMessageFiles() {
        new Thread("message files Rework Thread") {
            public void run() {
                setPriority(MIN_PRIORITY);

                synchronized (this) {
                    try {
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
                            // State from the transfer service for the id stored with the message.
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

                                        // With channel autosave off, a pending download in a pid
                                        // chat is left as it is.
                                        if (!LordedexMeConstants.IS_AUTOSAVE_ENABLED_FORCHANNEL
                                                && message.getChat().startsWith("pid")) {
                                            continue;
                                        }
                                        downloadFile(message);
                                    } else if (message.getMsgStatus() == -2) {
                                        uploadFile(message);
                                    }
                                    break;
                                // A finished thumbnail upload goes on to send the full message;
                                // other finished transfers are left as they are.
                                case COMPLETED:
                                    switch (message.getMsgType()) {
                                        case THUMB_IMAGE:
                                        case THUMB_VIDEO:
                                            sendMessageAfterSuccessfulUpload(message);
                                            break;
                                    }
                                    break;

                                // Any other state is resumed through resume(message), which picks
                                // upload or download from the status.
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


    /**
     * Adds contact name and id when the sender is a known contact, sets to to this account and
     * stores through addConversation. Messages without an id and DECLINE bodies give null and are
     * not stored.
     */
    private LordedexMeConversation storeIncomingMessage(LordedexMeMessage message) {
        LordedexMeContact contact = getStorageService().getContactByE164Number(message.getFrom());
        if (contact != null) {
            if (contact.getName() != null) {
                message.setContactName(contact.getName());
            }
            message.setContactExtId(contact.getExtId());
        }

        if (message.getMsgId() != null && !TextUtils.equals("DECLINE", message.getMsg())) {
            message.setTo(getUsername());
            return getStorageService().addConversation(message);
        } else {
            return null;
        }

    }


    /**
     * Stores as not delivered.
     */
    @Override
    public void storeOutgoingMessage(LordedexMeMessage message) {
        storeOutgoingMessage(message, false);
    }


    /**
     * Stores an outgoing message; an empty or missing to stores nothing. Channel chats (starting
     * with pid) are stored read and seen with zero like counters, personal ones with status 3 (1 +
     * 2) and seen, others unread. A null chat throws inside and is only logged.
     */
    public void storeOutgoingMessage(LordedexMeMessage message, boolean isDelivered) {
        if (message.getTo() == null || message.getTo().length() == 0) {
            return;
        }
        try {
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
                message.setStatus(1 + 2);
                message.setSeen(true);
                message.setUnread(false);
            }
            getStorageService().addConversation(message);
        } catch (NullPointerException e) {
            LordedexMeLog.e(TAG, e.getMessage(), e);
        }
    }


    /**
     * Builds an outgoing document message (type 6) without storing or sending it: text is the file
     * path and name the body. The id is msgId followed by the current milliseconds from
     * System.currentTimeMillis().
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
     * Builds an outgoing image message (type 1) without storing or sending it; source is both the
     * file path and the origin path, and msg the description.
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
     * Video form (type 2) of generateImageMessage, without an origin path.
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


    /**
     * Sends a stored message when registered and then starts the resender, which sends it again if
     * it stays undelivered. Returns -1 on every path. A reply id without msgId in it is cleared:
     * abc becomes empty.
     */
    @Override
    public int sendMessagePacket(LordedexMeMessage message) {
        if (message.getTo() == null || message.getTo().length() == 0) {
            LordedexMeLog.e(TAG, "Jid not specified!!!!!" + message.getMsgId());
            return -1;
        }
        if (message.getRepId() != null && !message.getRepId().contains("msgId")) {
            message.setRepId("");
        }
        LordedexMeLog.i(TAG, "!!!!!Sending message " + message.toJson());
        if (this.getSignallingService().isRegistered()) {
            sendMessageBytes(message);
        }
        startResendingMessages();
        return -1;
    }


    /**
     * Stores one message from a sync or history load. Local deletions and messages already stored
     * are skipped. Otherwise the delivered reply goes out, edits and deletes are applied, files
     * may download, the message is stored, group text is rewritten and the message is broadcast in
     * sync mode.
     */
    @Override
    public void saveOfflineSyncMessage(LordedexMeMessage message, boolean checkIfStored) {
        if (message.isLocalDeleted()) return;
        LordedexMeMessage storagedMsg = getStorageService().getMessageById(message.getMsgId());
        if (storagedMsg != null) {
            LordedexMeLog.e("LOG_SYNCHRONIZATION", "storagedMsg is not null " + storagedMsg.getMsg());
            return;
        }
        sendDeliveredReply(message);
        // The check above already returned for a stored id, so here the message is stored first
        // and the edit or delete is then applied to that copy.
        if (message.isEdited() || message.isDeleted()) {
            storagedMsg = getStorageService().getMessageById(message.getMsgId());
            if (storagedMsg == null) {
                if (message.isIncoming()) {
                    // Incoming times are shifted by the network time delta: 1000000 with a delta
                    // of 250 becomes 1000250; a missing or zero time becomes now.
                    if (message.getTime() != null && message.getTime() > 0) {
                        message.setTime(message.getTime() + LordedexMeEngine.getNetworkSyncTimeDelta());
                    } else {
                        message.setTime(System.currentTimeMillis());
                    }
                    storeIncomingMessage(message);
                } else {
                    storeOutgoingMessage(message);

                }
                storagedMsg = getStorageService().getMessageById(message.getMsgId());
                if (storagedMsg == null) return;
            }
            LordedexMeConversation conversations = getStorageService().getConversationItemByChat(storagedMsg.getChat());
            if (conversations == null) return;
            // An edit ends here; a delete goes on to the type handling and storing below.
            if (!message.isDeleted()) {
                storagedMsg.setEdited(true);
                storagedMsg.setMsg(message.getMsg());
                if (!storagedMsg.isDelivered()) {
                    storagedMsg.setDelivered(message.isDelivered());
                }
                getStorageService().updateMessage(storagedMsg);
                getStorageService().updateEditedMessageLikes(storagedMsg);
                sendEditOrDeleteBroadcast(message.getMsgId(), false);
                LordedexMeMessage lastMessage = getStorageService().getLastMessage(conversations.getConversationJid());
                if (lastMessage != null && lastMessage.getMsgId().equals(message.getMsgId())) {
                    updateChat(lastMessage, null);
                }
                return;
            } else {
                if (LordedexMeMessage.MessageType.DELETED_MSG.equals(storagedMsg.getMsgType())) return;
                storagedMsg.setMsgTypeByInt(24);
                storagedMsg.setMsgInfo(message.getMsgInfo());
                storagedMsg.setMsg("");
                getStorageService().deleteLikeByMsgId(storagedMsg.getMsgId());
                getStorageService().updateMessage(storagedMsg);
                sendEditOrDeleteBroadcast(message.getMsgId(), true);
            }

        }
        // Location messages also save their image and broadcast on the main executor; the case
        // falls into default, so nothing else changes for them here.
        switch (message.getMsgTypeOrdinal()) {
            case 3:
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
                // File types start a download only when checkIfStored is true, then fall through
                // to be stored like every other type.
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
                    // Outgoing messages from sync are stored as delivered.
                    storeOutgoingMessage(message, true);

                }

            }
        }
        processGroupMessage(message, true);
        receivedMessage(message, true);
    }


    /**
     * Converts one message from the server history and stores it; info messages get their text
     * rebuilt with the channel name for the chat. Unlike the sync paths, the time is not shifted
     * and nothing is broadcast.
     */
    @Override
    public LordedexMeMessage convertAndSaveMessageFromHttp(LordedexMeOfflineMessageItem offlineMessageItem) {
        LordedexMeMessage message = converOfflineMessage(offlineMessageItem);
        if (message.isInfoMessage()) {
            message.setMsg("");
            message.setMsg(LordedexMeEngineUtils.getInfoText(message, LordedexMeEngine.getInstance().getStorageService().getChannelNameByPid(message.getChat())));
        }
        if (message.isIncoming()) {
            storeIncomingMessage(message);
        } else {
            storeOutgoingMessage(message, true);
        }
        return message;
    }


    /**
     * Sync form for one history item. Every time is shifted by the network delta first. A stored
     * message is touched only by an edit or delete it does not already show: deletes are skipped
     * when it is type 24, edits when it is already edited.
     */
    @Override
    public void convertAndSaveOfflineSyncMessage(LordedexMeOfflineMessageItem item, boolean checkIfStored) {
        final LordedexMeMessage temp = converOfflineMessage(item);
        if (temp.getTime() != null && temp.getTime() > 0) {
            temp.setTime(temp.getTime() + LordedexMeEngine.getNetworkSyncTimeDelta());
        } else {
            temp.setTime(System.currentTimeMillis());
        }
        LordedexMeMessage storagedMsg = getStorageService().getMessageById(temp.getMsgId());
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

        // New messages get location image saving, downloads when checkIfStored, storing, group
        // processing and a sync broadcast.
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
            // File types fall through to the store step, as in saveOfflineSyncMessage; stream
            // files are not in this list.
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

        // Edits and deletes store the message first when it is missing, then change the stored
        // copy and refresh the preview when it is the conversation's last message.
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
            sendEditOrDeleteBroadcast(temp.getMsgId(), false);
        }
        LordedexMeMessage lastMessage = getStorageService().getLastMessage(conversations.getConversationJid());
        if (lastMessage != null && lastMessage.getMsgId().equals(temp.getMsgId())) {
            updateChat(lastMessage, null);
        }
        LordedexMeLog.i("SYNK_METOD____", "44444444 =========" + temp.getMsg());

    }


    /**
     * Stores a synced message as this account's own outgoing one. The chat comes from to, or when
     * to is empty from the text after the slash in from (12345/g1 gives g1). from becomes this
     * account and the status 1; edits and deletes apply to the rel target as in
     * createAndStoreMessage.
     */
    private void saveSyncMessages(final LordedexMeMessage temp) {
        String chat;
        if (temp.getTo().isEmpty()) {
            chat = temp.getFrom().substring(temp.getFrom().indexOf("/") + 1);
        } else {
            chat = temp.getTo();
        }
        temp.setFrom(getUsername());
        sendDeliveredReply(temp);
        temp.setIncoming(false);
        temp.setChat(chat);
        temp.setStatus(1);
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
        // Location image saving, then downloads for every file type listed, with no checkIfStored
        // gate.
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
                downloadFile(temp);
        }
        // A private channel message gets the /sid/ suffix with its pid unless the chat already
        // contains sid.
        if (temp.getSid() == 1 && !temp.getChat().contains("sid")) {
            temp.setChat(temp.getChat() + "/sid/" + temp.getPid());
        }
        storeIncomingMessage(temp);
        processGroupMessage(temp, true);
        receivedMessage(temp, true);
    }


    /**
     * Stores and sends a test message of the given type with the body Test message. from is the
     * username with the digit 1 appended (12345 gives 123451), and the remote path ends as from, a
     * slash and the id.
     */
    @Override
    public void sendTestTypeMessage(int type, String jsonMsgInfo, String to) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setTo(to);
        lordedexMeMessage.setChat(to);
        lordedexMeMessage.setFrom(getUsername() + 1);
        lordedexMeMessage.setPersonal(to.equals(getUsername()));
        lordedexMeMessage.setMsgInfo(jsonMsgInfo);
        lordedexMeMessage.setIncoming(false);
        lordedexMeMessage.setGroup(false);
        lordedexMeMessage.setFileRemotePath(lordedexMeMessage.getFrom() + "/" + lordedexMeMessage.getMsgId());
        lordedexMeMessage.setRepId("");
        lordedexMeMessage.setMsgTypeByInt(type);
        lordedexMeMessage.setMsg("Test message");
        long currTime = System.currentTimeMillis();
        lordedexMeMessage.setTime(currTime);
        lordedexMeMessage.setMsgId("msgId" + currTime);
        lordedexMeMessage.setFileSize(0);
        lordedexMeMessage.setExtra(lordedexMeMessage.getFilePath());
        lordedexMeMessage.setFileRemotePath(lordedexMeMessage.getFrom() + "/" + lordedexMeMessage.getMsgId());

        storeOutgoingMessage(lordedexMeMessage);
        lordedexMeMessage.createThumbnails(context);
        if (!lordedexMeMessage.isPersonal()) {
            sendMessagePacket(lordedexMeMessage);
        }
        addToChat(lordedexMeMessage);
    }


    /**
     * Serializes with Gson, not the Jackson mapper, and returns what the wrapper returns for the
     * send.
     */
    @Override
    public int sendServiceMessagePacket(LordedexMeSystemServiceMessage lordedexMeServiceMessage, String topic) {
        Gson gson = new Gson();
        String json = gson.toJson(lordedexMeServiceMessage);
        return LordedexMeWrapper.sendSystemServiceMessage(json, topic);
    }


    /**
     * Plain text send (type 0): stored, sent unless personal, then added to the chat. The time and
     * id come from MessageEntity's next send time.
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
        long currTime = MessageEntity.Companion.nextSendTs();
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
     * Reply form: the same steps with repId kept, but the time and id come from
     * System.currentTimeMillis().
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
     * Sends a video stream link as a type 39 message with no reply id.
     */
    @Override
    public LordedexMeMessage sendMessageVideoStreamPacket(String to, String url, boolean isGroup) {
        LordedexMeMessage streamMessage = new LordedexMeMessage();
        streamMessage.setMsg(url);
        streamMessage.setMsgInfo("");
        return sendStreamMessagePacket("", to, streamMessage, isGroup);
    }


    /**
     * Stores and sends a type 39 stream message, copying text, info and file path from
     * streamMessage.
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
        long currTime = MessageEntity.Companion.nextSendTs();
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
     * Sticker send: type 5 with the sticker info in msgInfo; stored, sent unless personal, and
     * added to the chat.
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
        long currTime = MessageEntity.Companion.nextSendTs();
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
     * Sends to the open conversation; does nothing when none is set.
     */
    @Override
    public void sendSticker(String info, boolean isGroup) {
        if (lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null) {
            sendSticker(lordedexMeConversation.getConversationJid(), info, isGroup);
        }
    }


    /**
     * Prepares and uploads a media file. Images (type 1) are scaled into a temporary file named by
     * msgId plus file name; videos and streams get thumbnails. Size comes from the temporary file,
     * extra keeps the source path and the remote path is from, a slash and the id. A compressed
     * thumbnail goes into msgInfo. Personal messages are only stored; others get status -2 and are
     * uploaded. Any exception marks the message failed.
     */
    @Override
    public void sendFile(LordedexMeMessage lordedexMeMessage) {
        lordedexMeMessage.setFrom(getUsername());
        try {
            File file = null;

            String sentPath = lordedexMeMessage.getFilePath();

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

            lordedexMeMessage.setPersonal(lordedexMeMessage.getTo().equals(lordedexMeMessage.getFrom()));

            if (lordedexMeMessage.isPersonal()) {
                lordedexMeMessage.setTime(System.currentTimeMillis());
                storeOutgoingMessage(lordedexMeMessage);
                addToChat(lordedexMeMessage);
                return;
            }
            lordedexMeMessage.setStatus(-2);


            // A message already stored, as on a retry, only has its status updated and keeps its
            // time.
            if (getStorageService().getMessageById(lordedexMeMessage.getMsgId()) == null) {
                lordedexMeMessage.setTime(System.currentTimeMillis());
                storeOutgoingMessage(lordedexMeMessage);
            } else {
                getStorageService().updateMessageStatus(lordedexMeMessage);
            }
            // Videos are added to the chat as new; other types are only redrawn.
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
     * Builds, stores, sends and uploads a thumbnail message for a media message, linking the two
     * through rel both ways and giving both the same time. Images give type 19 and videos type 20;
     * only the video thumbnail is added to the chat.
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
        if (addToChat) {
            addToChat(thumbMessage);
        }
    }


    /**
     * Returns the message rel points to when it is a stored thumbnail, else null.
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
     * Voice notes (type 4) write their temporary audio first; size is read from the source path.
     * Personal messages are stored and shown but not uploaded.
     */
    @Override
    public void sendAudioFile(LordedexMeMessage lordedexMeMessage) {
        lordedexMeMessage.setFrom(getUsername());
        try {
            String sentPath = lordedexMeMessage.getFilePath();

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
     * Stores and uploads a document file; personal ones are only stored and shown. The chat is
     * redrawn at the end.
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
     * Redraws the chat, stores status -2 and starts the upload; UploadEventCallback sends the
     * message packet once the upload completes.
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
     * Turns an uploaded thumbnail into the full media message. A stored thumbnail with id msgId100
     * and rel msgId99 is stored again as msgId99 with rel msgId100, typed IMAGE for THUMB_IMAGE
     * and VIDEO otherwise, sent, shown in the thumbnail's place, and the thumbnail row is deleted.
     * The temporary file is removed first.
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
        m.setRel(m.getMsgId());
        m.setMsgId(rel);

        // Channel messages count as delivered at once; others wait for a receipt.
        if (m.getChat().startsWith("pid")) {
            m.setDelivered(true);
        } else {
            m.setDelivered(false);
        }

        m.setStatus(-1);
        m.setMsgTypeByInt(m.getMsgType().equals(LordedexMeMessage.MessageType.THUMB_IMAGE) ? LordedexMeMessage.MessageType.IMAGE.ordinal() : LordedexMeMessage.MessageType.VIDEO.ordinal());
        storeOutgoingMessage(m);
        sendMessagePacket(m);
        replaceMessage(id, rel, m.getChat());
        getStorageService().deleteMessage(id, false);
    }


    /**
     * Confirms delivery of a message to its sender through the wrapper. Nothing is sent when the
     * message or its sender is missing or empty; a failure is logged.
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
     * isStarted is set first because the resender threads started below end as soon as they see it
     * false. A login notice goes out, the transfer service starts, and pending messages,
     * unfinished files and pending likes are picked up.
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
     * Only clears isStarted; running resender loops end after their current wait, and checkGroups
     * stops starting checks.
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
     * Keeps the old jid as the last jid, then follows the new conversation's jid, or null when the
     * conversation is null.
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
     * This account's username from configuration, with an empty default.
     */
    public String getUsername() {
        return getConfigurationService().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", "");
    }


    /**
     * Cancels the transfer of a stored message; false when the id is unknown.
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
     * Cancels by the message's transfer id; a null message gives false.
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
     * Pauses by the message's transfer id; a null message gives false.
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
     * Resumes by transfer type; any other type does nothing.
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
     * Picks the callback and transfer type from the status; any other status keeps
     * TransferType.ANY with no callback, so nothing resumes. Group messages resume with
     * isSingleChat false.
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


    /**
     * Only a NotificationCenter post, no package broadcast.
     */
    private void sendCompleteGetMembers() {
        Intent localIntent = new Intent("com.zalrebex.lordedex.SEND_COMPLETE_GET_MEMBERS");
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_COMPLETE_GET_MEMBERS, localIntent);
    }


    /**
     * Tells channel screens that a member was removed from room jid.
     */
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


    /**
     * Starts a download that reports to a DownloadEventCallback for the message.
     */
    private void downloadFileMessage(LordedexMeMessage lordedexMeMessage) {
        LordedexMeMessageFileTransferServiceImpl.download(lordedexMeMessage, new DownloadEventCallback(lordedexMeMessage));
    }


    public void getBucketAndKey(LordedexMeMessage msg, ILordedexMeFileTransferService.BucketKeyListener callback) {
        LordedexMeMessageFileTransferServiceImpl.getBucketAndKey(msg, callback);
    }


    /**
     * Same, with the caller's callback chained behind the message's own handling.
     */
    private void downloadFileMessage(LordedexMeMessage lordedexMeMessage, AwsEventCallback mAwsEventCallback) {
        LordedexMeMessageFileTransferServiceImpl.download(lordedexMeMessage, new DownloadEventCallback(lordedexMeMessage, mAwsEventCallback));
    }


    /**
     * Downloads by URL; no callback is attached here.
     */
    private void downloadFileMessageURL(LordedexMeMessage lordedexMeMessage) {
        LordedexMeMessageFileTransferServiceImpl.downloadURL(lordedexMeMessage);
    }


    /**
     * Attaches a callback to the transfer already registered under this message's id.
     */
    @Override
    public void registerAwsCallback(LordedexMeMessage lordedexMeMessage, AwsEventCallback mAwsEventCallback) {
        LordedexMeMessageFileTransferServiceImpl.registerAwsCallback(lordedexMeMessage.getFileTransferId(), mAwsEventCallback);
    }


    /**
     * Stages of a media file; broadcastMediaState announces only the three compression stages.
     */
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
     * Announces compression progress for a message; the other states are ignored.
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

                NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.MEDIA_FILE_CONVERT, convertFileIntent);
                break;
            default:
                break;
        }
    }


    /**
     * Tells screens that storage is full; the transfer callbacks call it from onLowMemory.
     */
    private void broadcastFullMemory() {
        Intent intent = new Intent("com.zalrebex.lordedex.FULL_MEMORY");
        this.context.sendBroadcast(intent);

        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.FULL_MEMORY, intent);
    }


    /**
     * Starts a GroupCheckThread to resend pending group instructions; nothing happens before
     * start().
     */
    @Override
    public void checkGroups() {
        if (!this.isStarted) {
            return;
        }
        (new GroupCheckThread()).start();
    }


    /**
     * Asks the server for the group's info; a group that does not serialize sends nothing.
     */
    private void sendChatGroupINFOJson(LordedexMeConversation lordedexMeConversation) {
        LordedexMeGroup conversationGroupChat = lordedexMeConversation.getLordedexMeGroup();
        String xmlData = LordedexMeGroupChatJson.toJsonString(LordedexMeGroup.toJsonObj(conversationGroupChat));
        if (xmlData != null) {
            LordedexMeWrapper.sendChatGroupINFO(xmlData);
        }
    }


    /**
     * Marks the group GROUP_CREATED before sending, so GroupCheckThread resends the create until
     * its result clears the mark. A creation notice goes out now and a second one for calls 2500
     * ms later; new Handler() binds to the calling thread's Looper, so the caller must be on a
     * thread that has one.
     */
    @Override
    public void sendCreateGroup(LordedexMeConversation lordedexMeConversation) {
        if (lordedexMeConversation != null) {
            LordedexMeGroup lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
            if (lordedexMeGroup == null) {
                return;
            }
            lordedexMeGroup.addToStateSet(LordedexMeGroup.GroupState.GROUP_CREATED);
            mStorageService.updatetGroupState(lordedexMeGroup);
            lordedexMeConversation.setLordedexMeGroup(lordedexMeGroup);
            sendGroupCreateJson(lordedexMeConversation);
            LordedexMeLog.i("GOUP_CREATE", "     MESSAGING_SERVICE_CREATE_JID ==== " + lordedexMeConversation.getConversationJid());
            mStorageService.updateLordedexMeConversation(lordedexMeConversation);
            broadcastGroupEvent(lordedexMeGroup.getFiledUid(), "com.zalrebex.lordedex.GROUP_CHAT_CREATED");
            new Handler().postDelayed(() -> broadcastGroupEvent(lordedexMeGroup.getFiledUid(), "com.zalrebex.lordedex.GROUP_CHAT_CREATED_FOR_CALL", NotificationCenter.NotificationType.GROUP_CHAT_CREATED_FOR_CALL), 2500);
        }
    }


    private void sendGroupCreateJson(LordedexMeConversation lordedexMeConversation) {
        String xmlData = LordedexMeGroupChatJson.toJsonString(LordedexMeGroup.toJsonObj(lordedexMeConversation.getLordedexMeGroup()));
        LordedexMeWrapper.sendCreateGroup(xmlData);
    }


    /**
     * Removes this account from the group, stores it, broadcasts and sends a type 9 leave message.
     * With needDeletemessages the event is the delete-history one, and the conversation is deleted
     * after the leave is sent.
     */
    @Override
    public void sendLeaveGroup(LordedexMeConversation lordedexMeConversation, boolean needDeletemessages) {
        if (lordedexMeConversation != null) {
            LordedexMeGroup lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
            if (lordedexMeGroup == null) {
                return;
            }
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
        // Each message is deleted for everyone through sendDeletedMessage.
        for (LordedexMeMessage message : arrayList) {
            sendDeletedMessage(message);
        }
    }


    /**
     * Deletes one message for everyone: a new outgoing message of type 23 is stored and sent,
     * with rel set to the original id. The original is then rewritten in place as type 24 with an
     * empty body.
     */
    public void sendDeletedMessage(LordedexMeMessage message) {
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
        // The delete notice keeps the original's time and conversation id.
        msg.setTime(message.getTime());
        msg.setConvId(message.getConvId());
        storeOutgoingMessage(msg);
        sendMessagePacket(msg);

        // The original stays stored as type 24 with this account as info and no text.
        message.setMsgTypeByInt(24);
        message.setMsgInfo(getUsername());
        message.setMsg("");
        getInstance().getStorageService().updateMessage(message);
        sendEditOrDeleteBroadcast(message.getMsgId(), true);
        updateChat(message, null);
    }


    /**
     * Channel form of sendDeletedMessages, also reading the open conversation's jid. Each message
     * is announced as in sendDeletedMessage and then removed from storage instead of kept as a
     * deleted entry.
     */
    @Override
    public void sendChannelDeletedMessages(List<LordedexMeMessage> arrayList) {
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


    /**
     * Leave instruction carrying only the room uid; GroupCheckThread sends it for MEMBER_REMOVED.
     */
    private void sendLeaveGroupJson(LordedexMeConversation lordedexMeConversation) {
        LordedexMeGroupChatJson jsonObj = new LordedexMeGroupChatJson();
        jsonObj.setRoomUid(lordedexMeConversation.getLordedexMeGroup().getFiledUid());
        LordedexMeWrapper.sendLeaveFromGroup(LordedexMeGroupChatJson.toJsonString(jsonObj));
    }


    /**
     * Removes the member from the stored group, broadcasts the kick and sends a type 13 message; a
     * missing member or group does nothing.
     */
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
     * Kick instruction built on a new group holding only the uid and the member.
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
     * Applies received channel info to the stored group of a conversation that has no info yet;
     * sid chats are skipped. The avatar is downloaded when its hash changed, the owner is added,
     * the admins are replaced by the received list, INFO_NEEDED is cleared and the follower count
     * set. The chat then redraws with an empty msgId.
     */
    private void processPublicRoomInfo(ChannelInfoObject channelInfoObject) {
        LordedexMeConversation conversation = getStorageService().getConversationItemByChat(channelInfoObject.getRoomName());
        if (conversation == null || conversation.isInfo() || conversation.getConversationJid().contains("sid"))
            return;
        LordedexMeGroup lordedexMeGroup = conversation.getLordedexMeGroup();
        if (lordedexMeGroup == null)
            return;
        // Download only when both hashes exist, the new one is non-empty and they differ.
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
        // Old admins are removed from storage and from the group before the received ones are
        // added.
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
        lordedexMeGroup.setChanelFollowersCount(Long.parseLong(channelInfoObject.getCount()));
        getStorageService().updatetGroupTable(lordedexMeGroup);
        conversation.setLordedexMeGroup(lordedexMeGroup);
        getStorageService().updateLordedexMeConversation(conversation);
        LordedexMeMessage message = new LordedexMeMessage();
        message.setChat(conversation.getConversationJid());
        message.setMsgId("");
        updateChat(message, null);
    }


    /**
     * An empty imei sends nothing and empties the stored top list, with no completion notice.
     */
    @Override
    public void sendGetTopChannels(String username, String channelMessage, String categoryCodes, String imei) {
        if (imei.length() > 0) {
            LordedexMeWrapper.sendGetTopChannels(username, channelMessage, categoryCodes, imei);
        } else {
            channelSearchTopResult.setChannelSearchTopObject(new ArrayList<>());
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


    /**
     * An empty query sends nothing; it empties the results and sends the completion notice at
     * once.
     */
    @Override
    public void sendGetChannels(String query) {
        if (query.length() > 0) {
            LordedexMeWrapper.sendGetChannels(query);
        } else {
            channelSearchResult.setChannelSearchObjectList(new ArrayList<>());
            sendCompleteBroadcast();
        }
    }


    /**
     * The answer arrives as RTMP_GROUP_CHAT_EVENT_JOIN_PUBLIC_ROOM in handleMessage, which loads
     * the channel's messages.
     */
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


    /**
     * Sends the leave and broadcasts the delete-history event for pid without waiting for an
     * answer.
     */
    @Override
    public void sendMemberLeave(String pid, String cookie) {
        LordedexMeWrapper.sendMemberLeave(pid, cookie);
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


    /**
     * The three conference sets are cleared before the request, so the new call starts empty.
     */
    @Override
    public void sendCreateConf(String title, boolean groupCall) {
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


    /**
     * Converts and stores one channel or group message. The time is shifted by the network delta
     * and info messages get their text rebuilt. A new message gets status 2 when its file is
     * already present and -3 otherwise, a thumbnail from msgInfo, and for avatar changes new text
     * and an avatar download; it is broadcast before storing when showNotification is set. A
     * stored one has its fields and likes updated.
     */
    @Override
    public LordedexMeMessage convertChannelMessageAndStore(ChannelMessage channelMessage, boolean isHistory, boolean showNotification) {
        LordedexMeMessage st = converChannelMessage(channelMessage);
        if (st.getTime() != null && st.getTime() > 0)
            st.setTime(st.getTime() + LordedexMeEngine.getNetworkSyncTimeDelta());
        else
            st.setTime(System.currentTimeMillis());

        LordedexMeMessage stored = getStorageService().getMessageById(st.getMsgId());
        if (st.isInfoMessage()) {
            st.setMsg("");
            st.setMsg(LordedexMeEngineUtils.getInfoText(st, LordedexMeEngine.getInstance().getStorageService().getChannelNameByPid(st.getChat())));
        }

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
                    if (conversation == null) {
                        break;
                    }
                    String newSubjectTxt = context.getString(R.string.channel_changed_avatar, st.getMsgInfo());
                    st.setMsg(newSubjectTxt);
                    downloadGroupChatAvatars(conversation);
                    break;
                }
                default:
                    break;
            }
            if (showNotification)
                receivedMessage(st, false);
            storeIncomingMessage(st);
        } else {
            getStorageService().updateMessage(st);
            getStorageService().updateMessageLikes(st);
        }

        return st;
    }


    /**
     * Maps a server channel message. The chat key is the to field, the channel prefix picks
     * PUBLIC_CHANEL, and messages whose sender contains this account are marked outgoing, read,
     * seen and delivered. A file size that does not parse is logged and left unset.
     */
    @Override
    public LordedexMeMessage converChannelMessage(ChannelMessage channelMessage) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();

        lordedexMeMessage.setMsgId(channelMessage.getMsgId());
        lordedexMeMessage.setRel(channelMessage.getRel());
        lordedexMeMessage.setFrom(channelMessage.getFrom());
        lordedexMeMessage.setTo(channelMessage.getTo());
        lordedexMeMessage.setChat(channelMessage.getTo());
        lordedexMeMessage.setLocalDeleted(channelMessage.getLocalDeleted() > 0);

        if (channelMessage.getTime() != null) {
            lordedexMeMessage.setTime(Long.valueOf(channelMessage.getTime()));
        }

        lordedexMeMessage.setMsgType(channelMessage.getMsgType());
        lordedexMeMessage.setMsgInfo(channelMessage.getMsgInfo());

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
        if (channelMessage.getTo().startsWith("com.zalrebex.lordedex.CHANNEL_PID")) {
            lordedexMeMessage.setType(LordedexMeMessage.MessageBaseType.PUBLIC_CHANEL);
        } else {
            lordedexMeMessage.setType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
        }
        lordedexMeMessage.setLikes(channelMessage.getLikes());
        lordedexMeMessage.setDislikes(channelMessage.getDislikes());

        lordedexMeMessage.setTumbState(channelMessage.getTumbState());
        String sender = channelMessage.getFrom();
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


    /**
     * Maps an offline history item; a null rel and msgInfo become empty. The chat is the other
     * side: to for own messages, from otherwise.
     */
    @Override
    public LordedexMeMessage converOfflineMessage(LordedexMeOfflineMessageItem lordedexMeOfflineMessageItem) {
        LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
        lordedexMeMessage.setMsgId(lordedexMeOfflineMessageItem.getMsgId());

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


    /**
     * Re-reads the stored conversation and adds the member. Only a member that addMember reports
     * as added is stored, broadcast and announced with a type 8 message.
     */
    @Override
    public void sendJoinToGroup(LordedexMeConversation lordedexMeConversation, GroupChatMember member) {
        if (lordedexMeConversation != null) {
            LordedexMeConversation conversation = mStorageService.getConversationItemById(lordedexMeConversation.getConversationFildId());
            if (conversation == null) {
                return;
            }
            LordedexMeGroup lordedexMeGroup = conversation.getLordedexMeGroup();
            if (lordedexMeGroup.addMember(member)) {
                mStorageService.updatetGroupTable(lordedexMeGroup);
                broadcastGroupEvent(lordedexMeConversation, "com.zalrebex.lordedex.GROUP_CHAT_JOIN_ROOM");
                sendAddMember(lordedexMeConversation, member);
            }
        }
    }


    /**
     * Invite instruction; GroupCheckThread sends it for MEMBER_ADDED.
     */
    private void sendJoinToGroupJson(LordedexMeGroup group) {
        LordedexMeGroupChatJson json = LordedexMeGroup.toJsonObj(group);
        String jsonString = LordedexMeGroupChatJson.toJsonString(json);
        LordedexMeWrapper.sendInviteMembersToJoinGroup(jsonString);
    }


    @Override
    public void sendChangeGroupName(LordedexMeConversation chat, String newGroupName) {
        if (null == chat) return;

        LordedexMeGroup lordedexMeGroup = chat.getLordedexMeGroup();
        if (lordedexMeGroup == null)  return;
        /*
        set the new group name and send changes through backend
         */
        String groupName = newGroupName;
        lordedexMeGroup.setFiledName(groupName);
        LordedexMeLog.i(TAG, "Group CHANGE_ROOM grid=" + lordedexMeGroup.getFiledUid());
        mStorageService.updatetGroupTable(lordedexMeGroup);
        broadcastGroupEvent(chat, "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM");
        // The name goes out as a type 12 message; sendChangeGroupNameJson is the instruction form
        // GroupCheckThread sends for NAME_CHANGED.
        sendChangeGroup(chat, lordedexMeGroup);
    }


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


    /**
     * Marks the group AVATAR_CHANGED, broadcasts and sends the avatar instruction; the
     * ZLChatGroup_CHANGE_GROUP_AVATAR result clears the mark.
     */
    @Override
    public void sendChangeGroupAvatar(LordedexMeConversation chat) {
        if (chat == null) return;
        LordedexMeGroup lordedexMeGroup = chat.getLordedexMeGroup();
        if (lordedexMeGroup == null) return;
        lordedexMeGroup.addToStateSet(LordedexMeGroup.GroupState.AVATAR_CHANGED);
        chat.setLordedexMeGroup(lordedexMeGroup);
        broadcastGroupEvent(chat, "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA");
        sendChangeGroupAvatarJson(chat);
        mStorageService.updateLordedexMeConversation(chat);
    }


    private void sendChangeGroupAvatarJson(LordedexMeConversation chat) {
        LordedexMeGroupChatJson json = new LordedexMeGroupChatJson();
        json.setRoomUid(chat.getLordedexMeGroup().getFiledUid());
        json.setAvatarSize(chat.getLordedexMeGroup().getAvatarSize());
        json.setTitle(chat.getLordedexMeGroup().getFiledName());
        String jsonString = LordedexMeGroupChatJson.toJsonString(json);
        LordedexMeWrapper.sendChangeGroupAvatar(jsonString);
    }


    /**
     * Marks the group AVATAR_CHANGED and uploads its avatar files. For a finished file named
     * avatar.png or avatar, sendSize only sets the size to 100 in memory; otherwise the mark is
     * cleared, a channel gets a new image hash, the state is stored and a type 11 message
     * announces the change.
     */
    @Override
    public void uploadGroupChatAvatars(final LordedexMeConversation lordedexMeConversation, final boolean sendSize) {
        LordedexMeGroup group = lordedexMeConversation.getLordedexMeGroup();
        group.addToStateSet(LordedexMeGroup.GroupState.AVATAR_CHANGED);
        mStorageService.updatetGroupTable(group);
        LordedexMeLog.i(TAG, "uploading group avatars");

        groupFileTransferService.upload(lordedexMeConversation,new AwsEventCallback() {
            @Override
            public void onCreateId(int md5) {
            }

            @Override
            public void onComplete(int md5, String filePath) {
                if(filePath.endsWith("avatar.png") || filePath.endsWith("avatar")) {
                    if (sendSize) {
                        lordedexMeConversation.getLordedexMeGroup().setAvatarSize(100L);
                    } else {
                        LordedexMeLog.i(TAG, "uploading group avatars SUCCESSFUL grid=" + lordedexMeConversation.getLordedexMeGroup().getFiledUid());
                        lordedexMeConversation.getLordedexMeGroup().removeFromStateSet(LordedexMeGroup.GroupState.AVATAR_CHANGED);
                        if (lordedexMeConversation.isChannel()) {
                            Bitmap mIcon = null;
                            try {
                                mIcon = LordedexMeFileUtils.scaleImage(filePath, LordedexMeFileUtils.FILE_MAX_DIM);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (mIcon != null) {
                                // The hash is the MD5 of the bitmap's hashCode written as a
                                // string.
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

            @Override
            public void onLowMemory(int md5) {
                broadcastFullMemory();
            }
        });
    }


    /**
     * Downloads the group's avatar files and broadcasts the avatar change once avatar.png or
     * avatar has arrived; a storage-full event is announced.
     */
    public void downloadGroupChatAvatars(final LordedexMeConversation lordedexMeConversation) {
        groupFileTransferService.download(lordedexMeConversation, new AwsEventCallback() {
            @Override
            public void onCreateId(int md5) {
            }

            @Override
            public void onComplete(int md5, String filePath) {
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


    /**
     * System broadcast only, with the member item for the conference screen.
     */
    private void sendUpdateUiBroadcast(String vStreamId,  boolean joined, String from, ConfMemberItem confMemberItem) {
        Intent intent = new Intent("com.zalrebex.lordedex.UPDATE_CONF_CALL_UI_AFTER_JOIN");
        intent.putExtra("vStreamId", vStreamId);
        intent.putExtra("joined", joined);
        intent.putExtra("from", from);
        intent.putExtra("confMemberItem", confMemberItem);
        context.sendBroadcast(intent);
    }


    /**
     * Posts a conference call result to NotificationCenter under the given type.
     */
    private void sendNotifyToObservers(int result, String callId, String roomId, String action, NotificationCenter.NotificationType notificationType) {
        Intent intent = new Intent(action);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", result);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID", callId);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_ROOM_ID", roomId);
        NotificationCenter.INSTANCE.postNotificationName(notificationType, intent);
    }


    /**
     * System broadcast form of the same conference call result.
     */
    private void sendConfCallCallBackBroadcast(int result, String callId, String roomId, String broadcastName) {
        Intent intent = new Intent(broadcastName);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", result);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID", callId);
        intent.putExtra("com.zalrebex.lordedex.CONF_CALL_ROOM_ID", roomId);
        context.sendBroadcast(intent);
    }


    /**
     * Tells call screens to finish; the call id is added only when known.
     */
    private void sendEndCallBroadcast(String callId) {
        Intent intent = new Intent("com.zalrebex.lordedex.FINISH_CALL_AFTER_END_CALL_MESSAGE");
        if (callId != null) {
            intent.putExtra("com.zalrebex.lordedex.FINISH_CALL_CALL_ID", callId);
        }
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE, intent);
    }


    /**
     * Tells chat screens that msgId was edited or, with delete true, deleted.
     */
    private void sendEditOrDeleteBroadcast(String msgId, boolean delete) {
        Intent intent = new Intent("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_BROADCAST");
        intent.putExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID", msgId);
        intent.putExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID_IS_DELETE", delete);
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.SEND_EDIT_OR_DELETE_BROADCAST, intent);
    }


    /**
     * Group event with the room uid and conversation jid, also posted to NotificationCenter as
     * GROUP_CHAT.
     */
    private void broadcastGroupEvent(LordedexMeConversation chat,String event) {
        Intent intent = new Intent(event);
        intent.putExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID", chat.getLordedexMeGroup().getFiledUid());
        intent.putExtra("jid", chat.getConversationJid());
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.GROUP_CHAT, intent);
    }


    /**
     * Group event keyed only by a uid, used as both room id and jid; system broadcast only.
     */
    private void broadcastGroupEvent(String fillid,String event) {
        Intent intent = new Intent(event);
        intent.putExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID", fillid);
        intent.putExtra("jid", fillid);
        context.sendBroadcast(intent);
    }


    /**
     * As above, also posted to NotificationCenter under eventKeyType.
     */
    private void broadcastGroupEvent(String fillid,String event, NotificationCenter.NotificationType eventKeyType) {
        Intent intent = new Intent(event);
        intent.putExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID", fillid);
        intent.putExtra("jid", fillid);
        context.sendBroadcast(intent);
        NotificationCenter.INSTANCE.postNotificationName(eventKeyType, intent);
    }


    /**
     * Rewrites a group system message into display text and applies its membership change. The
     * types come from this class's senders: 8 add, 9 leave, 11 avatar, 12 rename, 13 kick; call
     * join, leave and end are handled too. contactExists, true on the sync paths, lets this
     * account's own changes be applied as well. Non-group messages come back unchanged.
     */
    private LordedexMeMessage processGroupMessage(LordedexMeMessage msg, boolean contactExists) {
        if (!msg.getBaseType().equals(LordedexMeMessage.MessageBaseType.GROUP_CHAT)) return msg;
        String from = msg.getFrom();
        String chatId = msg.getChat();
        boolean fromMe = false;
        if (from != null && from.contains(getUsername())) {
            fromMe = true;
        }
        LordedexMeConversation conversation = mStorageService.getConversationItemByChat(chatId);

        String channelName = "";
        // A group without a name asks for its info: channel info for pid chats, a group info
        // request otherwise.
        if(conversation != null && conversation.getLordedexMeGroup() != null) {
            channelName = conversation.getLordedexMeGroup().getFiledName();
            if(channelName == null || channelName.equals("")) {
                LordedexMeGroup group = conversation.getLordedexMeGroup();
                LordedexMeLog.i(TAG, "Group INFO needed gr_name=" + group.getFiledUid());
                group.addToStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
                mStorageService.updatetGroupTable(group);
                if(msg.getChat().startsWith("pid")) {
                    sendGetChannelInfo(msg.getChat());
                } else {
                    sendChatGroupINFOJson(conversation);
                }
            }
        }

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
        // The sender's name is the contact name, else the profile's first and last name, the first
        // name alone, or a plus sign before the number: first name A and last name B give A B.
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

        String invUser = "";
        // For an add (type 8) msgInfo is the added member's number.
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

        // Leave: another member's leave removes them from the group; this account's own leave is
        // applied only on the sync paths.
        if (msg.getMsgTypeOrdinal() == 9) {
            if (!fromMe) {
                if (conversation != null && conversation.getLordedexMeGroup() != null) {
                    conversation.getLordedexMeGroup().removeMember(new GroupChatMember(msg.getMsgInfo(), GroupChatMember.GroupMemberType.GROUP_USER));
                    mStorageService.updatetGroupTable(conversation.getLordedexMeGroup());
                }
            } else {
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
            // Add: the new member is stored. The text names who added whom, and when this account
            // was the one added, a group info request also goes out.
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
            // Rename: msgInfo is the new name.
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
            // In a channel (jid containing pid) the text uses the channel_changed_avatar string
            // with the channel's name.
            msg.setMsg(conversation.getConversationJid().contains("pid") ? channelChangedName : text);

            mStorageService.updateMessageStatus(msg);

            broadcastGroupEvent(conversation, "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM");

        } else if (msg.getMsgTypeOrdinal() == 11) {
            // Avatar change: the new avatar is downloaded.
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

            // Kick: msgInfo is the removed member's number, resolved to a name the same way as for
            // adds.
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
            // After 300 ms the recent list refreshes and the room is marked not joinable; the
            // active session, if any, is hung up at once.
            LordedexMeApplication.getMainHandler().postDelayed(() -> {
                sendBroadcastRecentForUpdate(msg.getChat(), false);
                canJoinConference = new ConferenceModel(msg.getChat(), "", false);
            },300L);
            LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", "ROOM_CALL_END", msg.getChat());

            if (LordedexMeAVSession.getActiveSession() != null) {
                LordedexMeAVSession.getActiveSession().hangUpCall();
            }
        }
        return msg;
    }


    /**
     * Group instructions from the server. CREATE clears GROUP_CREATED on the conversation. INFO
     * replaces the group with the received one, keeping its id, base type and, for channels, the
     * follower count; when the table update succeeds the group is broadcast, its avatar downloaded
     * and, for a channel, its channel info requested.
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
            if (jsonObject.getRoomUid() == null || jsonObject.getRoomUid().isEmpty()) return;
            LordedexMeConversation conversation = mStorageService.getConversationItemByChat(jsonObject.getRoomUid());
            LordedexMeLog.i("GOUP_CREATE", "     MESSAGING_SERVICE_GROUP_INFO_INST_JID ==== " + conversation.getConversationJid());
            LordedexMeGroup lordedexMeGroup = new LordedexMeGroup(jsonObject);
            lordedexMeGroup.removeFromStateSet(LordedexMeGroup.GroupState.INFO_NEEDED);
            lordedexMeGroup.setFiledId(conversation.getGroupId());
            lordedexMeGroup.setBaseType(conversation.getLordedexMeGroup().getBaseType());
            if (conversation.isChannel()) {
                lordedexMeGroup.setChanelFollowersCount(conversation.getLordedexMeGroup().getChanelFollowersCount());
            }
            conversation.setLordedexMeGroup(lordedexMeGroup);
            LordedexMeLog.i(TAG, "Group INFO RECEIVED needed gr_name=" + lordedexMeGroup.getFiledName());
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
     * Results of this client's own instructions. Each clears its pending mark, so GroupCheckThread
     * stops resending it. A LEAVE result also sends a sync request built from GroupDeleteModel,
     * with the last flag false when the conversation is gone and true when it is kept; a KICK
     * result deletes the members marked KICKED_USER.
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
                if (conversation == null) {
                    LordedexMeLog.d("MESSAGE_ST__", "messages are deleted");
                    SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(new GroupDeleteModel(jsonObjectRemove.getRoomUid(), 2, "", SynchronizationManager.INSTANCE.generateSyncId(), false)));
                } else {
                    lordedexMeGroup = conversation.getLordedexMeGroup();
                    LordedexMeLog.d("MESSAGE_ST__", "messages keep history");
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
     * Stores and sends a type 13 message naming the kicked member's number.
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
        storeOutgoingMessage(pm);
        sendMessagePacket(pm);
    }


    /**
     * Type 8 message naming the added member's number.
     */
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


    /**
     * Type 9 message carrying this account's own number, also added to the chat.
     */
    private void sendLeaveGroup(LordedexMeConversation currentConversation) {
        LordedexMeMessage pm = new LordedexMeMessage();
        pm.setTo(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setChat(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setFrom(getUsername());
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


    /**
     * Type 12 message carrying the new group name.
     */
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


    /**
     * Type 11 message; channels carry the image hash and display name, groups this account's
     * number.
     */
    private void sendChangeGroupAvatar(LordedexMeConversation currentConversation, LordedexMeGroup group) {
        LordedexMeMessage pm = new LordedexMeMessage();
        pm.setTo(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setChat(currentConversation.getLordedexMeGroup().getFiledUid());
        pm.setFrom(getUsername());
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


    /**
     * Loads a channel's messages on the links executor and stores each. With needBroadcast it
     * notifies per message, sets the conversation's last message and sends the join broadcast;
     * without it the messages are stored silently.
     */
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
                    if (!needBroadcast) {
                        return;
                    }
                    LordedexMeMessage message = getStorageService().getChannelLastMessage(channelId);
                    LordedexMeConversation conversation = getStorageService().getConversationItemByChat(channelId);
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


    /**
     * Reloads the messages of each stored channel without broadcasts.
     */
    @Override
    public void loadChannelsOfflineMessages() {
        List<LordedexMeConversation> conversations = getStorageService().getChannelConversationHistoryList(-1);
        for (int i = 0; i < conversations.size(); i++) {
            getChannelMessages(conversations.get(i).getConversationJid(), false, false);
        }
    }


    /**
     * Resends channel likes whose sending did not finish on one background thread, pausing 400 ms
     * between likes. Each like the server answers is stored as SENT with the locally chosen thumb
     * state.
     */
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
                    setPriority(Thread.MIN_PRIORITY);
                    int retryIndex = 0;
                    LordedexMeLog.i(TAG, "!!!!!Is resending Likes " + messageResendThreadFlag);
                    while (likesResendingThreadFlag && isStarted) {
                        try {
                            LordedexMeLog.i(TAG, "!!!!!resending time" + waitTime.get(retryIndex));
                            synchronized (this) {
                                if (LordedexMeApplication.isAppInBackground() && retryIndex == messageResendAttemptsCount) {
                                    wait(BG_WAIT_TIME);
                                } else {
                                    wait(waitTime.get(retryIndex));
                                }
                            }
                            if (likesResendingThreadFlag) {
                                // The index advances only while likesResendingThreadFlag is set,
                                // and stops at messageResendAttemptsCount (3). The waits are
                                // therefore 1000, 3000, 5000 ms, then 10000 ms repeated, or 60000
                                // ms at the cap while the app is in the background.
                                if (retryIndex < messageResendAttemptsCount) {
                                    retryIndex++;
                                }
                            }
                            if (!getSignallingService().isRegistered()) {
                                LordedexMeLog.i(TAG, "!!!!!resending Thread engine is NOT CONNECTED skipping Connection state:" + getSignallingService().getConnectionState());
                                continue;
                            }

                            List<ChannelMessageLikes> notDelivered = getStorageService().getPendingLikes();
                            for (ChannelMessageLikes likes : notDelivered) {
                                synchronized (this) {
                                    wait(400);
                                }
                                ServiceResult<ChannelMessageLikes> result = LordedexMeHTTPServices.getInstance().getChannelMessagesLikes(likes.getChannelId(), likes.getMsgId(), likes.getOldState(), likes.getTumbState(), false);
                                if (result != null && result.getBody() != null) {
                                    ChannelMessageLikes body = result.getBody();
                                    body.setTumbState(likes.getTumbState());
                                    body.setSentState(ChannelMessageLikes.SENT_STATE.SENT.ordinal());
                                    getStorageService().updateMessageLikes(body);

                                }
                            }

                            // As with the message resender, the loop goes on while the pass began
                            // with pending likes.
                            likesResendingThreadFlag = !notDelivered.isEmpty();
                            if (!likesResendingThreadFlag)
                                LordedexMeLog.i(TAG, "!!!!!resending no undelivered items");

                        } catch (Exception e) {
                            LordedexMeLog.e(TAG, e.getMessage(), e);
                        }
                    }

                    likesResendingThreadFlag = false;
                    likesResendThread = null;
                }
            };

            likesResendThread.start();
        }
    }


    /**
     * Sends one like change on the links executor and stores the answer as SENT with newState.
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


    /**
     * Loads the history since syncTime of each conversation in body and stores what is missing.
     * Messages from others get an app notification when createAndStoreMessage's foreground test
     * fails; local deletions remove the stored copy.
     */
    private void loadOfflineSinglegetMessagesList(String syncTime, List<LordedexMeOfflineMessageItem> body) {
        boolean isNotification = !LordedexMeApplication.isDeviceScreenOn() || LordedexMeEngine.getInstance().isBackGroundMode() ||
                mShowNotification || LordedexMeAVSession.hasActiveSession();
        for (LordedexMeOfflineMessageItem offlineMessage : body) {
            String chat = offlineMessage.getFrom().equals(getUsername()) ? offlineMessage.getTo() : offlineMessage.getFrom();
            String lastMessageId = "";
            LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(chat);
            if (conversationItem != null) {
                if (conversationItem.getLordedexMeMessages() != null) {
                    lastMessageId = conversationItem.getLordedexMeMessages().getMsgId();
                }
            }

            // A conversation whose request fails is logged and skipped; the others still load.
            ServiceResult<List<LordedexMeOfflineMessageItem>> serviceResult = LordedexMeHTTPServices.getInstance().getSingleOfflineMessages(offlineMessage.getConversationId(), null, false, syncTime);
            if (serviceResult == null || !serviceResult.isOk()) {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "loadOfflineSinglegetMessagesList on sync fail ConversationId -> " + offlineMessage.getConversationId() + " lastMessageId->" + lastMessageId + "syncTime ->" + syncTime);
                continue;
            }
            if (serviceResult.getBody() != null) {
                Collections.reverse(serviceResult.getBody());

                for (Iterator<LordedexMeOfflineMessageItem> i = serviceResult.getBody().iterator(); i.hasNext(); ) {
                    LordedexMeMessage lordedexMeMessage = converOfflineMessage(i.next());
                    if (isNotification && !lordedexMeMessage.isLocalDeleted() && !lordedexMeMessage.getFrom().equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
                        onAppBackground(lordedexMeMessage);
                    }
                    // Every history message counts as delivered.
                    lordedexMeMessage.setDelivered(true);
                    if (lordedexMeMessage.isLocalDeleted()) {
                        getStorageService().deleteMessage(lordedexMeMessage.getMsgId(), false);
                        LordedexMeConversation chatItem = getStorageService().getConversationItemByChat(lordedexMeMessage.getChat());
                        LordedexMeMessage lastMessage = getStorageService().getLastMessage(lordedexMeMessage.getChat());
                        // When a local deletion leaves the conversation empty, the item is taken
                        // out of the server page.
                        if (lastMessage == null && chatItem != null) {
                            i.remove();
                        }
                    } else if (lordedexMeMessage.isDeleted()) {
                        getStorageService().deleteMessage(lordedexMeMessage.getMsgId(), false);
                    }
                    if (!lordedexMeMessage.isInfoMessage()) {
                        LordedexMeMessage message = getStorageService().getMessageById(lordedexMeMessage.getMsgId());
                        if (message != null && (lordedexMeMessage.isEdited() || lordedexMeMessage.isDeleted())) {
                            // skip when the stored copy already has this edit or deletion
                            if (lordedexMeMessage.isDeleted() ? (message.getType().getOrdinal() == 24) : (lordedexMeMessage.isEdited() && message.isEdited())) {
                                continue;
                            }
                        } else if (message != null) {
                            continue;
                        }
                        if (lordedexMeMessage.isIncoming()) {
                            // Incoming history messages are stored as read.
                            lordedexMeMessage.setUnread(false);
                        }
                        saveOfflineSyncMessage(lordedexMeMessage, false);
                    }
                }

            }

        }
    }



    /**
     * Notifies about a message missed while offline, unless it is already stored. The notification
     * is built on the main looper 400 ms later from the stored conversation's names, with empty
     * fields for an unknown chat.
     */
    private void onAppBackground(LordedexMeMessage message) {
        LordedexMeMessage messageCheckWhenReconnect = getStorageService().getMessageById(message.getMsgId());

        if (messageCheckWhenReconnect != null) {
            return;
        }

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
                    notification.setDisplayName("");
                    notification.setJid("");
                    notification.setDisplayNumber("");
                }

                LordedexMeLog.i("LOG_SYNCHRONIZATION", "LordedexMeMessagingService: isNotification after offline mode");
                Intent intent = new Intent("com.zalrebex.lordedex.XMPP_NOTIFICATION_UNREAD_MSG");
                intent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, notification);
                intent.putExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE_SERIALIZABLE", message.getMsgId());
                intent.setPackage(context.getPackageName());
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
     * NotificationCenter post only; jid is added when given.
     */
    private void sendNotificationBroadcast(NotificationCenter.NotificationType type, String action, String jid) {
        Intent intent = new Intent(action);
        if (jid != null) {
            intent.putExtra("jid", jid);
        }
        NotificationCenter.INSTANCE.postNotificationName(type, intent);
    }


    /**
     * Loads a channel or group's messages after the last stored one, since syncTime. Local
     * deletions remove the stored copy and, when the conversation is left empty, the conversation.
     * Call messages update conference state; declines and member lists are not stored.
     * SynchronizationManager hears of each chat, with the last flag set on the final item when
     * fromResume.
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
                lordedexMeMessage1.setDelivered(true);
                lordedexMeMessage1.setSeen(false);
                lordedexMeMessage1.setUnread(true);
                if (lordedexMeMessage1.isLocalDeleted()) {
                    getStorageService().deleteMessage(lordedexMeMessage1.getMsgId(), false);
                    int countOfMessages = getStorageService().getCountOfMessagesByJid(lordedexMeMessage1.getChat());
                    if (countOfMessages <= 0) {
                        LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(lordedexMeMessage1.getChat());
                        getStorageService().deleteConversation(conversationItem);
                        // With state set to the chat, updateChat sends only sync, so a null
                        // message is allowed.
                        updateChat(null, lordedexMeMessage1.getChat(), true);
                        LordedexMeLog.e("LOG_SYNCHRONIZATION", "deletechannel - " + lordedexMeMessage1.getChat() + "  __   " + lordedexMeMessage1.getMsg() + " name_-" + conversationItem.getDisplayName());
                    } else {
                        updateChat(lordedexMeMessage1, null, true);
                    }
                    SynchronizationManager.INSTANCE.onChannelOrGroupUpdate(lordedexMeMessage1.getChat(), fromResume && i == serviceResult.getBody().size() - 1);
                    continue;
                }
                // Video state messages are skipped entirely.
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
                    SynchronizationManager.INSTANCE.onChannelOrGroupUpdate(lordedexMeMessage1.getChat(), fromResume && i == serviceResult.getBody().size() - 1);
                }

            }
        }
    }


    /**
     * Sorts by time ascending; when either time is missing the two compare equal. Times must be
     * numeric strings, as Long.parseLong throws otherwise.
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
     * Returns the set itself, not a copy; setJoinedMembersList swaps in a new set, so a caller
     * holding the old one no longer sees changes.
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


    /**
     * Replaces the joined set and broadcasts the change.
     */
    public void setJoinedMembersList(List<String> memberL) {
        synchronized (joinedListSync) {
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
            joinedMembersList.remove(username);
        }
    }


    @Override
    public void clearJoinedMemberlist() {
        synchronized (joinedListSync) {
            joinedMembersList.clear();
        }
    }


    /**
     * Copy of one room's members; a null room gives an empty list.
     */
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


    /**
     * Finds a member by room and member id in a copy of the list; null when none matches.
     */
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


    /**
     * Removing first makes the new item replace one its equals treats as the same.
     */
    @Override
    public void setConfMemberList(ConfMemberItem item) {
        synchronized (confMemberListSync) {
            confMemberList.remove(item);
            confMemberList.add(item);
        }
    }


    @Override
    public LoadMessagesAsync getLoadMessageAsyncTask(String channelId) {
        return new LoadMessagesAsync(channelId);
    }


    /**
     * Deletes the channel conversation and refreshes the chat tab badge for its jid.
     */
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


    /**
     * Removes the room's members whose number equals numberL.
     */
    public void removeItem(String groupId, String numberL) {
        synchronized (confMemberListSync) {
            Iterator<ConfMemberItem> it = confMemberList.iterator();
            while (it.hasNext()) {
                ConfMemberItem item = it.next();
                if (item.getRoomName().equals(groupId) && item.getMemberNumber().equals(numberL)) {
                    it.remove();
                }
            }
        }
    }


    /**
     * Removes every member of the room.
     */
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
     * Loads a channel's messages on a background thread and sorts them by time; on the main thread
     * it reverses them to newest first and saves each new message, or each new edit or delete, as
     * unread on its own links-executor task. Video state, member list and decline messages are
     * skipped.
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
                    if (lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_VIDEO) {
                        continue;
                    }
                    if (lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_CURRENT_MEMBERS) {
                        continue;
                    }
                    if (lordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.ROOM_CALL_DECLINE) {
                        continue;
                    }

                    LordedexMeMessage message = getStorageService().getMessageById(lordedexMeMessage.getMsgId());
                    if (message != null && (lordedexMeMessage.isEdited() || lordedexMeMessage.isDeleted())) {
                        // skip when the stored copy already has this edit or deletion
                        if (lordedexMeMessage.isDeleted() ? (message.getType().getOrdinal() == 24) : (lordedexMeMessage.isEdited() && message.isEdited())) {
                            continue;
                        }
                    } else if (message != null) {
                        continue;
                    }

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
     * Loads the last message of each single and private conversation since syncTime. Conversations
     * whose stored last message already matches are skipped; others get it through
     * addConversation. Afterwards, on a new thread, the groups of the loaded chats are updated and
     * the offline sync request is sent.
     */
    public class LoadOfflineSingleConversationListWithLastMessage extends AsyncTask<Void, String, Set<String>> {


        Long syncTime;

        public LoadOfflineSingleConversationListWithLastMessage(Long syncT) {
            syncTime = syncT;
        }

        @Override
        protected Set<String> doInBackground(Void... voids) {
            Set<String> resultConversationId = new HashSet<>();
            ServiceResult<List<LordedexMeOfflineMessageItem>> serviceResultPrivate = LordedexMeHTTPServices.getInstance().getLastPrivateConversationList(String.valueOf(syncTime), false);
            ServiceResult<List<LordedexMeOfflineMessageItem>> serviceResult = LordedexMeHTTPServices.getInstance().getLastConversationList(String.valueOf(syncTime), false);

            // Without the main list the sync is marked failed and nothing is stored; the private
            // list is optional.
            if (serviceResult == null || !serviceResult.isOk()) {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "offlineMessagesLIst on sync fail" + syncTime);
                SynchronizationManager.INSTANCE.saveSyncStatus(false);
                return null;
            }

            if (serviceResultPrivate != null && serviceResultPrivate.isOk() && serviceResultPrivate.getBody() != null) {
                serviceResult.getBody().addAll(serviceResultPrivate.getBody());
            }

            Collections.reverse(serviceResult.getBody());
            for (LordedexMeOfflineMessageItem lordedexMeOfflineMessageItem : serviceResult.getBody()) {
                if (!serviceResult.isOk()) {
                    SynchronizationManager.INSTANCE.saveSyncStatus(false);
                    continue;
                }
                if (serviceResult.getBody() != null) {
                    {
                        LordedexMeMessage lordedexMeMessage = converOfflineMessage(lordedexMeOfflineMessageItem);
                        lordedexMeMessage.setDelivered(true);
                        resultConversationId.add(lordedexMeMessage.getChat());
                        LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(lordedexMeMessage.getChat());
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
            new Thread(()->{
                if (SynchronizationManager.INSTANCE.getGroupUpdater() != null)
                    SynchronizationManager.INSTANCE.getGroupUpdater().updateGroupByGid(chatIdsSet);
                SynchronizationManager.INSTANCE.syncOfflineRequest(syncTime);

            }).start();
        }
    }



    /**
     * Resends the pending instruction for each state in each group's state set, 200 ms apart,
     * while registered and online. The states are cleared elsewhere, when the matching result or
     * info arrives.
     */
    private class GroupCheckThread extends Thread {
        @Override
        public void run() {
            if (!getSignallingService().isRegistered() || !LordedexMeApplication.isNetworkConnected()) {
                LordedexMeLog.i(TAG, "GroupCheckThread NOT REGISTERED, SKIPPING");
                return;
            }

            LordedexMeLog.d(TAG, "GroupCheckThread check start");
            synchronized (groupLockObj) {
                LordedexMeLog.d(TAG, "GroupCheckThread locked state");
                List<LordedexMeConversation> list = mStorageService.getGroupConversationList();
                if (list == null) {
                    return;
                }
                for (LordedexMeConversation conversation : list) {
                    for (LordedexMeGroup.GroupState state : conversation.getLordedexMeGroup().getStateSet()) {
                        synchronized (this) {
                            try {
                                this.wait(200);
                            } catch (InterruptedException ex) {
                                LordedexMeLog.e(TAG, ex.getMessage());
                            }
                        }
                        switch (state) {
                            case NAME_CHANGED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group NAME_CHANGED needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendChangeGroupNameJson(conversation);
                                break;
                            case AVATAR_CHANGED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group AVATAR_CHANGED needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                uploadGroupChatAvatars(conversation, false);
                                break;
                            case GROUP_CREATED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group CREATE needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendGroupCreateJson(conversation);
                                break;
                            case INFO_NEEDED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group INFO needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendChatGroupINFOJson(conversation);
                                break;
                            case MEMBER_ADDED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group JOIN needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendJoinToGroupJson(conversation.getLordedexMeGroup());
                                break;
                            case MEMBER_REMOVED:
                                LordedexMeLog.d(TAG, "GroupCheckThread group LEAVE needed g_name=" + conversation.getLordedexMeGroup().getFiledName());
                                sendLeaveGroupJson(conversation);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }



    /**
     * Adds a downloaded file to the media store: it connects on construction, scans once connected
     * and disconnects when the scan completes.
     */
    class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mMs;
        private File mFile;

        public SingleMediaScanner(Context context, File f) {
            mFile = f;
            mMs = new MediaScannerConnection(context, this);
            mMs.connect();
        }

        public void onMediaScannerConnected() {
            mMs.scanFile(mFile.getAbsolutePath(), null);
        }

        public void onScanCompleted(String path, Uri uri) {
            mMs.disconnect();
        }
    }


    /**
     * Follows the upload of one message and forwards failures to the callback the message carries.
     */
    private class UploadEventCallback implements AwsEventCallback {
        LordedexMeMessage mLordedexMeMessage;

        UploadEventCallback(LordedexMeMessage lordedexMeMessage) {
            mLordedexMeMessage = lordedexMeMessage;
        }

        AwsEventCallback messageAwsEventCallback;

        /**
         * Stores the transfer id. A video thumbnail is redrawn with status -2, other files are
         * added to the chat now, and then the id is announced.
         */
        @Override
        public void onCreateId(int id) {
            mStorageService.updateFileMessageTransferId(mLordedexMeMessage.getMsgId(), id);
            mLordedexMeMessage.setFileTransferId(id);
            switch (mLordedexMeMessage.getMsgType()) {
                case THUMB_VIDEO:
                    mLordedexMeMessage.setStatus(-2);
                    mStorageService.updateMessageStatus(mLordedexMeMessage);
                    updateChat(mLordedexMeMessage, null);
                    break;
                default:
                    addToChat(mLordedexMeMessage);
                    break;
            }
            tarnsferIdCreated(mLordedexMeMessage);
        }

        /**
         * After upload the temporary copy of media is deleted, the remote path set to from, a
         * slash and the id, status -1 stored, and the message packet sent.
         */
        @Override
        public void onComplete(int id, String remotePath) {
            long ts = System.currentTimeMillis();
            LordedexMeMessage.MessageType type = mLordedexMeMessage.getMsgType();
            switch (type) {
                case IMAGE:
                case VIDEO:
                case STREAM_FILE:
                    String tmp = mLordedexMeMessage.getTmpFilePath();
                    File fl = new File(tmp);
                    if (fl.exists()) {
                        fl.delete();
                    }
                    break;
            }
            LordedexMeLog.i("UPDATE_MESSAGE_DUR", "START_UPDATE  =========  " + ts);
            mLordedexMeMessage.setFileRemotePath(mLordedexMeMessage.getFrom() + "/" + mLordedexMeMessage.getMsgId());
            mLordedexMeMessage.setStatus(-1);
            getStorageService().updateMessageStatus(mLordedexMeMessage);
            updateChat(mLordedexMeMessage, null);
            sendMessagePacket(mLordedexMeMessage);
            LordedexMeLog.i("UPDATE_MESSAGE_DUR", "END_UPDATE  =========  " + (System.currentTimeMillis() - ts));
        }

        @Override
        public void onProgress(int id, long progress) {

        }

        /**
         * Failures mark the message -4 and pass the event on to the callback the message carries.
         */
        @Override
        public void onFailed(int id) {
            fileLoadingFailed(mLordedexMeMessage);

            if (mLordedexMeMessage.getMessageAwsEventCallback() != null) {
                mLordedexMeMessage.getMessageAwsEventCallback().onFailed(id);
            }
        }

        /**
         * A failed fetch stores -4 without the failure broadcast.
         */
        @Override
        public void onFetchFailed() {
            mLordedexMeMessage.setStatus(-4);
            getStorageService().updateMessageStatus(mLordedexMeMessage);
            if (mLordedexMeMessage.getMessageAwsEventCallback() != null) {
                mLordedexMeMessage.getMessageAwsEventCallback().onFetchFailed();
            }
        }

        @Override
        public void onError(int id, Object error) {
            fileLoadingFailed(mLordedexMeMessage);

            if (mLordedexMeMessage.getMessageAwsEventCallback() != null) {
                mLordedexMeMessage.getMessageAwsEventCallback().onError(id, error);
            }
        }

        @Override
        public void onLowMemory(int id) {
            broadcastFullMemory();
        }
    }



    /**
     * Follows the download of one message and passes each event on to messageIventCallBack when
     * one was given.
     */
    public class DownloadEventCallback implements AwsEventCallback {
        LordedexMeMessage mLordedexMeMessage;

        DownloadEventCallback(LordedexMeMessage lordedexMeMessage) {
            mLordedexMeMessage = lordedexMeMessage;
        }

        DownloadEventCallback(LordedexMeMessage lordedexMeMessage, AwsEventCallback messageAwsEventCallback) {
            mLordedexMeMessage = lordedexMeMessage;
            messageIventCallBack = messageAwsEventCallback;
        }

        @Override
        public void onCreateId(int id) {
            mStorageService.updateFileMessageTransferId(mLordedexMeMessage.getMsgId(), id);
            mLordedexMeMessage.setFileTransferId(id);
            tarnsferIdCreated(mLordedexMeMessage);

            if (messageIventCallBack != null) {
                messageIventCallBack.onCreateId(id);
            }
        }

        AwsEventCallback messageIventCallBack;

        /**
         * Builds a thumbnail for the downloaded file: images are scaled under syncObj and written
         * into the temporary directory, and videos get a frame scaled and written to the thumb
         * path; caches for the message are cleared. Then status 2 is stored, a download-complete
         * notice posted and the file scanned into the media store.
         */
        @Override
        public void onComplete(int id, String tmpPath) {
            Bitmap th = null;
            mLordedexMeMessage.setFilePath(tmpPath);
            if (mLordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.IMAGE) {
                try {
                    synchronized (syncObj) {
                        th = LordedexMeFileUtils.scaleImageMinimum(mLordedexMeMessage.getFilePath(), LordedexMeFileUtils.THUMBNAIL_SIZE);
                        LordedexMeFileUtils.writeBitmapToFile(LordedexMeStorageService.TEMP_DIR + mLordedexMeMessage.getFileName(), th);
                    }
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, "IOException = " + e.toString());
                }
                mLordedexMeMessage.setFileDuration(0);
                removeMsgImageCache(mLordedexMeMessage.getMsgId());
            } else if (mLordedexMeMessage.getMsgType() == LordedexMeMessage.MessageType.VIDEO) {
                try {
                    th = ThumbnailUtils.createVideoThumbnail(mLordedexMeMessage.getFilePath(), 2);
                    th = LordedexMeFileUtils.getResizeVideoBitmap(th, LordedexMeFileUtils.THUMBNAIL_SIZE, context);
                    LordedexMeFileUtils.writeBitmapToFile(mLordedexMeMessage.getThumbPath(), th);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, e.toString());
                }
                removeMsgImageCache(mLordedexMeMessage.getMsgId());
                removeMsgImageCache(mLordedexMeMessage.getMsgId());
            } else {
                mLordedexMeMessage.setFileDuration(0);
            }

            mLordedexMeMessage.setStatus(2);
            getStorageService().updateMessageStatus(mLordedexMeMessage);

            Intent intent = new Intent(LordedexMeConstants.DOWNLOAD_SINGL_STICKER);
            intent.putExtra("download_complite", true);
            intent.putExtra("msg_id", mLordedexMeMessage.getMsgId());
            NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, intent);

            File f = new File(mLordedexMeMessage.getFilePath());
            new SingleMediaScanner(context, f);

            if (messageIventCallBack != null) {
                messageIventCallBack.onComplete(id, tmpPath);
            }
        }

        @Override
        public void onProgress(int id, long progress) {

        }

        @Override
        public void onFailed(int id) {
            fileLoadingFailed(mLordedexMeMessage);
            if (messageIventCallBack != null) {
                messageIventCallBack.onFailed(id);
            }
        }

        /**
         * A failed fetch stores -4 without the failure broadcast.
         */
        @Override
        public void onFetchFailed() {
            mLordedexMeMessage.setStatus(-4);
            getStorageService().updateMessageStatus(mLordedexMeMessage);

            if (messageIventCallBack != null) {
                messageIventCallBack.onFetchFailed();
            }
        }

        @Override
        public void onError(int id, Object error) {
            fileLoadingFailed(mLordedexMeMessage);
            if (messageIventCallBack != null) {
                messageIventCallBack.onError(id, error);
            }
        }

        @Override
        public void onLowMemory(int id) {
            broadcastFullMemory();
            if (messageIventCallBack != null) {
                messageIventCallBack.onLowMemory(id);
            }
        }
    }


    /**
     * Loads the single and private conversation lists since syncTime and, when the main list
     * arrives, each conversation's history through loadOfflineSinglegetMessagesList, then sends
     * the offline sync request, all in the background. A failed main list marks the sync failed.
     */
    public class LoadOfflineSingleConversationList extends AsyncTask<Void, String, ServiceResult<List<LordedexMeOfflineMessageItem>>> {

        Long syncTime;

        public LoadOfflineSingleConversationList(Long time) {
            this.syncTime = time;
        }

        @Override
        protected ServiceResult<List<LordedexMeOfflineMessageItem>> doInBackground(Void... params) {

            ServiceResult<List<LordedexMeOfflineMessageItem>> offlineMessagesLIstPrivate = LordedexMeHTTPServices.getInstance().getLastPrivateConversationList(String.valueOf(syncTime), false);
            ServiceResult<List<LordedexMeOfflineMessageItem>> offlineMessagesLIst = LordedexMeHTTPServices.getInstance().getLastConversationList(String.valueOf(syncTime), false);
            if (offlineMessagesLIst != null && offlineMessagesLIst.isOk()) {
                if (offlineMessagesLIstPrivate != null && offlineMessagesLIstPrivate.isOk()) {
                    if (offlineMessagesLIstPrivate.getBody() != null && offlineMessagesLIst.getBody() != null) {
                        offlineMessagesLIst.getBody().addAll(offlineMessagesLIstPrivate.getBody());
                    }
                }

                if (offlineMessagesLIst.getBody() != null) {
                    loadOfflineSinglegetMessagesList(String.valueOf(syncTime), offlineMessagesLIst.getBody());
                } else {
                    LordedexMeLog.i("LOG_SYNCHRONIZATION", "offlineMessagesLIst is null ");
                }
                SynchronizationManager.INSTANCE.syncOfflineRequest(syncTime);

            } else {
                LordedexMeLog.e("LOG_SYNCHRONIZATION", "offlineMessagesLIst on sync fail " + syncTime);
                SynchronizationManager.INSTANCE.saveSyncStatus(false);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ServiceResult<List<LordedexMeOfflineMessageItem>> result) {
            super.onPostExecute(result);
        }
    }
}
