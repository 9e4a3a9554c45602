/*
 * Runs the outgoing-call screen: it shows who is being called and the call's progress, and lets
 * the user hang up or pick the audio route (earpiece or headset, Bluetooth, speakerphone). Call
 * progress arrives through processUIEvent, which updates the status text, disables controls once
 * the call ends, and may open a credit or invite dialog built from the last session it saw. Audio
 * route changes arrive through the Bluetooth, headset and routing listener callbacks, which are
 * registered in onAttach and removed in onDetach. Those callbacks share the two availability flags
 * and the speaker icons with the click handlers built in onCreateView. The flags are seeded in
 * onAttach, so they are already set when onCreateView reads them.
 */
package com.zalrebex.lordedex.screens.phone;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.ProximityBaseScreen;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeMediaRoutingListener;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSessionUI;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;

import java.util.TimerTask;

import kotlin.Unit;

public class ScreenOutgoingCall extends ProximityBaseScreen implements LordedexMeUIEventProcessor, LordedexMeBluetoothListener, LordedexMeHeadsetListener, LordedexMeMediaRoutingListener {
    protected static final String TAG = ScreenOutgoingCall.class.getCanonicalName();
    /**
     * Timer that hides the audio-route popup after 5000 ms. It is non-null only while a hide is
     * pending, so every path that hides the popup early cancels it and sets it back to null.
     */
    private LordedexMeTimer mTimerTaskSpeakerLayout = null;
    private String number;
    private String channelJid;
    AlertDialog alertDialog;
    private ImageView endCall;
    Intent newIntent;
    /**
     * Set by the RINGING event; showCallInfo then shows "ringing" instead of "calling" when the
     * screen resumes.
     */
    private boolean isRingin = false;
    private ImageView speaker;
    private TextView displayNameView;
    private TextView displayNumberView;
    private TextView callInfo;
    private ImageView avatar;
    private Drawable defaultAvatar;

    private LordedexMeContact contact;
    private RelativeLayout optionsLayout;
    private ImageView headsetImage;
    private ImageView callingScreenBg;
    private View bgLayer;
    /**
     * Last non-null session delivered to processUIEvent, or one passed in through the setter.
     * showNotification and inviteDialog read the call type, channel and dial number from it after
     * the current session may be gone.
     */
    private LordedexMeAVSessionUI previousAvSession;
    private boolean isVideoCallEnable;
    private ImageView bluetoothImage;
    private ImageView speakerImage;
    private LinearLayout speakerLayout;

    private RelativeLayout speakerRelativeLayout;

    /**
     * True while Bluetooth SCO audio is connected. It picks which branch the speaker button takes
     * and which icons the routing callbacks show.
     */
    private boolean bluetoothAudioAvailable;
    private boolean headSetAvailable;
    /**
     * True when the name shown comes from a channel, or when callPhoto reports it; the raw number
     * line is then hidden.
     */
    private boolean isDefaultName;
    private float textSize = 0;

    public ScreenOutgoingCall() {
        setScreenId(TAG);
        setScreenType(BaseScreen.SCREEN_TYPE.OUTGOING_CALL);
        // Read once at construction; onCreateView uses it to choose between the layout with a
        // camera button and the one without.
        isVideoCallEnable = LordedexMeConstants.IS_VIDEO_ENABLED;
     }

    /**
     * Drawable alpha runs from 0 to 255, so 75 draws the secondary buttons at about 29% opacity.
     */
    private int alpha = 75;

    public void setPreviousAvSession(LordedexMeAVSessionUI previousAvSession) {
        this.previousAvSession = previousAvSession;
    }

    @Override
    public void onStop() {
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ACTION_HEADPHONE_RECEIVE);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here but not sent anywhere on this screen.
        newIntent = new Intent("com.zalrebex.lordedex.PROXIMITY_SENSOR_UNREGISTER");

        LordedexMeAVSession session = getCurrentAvSession();

