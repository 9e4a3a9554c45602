/*
 * Starts outgoing calls and runs the actions of a phone-number menu. Call entry points check
 * connection, registration, the block list and permissions, and refuse a new call while any AV
 * session exists. Each then creates an outgoing session, either a VoIP call-out or an audio-video
 * session, and passes its id to the call screen through the shared arguments of
 * MainLordedexMeActivity. The CAll_VIDEO shared preference is written by callVideo before a call
 * and read by makeCall to reject video calls to short numbers. showMenuDialog builds a menu whose
 * items depend on feature constants and sends each item to a call, chat, contact or clipboard
 * action.
 */
package com.zalrebex.lordedex.call;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.ToastSingleTop;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.media.LordedexMeMediaType;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CallHelper {

	/**
	 * Used only by the log line in the channel call path.
	 */
	private static String TAG = CallHelper.class.getCanonicalName();

	/**
	 * Unlike makeCall, this handles an unregistered client by showing the toast and asking the
	 * signalling service to reconnect. It returns false without dialing; that happens only when
	 * the first check phase is not active.
	 */
	public static boolean _makeCall(Activity ctx, String number) {
		if (ctx == null) {
			return false;
		}
		if (!LordedexMeEngine.getInstance().getSignallingService().isOnline()) {
			BaseScreen.showCustomToast(ctx, R.string.not_connected_system_error);
			return false;
		} else if (!LordedexMeEngine.getInstance().getSignallingService().isRegistered() && !LordedexMeEngine.getInstance()
				.getSignallingService().isFirstCheckPhaseActual()) {

			ToastSingleTop.showCustomDurationToast(true);
			LordedexMeEngine.getInstance().getSignallingService().reconnect();
			return false;
		}
		return makeCall(ctx, number);
	}

	/**
	 * Returns true only when a session was created; every refusal shows a toast or the block alert
	 * and returns false.
	 */
	public static boolean makeCall(Activity ctx, String number) {
		if (LordedexMeStringUtils.isNullOrEmpty(number)) {
			return false;
		}

		// The number becomes E.164 without a leading plus, using the current zip code. A null
		// result is reported as an invalid number further down.
		String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), true);

		if (getEngine().getLordedexMeBlockContactService()
				.getLordedexMeBlockNumber(phoneNumber) != null) {
			blockedContactCallOrSendMessageAlert(ctx, phoneNumber, null);
			return false;
		}

		if (!LordedexMeEngine.getInstance().getSignallingService().isOnline()) {
			BaseScreen.showCustomToast(ctx, R.string.not_connected_system_error);
			return false;
		}

		if (phoneNumber == null) {
			BaseScreen.showCustomToast(ctx, R.string.invalid_number);
			return false;
		}

		// Stops the user from calling their own registered id.
		if (phoneNumber.equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
			BaseScreen.showCustomToast(ctx, R.string.same_number_as_registred);
			return false;
		}
		boolean shortCall = LordedexMeEngineUtils.isShortNumber(phoneNumber);

		// Short numbers cannot take video: if the last callVideo stored true, the call is refused
		// as an invalid number.
		if (shortCall) {
			boolean isVideoCall = ctx
					.getSharedPreferences(LordedexMeConstants.CAll_VIDEO_ACTION,
							Context.MODE_PRIVATE)
					.getBoolean(LordedexMeConstants.CAll_VIDEO, false);
			if (isVideoCall) {
				BaseScreen.showCustomToast(ctx, R.string.invalid_number);
				return false;
			}
		}

		// Any existing session, active or not, blocks a new call.
		if (LordedexMeAVSession.getSize() > 0) {
			LordedexMeLog.e("CALL_LOG_HOVSEP", " Call helper " + LordedexMeAVSession.hasActiveSession() + " LordedexMeAVSession.getSize()" + LordedexMeAVSession.getSize() + " __ " + LordedexMeAVSession.hasActiveSession());

			BaseScreen.showCustomToast(ctx, R.string.is_on_anoter_call);
			return false;
		}
		// The raw input is passed as the contact name and the normalised number as the number.
		// shortCall is passed as isCallOut, so short numbers take the "#"-prefixed VoIP path and
		// all others take an audio-video session.
		LordedexMeAVSession session = CallHelper.makeCallAndGetSession(ctx, number, phoneNumber, shortCall);
		if (session == null) {
			BaseScreen.showCustomToast(ctx, R.string.calling);
			return false;
		}
		return true;

	}


	/**
	 * Public entry for callers that already have the number to dial; it does not normalise it.
	 * Toasts go through runOnUiThread, so this may be called off the UI thread. If the client is
	 * unregistered it only shows a toast and does not reconnect.
	 */
	public static LordedexMeAVSession makeCall(final Activity ctx, String contactName, String number,
			boolean isCallOut) {
		if (ctx == null) {
			return null;
		}
		if (getEngine().getLordedexMeBlockContactService()
				.getLordedexMeBlockNumber(number) != null) {
			blockedContactCallOrSendMessageAlert(ctx, number, null);
			return null;
		}

		if (!LordedexMeEngine.getInstance().getSignallingService().isOnline()) {
			ctx.runOnUiThread(new Runnable() {
				public void run() {
					BaseScreen.showCustomToast(ctx, R.string.not_connected_system_error);
				}
			});
			return null;
		} else if (!LordedexMeEngine.getInstance().getSignallingService().isRegistered() && !LordedexMeEngine.getInstance()
				.getSignallingService().isFirstCheckPhaseActual()) {
			ctx.runOnUiThread(new Runnable() {
				public void run() {
					ToastSingleTop.showCustomDurationToast(true);
				}
			});
			return null;
		}

		return makeCallAndGetSession(ctx, contactName, number, isCallOut);
	}

	/**
	 * Shared tail of the makeCall paths. It repeats the session-count check because the public
	 * overload at 156 skips it. It returns null on missing record-audio permission, an existing
	 * session or a failed session creation.
	 */
	private static LordedexMeAVSession makeCallAndGetSession(Activity ctx, String contactName, String number,
			boolean isCallOut) {
		if (!LordedexPermissionUtils.hasPermission(ctx,
				LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_RECORD_AUDIO, true, null)) {
			return null;
		}
		// The call-out flag is saved in configuration before the session exists, so later readers
		// see how this call was placed.
		LordedexMeEngine.getInstance().getConfigurationService().putBoolean("CALL_OUT_ACTION", isCallOut);

		boolean shortCall = LordedexMeEngineUtils.isShortNumber(number);
		if (LordedexMeAVSession.getSize() > 0) {
			LordedexMeLog.e("CALL_LOG_HOVSEP", CallingFragmentActivity.chatScreenButtonsState + "makeCallAndGetSession   Call Helper "+ LordedexMeAVSession.hasActiveSession() + " _ " + LordedexMeAVSession.getSize());

			BaseScreen.showCustomToast(ctx, R.string.is_on_anoter_call);
			return null;
		}
		long durationSeconds = LordedexMeEngine.getInstance().getSignallingService().getSecondCheckPhaseActualDuration();
		LordedexMeAVSession session = null;
		// Call-out sends short numbers as "#" plus the number, for example "1234" becomes "#1234".
		// Longer numbers go through makeGSMNumber. Anything that is not a call-out becomes an
		// audio-video session to the number as given.
		if (isCallOut) {
			if (shortCall) {
				session = LordedexMeAVSession.createOutgoingVoipSession("#" + number, durationSeconds);
			} else {
				session = LordedexMeAVSession.createOutgoingVoipSession(LordedexMeUtils.makeGSMNumber(number),
						durationSeconds);
			}
		} else {

			session = LordedexMeAVSession.createOutgoingSession(LordedexMeMediaType.AudioVideo, number,
					durationSeconds);
		}
		if (session == null) {
			return null;
		}

		// The number shown for dialing keeps short numbers as they are and adds a plus to the
		// others, for example "15551234567" becomes "+15551234567".
		String dialnumber = shortCall ? number : "+" + number;

		session.setDialNumber(dialnumber);
		session.setContactName(contactName);
		session.setContactNumber(contactName);
		// Only a created session reaches the call screen; the null check above guards this.
		CallHelper.makeCall(session);

		return session;

	}

	/**
	 * Same checks as the overload at 156, but the resulting session is tagged with the channel
	 * jid.
	 */
	public static LordedexMeAVSession makeCallFromChannel(Activity ctx, String contactName, String number,
                                                         boolean isCallOut, String channelJid) {
		if (ctx == null) {
			return null;
		}
		if (getEngine().getLordedexMeBlockContactService()
				.getLordedexMeBlockNumber(number) != null) {
			blockedContactCallOrSendMessageAlert(ctx, number, null);
			return null;
		}
		if (!LordedexMeEngine.getInstance().getSignallingService().isOnline()) {
			ctx.runOnUiThread(new Runnable() {
				public void run() {
					BaseScreen.showCustomToast(ctx, R.string.not_connected_system_error);
				}
			});
			return null;
		} else if (!LordedexMeEngine.getInstance().getSignallingService().isRegistered() && !LordedexMeEngine.getInstance()
				.getSignallingService().isFirstCheckPhaseActual()) {
			ctx.runOnUiThread(new Runnable() {
				public void run() {
					ToastSingleTop.showCustomDurationToast(true);
				}
			});
			return null;
		}

		return makeCallAndGetSessionFromChannel(ctx, contactName, number, isCallOut, channelJid);
	}

	/**
	 * Copies makeCallAndGetSession step for step, adding a log line and the channel jid.
	 */
	private static LordedexMeAVSession makeCallAndGetSessionFromChannel(Activity ctx, String contactName, String number,
                                                                       boolean isCallOut, String channelJid) {
		if (!LordedexPermissionUtils.hasPermission(ctx,
				LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_RECORD_AUDIO, true, null)) {
			return null;
		}
		LordedexMeEngine.getInstance().getConfigurationService().putBoolean("CALL_OUT_ACTION", isCallOut);

		LordedexMeLog.i(TAG, "!!!!!Calling to " + number);

		boolean shortCall = LordedexMeEngineUtils.isShortNumber(number);
		if (LordedexMeAVSession.getSize() > 0) {
			LordedexMeLog.e("CALL_LOG_HOVSEP", CallingFragmentActivity.chatScreenButtonsState + "makeCallAndGetSessionFromChannel   Call Helper "+ LordedexMeAVSession.hasActiveSession() + " _ " + LordedexMeAVSession.getSize());

			BaseScreen.showCustomToast(ctx, R.string.is_on_anoter_call);
			return null;
		}
		long durationSeconds = LordedexMeEngine.getInstance().getSignallingService().getSecondCheckPhaseActualDuration();
		LordedexMeAVSession session = null;
		if (isCallOut) {
			if (shortCall) {
				session = LordedexMeAVSession.createOutgoingVoipSession("#" + number, durationSeconds);
			} else {
				session = LordedexMeAVSession.createOutgoingVoipSession(LordedexMeUtils.makeGSMNumber(number),
						durationSeconds);
			}
		} else {

			session = LordedexMeAVSession.createOutgoingSession(LordedexMeMediaType.AudioVideo, number,
					durationSeconds);
		}
		if (session == null) {
			return null;
		}

		String dialnumber = shortCall ? number : "+" + number;

		session.setDialNumber(dialnumber);
		session.setContactName(contactName);
		session.setContactNumber(contactName);
		// The jid is set before the call screen is shown, so the screen can read it from the
		// session.
		session.setChannelJid(channelJid);
		CallHelper.makeCall(session);

		return session;

	}

	/**
	 * The call screen finds the session through its id, which is stored both in
	 * MainLordedexMeActivity's shared arguments and in the bundle given to showCallScreen.
	 * CALL_SCREEN_STATE is set to 1 in the same arguments. Always returns true.
	 */
	private static boolean makeCall(LordedexMeAVSession session) {
		MainLordedexMeActivity.getArguments().putString("com.zalrebex.lordedex.AV_SESSION_ID", session.getId());
		Log.d("VIDEO_CALL_STATE", "state__1: 1");

		MainLordedexMeActivity.getArguments().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 1);

		Intent callingAnimationInent = new Intent(LordedexMeApplication.getContext(), CallingFragmentActivity.class);
		Bundle data = new Bundle();
		data.putString("com.zalrebex.lordedex.AV_SESSION_ID", session.getId());
		callingAnimationInent.putExtras(data);
		getEngine().getScreenService().showCallScreen(data);

		return true;
	}

	public static void pinnglemeOut(Activity ctx, String number) {
		pinnglemeOut(ctx, number, null);
	}

	/**
	 * Call-out path: the number must normalise and the client must be registered, not just online.
	 * The callback goes to the block alert so the caller learns when the user chooses to unblock.
	 */
	public static void pinnglemeOut(Activity ctx, String number, ScreenChat.blockNumberCallback callback) {
		if (ctx == null) {
			return;
		}
		String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), true);
		if (phoneNumber != null) {
			if (!LordedexMeEngine.getInstance().getSignallingService().isRegistered()) {
				BaseScreen.showCustomToast(ctx, R.string.not_connected_system_error);
				return;
			}
			if (LordedexMeEngine.getInstance().getLordedexMeBlockContactService()
					.getLordedexMeBlockNumber(phoneNumber) != null) {
				blockedContactCallOrSendMessageAlert(ctx, phoneNumber, callback);
				return;
			}
			// isCallOut is true, so the session is a VoIP call-out. The raw number becomes the
			// contact name.
			LordedexMeAVSession session = makeCall(ctx, number, phoneNumber, true);
			if (session != null) {
				// The raw input is stored under this configuration key only when a session was
				// created.
				LordedexMeEngine.getInstance().getConfigurationService()
						.putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", number, true);
			}
		} else {
			BaseScreen.showCustomToast(ctx, R.string.invalid_number);
		}
	}

	/**
	 * Saves whether the next call is video. Returns false only when video is asked for and camera
	 * plus audio permission is missing; in that case the preference is not changed.
	 */
	public static boolean callVideo(boolean isVideo) {
		if (isVideo && !LordedexPermissionUtils
				.hasPermission(Engine.getInstance().getCurrentActivity(),
						LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CAMERA_RECORD_AUDIO, true, null)) {
			return false;
		}
		SharedPreferences.Editor editor = LordedexMeMainApplication.getContext()
				.getSharedPreferences(LordedexMeConstants.CAll_VIDEO_ACTION,
						Context.MODE_PRIVATE)
				.edit();
		editor.putBoolean(LordedexMeConstants.CAll_VIDEO, isVideo);
		// commit writes synchronously, so the makeCall that follows reads the new value.
		editor.commit();
		return true;
	}

	private static Engine getEngine() {
		return (Engine) Engine.getInstance();
	}

	/**
	 * The unblock button sends the number to the block service with an empty result handler. It
	 * then calls the callback with true right away, without waiting for that result. Cancel does
	 * nothing.
	 */
	public static void blockedContactCallOrSendMessageAlert(final Activity ctx, final String number,
			final ScreenChat.blockNumberCallback callback) {
		AlertDialogUtils.showAlertWithMessage(ctx, R.string.titel_pinngleme,
				R.string.block_contact_call_or_send_message_text, R.string.unbloc_button, R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						List<String> phoneList = new ArrayList<String>();
						phoneList.add(number);
						getEngine().getLordedexMeBlockContactService().unBlockContactNumber(phoneList,
								LordedexMeEngineUtils.getZipCode(), result -> {
								});
						if (callback != null) {
							callback.callback(true);
						}
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}, false);
	}

	/**
	 * Menu items are labelled in position order from the map built by getMapPositions. A click
	 * looks up the string resource at the clicked position and dispatches on it. The dialog is
	 * registered as the current dialog before it is shown.
	 */
	public static void showMenuDialog(String number, Activity activity) {
		final String phoneNumber = number;
		final Activity activity_h = activity;
		AlertDialog.Builder alertDialog = AlertDialogUtils.getAlertDialog(activity);
		alertDialog.setTitle(number);
		Context context = LordedexMeMainApplication.getContext();
		final Map<Integer, Integer> map = new HashMap<Integer, Integer>();
		int counter = 0;

		counter = getMapPositions(context, map, counter);

		CharSequence[] menuList = new CharSequence[map.size()];
		// Keys run from 0 to size minus 1 with no gaps, so every lookup finds a label.
		for (int i = 0; i < map.size(); i++) {
			menuList[i] = context.getString(map.get(i));
		}

		alertDialog.setItems(menuList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (map.get(which)) {
				case R.string.call_out:
					CallOut(activity_h, phoneNumber);
					break;
				case R.string.call_from_message:
					// Both call items use the VIDEO_CALL action, so only the isVideo flag
					// separates a voice call from a video call.
					Call(activity_h, phoneNumber, "com.zalrebex.lordedex.MAKE_CALL_RECIVER", "com.zalrebex.lordedex.VIDEO_CALL",
							false);
					break;
				case R.string.video_call:

					Call(activity_h, phoneNumber, "com.zalrebex.lordedex.MAKE_CALL_RECIVER", "com.zalrebex.lordedex.VIDEO_CALL",
							true);
					break;
				case R.string.message_from_message:
					StartChat(activity_h, phoneNumber);
					break;
				case R.string.add_contact_from_message:
					AddContact(activity_h, phoneNumber);
					break;
				case R.string.call_back_from_message:
					CallBack(activity_h, phoneNumber);
					break;
				case R.string.copy_title:
					CopyToClipboard(activity_h, "label", phoneNumber);
					break;
				default:
					break;
				}
			}
		});

		AlertDialog dialog = alertDialog.create();
		dialog.setCanceledOnTouchOutside(true);
		AlertDialogUtils.setCurrentDialog(dialog);
		dialog.show();
	}

	public static void CopyToClipboard(Activity activity, String title, String text) {
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText(title, text);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Gives menu items consecutive positions in a fixed order, and adds optional items only when
	 * their constant is enabled. For example, with call-out and video on and call-back off, the
	 * positions are 0 call_out, 1 call_from_message, 2 video_call, 3 message, 4 add contact, 5
	 * copy. The returned counter is the last position, not the count, because nothing increments
	 * it after the last put.
	 */
	private static int getMapPositions(Context context, Map<Integer, Integer> map, int counter) {
		if (LordedexMeConstants.IS_CALL_OUT_ENABLED) {
			map.put(counter, R.string.call_out);
			counter++;
		}
		if (LordedexMeConstants.IS_CALL_BACK_ENABLED) {
			map.put(counter, R.string.call_back_from_message);
			counter++;
		}
		map.put(counter, R.string.call_from_message);
		counter++;
		if (LordedexMeConstants.IS_VIDEO_ENABLED) {
			map.put(counter, R.string.video_call);
			counter++;
		}
		map.put(counter, R.string.message_from_message);
		counter++;
		map.put(counter, R.string.add_contact_from_message);
		counter++;
		map.put(counter, R.string.copy_title);
		return counter;
	}

	/**
	 * Numbers that are not Lordedex users get a long custom toast. Otherwise the same intent is
	 * both broadcast and posted to NotificationCenter.
	 */
	private static void StartChat(Activity activity, String number) {
		if (!LordedexMeEngineUtils.isNumberLordedexMe(number)) {
			LayoutInflater inflater = LayoutInflater.from(activity);
			View layout = inflater.inflate(R.layout.toast_layout, null);
			TextView text = (TextView) layout.findViewById(R.id.toast_layout_text);
			text.setText(activity.getString(R.string.contact_offline_or_not_pinngleme));
			Toast toast = new Toast(activity);
			toast.setView(layout);
			toast.setDuration(Toast.LENGTH_LONG);
			toast.show();
		} else {
			Intent callStartConversationIntent = new Intent("com.zalrebex.lordedex.START_NEW_CONVERSATION");
			callStartConversationIntent.putExtra("com.zalrebex.lordedex.CALL_PHONE_NUMBER", number);
			activity.sendBroadcast(callStartConversationIntent);
			NotificationCenter.INSTANCE.postNotificationName(
					NotificationCenter.NotificationType.START_NEW_CONVERSATION, callStartConversationIntent);
		}
	}

	/**
	 * When chatScreenButtonsState is set, only a toast is shown. The VIDEO_CALL action stores the
	 * video flag and then dials through _makeCall. The call-back/call-out event uses pinnglemeOut
	 * for voice and a broadcast otherwise. Any other action does nothing.
	 */
	private static void Call(Activity activity, String number, String ACTION, String action, boolean isVideo) {
		boolean fromNotificationpanel = CallingFragmentActivity.chatScreenButtonsState;
		if (fromNotificationpanel) {
			LordedexMeLog.e("CALL_LOG_HOVSEP",CallingFragmentActivity.chatScreenButtonsState + " __ " + LordedexMeAVSession.hasActiveSession());
			BaseScreen.showCustomToast(activity, R.string.in_another_cll);
		} else if ("com.zalrebex.lordedex.VIDEO_CALL".equals(action)) {
			if (!callVideo(isVideo)) {
				return;
			}
			CallHelper._makeCall(activity, number);
		} else if (LordedexMeConstants.CALL_BACK_CALL_OUT_EVENT.equals(action)) {
			if (!isVideo) {
				pinnglemeOut(activity, number);
			} else {
				Intent intent = new Intent(ACTION);
				intent.putExtra("com.zalrebex.lordedex.CALL_PHONE_NUMBER", number);
				intent.putExtra(action, true);
				activity.sendBroadcast(intent);
			}
		}
	}

	/**
	 * Same as the five-argument form, except the broadcast branch also posts the intent to
	 * NotificationCenter under the given type.
	 */
	private static void Call(Activity activity, String number, String ACTION, String action, boolean isVideo,
			NotificationCenter.NotificationType notificationType) {
		boolean fromNotificationpanel = CallingFragmentActivity.chatScreenButtonsState;
		if (fromNotificationpanel) {
			LordedexMeLog.e("CALL_LOG_HOVSEP",CallingFragmentActivity.chatScreenButtonsState + " __ " + LordedexMeAVSession.hasActiveSession());
			BaseScreen.showCustomToast(activity, R.string.in_another_cll);
		} else if ("com.zalrebex.lordedex.VIDEO_CALL".equals(action)) {
			if (!callVideo(isVideo)) {
				return;
			}
			CallHelper._makeCall(activity, number);
		} else if (LordedexMeConstants.CALL_BACK_CALL_OUT_EVENT.equals(action)) {
			if (!isVideo) {
				pinnglemeOut(activity, number);
			} else {
				Intent intent = new Intent(ACTION);
				intent.putExtra("com.zalrebex.lordedex.CALL_PHONE_NUMBER", number);
				intent.putExtra(action, true);
				activity.sendBroadcast(intent);
				NotificationCenter.INSTANCE.postNotificationName(notificationType, intent);
			}
		}
	}

	/**
	 * isVideo is false, so this reaches pinnglemeOut, and the notification type is not used.
	 */
	private static void CallOut(Activity activity, String number) {
		Call(activity, number, LordedexMeConstants.CALL_BACK_CALL_OUT_RECIVER,
				LordedexMeConstants.CALL_BACK_CALL_OUT_EVENT, false,
				NotificationCenter.NotificationType.CALL_BACK_CALL_OUT_RECIVER);
	}

	private static void AddContact(Activity activity, String number) {
		AbstractLordedexMeActivity.startNativeContactActivity(activity, number);
	}

	/**
	 * isVideo is true, so this broadcasts the call-back intent with the event extra set to true
	 * and posts it to NotificationCenter.
	 */
	private static void CallBack(Activity activity, String number) {
		Call(activity, number, LordedexMeConstants.CALL_BACK_CALL_OUT_RECIVER,
				LordedexMeConstants.CALL_BACK_CALL_OUT_EVENT, true,
				NotificationCenter.NotificationType.CALL_BACK_CALL_OUT_RECIVER);
	}

}
