package com.zalrebex.lordedex.screens.sms;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import me.lordedex.core_utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Chat screen for one conversation (direct, group, channel or system). onResume wires the
 * conversation into the messaging service, and a channel-info observer adjusts the UI from the
 * server's answer.
 */
public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener, ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {

	private final String TAG = ScreenChat.class.getCanonicalName();
	private Activity mActivity;
	private RelativeLayout bottomViewContainer;
	private RelativeLayout followLayout;
	private FrameLayout groupCallProgressLayout;
	private TextView joinConfCallBtn;
	private boolean stateGalleryFragment = true;
	private boolean isLinkClicked = false;

	public boolean isOwner = false;
	public boolean isFollower = false;
	boolean isPrivate;
	private LordedexMeConversation lordedexMeConversation;
	private com.zalrebex.lordedex.screens.ConversationActivity.ChatScreenListener mChatScreenListener;

	public static enum OnlineStatusEnum {
		ONLINE,
		TAB_FOR_INFO,
		LAST_VISIT,
		GROUP,
		SYSTEM_MESSAGE,
		FOLLOWERS_COUNT,
		TYPING,
		PREV,
		PERSONAL,
		KICKED_OR_LEAVED_USER,
		;
	}
	
	private LordedexMeTimer mReadTimer;

	@Override
	public void onResume() {
		super.onResume();
		LordedexMeLog.i(TAG, "onResume!!!!!");

		// Cleared on each resume so a link from an earlier channel-info reply is not reused.
		innerLink = "";
        LordedexMeConversation lordedexMeConversation2 = lordedexMeConversation;
		if (lordedexMeConversation2 != null && lordedexMeConversation2.isGroup()) {
			LordedexMeRecent rec = getStorageService().getUnfinishedRecentByNumber(lordedexMeConversation.getConversationJid());
			// The join-call bar is shown only when an unfinished recent exists for this group, no
			// group call is already running for it here, and that recent's conference has not
			// ended.
			boolean bShowGrProgress = !CallingFragmentActivity.isGroupCallExist(lordedexMeConversation.getConversationJid());
			String callId = "";
			if (rec != null) {
				callId = rec.getCallId();
				if (bShowGrProgress) {
					bShowGrProgress = !rec.isConfCallEndStatus();
				}
			} else {
				bShowGrProgress = false;
			}
			final String conversationJid = lordedexMeConversation.getConversationJid();
			if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
				if (groupCallProgressLayout != null) {
					groupCallProgressLayout.setVisibility(bShowGrProgress ? View.VISIBLE : View.GONE);
				}
				LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", getClass().getName(), "onResume","groupCallProgressLayout Visibility =", bShowGrProgress + "");
				// Copied into a final local so the click lambda can capture it; stays "" when
				// there is no unfinished recent.
				final String finalCallId = callId;
				joinConfCallBtn.setOnClickListener(v -> {
					// Joining requires no active audio/video session and a registered signalling
					// service; the request carries roomUid and callId as a JSON string.
					if (!LordedexMeAVSession.hasActiveSession()) {
						if (Engine.getInstance().getSignallingService().isRegistered()) {
							Map<String, String> map = new HashMap<>();
							map.put("roomUid", conversationJid);
							map.put("callId", finalCallId);
							JSONObject jsonObject = new JSONObject(map);
							LordedexMeMessagingService.getInstance().sendCreateConf(jsonObject.toString(), false);
						} else {
                            showInfoMessage(R.string.not_connected);
						}
					} else {
						Toast.makeText(getContext(), R.string.in_another_cll, Toast.LENGTH_LONG).show();
					}
				});
			}
		}


		if (lordedexMeConversation != null) {
			if (lordedexMeConversation.getConversationJid() != null) {
				getMessagingService().setCurrChat(lordedexMeConversation);
				if (mChatScreenListener != null) {
					if (lordedexMeConversation.isGroup()) {
						if (lordedexMeConversation.isIKickedOrLeavedFromGroup(lordedexMeConversation.getLordedexMeGroup().getActualMembers(), getUsername())) {
							this.mChatScreenListener.setOnlineStatus(OnlineStatusEnum.KICKED_OR_LEAVED_USER, "");
						}
					}
				}
			}
			// The input bar is shown for non-channels, or for channels the user owns. The
			// system-message check below can hide it again.
			if (!lordedexMeConversation.isChannel() || isOwner) {
				messageSendingLayout.setVisibility(View.VISIBLE);
			}
			if (lordedexMeConversation.getDisplayNumber() != null && lordedexMeConversation.isSystemMessage()){
				messageSendingLayout.setVisibility(View.GONE);
				addcontactvisibility = false;
				showAdContactIcon(addcontactvisibility);
				fileTransferVisible = false;
				showFileTransferIcon(fileTransferVisible);
				calliconvisibility = false;
				showCallIcon(calliconvisibility);
				if (this.mChatScreenListener!=null) {
					this.mChatScreenListener.setOnlineStatus(ScreenChat.OnlineStatusEnum.SYSTEM_MESSAGE, -1);
				}
			}
		}

		if (stateGalleryFragment == false) {
			// Posted to the view so the menu closes after the layout pass rather than during
			// resume.
			bottomViewContainer.post(new Runnable() {
				@Override
				public void run() {
					actionMenuButton = Action.CLOSE;
                    menuContainerBtnOpenClose();
				}
			});
		}
		final Activity activity = getActivity();
		if (activity != null) {
			// Portrait is forced while the chat sits over a video call. Otherwise only a portrait
			// lock is released; any other requested orientation is left as is.
			if (ScreenVideoCall.chatFragmentIsVisible) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		}

		// A new timer is made on each resume and cancelled in onPause, so a read mark never fires
		// after leaving the screen.
		mReadTimer = new LordedexMeTimer("Chat read timer");
		if (lordedexMeConversation.getConversationJid() != null) {
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					LordedexMeLog.e("CALL_LOG_HOVSEP", CallingFragmentActivity.chatScreenButtonsState + " timerTask__ " + LordedexMeAVSession.hasActiveSession());
					LordedexMeLog.i(TAG, "!!!!!CallingFragmentActivity.chatScreenButtonsState=" + CallingFragmentActivity.chatScreenButtonsState);
					// Runs on the timer thread after 1000 ms. The chat is marked read, its
					// notification hidden and the badge updated only when the chat is visible over
					// a video call or no calling activity exists.
					if (ScreenVideoCall.chatFragmentIsVisible || CallingFragmentActivity.getInstance() == null) {
						getStorageService().setChatReaded(lordedexMeConversation.getConversationJid());
						getEngine().hideMSGNotification(lordedexMeConversation.getConversationJid());
						Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
						intent.putExtra("jid", lordedexMeConversation.getConversationJid());
						sendBroadcast(intent);
						LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", getLordedexMeConversation().getConversationJid());
					}
				}
			};
			mReadTimer.schedule(timerTask, 1000L);
		} else {
			// With no conversation jid, only the keyboard is restarted and online status
			// requested.
			restartImm(this.messageInput);
			getMessagingService().requestOnlineStatus();
		}
		if (getActivity() instanceof CallingFragmentActivity) {
			onWindowFocusChanged(true);
		}

		if (lordedexMeConversation.getConversationJid() != null) {
			// Private conversations request channel info by the pid taken from the sid; channels
			// use their own jid.
			if (LordedexMeEngineUtils.isPrivateConversation(lordedexMeConversation.getConversationJid())) {
				String pid = LordedexMeEngineUtils.getPidFromSid(lordedexMeConversation.getConversationJid());
				getMessagingService().sendGetChannelInfo(pid);
			}
		}
		if (lordedexMeConversation.isChannel()) {
			getMessagingService().sendGetChannelInfo(lordedexMeConversation.getConversationJid());
		}

		lordedexMeConversation.isGroup();
		initChannelInfoReciver();
		updateGroupChatUi(lordedexMeConversation);
		checkUserBackground();
	}

	public void linkClicked() {
		isLinkClicked = true;
	}

	private String channelDeleted = "0";
	private String innerLink = "";
	/**
	 * Registers the channel-info observer. Each path returns Unit.INSTANCE because the callback is
	 * a Kotlin function type.
	 */
	private void initChannelInfoReciver() {
		NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SEND_CHANNEL_INFO_BROADCAST, notification -> {
			ChannelInfoObject channelInfoObject = getMessagingService().getChannelInfoObject();
			if (lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null && lordedexMeConversation.getConversationJid().contains("pid") && lordedexMeConversation.getConversationJid() != null) {
				lordedexMeConversation.getConversationJid().contains(getMessagingService().getChannelInfoObject().getRoomName());
			}

			if (LordedexMeConstants.IS_FABRIC_EVENT_ON) Answers.getInstance().logCustom(new CustomEvent("CHANNELS").putCustomAttribute("OPEN_CHAT_CHANNEL", channelInfoObject.getSubject() + " " + channelInfoObject.getRoomName()));
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.CHANNEL_ACTION.OPEN_CHAT_CHANNEL, channelInfoObject.getSubject() + " " + channelInfoObject.getRoomName());
			if (channelInfoObject != null) {
				// A reply for a different room, outside a private chat, is treated as an opened
				// channel link. Its info screen is started and the link flag is reset.
				if (!channelInfoObject.getRoomName().equals(lordedexMeConversation.getConversationJid()) && !isPrivate()){
					innerLink = channelInfoObject.getLink();
					if (channelInfoObject.getRoomName() != null && !channelInfoObject.getRoomName().isEmpty()) {
						HomeActivity instance = HomeActivity.getInstance();
						if (instance != null) {
							instance.checkIsFollowerAndStartPublicChannelInfoSceen(channelInfoObject, isLinkClicked);
						}
						isLinkClicked = false;
					}
					return Unit.INSTANCE;
				}
				String isdue = channelInfoObject.getIsdue_msg();
				channelDeleted = channelInfoObject.getDeleted();
				boolean isPrivate = LordedexMeEngineUtils.isPrivateConversation(lordedexMeConversation.getConversationJid());
				if (isPrivate) {
					// A missing isdue value or a deleted channel is handled as "0": messaging,
					// call and file icons are disabled and an alert is shown. Which alert depends
					// on whether the pid contains the current username.
					if ((isdue == null) || (channelDeleted.equals("1"))) {
						isdue = "0";
					}
					switch (isdue) {
						case "0":
							String pid = LordedexMeEngineUtils.getPidFromSid(lordedexMeConversation.getConversationJid());
							messageSendingLayout.setVisibility(View.GONE);
							showCallIcon(false);

							showFileTransferIcon(false);

							if (pid.contains(getUsername())) {
								AlertDialogUtils.showAlertWithMessage(getContext(), R.string.cannot_msg_to_follower_txt, true);
							} else {
								AlertDialogUtils.showAlertWithMessage(getContext(), R.string.cannot_msg_to_owner_txt, true);
							}
							break;
						case "1":
							break;
					}
					this.mChatScreenListener.setOnlineStatus(ScreenChat.OnlineStatusEnum.SYSTEM_MESSAGE, -1);
					return Unit.INSTANCE;
				}
				// For a deleted channel the controls are hidden and the screen is left, unless the
				// activity is already finishing.
				if (channelDeleted.equals("1")) {
					messageSendingLayout.setVisibility(View.GONE);
					showCallIcon(false);
					showFileTransferIcon(false);
					Activity activity = getActivity();
					if (activity != null) {
						if (!activity.isFinishing()) {
							Toast.makeText(activity, R.string.deleted_channel_text, Toast.LENGTH_SHORT).show();
							activity.onBackPressed();
						}
					}
					return Unit.INSTANCE;
				}

				String role = channelInfoObject.getRole();
				// a follower listed among the admins is treated as an admin
				if (role.equals("3") && channelInfoObject.getAdmins() != null) {
					for (Object s : channelInfoObject.getAdmins()) {
						if (s != null && s.toString().equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
							role = "1";
							break;
						}
					}
				}
				// Any role other than "0"–"3" stays -1 and matches no case, so isOwner and
				// isFollower keep their previous values.
				int roleint = -1;
				switch (role) {
					case "0":
						roleint = 0;
						break;
					case "1":
						roleint = 1;
						break;
					case "2":
						roleint = 2;
						break;
					case "3":
						roleint = 3;
						break;
				}
				switch (roleint) {
					// Roles 1 and 2 both count as owner. Owners and followers clear the stored
					// info flag, which is persisted only when it was set.
					case 1:
					case 2:
						isOwner = true;
						followLayout.setVisibility(View.GONE);
						if (lordedexMeConversation.isInfo()) {
							lordedexMeConversation.setInfo(false);
							getStorageService().updateLordedexMeConversation(lordedexMeConversation);
						}
						break;
					case 0:
						isFollower = false;
						isOwner = false;
						break;
					case 3:
						isOwner = false;
						isFollower = true;
						if (lordedexMeConversation.isInfo()) {
							lordedexMeConversation.setInfo(false);
							getStorageService().updateLordedexMeConversation(lordedexMeConversation);
						}
						followLayout.setVisibility(View.GONE);
						break;
				}
				showChannelOwnerFollowView();
				if (lordedexMeConversation.isChannel()) {
						this.mChatScreenListener.setTitle(channelInfoObject.getSubject());
						this.mChatScreenListener.setOnlineStatus(ScreenChat.OnlineStatusEnum.FOLLOWERS_COUNT, requireContext().getString(R.string.followers_count_text, String.valueOf(channelInfoObject.getCount())));
				}
			}
			return Unit.INSTANCE;
		});
	}

	private String priceForChannel;
	private int countOfSubscribeDay;

	/**
	 * Runs the purchase off the UI thread. The room is joined only when the body is "true" and the
	 * message is "Subscribed", both compared case-insensitively. The period sent is
	 * countOfSubscribeDay as last set by getIsPaidChannel; it is 0 if that never ran.
	 */
	private void buyNonFreeChannel(final String roomNameJid, final boolean isRtmp) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServiceResult serviceResult = LordedexMeHTTPServices.getInstance().buyNonfreeChannel(roomNameJid, countOfSubscribeDay, isRtmp);
					if (serviceResult != null) {
						LordedexMeLog.d("Buy_CHAN", "result: " + (String) serviceResult.getBody() + " | " + serviceResult.getMessage());
						if (((String) serviceResult.getBody()).equalsIgnoreCase("true") && serviceResult.getMessage().equalsIgnoreCase("Subscribed")) {
							Engine.getInstance().getMessagingService().sendJoinPublicRoom(roomNameJid);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * Followers have the follow bar hidden at once, before the price request. UI changes from the
	 * worker thread go through runOnUiThread.
	 */
	private void getIsPaidChannel(final String roomName, final boolean isFolower) {
		if (isFolower) {
			followLayout.setVisibility(View.GONE);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					ServiceResult serviceResult = LordedexMeHTTPServices.getInstance().getChannelPrice(roomName, true);
					if (serviceResult != null && serviceResult.getBody() != null) {
						JSONArray jsonArray = new JSONArray(((List)serviceResult.getBody()).toString());
						LordedexMeLog.d("PRICE_CHAN", "result: " + serviceResult.getBody() + " | " + serviceResult.getMessage());
						LordedexMeLog.d("PRICE_CHAN", "json_array: " + jsonArray.toString());
						LordedexMeLog.d("PRICE_CHAN", "json_lenght: " + jsonArray.length());
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonOb = jsonArray.optJSONObject(i);
								// Only an entry whose channelPid equals roomName, ignoring case,
								// with secondsLeft 0 triggers the paid-channel UI. The stored
								// price and period are read from the array's first entry.
								if (jsonOb.optString("channelPid").equalsIgnoreCase(roomName) && jsonOb.optInt("secondsLeft") == 0) {
									priceForChannel = jsonArray.optJSONObject(0).optString("price");
									countOfSubscribeDay = jsonArray.optJSONObject(0).optInt("period");
									if (!isFolower) {
										getActivity().runOnUiThread(updateUiAfterNonFreeChannnel);
									}
								}
							}
						} else {
							// An empty price list means a free channel, so non-followers get the
							// follow bar.
							if (!isFolower) {
								mActivity.runOnUiThread(setFollowVisible);
							}
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	@Override
	public void onPause() {
		// Stops a pending read mark and, below, clears the typing state before the screen leaves.
		if (mReadTimer!=null) {
			mReadTimer.cancel();
		}
		hideOpened(true);
		getMessagingService().sendTyping(false);
        LordedexMeConversation lordedexMeConversation1 = lordedexMeConversation;
		if (lordedexMeConversation1 != null) {
			if (lordedexMeConversation1.isChannel()) {
				// Leaving a channel resets the stored main tab position to 0.
				MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 0);
			}
		}

		stopAmsgTimer();
		LordedexMeLog.d(TAG, "onPause");
		
		super.onPause();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		LordedexMeLog.i(TAG, "!!!!!!!!LOW MEMORY!!!!!!!!");
	}
	
	@Override
	public void onStop() {
		super.onStop();
		// Pending likes are flushed when the screen stops.
		sendPendingLikes(lordedexMeConversation);
	}

	private boolean fileTransferVisible = true;
	private boolean calliconvisibility = false;
	private boolean addcontactvisibility = false;


    enum Action {
        OPEN_KEYBOARD,
        OPEN_EMOTIONS,
        CLOSE
    }

	private Action actionMenuButton;

	public EditText messageInput;
	public View messageSendingLayout;

	private Runnable setFollowVisible = new Runnable() {
		@Override
		public void run() {
			followLayout.setVisibility(View.VISIBLE);
		}
	};
}