        LordedexMeLog.i(TAG , "OnCreate session=!!!!!" + session);
  
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // Only the video layout has the camera button, so it is looked up and dimmed only in this
        // branch.
        if (isVideoCallEnable) {
            rootView = inflater.inflate(R.layout.screen_outgoing_call,
                    container, false);
            ImageView videoCamera = (ImageView) rootView.findViewById(R.id.video_phone_camera);
            videoCamera.getBackground().setAlpha(alpha);
        } else {
            rootView = inflater.inflate(R.layout.screen_outgoing_call_when_video_disabled,
                    container, false);
        }
        // Pauses any in-app audio playback while the call is placed; onDestroy resumes it.
        // Class-loading and initializer errors are caught along with exceptions, so a missing
        // player only produces a log entry and the screen still builds.
        try {
            if (AudioPlayerPresenter.getInstance() != null) {
                AudioPlayerPresenter.getInstance().pause();
            }
        } catch (NoClassDefFoundError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (ExceptionInInitializerError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
        optionsLayout = (RelativeLayout) rootView.findViewById(R.id.layout_options);
        endCall = (ImageView) rootView.findViewById(R.id.vie1w_call_trying_imageButton_hang);
        displayNameView = (TextView) rootView.findViewById(R.id.dial_display_name);
        displayNumberView = (TextView) rootView.findViewById(R.id.dial_display_number);
        speaker = (ImageView) rootView.findViewById(R.id.video_phone_speaker);
        avatar = (ImageView) rootView.findViewById(R.id.view_call_trying_imageView_avatar);
        defaultAvatar = getResources().getDrawable(R.drawable.default_contact_avatar);
        callInfo = (TextView) rootView.findViewById(R.id.view_call_trying_textView_info);
        headsetImage = (ImageView) rootView.findViewById(R.id.headset_image);
        callingScreenBg = (ImageView) rootView.findViewById(R.id.calling_screen_bg);
        bgLayer = rootView.findViewById(R.id.bg_layer_view);
        bluetoothImage = (ImageView) rootView.findViewById(R.id.bluetooth_image);
        speakerImage = (ImageView)rootView.findViewById(R.id.speaker_image);
        speakerLayout = (LinearLayout)rootView.findViewById(R.id.speaker_layout);
        speakerRelativeLayout = (RelativeLayout)rootView.findViewById(R.id.video_speaker_layout_id);
        UIUtils.setUITextDirection(displayNameView);

        ImageView callMessage = (ImageView) rootView.findViewById(R.id.video_phone_call_message);
        callMessage.getBackground().setAlpha(alpha);
        ImageView mute = (ImageView) rootView.findViewById(R.id.video_phone_mute);
        mute.getBackground().setAlpha(alpha);
        ImageView keypad = (ImageView) rootView.findViewById(R.id.video_phone_keypad);
        keypad.getBackground().setAlpha(alpha);
        ImageView hold = (ImageView) rootView.findViewById(R.id.video_phone_hold);
        hold.getBackground().setAlpha(alpha);
        // A Bluetooth device that is already connected takes the call audio as soon as the screen
        // is built.
        if(getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().isBluetoothConnected()){
            getEngine().getLordedexMeMediaRoutingService().setBluetoothOn();
        }
        // The flags come from onAttach. If both are true, the headset icon is applied second and
        // wins.
        if(bluetoothAudioAvailable){
            speaker.setBackgroundResource(R.drawable.bluetooth_select);
        }
        if(headSetAvailable){
            speaker.setBackgroundResource(R.drawable.headset_select);
        }
        endCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabling first blocks repeated taps while the hangup runs. The button comes
                // back only if hangUpCall reports failure, so the user can try again.
                endCall.setEnabled(false);
                callInfo.setText(R.string.call_end);
                if (!hangUpCall()) {
                    endCall.setEnabled(true);
                }
            }
        });

        headsetImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This popup entry stands for the wired headset when one is plugged in, and for
                // the earpiece otherwise. Both take the same route below: speakerphone off, then
                // setHeadsetOn.
                if(headSetAvailable){
                    speaker.setBackgroundResource(R.drawable.headset_select);
                } else {
                    speaker.setBackgroundResource(R.drawable.phone_select);
                }
                // Choosing a route closes the popup, so the pending auto-hide is cancelled.
                // Otherwise it would hide a popup that is opened again later.
                if(mTimerTaskSpeakerLayout != null){
                    mTimerTaskSpeakerLayout.cancel();
                    mTimerTaskSpeakerLayout = null;
                }
                speakerLayout.setVisibility(View.GONE);
                LordedexMeAVSession session = getCurrentAvSession();
                if (session != null) {
                    session.setSpeakerphoneOn(false);
                }
                getEngine().getLordedexMeMediaRoutingService().setHeadsetOn();
            }
        });
        bluetoothImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speakerphone is switched off on the session before Bluetooth is selected, so the
                // two routes are not both requested.
                LordedexMeAVSession session = getCurrentAvSession();
                if (session != null) {
                    session.setSpeakerphoneOn(false);
                }
                speaker.setBackgroundResource(R.drawable.bluetooth_select);
                getEngine().getLordedexMeMediaRoutingService().setBluetoothOn();
                if(mTimerTaskSpeakerLayout != null){
                    mTimerTaskSpeakerLayout.cancel();
                    mTimerTaskSpeakerLayout = null;
                }
                speakerLayout.setVisibility(View.GONE);
            }
        });

        speakerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The speaker option inside the popup turns speakerphone on and marks the speaker
                // button as selected.
                speaker.setBackgroundResource(R.drawable.speaker_active);
                speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
                LordedexMeAVSession session = getCurrentAvSession();
                if (session != null) {
                    session.setSpeakerphoneOn(true);
                }
                getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
                if(mTimerTaskSpeakerLayout != null){
                    mTimerTaskSpeakerLayout.cancel();
                    mTimerTaskSpeakerLayout = null;
                }
                speakerLayout.setVisibility(View.GONE);
            }
        });

        speakerRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With Bluetooth present, a tap opens or closes the route popup instead of
                // toggling the speaker. Opening it arms a 5-second auto-hide if none is pending,
                // and draws the Bluetooth option nearly opaque (alpha 250).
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
                            mTimerTaskSpeakerLayout.schedule(speakerLayoutHideTask(), 5000L);
                        }
                        bluetoothImage.getBackground().setAlpha(250);
                        if (headSetAvailable) {
                            headsetImage.setBackgroundResource(R.drawable.headset);
                        } else {
                            headsetImage.setBackgroundResource(R.drawable.phone);
                        }
                        speakerLayout.setVisibility(View.VISIBLE);
                    }
                } else if (headSetAvailable && !bluetoothAudioAvailable) {
                    if (speakerLayout.isShown()) {
                        if (mTimerTaskSpeakerLayout != null) {
                            mTimerTaskSpeakerLayout.cancel();
                            mTimerTaskSpeakerLayout = null;
                        }
                        speakerLayout.setVisibility(View.GONE);
                    } else {
                        if (mTimerTaskSpeakerLayout == null) {
                            mTimerTaskSpeakerLayout = new LordedexMeTimer("speaker layout hide");
                            mTimerTaskSpeakerLayout.schedule(speakerLayoutHideTask(), 5000L);
                        }
                        bluetoothImage.getBackground().setAlpha(alpha);
                        if (headSetAvailable) {
                            headsetImage.setBackgroundResource(R.drawable.headset);
                        } else {
                            headsetImage.setBackgroundResource(R.drawable.phone);
                        }
                        speakerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // With neither Bluetooth nor a headset, the only choice is earpiece versus
                    // speaker, so a tap toggles speakerphone directly.
                    changeSpeakerState();
                }
            }
        });

        return rootView;
    }


    /**
     * Builds the auto-hide task. It runs on the timer's thread, so it posts the view change to the
     * UI thread and returns early if the fragment has no activity any more.
     */
    private TimerTask speakerLayoutHideTask(){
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
                        // Clearing the field lets the next popup opening schedule a fresh timer.
                        mTimerTaskSpeakerLayout = null;
                    }
                });
            }
        };
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
           
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Fills the name, number, avatar and status line from the current session. It is called on
     * every resume, so it must tolerate the session being gone: then it shows "user busy" and
     * hands off to the proximity handling with true.
     */
    public void showCallInfo() {
        if (!isAdded() || getActivity() == null)
            return;
        LordedexMeAVSession session = getCurrentAvSession();
        if (session == null) {
            LordedexMeLog.i(TAG, "AVSESSION NULL!!!!!");
            if(getActivity() != null){
                callInfo.setText(getActivity().getText(R.string.user_busy));
            }
            processProximityEvent(true);
            return;
        }

        number = session.getDialNumber();
        channelJid = session.getChannelJid();
        String countryIso = LordedexMeEngineUtils.getZipCode();
        contact = getContactService().getContactByNumber(number);
        // Channel calls show the session's contact name and channel photo, and always count as a
        // named call. Direct calls show the dialed number. callPhoto gets the number in E.164 form
        // without the plus sign, formatted with the zip-code value as country, and its result
        // decides whether a name replaced the number.
        if(channelJid != null) {
                 number = session.getContactName();
                 displayNameView.setText(number);
                 isDefaultName = true;
                 callPhotoForChannel(channelJid, avatar);
        } else {
             displayNumberView.setText(number);
             String formatedNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, countryIso, true);
             isDefaultName = callPhoto(contact, avatar, callingScreenBg, bgLayer, displayNameView, formatedNumber, R.drawable.default_contact_avatar);
        }
            // Posted so the font is fitted only after the name view has been laid out and has a
            // width. The isAdded check skips it if the fragment has been removed in the meantime.
            displayNameView.post(new Runnable() {
            @Override
            public void run() {
                if(isAdded()) {
                    setFontSizeByWidth(displayNameView, displayNameView.getTextSize());
                }
            }
        });

        // Both branches hide the number line when a name is shown. They differ only in the status
        // text, which depends on whether RINGING has already arrived.
        if (!isRingin) {
            if(isDefaultName) {
                displayNumberView.setVisibility(View.GONE);
            }
            callInfo.setText(getText(R.string.calling));
        } else {
            if(isDefaultName) {
                displayNumberView.setVisibility(View.GONE);
            }
            callInfo.setText(getText(R.string.ringing_txt));
        }
    }

    /**
     * Shows a non-cancelable credit dialog. Cancel closes the dialog and ends the call only when
     * cls is non-null; cls is used for nothing else. The positive button ends the call and then
     * opens the credit purchase flow.
     */
    protected void noBalanceCallAlertOutgoingCall(int msgId, int titleId, final Class<?> cls) {
        if (getActivity() == null) {
            return;
        }
        alertDialog = AlertDialogUtils.getAlertDialog(getActivity()).create();
        alertDialog.setTitle(titleId);
        alertDialog.setCancelable(false);
        alertDialog.setMessage(getString(msgId));
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                if (cls != null) {
                    closeCall();
                }
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.learn_how), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeCall();
                buyCredite();
            }
        });

        alertDialog.show();
    }

    /**
     * Toggles between speakerphone and the headset or earpiece route. It reads the current state
     * from the system AudioManager rather than from a field, so it stays correct when the route
     * was changed elsewhere.
     */
    private void changeSpeakerState() {
        LordedexMeAVSession session = getCurrentAvSession();
        AudioManager audioManager = LordedexMeApplication.getAudioManager();
        if(audioManager.isSpeakerphoneOn()){
            speaker.setBackgroundResource(R.drawable.speaker);
            speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
            if(session != null){
                session.setSpeakerphoneOn(false);
            }
            getEngine().getLordedexMeMediaRoutingService().setHeadsetOn();
        } else {
            if(session != null){
                session.setSpeakerphoneOn(true);
            }
            getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
            speaker.setBackgroundResource(R.drawable.speaker_active);
            speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
        }
    }


    /**
     * Subscribes to headphone-button notifications for as long as the screen is visible; onStop
     * removes the subscription. A notification whose payload is an Intent hangs up exactly as the
     * end-call button does. Any other payload is ignored.
     */
    void initHeadsetReceiver() {
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.ACTION_HEADPHONE_RECEIVE, (data) -> {
            Intent intent = null;
            if (data instanceof Intent) {
                intent = (Intent) data;
            }
            if (intent == null) return Unit.INSTANCE;
            endCall.setEnabled(false);
            callInfo.setText(R.string.call_end);
            if (!hangUpCall()) {
                endCall.setEnabled(true);
            }
            return Unit.INSTANCE;
        });
    }

    /**
     * Picks the no-credit dialog. Internal calls get the call-out dialog when the one-shot
     * CALL_OUT_ACTION flag is set, and that flag is cleared here. Otherwise they get the plain
     * no-balance dialog. Non-internal calls get the invite dialog, and with no previous session
     * the no-balance dialog is used.
     */
    private void showNotification() {
        CallHelper.callVideo(false);
        if(previousAvSession != null) {
            if ((previousAvSession.getCallInfo() != null) && previousAvSession.getCallInfo().isInternal()) {
                if (getConfigurationService().getBoolean("CALL_OUT_ACTION", false)) {
                    getConfigurationService().putBoolean("CALL_OUT_ACTION", false);
                    noBalanceCallAlertOutgoingCall(R.string.call_out_text, R.string.call_out_add_credit, HomeActivity.class);
                } else {
                    noBalanceCallAlertOutgoingCall(R.string.not_balnce_in_call, R.string.titel_call_timeout, HomeActivity.class);
                }
            } else {
                inviteDialog(R.string.send_invitation);
            }
        } else {
            noBalanceCallAlertOutgoingCall(R.string.not_balnce_in_call, R.string.titel_call_timeout, HomeActivity.class);
        }
    }

    /**
     * Requires previousAvSession to be non-null; showNotification only calls this after checking
     * it. The SMS invite button is added only for non-channel calls, because it sends to the
     * session's dial number. Every button ends the call.
     */
    private void inviteDialog(int msgId) {
        alertDialog = AlertDialogUtils.getAlertDialog(getActivity()).create();
        alertDialog.setTitle(R.string.call_out_add_credit);
        alertDialog.setMessage(getString(msgId));
        alertDialog.setCancelable(false);
        if(previousAvSession.getChannelJid() == null) {
            alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.invite_btn), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    getCurrentAvSession();
                    inviteBySMS(getActivity(), previousAvSession.getDialNumber());
                    closeCall();
                }
            });
        }
        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.learn_how), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                closeCall();
                buyCredite();
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                alertDialog.cancel();
                closeCall();
            }
        });

        alertDialog.show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The observer is registered on each resume and removed in onStop. showCallInfo then
        // refreshes the display in case the session changed while the screen was hidden.
        initHeadsetReceiver();
        showCallInfo();
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.ACTION_HEADSET_AUDIO_STATE_CHANGED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a credit or invite dialog from outliving the screen.
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        try {
            if(AudioPlayerPresenter.getInstance() != null)
                AudioPlayerPresenter.getInstance().playIfWasPlaying();
        } catch (NoClassDefFoundError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (Exception e) {
            LordedexMeLog.e(TAG, e.getMessage());
        } catch (ExceptionInInitializerError e) {
            LordedexMeLog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void processUIEvent(LordedexMeUIEventArgs event) {
        // Only non-null sessions replace the stored one, so a later event without a session does
        // not erase what the credit dialogs need.
        LordedexMeAVSessionUI session = event.getAvsessionUi();
        if (session != null) {
            previousAvSession = session;
        }

        switch (event.getEventType()) {
            case RINGING:
                setCallInfoText(R.string.ringing_txt);
                isRingin = true;
                break;
            // A close-call result is reported as a failed call, and the route and hangup controls
            // are disabled.
            case CLOSE_CALL_RESULT: {
                LordedexMeLog.i(TAG, "!!!!!TERMINATED");
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent TERMINATED");
                setCallInfoText(R.string.call_failed);
                setImagesToTerminatedState();
            }
            break;
            case TERMWAIT:
            // A normal end also resets the system audio mode to MODE_NORMAL; the unavailable and
            // timeout cases below do not.
            case TERMINATED: {
                LordedexMeLog.i(TAG, "!!!!!TERMINATED");
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent TERMINATED");
                setImagesToTerminatedState();
                setCallInfoText(R.string.call_end);
                LordedexMeApplication.getAudioManager().setMode(AudioManager.MODE_NORMAL);
            }
            break;
            case NOCREDIT: {
                // With balance checks enabled the user gets a credit or invite dialog; otherwise
                // the calling activity is closed directly. Both paths first turn off the
                // video-call flag.
                if (LordedexMeConstants.IS_BALANCE_ENABLE) {
                    showNotification();
                } else {
                    CallHelper.callVideo(false);
                    closeCallingActivity();
                }
            }
            break;
            case CONNECTED: {
                // One analytics event is logged per connection, chosen in priority order. A stored
                // video-call preference wins over the call-out flag, and the plain outgoing event
                // is the fallback.
                boolean isVideo = LordedexMeMainApplication.getContext().getSharedPreferences(LordedexMeConstants.CAll_VIDEO_ACTION, 0).getBoolean(LordedexMeConstants.CAll_VIDEO, false);
                boolean isCreditCall = getConfigurationService().getBoolean("CALL_OUT_ACTION", false);
                if(isVideo) {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.SUCCESS_VIDEO_CALL);
                } else if(isCreditCall) {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.SUCCESS_LORDEDEX_OUT_CALL);
                } else {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.SUCCESS_OUTGOING_CALL);
                }
            }
            break;
            case INFO: {
                LordedexMeLog.i(TAG, "INFO");
            }
            break;
            // A timeout is handled the same way as an unavailable callee: the status shows call
            // ended and the controls are disabled.
            case REQUEST_TIME_OUT:
            case UNAVAILABLE: {
                LordedexMeLog.i(TAG, "UNAVAILABLE");
                setCallInfoText(R.string.call_end);
                setImagesToTerminatedState();

            }
            break;
            // An incoming call only clears the video-call flag; event types without a case here
            // are ignored.
            case INCOMING: {
                CallHelper.callVideo(false);
                break;
            }
        }
    }

    /**
     * Events can arrive before onCreateView has bound callInfo. The view is then looked up from
     * the fragment's root, and the text is skipped if there is still no view.
     */
    private void setCallInfoText(int resId) {
        if (callInfo == null) {
            try {
                if (getView() != null) {
                    callInfo = (TextView) getView().findViewById(R.id.view_call_trying_textView_info);
                }
            } catch (Exception e) {
                LordedexMeLog.e(TAG, e.getMessage());
            }
        }

        if (callInfo != null) {
            callInfo.setText(resId);
        }
    }

    public boolean isRingin() {
        return isRingin;
    }

    /**
     * Each control is null-checked because termination events may come before the views are bound
     * or after they are gone.
     */
    private void setImagesToTerminatedState(){
        if (endCall != null)
            endCall.setEnabled(false);
        if (speakerRelativeLayout != null)
            speakerRelativeLayout.setEnabled(false);
        if(headsetImage != null)
            headsetImage.setEnabled(false);
        if(bluetoothImage != null)
            bluetoothImage.setEnabled(false);
        if(speakerImage != null)
            speakerImage.setEnabled(false);
    }

    /**
     * Clears the Bluetooth flag and reads the headset flag from the current device state. With no
     * wired headset, the speaker button toggles speakerphone directly and the icon shows speaker
     * or earpiece.
     */
    @Override
    public void onScoAudioDisconnected() {
        bluetoothAudioAvailable = false;
        headSetAvailable = getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().isHeadsetConnected();
        if (getEngine().getLordedexMeMediaRoutingService().isAudioGoesBySpeakerPhone()) {
            speaker.setBackgroundResource(R.drawable.speaker_active);
            speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
        } else {
            speaker.setBackgroundResource(R.drawable.speaker);
            speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
        }
        // The popup is visible, so its Bluetooth option is dimmed to the same alpha used when
        // Bluetooth audio is unavailable.
        if (speakerLayout.isShown()) {
            bluetoothImage.getBackground().setAlpha(alpha);
        }
    }

    @Override
    public void onScoAudioConnected() {
        // The speaker button now shows Bluetooth as the active route, and its background returns
        // to the unselected look, since speakerphone is not in use.
        bluetoothAudioAvailable = true;
        speaker.setBackgroundResource(R.drawable.bluetooth_select);
        speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
    }

    @Override
    public void onHeadsetDisconnected() {
        headSetAvailable = false;
        // The speaker icon changes only when audio is currently on the headset route; it then
        // falls back to the earpiece icon. The popup's entry is updated only if the popup is
        // showing.
        if (getEngine().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
            speaker.setBackgroundResource(R.drawable.phone_select);
        }
        if (speakerLayout.isShown()) {
            headsetImage.setBackgroundResource(R.drawable.phone);
        }
    }

    @Override
    public void onHeadsetConnected() {
        headSetAvailable = true;
        // Like the disconnect case, the button icon changes only when audio already goes by the
        // headset route.
        if (getEngine().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
            speaker.setBackgroundResource(R.drawable.headset_select);
        }
        if (speakerLayout.isShown()) {
            headsetImage.setBackgroundResource(R.drawable.headset);
        }
    }

    @Override
    public void onBluetoothHeadsetConnected() {
      
    }

    @Override
    public void onBluetoothHeadsetDisconnected() {

    }

    @Override
    public void audioRoutedToBluetooth() {
      // Bluetooth routing leaves the popup's wired entry showing the earpiece when no headset is
      // plugged in.
      speaker.setBackgroundResource(R.drawable.bluetooth_select);
      if(!headSetAvailable) {
          headsetImage.setBackgroundResource(R.drawable.phone);
      }
    }

    @Override
    public void audioRoutedToHeadset() {
      // The icon for the headset route depends on the flags. With Bluetooth present it shows
      // either the headset or the earpiece as selected. Without Bluetooth there is no popup, so
      // the plain speaker icon marks speakerphone as off.
      if(bluetoothAudioAvailable && headSetAvailable) {
          speaker.setBackgroundResource(R.drawable.headset_select);
          speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
      } else if(bluetoothAudioAvailable && !headSetAvailable) {
          speaker.setBackgroundResource(R.drawable.phone_select);
          speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
      } else {
          speaker.setBackgroundResource(R.drawable.speaker);
          speakerRelativeLayout.setBackgroundResource(R.drawable.speaker_layout_bg);
      }

    }

    @Override
    public void audioRoutedToSpeakerPhone() {
        speaker.setBackgroundResource(R.drawable.speaker_active);
      speakerRelativeLayout.setBackgroundResource(R.drawable.holde_layout_bg_selected);
    }

    @Override
    public void onAttach(Activity activity) {
      super.onAttach(activity);
        // Listeners are added here rather than in onCreateView, so route changes are tracked for
        // the fragment's whole attachment. The flags are seeded now because onCreateView, which
        // runs later, reads them to pick its initial icon.
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().addBluetoothListener(this);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().addHeadsetListener(this);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().addMediaRoutingListener(this);
        bluetoothAudioAvailable = getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().isBluetoothAudioConnected();
        headSetAvailable = getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().isHeadsetConnected();
    }

  @Override
  public void onDetach() {
    super.onDetach();
      // Mirrors onAttach: all three listeners are removed so the routing service no longer calls
      // into a detached fragment.
      getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().removeBluetoothListener(this);
      getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().removeHeadsetListener(this);
      getEngine().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().removeMediaRoutingListener(this);
    LordedexMeLog.e(TAG, "!!!!!onDetach!!!");
  }


}
