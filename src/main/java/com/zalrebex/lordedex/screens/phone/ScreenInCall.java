/*
 * Runs the in-call screen for an active call, as a fragment. It inflates a video or non-video
 * layout and binds the static mAVSession. It shows the caller's name, number and photo, and runs a
 * one-second ticker that writes elapsed time or hold status. Taps move audio between earpiece or
 * wired headset, Bluetooth and speakerphone through the engine's media routing service, and the
 * Bluetooth, headset and routing callbacks keep the route icons current. processUIEvent receives
 * call events: CONNECTED rebinds the session, AUDIO starts the ticker, and ending or failure
 * events cancel both timers. Listeners are added in onAttach and removed in onDetach, while
 * observers follow onCreateView/onDestroyView and onResume/onStop.
 */
package com.zalrebex.lordedex.screens.phone;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MediaButtonIntentReceiver;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.ProximityBaseScreen;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.screens.phone.event.ShowVideoCallProcessor;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.NotificationCenter.NotificationType;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeMediaRoutingListener;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMePredicate;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.UpdateStatisticListener;

import java.text.SimpleDateFormat;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Implements the routing, headset, Bluetooth, statistic and UI-event interfaces, so the engine
 * calls back straight into this fragment.
 */
public class ScreenInCall extends ProximityBaseScreen implements
		LordedexMeUIEventProcessor, UpdateStatisticListener, LordedexMeBluetoothListener, LordedexMeHeadsetListener, LordedexMeMediaRoutingListener {
	private static final String TAG = ScreenInCall.class.getCanonicalName();
	private final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat("mm:ss");
	/**
	 * Seeded in onAttach from the Bluetooth observable and updated by the SCO callbacks; the
	 * speaker button uses it to decide whether to show the route picker.
	 */
	private boolean bluetoothAudioAvailable;
	/**
	 * Seeded in onAttach from the headset observable and updated by
	 * onHeadsetConnected/onHeadsetDisconnected; it picks the headset or phone icon throughout.
	 */
	private boolean headSetAvailable;
	private ImageView headsetImage;
	private ImageView bluetoothImage;
	private ImageView speakerImage;
	/**
	 * Set only by disableAudioWhileCall and enableAudioWhileCall. The per-second ticker checks it,
	 * so controls are toggled only when the GSM-call state really changes.
	 */
	private boolean isAudioButtonsDisabled = false;
	/**
	 * Non-null while waiting for the session's first audio event. The AUDIO case checks it before
	 * starting the duration ticker, and every cleanup path cancels it and sets it to null.
	 */
	private TimerTask audioTimerTask = null;
	/**
	 * Dimmed alpha for disabled controls. Enabled controls use 250 and channel calls use 125 for
	 * the message button.
	 */
	private int alpha = 75;
	private RelativeLayout callHoldLayout;
	private RelativeLayout callMuteLayout;
	private RelativeLayout speakerRelativeLayout;
	/**
	 * Read once in the constructor. When false, the non-video layout is used and videoCallLayout
	 * and videoCall stay null, which is why every video branch checks both.
	 */
	private boolean isVideoEnable;

	/**
	 * Sends one DTMF key per tapped view. Tags 0–9 are sent as their digits, tag 10 as "*" and tag
	 * 11 as "#". Nothing is sent when there is no session.
	 */
	private View.OnClickListener mOnKeyboardClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View view) {
			if(mAVSession != null) {
				// A tag that does not parse as an integer falls back to -1.
				int tag = LordedexMeStringUtils.parseInt(view.getTag().toString(), -1);
				String key;
				if (tag == 10) {
					key = "*";
				} else if (tag == 11) {
					key = "#";
				} else {
					key = Integer.toString(tag);
				}
				mAVSession.sendDTMF(key);
			}
		}
	};

	private LordedexMeTimer audioTimer;
	/**
	 * Public and static, so it is shared by every instance. startStopHold sets it, and the
	 * LOCAL_RESUME_OK case clears it.
	 */
	public static boolean collOnHold = false;

	/**
	 * Timer thread for the duration ticker. mTimerTaskInCall being non-null is the sign that the
	 * ticker is running, and runInCallTimer refuses to start a second one while it is set.
	 */
	private LordedexMeTimer mTimerInCall;
	private TimerTask mTimerTaskInCall = null;
	/**
	 * Non-null while an auto-hide of the route picker is pending. It is cleared by the hide task
	 * itself or when the picker is closed by a tap, which stops a second timer from being
	 * scheduled.
	 */
	private LordedexMeTimer mTimerTaskSpeakerLayout = null;
	private LinearLayout speakerLayout;
	private TextView displayNameView;
	private TextView displayNumberView;
	private TextView BCtextView;
	private TextView mTvDuration;
	private RelativeLayout mainLayout;
	private ImageView callingScreenBg;
	private ImageView speaker;
	private ImageView callHold;
	private ImageView callMute;
	private ImageView endCall;
	private ImageView videoCall;
	private ImageView message;
	private ImageView avatar;
	private RelativeLayout callingMessage;
	private Drawable defaultAvatar;
	private View bgLayer;
	private LinearLayout oppenKeypad;
	private LinearLayout linearEndCall;
	private LinearLayout view_incallvideo_dtmf_keypad;
	private RelativeLayout videoCallLayout;
	/**
	 * Root of the inflated layout, kept so getSpeakerImage and getTvDuration can look views up
	 * again later.
	 */
	View view;

	private String channelJid;
	private LordedexMeContact contact;
	private String number;
	private long updatedTime;
	private AudioManager audio;
	/**
	 * Set when the message button opens HomeActivity. onDetach then clears it and asks
	 * HomeActivity to show its return-to-call control.
	 */
	private boolean isMinimize;

	/**
	 * Static and shared with any other code that reads ScreenInCall.mAVSession.
	 * handleSipEventInCall resolves it from either a call id or the first active session.
	 */
	public static LordedexMeAVSession mAVSession;
	public ScreenInCall() {
		setScreenId(TAG);
		setScreenType(BaseScreen.SCREEN_TYPE.IN_CALL);
		isVideoEnable = LordedexMeConstants.IS_VIDEO_ENABLED;
	}
	
	private final LordedexMeTimer mTimerBlankPacket = new LordedexMeTimer("Timer Blank Packet");

	/**
	 * Wires every control, restores mute, hold and route visuals from the session and routing
	 * service, then binds caller details through handleSipEventInCall. headSetAvailable and
	 * bluetoothAudioAvailable must already be set, which onAttach does before this runs.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LordedexMeLog.i(TAG, "!!!!!onCreateView");

		// Only the video layout has the camera button, so videoCallLayout and videoCall are
		// assigned only here.
		if(isVideoEnable) {
			view = inflater.inflate(R.layout.screen_in_call, container, false);
			videoCallLayout = (RelativeLayout) view.findViewById(R.id.video_camera_layout_id);
			videoCall = (ImageView) view.findViewById(R.id.video_phone_camera);
			videoCallLayout.setOnClickListener(videoCallLayoutClickListener);
			videoCall.getBackground().setAlpha(250);
		} else {
			view = inflater.inflate(R.layout.screen_in_call_when_video_disable, container, false);
		}

		LordedexMeLog.i(TAG, "stopRingBackTone from in call screen");
		mainLayout = (RelativeLayout) view.findViewById(R.id.layout_options);
		callingScreenBg = (ImageView) view.findViewById(R.id.calling_screen_bg);
		speakerLayout = (LinearLayout) view.findViewById(R.id.speaker_layout);
		mainLayout.setKeepScreenOn(true);
		endCall = (ImageView) view.findViewById(R.id.view_call_trying_imageButton_hang);
		linearEndCall = (LinearLayout) view.findViewById(R.id.end_call_ayout);
		ImageView endCall1 = (ImageView) view.findViewById(R.id.call_trying_imageButton_hang_image_view);
		ImageView hideKeypadButton = (ImageView) view.findViewById(R.id.hide_keypad_button_image);
		oppenKeypad = (LinearLayout) view.findViewById(R.id.end_call_ayout_oppen_keypad);
		displayNameView = (TextView) view.findViewById(R.id.incall_display_name);
		displayNumberView = (TextView) view.findViewById(R.id.incall_display_number);
		headsetImage = (ImageView) view.findViewById(R.id.headset_image);
		bluetoothImage = (ImageView) view.findViewById(R.id.bluetooth_image);
		speakerImage = (ImageView) view.findViewById(R.id.speaker_image);
		message = (ImageView) view.findViewById(R.id.video_phone_message);
		BCtextView = (TextView) view.findViewById(R.id.in_call_screen_bc);
		speakerRelativeLayout = (RelativeLayout) view.findViewById(R.id.video_speaker_layout_id);
		BCtextView.setVisibility(View.GONE);
		// If Bluetooth is connected when the view is built, audio is forced to Bluetooth. The same
		// captured flag gates the headset-change observer below.
		boolean bluetoothConnected = getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().isBluetoothConnected();
		if (bluetoothConnected) {
			getEngine().getLordedexMeMediaRoutingService().setBluetoothOn();
		}
		UIUtils.setUITextDirection(displayNameView);

		// Returns audio to the wired headset or earpiece route and turns the speakerphone off. The
		// icon shows a headset when one is plugged in, otherwise a phone.
		headsetImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(headSetAvailable) {
					getSpeakerImage().setBackgroundResource(R.drawable.headset_select);
				} else {
					getSpeakerImage().setBackgroundResource(R.drawable.phone_select);
				}
				speakerLayout.setVisibility(View.GONE);
				getEngine().getLordedexMeMediaRoutingService().setHeadsetOn();
				if (mAVSession != null) {
					mAVSession.setSpeakerphoneOn(false);
				}
			}
		});

		// Routes to Bluetooth and closes the picker, cancelling any pending auto-hide so it cannot
		// fire afterwards.
		bluetoothImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAVSession.setSpeakerphoneOn(false);
				getSpeakerImage().setBackgroundResource(R.drawable.bluetooth_select);
				getEngine().getLordedexMeMediaRoutingService().setBluetoothOn();
				if(mTimerTaskSpeakerLayout != null) {
					mTimerTaskSpeakerLayout.cancel();
					mTimerTaskSpeakerLayout = null;
				}
				speakerLayout.setVisibility(View.GONE);
			}
		});

		// A tap on the picker panel itself, outside its two icons, picks the speakerphone and
		// marks the speaker button as selected.
		speakerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getSpeakerImage().setBackgroundResource(R.drawable.speaker_active);
				speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
				speakerLayout.setVisibility(View.GONE);
				mAVSession.setSpeakerphoneOn(true);
				getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
			}
		});

		avatar = (ImageView) view.findViewById(R.id.view_call_trying_imageView_avatar);
		defaultAvatar = getResources().getDrawable(R.drawable.default_contact_avatar);
		ImageView keypadButton = (ImageView) view.findViewById(R.id.video_phone_keypad);
		RelativeLayout keypadLayout = (RelativeLayout) view.findViewById(R.id.video_keypad_layout_id);

		callingMessage = (RelativeLayout) view.findViewById(R.id.video_call_message_layout_id);
		callMute = (ImageView) view.findViewById(R.id.video_phone_mute);
		callHold = (ImageView) view.findViewById(R.id.video_phone_hold);
		speaker = (ImageView) view.findViewById(R.id.video_phone_speaker);
		callMuteLayout = (RelativeLayout) view.findViewById(R.id.video_mute_layout_id);
		callHoldLayout = (RelativeLayout) view.findViewById(R.id.video_hold_layout_id);

		// 250 is the enabled look that enableAudioWhileCall restores, as opposed to the dimmed
		// alpha.
		keypadButton.getBackground().setAlpha(250);
		callHold.getBackground().setAlpha(250);
		getSpeakerImage().getBackground().setAlpha(250);
		callMute.getBackground().setAlpha(250);
		message.getBackground().setAlpha(250);

		// When the view is rebuilt mid-call, the muted and held states are shown again. Mute is
		// also reapplied to the microphone.
		if (mAVSession != null) {
			if (mAVSession.isOnMute()) {
				mAVSession.setMicrophoneMute(true);
				callMute.setBackgroundResource(R.drawable.mute_active);
				callMuteLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
			}
			if (mAVSession.isLocalHeld()) {
				callHold.setBackgroundResource(R.drawable.hold_active);
				callHoldLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
			}
		}

		// These checks run in order, and each later one overwrites the speaker icon. For example,
		// with a wired headset plugged in and audio on the speakerphone, the speakerphone check
		// sets speaker_active, but the headSetAvailable check below then sets headset_select.
		if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByBluetooth()) {
			getSpeakerImage().setBackgroundResource(R.drawable.bluetooth_select);
		}

		if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
			if(headSetAvailable) {
				getSpeakerImage().setBackgroundResource(R.drawable.headset_select);
				speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
			} else if(bluetoothAudioAvailable) {
				getSpeakerImage().setBackgroundResource(R.drawable.phone_select);
				speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
			} else {
				getSpeakerImage().setBackgroundResource(R.drawable.speaker);
				speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
			}
		}

		if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesBySpeakerPhone()) {
			getSpeakerImage().setBackgroundResource(R.drawable.speaker_active);
			speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
		}

		if(headSetAvailable) {
			headsetImage.setBackgroundResource(R.drawable.phone);
			getSpeakerImage().setBackgroundResource(R.drawable.headset_select);
		}

		audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
		view_incallvideo_dtmf_keypad = (LinearLayout) view.findViewById(R.id.view_incall_layout_dtmf_keypad);

		// The main hang button goes through endCalling, which stops the timers and shows the
		// call-end text. The second hang image calls hangUpCall directly.
		endCall.setOnClickListener(endCallListener);
		endCall1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				hangUpCall();
			}
		});

		// The bottom sheet gets endCallListener, so hanging up from the keypad takes the same path
		// as the main hang button.
		keypadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				KeypadBottomSheet keypadBottomSheet = new KeypadBottomSheet();
				keypadBottomSheet.setOnClickListener(endCallListener);
				keypadBottomSheet.show(getActivity().getSupportFragmentManager(), " Keypad BottomSheet ");
			}
		});

		// Hides the inline keypad and brings back the end-call row.
		hideKeypadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view_incallvideo_dtmf_keypad.setVisibility(View.GONE);
				oppenKeypad.setVisibility(View.GONE);
				linearEndCall.setVisibility(View.VISIBLE);
			}
		});

		callMuteLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startStopMute(callMute);
			}
		});

		callHoldLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startStopHold();
			}
		});

		// Three cases. If Bluetooth audio is available, the tap toggles the route picker with the
		// Bluetooth icon fully opaque. If only a headset is available, it toggles the picker with
		// the Bluetooth icon dimmed. Otherwise it flips the speakerphone directly. Opening the
		// picker schedules a 5000 ms auto-hide only if none is pending, and closing it cancels the
		// pending one.
		speakerRelativeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothAudioAvailable) {
					if (speakerLayout.isShown()) {
						if (mTimerTaskSpeakerLayout != null) {
							mTimerTaskSpeakerLayout.cancel();
							mTimerTaskSpeakerLayout = null;
						}
						speakerLayout.setVisibility(View.GONE);
					} else {
						if (mTimerTaskSpeakerLayout == null) {
							mTimerTaskSpeakerLayout = new LordedexMeTimer("speaker layout hide");
							mTimerTaskSpeakerLayout.schedule(speakerLayoutHideTask(), 5000);
						}
						bluetoothImage.getBackground().setAlpha(250);
						if(headSetAvailable) {
							headsetImage.setBackgroundResource(R.drawable.headset);
						} else {
							headsetImage.setBackgroundResource(R.drawable.phone);
						}
						speakerLayout.setVisibility(View.VISIBLE);
					}
				} else if(headSetAvailable && !bluetoothAudioAvailable) {
					if (speakerLayout.isShown()) {
						if (mTimerTaskSpeakerLayout != null) {
							mTimerTaskSpeakerLayout.cancel();
							mTimerTaskSpeakerLayout = null;
						}
						speakerLayout.setVisibility(View.GONE);
					} else {
						if (mTimerTaskSpeakerLayout == null) {
							mTimerTaskSpeakerLayout = new LordedexMeTimer("speaker layout hide");
							mTimerTaskSpeakerLayout.schedule(speakerLayoutHideTask(), 5000);
						}
						bluetoothImage.getBackground().setAlpha(alpha);
						if(headSetAvailable) {
							headsetImage.setBackgroundResource(R.drawable.headset);
						} else {
							headsetImage.setBackgroundResource(R.drawable.phone);
						}
						speakerLayout.setVisibility(View.VISIBLE);
					}
				} else {
					changeSpeakerState();
				}
			}
		});

		// Leaves the call running and opens HomeActivity. The isMinimize flag lets onDetach
		// restore the return-to-call control.
		callingMessage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isMinimize = true;
				Intent intent = new Intent(getContext(), HomeActivity.class);
				startActivity(intent);
			}
		});

		// Registers as the statistics listener, so updateBCStatistic starts receiving counts.
		LordedexMeWrapper.setStatisticListener(this);
		// A null call id makes handleSipEventInCall pick the first active session.
		handleSipEventInCall(null, view);
		// Shows the last count stored under BC_COUNT, or 6 if none is stored. The label was set
		// GONE above.
		BCtextView.setText(String.format("bc: %d", getConfigurationService().getInt("BC_COUNT", 6)));
		
		// Pauses any in-app audio during the call, and onDestroy later calls playIfWasPlaying.
		// Class-loading and initializer errors are caught too, so a player failure only gets
		// logged and never stops the call screen.
		try {
			if (AudioPlayerPresenter.getInstance() != null) {
				AudioPlayerPresenter.getInstance().pause();
			}
		} catch (NoClassDefFoundError ncdfe) {
			LordedexMeLog.e(TAG, ncdfe.getMessage());
		} catch (Exception e) {
			LordedexMeLog.e(TAG, e.getMessage());
		} catch (ExceptionInInitializerError e){
			LordedexMeLog.e(TAG, e.getMessage());
		}
		// Registered with the AudioManager in onResume and unregistered in onDestroy.
		mReceiverComponent = new ComponentName(getActivity(), MediaButtonIntentReceiver.class);
		// This ends the call on a headset audio change, but only during a call and only if
		// Bluetooth was connected when this view was created. The value is captured at that point,
		// not read live. The observer is removed in onDestroyView.
		NotificationCenter.INSTANCE.addObserver(this, NotificationType.ACTION_HEADSET_AUDIO_STATE_CHANGED, o -> {
			if (Engine.getInstance().getLordedexMeMediaRoutingService().isInCall() && bluetoothConnected) {
				endCalling();
			}
			return Unit.INSTANCE;
		});
		return view;
	}

	/**
	 * Returns the cached speaker button, looking it up again from view if needed. When it cannot
	 * be found, it returns a new detached ImageView, so callers can set backgrounds without null
	 * checks and the change just has no visible effect.
	 */
	private ImageView getSpeakerImage() {

		if (speaker != null) {
			return speaker;
		} else {
			if (view != null) {
				speaker = (ImageView) view.findViewById(R.id.video_phone_speaker);

				if (speaker != null) {
					return speaker;
				} else {
					return new ImageView(LordedexMeApplication.getContext());
				}

			} else {
				return new ImageView(LordedexMeApplication.getContext());
			}
		}
	}
	
	/**
	 * Disables the hang button so repeat taps are ignored until onResume enables it again. It
	 * cancels the ticker before writing call_end, because a running ticker would overwrite that
	 * text on its next one-second tick.
	 */
	private void endCalling() {
		endCall.setEnabled(false);
		if (mTimerTaskInCall != null) {
			mTimerInCall.cancel();
			mTimerInCall.purge();
			mTimerTaskInCall.cancel();
			mTimerTaskInCall = null;
		}

		if (audioTimerTask != null) {
			audioTimerTask.cancel();
			audioTimerTask = null;
			audioTimer.cancel();
			audioTimer.purge();
		}
		getTvDuration().setText(R.string.call_end);
		hangUpCall();
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Reads the real speakerphone state from the AudioManager and flips it: on goes to the
	 * headset/earpiece route, off goes to the speaker. It does nothing until both the session and
	 * the speaker button layout exist.
	 */
	private void changeSpeakerState() {
		if (mAVSession != null && speakerRelativeLayout != null) {
			if (LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
				getEngine().getLordedexMeMediaRoutingService().setHeadsetOn();
				mAVSession.setSpeakerphoneOn(false);
				getSpeakerImage().setBackgroundResource(R.drawable.speaker);
				speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
			} else {
				mAVSession.setSpeakerphoneOn(true);
				getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
				getSpeakerImage().setBackgroundResource(R.drawable.speaker_active);
				speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
			}
		}
	}

	/**
	 * Binds the screen to a call. A null id picks the first active session, and any other id looks
	 * that session up directly. mTvDuration is found before the null check, so a status line
	 * exists even when no session is found.
	 */
	private void handleSipEventInCall(String callIdStr, View view) {
		if (callIdStr == null) {
			mAVSession = LordedexMeAVSession.getSession(new LordedexMePredicate<LordedexMeAVSession>() {
				@Override
				public boolean apply(LordedexMeAVSession e) {
					return e != null && e.isActive();
				}
			});
		} else {
			mAVSession = LordedexMeAVSession.getSession(callIdStr);
		}

		LordedexMeLog.i(TAG, "!!!!!handleSipEventInCall avSession =" + mAVSession);
		mTvDuration = (TextView) view.findViewById(R.id.view_call_trying_textView_info);
		if (mAVSession == null) {
			return;
		}

		boolean isContactName = false;
		number = mAVSession.getDialNumber();
		channelJid = mAVSession.getChannelJid();
		contact = getContactService().getContactByNumber(number);
		displayNumberView.setText(number);
		// The default label is the dial number in E.164 form without the plus, using the zip code.
		// Push calls from unknown contacts use the pushed name if it is non-empty, otherwise the
		// pushed number.
		String contactNumber = LordedexMeEngineUtils.getE164WithoutPlus(mAVSession.getDialNumber(), LordedexMeEngineUtils.getZipCode(), true);
		if (contact == null) {
			if (mAVSession.isFromPush()) {
				// isContactName keeps the number row visible below, so a name from a push still
				// shows the number under it.
				if (mAVSession.getContactName().length() != 0) {
					contactNumber = mAVSession.getContactName();
					isContactName = true;
				} else {
					contactNumber = mAVSession.getContactNumber();
				}
			} else {
				// This hide can be undone below. If callPhoto reports no image, the number row is
				// made visible again.
				displayNumberView.setVisibility(View.GONE);
			}
		}

		bgLayer = view.findViewById(R.id.bg_layer_view);
		boolean isHaveImage = true;
		// Channel calls disable the message button, dimmed to alpha 125, show the session's
		// contact name and load the channel photo. isHaveImage stays true, so the number row is
		// hidden unless isContactName is set.
		if (channelJid != null) {
			callingMessage.setEnabled(false);
			message.getBackground().setAlpha(125);
			number = mAVSession.getContactName();
			displayNameView.setText(number);
			callPhotoForChannel(channelJid, avatar);
		} else {
			callingMessage.setEnabled(true);
			message.getBackground().setAlpha(250);
			isHaveImage = callPhoto(contact, avatar, callingScreenBg, bgLayer, displayNameView, contactNumber,
					R.drawable.default_contact_avatar);
		}
		// Posted so that it runs after layout, when the name view's width is known. isAdded guards
		// against the fragment being detached by then.
		displayNameView.post(new Runnable() {
			@Override
			public void run() {
				if(isAdded()) {
					setFontSizeByWidth(displayNameView, displayNameView.getTextSize());
				}
			}
		});

		// The number row shows when there is no photo or when the shown name came from a push. For
		// example, an unknown non-push caller with no photo makes callPhoto return false, so the
		// row hidden above becomes visible again.
		if (isHaveImage && !isContactName) {
			displayNumberView.setVisibility(View.GONE);
		} else {
			displayNumberView.setVisibility(View.VISIBLE);
		}

		// If audio has not arrived yet, a one-shot 1500 ms timer shows "answering" and the ticker
		// waits for the AUDIO event. Otherwise the ticker starts now.
		if (!mAVSession.isAudioEventReceived()) {
			audioTimer = new LordedexMeTimer("Audio Waiting Timer");
			audioTimerTask = getAudioTimerTask();
			audioTimer.schedule(audioTimerTask, 1500);
		} else {
			runInCallTimer();
		}
	}

	/**
	 * Starts the one-second duration ticker with no initial delay. If a ticker already runs, or
	 * the session is missing or not connected, it only shows "connecting". The task runs on the
	 * timer thread and posts every view change through runOnUiThread.
	 */
	private void runInCallTimer() {
		if (mTimerTaskInCall != null || mAVSession == null || !mAVSession.isConnected()) {
			getTvDuration().setText(R.string.connecting);
			return;
		}

		mTimerInCall = new LordedexMeTimer("Timer In Call");
		mTimerTaskInCall = new TimerTask() {
			@Override
			public void run() {
				final Activity activity = getActivity();
				if (activity == null) {
					return;
				}

				if (mAVSession == null) {
					return;
				}
				String txt;
				// A local hold shows a different message when the remote side is also holding.
				// During a GSM call the mute, hold and speaker controls are disabled, and they are
				// enabled again once it ends.
				if (mAVSession != null && mAVSession.isLocalHeld()) {
					final boolean isHoldAndReverHold = mAVSession.isRemoteHeld();
					txt = isHoldAndReverHold ? ScreenInCall.this.getString(R.string.is_on_anoter_call_hold) : ScreenInCall.this
							.getString(R.string.call_on_hold);
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (getEngine().getLordedexMeMediaRoutingService().isInGSMCall()) {
								if (!isAudioButtonsDisabled) {
									disableAudioWhileCall();
								}
							} else {
								if (isAudioButtonsDisabled) {
									enableAudioWhileCall();
								}
								if (videoCallLayout != null && isVideoEnable) {
									videoCallLayout.setEnabled(false);
									videoCall.getBackground().setAlpha(75);
								}
							}
						}
					});
				} else if (mAVSession.isRemoteHeld()) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (videoCallLayout != null && isVideoEnable) {
								videoCallLayout.setEnabled(false);
								videoCall.getBackground().setAlpha(alpha);
							}
						}
					});
					txt = ScreenInCall.this.getString(R.string.is_on_anoter_call_hold);
				} else if (getTvDuration() != null) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (videoCallLayout != null && isVideoEnable) {
								videoCallLayout.setEnabled(true);
								videoCall.getBackground().setAlpha(250);
							}
							if (isAudioButtonsDisabled) {
								enableAudioWhileCall();
							}
						}
					});
					// Elapsed time is the monotonic clock minus the session start, shown as
					// HH:MM:SS. For example, 3,725,000 ms gives 1 hour, 62 − 60 = 2 minutes and
					// 3725 − 3720 = 5 seconds, so "01:02:05".
					updatedTime = SystemClock.elapsedRealtime() - mAVSession.getStartRelativeTime();
					txt = String.format(
							"%02d:%02d:%02d",
							TimeUnit.MILLISECONDS.toHours(updatedTime),
							TimeUnit.MILLISECONDS.toMinutes(updatedTime)
									- TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),
							TimeUnit.MILLISECONDS.toSeconds(updatedTime)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
				} else {
					txt = "";
				}
				final String finalTxt = txt;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getTvDuration().setText(finalTxt);
					}
				});
			}

		};
		mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
	}

	/**
	 * Same fallback as getSpeakerImage: it looks the view up again from view, and returns a
	 * detached TextView rather than null.
	 */
	private TextView getTvDuration() {
		if (mTvDuration != null) {
			return mTvDuration;

		} else {

			if (view != null) {
				mTvDuration = ((TextView) view.findViewById(R.id.view_call_trying_textView_info));
				if (mTvDuration != null) {
					return mTvDuration;
				} else {
					return new TextView(LordedexMeApplication.getContext());
				}
			} else {
				return new TextView(LordedexMeApplication.getContext());
			}
		}
	}

	/**
	 * Builds the one-shot task that closes the route picker. It clears mTimerTaskSpeakerLayout on
	 * the UI thread, so the next open can schedule a fresh hide, and it does nothing once the
	 * fragment has no activity.
	 */
	private TimerTask speakerLayoutHideTask() {
		return new TimerTask() {
			@Override
			public void run() {
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						speakerLayout.setVisibility(View.GONE);
						mTimerTaskSpeakerLayout = null;
					}
				});
			}
		};
	}

	/**
	 * Dims and disables mute, hold, the picker and video while a GSM call is active, and records
	 * that in isAudioButtonsDisabled.
	 */
	private void disableAudioWhileCall() {
		if (videoCallLayout != null && isVideoEnable) {
			videoCallLayout.setEnabled(false);
			videoCall.getBackground().setAlpha(alpha);
		}
		speakerLayout.setEnabled(false);
		callMuteLayout.setEnabled(false);
		callHoldLayout.setEnabled(false);
		getSpeakerImage().getBackground().setAlpha(alpha);
		callMute.getBackground().setAlpha(alpha);
		callHold.getBackground().setAlpha(alpha);
		isAudioButtonsDisabled =  true;
	}

	/**
	 * Reverses disableAudioWhileCall, restoring alpha 250 and clearing the flag.
	 */
	private void enableAudioWhileCall() {
		if (videoCallLayout != null && isVideoEnable) {
			videoCallLayout.setEnabled(true);
			videoCall.getBackground().setAlpha(250);
		}
		speakerLayout.setEnabled(true);
		callMuteLayout.setEnabled(true);
		callHoldLayout.setEnabled(true);
		getSpeakerImage().getBackground().setAlpha(250);
		callMute.getBackground().setAlpha(250);
		callHold.getBackground().setAlpha(250);
		isAudioButtonsDisabled = false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Removes the headset-change observer that onCreateView added.
	 */
	@Override
	public void onDestroyView() {
		NotificationCenter.INSTANCE.removeObserver(this, NotificationType.ACTION_HEADSET_AUDIO_STATE_CHANGED);
		super.onDestroyView();
	}

	/**
	 * Called from onDestroy. If the speakerphone is on, it resets the speaker icon and the
	 * speakerOn flag, and closes the inline keypad if it is showing.
	 */
	private void refreshView() {
		if (mAVSession != null) {
			if (LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
				getSpeakerImage().setBackgroundResource(R.drawable.speaker);
				if(speakerRelativeLayout != null) {
					speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
				}
				speakerOn = false;
			}
			if (view_incallvideo_dtmf_keypad != null && view_incallvideo_dtmf_keypad.isShown()) {
				view_incallvideo_dtmf_keypad.setVisibility(View.GONE);
				oppenKeypad.setVisibility(View.GONE);
				linearEndCall.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Shared by the main hang button and the keypad bottom sheet.
	 */
	private View.OnClickListener endCallListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			endCalling();
		}
	};

	/**
	 * Switches to video only after the camera and record-audio permission check passes. It sets
	 * the activity arguments for local video and call screen state 3, then asks the host activity,
	 * which is cast to ShowVideoCallProcessor, to show the video call.
	 */
	private View.OnClickListener videoCallLayoutClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			boolean ret = LordedexPermissionUtils.hasPermission(Engine.getInstance().getCurrentActivity(),
					LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CAMERA_RECORD_AUDIO, true, null);
			if (!ret) {
				return;
			}
			getActivityArgs().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, true);
			getActivityArgs().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 3);
			Log.d("VIDEO_CALL_STATE", "state__8: 3");
			LordedexMeLog.i(TAG,"ScreenInCall videoCall Button clicked");
			((ShowVideoCallProcessor)getActivity()).processVideoCall("true","");
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.TURN_VIDEO_ON_DURING_CALL);
		}
	
	};

	/**
	 * Shows the hold state again, points the volume keys at the voice-call stream, and re-enables
	 * the hang button that endCalling disabled. The headphone observer added here is removed in
	 * onStop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LordedexMeLog.i(TAG, "!!!!!onResume" + mAVSession);
		if (mAVSession != null && mAVSession.isLocalHeld()) {
			callHold.setBackgroundResource(R.drawable.hold_active);
			callHoldLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
		}
		getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		endCall.setEnabled(true);

		// Pairs with the unregister at the end of onDestroy.
		LordedexMeApplication.getAudioManager().registerMediaButtonEventReceiver(mReceiverComponent);
		NotificationCenter.INSTANCE.addObserver(this, NotificationType.ACTION_HEADPHONE_RECEIVE, o -> {
			Intent intent = null;
			if (o instanceof Intent) {
				intent = (Intent) o;
			}
			if (intent == null) {
				return Unit.INSTANCE;
			}
			intent.getAction();
			return Unit.INSTANCE;
		});
	}
	
	@Override
	public void onStop() {
		NotificationCenter.INSTANCE.removeObserver(this, NotificationType.ACTION_HEADPHONE_RECEIVE);
		super.onStop();
	}

	/**
	 * Cleanup order: restore the route visuals, stop the ticker timer, stop the blank-packet
	 * timer, resume in-app audio if the activity still exists, then drop the observers and the
	 * media-button receiver.
	 */
	@Override
	public void onDestroy() {
		LordedexMeLog.i(TAG, "ScreenInCall onDestroy()");
		super.onDestroy();
		refreshView();
		if (mTimerInCall != null) {
			mTimerInCall.cancel();
			LordedexMeLog.i(TAG, "ScreenInCall mTimerInCall.cancel()");
		}
		cancelBlankPacket();
		if (getActivity() != null) {
			try {
				if (AudioPlayerPresenter.getInstance() != null) {
					AudioPlayerPresenter.getInstance().playIfWasPlaying();
				}
			} catch (NoClassDefFoundError ncdfe) {
				LordedexMeLog.e(TAG, ncdfe.getMessage());
			} catch (Exception e) {
				LordedexMeLog.e(TAG, e.getMessage());
			} catch (ExceptionInInitializerError e){
				LordedexMeLog.e(TAG, e.getMessage());
			}
		}
		NotificationCenter.INSTANCE.removeObserver(this, NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE);
		NotificationCenter.INSTANCE.removeObserver(this, NotificationType.ACTION_HEADPHONE_RECEIVE);
		LordedexMeApplication.getAudioManager().unregisterMediaButtonEventReceiver(mReceiverComponent);
	}

	private void cancelBlankPacket() {
		mTimerBlankPacket.cancel();
	}

	/**
	 * Toggles hold. The UI is updated before the session call, and mute is disabled while held, so
	 * mute cannot be changed during a hold.
	 */
	private void startStopHold() {
		if (mAVSession != null) {
			if (mAVSession.isLocalHeld()) {
				callHold.setBackgroundResource(R.drawable.hold);
				callHoldLayout.setBackgroundResource(R.drawable.in_call_button_unselected);
				callMuteLayout.setEnabled(true);
				collOnHold = false;
				mAVSession.resumeCall();
			} else {
				callHold.setBackgroundResource(R.drawable.hold_active);
				callHoldLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
				callMuteLayout.setEnabled(false);
				collOnHold = true;
				mAVSession.holdCall();
			}
		}
	}

	/**
	 * Toggles the session's mute flag and swaps the button visuals to match. Without a session it
	 * does nothing.
	 */
	private void startStopMute(ImageView imageView) {
		if (mAVSession != null) {
			if (mAVSession.isOnMute()) {
				mAVSession.setOnMute(false);
				imageView.setBackgroundResource(R.drawable.mute);
				callMuteLayout.setBackgroundResource(R.drawable.in_call_button_unselected);
			} else {
				mAVSession.setOnMute(true);
				imageView.setBackgroundResource(R.drawable.mute_active);
				callMuteLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
			}
		}
	}

	/**
	 * Dispatches call events from the engine to timers and visuals; unlisted event types are
	 * ignored.
	 */
	@Override
	public void processUIEvent(LordedexMeUIEventArgs args) {
		switch (args.getEventType()) {

		case CONNECTED:
			handleSipEventInCall(args.getSessionId(), view);
			break;
		// Both ending states stop the ticker and the audio-wait timer, show call_end and return
		// the AudioManager to MODE_NORMAL.
		case TERMWAIT:
		case TERMINATED:

			if (videoCallLayout != null && isVideoEnable) {
				videoCallLayout.setEnabled(false);
			}
			LordedexMeLog.i(TAG, "!!!!!ScreenInCall Terminated callid=" + args.getSessionId());
			if (mTimerTaskInCall != null) {
				mTimerInCall.cancel();
				mTimerInCall.purge();
				mTimerTaskInCall.cancel();
				mTimerTaskInCall = null;
			}
			if (audioTimerTask != null) {
				audioTimerTask.cancel();
				audioTimerTask = null;
				audioTimer.cancel();
				audioTimer.purge();
			}
			getTvDuration().setText(R.string.call_end);
			LordedexMeApplication.getAudioManager().setMode(AudioManager.MODE_NORMAL);
			break;
		// With no session left, the call is closed. If the session is still locally held, mute and
		// the picker are enabled again. If remote video is on, the host activity is asked to show
		// video.
		case LOCAL_RESUME_OK:
			if (mAVSession == null) {
				LordedexMeLog.i("HANG_UP_CALL_L", " LOCAL_RESUME_OK  ___  "); 
				closeCall();	
			}
			if (mAVSession != null && mAVSession.isLocalHeld()) {
				callHold.setBackgroundResource(R.drawable.hold_active);
				callHoldLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
				collOnHold = false;
				callMuteLayout.setEnabled(true);
				speakerLayout.setEnabled(true);
			}
			if(mAVSession != null && mAVSession.isRemoteVideoOn()){
				if(getActivity()!=null) {
					((ShowVideoCallProcessor)getActivity()).processVideoCall("true","");
				}
			}
			break;

		// Brings the call screen forward only when the app is in the background.
		case REMOTE_RESUME:
			if (LordedexMeApplication.isAppInBackground()) {
				getScreenService().showCallScreen();
			}
			break;
		// Acts only while the audio-wait task is pending. It cancels that wait and starts the
		// duration ticker, so a repeated AUDIO event after cleanup does nothing.
		case AUDIO:
			if (audioTimerTask != null) {
				audioTimerTask.cancel();
				audioTimerTask = null;
				audioTimer.cancel();
				audioTimer.purge();
				runInCallTimer();
			}
			break;
		// Same cleanup as termination, but shows call_failed and leaves the audio mode unchanged.
		case NO_AUDIO:
			LordedexMeLog.i(TAG, "PING-PONG processUIEvent NO_AUDIO");
			if (mTimerTaskInCall != null) {
				mTimerInCall.cancel();
				mTimerInCall.purge();
				mTimerTaskInCall.cancel();
				mTimerTaskInCall = null;
			}
			if (audioTimerTask != null) {
				audioTimerTask.cancel();
				audioTimerTask = null;
				audioTimer.cancel();
				audioTimer.purge();
			}
			getTvDuration().setText(R.string.call_failed);
			break;
		// Same cleanup and call_failed text as NO_AUDIO.
		case CLOSE_ANSWERING_INCOMING:
			LordedexMeLog.i(TAG, "PING-PONG processUIEvent CLOSE_ANSWERING_INCOMING");
			if (mTimerTaskInCall != null) {
				mTimerInCall.cancel();
				mTimerInCall.purge();
				mTimerTaskInCall.cancel();
				mTimerTaskInCall = null;
			}
			if (audioTimerTask != null) {
				audioTimerTask.cancel();
				audioTimerTask = null;
				audioTimer.cancel();
				audioTimer.purge();
			}
			getTvDuration().setText(R.string.call_failed);
			break;

		default:
			break;
		}
	}

	/**
	 * One-shot task that checks again at fire time whether audio has arrived. It writes
	 * "answering" only if audio is still missing and the fragment still has an activity.
	 */
	private TimerTask getAudioTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (mAVSession != null && !mAVSession.isAudioEventReceived()) {
					if (getActivity() != null) {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								getTvDuration().setText(R.string.answering);
							}
						});
					}
				}
			}
		};
	}

	@Override
	public void updateStatistic(int controllersRTTKBYTES, int postOutPkt, double outPkt2, double uRTT, double db,
			int cntCskTxRetrans, int cntCskRxCsack) {
	}

	/**
	 * Marks Bluetooth audio as gone and redraws the speaker button as active or inactive to match
	 * the speakerphone route. If the picker is open, the Bluetooth icon is dimmed there too.
	 */
	@Override
	public void onScoAudioDisconnected() {
		bluetoothAudioAvailable = false;
		if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesBySpeakerPhone()) {
			getSpeakerImage().setBackgroundResource(R.drawable.speaker_active);
			speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
		} else {
			getSpeakerImage().setBackgroundResource(R.drawable.speaker);
			speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
		}
		if(speakerLayout.isShown()) {
			bluetoothImage.getBackground().setAlpha(alpha);
		}
	}

	/**
	 * Only sets the flag; the Bluetooth icon is switched by audioRoutedToBluetooth.
	 */
	@Override
	public void onScoAudioConnected() {
		bluetoothAudioAvailable = true;
	}

	/**
	 * The speaker button switches to the phone icon only while audio is on the headset route. The
	 * picker's icon changes only if the picker is open.
	 */
	@Override
	public void onHeadsetDisconnected() {
		headSetAvailable = false;
		if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
			getSpeakerImage().setBackgroundResource(R.drawable.phone_select);
		}
		if(speakerLayout.isShown()) {
			headsetImage.setBackgroundResource(R.drawable.phone);
		}
	}

	/**
	 * Mirror of onHeadsetDisconnected, switching to the headset icons.
	 */
	@Override
	public void onHeadsetConnected() {
		headSetAvailable = true;
		if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
			getSpeakerImage().setBackgroundResource(R.drawable.headset_select);
		}
		if(speakerLayout.isShown()) {
			headsetImage.setBackgroundResource(R.drawable.headset);
		}
	}

	@Override
	public void onBluetoothHeadsetConnected() {
	}

	@Override
	public void onBluetoothHeadsetDisconnected() {
	}

	/**
	 * Called by the routing observable when audio moves to Bluetooth.
	 */
	@Override
	public void audioRoutedToBluetooth() {
		getSpeakerImage().setBackgroundResource(R.drawable.bluetooth_select);
	}
	
	@Override
	public void audioRoutedToSpeakerPhone() {
	}

	@Override
	public void audioRoutedToHeadset() {
	}
	
	/**
	 * Registers for the routing, headset and Bluetooth callbacks and seeds both availability
	 * flags. This runs before onCreateView, which relies on the flags.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().addBluetoothListener(this);
		getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().addHeadsetListener(this);
		getEngine().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().addMediaRoutingListener(this);
		bluetoothAudioAvailable = getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().isBluetoothAudioConnected();
		headSetAvailable = getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().isHeadsetConnected();
	}

	/**
	 * Undoes onAttach. If the message button minimized the call, HomeActivity is told to show its
	 * return-to-call control first.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (isMinimize) {
			isMinimize = false;
			if (HomeActivity.getInstance() != null) {
				HomeActivity.getInstance().returnToCallSetVisibility();
			}
		}
		getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().removeBluetoothListener(this);
		getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().removeHeadsetListener(this);
		getEngine().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().removeMediaRoutingListener(this);
		LordedexMeLog.i(TAG, "!!!!!Detach");
	}

	private ComponentName mReceiverComponent;
	/**
	 * The label text is posted to the UI thread. The count is stored under BC_COUNT, so the next
	 * onCreateView starts from it. Bitrates are shown divided by 1000, so 32000 shows as 32.
	 */
	@Override
	public void updateBCStatistic(final int boundleCount, final int encBitrate,
			final int decBitrate) {
		LordedexMeLog.i("statisticsBCHandler", "ScreenInCall");
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BCtextView.setText(String.format("bc: %d, %d, %d", boundleCount ,encBitrate / 1000 ,decBitrate / 1000));
				}
			});
		}
		getConfigurationService().putInt("BC_COUNT", boundleCount);
	}

	/**
	 * Redraws the caller photo and name for the current session using the same label rules as
	 * handleSipEventInCall. It skips the channel path and the number-row visibility, and does
	 * nothing when the fragment is not added or there is no session.
	 */
	public void showCallInfo() {
		if (isAdded() && getActivity() != null) {
			LordedexMeAVSession session = getCurrentAvSession();
			if (session == null) {
				return;
			}
			String number = session.getDialNumber();
			LordedexMeContact contact = getContactService().getContactByNumber(number);

			String contactNumber = LordedexMeEngineUtils.getE164WithoutPlus(session.getDialNumber(), LordedexMeEngineUtils.getZipCode(), true);
			if (contact == null) {
				if (session.isFromPush()) {
					if (session.getContactName().length() != 0) {
						contactNumber = session.getContactName();
					} else {
						contactNumber = session.getContactNumber();
					}
				}
			}
			callPhoto(contact, avatar, callingScreenBg, bgLayer, displayNameView, contactNumber, R.drawable.default_contact_avatar);
		}
	}
}
