/*
 * Runs the in-call screen of a video call as a fragment: it shows the local camera preview and the
 * remote video renderer of the current AV session, a call timer, mute, camera and audio-route
 * controls, and an embedded chat fragment that slides up from the bottom. onCreateView inflates
 * the layout, reads the stored screen size, computes the chat panel height and wires the click and
 * touch listeners; onAttach and onDetach add and remove the audio-route listeners, the show-chat
 * broadcast receiver and the matching notification observer. Engine events arrive through
 * processUIEvent, processVideoCall and the audio-route callbacks and drive shared fields: the
 * in-call and audio-wait timers, the auto-hide timer for the overlay controls, and the chatShown
 * and static chatFragmentIsVisible flags. With the chat closed, rotate() gives the local preview
 * the full screen or a draggable thumbnail; with it open, scaleVideoInSwipe() puts local and
 * remote video side by side in a strip screenWidth/2 high.
 */
package com.zalrebex.lordedex.screens.phone;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.extended.SoftKeyboardHandledLinearLayout;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.screens.phone.event.ShowInCallProcessor;
import com.zalrebex.lordedex.screens.phone.event.ShowVideoCallProcessor;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.screens.sms.TakePhotoActivity;
import com.zalrebex.lordedex.screens.sms.gallery.LordedexMeFileGalleryActivity;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.media.MyProxyVideoProducerPreview;
import com.zalrebex.pinngleme.core.media.NativeGLRenders;
import com.zalrebex.pinngleme.core.media.PreviewAvailable;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeHeadsetListener;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeMediaRoutingListener;
import com.zalrebex.pinngleme.core.media.video.NativeGL20RendererYUV;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConfigurationEntry;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper;
import com.zalrebex.pinngleme.core.wrapper.UpdateStatisticListener;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

/**
 * Implements the UI-event, video-call, statistics and three audio-route listener interfaces so the
 * engine and routing service can push call events, connection state and device changes straight
 * into this screen.
 */
public class ScreenVideoCall extends BaseScreen implements LordedexMeUIEventProcessor, ShowVideoCallProcessor, UpdateStatisticListener, LordedexMeBluetoothListener, LordedexMeHeadsetListener, LordedexMeMediaRoutingListener {

    /**
     * Serves both as the log tag and, through the constructor, as the screen id handed to the base
     * screen.
     */
    private static final String TAG = ScreenVideoCall.class.getCanonicalName();
    // Display rotation values, named by the camera rotation applied for them
    private static final int ORIENTATION_0 = 0;
    private static final int ORIENTATION_180 = 2;
    /**
     * Display.getRotation() returns 1 for a display turned 90 degrees and 3 for 270 degrees, so
     * onResume and onConfigurationChanged pass 270 to camRotation for value 1 and 90 for value 3.
     */
    private static final int ORIENTATION_270 = 1;
    private static final int ORIENTATION_90 = 3;
    private TextView callTiime;

    /**
     * One-shot timer created by noVideoEventHandler; the task it runs cancels it and clears this
     * field when it fires.
     */
    private LordedexMeTimer mVideoOffTimer;
    /**
     * Runs mTimerTaskInCall once a second; the task being non-null is what marks the in-call clock
     * as running, and timerInCall refuses to start a second one while it is set.
     */
    private LordedexMeTimer mTimerInCall;
    private TimerTask mTimerTaskInCall = null;
    private final SimpleDateFormat sDurationTimerFormat = new SimpleDateFormat("mm:ss");
    private LinearLayout endCall;
    private NativeGL20RendererYUV mViewRemoteVideoPreview;
    private LordedexMeAVSession mAVSession;
    /**
     * Child fragment added in onCreateView into the conversation list container; its messageInput
     * field is read directly when the chat opens, closes or receives a show request.
     */
    private ScreenChat screenChatFragment;
    private View dividerLine;
    /**
     * Bottom-aligned chat container whose height is animated and resized: chatFragmentMaxSize
     * while the chat is open, 0 once it has closed, less while the soft keyboard takes space.
     */
    private RelativeLayout dragView;

    private RelativeLayout mLayout;
    private long updatedTime;
    /**
     * Screen height and width come from stored configuration in onCreateView, not from the live
     * display, so every chat and split-video size below is derived from these two values and stays
     * fixed across rotations.
     */
    private int screenHeight;
    private int screenWidth;
    /**
     * Touch bookkeeping shared by the thumbnail drag listener and the chat swipe detector; both
     * paths write m_lastTouchY and m_prevY, so a chat swipe also changes the base offset the next
     * thumbnail drag starts from.
     */
    float m_dx;
    float m_dy;
    float m_lastTouchX;
    float m_lastTouchY;
    float m_posX;
    float m_posY;
    float m_prevX;
    float m_prevY;
    float m_imgXB;
    float m_imgYB;
    float m_imgXC;
    float m_imgYC;
    float finalHeight = 0.0F;
    /**
     * One-shot 1500 ms timer started when the session has not yet reported audio; audioTimerTask
     * stays non-null until an event or the end-call button cancels it, and that non-null test is
     * how the AUDIO event knows it still has to start the in-call clock.
     */
    private LordedexMeTimer audioTimer;
    private TimerTask audioTimerTask = null;
    private ImageView mickButton;
    private TextView txTextView;
    private TextView rxTextView;
    private TextView avTextView;
    private TextView bcCount;
    private MyProxyVideoProducerPreview mViewLocalVideoPreview;
    private FrameLayout frameLayout;
    private ImageView speakerImage;
    private FrameLayout remoteFrameLayout;
    private ImageView videoCallScreenUnderline;
    private RelativeLayout localVideoRelativeLayout;
    private ImageView toggleCamera;
    private FrameLayout poorConnectionLayout;
    private ImageView cameraSwitcher;
    private ImageView maximizeView;
    public static final int FLIP_VERTICAL = 1;
    public static final int FLIP_HORIZONTAL = 2;

    private ImageView chooseCamera;


    private SoftKeyboardHandledLinearLayout mView;

    private ImageView headsetImage;
    private RelativeLayout headsetLayout;
    private RelativeLayout bluetoothLayout;
    private ImageView bluetoothImage;
    private RelativeLayout speakerLayout;
    private RelativeLayout speakerOptions;
    /**
     * Seeded in onAttach from the headset and Bluetooth observables and then kept current by the
     * connect and disconnect callbacks; speakerState uses headSetAvailable to reject a headset
     * route when no headset is plugged in.
     */
    private boolean headSetAvailable;
    private boolean bluetoothAudioAvailable;
    private boolean isKeyboardShown;
    private String ownerJid;

    /**
     * Static flag set true when the view is created and whenever the chat is opened from the
     * send-message button, and cleared in onDetach.
     */
    public static boolean fromVideo = false;
    private LinearLayout tabLayout;
    /**
     * Static so it outlives this instance; true from the moment the chat panel finishes opening
     * until it closes or the fragment detaches, and every touch, timer and video-state handler
     * uses it to choose between the split layout and the full-screen layout.
     */
    public static boolean chatFragmentIsVisible = false;

    /**
     * Looks up the platform "status_bar_height" dimension by name; getIdentifier returns 0 when no
     * such resource exists, and the method then returns 0, so the chat height computation simply
     * subtracts nothing.
     */
    public int getStatusBarHeight() {
        Resources myResources = LordedexMeMainApplication.getContext().getResources();
        int idStatusBarHeight = myResources.getIdentifier(
                "status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (idStatusBarHeight > 0) {
            statusBarHeight = myResources.getDimensionPixelSize(idStatusBarHeight);
        }
        return statusBarHeight;
    }

    /**
     * Flips the session's own mute flag and the microphone mute together so the two never
     * disagree, and swaps the button icon to match; without a session it does nothing and the icon
     * stays as it was.
     */
    private void startStopMute(ImageView button) {
        if (mAVSession == null) {
            return;
        }
        if (mAVSession.isOnMute()) {
            mAVSession.setOnMute(false);
            mAVSession.setMicrophoneMute(false);
            button.setImageResource(R.drawable.mic_icon_video_call);
        } else {
            mAVSession.setOnMute(true);
            mAVSession.setMicrophoneMute(true);
            button.setImageResource(R.drawable.mic_icon_video_call_off);
        }
    }


    /**
     * Callers pass true exactly when the session reports that the front-facing camera is not
     * enabled, and false otherwise; with no session the request is dropped.
     */
    private void toggleCamera(boolean setOn) {
        if (mAVSession != null) {
            mAVSession.toggleCamera(setOn);
        }
    }

