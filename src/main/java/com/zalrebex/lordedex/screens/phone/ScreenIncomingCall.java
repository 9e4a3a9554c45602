package com.zalrebex.lordedex.screens.phone;

import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrebex.lordedex.MediaButtonIntentReceiver;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.enums.PointEnum;
import com.zalrebex.lordedex.interfaces.IHeartBeatCallback;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.phone.event.ChatEventProcessor;
import com.zalrebex.lordedex.screens.phone.event.LordedexMeUIEventProcessor;
import com.zalrebex.lordedex.screens.utils.MoveAnswerTouchListener;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.NotificationCenter.NotificationType;
import com.zalrebex.pinngleme.core.events.LordedexMeUIEventArgs;
import com.zalrebex.pinngleme.core.media.audio.LordedexMeBluetoothListener;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class ScreenIncomingCall extends BaseScreen implements LordedexMeUIEventProcessor, LordedexMeBluetoothListener {
    private static final String TAG = ScreenIncomingCall.class.getCanonicalName();
    private LinearLayout mainLayout;
    private TextView callInfo;
    private TextView displayNameView;
    private TextView displayNameViewConfCall;
    private TextView displayNumberView;
    private LinearLayout messageLayout;
    private ImageView chatLayout;
    private ImageView CircleViewGreen,
            CircleViewGreen1,
            CircleViewGreen2,
            CircleViewRed,
            CircleViewRed1,
            CircleViewRed2;
    private LinearLayout answerCallLayout,
            declineCallLayout;

    private View bgLayer;
    private ImageView avatar;
    private ImageView callingScreenBg;
    private ComponentName mReceiverComponent;

    boolean answer_enabled = true;
    boolean decline_enabled = true;
    boolean chat_enabled = true;

    IHeartBeatCallback heartBeatCallback = new IHeartBeatCallback() {
        @Override
        public void callback(PointEnum pointEnum) {
            Log.d("callback", "PointEnum = " + pointEnum.name());
            switch (pointEnum) {
                case DECLINE: {
                    if (!decline_enabled) {
                        return;
                    }
                    hangUpCallUI();
                    callInfo.setVisibility(View.VISIBLE);
                    break;
                }
                case ACCEPT: {
                    if (!answer_enabled) {
                        return;
                    }
                    acceptCallUI(false);
                    break;
                }
                case MESSAGE: {
                    if (!chat_enabled) {
                        return;
                    }
                    callInfo.setVisibility(View.VISIBLE);
                    LordedexMeAVSession session = getCurrentAvSession();
                    if (getActivity() != null) {
                        ((ChatEventProcessor) getActivity()).setOpenChat(true);
                    }
                    hangUpCallUI();
                    if (session == null) {
                        return;
                    }
                    startConversation(session.getDialNumber(), session.getContactNumber(), null, false);
                    break;
                }
            }
        }
    };

    public ScreenIncomingCall() {
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.INCOMING_CALL);
    }

    @Override
    public void onDestroyView() {
        NotificationCenter.INSTANCE.removeObserver(this, NotificationType.ACTION_HEADSET_AUDIO_STATE_CHANGED);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screen_incoming_call, container, false);
        callInfo = view.findViewById(R.id.view_incall_textView_info);
        mainLayout = view.findViewById(R.id.layout_options);
        avatar = (ImageView) view.findViewById(R.id.view_call_trying_imageView_avatar);
        callingScreenBg = view.findViewById(R.id.calling_screen_bg);
        bgLayer = view.findViewById(R.id.bg_layer_view);

        displayNameView = (TextView)view.findViewById(R.id.incoming_display_name);
        displayNameViewConfCall = (TextView)view.findViewById(R.id.incoming_display_name_for_conf);
        displayNumberView = (TextView)view.findViewById(R.id.incoming_display_number);

        UIUtils.setUITextDirection(displayNameView);
        UIUtils.setUITextDirection(displayNameViewConfCall);

        messageLayout = (LinearLayout)view.findViewById(R.id.message_layout);
        chatLayout = view.findViewById(R.id.chat_image_layout_incoming_imageview);

        chatLayout.setAlpha(1f);
        chatLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                LordedexMeAVSession session = getCurrentAvSession();
                if (getActivity() != null) {
                    ((ChatEventProcessor)getActivity()).setOpenChat(true);
                }
                hangUpCallUI();
                if (session == null) {
                    return;
                }
                startConversation(session.getDialNumber(), session.getContactNumber(), null, false);
            }
        });
        CircleViewGreen = view.findViewById(R.id.circle_view_green);
        CircleViewRed = view.findViewById(R.id.circle_view_red);
        CircleViewGreen1 = view.findViewById(R.id.circle_view_green1);
        CircleViewRed1 = view.findViewById(R.id.circle_view_red1);
        CircleViewGreen2 = view.findViewById(R.id.circle_view_green2);
        CircleViewRed2 = view.findViewById(R.id.circle_view_red2);

        answerCallLayout = view.findViewById(R.id.view_incoming_call_trying_pick);
        declineCallLayout = view.findViewById(R.id.view_incoming_call_trying_hang);

        answerCallLayout.setOnTouchListener(new MoveAnswerTouchListener(getActivity(), answerCallLayout, getContext(), false, this, CircleViewGreen, CircleViewGreen1, CircleViewGreen2));
        declineCallLayout.setOnTouchListener(new MoveAnswerTouchListener(getActivity(), declineCallLayout, getContext(), true, this, CircleViewRed, CircleViewRed1, CircleViewRed2));

        mReceiverComponent = new ComponentName(getActivity(), MediaButtonIntentReceiver.class);
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.ACTION_HEADSET_AUDIO_STATE_CHANGED, new Function1<Object, Unit>() {
            @Override
            public Unit invoke(Object arg) {
                acceptCallUI(false);
                return Unit.INSTANCE;
            }
        });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE, new Function1<Object, Unit>() {
            @Override
            public Unit invoke(Object arg) {
                Intent intent = null;
                if (arg instanceof Intent) {
                    intent = (Intent) arg;
                }
                if (intent == null) {
                    return Unit.INSTANCE;
                }
                String callId = intent.getStringExtra("com.zalrebex.lordedex.FINISH_CALL_CALL_ID");
                if (getCurrentAvSession() != null && callId.equals(getCurrentAvSession().getId())) {
                    hangUpCall();
                }
                return Unit.INSTANCE;
            }
        });

        hideKeyPad(view);
        return view;
    }

    public void hangUpCallUI() {
        callInfo.setText(R.string.call_end);
        chat_enabled = false;
        decline_enabled = false;
        answer_enabled = false;
        hangUpCall();
    }

    public void acceptCallUI(boolean videoCall) {
        answer_enabled = false;
        getActivityArgs().putBoolean(LordedexMeConstants.TURN_ON_LOCAL_VIDEO, videoCall);
        acceptCall();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showCallInfo(null);
    }

    public void onResume() {
        hideKeyPad(mainLayout);
        super.onResume();
        LordedexMeApplication.getAudioManager().registerMediaButtonEventReceiver(mReceiverComponent);
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.ACTION_HEADPHONE_RECEIVE, new Function1<Object, Unit>() {
            @Override
            public Unit invoke(Object arg) {
                Intent intent = null;
                if (arg instanceof Intent) {
                    intent = (Intent) arg;
                }
                if (intent == null) {
                    return Unit.INSTANCE;
                }
                if (intent.getAction() != null) {
                    acceptCallUI(false);
                }
                return Unit.INSTANCE;
            }
        });
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        NotificationCenter.INSTANCE.removeObserver(this, NotificationType.ACTION_HEADPHONE_RECEIVE);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        NotificationCenter.INSTANCE.removeObserver(this, NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationType.ACTION_HEADPHONE_RECEIVE);
        LordedexMeApplication.getAudioManager().unregisterMediaButtonEventReceiver(mReceiverComponent);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        LordedexMeLog.e(TAG, "!!!!!onDetach!!!");
    }

    public void showCallInfo(String info) {
        if (!isAdded() || getActivity() == null) {
            return;
        }
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent showCallInfo");
        LordedexMeAVSession session = getCurrentAvSession();
        if (session == null) {
            return;
        }
        String number = session.getDialNumber();
        if (number.contains("gid")) {
            messageLayout.setVisibility(View.GONE);
            LordedexMeConversation conversationItem = getStorageService().getConversationItemByChat(getConfigurationService().getString("com.zalrebex.lordedex.CONFERENCE_CALL_GROUP_NAME", ""));
            if (conversationItem != null) {
                displayNameView.setVisibility(View.INVISIBLE);
                displayNameViewConfCall.setVisibility(View.VISIBLE);
                if (conversationItem.getLordedexMeGroup() != null && conversationItem.getLordedexMeGroup().getFiledNameForCall(false) != null) {
                    displayNameViewConfCall.setText(conversationItem.getLordedexMeGroup().getFiledNameForCall(false));
                }
                displayNameViewConfCall.post(() -> {
                    if (isAdded()) {
                        setFontSizeByWidth(displayNameViewConfCall, displayNameViewConfCall.getTextSize());
                    }
                });
            }
            if (conversationItem != null) {
                AvatarLoader.getInstance().loadAvatar(conversationItem.getConversationJid(), avatar, conversationItem.getDisplayName(), conversationItem.getContactExtId());
            }
            return;
        } else {
            displayNameViewConfCall.setVisibility(View.GONE);
        }
        LordedexMeContact c = getContactService().getContactByNumber(number);
        messageLayout.setVisibility(View.VISIBLE);
        displayNumberView.setText(LordedexMeUtils.localeFormatNumber(number));
        displayNameView.setText(LordedexMeUtils.localeFormatNumber(number));

        String mZipCode = LordedexMeEngineUtils.getZipCode();
        String dialNum = LordedexMeEngineUtils.getE164WithoutPlus(session.getDialNumber(), mZipCode, true);
        boolean isContactName = false;
        if (c == null) {
            if (session.isFromPush()) {
                if (session.getContactName().length() != 0) {
                    dialNum = session.getContactName();
                    isContactName = true;
                } else {
                    dialNum = session.getContactNumber();
                }
            } else {
                displayNumberView.setVisibility(View.GONE);
            }
        }
        boolean flag = callPhoto(c, avatar, callingScreenBg, bgLayer, displayNameView, dialNum,
                R.drawable.default_contact_avatar);
        displayNameView.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    setFontSizeByWidth(displayNameView, displayNameView.getTextSize());
                }
            }
        });

        if (!flag) {
            displayNumberView.setVisibility(View.VISIBLE);
        } else {
            if (isContactName) {
                displayNumberView.setVisibility(View.VISIBLE);
            } else {
                displayNumberView.setVisibility(View.GONE);
            }
        }

    }

    private boolean acceptCall() {
        LordedexMeAVSession session = getCurrentAvSession();
        if (getEngine().getLordedexMeMediaRoutingService().getLordedexMeBluetoothObservable().isBluetoothConnected()) {
            getEngine().getLordedexMeMediaRoutingService().setBluetoothOn();
        }
        if (session == null || !session.acceptCall()) {
            LordedexMeLog.i(TAG, "!!!!!AVSession is=" + session);
            return false;
        }
        return true;
    }

    @Override
    public void processUIEvent(LordedexMeUIEventArgs e) {
        LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent processUIEvent");
        switch (e.getEventType()) {
            case BUSY:
            case TERMINATED:
            case TERMWAIT: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent processUIEvent BUSY Session ID= " + e.getSessionId());
                decline_enabled = false;
                answer_enabled = false;
                callInfo.setText(R.string.call_end);
                LordedexMeApplication.getAudioManager().setMode(AudioManager.MODE_NORMAL);
                if (Build.VERSION.SDK_INT >= 21) {
                    getActivity().finishAndRemoveTask();
                }
                break;
            }
            case FAILED: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent processUIEvent FAILED Session ID= " + e.getSessionId());
                decline_enabled = false;
                answer_enabled = false;
                callInfo.setText(R.string.call_failed);
                closeCallingActivityBusyCase();
                LordedexMeApplication.getAudioManager().setMode(AudioManager.MODE_NORMAL);
                break;
            }
            case INCOMING: {
                LordedexMeLog.i(TAG, "PING-PONG OnRtmpEvent processUIEvent INCOMING Session ID= " + e.getSessionId());
                break;
            }
            default:
                break;
        }
    }

    @Override
    public void onBluetoothHeadsetDisconnected() {
    }

    @Override
    public void onBluetoothHeadsetConnected() {
    }

    @Override
    public void onScoAudioDisconnected() {
        acceptCall();
    }

    @Override
    public void onScoAudioConnected() {
    }
}
