package com.zalrebex.lordedex.screens.sms;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.interfaces.ChatGalleryFragmentListener;
import com.zalrebex.lordedex.interfaces.ClickCallBacksObj;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.ExoPlayer.ExoPlayerActivity;
import com.zalrebex.lordedex.screens.MediaPlayer.MediaPlayerFragment;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import shared.ui.actionscontentview.ActionsContentView;

public class ScreenChat extends BaseScreen implements
        ActionsContentView.OnActionsContentListener,
        ConversationActivity.ActivityKeyEventListener,
        ChatGalleryFragment.ChatGalleryCallback,
        UpdateChatListener {

    public static enum BG_TYPE {
        INITIAL_BG, NO_BG, DEF_BG, CUSTOM_BG };

    enum NumberValidationResult {
        VALID,
        INVALID
    }

    public enum BottomFragmentsType {EMOTIONS, GALLERY, CAMERA, LOCATION, FILE_TRANSFER, VOICE_RECORD, KEYBOARD, HIDE_ALL};

    public enum ReplyEditEnum {

        /**
         * The int codes 1 to 3 are separate from the ordinals 0 to 2. Code that stores or compares
         * these must pick one of the two consistently.
         */
        REPLY_MODE(1), EDIT_MODE(2), NONE(3);
        int i;

        ReplyEditEnum(int i) {
            this.i = i;
        }
    }

    enum Action {
        OPEN_KEYBOARD, OPEN_EMOTIONS, CLOSE
    };

    /**
     * Message type codes. TEXT_GSM_MESSAGE uses -1, and the others run from 0 to 4.
     */
    public static final int AUDIO_MESSAGE = 2;
    public static final int FILE_MESSAGE = 1;
    public static final int LOCATION_MESSAGE = 4;
    private static final int PLAY_CLOSE = 1003;
    private static final int PLAY_OPEN = 1001;
    private static final int PLAY_SWITH = 1002;
    public static final int STICKER_MESSAGE = 3;
    public static final int TEXT_GSM_MESSAGE = -1;
    public static final int TEXT_MESSAGE = 0;
    private Action actionMenuButton;
    private MenuItem addItem;
    private Animation alphaAnimHide;
    private Animation alphaAnimShow;
    private  TextView amsgTv;
    private RelativeLayout animationBox;
    private FrameLayout audioPlayerFrame;
    private ImageView backgroundImage;
    private RelativeLayout bottomViewContainer;
    private RelativeLayout callBackProgressLayout;
    private MenuItem callItem;
    private float cancelRange ;
    private RelativeLayout centralContainer;
    private String channelPid;
    private IChatSearchHolder chatSearchHolder ;
    private int  countOfSubscribeDay;
    private RelativeLayout editMessageContainer;
    private TextView editOrReplyMessageTitle;
    private LordedexMeMessage editedMsg;
    private ImageView extraTabButton;
    FragmentTransaction fAudioPlayer;
    FragmentTransaction fTrans;
    private ImageView fileTransferButton;
    private MenuItem fileTransferMenuItem;
    private LinearLayout fileTransverLayout;
    private RelativeLayout followLayout;
    private FrameLayout groupCallProgressLayout;
    private LinearLayout headerLayout;
    public TextView headerText;
    private ImageView incrementingBoxView;
    private LinearLayout infoNewMessage;
    private boolean isEditOrReplyMode;
    boolean isPrivate;
    private TextView joinConfCallBtn;
    private int keyBoardHeight;
    private LinearLayout layoutSendInputeInput;
    private RelativeLayout listLayout;
    private Activity mActivity;
    private ConversationActivity.ChatScreenListener mChatScreenListener;
    private Fragment mCurrentFragment;
    private BottomFragmentsType mCurrentType ;
    private ChatGalleryFragmentListener mIChatGalleryFragmentListener;
    private LordedexMeTimer mReadTimer;
    private String mSearchedMsgIdStr;
    private View mView;
    private SensorEventListener m_sensorEventListener;
    private RelativeLayout mainView;
    private MediaPlayerFragment mediaPlayerFragment;
    private View menuBtnView;
    public EditText messageInput;
    public View messageSendingLayout;
    private LinearLayout messagingLayout;
    private LinearLayout miniPlayerFragment;
    private NumberValidationResult numberValidationResult;
    private LordedexMeConversation lordedexMeConversation;
    LordedexMeTimer lordedexMeTimer;
    private String priceForChannel;
    private String privateUserName;
    private ProgressBar progressBar;
    private float recBtnMedian ;
    private float recBtnStartPos ;
    private boolean recCanMove ;
    private boolean recMoved;
    private ImageView recordMicIcon;
    private View recordPanel;
    private TextView recordTimeText;
    private TextView replyMessageText;
    private Animation rotateLeftAnim;
    private Animation rotateRightAnim;
    private ObjectAnimator scaleAnimation;
    private MenuItem searchDownItem;
    private MenuItem searchItem;
    private MenuItem searchUpItem;
    private ImageView sendButton;
    private RelativeLayout sendTextContainer;
    private ImageView sendVoicebutton;
    private View slideText;
    private SensorManager sm;
    SwipeRefreshConversationFragment swipeRefreshConversationFragment;
    private Timer timer;
    private Animation translateLeftAnim;
    private Animation translateRightAnim;
    private LordedexMeTimer typingTimer;
    int unreadMessageCount;
    private MenuItem videoCallMenuItem;
    ExoPlayerActivity videoPlayerFragment;
    FrameLayout videoPlayerFrame;
    private TextView videoStreamBtn;
    private ActionsContentView viewActionsContentView;
    private ProgressDialog working_dialog;
    private final String TAG = ScreenChat.class.getCanonicalName();
    boolean enableContentView = true;
    Thread backgroundTasks = null;

    // opens the system storage settings screen
    DialogInterface.OnClickListener openStorageClickListener = (dialog, which) ->
            startActivityForResult(new Intent("android.settings.INTERNAL_STORAGE_SETTINGS"), 0);

    private boolean searchiconvisibility = false;
    private boolean calliconvisibility = false;
    private boolean fileTransferVisible = true;
    private boolean addcontactvisibility = false;
    private boolean isMenuActive = true;
    private boolean stateGalleryFragment = true;
    private String currentChatBackground = "";
    FileTransfrFragment fileTransfrFragment = null;
    private long lastCallTime = 0L;
    private int pendingVisibility = -1;
    private BroadcastReceiver editDeleteReceiver = null;
    private BroadcastReceiver messageSend = null;
    private BroadcastReceiver newMessageReceiver = null;
    private BroadcastReceiver videoConvertReceiver = null;
    private BroadcastReceiver groupReceiver = null;
    private ScreenTabSMS mHistoryListFragment = null;
    private ReplyEditEnum replyEditEnum = ReplyEditEnum.NONE;
    /**
     * Evaluated once when the fragment is constructed, so a later change of registered user is not
     * picked up here.
     */
    String currentRegUser = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
    private boolean isLinkClicked = false;
    private  List<LordedexMeMessage> searchedMessages = new ArrayList<>();
    private  int currentSearchedMessage = 0;
    /**
     * A negative value means no typing notice has been sent in the current typing period.
     */
    private long lastTypingTime = -1L;
    private long showTypingTime = -1L;
    private  long mSearchedMsgId = -1L;
    private boolean isSearchItemLoaded = true;
    private boolean isMenuBtnViewOpen = false;
    private boolean isRemoveKeyboardListener = true;
    public boolean keyboardIsOpen = false;
    private boolean amsgIsOn = false;
    private boolean videoStreamIsOn = false;
    private Timer amsgTimer = null;
    private int amsgInt = 1000;
    private float startedDraggingX = -1;
    boolean isdown = false;
    /**
     * 80 dp is converted to pixels once, at construction.
     */
    private float distCanMove = LordedexMeUtils.dpToPx(80);
    public boolean isOwner = false;
    public boolean isFollower = false;
    private String channelDeleted = "0";
    private boolean isPrivateFollower = false;
    private boolean allowToContact  = true;
    private String innerLink = "";
    private String replyMsgId = "";
    private boolean keyPadWasShowing = false;
    private int count = 0;

    /**
     * Bound to the main looper, so anything posted here runs on the UI thread. handleMessage only
     * delegates to the base class.
     */
    private Handler currentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    // sends the typed text when the keyboard's send action is pressed
    private TextView.OnEditorActionListener EditorActionListener = (v, actionId, event) -> {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Plain text send: type TEXT_MESSAGE, with empty strings and zero coordinates for the
            // unused arguments.
            sendMessageFromChatScreen(TEXT_MESSAGE, null, "", 0, "", "", 0.0, 0.0);
        }
        // Every editor action is reported as handled, not just send.
        return true;
    };

    private ClickCallBacksObj mClickCallBacksObj = new ClickCallBacksObj() {
        @Override
        public void onClick(Object obj) {
            contactItemClickFunctional(obj);
            LordedexMeLog.d(TAG, "ClickCallBacksObj = " + obj);
        }

        @Override
        public void onLongClick(Object obj) {
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The code below calls getActivity(), which is null once the fragment is detached.
            if (!isAdded()) {
                return;
            }
            Rect r = new Rect();
            mView.getWindowVisibleDisplayFrame(r);
            int screenHeight = mView.getRootView().getHeight();

            int keypadHeight = screenHeight - r.bottom;
            int keyboardHeight = keypadHeight - getSoftKeysHeight(getActivity().getWindowManager());
            // Keypad height is the part of the root view below the visible frame, minus the soft
            // navigation keys. For example, a 2000 px root with r.bottom 1200 and 100 px of soft
            // keys gives 700 px. Anything under 150 dp is not treated as a keyboard.
            if (keyboardHeight >= LordedexMeUtils.dpToPx(150)) {
                isRemoveKeyboardListener = true;


                // Only a changed height resizes the bottom container, so repeated layout passes at
                // the same height do nothing.
                if (keyboardHeight != keyBoardHeight) {
                    keyBoardHeight = keyboardHeight;

                    setBottomViewContainerHeight(keyBoardHeight);


                    LordedexMeLog.d(TAG, "KEYBOARD HEIGHT = " + keyboardHeight);

                }
            }

            // Zero height means the keyboard has closed. The keyboard panel is then replaced by
            // HIDE_ALL and the listener is dropped. The flag also starts out true, so this can
            // happen before any keyboard height was measured.
            if (keyboardHeight == 0 && isRemoveKeyboardListener) {
                if (mCurrentType == BottomFragmentsType.KEYBOARD) {
                    showBottomViewByType(bottomViewContainer, BottomFragmentsType.HIDE_ALL);
                }
                // Once the keyboard has closed, height changes are no longer tracked.
                removeKeyboardHeightChangeListener();
            }
        }
    };

    private View.OnTouchListener messageInputOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the file transfer panel slides down over 300 ms, the window is set to
            // ADJUST_NOTHING so the layout doesn't resize mid-animation. ADJUST_RESIZE is restored
            // when the animation ends.
            if (fileTransverLayout.isShown()) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                TranslateAnimation mAni = new TranslateAnimation(0.0f, 0.0f, 0.0f, fileTransverLayout.getHeight());
                mAni.setDuration(300);
                mAni.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The fragment may be detached before the 300 ms animation ends.
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The panel is hidden before resize mode comes back, so the
                                    // returning keyboard resizes the window without the panel.
                                    fileTransverLayout.setVisibility(View.GONE);
                                    hideTransverTab();
                                    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                                }
                            });
                        }
                    }
                });
                fileTransverLayout.startAnimation(mAni);
            }

            // A press turns off swiping of the actions content view so a drag in the input doesn't
            // swipe it. Lifting the finger turns swiping back on.
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (viewActionsContentView != null) {
                        viewActionsContentView.setSwipingEnabled(false);
                    }
                    // The keyboard panel is selected and keyboardIsOpen is set on touch-down,
                    // before the keyboard actually appears.
                    showBottomViewByType(bottomViewContainer, BottomFragmentsType.KEYBOARD);


                    keyboardIsOpen = true;
                    break;
                }
                case MotionEvent.ACTION_UP: {
                    if (viewActionsContentView != null) {
                        viewActionsContentView.setSwipingEnabled(true);
                    }
                }
            }
            // Returning false leaves the touch to the EditText, so focus and cursor handling still
            // happen.
            return false;
        }
    };

    private View.OnClickListener clickOpenMenuContainerBtn = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            menuContainerBtnOpenClose();
        }
    };

    private TextWatcher messageTextChangedListener = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {
            // announce typing once per typing period, unless the contact is blocked
            if (messageInput.getText().toString().length() > 0
                    && lordedexMeConversation != null
                    && !lordedexMeConversation.isPersonal()
                    && lordedexMeConversation.getConversationJid() != null
                    && lordedexMeConversation.getConversationJid().length() > 0
                    && lastTypingTime < 0 && Engine.getInstance().getLordedexMeBlockContactService()
                    .getLordedexMeBlockNumber(lordedexMeConversation.getE164number()) == null) {
                getMessagingService().sendTyping(true);
                // A non-negative lastTypingTime blocks further typing notices. Only a reset to a
                // negative value allows the next one.
                initTypingTimer();
                lastTypingTime = System.currentTimeMillis();
            }
            // Non-empty text always shows the send button. Empty text switches back only when no
            // AV session is active.
            if (s.length() > 0) {
                sendAndVoiceButtonsVisibility(true);
            } else if (!LordedexMeAVSession.hasActiveSession()) {
                sendAndVoiceButtonsVisibility(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    boolean isinSearchMode = false;
    boolean isRtl = false;

    private Runnable setFollowVisible = new Runnable() {
        @Override
        public void run() {
            followLayout.setVisibility(View.VISIBLE);
        }
    };

    // asks whether to pay for the channel subscription; declining deletes the channel conversation
    private Runnable updateUiAfterNonFreeChannnel = new Runnable() {
        @Override
        public void run() {
            // The follow bar is hidden before the payment question, whichever answer follows.
            followLayout.setVisibility(View.GONE);
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            // The title combines the channel price and the subscription day count, for example
            // "Paid channel\n<price> per 30".
            dialog.setTitle("Paid channel\n" + priceForChannel + " per " + countOfSubscribeDay);
            dialog.setMessage("Do you want to continue a paid subscription?");
            // A touch outside the dialog doesn't dismiss it.
            dialog.setCanceledOnTouchOutside(false);
            // YES sits in the neutral button slot.
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LordedexMeLog.d("PRICE_CHAN", "pay for channel");
                    buyNonFreeChannel(getJid(), true);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LordedexMeLog.d("PRICE_CHAN", "dont pay for channel");
                    // The channel conversation is deleted first. The badge update is then sent
                    // both as a broadcast and through the notification center, keyed by the
                    // conversation jid.
                    getStorageService().deleteChannelConversation(getLordedexMeConversation());
                    Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                    intent.putExtra("jid", getLordedexMeConversation().getConversationJid());
                    sendBroadcast(intent);
                    LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE,
                            "com.zalrebex.lordedex.ScreenTabSms.badge",
                            getLordedexMeConversation().getConversationJid());
                    // An open search view is collapsed once the conversation is gone.
                    if (isSearchViewExpanded()) {
                        collapseSearchView();
                    }
                }
            });
            dialog.show();
        }
    };

    private boolean animationCancelled = false;
    private CountDownTimer recordTimer = null;
    private ObjectAnimator recordIconBlinkAnim = null;
    private long startTime = 0;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    private BG_TYPE currBgType = BG_TYPE.INITIAL_BG;


    private View.OnClickListener videoStreamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMessagingService().sendMessageVideoStreamPacket(lordedexMeConversation.getConversationJid(), "https://video.xx.fbcdn.net/v/t42.9040-2/10000000_666234907063982_5987255127260528640_n.mp4?_nc_cat=0&efg=eyJybHIiOjQ4OSwicmxhIjo0MDk2LCJ2ZW5jb2RlX3RhZyI6InN2ZV9zZCJ9&rl=489&vabr=272&oh=568a29a37ba63c0af2bdd70bb02748db&oe=5B651934", lordedexMeConversation.isGroup());
        }
    };
}