    @Override
    public void updateStatistic(int rx, int tx, double ping, double mean, double deviation, int mbHasLostFrame, int av) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /**
     * The engine calls this off the UI thread, so hiding the bc view is posted to the UI thread;
     * the count itself is stored under "BC_COUNT" even when no activity is attached, and
     * onCreateView reads it back, defaulting to 6, to fill the bc text.
     */
    @Override
    public void updateBCStatistic(int bc, int enc, int dec) {
        LordedexMeLog.i("statisticsBCHandler", "ScreenVideoCall");
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    bcCount.setVisibility(View.GONE);
                }
            });
        }
        getConfigurationService().putInt("BC_COUNT", bc);
    }

    /**
     * Starts or stops the local camera. Sending is only switched on when the remote side is not
     * holding the call, so checked=true during a remote hold still starts the preview but sends
     * nothing. When the preview view is missing, only the sending flag changes and the layout is
     * left alone.
     */
    private void startStopVideo(boolean checked) {

        if (mAVSession == null) {
            return;
        }
        LordedexMeLog.d(TAG, "startStopVideo =" + checked);
        LordedexMeLog.d(TAG, "isRemoteHeld =" + mAVSession.isRemoteHeld());
        mAVSession.setSendingVideo(checked && !mAVSession.isRemoteHeld());
        if (mViewLocalVideoPreview != null) {
            if (checked) {
                mAVSession.startVideoProducerPreview(mViewLocalVideoPreview, getActivity());
                mViewLocalVideoPreview.bringToFront();
                toggleCamera.bringToFront();
                dividerLine.bringToFront();
                // The stop branch removes only the preview, leaving the toggle button and divider,
                // so exactly two children means the preview must be put back; re-adding all three
                // in order keeps the preview beneath the button and the line.
                if(localVideoRelativeLayout.getChildCount() == 2) {
                    localVideoRelativeLayout.removeAllViews();
                    localVideoRelativeLayout.addView(mViewLocalVideoPreview);
                    localVideoRelativeLayout.addView(toggleCamera);
                    localVideoRelativeLayout.addView(dividerLine);
                }
                // Resizes the freshly started preview for the current mode and orientation.
                rotate();
            } else {
                // Stopping also tells the call helper that video is off and clears
                // TURN_ON_LOCAL_VIDEO in the shared arguments, so a recreated screen does not turn
                // the camera back on in onCreateView.
                CallHelper.callVideo(false);
                MainLordedexMeActivity.getArguments().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, false);
                localVideoRelativeLayout.removeView(mViewLocalVideoPreview);
            }
            localVideoRelativeLayout.setVisibility(checked ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the start case does anything: the remote renderer is bound to the session's video
     * consumer, and only while neither side has the call on hold; with no renderer or session
     * nothing happens.
     */
    private void startStopRemoteVideo(boolean checked) {
        if (mViewRemoteVideoPreview == null) {
            return;
        }
            if (checked) {

                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                Point size = new Point();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    display.getSize(size);

                if (mAVSession != null && !mAVSession.isRemoteHeld() && !mAVSession.isLocalHeld()) {

                    mAVSession.startVideoConsumerPreview(LordedexMeMainApplication.getContext(), mViewRemoteVideoPreview);
                }
            }

    }

    /**
     * INVISIBLE rather than GONE keeps the audio-route popup's space in the layout while hiding
     * it.
     */
    private void hideCameraLayout() {
        if (speakerOptions.getVisibility() == View.VISIBLE) {
            speakerOptions.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Tracks whether the chat panel layout is in its open state; refreshChatAndVideoLayouts sets
     * it as its final step and returns early when asked for the state it already has, which keeps
     * repeated open or close requests from re-running the layout work.
     */
    boolean chatShown = false;
    private View.OnClickListener sendMessageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            sendMessageAction();
        }
    };

    /**
     * Closes the audio-route popup if it is open, then toggles the chat panel: opens it when
     * closed, closes it when open.
     */
    private void sendMessageAction() {
        if (speakerOptions.getVisibility() == View.VISIBLE) {
            speakerOptions.setVisibility(View.INVISIBLE);
        }
        LordedexMeLog.i(TAG, "sendMessageClickListener");
        animateChatLayout(!chatShown);
        fromVideo = true;
    }

    /**
     * Routes audio to Bluetooth and turns the speakerphone off. Each route listener hides the
     * option for the route just chosen and shows the other two, so the popup offers only the
     * routes that are not current; the popup itself is closed each time.
     */
    private View.OnClickListener bluetoothClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Engine.getInstance().getLordedexMeMediaRoutingService().setBluetoothOn();
            setSpeackerIcon(R.drawable.bluetooth);
            bluetoothLayout.setVisibility(View.GONE);
            speakerOptions.setVisibility(View.INVISIBLE);
            headsetLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.VISIBLE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(false);
            }
        }
    };

    /**
     * Same pattern as the Bluetooth listener: headset route selected, speakerphone off, headset
     * option hidden.
     */
    private View.OnClickListener headsetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Engine.getInstance().getLordedexMeMediaRoutingService().setHeadsetOn();
            setSpeackerIcon(R.drawable.headset);
            bluetoothLayout.setVisibility(View.VISIBLE);
            speakerOptions.setVisibility(View.INVISIBLE);
            headsetLayout.setVisibility(View.GONE);
            speakerLayout.setVisibility(View.VISIBLE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(false);
            }
        }
    };

    private void setSpeackerIcon(int icon) {
    }

    /**
     * Same pattern again, but the speakerphone is switched on and the speaker option hidden.
     */
    private View.OnClickListener speakerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Engine.getInstance().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
            setSpeackerIcon(R.drawable.speaker);
            bluetoothLayout.setVisibility(View.VISIBLE);
            speakerOptions.setVisibility(View.INVISIBLE);
            headsetLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.GONE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(true);
            }
        }
    };

    /**
     * Closes the audio-route popup before toggling mute so the popup does not stay open over the
     * controls.
     */
    private View.OnClickListener mickButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (speakerOptions.getVisibility() == View.VISIBLE) {
                speakerOptions.setVisibility(View.INVISIBLE);
            }
            startStopMute(mickButton);
        }
    };

    /**
     * Needs the camera and audio permission; without it the click is ignored. When video is being
     * sent the click turns it off, otherwise on.
     */
    private View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_CAMERA_RECORD_AUDIO, true, null)) {

                // Turning off removes the chat child fragment, stops the local camera and logs the
                // analytics event.
                if (mAVSession != null && mAVSession.isSendingVideo()) {
                    getChildFragmentManager().beginTransaction().remove(screenChatFragment).commit();
                    startStopVideo(false);
                    hideCameraLayout();
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.TURN_VIDEO_OFF_DURING_CALL);
                    chooseCamera.setImageResource(R.drawable.video_icon_video_call_off);

                    // When the remote side has no video either, the call has become audio only:
                    // the speakerphone is switched off and the host activity is told to show the
                    // in-call screen, which needs the host to implement ShowInCallProcessor.
                    if (!mAVSession.isRemoteVideoOn()) {
                        CallHelper.callVideo(false);
                        if (LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
                            mAVSession.setSpeakerphoneOn(false);
                        }
                        if (getActivity() != null) {
                            ((ShowInCallProcessor) getActivity()).processInCall(true);
                        }
                    }
                } else {
                    // The touch listener is set again because the thumbnail drag depends on it,
                    // and toggleCamera(true) is requested along with the start.
                    startStopVideo(true);
                    localVideoRelativeLayout.setOnTouchListener(localVideoTouchListener);
                    toggleCamera(true);
                    chooseCamera.setImageResource(R.drawable.video_icon_video_call);

                }
            }
        }
    };

    /**
     * With video being sent this flips between cameras using the same front-camera test as the
     * toggle button; otherwise it starts video and lays it out in the split mode, since this
     * button only shows while the chat is open.
     */
    private void switchCameraAction() {

        if (mAVSession != null && mAVSession.isSendingVideo()) {
            if (!mAVSession.isFrontFacingCameraEnabled()) {
                toggleCamera(true);
            } else {
                toggleCamera(false);
            }
        } else {
            startStopVideo(true);
            scaleVideoInSwipe(screenWidth/2,screenWidth/2);
            cameraSwitcher.setBackgroundResource(R.drawable.switch_camera);
            cameraSwitcher.bringToFront();
        }
    }

    private void speakerChangeAction() {
        if (speakerOptions.isShown()) {
            speakerOptions.setVisibility(View.GONE);
        } else {
            if (headSetAvailable) {
                headsetImage.getBackground().setAlpha(250);
                headsetLayout.setEnabled(true);
            } else {
                headsetImage.getBackground().setAlpha(125);
                headsetLayout.setEnabled(false);
            }
            if (bluetoothAudioAvailable) {
                bluetoothImage.getBackground().setAlpha(250);
                bluetoothLayout.setEnabled(true);
            } else {
                bluetoothImage.getBackground().setAlpha(125);
                bluetoothLayout.setEnabled(false);
            }
            speakerOptions.setVisibility(View.VISIBLE);
        }
    }

    /**
     * suggestionTimer auto-hides the overlay controls 12 seconds after they appear; keyboardTimer
     * delays the chat resize 200 ms after the soft keyboard hides.
     */
    private LordedexMeTimer suggestionTimer;
    private LordedexMeTimer keyboardTimer;

    /**
     * Registers the screen id and the video-call screen type with the base screen before any
     * lifecycle call.
     */
    public ScreenVideoCall() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.VIDEO_CALL);

    }

    /**
     * Parent of remoteFrameLayout: full screen while the chat is closed, and in split mode moved
     * right by half the screen width with the remote frame shifted up inside it.
     */
    private AbsoluteLayout remoteAbsLayout;

    @Override
    public void onCreate(Bundle p_savedInstanceState) {
        super.onCreate(p_savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater p_inflater, ViewGroup p_container, Bundle p_savedInstanceState) {

        LordedexMeLog.i(TAG, "#callScreen ||class ScreenVideoCall|| Call Screen onCreateView");
        // Keeps the screen awake for the whole call through both the window flag and the view's
        // own keep-screen-on setting.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mView = (SoftKeyboardHandledLinearLayout) p_inflater.inflate(R.layout.view_call_incall_video, p_container, false);

        Bundle bundle = new Bundle();
        bundle.putBoolean("ankap", true);
        if (!mView.getKeepScreenOn()) {
            mView.setKeepScreenOn(true);
        }
        // Makes updateStatistic and updateBCStatistic receive the wrapper's statistics for this
        // screen.
        LordedexMeWrapper.setStatisticListener(ScreenVideoCall.this);
        mAVSession = getCurrentAvSession();
        // Both sizes default to 0 when never stored, and every derived size below would then be 0
        // or negative.
        screenHeight = getConfigurationService().getInt("SCREEN_HEIGHT.com.beint.lordedex.core.c.b", 0);
        screenWidth = getConfigurationService().getInt("SCREEN_WIDHT.com.beint.lordedex.core.c.b", 0);
        // Chat height is what is left under the split-video strip. For a 1080 x 1920 screen with a
        // 126 px navigation bar counted and a 72 px status bar: 1920 - 540 - 126 - 72 = 1182 px.
        chatFragmentMaxSize = screenHeight - screenWidth/2 - getNavigationBarHeight(LordedexMeMainApplication.getContext(),1) - getStatusBarHeight();
        // The custom layout reports the keyboard height in delta. Values between 100 and 200 are
        // treated as no keyboard and zeroed; the chat then shrinks to the smaller of its height
        // and the maximum, minus delta, e.g. 1182 - 800 = 382 px.
        mView.setOnSoftKeyboardVisibilityChangeListener(new SoftKeyboardHandledLinearLayout.SoftKeyboardVisibilityChangeListener() {
            int firstDelta = 0;
            @Override
            public void onSoftKeyboardShow() {
                if (mView.delta > 100 && mView.delta < 200) {
                    mView.delta = 0;
                }
                if (mView.delta > 300) {
                    mView.delta = mView.delta - firstDelta;
                }
                resizeChatLayout(Math.min(dragView.getHeight(), chatFragmentMaxSize) - mView.delta);
                isKeyboardShown = true;
            }

            @Override
            public void onSoftKeyboardHide() {
                firstDelta = 0;
                // After a keyboard with height the restore to full chat height waits 200 ms on
                // keyboardTimer; with no keyboard height it is restored at once.
                if (mView.delta > 0) {
                    keyboardTimer = new LordedexMeTimer("keyboard_timer");
                    keyboardTimer.schedule(getSuggestionKeyboardTimer(), 200);
                } else {
                    resizeChatLayout(chatFragmentMaxSize);
                }

                isKeyboardShown = false;
            }
        });
        // Before the session reports audio the clock is not started; after 1500 ms the timer shows
        // the answering text, and the AUDIO event later cancels it and starts the clock. If audio
        // has already arrived the clock starts now.
        if (mAVSession != null && !mAVSession.isAudioEventReceived()) {
            audioTimer = new LordedexMeTimer("Audio Waiting Timer");
            audioTimerTask = getAudioTimerTask();
            audioTimer.schedule(audioTimerTask, 1500);
        } else {
            timerInCall();
        }

        dragView = (RelativeLayout) mView.findViewById(R.id.dragView);
        frameLayout = (FrameLayout) mView.findViewById(R.id.frame_layout);
        remoteAbsLayout = (AbsoluteLayout)mView.findViewById(R.id.remote_abs_layout);
        mLayout = (RelativeLayout) mView.findViewById(R.id.sliding_layout);
        localVideoRelativeLayout = (RelativeLayout) mView.findViewById(R.id.local_video_relative_layout);
        poorConnectionLayout = (FrameLayout) mView.findViewById(R.id.poor_connection_layout);
        toggleCamera = (ImageView) mView.findViewById(R.id.toggle_camera_image_view);
        dividerLine = mView.findViewById(R.id.video_vertical_divider_line);
        cameraSwitcher = (ImageView) mView.findViewById(R.id.turn_on_camera_in_swipe);
        maximizeView = (ImageView) mView.findViewById(R.id.maximize_view);
        videoCallScreenUnderline = (ImageView) mView.findViewById(R.id.video_call_underline);
        screenChatFragment = new ScreenChat();
        screenChatFragment.setMenu(false);
        // When a conversation activity is open it is finished, along with any photo or gallery
        // activity, so the chat continues inside this call screen.
        if (ConversationActivity.getInstance() != null) {
            ConversationActivity.getInstance().finish();
            if (TakePhotoActivity.getInstance() != null) {
                TakePhotoActivity.getInstance().finish();
            }
            LordedexMeFileGalleryActivity.finishInstance();
        }
        // The host must be a CallingFragmentActivity; it is given the chat fragment and its
        // chat-button state flag is set, which onDetach clears again.
        if (getActivity() != null) {
            CallingFragmentActivity.chatScreenButtonsState = true;
            ((CallingFragmentActivity) getActivity()).setChatFragment(screenChatFragment);
        }
        // commitNow adds the chat fragment synchronously, so it is attached before the rest of
        // onCreateView and the first open of the chat panel.
        getChildFragmentManager().beginTransaction().add(R.id.conversation_list_layout, screenChatFragment).commitNow();

        m_prevX = 0;
        m_prevY = 0;
        m_imgXB = 50;
        m_imgYB = 100;
        m_imgXC = 150;
        m_imgYC = 100;

        tabLayout = (LinearLayout) mView.findViewById(R.id.layout_options);
        frameLayout = (FrameLayout) mView.findViewById(R.id.frame_layout);
        callTiime = (TextView) mView.findViewById(R.id.timer_text_view);
        chooseCamera = (ImageView) mView.findViewById(R.id.choose_camera_button);
        speakerOptions = (RelativeLayout) mView.findViewById(R.id.speaker_options);
        speakerImage = (ImageView) mView.findViewById(R.id.speaker_opt);
        endCall = (LinearLayout) mView.findViewById(R.id.end_call_button);
        ImageView sendMessgae = (ImageView) mView.findViewById(R.id.send_message_button);
        sendMessgae.setAlpha(250);
        mickButton = (ImageView) mView.findViewById(R.id.microphone_button);
        mViewLocalVideoPreview = (MyProxyVideoProducerPreview) mView.findViewById(R.id.view_call_incall_video_FrameLayout_local_video);
        mViewRemoteVideoPreview = (NativeGL20RendererYUV) mView.findViewById(R.id.view_call_incall_video_FrameLayout_remote_video);

        // Registers the remote renderer under key "0" in the shared renderer map; onDestroy
        // removes the same key.
        NativeGLRenders.getInstance().getmRenderers().put("0",mViewRemoteVideoPreview);

        remoteFrameLayout = (FrameLayout) mView.findViewById(R.id.remote_frame_layout);

        bluetoothLayout = (RelativeLayout) mView.findViewById(R.id.bluetooth_layout);
        headsetLayout = (RelativeLayout) mView.findViewById(R.id.headset_layout);
        headsetImage = (ImageView) mView.findViewById(R.id.headset_opt);
        bluetoothImage = (ImageView) mView.findViewById(R.id.bluetooth_tm);
        speakerLayout = (RelativeLayout) mView.findViewById(R.id.speaker_layout);
        RelativeLayout videoSettingsLayout = (RelativeLayout) mView.findViewById(R.id.video_settings_layout);
        bcCount = (TextView) mView.findViewById(R.id.bc_count);
        rxTextView = (TextView) mView.findViewById(R.id.rx_text_view);
        txTextView = (TextView) mView.findViewById(R.id.tx_text_view);
        avTextView = (TextView) mView.findViewById(R.id.av_text_view);

        chooseCamera.setOnClickListener(cameraClickListener);

        endCall.setOnClickListener(endCallListener);
        sendMessgae.setOnClickListener(sendMessageClickListener);
        mickButton.setOnClickListener(mickButtonClickListener);
        // Restores the muted icon when the session was already muted before this view was built.
        if(mAVSession != null && mAVSession.isMicrophoneMute()){
            mAVSession.setMicrophoneMute(true);
            mickButton.setImageResource(R.drawable.mic_icon_video_call_off);
        }

        bluetoothLayout.setOnClickListener(bluetoothClickListener);
        headsetLayout.setOnClickListener(headsetClickListener);
        speakerLayout.setOnClickListener(speakerClickListener);
        localVideoRelativeLayout.setOnTouchListener(localVideoTouchListener);
        videoSettingsLayout.setVisibility(View.GONE);

        // The TURN_ON_LOCAL_VIDEO argument decides whether the camera starts with the screen;
        // startStopVideo(false) clears it.
        Bundle args = getActivityArgs();
        if (args.getBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, false)) {
            startStopVideo(true);
            chooseCamera.setImageResource(R.drawable.video_icon_video_call);
        } else {
            chooseCamera.setImageResource(R.drawable.video_icon_video_call_off);
        }
        // A touch on the remote video shows or hides the overlay controls; returning false leaves
        // the event unconsumed.
        mViewRemoteVideoPreview.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LordedexMeLog.i("VIDEO_CALL_SCREEN", "mViewRemoteVideoPreview");
                viewTouchHandler(chatFragmentIsVisible);
                return false;
            }
        });
        mView.setKeepScreenOn(true);
        fromVideo = true;
        // Makes the microphone follow the session's mute flag and sets the icon to match, then
        // points the current chat at the dialed party.
        if(mAVSession != null){
            if (mAVSession.isOnMute()) {
                mAVSession.setMicrophoneMute(true);
                mickButton.setImageResource(R.drawable.mic_icon_video_call_off);
            } else {
                mAVSession.setMicrophoneMute(false);
                mickButton.setImageResource(R.drawable.mic_icon_video_call);

            }
            LordedexMeContact contact = getContactService().getContactByNumber(mAVSession.getDialNumber());

            initChatFromVideoCall(mAVSession.getDialNumber(), contact);
        }
        // Touches on the video area feed the chat swipe detector; an exception there is logged and
        // the event is still consumed.
        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                try {
                    handleTouchEventForChat(event);
                } catch (Exception ex) {
                    LordedexMeLog.e(TAG, ex.getMessage());
                }

                return true;
            }
        });

        toggleCamera.setOnClickListener(toggleCameraClickListener);
        cameraSwitcher.setOnClickListener(cameraSwitcherClickListener);
        maximizeView.setOnClickListener(maximizeViewClickListener);

        bcCount.setText(String.format("bc: %d",getConfigurationService().getInt("BC_COUNT",6)));

        startStopRemoteVideo(true);

        // One-shot callback from the preview once the camera can report its size: the preview is
        // laid out for the current mode, then the callback clears itself so later frames do not
        // relayout.
        mViewLocalVideoPreview.prevAvail = new PreviewAvailable() {
            @Override
            public void onPreviewAvailable() {
                if (mViewLocalVideoPreview != null) {
                    if (chatFragmentIsVisible) {
                        scaleVideoInSwipe(screenWidth/2,screenWidth/2);
                    } else {
                        rotate();
                    }
                    mViewLocalVideoPreview.prevAvail = null;
                }
            }
        };

        // Message notifications stay on while the chat is closed; opening the chat turns them off
        // and closing turns them back on.
        Engine.getInstance().getMessagingService().setShowNotification(true);
        return mView;
    }


    private View.OnClickListener cameraSwitcherClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switchCameraAction();
        }
    };

    /**
     * Flips the camera: true when the session reports the front camera is not enabled or, with no
     * session, false.
     */
    private View.OnClickListener toggleCameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mAVSession != null && !mAVSession.isFrontFacingCameraEnabled()) {
                toggleCamera(true);
            } else {
                toggleCamera(false);
            }
        }
    };

    /**
     * Always consumes the event. With remote video on and the chat closed, the local preview is a
     * thumbnail the user can drag; otherwise a lift toggles the controls and every event also goes
     * to the chat swipe detector.
     */
    private View.OnTouchListener localVideoTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View p_view, MotionEvent p_event) {
            final int action = p_event.getAction();
            if(mAVSession != null && mAVSession.isRemoteVideoOn() && !chatFragmentIsVisible) {
                switch (action & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        m_lastTouchX = p_event.getX();
                        m_lastTouchY = (int) p_event.getY();

                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The offset adds the finger's movement to the last accepted position;
                        // e.g. previous (40, 60), down at (10, 10), move to (30, 25) gives (60,
                        // 75). The move is applied only if the thumbnail stays fully inside
                        // mLayout, else the last position is kept.
                        m_dx = (p_event.getX() - m_lastTouchX);
                        m_dy = (p_event.getY() - m_lastTouchY);
                        m_posX = (m_prevX + m_dx);
                        m_posY = (m_prevY + m_dy);
                        if ((m_posX > 0) && (m_posY > 0) && ((m_posX + p_view.getWidth())< mLayout.getWidth()) && ((m_posY + p_view.getHeight()) < mLayout.getHeight())) {
                            FrameLayout.LayoutParams lParams = new FrameLayout.LayoutParams(p_view.getMeasuredWidth(), p_view.getMeasuredHeight());
                            lParams.setMargins((int) m_posX, (int) m_posY, 0, 0);
                            p_view.setLayoutParams(lParams);
                            m_prevX = m_posX;
                            m_prevY = m_posY;
                        }
                        break;
                }
            } else {
                if (p_event.getAction() == MotionEvent.ACTION_UP) {
                    LordedexMeLog.i("VIDEO_CALL_SCREEN", "p_event.getAction()");
                    viewTouchHandler(chatFragmentIsVisible);
                }
                handleTouchEventForChat(p_event);
            }
            return true;
        }
    };

    int chatFragmentCurrentHeight = 0;
    int chatFragmentMaxSize = 0;

    /**
     * Returns 0 unless the stored screen height exceeds the stored DISPLAY_SIZE value by more than
     * 90 px; then it reads the platform portrait or landscape navigation bar height. Callers pass
     * 1, which is Configuration.ORIENTATION_PORTRAIT.
     */
    private int getNavigationBarHeight(Context context, int orientation) {
        int result = 0;
        if ((screenHeight - getConfigurationService().getInt(LordedexMeConfigurationEntry.DISPLAY_SIZE, 0) > 90)) {
            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" : "navigation_bar_height_landscape", "dimen", "android");
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
            }
        }
        return result;
    }

    private int getChatFragmentMaxHeight() {
        int chatFragMentMaxHeight = screenHeight - (screenWidth/2 + getNavigationBarHeight(LordedexMeMainApplication.getContext(),1));
        return chatFragMentMaxHeight;
    }

    /**
     * Applies only while the chat is visible and the height actually changes; the panel stays
     * bottom-aligned, so only its top edge moves.
     */
    private void resizeChatLayout(int height) {
        if(dragView.getHeight() != height && chatFragmentIsVisible) {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            dragView.setLayoutParams(lp);
        }
    }

    /**
     * Swipe detection on the video area. Example with a 1920 px screen: down at y 1500, up at y
     * 1100 is a 400 px upward swipe starting above 1820, so a closed chat opens; with the chat
     * open, a downward swipe over 100 px closes it.
     */
    private void handleTouchEventForChat(MotionEvent event) {
        int y = (int) event.getY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                m_lastTouchY = y;
                LordedexMeLog.i(TAG, "!!!!!m_lastTouchY =" + m_lastTouchY);
                break;
            case MotionEvent.ACTION_MOVE:
                m_prevY = y;
                break;
            case MotionEvent.ACTION_UP:
                if (!chatShown && (m_lastTouchY - y) > 300 && m_lastTouchY < (screenHeight - 100)) {
                    animateChatLayout(true);
                } else if (chatShown && y - m_lastTouchY > 100) {
                    animateChatLayout(false);
                }
                break;
        }
    }

    private int statusBar() {
        Rect r = new Rect();
        Window window = getActivity().getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(r);
        int statusBarHeight = r.top;
        int contentViewTop = window.findViewById(Window.ID_ANDROID_CONTENT).getTop();
        return (statusBarHeight + contentViewTop);
    }

    /**
     * Switches between the split layout with chat and the full-screen layout without it; asking
     * for the current state is a no-op.
     */
    private void refreshChatAndVideoLayouts(boolean show) {
        if (chatShown == show) {
            return;
        }

        // Opening focuses the message input, shrinks the video area to a screenWidth by
        // screenWidth/2 strip holding two half-width squares, and locks the activity to portrait.
        if (show) {
            screenChatFragment.messageInput.setFocusable(true);
            screenChatFragment.messageInput.setFocusableInTouchMode(true);
            screenChatFragment.messageInput.requestFocus();
            frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(screenWidth, screenWidth / 2));
            scaleVideoInSwipe(screenWidth / 2, screenWidth / 2);
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            videoCallScreenUnderline.setVisibility(View.GONE);
            chatShown = true;
            chatFragmentIsVisible = true;
            Engine.getInstance().getMessagingService().setShowNotification(false);
            // Black backgrounds make an empty remote or local half visible as a square; the local
            // container is shown at half width even when no video is sent.
            if (mAVSession != null && !mAVSession.isRemoteVideoOn()) {
                mViewRemoteVideoPreview.setBackgroundColor(Color.BLACK);
            }
            if (mAVSession != null && !mAVSession.isSendingVideo()) {
                localVideoRelativeLayout.setVisibility(View.VISIBLE);
                localVideoRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2));
                localVideoRelativeLayout.setBackgroundColor(Color.BLACK);
            }
            LordedexMeLog.i("VIDEO_CALL_SCREEN", "START ANIMATION");
            viewTouchHandler(chatFragmentIsVisible);
            // Opening the chat marks the current conversation read, sends a seen receipt unless
            // the jid starts with "pid", clears its notification and refreshes the chat tab badge
            // by broadcast and observer.
            String jid = getMessagingService().getCurrJid();
            if ((jid != null) && (!jid.startsWith("pid"))) {
                getMessagingService().sendMessagesSeen(getMessagingService().getCurrJid(), true, false);
            }
            getStorageService().setChatReaded(getMessagingService().getCurrJid());
            getEngine().hideMSGNotification(getMessagingService().getCurrJid());
            if (getActivity() != null) {
                getActivity().sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenTabSms.badge"));
                LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);
            }

        } else {
            screenChatFragment.messageInput.setFocusable(false);



            if (mAVSession != null && !mAVSession.isRemoteVideoOn()) {
                mViewRemoteVideoPreview.setBackgroundResource(0);
            }
            if (mAVSession != null && !mAVSession.isSendingVideo()) {
                localVideoRelativeLayout.setVisibility(View.GONE);
            }
            // Closing cancels a pending keyboard resize, hides the keyboard and re-enables
            // notifications.
            if (keyboardTimer != null) {
                keyboardTimer.cancel();
                keyboardTimer = null;
            }
            hideKeyPad(mView);
            chatFragmentIsVisible = false;
            Engine.getInstance().getMessagingService().setShowNotification(true);
            LordedexMeLog.i("VIDEO_CALL_SCREEN", "STOP ANIMATION)");
            viewTouchHandler(chatFragmentIsVisible);
            videoCallScreenUnderline.setVisibility(View.VISIBLE);
            // Lifts the portrait lock set on opening only when it is still in place, so other
            // requested orientations are kept.
            if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            }
            toggleCamera.setBackgroundResource(R.drawable.switch_video_camera);
            int width = RelativeLayout.LayoutParams.MATCH_PARENT;
            int height = RelativeLayout.LayoutParams.MATCH_PARENT;
            // Restores full-screen video containers with zero offsets, then rotate() resizes the
            // local preview for the current orientation.
            frameLayout.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
            rotate();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
            lp.setMargins(0,0,0,0);
            remoteAbsLayout.setLayoutParams(lp);
            AbsoluteLayout.LayoutParams absLayoutParams = new AbsoluteLayout.LayoutParams(width, height, 0, 0);
            remoteFrameLayout.setLayoutParams(absLayoutParams);
            // Without an owner number or a current chat there is nothing to restore. If the chat
            // was switched to someone else during the call, it is pointed back at the caller's
            // number.
            if (ownerJid == null || getMessagingService().getCurrJid() == null) {
                chatShown = show;
                return;
            }
            if (!ownerJid.equals(getMessagingService().getCurrJid())) {
                getMessagingService().setCurrChat(null);
                screenChatFragment.initChatData(LordedexMeEngineUtils.getNumberFromJid(ownerJid), null);
            }
        }
        chatShown = show;
    }

    /**
     * Works only while the display is taller than wide; in landscape the request is ignored and no
     * state changes. The panel slides for 300 ms between chatFragmentMaxSize and 0.
     */
    private void animateChatLayout(final boolean show) {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        if (display.getHeight() > display.getWidth()) {
            int fromY = show ? chatFragmentMaxSize : 0;
            int toY = show ? 0 : chatFragmentMaxSize;
            // Closing refreshes the layouts before the slide so video goes back to full screen at
            // once; opening first gives the panel its full height so the slide up has something to
            // show.
            if (!show) {
                refreshChatAndVideoLayouts(show);
            } else {
                LordedexMeLog.i(TAG, "!!!!!animate chatFragmentMaxSize=" + chatFragmentMaxSize);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, chatFragmentMaxSize);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                dragView.setLayoutParams(lp);
            }

            // TranslateAnimation moves only the drawing, so the real height is set in
            // onAnimationEnd, and on opening the split layout is applied only after the slide has
            // finished.
            Animation anim = new TranslateAnimation(0, 0, fromY, toY);
            anim.setDuration(300);
            dragView.startAnimation(anim);

            final int destHeight = show ? chatFragmentMaxSize : 0;
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationRepeat(Animation p_animation) {
                }

                @Override
                public void onAnimationStart(Animation p_animation) {
                    if (!show) {
                        dividerLine.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationEnd(Animation p_animation) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, destHeight);
                    lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    dragView.setLayoutParams(lp);
                    refreshChatAndVideoLayouts(show);
                    if (show) {
                        dividerLine.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Runs on the timer thread and, if audio has still not arrived after the delay, posts the
     * answering text to the UI thread.
     */
    private TimerTask getAudioTimerTask() {
        return new TimerTask() {
            @Override
            public void run() {
                if (mAVSession != null && !mAVSession.isAudioEventReceived() && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            callTiime.setText(R.string.answering);
                        }
                    });
                }
            }
        };
    }

    /**
     * Returns the full physical display size, including system bars, as [width, height]:
     * getRealMetrics from API 17, the hidden raw-size methods by reflection on API 14 to 16 with a
     * fallback to getWidth and getHeight if reflection fails, and getWidth and getHeight before
     * that.
     */
    private int[] getRealSize()
    {
        Display display;

        int[] realSize = null;

        WindowManager wm = getActivity().getWindowManager();

        display = wm.getDefaultDisplay();
        realSize = new int[2];

        if (Build.VERSION.SDK_INT >= 17)
        {

            DisplayMetrics realMetrics = new DisplayMetrics();

            display.getRealMetrics(realMetrics);

            realSize[0] = realMetrics.widthPixels;

            realSize[1] = realMetrics.heightPixels;

        }
        else if (Build.VERSION.SDK_INT >= 14)
        {

            try
            {

                Method mGetRawH = Display.class.getMethod("getRawHeight");

                Method mGetRawW = Display.class.getMethod("getRawWidth");

                realSize[0] = (Integer) mGetRawW.invoke(display);

                realSize[1] = (Integer) mGetRawH.invoke(display);

            }

            catch (Exception e)
            {

                realSize[0] = display.getWidth();

                realSize[1] = display.getHeight();

                LordedexMeLog.e("Display Info", "Couldn't use reflection to get the real display metrics.");

            }

        }
        else
        {

            realSize[0] = display.getWidth();

            realSize[1] = display.getHeight();

        }
        return realSize;
    }

    /**
     * Returns the display area available to the app as [width, height], without system
     * decorations, as reported by Display.getSize.
     */
    private int[] getSize()
    {

        Display display;

        int[] size = null;

        WindowManager wm = getActivity().getWindowManager();

        display = wm.getDefaultDisplay();

        size = new int[2];

        Point screenSize = new Point();
        display.getSize(screenSize);
        size[0] = screenSize.x;

        size[1] = screenSize.y;

        return size;
    }

    /**
     * Sizes the local preview and its container to the view size and sets a scale transform about
     * the view centre. A preview larger both ways is not scaled; smaller both ways is stretched on
     * each axis, e.g. view 270 x 480 with preview 240 x 320 gives 1.125 by 1.5; otherwise only the
     * short axis is stretched.
     */
    private void updateTextureViewSize(int viewWidth, int viewHeight, float mPreviewWidth, float mPreviewHeight) {
        float scaleHeight = 1.0f;
        float scaleWidth = 1.0f;
        if (mPreviewWidth > viewWidth && mPreviewHeight > viewHeight) {
            scaleHeight = 1.0f;
            scaleWidth = 1.0f;
        } else if (mPreviewHeight < viewHeight && mPreviewWidth < viewWidth) {
            scaleHeight = viewHeight / mPreviewHeight;
            scaleWidth = viewWidth / mPreviewWidth;
        } else if (mPreviewHeight < viewHeight) {
            scaleHeight = viewHeight / mPreviewHeight;
        } else if (mPreviewWidth < viewWidth) {
            scaleWidth = viewWidth / mPreviewWidth;
        }
        int pivotPointX = viewWidth / 2;
        int pivotPointY = viewHeight / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight, pivotPointX, pivotPointY);
        int width = viewWidth;
        int height = viewHeight;
        mViewLocalVideoPreview.setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        localVideoRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mViewLocalVideoPreview.setTransform(matrix);
        mViewLocalVideoPreview.invalidate();
        toggleCamera.bringToFront();
    }


    /**
     * Makes the preview taller than the square to keep the camera's aspect and centres it with a
     * negative top margin. Example: square 540, preview 480 x 640: height 540 * 640 / 480 = 720,
     * top margin -(720 - 540) / 2 = -90, and both axes scale by 1.125.
     */
    private void updateTextureViewSizeSwipe(int viewWidth, int viewHeight,float mPreviewWidth, float mPreviewHeight) {
        int finalHeight = 0;
        if(mPreviewHeight > mPreviewWidth) {
            finalHeight = (int) (viewHeight *(mPreviewHeight/mPreviewWidth));
        } else {
            finalHeight = (int) (viewHeight *(mPreviewWidth/mPreviewHeight));
        }
        float scaleHeight = 1.0f;
        float scaleWidth = 1.0f;
        if (mPreviewWidth > viewWidth && mPreviewHeight > finalHeight) {
            scaleHeight = 1.0f;
            scaleWidth = 1.0f;
        } else if (mPreviewHeight < finalHeight && mPreviewWidth < viewWidth) {
            scaleHeight = finalHeight / mPreviewHeight;
            scaleWidth = viewWidth / mPreviewWidth;
        } else if (mPreviewHeight < finalHeight) {
            scaleHeight = finalHeight / mPreviewHeight;
        } else if (mPreviewWidth < viewWidth) {
            scaleWidth = viewWidth / mPreviewWidth;
        }
        int pivotPointX = viewWidth / 2;
        int pivotPointY = finalHeight / 2;
        int offsetHeight = (finalHeight - viewHeight)/2;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleWidth, scaleHeight, pivotPointX, pivotPointY);
        int width = viewWidth;
        int height = finalHeight;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
        params.setMargins(0,- offsetHeight,0,0);
        mViewLocalVideoPreview.setLayoutParams(params);
        localVideoRelativeLayout.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        mViewLocalVideoPreview.setTransform(matrix);
        mViewLocalVideoPreview.invalidate();
        toggleCamera.bringToFront();
    }

    /**
     * Normalises the dialed number to E.164 without the plus using the stored zip code; if that
     * fails an error is shown and the current chat is left unchanged.
     */
    private void initChatFromVideoCall(String jid, LordedexMeContact contact) {
        String number = LordedexMeEngineUtils.getE164WithoutPlus(jid,LordedexMeEngineUtils.getZipCode(), false);
        LordedexMeLog.i(TAG, "!!!!!Start conversation with " + number);
        if (number == null) {
            showInfoMessage(R.string.invalid_number);
            return;
        }
        if (contact == null) {
            contact = getStorageService().getContactByE164Number(number);
        }
        // ownerJid keeps the caller's number so closing the chat can switch back to this
        // conversation.
        ownerJid = number;
        LordedexMeConversation chat = getStorageService().getConversationItemByChat(ownerJid);
        // An existing conversation is reused; otherwise a new one-to-one conversation is built,
        // with the contact as member when one was found.
        if (chat == null) {
            chat = new LordedexMeConversation();
            chat.setGroup(false);
            if (contact != null) {
                chat.createSingleChatWithContact(contact, number);
                chat.addMember(contact);
            } else {
                chat.createSingleChat(number);
            }
        }

        getMessagingService().setCurrChat(chat);
    }

    /**
     * Lays out the local preview while the chat is closed; it does nothing unless video is being
     * sent and an activity is attached. Orientation comes from the real display size, and ratio is
     * the camera's long side over its short side, so it is at least 1.
     */
    private void rotate() {
        if(getActivity() != null && mAVSession != null && mAVSession.isSendingVideo()) {

            boolean isPortrait = false;
            int[] displayRealSize = getRealSize();
            int[] displaySize = getSize();
            int displayRealWidth = displayRealSize[0];
            int displayRealHeight = displayRealSize[1];
            int displayWidth = displaySize[0];
            int displayHeight = displaySize[1];
            LordedexMeLog.i("VIDEO CALL SCREEN","DISPLAY SIZE    displayRealWidth ===== " + displayRealWidth + "displayRealHeight ======= " + displayRealHeight);
            if (displayRealWidth < displayRealHeight) {
                isPortrait = true;
            } else {
                isPortrait = false;
            }
            float mDensity = getResources().getDisplayMetrics().density;
            int previewWidth = mAVSession.getCameraPreviewWidth();
            int previewHeight = mAVSession.getCameraPreviewHeight();
            LordedexMeLog.i("VIDEO CALL SCREEN","PREVIEW SIZE    previewWidth ===== " + previewWidth + "previewHeight ======= " + previewHeight);
            double ratio;
            if (isPortrait) {

                if (previewHeight > previewWidth) {
                    ratio = 1.0 * previewHeight / previewWidth;
                } else {
                    ratio = 1.0 * previewWidth / previewHeight;
                }
            } else {
                if (previewHeight > previewWidth) {
                    ratio = 1.0 * previewHeight / previewWidth;
                } else {
                    ratio = 1.0 * previewWidth / previewHeight;
                }

            }
            // With remote video on, the local preview becomes a thumbnail a quarter of the screen
            // width wide. E.g. screen width 1080 and a 640 x 480 preview give ratio 1.333 and a
            // 270 x 360 view; the longer side becomes the height in portrait and the width in
            // landscape.
            if (mAVSession.isRemoteVideoOn()) {
                int viewWidth = screenWidth / 4;
                int viewHeight = (int) (viewWidth * ratio);
                if (isPortrait) {
                    if (viewWidth > viewHeight ) {
                        updateTextureViewSize(viewHeight, viewWidth, previewHeight, previewWidth);
                    } else {
                        updateTextureViewSize(viewWidth, viewHeight, previewHeight, previewWidth);
                    }
                } else {
                    if (viewWidth < viewHeight ) {
                        updateTextureViewSize(viewHeight, viewWidth, previewHeight, previewWidth);
                    } else {
                        updateTextureViewSize(viewWidth, viewHeight, previewHeight, previewWidth);
                    }
                }


                // Puts the camera toggle button at the bottom centre of the thumbnail.
                addLayoutParamsSwitchButtonAfterResize();

            } else {
                // Without remote video the local preview fills the usable display; the preview's
                // width and height are swapped in portrait only, and the toggle button goes to the
                // top-left corner.
                if (isPortrait) {
                    LordedexMeLog.i("VIDEO_CALL_SCREEN","displayWidth ===== " + displayWidth + "displayHeight ==== "  + displayHeight +  "previewWidth ==== " + previewHeight + "previewHeight ==== " + previewWidth );
                    updateTextureViewSize(displayWidth, displayHeight, previewHeight, previewWidth);
                } else {
                    LordedexMeLog.i("VIDEO_CALL_SCREEN","displayWidth ===== " + displayWidth + "displayHeight ==== "  + displayHeight +  "previewWidth ==== " + previewWidth + "previewHeight ==== " + previewHeight );
                    updateTextureViewSize(displayWidth, displayHeight, previewWidth, previewHeight);
                }

                addLayoutParamsSwitchButtonDefState();
            }
        }
    }

    /**
     * Split layout used while the chat is open: local video in the left half square, remote video
     * in the right half. The toggle button is hidden and the switcher shows a start-video icon
     * when nothing is sent, else a switch-camera icon.
     */
    public void scaleVideoInSwipe(int viewWidth, int viewHeight) {
        if (mAVSession != null) {
            // The remote frame is screenHeight/2 high and shifted up so its centre meets the
            // strip's centre: for 1080 x 1920, -(960 - 540) / 2 = -210, and 960 / 2 - 210 = 270,
            // half of the 540 px strip.
            int offsetHeight = -(screenHeight/2 - screenWidth/2)/2;
            toggleCamera.setVisibility(View.GONE);
            if (!mAVSession.isSendingVideo()) {
                cameraSwitcher.setBackgroundResource(R.drawable.video);
            } else {
                cameraSwitcher.setBackgroundResource(R.drawable.switch_camera);
            }
            // Note that the session's preview height is used as the width here and its width as
            // the height.
            int previewWidth = mAVSession.getCameraPreviewHeight();
            int previewHeight = mAVSession.getCameraPreviewWidth();
            double scalex = (viewWidth * 1.0) / previewWidth;
            double scaley = (viewHeight * 1.0) / previewHeight;
            LordedexMeLog.i(TAG,"previewWidth " + previewWidth + "previewHeight " + previewHeight);
            int scaleWidth;
            int scaleHeight;
            if(scalex > scaley) {
                LordedexMeLog.i(TAG, "scalex > scaley " + scalex + " " + scaley );
                scaleHeight = (int) (scalex * previewHeight);
                scaleWidth = viewWidth;
            } else {
                LordedexMeLog.i(TAG, "scalex < scaley or scalex == scaley  " + scalex + " " + scaley );
                scaleWidth = (int) (scaley * previewWidth);
                scaleHeight = viewHeight;
            }

            int mViewWidth = screenWidth/2;
            int mViewHeight;
            if (scaleHeight > scaleWidth) {
                mViewHeight = screenWidth/2;
                updateTextureViewSizeSwipe(mViewWidth,mViewHeight, previewWidth,previewHeight);
            } else {
                mViewHeight = screenWidth/2;
                updateTextureViewSizeSwipe(mViewWidth,mViewHeight, previewWidth,previewHeight);
            }

            addLayoutParamsSwitchButtonAfterResize();
            cameraSwitcher.bringToFront();
            // The remote container starts viewWidth pixels from the left edge, i.e. at the middle
            // of the screen for a half-width square.
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth/2, screenHeight/2);
            lp.setMargins(viewWidth,0,0,0);
            remoteAbsLayout.setLayoutParams(lp);
            AbsoluteLayout.LayoutParams absLayoutParams = new AbsoluteLayout.LayoutParams(screenWidth/2, screenHeight/2, 0, offsetHeight);

            remoteFrameLayout.setLayoutParams(absLayoutParams);
            if (mAVSession.isSendingVideo()) {
                chooseCamera.setImageResource(R.drawable.video_icon_video_call);
            } else {
                chooseCamera.setImageResource(R.drawable.video_icon_video_call_off);
            }
        }
    }

    /**
     * Like scaleVideoInSwipe for the local preview, but keeps the remote frame full screen with no
     * vertical shift and leaves the camera toggle button and chat icons untouched.
     */
    public void scaleVideoInRotate(int viewWidth, int viewHeight) {
        if (mAVSession != null) {
            int previewWidth = mAVSession.getCameraPreviewHeight();
            int previewHeight = mAVSession.getCameraPreviewWidth();
            double scalex = (viewWidth * 1.0) / previewWidth;
            double scaley = (viewHeight * 1.0) / previewHeight;
            LordedexMeLog.i(TAG,"previewWidth " + previewWidth + "previewHeight " + previewHeight);
            int scaleWidth;
            int scaleHeight;
            if(scalex > scaley) {
                LordedexMeLog.i(TAG, "scalex > scaley " + scalex + " " + scaley );
                scaleHeight = (int) (scalex * previewHeight);
                scaleWidth = viewWidth;
            } else {
                LordedexMeLog.i(TAG, "scalex < scaley or scalex == scaley  " + scalex + " " + scaley );
                scaleWidth = (int) (scaley * previewWidth);
                scaleHeight = viewHeight;
            }
            int mViewWidth = screenWidth/2;
            int mViewHeight;
            if (scaleHeight > scaleWidth) {
                mViewHeight = screenWidth/2;
                updateTextureViewSizeSwipe(mViewWidth,mViewHeight, previewWidth,previewHeight);
            } else {
                mViewHeight = screenWidth/2;
                updateTextureViewSizeSwipe(mViewWidth,mViewHeight, previewWidth,previewHeight);
            }
            addLayoutParamsSwitchButtonAfterResize();
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(screenWidth, screenHeight);
            lp.setMargins(viewWidth,0,0,0);
            remoteAbsLayout.setLayoutParams(lp);
            AbsoluteLayout.LayoutParams absLayoutParams = new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0);
            remoteFrameLayout.setLayoutParams(absLayoutParams);
            cameraSwitcher.bringToFront();
        }
    }

    /**
     * Stops a pending auto-hide of the controls while the screen is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (suggestionTimer != null) {
            suggestionTimer.cancel();
        }
    }

    /**
     * 32 dp square toggle button centred at the bottom, 10 px up, for the thumbnail and split
     * layouts.
     */
    private void addLayoutParamsSwitchButtonAfterResize() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(32),LordedexMeUtils.dpToPx(32));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0,0,0,10);
        toggleCamera.setLayoutParams(lp);
    }

    /**
     * 32 dp square toggle button 20 px from the top-left, for a full-screen local preview.
     */
    private void addLayoutParamsSwitchButtonDefState() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LordedexMeUtils.dpToPx(32),LordedexMeUtils.dpToPx(32));
        lp.setMargins(20,  20,  0, 0);
        toggleCamera.setLayoutParams(lp);
    }

    /**
     * Dispatches engine call events. Any event that ends audio stops both the in-call clock and
     * the audio-wait timer, and stopping clears their task fields.
     */
    @Override
    public void processUIEvent(LordedexMeUIEventArgs p_event) {
        switch (p_event.getEventType()) {
            // On termination the volume keys control the ring stream again, end-call is disabled,
            // the timer text shows the end state and the front camera is selected again if the
            // back one is active.
            case TERMINATED:
                LordedexMeLog.e(TAG, "ScreenVideoCall TERMINATED called");
                final Activity activity = getActivity();
                if (activity != null) activity.setVolumeControlStream(AudioManager.STREAM_RING);
                if (endCall != null) {
                    endCall.setEnabled(false);
                }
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
                if (callTiime != null) {
                    callTiime.setText(R.string.call_end);
                }
                if (mAVSession != null && !mAVSession.isFrontFacingCameraEnabled()) {
                    toggleCamera(true);
                }
                break;
            // No audio: same teardown as termination except that the volume stream and timer text
            // are left as they are.
            case NO_AUDIO:
                LordedexMeLog.i(TAG, "PING-PONG processUIEvent NO_AUDIO");
                if (endCall != null) {
                    endCall.setEnabled(false);
                }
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
                if (mAVSession != null && !mAVSession.isFrontFacingCameraEnabled()) {
                    toggleCamera(true);
                }
                break;
            // The wait task field stays set after it has fired, so audio arriving after the 1500
            // ms still starts the clock; if the task was already cleared nothing happens.
            case AUDIO:
                if (audioTimerTask != null) {
                    audioTimerTask.cancel();
                    audioTimerTask = null;
                    audioTimer.cancel();
                    audioTimer.purge();
                    timerInCall();
                }
                break;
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
                break;
            // Brings the call screen back when the remote side resumes while the app is in the
            // background.
            case REMOTE_RESUME:
                if (LordedexMeApplication.isAppInBackground()) {
                    getScreenService().showCallScreen();
                }
                break;
            // The phrase carries the remote video state as text; only "false" is acted on.
            case VIDEO_ON:
                String msg = p_event.getPhrase();
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent onReceive VIDEO_ON videoOn = " + msg);
                noVideoEventHandler(msg);

        }

    }


    /**
     * "false" schedules the remote-video-off handling one second later; other values are ignored.
     * Each call creates a new timer in mVideoOffTimer.
     */
    public void noVideoEventHandler(String msg) {
        if (msg.equals("false")) {
            mVideoOffTimer = new LordedexMeTimer("Video off tomer");
            mVideoOffTimer.schedule(getVideoTimer(), 1000);
        }
    }

    /**
     * After the delay, marks remote video off in the session on the UI thread, then shows a black
     * remote half in split mode or relayouts the local preview full screen otherwise.
     */
    private TimerTask getVideoTimer() {
        return new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mAVSession != null) {
                                mAVSession.setRemoteVideoOff();
                            }
                            if (chatFragmentIsVisible) {
                                mViewRemoteVideoPreview.setBackgroundColor(Color.BLACK);
                            } else {
                                rotate();
                            }
                        }
                    });
                }
                if (mVideoOffTimer != null) {
                    mVideoOffTimer.cancel();
                    mVideoOffTimer = null;
                }
            }
        };
    }

    /**
     * Auto-hide for the full-screen controls: after the delay the timer text, toggle button, tab
     * bar and audio popup are hidden and the tab bar plays a 100 px slide down; the timer then
     * clears itself.
     */
    private TimerTask getSuggestionTabTimer() {
        return new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCameraLayout();
                        callTiime.setVisibility(View.GONE);
                        toggleCamera.setVisibility(View.GONE);
                        tabLayout.setVisibility(View.GONE);
                        speakerOptions.setVisibility(View.GONE);
                        Animation anim = new TranslateAnimation(0, 0, 0, 100);
                        anim.setDuration(200);
                        tabLayout.startAnimation(anim);
                        if (suggestionTimer != null) {
                            suggestionTimer.cancel();
                            suggestionTimer = null;
                        }
                    }
                });
            }
        };
    }

    /**
     * Auto-hide for the split-mode controls: timer text, camera switcher and maximize button.
     */
    private TimerTask getSuggestionButtondTimer() {
        return new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideCameraLayout();
                        callTiime.setVisibility(View.GONE);
                        cameraSwitcher.setVisibility(View.GONE);
                        maximizeView.setVisibility(View.GONE);
                        if (suggestionTimer != null) {
                            suggestionTimer.cancel();
                            suggestionTimer = null;
                        }
                    }
                });
            }
        };
    }

    private TimerTask getSuggestionnavbarTimer() {
        return new TimerTask() {
            @Override
            public void run() {
                final Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (suggestionTimer != null) {
                            suggestionTimer.cancel();
                            suggestionTimer = null;
                        }
                    }
                });
            }
        };
    }

    /**
     * Restores the chat panel to full height once the keyboard has gone, then clears its own
     * timer.
     */
    private TimerTask getSuggestionKeyboardTimer() {
        return new TimerTask() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        resizeChatLayout(chatFragmentMaxSize + 0);
                        if (keyboardTimer != null) {
                            keyboardTimer.cancel();
                            keyboardTimer = null;
                        }
                    }
                });
            }
        };

    }

    /**
     * Toggles the overlay controls on a tap. In full-screen mode the maximize and switcher buttons
     * are always hidden and the tab bar is shown or hidden; showing it slides it up 200 px in 100
     * ms and starts the 12 s auto-hide.
     */
    private void viewTouchHandler(boolean fragmentVisible) {
        if (!fragmentVisible) {
            maximizeView.setVisibility(View.GONE);
            cameraSwitcher.setVisibility(View.GONE);
            if (tabLayout.isShown()) {
                callTiime.setVisibility(View.GONE);
                hideCameraLayout();
                if (suggestionTimer != null) {
                    suggestionTimer.cancel();
                    suggestionTimer = null;
                }
                if (mAVSession != null && mAVSession.isSendingVideo()) {
                    toggleCamera.setVisibility(View.GONE);
                }
                tabLayout.setVisibility(View.GONE);
                speakerOptions.setVisibility(View.GONE);
            } else {
                // The camera toggle is shown only while video is being sent and the device has
                // more than one camera.
                if (mAVSession != null && mAVSession.isSendingVideo() && Camera.getNumberOfCameras() > 1) {
                    toggleCamera.setVisibility(View.VISIBLE);
                }
                callTiime.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
                Animation anim = new TranslateAnimation(0, 0, 200, 0);
                anim.setDuration(100);
                tabLayout.startAnimation(anim);
                suggestionTimer = new LordedexMeTimer("Video call Timer");
                suggestionTimer.schedule(getSuggestionTabTimer(), 12000);
            }
        } else {
            if (tabLayout.isShown()) {
                hideCameraLayout();
                callTiime.setVisibility(View.GONE);
                if (suggestionTimer != null) {
                    suggestionTimer.cancel();
                    suggestionTimer = null;
                }
                if (mAVSession != null && mAVSession.isSendingVideo()) {
                    toggleCamera.setVisibility(View.GONE);
                }
                tabLayout.setVisibility(View.GONE);
                speakerOptions.setVisibility(View.GONE);
            }
            if (maximizeView.isShown()) {
                if (suggestionTimer != null) {
                    suggestionTimer.cancel();
                    suggestionTimer = null;
                }
                callTiime.setVisibility(View.GONE);
                maximizeView.setVisibility(View.GONE);
                cameraSwitcher.setVisibility(View.GONE);
            } else {
                callTiime.setVisibility(View.VISIBLE);
                maximizeView.setVisibility(View.VISIBLE);
                cameraSwitcher.setVisibility(View.VISIBLE);
                suggestionTimer = new LordedexMeTimer("Video call Timer");
                suggestionTimer.schedule(getSuggestionButtondTimer(), 12000);
            }
        }
    }

    /**
     * Starts the one-second call clock once: it needs a connected session and no running task, and
     * the first tick runs immediately. The host activity captured here is used for every later UI
     * post.
     */
    private void timerInCall() {
        final Activity activity = getActivity();
        if (mAVSession != null && mTimerTaskInCall == null && mAVSession.isConnected()) {
            mTimerInCall = new LordedexMeTimer("Timer In Call");
            mTimerTaskInCall = new TimerTask() {
                @Override
                public void run() {
                    if (mAVSession != null) {
                        String text = "";
                        // On local hold the timer shows the hold text and, during a GSM call,
                        // disables the camera and mic buttons once, guarded by isFroomGSMCall.
                        if (mAVSession.isLocalHeld()) {
                            text = getString(R.string.call_on_hold);
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if(getEngine().getLordedexMeMediaRoutingService().isInGSMCall()) {
                                        if(!isFroomGSMCall) {
                                            disableAudioWhileCall();
                                        }
                                    }
                                }
                            });

                        } else if (mAVSession.isRemoteHeld()) {
                            text = getString(R.string.is_on_anoter_call_hold);
                        } else if (callTiime != null) {

                            // Elapsed time since the session started, shown as hours, minutes and
                            // seconds; e.g. 3,725,000 ms is 01:02:05. A normal tick re-enables the
                            // buttons when they were disabled.
                            updatedTime = SystemClock.elapsedRealtime() - mAVSession.getStartRelativeTime();
                            text = String.format("%02d:%02d:%02d",
                                    TimeUnit.MILLISECONDS.toHours(updatedTime),
                                    TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)),
                                    TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime))
                            );
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isFroomGSMCall) {
                                        enableAudioWhileCall();
                                    }
                                }
                            });
                        }
                        if (activity != null) {
                            final String txt = text;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (txt != null) {
                                        callTiime.setText(txt);
                                    }

                                }
                            });
                        }
                    }
                }
            };
            mTimerInCall.schedule(mTimerTaskInCall, 0, 1000);
        }

    }

    /**
     * True while the camera and mic buttons are in their disabled state. It starts true, so the
     * first normal clock tick runs enableAudioWhileCall and sets it false.
     */
    private boolean isFroomGSMCall = true;


    /**
     * Disables the camera and mic buttons and dims them to alpha 125 of 255 while the call is held
     * for a GSM call.
     */
    private void disableAudioWhileCall() {
        chooseCamera.setEnabled(false);
        mickButton.setEnabled(false);
        chooseCamera.getBackground().setAlpha(125);
        mickButton.getBackground().setAlpha(125);
        isFroomGSMCall = true;
        LordedexMeLog.i(TAG,"disableAudioWhileCall from video call");
    }

    /**
     * Needs both buttons to exist; re-enables them and restores alpha 250 on them and on the
     * audio-route icons.
     */
    private void enableAudioWhileCall() {
        if ((chooseCamera != null) && (mickButton != null)) {
            chooseCamera.setEnabled(true);
            mickButton.setEnabled(true);
            chooseCamera.getBackground().setAlpha(250);
            mickButton.getBackground().setAlpha(250);
            headsetImage.getBackground().setAlpha(250);
            bluetoothImage.getBackground().setAlpha(250);
            speakerImage.getBackground().setAlpha(250);
            LordedexMeLog.i(TAG,"enableAudioWhileCall from video call !!!!!!!!!!!!!");
            isFroomGSMCall = false;
        }

    }


    /**
     * The button is disabled while both timers are stopped and the call is hung up, then enabled
     * again.
     */
    private View.OnClickListener endCallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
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
            hangUpCall();
            endCall.setEnabled(true);

        }
    };

    /**
     * Removes the renderer registered under "0" in onCreateView, stops video and turns the
     * speakerphone off if it is on.
     */
    @Override
    public void onDestroy() {
        NativeGLRenders.getInstance().getmRenderers().remove("0");
        super.onDestroy();
        if (mAVSession != null) {
            mAVSession.stopVideo();
            if (LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
                mAVSession.setSpeakerphoneOn(false);
            }
        }

        hideKeyPad(mView);
        LordedexMeLog.i(TAG, "!!!!!onDestroy");
    }

    /**
     * Lifts a portrait lock left by the chat, tells the session the camera rotation for rotations
     * 0, 90 and 270 (value 2, upside down, is not passed here), marks call screen state 3 in the
     * shared arguments, applies the current audio route and clears the image cache.
     */
    @Override
    public void onResume() {
        super.onResume();
        LordedexMeLog.i(TAG, "!!!!!onResume");
        if(getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int rotation = display.getRotation();
        if(mAVSession != null && (rotation == ORIENTATION_90 || rotation == ORIENTATION_270 || rotation == ORIENTATION_0)) {
            if(rotation == ORIENTATION_90) {
                mAVSession.camRotation(true,90);
            }
            if(rotation == ORIENTATION_0) {
                mAVSession.camRotation(true,0);
            }
            if(rotation == ORIENTATION_270) {
                mAVSession.camRotation(true,270);
            }
        }
        Log.d("VIDEO_CALL_STATE","state__7: " + 3);
        getActivityArgs().putInt(LordedexMeConstants.CALL_SCREEN_STATE, 3);
        speakerState();
        if(ImageLoader.getImageCache() != null) {
            ImageLoader.getImageCache().clearCache();
        }
    }


    /**
     * When the view is rebuilt while video is still being sent, the preview is restarted and the
     * front camera is selected again if the back one is active.
     */
    @Override
    public void onViewCreated(View v, Bundle p_savedInstanceState) {
        super.onViewCreated(v, p_savedInstanceState);
        LordedexMeLog.i(TAG, "!!!!!onViewCreated");
        LordedexMeLog.i("VIDEO CALL SCREEN", "!!!!!onViewCreated");
        if (mAVSession != null && mAVSession.isSendingVideo()) {
            startStopVideo(true);
            if (mAVSession.isFrontFacingCameraEnabled()) {
                chooseCamera.setImageResource(R.drawable.video_icon_video_call);
            } else {
                toggleCamera(true);
                chooseCamera.setImageResource(R.drawable.video_icon_video_call);
            }
        }
    }

    /**
     * Shows the underline only in portrait, tells the session the camera rotation for the new
     * display rotation and relayouts the local preview; unknown rotation values are treated as 0.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (mAVSession != null) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            if (display.getHeight() > display.getWidth()) {
                videoCallScreenUnderline.setVisibility(View.VISIBLE);
            } else {
                videoCallScreenUnderline.setVisibility(View.GONE);
            }
            switch (rotation) {
                case ORIENTATION_0:
                default:
                    mAVSession.camRotation(true,0);
                    rotate();
                    break;
                case ORIENTATION_90:
                    mAVSession.camRotation(true,90);
                    rotate();
                    break;
                case ORIENTATION_180:
                    mAVSession.camRotation(true, 180);
                    rotate();
                    break;
                case ORIENTATION_270:
                    mAVSession.camRotation(true,270);
                    rotate();
                    break;
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    private void startStopSpeaker(ImageButton button) {
        if (!LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
            button.setImageResource(R.drawable.speaker_select);
        } else {
            button.setImageResource(R.drawable.speaker);
        }
    }

    /**
     * Brings the route buttons and speakerphone into line with the route service: Bluetooth, then
     * headset, then speakerphone. A headset route with no headset connected falls back to the
     * speakerphone. If none of the three matches, nothing changes.
     */
    private void speakerState() {
        if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByBluetooth()) {
            setSpeackerIcon(R.drawable.bluetooth);
            bluetoothLayout.setVisibility(View.GONE);
            speakerOptions.setVisibility(View.INVISIBLE);
            headsetLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.VISIBLE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(false);
            }
        } else if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
            if (!headSetAvailable) {
                setSpeackerIcon(R.drawable.speaker);
                bluetoothLayout.setVisibility(View.VISIBLE);
                headsetLayout.setVisibility(View.VISIBLE);
                speakerLayout.setVisibility(View.GONE);
                if (mAVSession != null) {
                    mAVSession.setSpeakerphoneOn(true);
                    getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
                }
            } else {
                setSpeackerIcon(R.drawable.headset);
                bluetoothLayout.setVisibility(View.VISIBLE);
                speakerOptions.setVisibility(View.INVISIBLE);
                headsetLayout.setVisibility(View.GONE);
                speakerLayout.setVisibility(View.VISIBLE);
                if (mAVSession != null) {
                    mAVSession.setSpeakerphoneOn(false);
                }
            }
        } else if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesBySpeakerPhone()) {
            setSpeackerIcon(R.drawable.speaker);
            bluetoothLayout.setVisibility(View.VISIBLE);
            headsetLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.GONE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(true);
            }
        }
    }

    /**
     * Losing Bluetooth audio while it carries the call moves the call to the speakerphone.
     */
    @Override
    public void onScoAudioDisconnected() {
        bluetoothAudioAvailable = false;
        if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByBluetooth()) {
            setSpeackerIcon(R.drawable.speaker);
            bluetoothLayout.setVisibility(View.VISIBLE);
            headsetLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.GONE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(true);
                getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
            }
        }
    }

    /**
     * Updates the route buttons only when the route service already reports Bluetooth as the
     * route.
     */
    @Override
    public void onScoAudioConnected() {
        bluetoothAudioAvailable = true;
        if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByBluetooth()) {
            setSpeackerIcon(R.drawable.bluetooth);
            bluetoothLayout.setVisibility(View.GONE);
            speakerOptions.setVisibility(View.INVISIBLE);
            headsetLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.VISIBLE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(false);
            }
        }
    }

    /**
     * Unplugging the headset while it carries the call moves the call to the speakerphone.
     */
    @Override
    public void onHeadsetDisconnected() {
        headSetAvailable = false;
        if(getEngine().getLordedexMeMediaRoutingService().isAudioGoesByHeadset()) {
            setSpeackerIcon(R.drawable.speaker);
            bluetoothLayout.setVisibility(View.VISIBLE);
            headsetLayout.setVisibility(View.VISIBLE);
            speakerLayout.setVisibility(View.GONE);
            if (mAVSession != null) {
                mAVSession.setSpeakerphoneOn(true);
                getEngine().getLordedexMeMediaRoutingService().setSpeakerPhoneOn();
            }
        }
    }

    /**
     * A newly connected headset always takes the call, whatever the previous route.
     */
    @Override
    public void onHeadsetConnected() {
        headSetAvailable = true;
        Engine.getInstance().getLordedexMeMediaRoutingService().setHeadsetOn();
        setSpeackerIcon(R.drawable.headset);
        if (mAVSession != null) {
            mAVSession.setSpeakerphoneOn(false);
        }
        bluetoothLayout.setVisibility(View.VISIBLE);
        speakerOptions.setVisibility(View.INVISIBLE);
        headsetLayout.setVisibility(View.GONE);
        speakerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void audioRoutedToBluetooth() {
    }

    @Override
    public void audioRoutedToHeadset() {
    }

    @Override
    public void audioRoutedToSpeakerPhone() {
    }

    @Override
    public void onBluetoothHeadsetConnected() {
    }

    @Override
    public void onBluetoothHeadsetDisconnected() {
    }

    /**
     * Registers for Bluetooth, headset and routing changes and seeds the availability flags from
     * the current device state; onDetach removes all of these.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().addBluetoothListener(this);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().addHeadsetListener(this);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().addMediaRoutingListener(this);
        bluetoothAudioAvailable = getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().isBluetoothAudioConnected();
        headSetAvailable = getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().isHeadsetConnected();
        getActivity().registerReceiver(showChatReceiver, new IntentFilter(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL));
        // The observer repeats the broadcast receiver's handling; anything but an Intent is
        // ignored, and the lambda returns Unit.INSTANCE as the callback type requires.
        NotificationCenter.INSTANCE.addObserver(this, NotificationCenter.NotificationType.SHOW_CHAT_IN_VIDEO_CALL, (o) -> {
            Intent intent = null;
            if (o instanceof Intent)
                intent = (Intent) o;
            if (intent == null) {
                return Unit.INSTANCE;
            }
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            restartImm(screenChatFragment.messageInput);
            // Show-chat requests are ignored in landscape, after the input method has been
            // restarted for the message field.
            if (display.getHeight() < display.getWidth()) return Unit.INSTANCE;
            boolean show = intent.getBooleanExtra("show", false);
            LordedexMeLog.i("SHOW_CHAT_IN_VIDEO_CALL  ", "VIDEO_CALL" + show);
            // A request about the chat already open marks it read and updates the badge when the
            // panel is visible, or opens the panel when asked to show it.
            if (getMessagingService().getCurrJid() != null && getMessagingService().getCurrJid().equals(intent.getStringExtra("com.zalrebex.lordedex.user_jid"))) {
                if (chatFragmentIsVisible) {
                    getStorageService().setChatReaded(getMessagingService().getCurrJid());
                    getEngine().hideMSGNotification(getMessagingService().getCurrJid());

                    if (getActivity() != null) {
                        LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);
                        getActivity().sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenTabSms.badge"));
                    }

                } else if (show) {
                    animateChatLayout(true);
                }

                return Unit.INSTANCE;
            }
            // A request about another chat switches the chat fragment to that number and opens the
            // panel if it is closed.
            if (show) {
                String jid = intent.getStringExtra("jid");
                String number = LordedexMeEngineUtils.getNumberFromJid(jid);
                getMessagingService().setCurrChat(null);
                screenChatFragment.initChatData(number, null);
                if (!chatFragmentIsVisible && show) {
                    animateChatLayout(true);
                }

            }

            return Unit.INSTANCE;
        });
        LordedexMeLog.i(TAG, "!!!!!onAttach");
    }

    /**
     * Undoes onAttach and onCreateView: stops the call clock and keyboard timer, stops video,
     * turns the speakerphone off, locks the activity to portrait, removes the listeners and resets
     * the static chat flag.
     */
    @Override
    public void onDetach() {
        hideKeyPad(mView);
        LordedexMeLog.i(TAG, "!!!!!onDetach");
        CallingFragmentActivity.chatScreenButtonsState = false;
        if (mTimerInCall != null) {
            mTimerInCall.cancel();
        }
        if (keyboardTimer != null) {
            keyboardTimer.cancel();
            keyboardTimer = null;
        }
        fromVideo = false;
        if (mAVSession != null) {
            mAVSession.stopVideo();
            if (LordedexMeApplication.getAudioManager().isSpeakerphoneOn()) {
                mAVSession.setSpeakerphoneOn(false);
            }
        }

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().removeBluetoothListener(this);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeHeadsetObservable().removeHeadsetListener(this);
        getEngine().getLordedexMeMediaRoutingService().getLordedexMeMediaRoutingObservable().removeMediaRoutingListener(this);
        // Pairs with the registerReceiver and addObserver calls in onAttach.
        getActivity().unregisterReceiver(showChatReceiver);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.SHOW_CHAT_IN_VIDEO_CALL);
        hideKeyPad(mView);
        CallHelper.callVideo(false);
        chatFragmentIsVisible = false;
        Engine.getInstance().getMessagingService().setShowNotification(true);
        super.onDetach();
    }


    /**
     * Same handling as the notification observer registered in onAttach: compares the "user_jid"
     * extra with the current chat and uses the "jid" extra to switch chats.
     */
    private BroadcastReceiver showChatReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            int rotation = display.getRotation();
            restartImm(screenChatFragment.messageInput);
            if (display.getHeight() < display.getWidth()) return;
            boolean show = intent.getBooleanExtra("show", false);
            LordedexMeLog.i("SHOW_CHAT_IN_VIDEO_CALL  ", "VIDEO_CALL" + show);
            if (getMessagingService().getCurrJid() != null && getMessagingService().getCurrJid().equals(intent.getStringExtra("com.zalrebex.lordedex.user_jid"))) {
                if (chatFragmentIsVisible) {
                    getStorageService().setChatReaded(getMessagingService().getCurrJid());
                    getEngine().hideMSGNotification(getMessagingService().getCurrJid());

                    if (getActivity() != null) {
                        LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", null);
                        getActivity().sendBroadcast(new Intent("com.zalrebex.lordedex.ScreenTabSms.badge"));
                    }

                } else if (show) {
                    animateChatLayout(true);
                }
                return;
            }
            if (show) {
                String jid = intent.getStringExtra("jid");
                String number = LordedexMeEngineUtils.getNumberFromJid(jid);
                getMessagingService().setCurrChat(null);
                screenChatFragment.initChatData(number, null);
                if (!chatFragmentIsVisible && show) {
                    animateChatLayout(true);
                }

            }
        }
    };

    /**
     * The maximize button closes the chat so the video returns to full screen.
     */
    private View.OnClickListener maximizeViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            animateChatLayout(false);
        }
    };

    /**
     * "true" shows the poor-connection banner and "false" hides it; other values and null are
     * ignored.
     */
    @Override
    public void processVideoCallConnection(String p_state) {
        if (poorConnectionLayout != null && p_state != null) {
            if (p_state.equals("true")) {
                poorConnectionLayout.setVisibility(View.VISIBLE);
            }
            if (p_state.equals("false")) {
                poorConnectionLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Any non-null state hides the poor-connection banner. "true" clears the remote background so
     * video shows; "false" blacks out the remote half in split mode. The layout is then redone for
     * the current mode.
     */
    @Override
    public void processVideoCall(String p_state, String id) {

        if (poorConnectionLayout != null && p_state != null) {
            poorConnectionLayout.setVisibility(View.GONE);
            if (p_state.equals("true")) {
                mViewRemoteVideoPreview.setBackgroundResource(0);
            }
            if (p_state.equals("false")) {
                if (chatFragmentIsVisible) {
                    mViewRemoteVideoPreview.setBackgroundColor(Color.BLACK);
                }
            }
            if (chatFragmentIsVisible) {
                scaleVideoInSwipe(screenWidth/2,screenWidth/2);
            } else {
                rotate();
            }
        }
    }

}
