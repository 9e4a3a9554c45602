package com.zalrebex.lordedex.screens.sms;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.ExoPlayer.ExoPlayerActivity;
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import shared.ui.actionscontentview.ActionsContentView;

public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener, ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {
    private final String TAG = ScreenChat.class.getCanonicalName();
    private long mSearchedMsgId = -1;
    private View mView;
    private Activity mActivity;

    private ConversationActivity.ChatScreenListener mChatScreenListener;

    private LordedexMeConversation lordedexMeConversation;

    private ProgressBar progressBar;

    public TextView headerText;
    private TextView joinConfCallBtn;

    private FrameLayout groupCallProgressLayout;

    private RelativeLayout centralContainer;

    private View menuBtnView;

    private LinearLayout headerLayout;

    private LinearLayout fileTransverLayout;

    private LinearLayout messagingLayout;

    public View messageSendingLayout;
    private RelativeLayout mainView;
    private RelativeLayout callBackProgressLayout;
    private LinearLayout infoNewMessage;

    private ImageView incrementingBoxView;
    private RelativeLayout animationBox;

    public EditText messageInput;

    private ImageView backgroundImage;

    private Animation rotateLeftAnim;
    private Animation rotateRightAnim;

    private Animation translateLeftAnim;
    private Animation translateRightAnim;

    private Animation alphaAnimShow;
    private Animation alphaAnimHide;

    private RelativeLayout followLayout;

    private LinearLayout miniPlayerFragment;


    FrameLayout videoPlayerFrame;
    ExoPlayerActivity videoPlayerFragment;

    private LinearLayout layoutSendInputeInput;
    FragmentTransaction fTrans;
    boolean enableContentView = true;

    private ActionsContentView viewActionsContentView;

    private TextView replyMessageText;

    private TextView editOrReplyMessageTitle;

    private ImageView sendButton;
    private ImageView sendVoicebutton;
    private ImageView extraTabButton;
    private ImageView fileTransferButton;

    private RelativeLayout sendTextContainer;

    private RelativeLayout editMessageContainer;

    private int pendingVisibility = -1;

    private boolean isSearchItemLoaded = true;

    private boolean keyPadWasShowing = false;

    private View recordPanel;

    private TextView recordTimeText;

    private View slideText;

    private RelativeLayout bottomViewContainer;

    SwipeRefreshConversationFragment swipeRefreshConversationFragment;

    private SensorEventListener m_sensorEventListener;

    private SensorManager sm;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        LordedexMeLog.d("1225", "OpenChatFragment");

        // Extras are read from the hosting activity's intent, not from this fragment's arguments.
        Bundle arguments = getActivity().getIntent().getExtras();
        if (arguments != null) {
            if (arguments.containsKey("com.zalrebex.lordedex.SCROLL_TO_MESSAGE")) {
                // -1 means no message to scroll to. isSearchItemLoaded stays false until the
                // searched message has been shown.
                mSearchedMsgId =arguments.getLong("com.zalrebex.lordedex.SCROLL_TO_MESSAGE", -1);
                mSearchedMsgIdStr =arguments.getString("SCROLL_TO_MESSAGE_ID", "");
                isSearchItemLoaded = false;
                openChatFragment();
            } else if (arguments.containsKey("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME")) {
                // Channel info opens as a separate activity. The chat fragment is still opened
                // underneath by the call that follows.
                Intent intent = new Intent(getActivity(), PublicChannelInfoScreen.class);
                intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", (String) arguments.get("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        openChatFragment();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Every lookup below goes through mView. If it is null, nothing is bound and the method
        // stops here.
        if (mView == null) {
            LordedexMeLog.e(TAG, "mView is null");
            return;
        }

        if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
            groupCallProgressLayout = (FrameLayout) mView.findViewById(R.id.group_call_progress_layout);
            joinConfCallBtn = (TextView) mView.findViewById(R.id.join_conf_call_btn);
        }

        callBackProgressLayout = (RelativeLayout) mView.findViewById(R.id.progress_layout);

        infoNewMessage = (LinearLayout) mView.findViewById(R.id.info_new_message);
        mainView = (RelativeLayout) mView.findViewById(R.id.main_layout);

        incrementingBoxView = (ImageView) mView.findViewById(R.id.incrementingBoxView);
        animationBox = (RelativeLayout) mView.findViewById(R.id.incrementing_box_animation);
        centralContainer = (RelativeLayout) mView.findViewById(R.id.central_container);
        fileTransverLayout = (LinearLayout) mView.findViewById(R.id.file_transver_layout);
        messageSendingLayout = mView.findViewById(R.id.message_sending_layout);
        incrementingBoxView.setVisibility(View.GONE);

        messageInput = (EditText) mView.findViewById(R.id.message_input);
        UIUtils.setUITextDirection(messageInput);

        // Keeps the keyboard from taking over the whole screen with its own edit field, so the
        // conversation stays visible while typing.
        messageInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

        messageInput.addTextChangedListener(messageTextChangedListener);

        sendButton = (ImageView) mView.findViewById(R.id.send_button);
        sendVoicebutton = (ImageView) mView.findViewById(R.id.send_voice);

        sendTextContainer = (RelativeLayout) centralContainer.findViewById(R.id.send_text_container);
        editMessageContainer = (RelativeLayout) centralContainer.findViewById(R.id.edit_message_container);
        ImageView cancelButtonImage = (ImageView) centralContainer.findViewById(R.id.edit_cancel_image);
        editOrReplyMessageTitle = (TextView) centralContainer.findViewById(R.id.edit_message_text);
        replyMessageText = (TextView) centralContainer.findViewById(R.id.reply_Text_message_text);
        // Cancelling an edit or reply leaves that mode and also clears whatever was typed.
        cancelButtonImage.setOnClickListener((view1) -> {
            ScreenChat.this.setEditOrReplyMode(ReplyEditEnum.NONE, null);
            messageInput.setText("");
        });
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
        progressBar.setProgress(0);

        headerLayout = (LinearLayout) mView.findViewById(R.id.group_layout);
        headerText = (TextView) mView.findViewById(R.id.group_text);

        // The conversation fragment created by openChatFragment gets the header view now that the
        // header view has been found.
        if (swipeRefreshConversationFragment != null) {
            swipeRefreshConversationFragment.setHeaderText(this.headerText);
        }

        backgroundImage = (ImageView) mView.findViewById(R.id.background_image);

        miniPlayerFragment = (LinearLayout) mView.findViewById(R.id.mini_player_fragment_layout);

        layoutSendInputeInput = (LinearLayout) mView.findViewById(R.id.layout_input_message);

        // The video player is added through the fragment manager returned by getFragmentManager(),
        // not the child manager used for the conversation list.
        fTrans = getFragmentManager().beginTransaction();
        videoPlayerFragment = new ExoPlayerActivity();
        videoPlayerFragment.setScreenChat(this);
        videoPlayerFrame = (FrameLayout)mView.findViewById(R.id.video_player_fragment);
        fTrans.add(R.id.video_player_fragment, videoPlayerFragment);
        fTrans.commit();

        slideText = mView.findViewById(R.id.slideText);
        recordTimeText = (TextView) mView.findViewById(R.id.recording_time_text);
        recordPanel = mView.findViewById(R.id.bottom_record_container);

        followLayout = (RelativeLayout) mView.findViewById(R.id.follow_layout);
        messagingLayout = (LinearLayout) mView.findViewById(R.id.messaging_layout);

        // Following joins the public room, clears the conversation's info flag, and closes the
        // channel info screen if one is open.
        followLayout.setOnClickListener(view12 -> {
            getMessagingService().sendJoinPublicRoom(lordedexMeConversation.getConversationJid());
            lordedexMeConversation.setInfo(false);
            if (PublicChannelInfoScreen.sInstance != null) {
                PublicChannelInfoScreen.sInstance.finish();
            }
        });

        extraTabButton = (ImageView) mView.findViewById(R.id.emotions_button);
        fileTransferButton = (ImageView) mView.findViewById(R.id.file_transfer_button);

        bottomViewContainer = (RelativeLayout) mView.findViewById(R.id.bottom_view_container);

        setConfigs(getResources().getConfiguration(), bottomViewContainer);

        // Touch blocking is set up only when the content view is enabled and present.
        if (enableContentView && viewActionsContentView != null) {
            viewActionsContentView.setTouchDisabledView(mView.findViewById(R.id.touch_handle_view), mView.findViewById(R.id.bottom_view_fragment_holder));
        }

        registerForContextMenu(mView.findViewById(R.id.conversationLinear2));

        // During an active call the send button is shown in place of the voice button.
        if (LordedexMeAVSession.hasActiveSession()) {
            sendAndVoiceButtonsVisibility(true);
        }

        initChat();
        LordedexMeLog.d("AUDIO_PLAYER", "ScreenChat lordedexMeConversation: " + lordedexMeConversation.getConversationJid());
        m_sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
                // The listener checks the current configuration orientation rather than the sensor
                // values. Fullscreen is toggled only while the video frame is visible, and only
                // when its current fullscreen state differs from the orientation.
                Configuration configuration = getResources().getConfiguration();
                if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                    LordedexMeLog.i(TAG, "Orientation : PORTRAIT");
                    if (videoPlayerFrame.getVisibility() == View.VISIBLE) {
                        if (videoPlayerFragment.ismExoPlayerFullscreen()) {
                            videoPlayerFragment.closeFullscreenDialog();
                        }
                    }
                } else {
                    LordedexMeLog.i(TAG, "Orientation : LANDSCAPE");
                    if (videoPlayerFrame.getVisibility() == View.VISIBLE) {
                        if (!videoPlayerFragment.ismExoPlayerFullscreen()) {
                            videoPlayerFragment.openFullscreenDialog();
                        }
                    }
                }
            }

            @Override
            public void onAccuracyChanged(Sensor sensor, int accuracy) {

            }
        };

        sm = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        if (AudioPlayerPresenter.getInstance().isPlaying()) {
            // Posting defers setPlayerVisible until after onViewCreated has returned, by which
            // point every view above is bound.
            currentHandler.post(() -> setPlayerVisible());
        }
    }

    private void openChatFragment() {
        swipeRefreshConversationFragment = new SwipeRefreshConversationFragment();
        if (this.mChatScreenListener != null) {
            swipeRefreshConversationFragment.setChatMenu((LinearLayout) this.mChatScreenListener.getMenu4Chat());
        }
        swipeRefreshConversationFragment.setScreenChat(this);
        Bundle bundle4Json = new Bundle();
        // With no search target, -1 and a null id are passed on.
        bundle4Json.putLong("com.zalrebex.lordedex.SCROLL_TO_MESSAGE", mSearchedMsgId);
        bundle4Json.putString("SCROLL_TO_MESSAGE_ID", mSearchedMsgIdStr);

        swipeRefreshConversationFragment.setArguments(bundle4Json);
        FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
        // Each new conversation fragment starts with keyPadWasShowing cleared.
        keyPadWasShowing = false;
        // replace keeps at most one conversation fragment in the container.
        fTrans.replace(R.id.conversationLinear2, swipeRefreshConversationFragment);
        fTrans.commit();
    }

    /**
     * The handler is bound to the main looper, so posted work always runs on the UI thread.
     */
    private Handler currentHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    private boolean isMenuBtnViewOpen = false;
    private String mSearchedMsgIdStr;

    public void closeWithoutAnimMenuBtnView() {
        isMenuBtnViewOpen = false;
        menuBtnView.setVisibility(View.GONE);
    }

    public void setNewMsgInfoViewVisibility(boolean newInfoMessageIVISIBLE) {
        if (newInfoMessageIVISIBLE) {
            infoNewMessage.setVisibility(View.VISIBLE);
        } else {
            infoNewMessage.setVisibility(View.GONE);
        }
    }

    private void initAnimation(boolean supportRotation) {
        int animationWidth = getAnimationWidth();

        // The rotate and alpha animations are built only when supportRotation is true. Otherwise
        // those fields keep whatever they held before.
        if (supportRotation) {
            // Rotates 135 degrees about the view's centre over 400 ms. fillAfter keeps the end
            // angle after the animation finishes.
            this.rotateLeftAnim = new RotateAnimation(135, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.rotateLeftAnim.setDuration(400);
            this.rotateLeftAnim.setFillAfter(true);

            this.rotateRightAnim = new RotateAnimation(0, 135, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            this.rotateRightAnim.setDuration(400);
            this.rotateRightAnim.setFillAfter(true);

            this.alphaAnimShow = new AlphaAnimation(0.0f, 1.0f);
            this.alphaAnimShow.setDuration(400);

            this.alphaAnimHide = new AlphaAnimation(1.0f, 0.0f);
            this.alphaAnimHide.setDuration(400);
        }

        // translateLeftAnim slides a view from its place to -animationWidth, and
        // translateRightAnim plays the same path back, so the pair mirror each other.
        this.translateLeftAnim = new TranslateAnimation(0, -animationWidth, 0, 0);
        this.translateLeftAnim.setDuration(400);

        this.translateRightAnim = new TranslateAnimation(-animationWidth, 0, 0, 0);
        this.translateRightAnim.setDuration(400);
    }

    private int getAnimationWidth() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        this.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Slide distance is the screen width minus LordedexMeUtils.dpToPx(50). For example, on a
        // 1080-pixel-wide display where that call returns 150, the distance is 930 pixels.
        return (int) (displaymetrics.widthPixels - LordedexMeUtils.dpToPx(50));
    }

    public boolean keyboardIsOpen = false;

    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
        keyboardIsOpen = true;
    }

    /**
     * true shows the send button and hides the voice button, and false does the reverse.
     */
    private void sendAndVoiceButtonsVisibility(boolean isSend) {
        int visibility = (isSend) ? View.VISIBLE : View.GONE;
        // pendingVisibility starts at -1, which matches neither VISIBLE nor GONE, so the first
        // call always animates. After that, a repeated request for the state already shown is
        // dropped, so typing every character does not restart the send/voice swap animation.
        if (visibility != pendingVisibility) {
            pendingVisibility = visibility;
            onVisibilityChange(this.sendButton, this.sendVoicebutton, visibility);
        }
    }

    private void showHideRecordView(boolean isRecording) {
        if (isRecording) {
            fadeOutView(menuBtnView);
            fadeOutView(centralContainer);
        } else {
            fadeInView(menuBtnView);
            fadeInView(centralContainer);
        }
    }

    private void fadeInView(View target) {
        // A null target is ignored, so callers may pass views that were never bound.
        if (target == null) {
            return;
        }

        // The fade starts from the current alpha, so a fade that interrupts another continues from
        // where it is instead of jumping.
        float alpha = target.getAlpha();
        ObjectAnimator alphaAnimation = UIUtils.fadeAnimation(target, alpha, 1, 200);
        alphaAnimation.start();
    }

    private void fadeOutView(View target) {
        if (target == null) {
            return;
        }

        float alpha = target.getAlpha();
        ObjectAnimator alphaAnimation = UIUtils.fadeAnimation(target, alpha, 0, 200);
        alphaAnimation.start();
    }

    private ObjectAnimator scaleAnimation;

    private void scaleMicButton(View btn, boolean isScaleUp) {
        ((ViewGroup)btn.getParent()).setClipChildren(false);
        if (isScaleUp) {
            // Scaling starts from the button's current scale, so reversing mid-animation does not
            // jump.
            scaleAnimation = UIUtils.scaleAnimation(btn, btn.getScaleX(), 2, 100);
        } else {
            scaleAnimation = UIUtils.scaleAnimation(btn, btn.getScaleX(), 1, 100);
        }

        scaleAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                scaleAnimation = UIUtils.scaleAnimation(btn, btn.getScaleX(), 1, 100);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        scaleAnimation.start();
    }

    /**
     * Swaps the send and voice buttons behind a 150 ms scale animation on the send button. Only
     * the send button is scaled; the voice button is simply shown or hidden.
     */
    private void onVisibilityChange(View sendBtn, View sendVoiceBtn, int visibility) {
        boolean show = visibility == View.VISIBLE;

        // Showing scales the send button from 0 to 1, and hiding scales it from 1 to 0.
        float startScale = show ? 0.0f : 1.0f;
        float endScale = show ? 1.0f : 0.0f;

        // scaleAnimation is one field shared with scaleMicButton. Cancelling it first stops two
        // scale animations from driving the buttons at once when the state flips quickly.
        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }

        scaleAnimation = UIUtils.scaleAnimation(sendBtn, startScale, endScale, 150);

        scaleAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // When showing, the swap happens at the start, so the send button is visible while
                // it grows from scale 0.
                if (show) {
                    sendBtn.setVisibility(View.VISIBLE);
                    sendVoiceBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When hiding, the swap waits for the end, so the send button shrinks to 0 before
                // the voice button takes its place.
                if (!show) {
                    sendBtn.setVisibility(View.GONE);
                    sendVoiceBtn.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        scaleAnimation.start();
    }

    private void sendBroadcast(Intent intent) {
        FragmentActivity activity = getActivity();
        // getActivity() is null once the fragment is detached, and in that case the broadcast is
        // dropped.
        if (activity != null) {
            activity.sendBroadcast(intent);
        }
    }

    /**
     * The enum values run from 1 for reply, through 2 for edit, to 3 for neither mode.
     */
    public enum ReplyEditEnum {
        REPLY_MODE(1),
        EDIT_MODE(2),
        NONE(3);

        int value;

        ReplyEditEnum(int value) {
            this.value = value;
        }
    };

}
