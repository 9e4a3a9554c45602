package com.zalrebex.pinngleme.core.services.impl;

import android.content.Context;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.MessageEvent;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelMembersObject;
import com.zalrebex.pinngleme.core.model.sms.ChannelSearchResult;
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

public class LordedexMeMessagingService extends LordedexMeBaseService implements ILordedexMeMessagingService {

	private static final String TAG_AWS_TAG = " _TAG_AWS_TAG_ ";
	private final static String TAG = LordedexMeMessagingService.class.getCanonicalName();
	private boolean sync = false;
	private String currJid;
	private String jid;
	private String lastJid;
	private String followChannel = null;
	private LordedexMeConversation lordedexMeConversation;
	private int BG_WAIT_TIME = 60000;
	private boolean isStarted = false;
	private Thread messageResendThread = null;
	private Thread seenResendThread = null;
	private Thread likesResendThread = null;
	private boolean seenResendThreadFlag = false;
	private boolean messageResendThreadFlag = false;
	private boolean likesResendingThreadFlag = false;
	private boolean mShowNotification = false;
	private ConferenceModel canJoinConference;
	private ObjectMapper objMapper = null;
	private final Object groupLockObj = new Object();

	private ChannelSearchResult channelSearchResult = new ChannelSearchResult();
	private ChannelSearchTopResult channelSearchTopResult = new ChannelSearchTopResult();
	
	private ChannelInfoObject channelInfoObject;
	private ChannelMembersObject channelMembersObject;
	
	private Set<ConfMemberItem> confMemberList = new HashSet<ConfMemberItem>();
	private final Object confMemberListSync = new Object();

	private Set<String> joinedMembersList = new HashSet<String>();
	private final Object joinedListSync = new Object();

	private Set<String> liveMembersList = new HashSet<String>();
	private final Object liveMemberListSync = new Object();

	public static boolean isOutgoingConferanceCall = false;
	private final Object syncObj = new Object();

	private boolean typingSent = false;

	private Context context = LordedexMeApplication.getContext();

	private ILordedexMeStorageService mStorageService = LordedexMeEngine.getInstance().getStorageService();
	private ILordedexMeFileTransferService<LordedexMeMessage, String> LordedexMeMessageFileTransferServiceImpl;
	private ILordedexMeFileTransferService<LordedexMeConversation, Long> groupFileTransferService;

	/**
	 * Holder idiom: the instance is built on the first getInstance() call, and JVM class
	 * initialisation makes that creation happen once.
	 */
	private static class InstanceHolder {
		private static final LordedexMeMessagingService instance = new LordedexMeMessagingService();
	}

	public static LordedexMeMessagingService getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * Static nested class with an explicit service reference, forwarding every wrapper event
	 * unchanged.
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
	 * The Jackson mapper is deliberately lenient. Unknown properties are ignored, and backslash
	 * escapes of any character and raw control characters inside strings are accepted rather than
	 * rejected.
	 */
	public LordedexMeMessagingService() {
		LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | LordedexMeMessagingService(): 0");
		objMapper = new ObjectMapper();
		objMapper.configure(JsonParser.Feature.ALLOW_BACKSLASH_ESCAPING_ANY_CHARACTER, true);
		objMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		objMapper.configure(JsonParser.Feature.ALLOW_UNQUOTED_CONTROL_CHARS, true);
		// From here on, messaging events from the native wrapper are routed to handleMessage on
		// this instance.
		LordedexMeWrapper.setMsgCallBack(new MsgCallback(this));
		LordedexMeLog.custom("START_APPLICATION", getClass().getSimpleName() + " | LordedexMeMessagingService(): 1");
		LordedexMeMessageFileTransferServiceImpl = new LordedexMeMessageFileTransferServiceImpl(this);
		groupFileTransferService = new GroupChatFileTransferServiceImpl();
	}

	/**
	 * Only the return to foreground acts. Going to background changes nothing here.
	 */
	@Override
	public void setBackgrounMode(boolean isBackground) {
		if(!isBackground ) {
			startResendingThreads();
		}
	}

	/**
	 * Never returns null: a default ConferenceModel is created lazily on first call.
	 */
	@Override
	public ConferenceModel isCanJoinVideoConference() {
		if (canJoinConference == null) {
			canJoinConference = new ConferenceModel();
		}
		return canJoinConference;
	}

	/**
	 * Connectivity changed, so pending resends are kicked and groups rechecked.
	 */
	@Override
	public void networkChange() {
		startResendingThreads();
		checkGroups();
	}


	/**
	 * Existing resend threads are only woken, never replaced. notify() must be called while
	 * holding that thread's monitor, hence the synchronized blocks; otherwise it throws
	 * IllegalMonitorStateException. The seen thread is never started from here, only notified when
	 * it already exists.
	 */
	private void startResendingThreads() {
		if(seenResendThread != null) {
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
			// The flag is cleared before a new message resender starts, so it begins from a reset
			// state.
			messageResendThreadFlag = false;
			startResendingMessages();
		}

		if(likesResendThread != null) {
			synchronized (likesResendThread) {
				likesResendThread.notify();
			}
			LordedexMeLog.i(TAG, "resend threads notified");
		} else {
			// As with messages, the likes flag is reset before a fresh likes resender starts.
			likesResendingThreadFlag = false;
			startResendingPendingLikes();
		}
	}

	/**
	 * Does nothing until isStarted is true.
	 */
	@Override
	public synchronized void connect() {
		if(!isStarted) {
		    return;
        }
		LordedexMeLog.i(TAG, "MessagingService, connecting");

	}

}
