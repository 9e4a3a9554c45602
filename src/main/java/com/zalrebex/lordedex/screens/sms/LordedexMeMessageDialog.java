package com.zalrebex.lordedex.screens.sms;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.NavigationManagerActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.adapter.QuickChatSmileAdapter;
import com.zalrebex.lordedex.adapter.new_adapters.glide.loaders.AvatarLoader;
import com.zalrebex.lordedex.audiocancelslider.ui.ViewProxy;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.extended.CenteredImageSpan;
import com.zalrebex.lordedex.items.ChatItem;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.utils.GroupChatAvatarLoader;
import com.zalrebex.lordedex.screens.utils.ImageLoader;
import com.zalrebex.lordedex.screens.utils.StickerLoader;
import com.zalrebex.lordedex.screens.utils.StickerMarketLoader;
import com.zalrebex.lordedex.services.IMediaRecordAndPlayService;
import com.zalrebex.lordedex.services.impl.MediaRecordAndPlay;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.QuickChatSmileItemsList;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeEngine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.enums.FileExtensionType;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.aws.interfaces.AwsEventCallback;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeStorageService;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

public class LordedexMeMessageDialog extends BaseScreen {

    private static final String TAG = LordedexMeMessageDialog.class.getCanonicalName();

    /**
     * Auto-close delay in milliseconds: 10000 = 10 s without interaction.
     */
    private final int ACTIVITY_CLOSE_TIME = 10000;

    private View mainView;

    private TextView contactName;
    private ImageView contactAvatar;

    private EditText messageInput;
    private Button sendButton;
    private ImageView callButton;

    private ImageView prevBotton;
    private ImageView nextBotton;

    private RelativeLayout editText;
    private GridView quickChatSmileGrid;

    private TextView textMessage;
    private ImageView messageLocation;

    private RelativeLayout fileMessageLayout;
    private ImageView fileMessage;

    private LinearLayout voiceLayout;
    private ImageView voice_play_button;
    private TextView incoming_voice_duration;
  
    private TextView message_incoming_date;

    private ImageView stickerHolder;
    /**
     * Position of the shown message in quickMessages. It starts at the last entry, and setMessage
     * shows prev/next only when one step stays within the list.
     */
    private int currentMsgIndex;

    private ImageView playButton;

    private ImageLoader mFileImageLoader;
    private StickerLoader stickerLoader;
    private StickerMarketLoader stickerMarketLoader;
    private List<LordedexMeMessage> quickMessages;
    /**
     * Non-null only while the auto-close countdown is armed. stopSuicideTimer sets it to null on
     * any user interaction, which also makes setMessage refuse messages from other senders.
     */
    private LordedexMeTimer suicideTimer;
    private LordedexMeTimer typingTimer;
    private boolean isRtl;
    public LinearLayout bubbleContainer;
    public ImageView fileStatusImage;
    public SeekBar playerSeekBar;
    public ProgressBar fileProgressBar;
    public TextView fileExtension;
    public TextView outgoingFileMessage;
    public TextView outgoingMediaFileMessage;
    public TextView messageOutgoingDate;
    public ImageView filePlayButton;
    public ImageView reloadImageIncoming;

    private Button sendVoiceButton;
    private LinearLayout voiceRecordLayout;
    private SeekBar progressSeekBar;

    private View bottomMenuView;
    private View slideText;
    private View recordPanel;
    private TextView recordTimeText;
    private View recordBottomView;
    private ImageView recordMicIcon;
    private float recBtnStartPos;
    private float recBtnMedian;
    private float cancelRange;
    private boolean recCanMove;
    private boolean recMoved;
    private ObjectAnimator recordIconBlinkAnim;
    private CountDownTimer recordTimer;
    private Timer timer;

    private AwsEventCallback awsEventCallback;

    private BroadcastReceiver stickerDownloadReceiver;
    private BroadcastReceiver voiceMsgUpdateResiver;


    private QuickChatSmileAdapter smileImageAdapter;

    public View incudedViewForFileMessage;
    private boolean animationCancelled = false;
    private GroupChatAvatarLoader groupChatAvatarLoader = null;
    private String channelJid;
    /**
     * Ids of every message gathered for this chat. Being a set, a message delivered twice is
     * listed once.
     */
    private Set<String> messageSet = new HashSet<>();
    private LordedexMeMessage currentMessage;
    private LordedexMeConversation currentConversation;
    private boolean isOwner = false;
    private boolean isPrivate = false;
    private String channelName = "";
    /**
     * Becomes true once the chat is marked read, which reports foreground mode to the server.
     * onDetach then reports background mode. Opening the full conversation clears it so that
     * report is skipped.
     */
    boolean sendBackgrounStateOnFinish = false;

    /**
     * Feeds playback progress into the file player's seek bar. The empty callbacks are not needed
     * here.
     */
    IMediaRecordAndPlayService.AudioStateListener audioStateListener = new IMediaRecordAndPlayService.AudioStateListener() {
        @Override
        public void setProgress(int progress) {
            playerSeekBar.setProgress(progress);
        }

        @Override
        public int getProgress() {
            return playerSeekBar.getProgress();
        }

        @Override
        public void onStop() {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

    };

    /**
     * Bound to the main looper, so runnables posted here run on the UI thread even when posted
     * from a timer thread.
     */
    private Handler currentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                post(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Drops any unsent recording, and marks the chat read before finishing so the badge and
     * notification are cleared.
     */
    private View.OnClickListener closeDialogBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            deleteRecord();
            setMessageReaded();
            finishActivity();
        }
    };

    /**
     * Opens the full conversation for the shown message. The fixed sender number is used as it is;
     * other senders are turned from JID into a +number to look up the contact. Nothing opens when
     * currentConversation is null.
     */
    private View.OnClickListener fileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String number = null;

