/*
 * Lets the user pick a chat or a contact as the target for forwarding one or more messages handed
 * over in the host activity's intent. onCreateView gathers the messages and embeds two child
 * lists, conversation history and contacts, in holders that two tab-like text views switch
 * between. A tap in either list passes a shared selected guard and a blocked-number check, then
 * forwardMessages sends a copy of the list on a background thread. The screen then routes the user
 * to the target chat, closes the gallery browser if it is open and finishes the host activity.
 * forwardMessage picks the messaging-service call from each message's type ordinal.
 */
package com.zalrebex.lordedex.screens.sms;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentTransaction;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.AledtDialogAdapter;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.interfaces.ClickCallBacksObj;
import com.zalrebex.lordedex.mediabrowser.ApplicationGalleryBrowser;
import com.zalrebex.lordedex.screens.BaseFragmentActivitySingle;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import me.lordedex.core.utils.data.models.db.message.MessageEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ForwardMessageFragment extends BaseScreen {
	/**
	 * Messages to forward. It is a CopyOnWriteArrayList when the loader thread fills it, so
	 * forwardMessages can copy it while items are still being added. Otherwise it is a plain
	 * ArrayList built on the UI thread.
	 */
	private List<LordedexMeMessage> lordedexMeMessages;
	private List<String> pinnglemeMessagesMsgIdsList;
	private RelativeLayout conversationHistoryHolder;
	private RelativeLayout contactsListHolder;
	private ScreenTabSMS mHistoryListFragment;
	private ScreenTabContacts contactsListFragment;
	private TextView contactsList;
	private TextView chatHistory;
	private boolean selected;
	/**
	 * Visible while messages load by id. Both tap handlers treat a visible progress view as busy
	 * and ignore the tap.
	 */
	private View progressView;
	/**
	 * Serves both as the log tag and as this screen's id in the constructor.
	 */
	private static String TAG = ForwardMessageFragment.class.getCanonicalName();

	public ForwardMessageFragment() {
		this.setScreenType(SCREEN_TYPE.ABOUT_T);
		this.setScreenId(TAG);
	}

	@Override
	public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle) {
		View v = paramLayoutInflater.inflate(R.layout.message_forward_fragment, paramViewGroup, false);
		// The extras come from the host activity's intent, not from fragment arguments, so this
		// screen depends on how that activity was started.
		Intent intent = getActivity().getIntent();

		pinnglemeMessagesMsgIdsList = intent.getStringArrayListExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_IDS_LIST);
		progressView = v.findViewById(R.id.progress_bar_rel);
		// Messages come from one of three intent extras, checked in this order: an id list, then a
		// parcelable list when IS_LIST is true, then a single serializable message. With an id
		// list, the messages are loaded from storage on a worker thread behind the progress view,
		// so lordedexMeMessages fills up after onCreateView returns.
		if (pinnglemeMessagesMsgIdsList != null) {
			lordedexMeMessages = new CopyOnWriteArrayList<LordedexMeMessage>();
			progressView.setVisibility(View.VISIBLE);
			new Thread(new Runnable() {
				@Override
				public void run() {
					LordedexMeMessage lordedexMeMessage = null;
					for (String msgId : pinnglemeMessagesMsgIdsList) {
						// A missing id may yield null. The null is still added, and forwardMessage
						// skips null entries when sending.
						lordedexMeMessage = Engine.getInstance().getStorageService().getMessageById(msgId);
						lordedexMeMessages.add(lordedexMeMessage);
					}
					// Posting to the view hides the progress bar on the UI thread once every id
					// has been looked up, which is also what re-enables taps.
					progressView.post(new Runnable() {
						@Override
						public void run() {
							progressView.setVisibility(View.GONE);
						}
					});


				}
			}).start();
		} else {
			progressView.setVisibility(View.GONE);
			Log.d("Share_FILES", "Forward is_list:  " + intent.getBooleanExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_IS_LIST, false));
			if (intent.getBooleanExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_IS_LIST, false)) {
				// The list extra is cast to ArrayList and copied into a new list, so clearing
				// lordedexMeMessages in onDestroy leaves the intent's list untouched.
				ArrayList<LordedexMeMessage> dataList = (ArrayList<LordedexMeMessage>) intent.getSerializableExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT_LIST);
				lordedexMeMessages = new ArrayList<LordedexMeMessage>();
				for (int i = 0; i < dataList.size(); i++) {
					LordedexMeMessage msg = dataList.get(i);
					lordedexMeMessages.add(msg);
					Log.d("Share_FILES", "Forward item:  " + msg.getMsgTypeOrdinal() + "  " + msg.getFilePath());
				}
			} else {
				// If this extra is absent the single entry is null, and forwarding it does
				// nothing.
				LordedexMeMessage lordedexMeMessage = (LordedexMeMessage) intent.getSerializableExtra(LordedexMeConstants.FORWARD_MESSAGE_OBJECT);
				lordedexMeMessages = new ArrayList<LordedexMeMessage>(1);
				lordedexMeMessages.add(lordedexMeMessage);
			}
		}

		// Resets the single-tap guard each time the view is created.
		selected = false;

		// Initializing fields
		contactsList = (TextView) v.findViewById(R.id.contacts_list);
		chatHistory = (TextView) v.findViewById(R.id.all_recent);

		conversationHistoryHolder = (RelativeLayout) v.findViewById(R.id.msg_history_list_holder);
		contactsListHolder = (RelativeLayout) v.findViewById(R.id.contacts_list_holder);

		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		// The history list is configured in forward mode and its clicks are handled below. The
		// contacts list reports clicks through mClickCallBacksObj as a Long ext id.
		mHistoryListFragment = new ScreenTabSMS().setForWhichScreen(ScreenTabSMS.ForWhichScreen.FORWARD_SCREEN, null);
		contactsListFragment = new ScreenTabContacts();
		contactsListFragment.registerItemClicksCallBack(mClickCallBacksObj);
		contactsListFragment.setForWhichScreen(ScreenTabContacts.ForWhichScreen.FORWARD_SCREEN, null);
		mHistoryListFragment.setItemClickListener(new BaseClickListeners() {
			public void OnClickListener(View paramAnonymousView, int paramAnonymousInt) {
				// selected makes only the first tap in either list count. It is set before the
				// blocked check and cleared again after a blocked-number alert, a system-message
				// conversation or a cancelled number chooser. Taps are ignored while the messages load.
				if (selected || progressView.getVisibility() == View.VISIBLE) {
					return;
				}
				selected = true;
				Object object = mHistoryListFragment.getListAdapter().getItem(paramAnonymousInt);
				if (object instanceof LordedexMeConversation) {
					LordedexMeConversation conversation = (LordedexMeConversation) object;
					chatItemClickFunctional(conversation);
				}
			}

			public void OnLongClickListener(View view, int postion) {
			}
		});
		// Turns off the history fragment's options menu through its arguments. It must be set
		// before the transaction commits.
		Bundle bundle = new Bundle();
		bundle.putBoolean("com.zalrebex.lordedex.HAS_OPTIONS_MENU", false);
		mHistoryListFragment.setArguments(bundle);

		transaction.add(R.id.msg_history_list_holder, mHistoryListFragment);
		transaction.add(R.id.contacts_list_holder, contactsListFragment);
		transaction.commit();


		contactsList.setOnClickListener(contactsListClickListener);
		chatHistory.setOnClickListener(chatHistoryClickListener);

		// The contacts menu starts hidden and is shown only while the contacts tab is active (see
		// contactsListClickListener).
		contactsListFragment.setMenuVisibility(false);
		return v;
	}

	/**
	 * Switches to the history tab: it highlights the history button, shows its holder and hides
	 * the contacts menu.
	 */
	private View.OnClickListener chatHistoryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setButtonsColor(false);
			setHoldersVisibility(false);
			contactsListFragment.setMenuVisibility(false);
		}
	};

	/**
	 * Switches to the contacts tab and shows the contacts fragment's menu.
	 */
	private View.OnClickListener contactsListClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			setButtonsColor(true);
			setHoldersVisibility(true);
			contactsListFragment.setMenuVisibility(true);
		}
	};

	/**
	 * Any click object other than a Long is ignored. A Long is treated as the contact's ext id and
	 * goes through the same guard as history taps.
	 */
	private ClickCallBacksObj mClickCallBacksObj = new ClickCallBacksObj() {
		@Override
		public void onClick(Object object) {
			if (object instanceof Long) {
				if (selected || progressView.getVisibility() == View.VISIBLE) {
					return;
				}
				selected = true;
				contactItemClickFunctional((Long) object);
			}
		}

		@Override
		public void onLongClick(Object paramObject) {
		}
	};

	/**
	 * Resolves a tapped contact to one phone number and forwards to it. Non-null numbers are
	 * packed to the front of allNumbersArray. With more than one number, a dialog lets the user
	 * choose; otherwise the first slot is used. Each number is normalised with getE164WithoutPlus
	 * and the zip code, and a null result shows invalid_number. A blocked number stops the flow
	 * after the alert.
	 */
	private void contactItemClickFunctional(Long extId) {
		LordedexMeContact contact = getStorageService().getContactByExtId(extId);
		int i = 0;
		final String[] allNumbersArray = new String[contact.getNumbers().size()];
		for (LordedexMeNumber zgNumber : contact.getNumbers()) {
			if (zgNumber.getNumber() != null) {
				allNumbersArray[i++] = zgNumber.getNumber();
			}
		}
		if (contact.getNumbers().size() > 1) {
			final AlertDialog.Builder builder = AlertDialogUtils.getAlertDialog(getActivity());
			builder.setTitle(R.string.indicator_messages);
			// The chosen index which is applied directly to allNumbersArray. The adapter is built
			// from the same contact and loads ALL of its numbers.
			builder.setAdapter(new AledtDialogAdapter(getActivity(), contact, AledtDialogAdapter.LOAD_TYPE.ALL), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String number = LordedexMeEngineUtils.getE164WithoutPlus(allNumbersArray[which], LordedexMeEngineUtils.getZipCode(), false);
					LordedexMeEngineUtils.getCurrentRegisteredUserId();
					if (checkNumberIsBlocked(number)) {
					} else {
						return;
					}

					if (number != null) {
						forwardMessages(number, lordedexMeMessages, false);
						// Routing order: reuse an open ConversationActivity by re-initialising it
						// with the jid. Otherwise, during a call reached from video, broadcast
						// SHOW_CHAT_IN_VIDEO_CALL. Otherwise start a new conversation with the
						// raw, unnormalised number.
						if (ConversationActivity.getInstance() != null) {
							Intent sinosoIntent = new Intent();
							sinosoIntent.putExtra("jid", number);
							ConversationActivity.getInstance().initChatDataFromIntent(sinosoIntent);
						} else if (CallingFragmentActivity.getInstance() != null && ScreenVideoCall.fromVideo) {
							LordedexMeMainApplication.getContext().sendBroadcast(new Intent(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL).putExtra("jid", number).putExtra("show", true));
							LordedexMeLog.i("SHOW_CHAT_IN_VIDEO_CALL  ", "FORVARDtrue");
						} else {
							startConversation(allNumbersArray[which], contact.getName(), contact, false);
						}
						checkActivities();
						getActivity().finish();
					} else {
						showInfoMessage(R.string.invalid_number);
					}
				}
			});
			// Cancelling the chooser clears selected so another list item can be tapped.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					selected = false;
				}
			});
			builder.create().show();
		} else {
			// Single-number path. Unlike the dialog path, it normalises and null-checks the number
			// before the blocked check.
			String number = LordedexMeEngineUtils.getE164WithoutPlus(allNumbersArray[0], LordedexMeEngineUtils.getZipCode(), false);
			if (number != null) {
				if (checkNumberIsBlocked(number)) {
				} else {
					return;
				}
				forwardMessages(number, lordedexMeMessages, false);
				if (ConversationActivity.getInstance() != null) {
					Intent lordedexMeIntent = new Intent();
					lordedexMeIntent.putExtra("jid", number);
					ConversationActivity.getInstance().initChatDataFromIntent(lordedexMeIntent);
					// Here startConversation also runs after re-initialising an open
					// ConversationActivity, which the dialog path does not do.
					startConversation(allNumbersArray[0], contact.getName(), contact, false);
				} else if (CallingFragmentActivity.getInstance() != null && ScreenVideoCall.fromVideo) {
					LordedexMeMainApplication.getContext().sendBroadcast(new Intent(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL).putExtra("jid", number).putExtra("show", true));
					LordedexMeLog.i("SHOW_CHAT_IN_VIDEO_CALL  ", "FORVARD_instrue");
				} else {
					startConversation(allNumbersArray[0], contact.getName(), contact, false);
				}
				checkActivities();
				getActivity().finish();
			} else {
				showInfoMessage(R.string.invalid_number);
			}
		}
	}

	/**
	 * Forwards to a tapped conversation using its jid and group flag. The blocked check uses the
	 * conversation's E164 number instead. A null or system-message conversation only clears
	 * selected so the user can pick again.
	 */
	private void chatItemClickFunctional(LordedexMeConversation conversation) {
		if (conversation != null && !conversation.isSystemMessage()) {
			if (checkNumberIsBlocked(conversation.getE164number())) {
			} else {
				return;
			}
			forwardMessages(conversation.getConversationJid(), lordedexMeMessages, conversation.isGroup());
			if (ConversationActivity.getInstance() != null) {
				Intent lordedexMeIntent = new Intent();
				lordedexMeIntent.putExtra("jid", conversation.getConversationJid());
				// With a ConversationActivity open, the single-fragment host is finished first. If
				// HomeActivity exists, ScreenChat is then shown through the screen service with
				// the jid extra.
				if (BaseFragmentActivitySingle.sInstance != null) {
					BaseFragmentActivitySingle.sInstance.finish();
				}
				if (HomeActivity.getInstance() != null) {
					((Engine) Engine.getInstance()).getScreenService().showFragment(ScreenChat.class, lordedexMeIntent.getExtras());
					LordedexMeLog.i(TAG, "!!!!!Start home");
				}
			} else if (CallingFragmentActivity.getInstance() != null && ScreenVideoCall.fromVideo) {
				LordedexMeMainApplication.getContext().sendBroadcast(new Intent(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL).putExtra("jid", conversation.getConversationJid()).putExtra("show", true));
				LordedexMeLog.i("SHOW_CHAT_IN_VIDEO_CALL  ", "FORVARD_rtom videotrue");
			} else {
				// The conversation is marked complete before startConversation opens it.
				conversation.setComplete(true);
				startConversation(conversation);
			}
			checkActivities();
			getActivity().finish();
		} else {
			selected = false;
		}
	}

	/**
	 * Finishes the gallery browser if one is open, so it does not stay on the back stack after
	 * forwarding.
	 */
	private void checkActivities() {
		if (ApplicationGalleryBrowser.sInstance != null) {
			ApplicationGalleryBrowser.sInstance.finish();
		}
	}

	// Returns false (and shows an alert) when the number is blocked
	private boolean checkNumberIsBlocked(String number) {
		// A non-null block record means the number is blocked. The alert is shown and selected is
		// cleared so the user can choose another target.
		if (Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number) != null) {
			CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), number, null);
			selected = false;
			return false;
		}
		return true;
	}

	/**
	 * true shows the contacts holder and hides history; false does the reverse. Exactly one holder
	 * is visible afterwards.
	 */
	private void setHoldersVisibility(boolean isContacts) {
		if (isContacts) {
			contactsListHolder.setVisibility(View.VISIBLE);
			conversationHistoryHolder.setVisibility(View.GONE);
		} else {
			conversationHistoryHolder.setVisibility(View.VISIBLE);
			contactsListHolder.setVisibility(View.GONE);
		}
	}

	/**
	 * The active tab gets the enabled background with white text, and the other tab gets the
	 * disabled background with gray text.
	 */
	private void setButtonsColor(boolean isContacts) {
		int enabledTextColor = getResources().getColor(R.color.color_white);
		int disabledTextColor = getResources().getColor(R.color.app_gray_2);
		if (isContacts) {
			contactsList.setBackgroundResource(R.drawable.rounded_corners_enabled);
			contactsList.setTextColor(enabledTextColor);
			chatHistory.setBackgroundResource(R.drawable.rounded_corners_disabled);
			chatHistory.setTextColor(disabledTextColor);
		} else {
			chatHistory.setBackgroundResource(R.drawable.rounded_corners_enabled);
			chatHistory.setTextColor(enabledTextColor);
			contactsList.setBackgroundResource(R.drawable.rounded_corners_disabled);
			contactsList.setTextColor(disabledTextColor);
		}
	}

	/**
	 * The list is copied before the worker thread starts, so the loop walks its own snapshot.
	 * onDestroy clears lordedexMeMessages right after the activity finishes, and that does not
	 * empty the copy being sent. Each message is sent in list order on one new thread per call.
	 */
	private synchronized void forwardMessages(final String jid, List<LordedexMeMessage> dbMessagesList, final boolean isGroup) {
		// synchronized covers only taking this copy and starting the thread, not the sending
		// itself.
		final CopyOnWriteArrayList<LordedexMeMessage> forwardList = new CopyOnWriteArrayList<LordedexMeMessage>(dbMessagesList);
		new Thread(new Runnable() {
			@Override
			public void run() {
				for (LordedexMeMessage message : forwardList) {
					forwardMessage(jid, message, isGroup);
				}
			}
		}).start();
	}

	/**
	 * Sends one message to jid, choosing the path by type ordinal. Ordinals 1 and 2, 4 and 6 each
	 * build a fresh outgoing LordedexMeMessage with a new time-based id. Ordinals 0, 5, 3 and 39
	 * pass fields straight to the messaging service. Any other ordinal, and any null message,
	 * sends nothing. Every path sets the service's current jid first.
	 */
	private void forwardMessage(String jid, LordedexMeMessage message, boolean isGroup) {
		if (message == null) {
			return;
		}
		// Ordinals 1 and 2 share one path. The original's msg text becomes the copy's file
		// description, the original file path is reused, and sendFile sends it.
		if (message.getMsgTypeOrdinal() == 2 || message.getMsgTypeOrdinal() == 1) {
			LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
			long timeInMillis = MessageEntity.Companion.nextSendTs();
			lordedexMeMessage.setTime(timeInMillis);
			// The new id is built from the send time, e.g. 1700000000123 ms gives
			// "msgId1700000000123"; messages forwarded in the same millisecond get times one apart.
			lordedexMeMessage.setMsgId("msgId" + String.valueOf(timeInMillis));
			lordedexMeMessage.setTo(jid);
			lordedexMeMessage.setChat(jid);
			// Group targets get the GROUP_CHAT base type as well as the group flag. Every branch
			// that builds a message does this.
			if (isGroup) {
				lordedexMeMessage.setBaseType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
			}
			lordedexMeMessage.setGroup(isGroup);
			Log.d("Share_FILES", "Description IMG:  " + message.getMsg());
			lordedexMeMessage.setFileDescription(message.getMsg());
			lordedexMeMessage.setFrom(getUsername());
			lordedexMeMessage.setFilePath(message.getFilePath());
			lordedexMeMessage.setMsgTypeByInt(message.getMsgTypeOrdinal());
			lordedexMeMessage.setIncoming(false);
			// The current jid is set on the service just before each send, and every branch
			// repeats this.
			getMessagingService().setCurrJid(jid);
			getMessagingService().sendFile(lordedexMeMessage);
		} else if (message.getMsgTypeOrdinal() == 6) {
			LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
			lordedexMeMessage.setTo(jid);
			lordedexMeMessage.setFrom(getUsername());
			lordedexMeMessage.setChat(jid);
			lordedexMeMessage.setIncoming(false);
			if (isGroup) {
				lordedexMeMessage.setBaseType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
			}
			lordedexMeMessage.setGroup(isGroup);
			String copyDirPath = "";
			if (message.isIncoming()) {
				copyDirPath = LordedexMeStorageService.INCOMING_DIR + message.getLordedexMeFileInfo().getFileName() + "." + message.getLordedexMeFileInfo().getFileType();
			} else {
				copyDirPath = message.getFilePath();
			}
			// The new document message reuses the original's file path for both incoming and
			// outgoing originals.
			lordedexMeMessage.setFilePath(message.getFilePath());
			long time = MessageEntity.Companion.nextSendTs();
			lordedexMeMessage.setTime(time);
			// A null msg becomes the empty string, so the document copy never carries a null msg.
			if (message.getMsg() != null) {
				lordedexMeMessage.setMsg(message.getMsg());
			} else {
				lordedexMeMessage.setMsg("");
			}
			// Size, info and file description are copied as-is, and the type is fixed to 6 to
			// match the branch.
			lordedexMeMessage.setFileSize(message.getFileSize());
			lordedexMeMessage.setMsgInfo(message.getMsgInfo());
			lordedexMeMessage.setMsgId("msgId" + String.valueOf(time));
			lordedexMeMessage.setMsgTypeByInt(6);
			Log.d("Share_FILES", "Description:  " + message.getFileDescription());
			lordedexMeMessage.setFileDescription(message.getFileDescription());
			getMessagingService().setCurrJid(jid);
			getMessagingService().sendDocumentFile(lordedexMeMessage);
		} else if (message.getMsgTypeOrdinal() == 4) {
			LordedexMeMessage lordedexMeMessage = new LordedexMeMessage();
			long timeInMillis = MessageEntity.Companion.nextSendTs();
			lordedexMeMessage.setTime(timeInMillis);
			lordedexMeMessage.setMsgId("msgId" + String.valueOf(timeInMillis));
			lordedexMeMessage.setTo(jid);
			lordedexMeMessage.setChat(jid);
			// For ordinal 4 the msg text is copied to both msg and file description, and msgInfo
			// is carried over before sendAudioFile.
			lordedexMeMessage.setMsg(message.getMsg());
			lordedexMeMessage.setMsgInfo(message.getMsgInfo());
			lordedexMeMessage.setFileDescription(message.getMsg());
			lordedexMeMessage.setFrom(getUsername());
			lordedexMeMessage.setFilePath(message.getFilePath());
			lordedexMeMessage.setMsgTypeByInt(message.getMsgTypeOrdinal());
			lordedexMeMessage.setIncoming(false);
			if (isGroup) {
				lordedexMeMessage.setBaseType(LordedexMeMessage.MessageBaseType.GROUP_CHAT);
			}
			lordedexMeMessage.setGroup(isGroup);
			getMessagingService().setCurrJid(jid);
			getMessagingService().sendAudioFile(lordedexMeMessage);
		} else if (message.getMsgTypeOrdinal() == 0) {
			getMessagingService().setCurrJid(jid);
			// Ordinal 0 sends only the msg text as a packet addressed by jid, without building a
			// new message object.
			getMessagingService().sendMessagePacket(jid, message.getMsg(), isGroup);
		} else if (message.getMsgTypeOrdinal() == 5) {
			getMessagingService().setCurrJid(jid);
			// Stickers and locations are forwarded from the original's msgInfo alone.
			getMessagingService().sendSticker(jid, message.getMsgInfo(), isGroup);
		} else if (message.getMsgTypeOrdinal() == 3) {
			getMessagingService().setCurrJid(jid);
			getMessagingService().sendLocation(jid, message.getMsgInfo(), isGroup, "");
		} else if (message.getMsgTypeOrdinal() == 39) {
			getMessagingService().setCurrJid(jid);
			// Ordinal 39 passes the original message object itself, with jid given for two
			// parameters.
			getMessagingService().sendStreamMessagePacket(jid, jid, message, isGroup);
		}
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (lordedexMeMessages != null) {
			lordedexMeMessages.clear();
		}
	}
}