            if (currentMessage.getFrom().equalsIgnoreCase("15550000000")) {
                number = currentMessage.getFrom();
            } else {
                number = LordedexMeEngineUtils.getNumberFromJidWithPlus(currentMessage.getFrom());
            }
            LordedexMeContact c =  getContactService().getContactByE164Number(number);
            MsgNotification notification = new MsgNotification();
            notification.setJid(currentMessage.getChat());
            if (currentConversation != null) {
                if (currentConversation.isGroup()) {
                    notification.setDisplayName(currentConversation.getLordedexMeGroup().getFiledName());
                    notification.setDisplayNumber(number);
                    openConversationClickListener(notification);
                } else {
                    if (c != null) {
                        notification.setDisplayName(c.getName());
                        notification.setDisplayNumber(number);
                    } else {
                        notification.setDisplayName(number);
                        notification.setDisplayNumber(number);
                    }
                    openConversationClickListener(notification);
                }
            }
        }
    };

    /**
     * Whitespace-only input is ignored and the sent text is trimmed. Sending marks the chat read
     * and finishes the screen.
     */
    private View.OnClickListener sendButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (messageInput.getText().toString().trim().length() > 0) {
                currentMessage.setUnread(false);
                getMessagingService().sendMessagePacket(currentMessage.getChat(), messageInput.getText().toString().trim(), false);
                getStorageService().setChatReaded(currentConversation.getConversationJid());
                setMessageReaded();
                finishActivity();
            }
        }
    };

    /**
     * Tapping play counts as interaction: auto-close is cancelled and the chat marked read before
     * loading or playing.
     */
    private View.OnClickListener playButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            currentMessage.setUnread(false);
            stopSuicideTimer();
            setMessageReaded();
            loadVoiceMessage();
        }
    };

    /**
     * Stops playback before switching. This relies on the button being visible only when
     * currentMsgIndex > 0, as set in setMessage.
     */
    private View.OnClickListener prevBottonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getRecordService().stopMedia();
            stopSuicideTimer();
            setMessageReaded();
            currentMsgIndex--;
            setMessage(quickMessages.get(currentMsgIndex));
            if (currentMessage != quickMessages.get(currentMsgIndex)) {
                currentMsgIndex++;
            }
        }
    };

    /**
     * Relies on the button being visible only when currentMsgIndex < quickMessages.size() - 1.
     */
    private View.OnClickListener nextBottonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getRecordService().stopMedia();
            stopSuicideTimer();
            setMessageReaded();
            currentMsgIndex++;
            setMessage(quickMessages.get(currentMsgIndex));
            if (currentMessage != quickMessages.get(currentMsgIndex)) {
                currentMsgIndex--;
            }
        }
    };

    /**
     * Returning false lets the field still handle the long press itself, such as selection and
     * paste.
     */
    private View.OnLongClickListener textInputLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            stopSuicideTimer();
            setMessageReaded();
            if (voiceRecordLayout.getVisibility() == View.VISIBLE) {
                voiceRecordLayout.setVisibility(View.GONE);
                sendVoiceButton.setBackgroundResource(R.drawable.mic_icon);
            }
            return false;
        }
    };

    private View.OnClickListener textInputClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            stopSuicideTimer();
            setMessageReaded();
            if (voiceRecordLayout.getVisibility() == View.VISIBLE) {
                voiceRecordLayout.setVisibility(View.GONE);
                sendVoiceButton.setBackgroundResource(R.drawable.mic_icon);
            }
        }
    };

    /**
     * The JID gives the number without a plus, so one is added. The countdown is stopped only when
     * the call could not be placed; the screen finishes either way.
     */
    private View.OnClickListener callButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setMessageReaded();
            String number = LordedexMeEngineUtils.getNumberFromJid(currentMessage.getFrom());
            boolean isSuccess = CallHelper.makeCall(getActivity(), "+" + number);
            if (!isSuccess) {
                stopSuicideTimer();
            }
            finishActivity();
        }
    };

    /**
     * Inserts the chosen smile as an image span laid over its text description, so the sent text
     * still carries the description. The icon is drawn at two thirds of its size with integer
     * division first: 48 gives 48/3*2 = 32, and 50 gives 16*2 = 32.
     */
    private AdapterView.OnItemClickListener smileGridItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            stopSuicideTimer();
            setMessageReaded();
            EditText editText = messageInput;

            SpannableString span = new SpannableString(((ChatItem)smileImageAdapter.getItem(position)).getDescription());

            Drawable b = getResources().getDrawable(((ChatItem)smileImageAdapter.getItem(position)).getResource());
            b.setBounds(0, 0, (b.getIntrinsicWidth()/3) * 2, (b.getIntrinsicHeight()/3) * 2);
            span.setSpan(new CenteredImageSpan(b, ((ChatItem)smileImageAdapter.getItem(position)).getDescription()), 0, ((ChatItem)smileImageAdapter.getItem(position)).getDescription().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // A negative selection means the field has no cursor, so the span is appended.
            // Otherwise it replaces the selection; min/max covers selections made backwards.
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            if (start < 0) {
                editText.append(span);
            } else {
                editText.getText().replace(Math.min(start, end), Math.max(start, end), span, 0, span.length());
            }
        }
    };

    /**
     * lastTypingTime is -1 while no typing state has been sent. The first non-empty change after
     * that sends typing=true, and every later change only refreshes the timestamp.
     */
    private TextWatcher messageTextChangedListener = new TextWatcher() {
        long lastTypingTime = -1;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (voiceRecordLayout.getVisibility() == View.VISIBLE) {
                voiceRecordLayout.setVisibility(View.GONE);
                sendVoiceButton.setBackgroundResource(R.drawable.mic_icon);
            }

            // Text present: the send button replaces the mic. Empty text brings the mic back only
            // when no call session is active.
            if (s.length() > 0) {
                sendButton.setVisibility(View.VISIBLE);
                sendVoiceButton.setVisibility(View.GONE);
            } else if (!LordedexMeAVSession.hasActiveSession()) {
                sendButton.setVisibility(View.GONE);
                sendVoiceButton.setVisibility(View.VISIBLE);
            }
            if (getStorageService().getBooleanSetting("SHOW_TYPING", true)) {
                if (messageInput.getText().toString().length() > 0) {
                    if (lastTypingTime < 0) {
                        getMessagingService().setCurrJid(currentMessage.getFrom());
                        String userNumber = LordedexMeEngineUtils.getE164WithoutPlus(LordedexMeEngineUtils.getNumberFromJidWithPlus(currentMessage.getFrom()), LordedexMeEngineUtils.getZipCode(), false);
                        // No typing notification is sent to a number on the block list.
                        if (Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(userNumber) == null) {
                            getMessagingService().sendTyping(true);
                        }
                    }
                    lastTypingTime = System.currentTimeMillis();
                }

                // One repeating timer per screen, created on the first text change. It checks
                // every 5 s and sends typing=false once at least 5 s have passed since the last
                // keystroke, so the stop goes out 5 to 10 s after typing ends. lastTypingTime set
                // back to -1 lets the next keystroke send typing=true again.
                if (typingTimer == null) {
                    typingTimer = new LordedexMeTimer("Typing timer");
                    TimerTask timerTask = new TimerTask() {
                        @Override
                        public void run() {
                            if (lastTypingTime > 0 && System.currentTimeMillis() - lastTypingTime >= 5000) {
                                getMessagingService().setCurrJid(currentMessage.getFrom());
                                getMessagingService().sendTyping(false);
                                lastTypingTime = -1;
                            }
                        }
                    };
                    typingTimer.schedule(timerTask, 5000, 5000);
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    boolean isdown = false;
    private float startedDraggingX = -1;
    private float distCanMove = LordedexMeUtils.dpToPx(80);

    /**
     * Hold-to-record on the mic button. DOWN starts recording. UP sends the clip if it lasts at
     * least 1 s and the file exists. Sliding beyond distCanMove, or ACTION_CANCEL, stops recording
     * without sending. Returning true keeps the rest of the gesture coming here.
     */
    private View.OnTouchListener recordButtonTouachListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Without the permission the touch is not consumed and no recording starts.
            if (!LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_RECORD_AUDIO, true, null)) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                stopSuicideTimer();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams)slideText.getLayoutParams();
                layoutParams.leftMargin = LordedexMeUtils.dpToPx(30);
                slideText.setLayoutParams(layoutParams);
                ViewProxy.setAlpha(slideText, 1.0f);
                startedDraggingX = -1;
                isdown = true;
                startrecord();
                getRecordService().startRecord();
                // Stops the parent from taking over the gesture, so the horizontal slide keeps
                // reaching this listener.
                sendVoiceButton.getParent().requestDisallowInterceptTouchEvent(true);
                recordPanel.setVisibility(View.VISIBLE);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                startedDraggingX = -1;
                if (isdown) {
                    getRecordService().stopRecording();
                    stoprecord();
                    recordPanel.setVisibility(View.GONE);
                    isdown = false;
                    // Clips shorter than 1 s after rounding are deleted, not sent.
                    int duration = LordedexMeUtils.roundDuration(getRecordService().getRecordDuration(getRecordService().getOutPutFileName()));
                    if (duration >= 1) {
                        if (isFileExist(getRecordService().getOutPutFileName())) {
                            sendAudioMessage(getRecordService().getOutPutFileName(), duration, "" + System.currentTimeMillis());
                            getStorageService().setChatReaded(currentConversation.getConversationJid());
                            setMessageReaded();
                            getActivity().finish();
                        } else {
                            getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                        }
                    } else {
                        getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                    }
                } else {
                    if (getRecordService().getOutPutFileName() != null) {
                        getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                    }
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float x;
                // In right-to-left layouts x is negated, so sliding toward the cancel side is
                // always negative.
                if (isRtl) {
                    x = -event.getX();
                } else {
                    x = event.getX();
                }
                // Sliding past distCanMove stops recording. The file is left in place and removed
                // by the UP branch, which then sees isdown false.
                if (isdown && x < -distCanMove) {
                    getRecordService().stopRecording();
                    recordPanel.setVisibility(View.GONE);
                    stoprecord();
                    isdown = false;
                }
                // Converts the touch x from the button's own coordinates into the parent's, to
                // compare it with the hint's position.
                x = x + ViewProxy.getX(sendVoiceButton);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
                if (startedDraggingX != -1) {
                    float dist = (x - startedDraggingX);
                    if (Build.VERSION.SDK_INT >= 17) {
                        params.setMarginStart(LordedexMeUtils.dpToPx( 30) + (int) dist);
                    } else {
                        params.leftMargin = LordedexMeUtils.dpToPx( 30) + (int) dist;
                    }
                    slideText.setLayoutParams(params);
                    // The hint fades as it is dragged. With dist = -distCanMove/2 alpha is 0.5,
                    // and the result is clamped to 0..1.
                    float alpha = 1.0f + dist / distCanMove;
                    if (alpha > 1) {
                        alpha = 1;
                    } else if (alpha < 0) {
                        alpha = 0;
                    }
                    ViewProxy.setAlpha(slideText, alpha);
                }
                // When the finger first comes within 30 dp of the slide hint's right edge,
                // dragging starts and distCanMove becomes half the free width of the record panel,
                // kept within (0, 80 dp]. At 1 dp = 2 px, a 400 px panel with a 150 px hint gives
                // (400 - 150 - 96) / 2 = 77 px. A non-positive result falls back to 80 dp.
                if (x <= ViewProxy.getX(slideText) + slideText.getWidth() + LordedexMeUtils.dpToPx(30)) {
                    if (startedDraggingX == -1) {
                        startedDraggingX = x;
                        distCanMove = (recordPanel.getMeasuredWidth() - slideText.getMeasuredWidth() - LordedexMeUtils.dpToPx(48)) / 2.0f;
                        if (distCanMove <= 0) {
                            distCanMove = LordedexMeUtils.dpToPx(80);
                        } else if (distCanMove > LordedexMeUtils.dpToPx( 80)) {
                            distCanMove = LordedexMeUtils.dpToPx(80);
                        }
                    }
                }
                // Dragged back to the right of the start: snap the hint to its 30 dp margin,
                // restore full opacity and wait for a new drag start.
                if (params.leftMargin > LordedexMeUtils.dpToPx(30)) {
                    params.leftMargin = LordedexMeUtils.dpToPx(30);
                    slideText.setLayoutParams(params);
                    ViewProxy.setAlpha(slideText, 1);
                    startedDraggingX = -1;
                }
            }
            // ACTION_CANCEL ends a recording in progress without sending. The file stays until the
            // next UP branch deletes it.
            if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                getRecordService().stopRecording();
                recordPanel.setVisibility(View.GONE);
                stoprecord();
                isdown = false;
            }
            v.onTouchEvent(event);
            return true;
        }
    };

    public LordedexMeMessageDialog() {
        super();
        setScreenId(TAG);
        setScreenType(SCREEN_TYPE.ZNAGI_MESSAGE_DIALOG);
        quickMessages = new ArrayList<>();
    }

    /**
     * Binds the views of the included file bubble, which this screen shows for type 6 messages.
     */
    private void buildIncomingFileItem(View v) {
        incudedViewForFileMessage = v.findViewById(R.id.file_place_holder);
        bubbleContainer = incudedViewForFileMessage.findViewById(R.id.outgoing_message_layout);
        fileStatusImage = incudedViewForFileMessage.findViewById(R.id.outgoing_file_status_image);
        filePlayButton = incudedViewForFileMessage.findViewById(R.id.play_button);
        playerSeekBar = incudedViewForFileMessage.findViewById(R.id.file_player_seek_bar);
        fileProgressBar = incudedViewForFileMessage.findViewById(R.id.file_progress_bar);

        fileExtension = incudedViewForFileMessage.findViewById(R.id.file_extension);
        outgoingFileMessage = incudedViewForFileMessage.findViewById(R.id.doc_file_name);
        outgoingMediaFileMessage = incudedViewForFileMessage.findViewById(R.id.audio_file_name);
        UIUtils.setUITextDirection(outgoingFileMessage);
        UIUtils.setUITextDirection(outgoingMediaFileMessage);
        messageOutgoingDate = incudedViewForFileMessage.findViewById(R.id.message_outgoing_date);
        reloadImageIncoming = incudedViewForFileMessage.findViewById(R.id.reload_button_incoming);
    }

    /**
     * The message id comes from the launching intent. If storage has no such message, the activity
     * finishes and nothing else is set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.pinngleme_message_dialog, container, false);

        buildIncomingFileItem(mainView);

        String msgId = getActivity().getIntent().getStringExtra("com.zalrebex.lordedex.QUICK_SMS_VALUE");

        contactName = mainView.findViewById(R.id.contact_name_text);
        UIUtils.setUITextDirection(contactName);

        contactAvatar = mainView.findViewById(R.id.contact_avatar);

        ImageView closeButton = mainView.findViewById(R.id.close_dialog);
        messageInput = mainView.findViewById(R.id.message_input);
        sendButton = mainView.findViewById(R.id.send_button);
        callButton = mainView.findViewById(R.id.call_button_from_dialog);
        prevBotton = mainView.findViewById(R.id.prev_button_id);
        nextBotton = mainView.findViewById(R.id.next_button_id);
        quickChatSmileGrid = mainView.findViewById(R.id.grid_view);
        editText = mainView.findViewById(R.id.edit_text);
        progressSeekBar = mainView.findViewById(R.id.player_seek_bar);
        voiceRecordLayout = mainView.findViewById(R.id.voice_recording_layout);

        textMessage = mainView.findViewById(R.id.text_message);
        messageLocation = mainView.findViewById(R.id.message_map_image);
        fileMessageLayout = mainView.findViewById(R.id.file_message_layout);
        fileMessage = mainView.findViewById(R.id.file_message_image);
        voiceLayout = mainView.findViewById(R.id.incoming_message_layout);
        voice_play_button = mainView.findViewById(R.id.voice_play_button);
        sendVoiceButton = mainView.findViewById(R.id.send_voice_button);
        incoming_voice_duration = mainView.findViewById(R.id.incoming_voice_duration);
        message_incoming_date = mainView.findViewById(R.id.message_incoming_date);
        playButton = mainView.findViewById(R.id.play_button_quick_message);
        stickerHolder = mainView.findViewById(R.id.file_message_sticker);
        bottomMenuView = mainView.findViewById(R.id.grid_view);

        ImageView full_screen_dialog = mainView.findViewById(R.id.full_screen_dialog);
        full_screen_dialog.setOnClickListener(fileOnClickListener);

        closeButton.setOnClickListener(closeDialogBtnListener);
        sendButton.setOnClickListener(sendButtonClickListener);
        sendVoiceButton.setOnTouchListener(recordButtonTouachListener);
        slideText = mainView.findViewById(R.id.slideText);
        recordPanel = mainView.findViewById(R.id.record_panel);
        recordTimeText = mainView.findViewById(R.id.recording_time_text);
        messageInput.setOnClickListener(textInputClickListener);
        callButton.setOnClickListener(callButtonClickListener);
        fileMessageLayout.setOnClickListener(fileOnClickListener);
        messageLocation.setOnClickListener(fileOnClickListener);
        textMessage.setOnClickListener(fileOnClickListener);
        stickerHolder.setOnClickListener(fileOnClickListener);
        prevBotton.setOnClickListener(prevBottonClickListener);
        nextBotton.setOnClickListener(nextBottonClickListener);
        messageInput.setOnLongClickListener(textInputLongClickListener);
        messageInput.addTextChangedListener(messageTextChangedListener);

        if (CallingFragmentActivity.chatScreenButtonsState) {
            callButton.setVisibility(View.GONE);
        } else {
            callButton.setVisibility(View.VISIBLE);
        }

        isRtl = getContext().getResources().getBoolean(R.bool.is_rtl);

        smileImageAdapter = new QuickChatSmileAdapter(getActivity(), new QuickChatSmileItemsList());
        quickChatSmileGrid.setAdapter(smileImageAdapter);
        quickChatSmileGrid.setOnItemClickListener(smileGridItemClickListener);

        // Decodes location images with a sample size that keeps them within MAX_TEXTURE_SIZE. If
        // reading the bounds fails, default options decode at full size.
        mFileImageLoader = new ImageLoader(getActivity(), 30) {
            @Override
            protected Bitmap processBitmap(Object data) {
                String fileName = (String) data;
                Uri selectedImageUri = Uri.fromFile(new File(fileName));
                BitmapFactory.Options o = null;
                try {
                    o = LordedexMeFileUtils.getBitmapOptions(LordedexMeMessageDialog.this.getContext(), selectedImageUri);
                    if (o != null) {
                        o.inSampleSize = LordedexMeFileUtils.calculateInSampleSize(o.outWidth,
                                o.outHeight, LordedexMeFileUtils.MAX_TEXTURE_SIZE,
                                LordedexMeFileUtils.MAX_TEXTURE_SIZE);
                    }
                } catch (IOException e) {
                    o = new BitmapFactory.Options();
                }
                return BitmapFactory.decodeFile(fileName, o);
            }
        };
        ImageLoader.addImageCache(getActivity().getSupportFragmentManager(), 0.05f);

        stickerLoader = new StickerLoader(getActivity());
        stickerMarketLoader = new StickerMarketLoader(getActivity());

        groupChatAvatarLoader = new GroupChatAvatarLoader(getActivity(), R.drawable.group_chat_default_avatar);

        currentMessage = getStorageService().getMessageById(msgId);
        if (currentMessage != null) {
            currentConversation = getStorageService().getConversationItemById(currentMessage.getConvId());
            // Loads every unread message of the chat and starts on the last one.
            quickMessages = getStorageService().getUnrededMessages(currentMessage.getChat());
            for (int i = 0; i < quickMessages.size(); i++) {
                messageSet.add(quickMessages.get(i).getMsgId());
            }
            currentMsgIndex = quickMessages.size() - 1;

            getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, currentMessage.getChat());

            // Messages from this fixed sender cannot be answered or called, and the app icon is
            // used as avatar.
            if (currentMessage.getFrom().equalsIgnoreCase("15550000000")) {
                contactName.setText("Lordedex");
                editText.setVisibility(View.GONE);
                quickChatSmileGrid.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                contactAvatar.setBackgroundResource(0);
                Bitmap botImage = BitmapFactory.decodeResource(getActivity().getResources(), R.drawable.pinngleme_icon);
                contactAvatar.setImageBitmap(botImage);
            }
            if (currentConversation.isChannel()) {
                editText.setVisibility(View.GONE);
                quickChatSmileGrid.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
            }

            // Private conversation: the channel JID is derived from the conversation JID, and the
            // user is owner when their own username is part of it. Calling is hidden.
            if (LordedexMeEngineUtils.isPrivateConversation(currentConversation.getConversationJid())) {
                isPrivate = true;
                channelJid = LordedexMeEngineUtils.getPidFromSid(currentConversation.getConversationJid());
                LordedexMeConversation conv = getStorageService().getConversationItemByChat(channelJid);
                if (conv != null) {
                    channelName = conv.getDisplayName();
                }
                if (currentConversation.getConversationJid().contains(getUsername())) {
                    isOwner = true;
                }
                callButton.setVisibility(View.GONE);
            }

            setMessage(currentMessage);
            suicideTimer = new LordedexMeTimer("QUICK CHAT FRAGMENT");
            // The auto-close countdown is armed only after the first message is on screen.
            suicideTimer.schedule(getTimerTaskSuicide(), ACTIVITY_CLOSE_TIME);
        } else {
            finishActivity();
        }
        return mainView;
    }

    /**
     * Rebuilds the list from every id collected so far. The ids are sorted as strings, so "m10"
     * comes before "m9". Ids no longer found in storage are dropped. The index then jumps to the
     * last entry.
     */
    public void addNewMessage(LordedexMeMessage message) {
        getConfigurationService().putString(LordedexMeConstants.CURRENTJID_FROM_QUICK_CHAT, message.getChat());
        messageSet.add(message.getMsgId());
        List<String> messageIdList = new ArrayList<String>(messageSet);
        Collections.sort(messageIdList);
        quickMessages.clear();
        for (int i = 0; i < messageIdList.size(); i ++) {
            LordedexMeMessage t = getStorageService().getMessageById(messageIdList.get(i));
            if (t != null) {
                quickMessages.add(t);
            }
        }
        currentMsgIndex = quickMessages.size() - 1;

        setMessage(message);
    }

    /**
     * Shows one message. Playback is stopped first, every content view is hidden, then the one
     * matching the message type is shown before title, avatar and navigation are updated.
     */
    private void setMessage(LordedexMeMessage message) {
        if (getRecordService().getMediaPlayState().equals(MediaRecordAndPlay.MediaState.IN_PLAY)) {
            getRecordService().stopMedia();
        }

        // Once the user has interacted, the countdown is null. From then on, messages from a
        // different sender are not shown, so the screen stays on the conversation being answered.
        if (suicideTimer == null && !message.getFrom().equals(currentMessage.getFrom())) {
            return;
        }

        // While no interaction has happened, each shown message restarts the full
        // ACTIVITY_CLOSE_TIME countdown.
        if (suicideTimer != null) {
            stopSuicideTimer();
            suicideTimer = new LordedexMeTimer("QUICK CHAT FRAGMENT");
            suicideTimer.schedule(getTimerTaskSuicide(), ACTIVITY_CLOSE_TIME);
        }

        currentMessage = message;

        textMessage.setVisibility(View.GONE);
        fileMessageLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        messageLocation.setVisibility(View.GONE);
        stickerHolder.setVisibility(View.GONE);
        voiceLayout.setVisibility(View.GONE);
        incudedViewForFileMessage.setVisibility(View.GONE);

        // Show the view matching the message type
        switch (message.getMsgTypeOrdinal()) {
            case 0: {
                textMessage.setVisibility(View.VISIBLE);
                String chatMessage = message.getMsg();
                String s = ChatUtils.parseEmojis(chatMessage);
                textMessage.setText(s == null ? LordedexMeStringUtils.emptyValue() : Html.fromHtml(s, new SmileGetterItem(LordedexMeMainApplication.getContext().getResources(), false), null));
                break;
            }
            case 4: {
                // Skipped when detached, because the date text needs the activity's context.
                if (getActivity() == null) {
                    break;
                }
                fileMessageLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.VISIBLE);

                if (getRecordService().getMediaPlayState().equals(MediaRecordAndPlay.MediaState.IN_PLAY)) {
                    voice_play_button.setImageResource(R.drawable.audio_file_msg_pause);
                } else {
                    voice_play_button.setImageResource(R.drawable.vois_msg_play);
                }
                setVoiceButtonState(voice_play_button, getRecordService().getMediaRecordState().equals(MediaRecordAndPlay.MediaState.READY));
                // Status -4 or -2 shows the resend icon with the button enabled, and -1 disables
                // it. Other statuses follow the recorder's READY state.
                if (currentMessage.getMsgStatus() == -4 || currentMessage.getMsgStatus() == -2) {
                    setVoiceButtonState(voice_play_button, true);
                    voice_play_button.setImageResource(R.drawable.vois_msg_resend);
                } else if (currentMessage.getMsgStatus() == -1) {
                    setVoiceButtonState(voice_play_button, false);
                } else {
                    setVoiceButtonState(voice_play_button, getRecordService().getMediaRecordState().equals(MediaRecordAndPlay.MediaState.READY));
                }
                UIUtils.setHumanReadableDuration(currentMessage.getMsg(), incoming_voice_duration);
                message_incoming_date.setText(DateTimeUtils.getTimeForConversation(currentMessage.getTime(), getActivity().getApplicationContext()));
                voice_play_button.setOnClickListener(playButtonClickListener);
                voiceLayout.setOnClickListener(fileOnClickListener);
                break;
            }
            case 6: {
                fileMessageLayout.setVisibility(View.GONE);
                voiceLayout.setVisibility(View.GONE);
                incudedViewForFileMessage.setVisibility(View.VISIBLE);
                updateFileMessage(currentMessage);
                break;
            }
            case 1:
            case 19:
            case 39: {
                fileMessageLayout.setVisibility(View.VISIBLE);
                Bitmap bitmap = fileThumb();
                if (bitmap != null) {
                    fileMessage.setImageBitmap(LordedexMeFileUtils.getRoundedCornerBitmap(bitmap, 15));
                }
                break;
            }
            case 2:
            case 20: {
                fileMessageLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.VISIBLE);
                Bitmap bitmap = fileThumb();
                if (bitmap != null) {
                    fileMessage.setImageBitmap(LordedexMeFileUtils.getRoundedCornerBitmap(bitmap, 15));
                }
                break;
            }
            case 5: {
                stickerHolder.setVisibility(View.VISIBLE);
                // The sticker bucket name is read as an integer, and anything unparseable counts
                // as 0. 2000 and above uses the market loader; 1000 to 1999 uses the local loader
                // with a fixed height. 0 shows a sticker only if a replacement entry exists, and 1
                // to 999 shows nothing.
                int stickerbuckType = 0;
                try {
                    stickerbuckType = Integer.valueOf(getStickerService().getStickerDataFromInfo(message.getMsgInfo()).getBuckName());
                } catch (Exception e) {
                }
                if (stickerbuckType >= 2000) {
                    stickerMarketLoader.loadImage(message, stickerHolder, R.drawable.sticker_loading);
                } else if (stickerbuckType >= 1000) {
                    stickerHolder.getLayoutParams().height = stickerLoader.getStickerHeight(message.getMsgInfo());
                    stickerLoader.loadImage(message.getMsgInfo(), stickerHolder, 0);
                } else if (stickerbuckType == 0) {
                    String stickerPath = message.getMsgInfo();
                    if (stickerLoader.getStickerChanges().containsKey(stickerPath)) {
                        String newSticker = stickerLoader.getStickerChanges().get(stickerPath);
                        stickerHolder.getLayoutParams().height = stickerLoader.getStickerHeight(newSticker);
                        stickerLoader.loadImage(newSticker, stickerHolder, 0);
                    }
                }
                break;
            }
            case 3: {
                messageLocation.setVisibility(View.VISIBLE);
                // The location preview is read from TEMP_DIR as "<msgId>.png", with the map
                // drawable until it loads.
                mFileImageLoader.loadImage(LordedexMeStorageService.TEMP_DIR + message.getMsgId() + ".png", messageLocation, R.drawable.map);
                break;
            }
            // For these two types, reply controls are hidden when the user is no longer a group
            // member, then the text is shown like the cases below.
            case 8:
            case 13:
                if (!getStorageService().getConversationItemByChat(message.getChat()).getLordedexMeGroup().containsMember(getUsername())) {
                    quickChatSmileGrid.setVisibility(View.GONE);
                    editText.setVisibility(View.GONE);
                }
                // fall through
            case 9:
            case 11:
            case 12:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
                textMessage.setVisibility(View.VISIBLE);
                // One-to-one chats show the raw text; groups and channels build an info line with
                // the conversation name.
                if (!currentConversation.isChannel() && !currentConversation.isGroup()) {
                    textMessage.setText(message.getMsg());
                } else {
                    SearchUtils.setInfoText(getContext(), textMessage, message, currentConversation.getDisplayName());
                }
                break;
            default:
                // Other types show their text only when it is not null.
                String textMsg = message.getMsg();
                if (textMsg != null) {
                    textMessage.setVisibility(View.VISIBLE);
                    textMessage.setText(textMsg);
                }
                break;
        }


        String number = LordedexMeEngineUtils.getNumberFromJidWithPlus(message.getFrom());
        LordedexMeContact c = getContactService().getContactByNumber(number);
        if (currentMsgIndex > 0) {
            prevBotton.setVisibility(View.VISIBLE);
        } else {
            prevBotton.setVisibility(View.INVISIBLE);
        }

        if (currentMsgIndex < quickMessages.size() - 1) {
            nextBotton.setVisibility(View.VISIBLE);
        } else {
            nextBotton.setVisibility(View.INVISIBLE);
        }

        if (currentConversation == null) {
            return;
        }
        // Title rules: a group uses the group name, a private chat seen by a non-owner uses the
        // channel name, and everyone else uses the contact name or the profile name for the
        // number.
        String showName = null;
        if (currentConversation.isGroup()) {
            showName = currentConversation.getLordedexMeGroup().getFiledName();
            AvatarLoader.getInstance().loadAvatar(currentConversation.getConversationJid(), contactAvatar, showName, currentConversation.getContactExtId());
            callButton.setVisibility(View.GONE);
        } else {
            if (c == null) {
                if (isPrivate) {
                    if (isOwner) {
                        String userNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
                        showName = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(userNumber), userNumber);
                    } else {
                        showName = channelName;
                    }
                } else {
                    String userNumber = LordedexMeEngineUtils.getE164WithoutPlus(number, LordedexMeEngineUtils.getZipCode(), false);
                    showName = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(userNumber), userNumber);
                }
            } else {
                if (isPrivate) {
                    if (isOwner) {
                        showName = c.getName();
                    } else {
                        showName = channelName;
                    }
                } else {
                    showName = c.getName();
                }
            }
            if (isPrivate) {
                if (isOwner) {
                    String numberInLocalFormat = LordedexMeEngineUtils.validAndGetE164Number(number);
                    AvatarLoader.getInstance().loadAvatar(numberInLocalFormat, contactAvatar, showName, currentConversation.getContactExtId());
                } else if (channelJid != null) {
                    AvatarLoader.getInstance().loadAvatar(channelJid, contactAvatar, showName, currentConversation.getContactExtId());
                }
            } else {
                AvatarLoader.getInstance().loadAvatar(currentConversation.getConversationJid(), contactAvatar, showName, currentConversation.getContactExtId());
            }
        }
        contactName.setText(showName);

        // Undownloaded file messages (transfer id above 0 and status -3) get a callback keyed by
        // message id, registered with the messaging service. Any other file message drops its
        // stored callback.
        if (message.isFileMessage()) {
            if (message.getFileTransferId() > 0 && message.getMsgStatus() == -3) {
                setAwsEventCallback(message.getMsgId(), new AwsEventCallback() {
                    @Override
                    public void onLowMemory(int left) {
                    }

                    @Override
                    public void onCreateId(int id) {
                    }

                    @Override
                    public void onProgress(int progress, long totalBytesTransferred) {
                    }

                    @Override
                    public void onComplete(int id, String base64EncodedKey) {
                        // Only reacts when the finished transfer belongs to the message on screen.
                        // The matching list entry is marked status 1 and redrawn; if several
                        // match, the last one wins.
                        if (currentMessage.getFileTransferId() == id) {
                            LordedexMeMessage ms = null;
                            for (int i = 0; i < quickMessages.size(); i ++) {
                                if (quickMessages.get(i).getFileTransferId() == id) {
                                    ms = quickMessages.get(i);
                                    ms.setStatus(1);
                                }
                            }
                            if (ms != null) {
                                setMessage(ms);
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, Object error) {

                    }

                    @Override
                    public void onFetchFailed() {
                    }

                    @Override
                    public void onFailed(int errorCode) {
                    }
                });

                LordedexMeEngine.getInstance().getMessagingService().registerAwsCallback(currentMessage, getAwsEventCallback(currentMessage.getMsgId()));
            } else {
                removeAwsEventCallback(currentMessage.getMsgId());
            }
        }

        mainView.invalidate();
    }

    /**
     * Audio files get the inline player, and other types show the file name. The file opens from
     * INCOMING_DIR + name + "." + type.
     */
    private void updateFileMessage(final LordedexMeMessage message) {

        FileExtensionType lordedexMeFileType = LordedexMeFileUtils.getFileExtensionType(message.getLordedexMeFileInfo().getFileType());
        switch (lordedexMeFileType) {
            case AUDIO:
                playerSeekBar.setVisibility(View.VISIBLE);
                filePlayButton.setVisibility(View.VISIBLE);
                outgoingFileMessage.setVisibility(View.GONE);
                break;
            default:
                playerSeekBar.setVisibility(View.GONE);
                filePlayButton.setVisibility(View.GONE);
                outgoingFileMessage.setVisibility(View.VISIBLE);
                break;
        }

        outgoingMediaFileMessage.setText(LordedexMeFileUtils.humanReadableByteCount(message.getFileSize(), false));
        fileExtension.setText(UIUtils.getFileExtensionName(lordedexMeFileType, message.getLordedexMeFileInfo().getFileType().toUpperCase()));

        fileStatusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LordedexMeFileUtils.openDocument(LordedexMeStorageService.INCOMING_DIR + message.getLordedexMeFileInfo().getFileName() + "." + message.getLordedexMeFileInfo().getFileType(), getActivity());
            }
        });

        bubbleContainer.setOnClickListener(fileOnClickListener);

        filePlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getRecordService().playMedia(LordedexMeStorageService.INCOMING_DIR + message.getLordedexMeFileInfo().getFileName() + "." + message.getLordedexMeFileInfo().getFileType(), message.getMsgId(), audioStateListener);
                } catch (IOException e) {
                    LordedexMeLog.e(TAG, e.toString());
                }
            }
        });

        fileProgressBar.setVisibility(View.GONE);
        // Status -4, -2 or -3 shows the reload button and disables play and open.
        if (message.getMsgStatus() == -4 || message.getMsgStatus() == -2 || message.getMsgStatus() == -3) {
            reloadImageIncoming.setVisibility(View.VISIBLE);
            setVoiceButtonState(filePlayButton, false);
            setVoiceButtonState(fileStatusImage, false);
        } else {
            setVoiceButtonState(fileStatusImage, true);
            reloadImageIncoming.setVisibility(View.GONE);
            setVoiceButtonState(filePlayButton, getRecordService().getMediaRecordState().equals(MediaRecordAndPlay.MediaState.READY));
            // The pause icon is shown only when this message is the one now playing.
            if (getRecordService().getCurrentVoiceId().equals(message.getMsgId()) && getRecordService().getMediaPlayState().equals(MediaRecordAndPlay.MediaState.IN_PLAY)) {
                filePlayButton.setImageResource(R.drawable.audio_file_msg_pause);
            } else {
                filePlayButton.setImageResource(R.drawable.vois_msg_play);
            }
        }
        UIUtils.setFileBackgroundByType(fileStatusImage, lordedexMeFileType);
        if (message.getMsg() != null && message.getMsg().length() == 1) {
            outgoingFileMessage.setText(message.getMsg());
        } else {
            outgoingFileMessage.setText(message.getMsg());
        }
    }

    /**
     * The seen receipt is sent at most once per message. Every call still clears the unread flags,
     * badge and notification and reports foreground mode. The flag it sets makes onDetach report
     * background mode again.
     */
    private void setMessageReaded() {
        if (!currentMessage.isSeenDelivered()) {
            currentMessage.setSeenDelivered(true);
            getMessagingService().sendMessagesSeen(currentMessage.getChat(), false, false);
        }
        currentMessage.setUnread(false);
        getStorageService().setChatReaded(currentConversation.getConversationJid());

        LordedexMeLog.i(TAG, "!!!!!stopSuicideTimer()" + currentMessage.getChat());
        LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", currentConversation.getConversationJid());

        getEngine().hideMSGNotification(currentMessage.getChat());
        LordedexMeMainApplication.setAppIconBadge(getActivity());
        getSignalingService().sendBkgModeToServer(false);
        sendBackgrounStateOnFinish = true;
    }

    private void deleteRecord() {
        IMediaRecordAndPlayService recordService = getRecordService();
        if (recordService != null) {
            String outPut = recordService.getOutPutFileName();
            if (outPut != null) {
                recordService.deleteRecord(outPut);
            }
        }
    }

    /**
     * A voice message not yet downloaded (transfer id above 0 and status -3) only registers a
     * callback: the play button hides during progress and returns when the download completes.
     * Playback starts only on a later tap. Otherwise the stored file plays at once.
     */
    private void loadVoiceMessage() {
        if (currentMessage.getFileTransferId() > 0 && currentMessage.getMsgStatus() == -3) {
            awsEventCallback = new AwsEventCallback() {
                @Override
                public void onLowMemory(int left) {
                }

                @Override
                public void onProgress(int progress, long totalBytesTransferred) {
                    playButton.setVisibility(View.GONE);
                }

                @Override
                public void onCreateId(int id) {
                }

                @Override
                public void onComplete(int id, String base64EncodedKey) {
                    playButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(int errorCode, Object error) {

                }

                @Override
                public void onFetchFailed() {
                }

                @Override
                public void onFailed(int errorCode) {
                    LordedexMeLog.d("error", "failed");
                }
            };

            LordedexMeEngine.getInstance().getMessagingService().registerAwsCallback(currentMessage, awsEventCallback);
        } else {
            awsEventCallback = null;
            try {
                getRecordService().playMedia(currentMessage.getFilePath(), currentMessage.getMsgId(), audioStateListener);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs on the timer's thread when the countdown expires. The keypad is hidden and finishing is
     * posted to the UI thread.
     */
    private TimerTask getTimerTaskSuicide() {
        return new TimerTask() {
            @Override
            public void run() {
                hideKeyPad(messageInput);
                finishActivity();
            }
        };
    }

    private Bitmap fileThumb() {
        Bitmap bitmap = currentMessage.getThumbnail(LordedexMeMainApplication.getContext());
        if (bitmap == null) {
            return null;
        } else {
            return bitmap;
        }
    }

    private void stopSuicideTimer() {
        if (suicideTimer != null) {
            suicideTimer.cancel();
            suicideTimer = null;
        }
    }

    /**
     * Cancels both timers and always sends typing=false, whether or not typing was sent.
     * Background mode is reported only if this screen had switched to foreground.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        stopSuicideTimer();
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
        }
        getMessagingService().sendTyping(false);
        if (sendBackgrounStateOnFinish) {
            getSignalingService().sendBkgModeToServer(true);
        }
    }

    /**
     * Clears the background flag first, because the conversation screen takes over the foreground
     * and onDetach must not report background mode.
     */
    private void openConversationClickListener(MsgNotification notification) {
        sendBackgrounStateOnFinish = false;
        Intent resultIntent = new Intent(LordedexMeMainApplication.getContext(), NavigationManagerActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        resultIntent.putExtra(LordedexMeConstants.PINNGLEME_ACTION, 4);
        resultIntent.putExtra(LordedexMeConstants.NOTIFY_UNREAD_MSG, notification);
        LordedexMeMainApplication.getContext().startActivity(resultIntent);
    }

    private boolean isFileExist(String fileName) {
        File file = new File(fileName);
        return file.exists();
    }

    /**
     * The clock text first updates 1 s after the press and then every second.
     */
    private void startrecord() {
        startTime = SystemClock.uptimeMillis();
        timer = new Timer();
        MyTimerTask myTimerTask = new MyTimerTask();
        timer.schedule(myTimerTask, 1000, 1000);
    }

    /**
     * Also marks the chat read, since recording counts as interaction.
     */
    private void stoprecord() {
        setMessageReaded();
        if (null != timer) {
            timer.cancel();
        }
        if (recordTimeText.getText().toString().equals("00:00"))
            return;
        recordTimeText.setText("00:00");
    }

    /**
     * The duration in whole seconds goes into both msg and msgInfo. The id is "msgId" plus the
     * caller's millisecond string, and type 4 matches the voice case in setMessage.
     */
    private void sendAudioMessage(String outPut, int duration, String id) {

        LordedexMeMessage msg = new LordedexMeMessage();
        msg.setTo(currentMessage.getChat());
        msg.setChat(currentMessage.getChat());
        msg.setIncoming(false);
        msg.setGroup(currentMessage.isGroup());
        msg.setFilePath(outPut);
        msg.setTime(System.currentTimeMillis());
        msg.setMsg(String.valueOf(duration));
        msg.setMsgInfo(String.valueOf(duration));
        msg.setMsgId("msgId" + id);
        msg.setMsgTypeByInt(4);
        getMessagingService().sendAudioFile(msg);
    }

    /**
     * Observers are added on resume and removed in onPause, so updates only reach the visible
     * screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        initBroadcastListener();
    }

    /**
     * Leaving the foreground also stops any playback.
     */
    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.INSTANCE.removeObserver(this,NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.VOICE_MSG_UPDATE);
        getRecordService().stopMedia();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    private void initBroadcastListener() {
       stickerDownloadReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                boolean downloaded = intent.getBooleanExtra("download_complite", false);
                if (downloaded) {
                    String msgId = intent.getStringExtra("msg_id");
                    if (msgId != null && msgId.length() > 0 && currentMessage.getMsgId().equals(msgId)) {
                        setMessage(currentMessage);
                    }
                }
            }
        };

        // Redraws only when the downloaded sticker belongs to the message on screen.
        NotificationCenter.INSTANCE.addObserver(this,NotificationCenter.NotificationType.DOWNLOAD_SINGL_STICKER, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if(intent == null) return Unit.INSTANCE;
            
            boolean downloaded = intent.getBooleanExtra("download_complite", false);
            if (downloaded) {
                String msgId = intent.getStringExtra("msg_id");
                if (msgId != null && msgId.length() > 0 && currentMessage.getMsgId().equals(msgId)) {
                    setMessage(currentMessage);
                }
            }
            return Unit.INSTANCE;
        });

        voiceMsgUpdateResiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LordedexMeLog.d(TAG, "voiceMsgUpdateResiver");
                boolean playing = intent.getBooleanExtra("com.zalrebex.lordedex.VOICE_MSG_PLAY_STATE", true);
                if (playing) {
                    voice_play_button.setImageResource(R.drawable.audio_file_msg_pause);
                } else {
                    voice_play_button.setImageResource(R.drawable.vois_msg_play);
                }
                incoming_voice_duration.setText(getRecordService().getCurrentPlayTime());
            }
        };

        NotificationCenter.INSTANCE.addObserver(this,NotificationCenter.NotificationType.VOICE_MSG_UPDATE, data -> {
            Intent intent = data instanceof Intent ? (Intent) data : null;
            if(intent == null) return Unit.INSTANCE;

            LordedexMeLog.d(TAG, "voiceMsgUpdateResiver");
            // A missing extra counts as playing.
            boolean playing = intent.getBooleanExtra("com.zalrebex.lordedex.VOICE_MSG_PLAY_STATE", true);
            if (playing) {
                voice_play_button.setImageResource(R.drawable.audio_file_msg_pause);
            } else {
                voice_play_button.setImageResource(R.drawable.vois_msg_play);
            }
            incoming_voice_duration.setText(getRecordService().getCurrentPlayTime());
            return Unit.INSTANCE;
        });
    }

    /**
     * Disabled controls are drawn at half opacity.
     */
    private void setVoiceButtonState(View view, boolean isEnabled) {
        if (isEnabled) {
            view.setAlpha(1f);
            view.setEnabled(true);
        } else {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        }
    }

    /**
     * One callback per message id; storing again for the same id replaces the earlier one.
     */
    private Map<String, AwsEventCallback> awsEventCallbacks = new HashMap<>();

    private void setAwsEventCallback(String msgId, AwsEventCallback callback) {
        awsEventCallbacks.put(msgId, callback);
    }

    private void removeAwsEventCallback(String msgId) {
        if (awsEventCallbacks.containsKey(msgId)) {
            awsEventCallbacks.remove(msgId);
        }
    }

    private AwsEventCallback getAwsEventCallback(String msgId) {
        return awsEventCallbacks.get(msgId);
    }

    /**
     * Callable from any thread, including the timer threads. The activity is checked again inside
     * the runnable because the fragment can detach before it runs.
     */
    private void finishActivity() {
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                if (activity == null) return;
                activity.finish();
            }
        });
    }

    /**
     * Runs on the Timer thread and formats elapsed time as mm:ss: 125000 ms gives 2 min and 5 s,
     * "02:05". Minutes wrap every hour, so 3725000 ms also shows "02:05". The text is set on the
     * UI thread.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {

            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;

            updatedTime = timeSwapBuff + timeInMilliseconds;

            final String hms = String.format("%02d:%02d",  TimeUnit.MILLISECONDS.toMinutes(updatedTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(updatedTime)), TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime)));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(updatedTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(updatedTime));
            System.out.println(seconds + " hms " + hms);

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (recordTimeText != null) {
                                recordTimeText.setText(hms);
                            }
                        } catch (Exception e) {
                        }

                    }
                });
            }
        }
    }

    long startTime = 0;
    long timeInMilliseconds = 0;
    long timeSwapBuff = 0;
    long updatedTime = 0;

    /**
     * Clipping is turned off so the button can grow 1.2x beyond its parent. Start swaps the input
     * for the record bar and starts the clock; cancel reverts both.
     */
    private void scaleMicButton(final View v) {
        ((ViewGroup) v.getParent()).setClipChildren(false);
        ObjectAnimator anim = UIUtils.scaleAnimation(v, v.getScaleX(), 1.2f, 100);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                messageInput.setVisibility(View.GONE);
                recordBottomView.setVisibility(View.VISIBLE);

                startRecordTimer();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                messageInput.setVisibility(View.VISIBLE);
                recordBottomView.setVisibility(View.GONE);
                stopRecordTimer();
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    /**
     * Alpha is set to 0 before showing, so the bar fades in instead of appearing at full opacity.
     */
    private void showRecordView(boolean show) {
        if (show) {
            recordBottomView.setAlpha(0f);
            recordBottomView.setVisibility(View.VISIBLE);
            fadeOutView(bottomMenuView);
            fadeOutView(messageInput);
            fadeInView(recordBottomView);
        }
    }

    private void fadeOutView(View v) {
        if (v == null) {
            return;
        }
        UIUtils.fadeAnimation(v, v.getAlpha(), 0f, 200).start();
    }

    private void fadeInView(View v) {
        if (v == null) {
            return;
        }
        UIUtils.fadeAnimation(v, v.getAlpha(), 1f, 200).start();
    }

    /**
     * Stores the button's start offset, a 150 dp cancel distance and half its width, which the
     * movement code uses to centre the finger.
     */
    private void recordViewsStartAnims(final View v) {
        recCanMove = true;
        animationCancelled = false;
        recBtnStartPos = v.getTranslationX();
        cancelRange = LordedexMeUtils.dpToPx(150);
        recBtnMedian = v.getMeasuredWidth() / 2;

        showRecordView(true);
        scaleMicButton(sendVoiceButton);
    }

    /**
     * Fades the mic icon 1 to 0 over 500 ms, reversing without end. Any previous blink is
     * cancelled first so only one runs.
     */
    private void startRecordBlinking() {
        if (recordMicIcon == null) {
            return;
        }
        if (recordIconBlinkAnim != null) {
            stopRecordBlinking();
        }
        recordIconBlinkAnim = UIUtils.fadeAnimation(recordMicIcon, 1f, 0f, 500);
        recordIconBlinkAnim.setRepeatMode(ObjectAnimator.REVERSE);
        recordIconBlinkAnim.setRepeatCount(ObjectAnimator.INFINITE);
        recordIconBlinkAnim.start();
    }

    private void stopRecordBlinking() {
        if (recordIconBlinkAnim == null) {
            return;
        }
        recordIconBlinkAnim.cancel();
        recordIconBlinkAnim = null;
    }

    /**
     * Counts down 30 min (1800000 ms) in 1 s ticks; elapsed = total - remaining, so 1795000 left
     * shows 5000 ms. It is synchronized with stopRecordTimer so only one timer runs.
     */
    private synchronized void startRecordTimer() {
        stopRecordTimer();

        recordTimer = new CountDownTimer(1800000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long millis = 1800000L - millisUntilFinished;
                final String time = DateTimeUtils.millisToShortDHMS(millis);
                recordTimeText.post(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeText.setText(time);
                    }
                });
            }

            @Override
            public void onFinish() {

            }
        }.start();
        currentHandler.post(new Runnable() {
            @Override
            public void run() {
                startRecordBlinking();
            }
        });
    }

    /**
     * Resets the clock to zero and stops the blinking on the UI thread.
     */
    private synchronized void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimeText != null) {
            recordTimeText.post(new Runnable() {
                @Override
                public void run() {
                    long millis = 0;
                    final String time = DateTimeUtils.millisToShortDHMS(millis);
                    recordTimeText.setText(time);
                    stopRecordBlinking();
                }
            });
        }

    }

    /**
     * The button follows the finger only to the left of its start, and steps under 1 px are
     * ignored. Once it is cancelRange away, the gesture is cancelled and a key-up is sent to the
     * button.
     */
    private void recordViewsMovement(View v, MotionEvent event) {
        if (!recCanMove) {
            return;
        }
        recMoved = true;
        float dx = v.getTranslationX() - recBtnMedian + event.getX();
        if (dx < recBtnStartPos) {
            if (Math.abs(dx) > 1) {
                v.setTranslationX(dx);
            }
        }
        if (Math.abs(recBtnStartPos - v.getTranslationX()) >= cancelRange) {
            animationCancelled = true;
            recordViewsStopAnims(v);
            v.onKeyDown(KeyEvent.KEYCODE_UNKNOWN, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_UNKNOWN));
        }
    }

    /**
     * A moved button slides back to its start over 100 ms before scaling; an unmoved one scales at
     * once.
     */
    private void recordViewsStopAnims(final View v) {
        recCanMove = false;
        if (recMoved) {
            ObjectAnimator anim = UIUtils.translateXAnimation(v, v.getTranslationX(), recBtnStartPos, 100);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    scaleMicButton(v);
                }

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            anim.start();
        } else {
            scaleMicButton(v);
        }
    }
}
