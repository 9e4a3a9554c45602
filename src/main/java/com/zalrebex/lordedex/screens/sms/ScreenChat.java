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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.utils.AnalyticsEventsNew;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import android.app.SearchManager;
import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import com.zalrebex.lordedex.AbstractLordedexMeActivity;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.contacts.ScreenTabContacts;
import com.zalrebex.lordedex.utils.AnalyticsEvents;
import com.zalrebex.lordedex.utils.SearchUtils;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import org.json.JSONObject;
import android.animation.Animator;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.util.DisplayMetrics;
import android.view.animation.AlphaAnimation;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import androidx.fragment.app.FragmentActivity;
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen;
import android.widget.Toast;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.phone.ScreenVideoCall;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.ChannelInfoObject;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import java.io.IOException;
import java.util.TimerTask;
import kotlin.Unit;
import org.json.JSONArray;
import org.json.JSONException;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyEvent;
import android.view.animation.DecelerateInterpolator;
import androidx.fragment.app.FragmentManager;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.dataaccess.dao.GroupMembersDao;
import android.animation.ValueAnimator;
import android.os.SystemClock;
import com.zalrebex.lordedex.audiocancelslider.ui.ViewProxy;
import com.zalrebex.lordedex.screens.sms.gallery.model.PhotoEntry;
import com.zalrebex.lordedex.screens.sms.gallery.model.VideoEntry;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.pinngleme.core.utils.ObjectType;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexPermissionUtils;
import java.io.File;
import com.zalrebex.lordedex.adapter.AledtDialogAdapter;
import com.zalrebex.lordedex.adapter.BottomSheetAdapter;
import com.zalrebex.lordedex.interfaces.MyOnItemClickListner;
import com.zalrebex.lordedex.screens.contacts.NumbersBottomSheet;
import com.zalrebex.lordedex.screens.sms.gallery.enums.DestinationType;
import com.zalrebex.pinngleme.core.utils.LordedexMeContactUtils;
import com.zalrebex.pinngleme.core.utils.videoconvert.VideoConverter;
import android.content.IntentFilter;
import android.provider.Settings;
import androidx.recyclerview.widget.RecyclerView;
import com.zalrebex.lordedex.screens.ConversationActivity.ActivityKeyEventListener;
import com.zalrebex.lordedex.screens.ConversationActivity.ChatScreenListener;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment.ChatGalleryCallback;
import com.zalrebex.lordedex.services.impl.MediaRecordAndPlay.MediaState;
import com.zalrebex.pinngleme.core.NotificationCenter.NotificationType;
import com.zalrebex.pinngleme.core.enums.ConfCallCallBackType;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.model.sms.InstantMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService.MediaFileState;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.screens.recent.ScreenRecentInfo;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import com.zalrebex.lordedex.screens.sms.new_smile.helpers.SmileHelper;
import java.lang.ref.WeakReference;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

/**
 * Besides being a screen, it receives four kinds of callbacks: open, close and scroll events of
 * the slide-out ActionsContentView, back-key handling through processKeyDown, gallery selection
 * and state changes through onSelectionChange and setStateGalleryFragment, and chat refresh
 * requests through updateChat.
 */
public class ScreenChat extends BaseScreen implements
        ActionsContentView.OnActionsContentListener,
        ConversationActivity.ActivityKeyEventListener,
        ChatGalleryFragment.ChatGalleryCallback,
        UpdateChatListener {


    /**
     * checkUserBackground maps the conversation's background path to these values: DEF_BG for an
     * empty path or the application default path, NO_BG for a path starting with "def", and
     * CUSTOM_BG for any other path. INITIAL_BG is only the starting value of currBgType, so the
     * first check never counts as a change of type.
     */
    public static enum BG_TYPE {
        INITIAL_BG, NO_BG, DEF_BG, CUSTOM_BG };

    /**
     * Set only by checkNumber. A null field means no number has been checked yet, and
     * preSendNotifications reports that with an "enter contact number" alert.
     * showBottomViewByType, sendButtonClickHandler and fileTransverClickHandler do nothing unless
     * the value is VALID.
     */
    enum NumberValidationResult {
        VALID,
        INVALID
    }

    /**
     * Each name also serves as the child-fragment tag in showBottomViewByType, so a panel created
     * once is found and reused by that tag. EMOTIONS and GALLERY place fragments in the bottom
     * holder, CAMERA and FILE_TRANSFER show bottom sheets, LOCATION calls locationClickListener,
     * and KEYBOARD and HIDE_ALL have no fragment; VOICE_RECORD only selects an icon in
     * setBottomViewButtonsColorByType.
     */
    public enum BottomFragmentsType {EMOTIONS, GALLERY, CAMERA, LOCATION, FILE_TRANSFER, VOICE_RECORD, KEYBOARD, HIDE_ALL};

    /**
     * setEditOrReplyMode stores the chosen value in replyEditEnum. sendMessageFromChatScreen then
     * sends an edit when the screen is in edit-or-reply mode but not REPLY_MODE, and a reply when
     * it is REPLY_MODE.
     */
    public enum ReplyEditEnum {

        REPLY_MODE(1), EDIT_MODE(2), NONE(3);
        int i;

        ReplyEditEnum(int i) {
            this.i = i;
        }
    }

    /**
     * Records what menuContainerBtnOpenClose restores when the menu button view closes.
     * OPEN_EMOTIONS and OPEN_KEYBOARD bring back the emoji panel or the keyboard. CLOSE requests
     * the gallery again; the gallery is already the current, visible panel, so the request turns
     * into HIDE.
     */
    enum Action {
        OPEN_KEYBOARD, OPEN_EMOTIONS, CLOSE
    };

    public static final int AUDIO_MESSAGE = 2;
    public static final int FILE_MESSAGE = 1;
    public static final int LOCATION_MESSAGE = 4;
    private static final int PLAY_CLOSE = 1003;
    private static final int PLAY_OPEN = 1001;
    private static final int PLAY_SWITH = 1002;
    public static final int STICKER_MESSAGE = 3;
    public static final int TEXT_GSM_MESSAGE = -1;
    public static final int TEXT_MESSAGE = 0;
    /**
     * Chosen when the menu view opens: a visible panel gives OPEN_EMOTIONS and anything else gives
     * OPEN_KEYBOARD. hideExtraTab and onResume set it to CLOSE before they close the menu.
     */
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
    /**
     * Horizontal drag distance, in pixels, at which recordViewsMovement cancels a recording;
     * recordViewsStartAnims sets it to 150 dp.
     */
    private float cancelRange ;
    private RelativeLayout centralContainer;
    private String channelPid;
    private IChatSearchHolder chatSearchHolder ;
    /**
     * Subscription period read from the "period" field of the channel price response; it is shown
     * in the paid-channel dialog and sent to buyNonfreeChannel.
     */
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
    /**
     * Height in pixels given to the bottom panel so it matches the soft keyboard.
     * setDefaultKeyBoardHeight loads it from configuration with a 150 dp floor, the global layout
     * listener replaces it with each measured keyboard height, and landscape setConfigs overwrites
     * it. onDestroy and onDestroyView save it back to configuration.
     */
    private int keyBoardHeight;
    private LinearLayout layoutSendInputeInput;
    private RelativeLayout listLayout;
    /**
     * Set in onViewCreated; setScreenOrientation and the price thread in getIsPaidChannel use it
     * instead of calling getActivity().
     */
    private Activity mActivity;
    private ConversationActivity.ChatScreenListener mChatScreenListener;
    /**
     * Panel fragment shown now; the next showBottomViewByType call hides it before it shows
     * another.
     */
    private Fragment mCurrentFragment;
    /**
     * Last type passed to showBottomViewByType, null before the first call. A repeat of the same
     * type on a visible panel hides that panel.
     */
    private BottomFragmentsType mCurrentType ;
    /**
     * Set when the gallery fragment is created; sendButtonClickHandler reads its selection and
     * clears it after sending.
     */
    private ChatGalleryFragmentListener mIChatGalleryFragmentListener;
    /**
     * Created anew in each onResume to mark the chat read after one second. onPause cancels it, so
     * a chat left within that second is not marked read.
     */
    private LordedexMeTimer mReadTimer;
    /**
     * String id of the message to scroll to, from the activity intent; passed with mSearchedMsgId
     * to the list fragment.
     */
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
    /**
     * recBtnMedian, recBtnStartPos, recCanMove and recMoved carry the mic button's drag state from
     * recordViewsStartAnims through recordViewsMovement to recordViewsStopAnims.
     */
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
    /**
     * Message list fragment shown now; each openChatFragment call replaces it with a new instance.
     */
    SwipeRefreshConversationFragment swipeRefreshConversationFragment;
    private Timer timer;
    private Animation translateLeftAnim;
    private Animation translateRightAnim;
    /**
     * Created once by initTypingTimer and shared by both typing checks; onDetach cancels it and
     * clears the field.
     */
    private LordedexMeTimer typingTimer;
    int unreadMessageCount;
    private MenuItem videoCallMenuItem;
    ExoPlayerActivity videoPlayerFragment;
    FrameLayout videoPlayerFrame;
    private TextView videoStreamBtn;
    private ActionsContentView viewActionsContentView;
    private ProgressDialog working_dialog;
    private final String TAG = ScreenChat.class.getCanonicalName();
    /**
     * Chooses between the slide-out container layout with a conversation history pane (true) and
     * the plain conversation layout (false). The constructor sets it; onCreateView,
     * showContactList, hideContactList, updateUI and the history click handler read it.
     */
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
    /**
     * Becomes false when the gallery reports that state through setStateGalleryFragment. onResume
     * then closes the menu view, and hideOpened sets it back to true.
     */
    private boolean stateGalleryFragment = true;
    private String currentChatBackground = "";
    /**
     * Created once in updateUI and placed in the file transfer container.
     */
    FileTransfrFragment fileTransfrFragment = null;
    /**
     * Time of the last call-button tap; onOptionsItemSelected uses it to tell quick repeated taps
     * apart while a call session exists.
     */
    private long lastCallTime = 0L;
    /**
     * Last visibility requested for the send button. It starts at -1, which matches neither
     * VISIBLE nor GONE, so the first request always runs the scale animation.
     */
    private int pendingVisibility = -1;
    private BroadcastReceiver editDeleteReceiver = null;
    private BroadcastReceiver messageSend = null;
    private BroadcastReceiver newMessageReceiver = null;
    private BroadcastReceiver videoConvertReceiver = null;
    private BroadcastReceiver groupReceiver = null;
    /**
     * History list in the slide-out pane, created once in updateUI when the slide-out layout is
     * enabled.
     */
    private ScreenTabSMS mHistoryListFragment = null;
    /**
     * REPLY_MODE sends through sendMessage with the stored replyMsgId; EDIT_MODE sends through
     * sendEditedMessage.
     */
    private ReplyEditEnum replyEditEnum = ReplyEditEnum.NONE;
    /**
     * Read once when the screen is constructed; showCallIcon uses it to check membership in the
     * group.
     */
    String currentRegUser = LordedexMeEngineUtils.getCurrentRegisteredUserId("");
    private boolean isLinkClicked = false;
    /**
     * Search hits that goNext and goPrev step through; replaced by setAdapterItems.
     */
    private  List<LordedexMeMessage> searchedMessages = new ArrayList<>();
    /**
     * Index into searchedMessages of the hit shown now. goNext and goPrev move it one step;
     * updateItemViaSearchItem resets it to 0 before they store the new index.
     */
    private  int currentSearchedMessage = 0;
    /**
     * -1 means no "typing" notice is outstanding. The text watcher sends one only while the value
     * is -1 and stores the send time. The typing timer sends "not typing" once that notice is 1000
     * ms old; sendMessage and sendEditedMessage reset the value.
     */
    private long lastTypingTime = -1L;
    /**
     * Time the peer's typing indicator was last shown, or -1 when none is shown. The typing timer
     * clears the indicator 5000 ms after this time.
     */
    private long showTypingTime = -1L;
    /**
     * Numeric id of the message to scroll to, taken from the activity intent and put into the list
     * fragment's arguments; -1 when there is none.
     */
    private  long mSearchedMsgId = -1L;
    /**
     * False while a scroll-to-message target is pending. The next getConversation call then uses
     * the time-anchored query once and sets it back to true.
     */
    private boolean isSearchItemLoaded = true;
    private boolean isMenuBtnViewOpen = false;
    /**
     * Kept false from the moment the keyboard is requested until the global layout listener
     * measures a keyboard of at least 150 dp. Without this, the listener would remove itself on
     * the layout passes where the keyboard height is still 0.
     */
    private boolean isRemoveKeyboardListener = true;
    /**
     * Records whether the soft keyboard is meant to be open. showSoftKeyboard and the input touch
     * listener set it; removeKeyboardHeightChangeListener and opening the EMOTIONS panel clear it.
     */
    public boolean keyboardIsOpen = false;
    private boolean amsgIsOn = false;
    private boolean videoStreamIsOn = false;
    private Timer amsgTimer = null;
    /**
     * Counter that AMSGTimerTask sends as the text of each message, starting at 1000 and rising by
     * one per send.
     */
    private int amsgInt = 1000;
    /**
     * X position where the slide-to-cancel drag began, or -1 until the finger reaches the slide
     * text.
     */
    private float startedDraggingX = -1;
    boolean isdown = false;
    /**
     * Distance the finger may slide left before the recording is cancelled. It is recomputed when
     * a drag starts and kept greater than 0 and at most 80 dp.
     */
    private float distCanMove = LordedexMeUtils.dpToPx(80);
    public boolean isOwner = false;
    public boolean isFollower = false;
    /**
     * Channel deletion flag from channel info, compared against "1"; getChannelDeleted exposes it.
     */
    private String channelDeleted = "0";
    private boolean isPrivateFollower = false;
    private boolean allowToContact  = true;
    /**
     * Link of another channel named in channel info; cleared on every onResume.
     */
    private String innerLink = "";
    private String replyMsgId = "";
    /**
     * Records whether the keyboard was showing when the file transfer panel opened, so closing the
     * panel can reopen it.
     */
    private boolean keyPadWasShowing = false;
    private int count = 0;

    /**
     * Main-looper handler that worker threads and runnables in this class use to get back to the
     * UI thread; its handleMessage only calls the default.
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
            sendMessageFromChatScreen(TEXT_MESSAGE, null, "", 0, "", "", 0.0, 0.0);
        }
        // Returns true for every editor action, so the input consumes all actions, not only send.
        return true;
    };

    /**
     * Receives clicks from the contact picker opened by showContactList. A String is a typed
     * number and a Long is a contact ext id; contactItemClickFunctional dispatches both. Long
     * clicks are ignored.
     */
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

    /**
     * Measures the soft keyboard on each global layout while keyboard mode is requested. The
     * height is the root height minus the bottom of the visible frame minus the soft-key bar; a
     * 2340 px root, a visible bottom of 1400 and a 126 px key bar give 814 px. A result below 150
     * dp is not taken as a keyboard, and a result of exactly 0 ends keyboard mode once
     * isRemoveKeyboardListener allows it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            // The listener can fire after the fragment is detached, when getActivity() would
            // return null.
            if (!isAdded()) {
                return;
            }
            Rect r = new Rect();
            mView.getWindowVisibleDisplayFrame(r);
            int screenHeight = mView.getRootView().getHeight();

            int keypadHeight = screenHeight - r.bottom;
            int keyboardHeight = keypadHeight - getSoftKeysHeight(getActivity().getWindowManager());
            if (keyboardHeight >= LordedexMeUtils.dpToPx(150)) {
                isRemoveKeyboardListener = true;


                // The panel is resized only when the measured height changes, so repeated layouts
                // with the same keyboard cause no extra relayout.
                if (keyboardHeight != keyBoardHeight) {
                    keyBoardHeight = keyboardHeight;

                    setBottomViewContainerHeight(keyBoardHeight);


                    LordedexMeLog.d(TAG, "KEYBOARD HEIGHT = " + keyboardHeight);

                }
            }

            // A zero height means the keyboard has closed. If keyboard mode is current, the panel
            // is hidden through HIDE_ALL. The listener then removes itself, which also clears
            // keyboardIsOpen.
            if (keyboardHeight == 0 && isRemoveKeyboardListener) {
                if (mCurrentType == BottomFragmentsType.KEYBOARD) {
                    showBottomViewByType(bottomViewContainer, BottomFragmentsType.HIDE_ALL);
                }
                removeKeyboardHeightChangeListener();
            }
        }
    };

    /**
     * Runs before the input handles its own touch. If the file transfer panel is showing, it
     * slides down over 300 ms with the window's resize mode switched off. At the end of the slide
     * the panel is hidden and resize mode is restored.
     */
    private View.OnTouchListener messageInputOnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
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
                        if (getActivity() != null) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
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

            // A press disables swiping of the slide-out container and switches to keyboard mode;
            // lifting the finger enables swiping again.
            final int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {
                    if (viewActionsContentView != null) {
                        viewActionsContentView.setSwipingEnabled(false);
                    }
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
            // Returning false lets the EditText process the touch itself, so focus and cursor
            // placement still work.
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
                initTypingTimer();
                lastTypingTime = System.currentTimeMillis();
            }
            // During an active call session the send button stays visible even when the text
            // becomes empty, because only the no-session branch hides it.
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

    /**
     * getIsPaidChannel posts this to the UI thread when the channel has no price entries, so a
     * non-follower sees the free follow bar.
     */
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
            followLayout.setVisibility(View.GONE);
            AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
            // priceForChannel and countOfSubscribeDay come from the price response parsed in
            // getIsPaidChannel, giving for example "Paid channel\n2 per 30".
            dialog.setTitle("Paid channel\n" + priceForChannel + " per " + countOfSubscribeDay);
            dialog.setMessage("Do you want to continue a paid subscription?");
            dialog.setCanceledOnTouchOutside(false);
            dialog.setButton(DialogInterface.BUTTON_NEUTRAL, "YES", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LordedexMeLog.d("PRICE_CHAN", "pay for channel");
                    // Always asks for the subscription with the isRtmp flag set to true, for the
                    // current conversation's jid.
                    buyNonFreeChannel(getJid(), true);
                }
            });
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    LordedexMeLog.d("PRICE_CHAN", "dont pay for channel");
                    // Declining deletes the local channel conversation. It then broadcasts the
                    // badge intent and also notifies NotificationCenter observers, so the
                    // conversation list refreshes through either path.
                    getStorageService().deleteChannelConversation(getLordedexMeConversation());
                    Intent intent = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                    intent.putExtra("jid", getLordedexMeConversation().getConversationJid());
                    sendBroadcast(intent);
                    LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE,
                            "com.zalrebex.lordedex.ScreenTabSms.badge",
                            getLordedexMeConversation().getConversationJid());
                    if (isSearchViewExpanded()) {
                        collapseSearchView();
                    }
                }
            });
            dialog.show();
        }
    };

    /**
     * startTime is the uptime from which MyTimerTask measures elapsed recording time;
     * timeInMilliseconds, timeSwapBuff and updatedTime hold its intermediate values.
     */
    private boolean animationCancelled = false;
    private CountDownTimer recordTimer = null;
    private ObjectAnimator recordIconBlinkAnim = null;
    private long startTime = 0;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Background type last applied by checkUserBackground, starting at INITIAL_BG.
     */
    private BG_TYPE currBgType = BG_TYPE.INITIAL_BG;


    /**
     * Sends a video stream packet for the current conversation with a fixed URL and the
     * conversation's group flag.
     */
    private View.OnClickListener videoStreamClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getMessagingService().sendMessageVideoStreamPacket(lordedexMeConversation.getConversationJid(), "https://video.xx.fbcdn.net/v/t42.9040-2/10000000_666234907063982_5987255127260528640_n.mp4?_nc_cat=0&efg=eyJybHIiOjQ4OSwicmxhIjo0MDk2LCJ2ZW5jb2RlX3RhZyI6InN2ZV9zZCJ9&rl=489&vabr=272&oh=568a29a37ba63c0af2bdd70bb02748db&oe=5B651934", lordedexMeConversation.isGroup());
        }
    };


    public LordedexMeConversation getLordedexMeConversation() {
        return lordedexMeConversation;
    }


    /**
     * sendEditedMessage reads this message, so it must be set before text is sent in EDIT_MODE.
     */
    public void setEditedMsg(LordedexMeMessage editedMsg) {
        this.editedMsg = editedMsg;
    }


    @Override
    protected LordedexMeAVSession getCurrentAvSession() {
        return super.getCurrentAvSession();
    }


    /**
     * Passes this screen's type and id to the base screen. With no current call session on API 16
     * or later the slide-out layout is enabled; in every other case the else branch leaves
     * enableContentView false.
     */
    public ScreenChat() {
        super.setScreenType(SCREEN_TYPE.CONVERSATION_T);
        super.setScreenId(TAG);
        if (getCurrentAvSession() == null && Build.VERSION.SDK_INT >= 16) {
            enableContentView = true;
        } else {
            if (getCurrentAvSession().isActive() || Build.VERSION.SDK_INT < 16) {
                enableContentView = false;
            }
            enableContentView = false;
        }
    }


    /**
     * Refreshes one message of this chat when an update names this conversation's jid; updates for
     * other chats are ignored. Channel messages are read from channel storage and either merged
     * into the list or swapped for a deleted placeholder. Other messages first get the sender's
     * contact name and ext id. A deleted message is swapped in the list and then removed from
     * storage; otherwise the list reloads its first page only when it is empty or not laid out.
     */
    @Override
    public void updateChat(Intent intent) {
        final String jid = intent.getStringExtra("jid");
        intent.getStringExtra("sync");
        final String messageId = intent.getStringExtra("msgId");
        boolean forceUpdate = intent.getBooleanExtra("FORCE_UPDATE", false);
        if (jid != null
                && lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null && lordedexMeConversation.getConversationJid().equals(jid)) {

            if (this.lordedexMeConversation.isChannel()) {
                final LordedexMeMessage msg = getStorageService().getChannelMessageById(messageId);
                if (msg != null) {
                    if (msg.getMsgType() == LordedexMeMessage.MessageType.DELETED_MSG) {
                        swipeRefreshConversationFragment.swapMessageWithDeleted(msg);
                    } else {
                        // Channel messages read without counters get "0" likes, dislikes and thumb
                        // state before they reach the list.
                        if (msg.getLikes() == null) {
                            addLikesAndDislikes(msg);
                        }
                        swipeRefreshConversationFragment.convertToChatMessages(new ArrayList<LordedexMeMessage>() {
                            {
                                add(msg);
                            }
                        });
                    }
                }
            } else {
                final LordedexMeMessage msg = getStorageService().getMessageById(messageId);
                if (msg != null) {
                    LordedexMeContact contact = getStorageService().getContactByE164Number(msg.getFrom());
                    if (contact != null) {
                        if (contact.getName() != null) {
                            msg.setContactName(contact.getName());
                        }
                        msg.setContactExtId(contact.getExtId());
                    }
                    if (msg.getMsgType() == LordedexMeMessage.MessageType.DELETED_MSG) {
                        swipeRefreshConversationFragment.swapMessageWithDeleted(msg);
                        getStorageService().deleteMessage(msg.getMsgId(), true);
                    } else {
                        // The first page is reloaded when the RecyclerView, its layout manager or
                        // its items are missing; a list that already shows items is not touched
                        // here.
                        if (swipeRefreshConversationFragment.getRecyclerView() != null) {
                            if (swipeRefreshConversationFragment.getRecyclerView().getLayoutManager() == null) {
                                swipeRefreshConversationFragment.loadMessages(0);
                            } else if (swipeRefreshConversationFragment.getRecyclerView().getLayoutManager().getItemCount() == 0) {
                                swipeRefreshConversationFragment.loadMessages(0);
                            }
                        } else {
                            swipeRefreshConversationFragment.loadMessages(0);
                        }
                    }

                    // FORCE_UPDATE, which sendEditedMessage sets, merges the message again, so an
                    // edit replaces the old text even when the list already holds items.
                    if (forceUpdate) {
                        swipeRefreshConversationFragment.convertToChatMessages(new ArrayList<LordedexMeMessage>() {
                            {
                                add(msg);
                            }
                        });
                    }
                }
            }
        }
    }


    /**
     * With the flag set, the messaging layout gets height 0 and weight 65, so it shares its
     * parent's height by weight with its siblings. With the flag cleared it takes full height with
     * weight 100.
     */
    public void setMessagingLayoutFull(boolean falg) {
        LinearLayout.LayoutParams messagingLayoutParameter;
        if (falg) {
            messagingLayoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 65.0f);
        } else {
            messagingLayoutParameter = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 100.0f);
        }
        messagingLayout.setLayoutParams(messagingLayoutParameter);
    }


    /**
     * Hands the conversation and the tapped message to the shared audio presenter as a playlist,
     * then shows the mini player.
     */
    public void playSongFromChat(LordedexMeMessage message) {
        AudioPlayerPresenter.getInstance().setPlayList(lordedexMeConversation, message);
        setPlayerVisible();
        AnalyticsEventsNew.getInstance().logEvent("_AUDIO_PLAYER_EVENT", 0, "play_song_from_chat");
    }


    /**
     * Pauses audio first. The presenter lookup is guarded against class-loading and initializer
     * errors as well as ordinary exceptions, all of which are only logged. The player frame is
     * then shown with the screen locked to portrait and the messaging layout shrunk. If the device
     * is already in landscape, the video opens full screen and rotation follows the sensor.
     */
    public void playVideoFromChat(String url) {
        try {
            if (AudioPlayerPresenter.getInstance() != null) {
                AudioPlayerPresenter.getInstance().pause();
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } catch (ExceptionInInitializerError exceptionInInitializerError) {
            LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
        }
        videoPlayerFrame.setVisibility(View.VISIBLE);
        setScreenOrientation(true, false);
        videoPlayerFragment.playVideo(url);
        setMessagingLayoutFull(true);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
            videoPlayerFragment.openFullscreenDialog();
            setScreenOrientation(true, true);
        }
    }


    /**
     * Plays the locally stored file of the message with the given string id, parsing its file path
     * as a Uri; the steps around it match playVideoFromChat.
     */
    public void playSimpleVideoFromChat(String url, String messageStringId) {
        String msgPath = Engine.getInstance().getStorageService().getMessageById(messageStringId).getFilePath();

        try {
            if (AudioPlayerPresenter.getInstance() != null) {
                AudioPlayerPresenter.getInstance().pause();
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } catch (ExceptionInInitializerError exceptionInInitializerError) {
            LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
        }
        videoPlayerFrame.setVisibility(View.VISIBLE);
        setScreenOrientation(true, false);
        videoPlayerFragment.prepareExoPlayerFromFileUri(Uri.parse(msgPath));
        setMessagingLayoutFull(true);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
            videoPlayerFragment.openFullscreenDialog();
            setScreenOrientation(true, true);
        }
    }


    /**
     * Takes the video URL from the href inside the message's XML body, then plays it the same way
     * as the URL overload.
     */
    public void playVideoFromChat(LordedexMeMessage message) {
        String url = UIUtils.getHrefFromXmlMSG(message.getMsg());
        try {
            if (AudioPlayerPresenter.getInstance() != null) {
                AudioPlayerPresenter.getInstance().pause();
            }
        } catch (NoClassDefFoundError noClassDefFoundError) {
            LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
        } catch (Exception ex) {
            LordedexMeLog.e(TAG, ex.getMessage());
        } catch (ExceptionInInitializerError exceptionInInitializerError) {
            LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
        }
        videoPlayerFrame.setVisibility(View.VISIBLE);
        setScreenOrientation(true, false);
        videoPlayerFragment.playVideo(url);
        setMessagingLayoutFull(true);
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
            videoPlayerFragment.openFullscreenDialog();
            setScreenOrientation(true, true);
        }
    }


    /**
     * The handler belongs to the calling thread's looper. The message's storage bucket and key are
     * resolved and a signed GET URL is requested; playback is then posted back through the same
     * handler. When the signed-URL request returns null or an empty body, nothing plays.
     */
    public void playVideoMSGFromChat(LordedexMeMessage message) {
        final Handler handler = new Handler();
        handler.post(() -> {
            LordedexMeMessagingService.getInstance().getBucketAndKey(message, (bucket, key) -> {
                ServiceResult<String> result = LordedexMeHTTPServices.getInstance().getSignedUrl(bucket, "GET", key, false);
                if (result != null && result.getBody() != null) {
                    LordedexMeLog.d("PLAYER_TASK_PRESENTER", "Play");
                    String signedUrl = result.getBody();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (AudioPlayerPresenter.getInstance() != null) {
                                    AudioPlayerPresenter.getInstance().pause();
                                }
                            } catch (NoClassDefFoundError noClassDefFoundError) {
                                LordedexMeLog.e(TAG, noClassDefFoundError.getMessage());
                            } catch (Exception ex) {
                                LordedexMeLog.e(TAG, ex.getMessage());
                            } catch (ExceptionInInitializerError exceptionInInitializerError) {
                                LordedexMeLog.e(TAG, exceptionInInitializerError.getMessage());
                            }
                            videoPlayerFrame.setVisibility(View.VISIBLE);
                            setScreenOrientation(true, false);
                            videoPlayerFragment.playVideo(signedUrl);
                            setMessagingLayoutFull(true);
                            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT && !videoPlayerFragment.ismExoPlayerFullscreen()) {
                                videoPlayerFragment.openFullscreenDialog();
                                setScreenOrientation(true, true);
                            }
                        }
                    });
                }
            });
            LordedexMeLog.d("PLAYER_TASK_WORKER", "PLAY");
        });

    }


    /**
     * Three combinations change orientation: video without single locks portrait, while video with
     * single and single alone follow the sensor. False with false leaves the current setting as it
     * is.
     */
    public void setScreenOrientation(boolean video, boolean single) {
        if (video && !single) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        if (video && single) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

        if (!video && single) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }

    }


    /**
     * Reverses playVideoFromChat: hides the frame, restores full messaging height and lets
     * rotation follow the sensor again.
     */
    public void closeVideoPlayer() {
        videoPlayerFrame.setVisibility(View.GONE);
        setMessagingLayoutFull(false);
        setScreenOrientation(false, true);
    }


    public void setPlayerVisible() {
        AudioPlayerPresenter.getInstance().addView(mediaPlayerFragment);
        AudioPlayerPresenter.getInstance().setPlayersVisible(true);
    }


    /**
     * Toggles the menu button view beside the input. Opening is allowed only for an unblocked
     * number; it records which input mode to restore, slides the menu in over 400 ms, fades the
     * text container out, shows the gallery and leaves edit or reply mode. Closing restores the
     * recorded mode when a panel is showing, or plays the close sound otherwise, then fades the
     * text container in and slides the menu out.
     */
    private void menuContainerBtnOpenClose() {
        if (isMenuBtnViewOpen) {
            if (isExtraTabShown()) {
                switch (actionMenuButton) {
                    case CLOSE:
                        showBottomViewByType(bottomViewContainer, BottomFragmentsType.GALLERY);
                        break;
                    case OPEN_EMOTIONS:
                        showBottomViewByType(bottomViewContainer, BottomFragmentsType.EMOTIONS);
                        if (!lordedexMeConversation.isNew()) {
                            messageInput.requestFocus();
                        }
                        break;
                    case OPEN_KEYBOARD:
                        isRemoveKeyboardListener = false;
                        addKeyboardHeightChangeListener();
                        showBottomViewByType(bottomViewContainer, BottomFragmentsType.KEYBOARD);
                        this.showSoftKeyboard(this.messageInput);
                        break;
                    default:
                        break;

                }
            } else {
                Engine.getInstance().getSoundService().initClosePanelSound(R.raw.close_panel);
                Engine.getInstance().getSoundService().startClosePanelSound();
            }
            // isMenuBtnViewOpen flips here in the closing branch and again in the opening branch
            // below, so each completed call inverts it once.
            isMenuBtnViewOpen = !isMenuBtnViewOpen;
            rotateLeftAnim.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    ViewGroup.LayoutParams params = sendTextContainer.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    sendTextContainer.setLayoutParams(params);
                }
            });
            sendTextContainer.startAnimation(alphaAnimShow);
            menuBtnView.startAnimation(translateLeftAnim);
            menuBtnView.setVisibility(View.GONE);
        } else {
            // checkNumberIsBlocked returns true when the number is not blocked, so the menu opens
            // only for unblocked numbers.
            if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
                if (isExtraTabShown()) {
                    // Only a visible panel leads back to the emoji panel; with or without an open
                    // keyboard, closing the menu otherwise restores the keyboard.
                    actionMenuButton = Action.OPEN_EMOTIONS;
                } else if (keyboardIsOpen) {
                    actionMenuButton = Action.OPEN_KEYBOARD;
                } else {
                    actionMenuButton = Action.OPEN_KEYBOARD;
                }

                // While the input spans more than one line, the text container is pinned to 38 dp
                // as the menu opens.
                if (messageInput.getLineCount() > 1) {
                    ViewGroup.LayoutParams params = sendTextContainer.getLayoutParams();
                    params.height = LordedexMeUtils.dpToPx(38);
                    sendTextContainer.setLayoutParams(params);
                }
                isMenuBtnViewOpen = !isMenuBtnViewOpen;
                menuBtnView.setVisibility(View.VISIBLE);
                translateRightAnim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                    }
                });
                menuBtnView.startAnimation(translateRightAnim);
                sendTextContainer.startAnimation(alphaAnimHide);

                // Opening the menu always brings up the gallery panel and takes focus away from
                // the input.
                showBottomViewByType(bottomViewContainer, BottomFragmentsType.GALLERY);
                messageInput.clearFocus();
                if (isEditOrReplyMode) {
                    setEditOrReplyMode(ReplyEditEnum.NONE, null);
                }
            }
        }
    }


    /**
     * Returns this screen so the activity can keep it as its key-event listener in the same call.
     */
    public ConversationActivity.ActivityKeyEventListener setListener(ConversationActivity.ChatScreenListener list) {
        this.mChatScreenListener = list;
        return this;
    }


    public void setMenu(boolean isActive) {
        this.isMenuActive = isActive;
    }


    /**
     * Back-key handling: when the slide-out actions pane is open it is closed and the key is
     * consumed; otherwise, including when there is no pane, the method returns false.
     */
    public boolean processKeyDown() {
        if (viewActionsContentView != null) {
            if (viewActionsContentView.isActionsShown()) {
                viewActionsContentView.toggleActions();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }


    /**
     * Null while no conversation is set; getJid below follows the same rule.
     */
    public Long getCurrentContactExtId() {
        if (lordedexMeConversation != null) {
            return lordedexMeConversation.getContactExtId();
        }
        return null;
    }


    public String getJid() {
        if (lordedexMeConversation != null) {
            return lordedexMeConversation.getConversationJid();
        }
        return null;
    }


    /**
     * For groups, the caller's flag is replaced by the group-call feature flag. Both call items
     * show only outside search mode, for non-personal conversations where there is no group or the
     * user is a member. The video call item always stays hidden for groups. Nothing happens before
     * the menu items exist.
     */
    void showCallIcon(boolean vis) {
        if (lordedexMeConversation != null) {
            if (lordedexMeConversation.isGroup()) {
                vis = LordedexMeConstants.IS_GROUP_CALL_ENABLED;
            }
            if (callItem != null) {
                if (!isinSearchMode && !lordedexMeConversation.isPersonal() && (lordedexMeConversation.getLordedexMeGroup() == null || lordedexMeConversation.getLordedexMeGroup().containsMember(currentRegUser))) {
                    callItem.setVisible(vis);
                    if (lordedexMeConversation.isGroup()) {
                        videoCallMenuItem.setVisible(false);
                    } else {
                        videoCallMenuItem.setVisible(vis);
                    }
                } else {
                    callItem.setVisible(false);
                    videoCallMenuItem.setVisible(false);
                }
            }
        }
    }


    void showFileTransferIcon(boolean vis) {
        if (fileTransferMenuItem != null) {
            fileTransferMenuItem.setVisible(false);
        }
    }


    void showSearchIcon(boolean vis) {
        if (searchItem != null) {
            searchItem.setVisible(vis);
        }
    }


    void showAdContactIcon(boolean vis) {
        if (addItem != null) {
            // lordedexMeConversation must be set whenever addItem exists. The channel check below
            // runs last, so channels always hide the item.
            if (!isinSearchMode && !lordedexMeConversation.isGroup() && !lordedexMeConversation.isPersonal()) {
                addItem.setVisible(vis);
            } else {
                addItem.setVisible(false);
            }
            if (lordedexMeConversation.isChannel()) {
                addItem.setVisible(false);
            }
        }
    }


    /**
     * Reapplies the stored visibility flags once the activity exists; each show method does
     * nothing while its menu item is still null.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showCallIcon(calliconvisibility);
        showAdContactIcon(addcontactvisibility);
        showSearchIcon(searchiconvisibility);
        showFileTransferIcon(fileTransferVisible);
    }


    /**
     * Search mode hides the file transfer, call, add-contact and video call items and shows the
     * two arrows. Leaving search hides the arrows and reapplies the stored flags. The menu items
     * must exist before this runs.
     */
    private void showSearchMenuItemsGroup(boolean isinserachMode) {
        isinSearchMode = isinserachMode;
        if (isinSearchMode) {
            fileTransferMenuItem.setVisible(false);
            callItem.setVisible(false);
            addItem.setVisible(false);
            videoCallMenuItem.setVisible(false);

            searchUpItem.setVisible(true);
            searchDownItem.setVisible(true);
        } else {
            searchUpItem.setVisible(false);
            searchDownItem.setVisible(false);
            showCallIcon(calliconvisibility);
            showAdContactIcon(addcontactvisibility);
            showFileTransferIcon(fileTransferVisible);
        }
    }


    /**
     * Points the list fragment at the given hit by its numeric and string id, then rebuilds the
     * swipe-refresh view so the list reloads around that hit. Null hits and hits without a string
     * id are ignored.
     */
    public void updateItemViaSearchItem(LordedexMeMessage byId) {
        if (swipeRefreshConversationFragment == null) {
            return;
        }
        if (byId == null || byId.getMsgId() == null) {
            return;
        }
        swipeRefreshConversationFragment.setLoadingMsgId(byId.getId());
        swipeRefreshConversationFragment.setLoadingMsgStringId(byId.getMsgId());
        // Reset here; goNext and goPrev store the new index after this call returns. With three
        // hits and index 0, goNext loads hit 1, this line sets 0, and goNext then stores 1.
        currentSearchedMessage = 0;

        swipeRefreshConversationFragment.createSwipeRefresh();
    }


    /**
     * Inflates the chat menu, caches its items for the show methods, applies the stored visibility
     * flags and wires the search action view.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        if (menu != null) {
            fileTransferMenuItem = menu.findItem(R.id.file_transver_layout);
            callItem = menu.findItem(R.id.contact_call_button);
            videoCallMenuItem = menu.findItem(R.id.contact_video_call_button);
            addItem = menu.findItem(R.id.add_contact_button);
            searchItem = menu.findItem(R.id.conversation_search);

            searchUpItem = menu.findItem(R.id.arrow_up);
            searchDownItem = menu.findItem(R.id.arrow_down);

            showCallIcon(calliconvisibility);
            showAdContactIcon(addcontactvisibility);
            showSearchIcon(searchiconvisibility);
            // A ChatSearchHolder exists only while the search view is expanded. Collapsing cancels
            // its work and drops it, so queries and arrow taps after that are ignored.
            MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    if (chatSearchHolder != null) {
                        chatSearchHolder.cancelAll();
                    }
                    chatSearchHolder = null;
                    showSearchMenuItemsGroup(false);
                    return true;
                }

                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    chatSearchHolder = new ChatSearchHolder(getContext(), getJid(), new ChatSearchListener() {
                        @Override
                        public void goToMessage(long extId, int searchedCount, int index) {
                        }

                        @Override
                        public void notFounded() {
                            BaseScreen.showCustomToast(getActivity(), R.string.no_results);
                            hideOpened(true);
                        }

                        @Override
                        public void onFound(int count) {
                        }

                        @Override
                        public void setItems(List<LordedexMeMessage> searchedMessages) {
                            if (searchedMessages == null || searchedMessages.size() < 1) {
                                return;
                            }
                            // The results are reversed before use, so the hit at the end of the
                            // holder's list is shown first. For results A, B, C the screen loads
                            // C, and C becomes index 0.
                            Collections.reverse(searchedMessages);
                            setAdapterItems(searchedMessages);
                            updateItemViaSearchItem(searchedMessages.get(0));
                        }
                    
                        @Override
                        public void goNext() {
                            if (searchedMessages == null) {
                                return;
                            }
                            // Moves one step forward. An index outside the list is ignored, so at
                            // the last hit nothing changes.
                            int nextIndex = currentSearchedMessage + 1;
                            if (nextIndex > -1 && nextIndex < searchedMessages.size()) {
                                updateItemViaSearchItem(searchedMessages.get(nextIndex));
                                currentSearchedMessage = nextIndex;
                            }
                        }
                        @Override
                        public void goPrev() {
                            if (searchedMessages == null) {
                                return;
                            }
                            // The same range check as goNext, one step back, so at index 0 nothing
                            // changes.
                            int nextIndex = currentSearchedMessage - 1;
                            if (nextIndex > -1 && nextIndex < searchedMessages.size()) {
                                updateItemViaSearchItem(searchedMessages.get(nextIndex));
                                currentSearchedMessage = nextIndex;
                            }
                        }

                        @Override
                        public void setSearchKey(String key) {
                        }
                    });


                    showSearchMenuItemsGroup(true);

                    return true;
                }

            });
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            SearchView searchView = (SearchView) searchItem.getActionView();
            SearchView.SearchAutoComplete theTextArea = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);

            // The edit frame's layout params get left and right margins of 0, keeping the top and
            // bottom margins, and are then applied to the text area.
            LinearLayout ll = (LinearLayout) searchView.findViewById(R.id.search_edit_frame);
            if (ll != null) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll.getLayoutParams();
                params.setMargins(0, params.topMargin, 0, params.bottomMargin);
                theTextArea.setLayoutParams(params);
            }

            theTextArea.setPadding(0, theTextArea.getPaddingTop(), 0, theTextArea.getPaddingBottom());
            theTextArea.setTextColor(getResources().getColor(R.color.color_white));
            theTextArea.setHintTextColor(getResources().getColor(R.color.color_white_trans_9));
            theTextArea.setHint(R.string.search);

            // Losing focus while expanded collapses the search view. Every other focus change is
            // logged as a search action, and gaining focus also hides the bottom panel.
            searchView.setOnQueryTextFocusChangeListener((final View view, final boolean hasFocus) -> {
                if ((!hasFocus && isSearchViewExpanded())) {
                  collapseSearchView();
                } else {
                    AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.SEARCH_ACTION.SEARCH_IN_MESSAGES);
                }
                if (hasFocus) {
                    hideExtraTab();
                }
            });

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                // Submitting passes true to the holder and typing passes false; both return false
                // so the SearchView keeps its default handling.
                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (chatSearchHolder != null) {
                        chatSearchHolder.setCurrentSearchKey(query, true);
                    }
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String query) {
                    if (chatSearchHolder != null) {
                        chatSearchHolder.setCurrentSearchKey(query, false);
                    }
                    return false;
                }
            });
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        }
        super.onCreateOptionsMenu(menu, inflater);
    }


  @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        showFileTransferIcon(fileTransferVisible);
        menu.findItem(R.id.contact_call_button);
        MenuItem addContactButton = menu.findItem(R.id.add_contact_button);
        MenuItem contactFileTransfer = menu.findItem(R.id.file_transver_layout);
        // Channels hide the call and add-contact items, and only the owner sees file transfer.
        // This overrides the showFileTransferIcon call above. lordedexMeConversation must be
        // non-null here.
        if(lordedexMeConversation.isChannel() && addContactButton != null){
            showCallIcon(false);
            addContactButton.setVisible(false);
            if(contactFileTransfer == null) {
                return;
            }
            if(isOwner) {
                contactFileTransfer.setVisible(true);
            } else {
                contactFileTransfer.setVisible(false);
            }
        }
    }

    
    
    /**
     * Shows the "Call processing" dialog only for a live activity; the conference paths close it
     * through removeWorkingDialog 5 seconds later.
     */
    private void showWorkingDialog() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            working_dialog = ProgressDialog.show(getContext(), "", "Call processing", true);
        }
    }


    /**
     * Has no effect when no dialog is open, so the delayed call also works after the dialog has
     * already gone.
     */
    private void removeWorkingDialog() {
        LordedexMeLog.i(TAG, "Dialog  -> removeWorkingDialog 1");
        if (working_dialog != null) {
            LordedexMeLog.i(TAG, "Dialog  -> removeWorkingDialog 2");
            working_dialog.dismiss();
            working_dialog = null;
        }
        LordedexMeLog.i(TAG, "Dialog  -> removeWorkingDialog 3");
    }

    
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // With no conversation, every item goes straight to the base class.
        if (lordedexMeConversation == null) {
            return super.onOptionsItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.contact_call_button:

                // Call-button debounce: if more than 2800 ms have passed since the last tap and a
                // call session exists, the tap is dropped silently. A second tap within 2800 ms
                // skips this check, updates the time and, with a session present, shows the "on
                // another call" message.
                if ((System.currentTimeMillis() - lastCallTime) > 2800) {
                    if (LordedexMeAVSession.getSize() > 0) {
                        LordedexMeLog.e("CALL_LOG_TRACE", "  Wait please ");
                        return false;
                    }
                }
                lastCallTime = System.currentTimeMillis();
                if (LordedexMeAVSession.getSize() > 0) {
                    LordedexMeLog.e("CALL_LOG_TRACE", " onOptionsItemSelected_log   " + CallingFragmentActivity.chatScreenButtonsState + " ___ " + LordedexMeAVSession.hasActiveSession() + " _ " + LordedexMeAVSession.getSize());
                    showInfoMessage(R.string.is_on_anoter_call);
                } else {
                    // An open calling activity is finished before a new call starts.
                    if (CallingFragmentActivity.getInstance() != null) {
                        CallingFragmentActivity.getInstance().finish();
                    }
                    // A registered group chat with at most 4 actual members starts a conference
                    // directly from a roomUid JSON, with a 5-second processing dialog. Larger
                    // groups open the contact picker to choose participants.
                    if (getLordedexMeConversation().isGroup() && Engine.getInstance().getSignallingService().isRegistered()) {
                        if (getLordedexMeConversation().getLordedexMeGroup().getActualMembers().size() <= 4) {
                            Map<String, String> map = new HashMap<>();
                            map.put("roomUid", getLordedexMeConversation().getConversationJid());
                            JSONObject json = new JSONObject(map);
                            showWorkingDialog();
                            new Handler().postDelayed(() -> removeWorkingDialog(), 5000);
                            LordedexMeMessagingService.getInstance().sendCreateConf(json.toString(), true);
                        }  else {
                            ScreenTabContacts screenTabContacts = new ScreenTabContacts();
                            screenTabContacts.setForWhichScreen(ScreenTabContacts.ForWhichScreen.CREATE_CONF_CALL, lordedexMeConversation);
                            screenTabContacts.setActualContactList(generateLordedexMeContactFromNumber(new ArrayList<>(), lordedexMeConversation.getLordedexMeGroup().getActualMembers()));
                            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenTabContacts).addToBackStack("").commit();
                        }
                    } else {
                        // Single chats place a voice call to the E.164 number with a leading "+",
                        // and the same string is stored under the call-number configuration key.
                        CallHelper.callVideo(false);
                        CallHelper._makeCall(getActivity(), "+"+ lordedexMeConversation.getE164number());
                        getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "+" + lordedexMeConversation.getE164number());
                        AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_OUTGOING_CALL, AnalyticsEvents.CALL_TYPE.VOICE);
                    }
                }
                
                break;
            case R.id.contact_video_call_button:
                // Group video calls take the same conference path as group voice calls; the
                // debounce applies only to single chats here.
                if (getLordedexMeConversation().isGroup() && Engine.getInstance().getSignallingService().isRegistered()) {
                    if (getLordedexMeConversation().getLordedexMeGroup().getActualMembers().size() <= 4) {
                        Map<String, String> map = new HashMap<>();
                        map.put("roomUid", getLordedexMeConversation().getConversationJid());
                        JSONObject json = new JSONObject(map);
                        showWorkingDialog();
                        new Handler().postDelayed(() -> removeWorkingDialog(), 5000);
                        LordedexMeMessagingService.getInstance().sendCreateConf(json.toString(), true);
                    }  else {
                        ScreenTabContacts screenTabContacts = new ScreenTabContacts();
                        screenTabContacts.setForWhichScreen(ScreenTabContacts.ForWhichScreen.CREATE_CONF_CALL, lordedexMeConversation);
                        screenTabContacts.setActualContactList(generateLordedexMeContactFromNumber(new ArrayList<>(), lordedexMeConversation.getLordedexMeGroup().getActualMembers()));
                        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, screenTabContacts).addToBackStack("").commit();
                    }
                } else {
                    if ((System.currentTimeMillis() - lastCallTime) > 2800) {
                        if (LordedexMeAVSession.getSize() > 0) {
                            LordedexMeLog.e("CALL_LOG_TRACE", "Video Call,  Wait please ");
                            return false;
                        }
                    }
                    lastCallTime = System.currentTimeMillis();
                    if (LordedexMeAVSession.getSize() > 0) {
                        showInfoMessage(R.string.is_on_anoter_call);
                        LordedexMeLog.e("CALL_LOG_TRACE", " onOptionsItemSelected_log  contact_video_call_button  " + LordedexMeAVSession.hasActiveSession() + " _ " + LordedexMeAVSession.getSize());
                    } else {
                        if (CallingFragmentActivity.getInstance() != null) {
                            CallingFragmentActivity.getInstance().finish();
                        }
                        // callVideo(true) decides whether the video call is placed; the dialled
                        // number is stored either way.
                        if (CallHelper.callVideo(true)) {
                            CallHelper._makeCall(getActivity(), "+"+ lordedexMeConversation.getE164number());
                            AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.EVENT_CALL.START_VIDEO_CALL);
                        }
                        getConfigurationService().putString("IDENTITI_CALL_NUMBER.com.beint.lordedex.core.c.b", "+" + lordedexMeConversation.getE164number());
                    }
                }
                break;
            case R.id.add_contact_button:
                // Opens the native contact editor with the conversation's display number.
                AbstractLordedexMeActivity.startNativeContactActivity(getActivity(), lordedexMeConversation.getDisplayNumber());
                break;
            
            case R.id.file_transver_layout:
                    if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
                        fileTransverClickHandler();
                    }
                break;
                case R.id.arrow_up:
                if (chatSearchHolder != null) {
                    chatSearchHolder.goToPrev();
                }
                break;
            case R.id.arrow_down:
                if (chatSearchHolder != null) {
                    chatSearchHolder.getToNext();
                }
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the participant list for the conference picker. Each number is the part of the member
     * jid before '@', so "12345@server" gives "12345". A stored contact is used when found,
     * otherwise a placeholder with one number. Results are appended to outList, which is returned.
     */
    private List<LordedexMeContact> generateLordedexMeContactFromNumber(List<LordedexMeContact> outList, List<GroupChatMember> members) {
        for (GroupChatMember member:  members) {
            String number = member.getMemberJid().split("@")[0];
            LordedexMeContact lordedexMeContact = getContactService().getContactByNumber(number);
            if (lordedexMeContact != null) {
                outList.add(lordedexMeContact);
            } else {
                outList.add(createSingleContact(number));
            }
        }

        return outList;
    }


    /**
     * Builds a contact for a number with no stored entry: a single number marked as LordedexMe,
     * with the number as the name and 0 for both ext ids.
     */
    private LordedexMeContact createSingleContact(String number) {
        LordedexMeContact lordedexMeContact = new LordedexMeContact();
        List<LordedexMeNumber> lordedexMeNumbers = new ArrayList<>();
        LordedexMeNumber lordedexMeNumber = new LordedexMeNumber();
        lordedexMeNumber.setNumber(number);
        lordedexMeNumber.setLordedexMe(true);
        lordedexMeNumber.setContactExtId(0L);
        lordedexMeNumber.setFullNumber(number);
        lordedexMeNumbers.add(lordedexMeNumber);
        lordedexMeContact.setExtId(0L);
        lordedexMeContact.setNumbers(lordedexMeNumbers);
        lordedexMeContact.setName(number);
        return lordedexMeContact;
    }


    /**
     * Toggles the file transfer panel. Closing reopens the keyboard if it was showing when the
     * panel opened. Opening first hides the bottom panel and the keyboard and records the keyboard
     * state. Nothing happens unless the number is valid.
     */
    private void fileTransverClickHandler() {
        if (numberValidationResult != NumberValidationResult.VALID) {
            return;
        }
        if (fileTransverLayout.isShown()) {
            hideTransverTab();
            if (keyPadWasShowing) {
                showKeyPad(messageInput);
            }
        } else{
            if (bottomViewContainer.isShown()) {
                hideExtraTab();
            }

            keyPadWasShowing = isShowingKeyPad(messageInput);
            hideKeyPad(messageInput);

            if (lordedexMeTimer == null) {
                lordedexMeTimer = new LordedexMeTimer("set visibility timer");
            }

            fileTransverLayout.setVisibility(View.VISIBLE);
        }
    }

    

    /**
     * The panel counts as open only when it is shown and taller than 12 px.
     */
    public boolean isTransferTabShown() {
        if (fileTransverLayout != null && fileTransverLayout.isShown() && fileTransverLayout.getHeight() > 12) {
            return true;
        }
        return false;
    }


    public void hideTransverTab() {
        fileTransverLayout.setVisibility(View.GONE);
    }


    
    /**
     * setMenu must run before this, because the options menu is enabled from isMenuActive here.
     * The full animation set, including rotations and fades, is built only here; configuration
     * changes rebuild just the slides.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(isMenuActive);
        initAnimation(true);

    }


    /**
     * Refreshes the slide-out history list off the main thread: channels use the channel search
     * list and other chats the chat search list. The result is applied on the main thread only if
     * the slide-out layout is enabled, the fragment is still attached, and the history fragment
     * and its adapter exist.
     */
    private void updateConversationHistory() {
        Thread thread = new Thread(() -> {
            List list;
            if (lordedexMeConversation.isChannel()) {
                list  = SearchUtils.getChannelSearchList("", 3, -1, null);
            } else {
                list = SearchUtils.getChatSearchList(null, false, false, 20, 0);
            }
            currentHandler.post(() -> {
                if (enableContentView && getActivity() != null) {
                    if (ScreenChat.this.mHistoryListFragment == null) {
                        return;
                    }

                    if (ScreenChat.this.mHistoryListFragment.getListAdapter() == null) {
                        return;
                    }
                    ScreenChat.this.mHistoryListFragment.getListAdapter().update(list, "");
                }
            });
        });
        thread.start();
    }

    



    /**
     * Locks portrait while the view is built. Any earlier view is first detached from its parent,
     * then a new view is inflated. If inflation throws InflateException, mView keeps the earlier,
     * now detached view or null, and onViewCreated then logs and stops.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LordedexMeLog.i(TAG, "onCreateView!!!!! ");
        isRtl = getContext().getResources().getBoolean(R.bool.is_rtl);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (mView != null) {
            ViewGroup viewGroup = (ViewGroup) mView.getParent();
            if (viewGroup != null) {
                viewGroup.removeView(mView);
            }
        }

        try {
            if (enableContentView) {
                mView = inflater.inflate(R.layout.scheenchat_conteiner, container, false);
                viewActionsContentView = (ActionsContentView) mView.findViewById(R.id.chat_with_members_conteiner);
                viewActionsContentView.setOnActionsContentListener(this);
                listLayout = (RelativeLayout) mView.findViewById(R.id.list_layout);
            } else {
                mView = inflater.inflate(R.layout.screen_conversation, container, false);
            }
        } catch (InflateException e) {
        }
        // A new mini-player fragment is created on every call; it is placed only when the layout
        // has a player container.
        mediaPlayerFragment = new MediaPlayerFragment();
        if (getActivity() != null && getFragmentManager() != null && (mView != null && mView.findViewById(R.id.playerFragment) != null)) {
            getFragmentManager().beginTransaction().replace(R.id.playerFragment, mediaPlayerFragment).commit();
        }
        return mView;
  }

    /**
     * Reads the launching activity's extras first: a scroll target opens the list at that message,
     * and a channel-info room name starts the public channel info screen. It then binds the views,
     * installs the video player fragment, wires the follow bar and calls initChat.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mActivity = getActivity();
        LordedexMeLog.d("1225", "OpenChatFragment");

        Bundle arguments = getActivity().getIntent().getExtras();
        if (arguments != null) {
            if (arguments.containsKey("com.zalrebex.lordedex.SCROLL_TO_MESSAGE")) {
                mSearchedMsgId =arguments.getLong("com.zalrebex.lordedex.SCROLL_TO_MESSAGE", -1);
                mSearchedMsgIdStr =arguments.getString("SCROLL_TO_MESSAGE_ID", "");
                // The first getConversation call will use the time-anchored query for this target.
                isSearchItemLoaded = false;
                openChatFragment();
            } else if (arguments.containsKey("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME")) {
                Intent intent = new Intent(getActivity(), PublicChannelInfoScreen.class);
                intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", (String) arguments.get("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME"));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
        // Runs in every case. With a scroll target it already ran above, and this call installs a
        // new list fragment with the same arguments.
        openChatFragment();

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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

        // Only IME_FLAG_NO_FULLSCREEN is set, so the keyboard does not switch to its full-screen
        // editor in landscape.
        messageInput.setImeOptions(EditorInfo.IME_FLAG_NO_FULLSCREEN);

        messageInput.addTextChangedListener(messageTextChangedListener);

        sendButton = (ImageView) mView.findViewById(R.id.send_button);
        sendVoicebutton = (ImageView) mView.findViewById(R.id.send_voice);

        sendTextContainer = (RelativeLayout) centralContainer.findViewById(R.id.send_text_container);
        editMessageContainer = (RelativeLayout) centralContainer.findViewById(R.id.edit_message_container);
        ImageView cancelButtonImage = (ImageView) centralContainer.findViewById(R.id.edit_cancel_image);
        editOrReplyMessageTitle = (TextView) centralContainer.findViewById(R.id.edit_message_text);
        replyMessageText = (TextView) centralContainer.findViewById(R.id.reply_Text_message_text);
        // Cancelling leaves edit or reply mode and clears the input.
        cancelButtonImage.setOnClickListener((view1) -> {
            ScreenChat.this.setEditOrReplyMode(ReplyEditEnum.NONE, null);
            messageInput.setText("");
        });
        progressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
        progressBar.setProgress(0);

        headerLayout = (LinearLayout) mView.findViewById(R.id.group_layout);
        headerText = (TextView) mView.findViewById(R.id.group_text);

        // The list fragment may already exist from openChatFragment, so it is given the header
        // text view here.
        if (swipeRefreshConversationFragment != null) {
            swipeRefreshConversationFragment.setHeaderText(this.headerText);
        }

        backgroundImage = (ImageView) mView.findViewById(R.id.background_image);

        miniPlayerFragment = (LinearLayout) mView.findViewById(R.id.mini_player_fragment_layout);

        layoutSendInputeInput = (LinearLayout) mView.findViewById(R.id.layout_input_message);

        // A video player fragment is added on each view creation and given this screen; its frame
        // stays hidden until a video plays.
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

        // Tapping follow joins the public room, clears the conversation's info flag and closes an
        // open channel info screen.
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

        // Sizes the bottom panel for the current orientation before any panel opens.
        setConfigs(getResources().getConfiguration(), bottomViewContainer);

        if (enableContentView && viewActionsContentView != null) {
            viewActionsContentView.setTouchDisabledView(mView.findViewById(R.id.touch_handle_view), mView.findViewById(R.id.bottom_view_fragment_holder));
        }

        registerForContextMenu(mView.findViewById(R.id.conversationLinear2));

        // Matches the text watcher rule: during a call session the send button is shown even with
        // empty input.
        if (LordedexMeAVSession.hasActiveSession()) {
            sendAndVoiceButtonsVisibility(true);
        }

        // initChat always leaves a conversation set, and the log below relies on that.
        initChat();
        LordedexMeLog.d("AUDIO_PLAYER", "ScreenChat lordedexMeConversation: " + lordedexMeConversation.getConversationJid());
        // While the video frame is visible, a landscape configuration opens the player full screen
        // and a portrait one closes full screen.
        m_sensorEventListener = new SensorEventListener() {
            @Override
            public void onSensorChanged(SensorEvent event) {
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

        // Posted to the main handler, so the mini player is shown after this method returns.
        if (AudioPlayerPresenter.getInstance().isPlaying()) {
            currentHandler.post(() -> setPlayerVisible());
        }
    }


    /**
     * Each call creates a new list fragment and gives it the chat menu (when a screen listener is
     * set), a reference back to this screen and the scroll target arguments. It then replaces
     * whatever list was in the container.
     */
    private void openChatFragment() {
        swipeRefreshConversationFragment = new SwipeRefreshConversationFragment();
        if (this.mChatScreenListener != null) {
            swipeRefreshConversationFragment.setChatMenu((LinearLayout) this.mChatScreenListener.getMenu4Chat());
        }
        swipeRefreshConversationFragment.setScreenChat(this);
        Bundle bundle4Json = new Bundle();
        bundle4Json.putLong("com.zalrebex.lordedex.SCROLL_TO_MESSAGE", mSearchedMsgId);
        bundle4Json.putString("SCROLL_TO_MESSAGE_ID", mSearchedMsgIdStr);

        swipeRefreshConversationFragment.setArguments(bundle4Json);
        FragmentTransaction fTrans = getChildFragmentManager().beginTransaction();
        // Reset so that closing the file transfer panel later does not reopen the keyboard from an
        // earlier state.
        keyPadWasShowing = false;
        fTrans.replace(R.id.conversationLinear2, swipeRefreshConversationFragment);
        fTrans.commit();
    }


    /**
     * Closes the menu view at once, with no animation and no restored input mode, before a camera,
     * video, location or file action runs.
     */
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


    /**
     * The slide distance is the screen width less 50 dp, and both slides last 400 ms. With
     * supportRotation false only the two slides are rebuilt; onConfigurationChanged uses this
     * after the width changes.
     */
    private void initAnimation(boolean supportRotation) {
        int animationWidth = getAnimationWidth();

        if (supportRotation) {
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
        return displaymetrics.widthPixels - LordedexMeUtils.dpToPx(50);
    }


    /**
     * Focuses the view before asking the input method to show, and records the keyboard as open.
     */
    public void showSoftKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        imm.showSoftInput(view, 0);
        keyboardIsOpen = true;
    }


    /**
     * Repeated requests for the same visibility are skipped, so keystrokes do not restart the
     * animation: typing "ab" animates once on "a" and not again on "b".
     */
    private void sendAndVoiceButtonsVisibility(boolean isSend) {
        int visibility = (isSend) ? View.VISIBLE : View.GONE;
        if (visibility != pendingVisibility) {
            pendingVisibility = visibility;
            onVisibilityChange(this.sendButton, this.sendVoicebutton, visibility);
        }
    }


    /**
     * Fades the menu view and the central container out while recording and back in afterwards.
     */
    private void showHideRecordView(boolean isRecording) {
        if (isRecording) {
            fadeOutView(menuBtnView);
            fadeOutView(centralContainer);
        } else {
            fadeInView(menuBtnView);
            fadeInView(centralContainer);
        }
    }


    /**
     * Starts from the view's current alpha, so a fade interrupted halfway continues from where it
     * stopped; it lasts 200 ms.
     */
    private void fadeInView(View target) {
        if (target == null) {
            return;
        }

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


    /**
     * Turns off the parent's child clipping so the button can draw beyond its bounds, then scales
     * it to 2, or back to 1, over 100 ms from its current scale.
     */
    private void scaleMicButton(View btn, boolean isScaleUp) {
        ((ViewGroup)btn.getParent()).setClipChildren(false);
        if (isScaleUp) {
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
     * Only the send button is scaled: 0 to 1 when showing, 1 to 0 when hiding, over 150 ms, after
     * any running scale is cancelled. Showing swaps the buttons when the animation starts. Hiding
     * swaps them back when it ends, so the voice button appears only after the send button has
     * shrunk.
     */
    private void onVisibilityChange(View sendBtn, View sendVoiceBtn, int visibility) {
        boolean show = visibility == View.VISIBLE;

        float startScale = show ? 0.0f : 1.0f;
        float endScale = show ? 1.0f : 0.0f;

        if (scaleAnimation != null) {
            scaleAnimation.cancel();
        }

        scaleAnimation = UIUtils.scaleAnimation(sendBtn, startScale, endScale, 150);

        scaleAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    sendBtn.setVisibility(View.VISIBLE);
                    sendVoiceBtn.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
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


    /**
     * Does nothing once the fragment has no activity.
     */
    private void sendBroadcast(Intent intent) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            activity.sendBroadcast(intent);
        }
    }


	/**
	 * Status values passed to ChatScreenListener.setOnlineStatus with an extra argument such as
	 * -1, a last-visit time or a display string.
	 */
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


	/**
	 * Each time the screen returns, this applies the group call banner, input and icon visibility,
	 * orientation, the delayed read marking and the channel info requests. It then registers the
	 * channel info observer, refreshes the group UI and checks the background.
	 */
	@Override
	public void onResume() {
		super.onResume();
		LordedexMeLog.i(TAG, "onResume!!!!!");

		// Channel info that arrives after resuming sets the link again if it names another room.
		innerLink = "";
        LordedexMeConversation lordedexMeConversation2 = lordedexMeConversation;
		if (lordedexMeConversation2 != null && lordedexMeConversation2.isGroup()) {
			LordedexMeRecent rec = getStorageService().getUnfinishedRecentByNumber(lordedexMeConversation.getConversationJid());
			// The join-call banner shows only when a recent group call record without end status
			// exists and no local group call is running for this jid; with no record there is no
			// banner.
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
				final String finalCallId = callId;
				// The join button asks to join with the room jid and the recorded call id, but
				// only when no call session is active and the signalling service is registered.
				joinConfCallBtn.setOnClickListener(v -> {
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
						// When the user has been kicked from the group or has left it, the header
						// status switches to the kicked state.
						if (lordedexMeConversation.isIKickedOrLeavedFromGroup(lordedexMeConversation.getLordedexMeGroup().getActualMembers(), getUsername())) {
							this.mChatScreenListener.setOnlineStatus(OnlineStatusEnum.KICKED_OR_LEAVED_USER, "");
						}
					}
				}
			}
			// Channels show the input only to owners. System-message conversations with a display
			// number hide the input and every action icon and show the system status.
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

		// When the gallery has reported a false state, the menu view is closed after the panel's
		// next layout, toggling the gallery off through CLOSE.
		if (stateGalleryFragment == false) {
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
			// While ScreenVideoCall.chatFragmentIsVisible is set the chat stays portrait;
			// otherwise a portrait request is changed to unspecified.
			if (ScreenVideoCall.chatFragmentIsVisible) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			}
		}

		// After one second the chat is marked read, its notification hidden and the badges
		// refreshed. This happens only when ScreenVideoCall.chatFragmentIsVisible is set or no
		// calling activity exists.
		mReadTimer = new LordedexMeTimer("Chat read timer");
		if (lordedexMeConversation.getConversationJid() != null) {
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					LordedexMeLog.e("CALL_LOG_HOVSEP", CallingFragmentActivity.chatScreenButtonsState + " timerTask__ " + LordedexMeAVSession.hasActiveSession());
					LordedexMeLog.i(TAG, "!!!!!CallingFragmentActivity.chatScreenButtonsState=" + CallingFragmentActivity.chatScreenButtonsState);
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
			restartImm(this.messageInput);
			getMessagingService().requestOnlineStatus();
		}
		// When hosted in CallingFragmentActivity, the screen acts as if its window gained focus,
		// which sends seen receipts.
		if (getActivity() instanceof CallingFragmentActivity) {
			onWindowFocusChanged(true);
		}

		// Private chats request the info of their parent channel by pid, and channels request
		// their own; the reply reaches the observer added in initChannelInfoReciver.
		if (lordedexMeConversation.getConversationJid() != null) {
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

	/**
	 * Handles channel info replies. Info for another room, outside private chats, hands that room
	 * to HomeActivity. In a private chat, a missing or zero due flag or a deleted channel disables
	 * the input with an alert. A deleted channel closes the screen. Otherwise the role sets the
	 * owner and follower flags, the input visibility, and the channel title and follower count.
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
				// For info that names a room other than this conversation, outside private chats,
				// the link is kept and HomeActivity decides what to open, told whether a link
				// click led here.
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
				// In a private chat, a null due flag or a deleted channel counts as "0", which
				// blocks messaging; "1" leaves the input as it is.
				if (isPrivate) {
					if ((isdue == null) || (channelDeleted.equals("1"))) {
						isdue = "0";
					}
					switch (isdue) {
						case "0":
							String pid = LordedexMeEngineUtils.getPidFromSid(lordedexMeConversation.getConversationJid());
							messageSendingLayout.setVisibility(View.GONE);
							showCallIcon(false);

							showFileTransferIcon(false);

							// The alert text depends on whether the channel pid contains the
							// current user name.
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
				// A deleted channel closes the screen after a short toast, unless the activity is
				// already finishing.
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
				// Roles "1" and "2" make the user an owner, "3" a follower and "0" neither. Any
				// other string leaves roleint at -1 and both flags unchanged. For example, role
				// "3" with the user's id among the admins becomes "1", and the owner path runs.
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
				// Applies the flags just set to the input and to the paid-channel check.
				showChannelOwnerFollowView();
				if (lordedexMeConversation.isChannel()) {
						this.mChatScreenListener.setTitle(channelInfoObject.getSubject());
						this.mChatScreenListener.setOnlineStatus(ScreenChat.OnlineStatusEnum.FOLLOWERS_COUNT, requireContext().getString(R.string.followers_count_text, String.valueOf(channelInfoObject.getCount())));
				}
			}
			return Unit.INSTANCE;
		});
	}


	/**
	 * Runs the purchase off the main thread. The room is joined only when the body is "true" and
	 * the message is "Subscribed", both compared without case. Network errors are printed and
	 * nothing else happens.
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
	 * Followers have the follow bar hidden at once. The price list is fetched off the main thread.
	 * An entry whose channelPid matches roomName without case and whose secondsLeft is 0 sets the
	 * price and period and, for non-followers, opens the paid-channel dialog. An empty list shows
	 * the follow bar to non-followers.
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
						// The response body is a List, turned into JSON through its string form.
						JSONArray jsonArray = new JSONArray(((List)serviceResult.getBody()).toString());
						LordedexMeLog.d("PRICE_CHAN", "result: " + serviceResult.getBody() + " | " + serviceResult.getMessage());
						LordedexMeLog.d("PRICE_CHAN", "json_array: " + jsonArray.toString());
						LordedexMeLog.d("PRICE_CHAN", "json_lenght: " + jsonArray.length());
						if (jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonOb = jsonArray.optJSONObject(i);
								if (jsonOb.optString("channelPid").equalsIgnoreCase(roomName) && jsonOb.optInt("secondsLeft") == 0) {
									priceForChannel = jsonArray.optJSONObject(0).optString("price");
									countOfSubscribeDay = jsonArray.optJSONObject(0).optInt("period");
									if (!isFolower) {
										getActivity().runOnUiThread(updateUiAfterNonFreeChannnel);
									}
								}
							}
						} else {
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


	/**
	 * Stops the pending read marking, closes panels and search, and tells the peer that typing has
	 * stopped. Leaving a channel resets the stored main tab position to 0.
	 */
	@Override
	public void onPause() {
		if (mReadTimer!=null) {
			mReadTimer.cancel();
		}
		hideOpened(true);
		getMessagingService().sendTyping(false);
        LordedexMeConversation lordedexMeConversation1 = lordedexMeConversation;
		if (lordedexMeConversation1 != null) {
			if (lordedexMeConversation1.isChannel()) {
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

	
	/**
	 * Channels resend likes that are still waiting to be delivered when the screen stops.
	 */
	@Override
	public void onStop() {
		super.onStop();
		sendPendingLikes(lordedexMeConversation);
	}


    /**
     * On teardown, saves the draft and keyboard height, drops the receivers and removes the mini
     * player from the audio presenter.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundTasks != null) {
            backgroundTasks.interrupt();
        }
        deInitBroadcastReceivers();
        EditText messageInput = this.messageInput;
        // The draft is the input's current text, or "" when the input was never bound.
        saveIncompleteText(lordedexMeConversation, messageInput != null ? messageInput.getText() : "");
        getConfigurationService().putInt(LordedexMeConstants.KEYBOARD_HEIGHT, keyBoardHeight, true);
        AudioPlayerPresenter.getInstance().removeView(mediaPlayerFragment);
        LordedexMeLog.d(TAG, "onDestroy");
    }


    /**
     * Repeats the saving done in onDestroy for the case where only the view is destroyed, without
     * touching the mini player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (backgroundTasks != null) {
            backgroundTasks.interrupt();
        }
        deInitBroadcastReceivers();
        EditText messageInput = this.messageInput;
        saveIncompleteText(lordedexMeConversation, messageInput != null ? messageInput.getText() : "");
        getConfigurationService().putInt(LordedexMeConstants.KEYBOARD_HEIGHT, keyBoardHeight, true);
        LordedexMeLog.d(TAG, "onDestroyView");
    }


    /**
     * Cancels the typing timer and dismisses any dialog this screen left open.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
        }
        AlertDialogUtils.dismissCurrentDialog();
        LordedexMeLog.d(TAG, "onDetach");
    }


    /**
     * Resizes the bottom panel for the new orientation and restarts the input method when no panel
     * is open. The gallery fragment is detached and reattached so it lays out again, and only the
     * slide animations are rebuilt.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setConfigs(newConfig, bottomViewContainer);
        if (!isExtraTabShown()) {
            restartImm(messageInput);
        }
        if (isExtraTabShown()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag(BottomFragmentsType.GALLERY.name());
            if (fragment != null) {
                ft.detach(fragment);
                ft.attach(fragment);
                ft.commit();
            }
        }
        initAnimation(false);
    }


    /**
     * Portrait uses the stored keyboard height and allows six input lines with no editor action
     * listener. Landscape sets keyBoardHeight to the screen height divided by 1.6 and gives the
     * panel seven eighths of it, with five lines. The panel is never below 250 dp: a 1080 px
     * landscape height gives 675 and a panel of 675 - 84 = 591, and where 250 dp is 750 px the
     * panel ends at 750.
     */
    private void setConfigs(Configuration newConfig, RelativeLayout view) {
        int height = 0;
        if (newConfig.orientation != Configuration.ORIENTATION_LANDSCAPE) {
            setDefaultKeyBoardHeight();
            height = getKeyboardHeight();
            messageInput.setMaxLines(6);
            messageInput.setOnEditorActionListener(null);
        } else {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            double value = ((double) size.y);
            setKeyboardHeight((int) (value / 1.6));
            height = (getKeyboardHeight() - getKeyboardHeight() / 8);
            messageInput.setMaxLines(5);
        }
        int viewHeight = LordedexMeUtils.dpToPx(250);
        height = viewHeight > height ? viewHeight : height;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(param);
        view.requestLayout();
        view.invalidate();
    }


    /**
     * Channels do not send seen receipts.
     */
    private void sendMessagesSeen(LordedexMeConversation lordedexMeConversation) {
        if (lordedexMeConversation == null) {
            return;
        }
        if (lordedexMeConversation.isChannel())
            return;
        getMessagingService().sendMessagesSeen(lordedexMeConversation.getConversationJid(), true, false);
        LordedexMeLog.i(TAG, "sendMessagesSeen");
    }


    /**
     * Only channels have pending likes to resend.
     */
    private void sendPendingLikes(LordedexMeConversation lordedexMeConversation) {
        if (lordedexMeConversation == null) {
            return;
        }
        if (lordedexMeConversation.isChannel())
            getMessagingService().startResendingPendingLikes();
    }


    /**
     * Uses the given conversation, or builds a complete single chat for the number, with the
     * contact when one is given. The conversation becomes current here and in the messaging
     * service, the peer typing indicator is cleared, and initChat rebuilds the screen. Always
     * returns true.
     */
    public boolean initChatData(String number, LordedexMeContact contact, LordedexMeConversation pc) {
        LordedexMeLog.i(TAG, "!!!!!initChatData number=" + number);
        LordedexMeConversation chat;
        chat = pc;
        if (chat == null) {
            chat = new LordedexMeConversation();
            if (contact != null) {
                chat.createSingleChatWithContact(contact, number);
                chat.setContactExtId(contact.getExtId());
            } else {
                chat.createSingleChat(number);
            }

            chat.setComplete(true);

            setCurrentConversation(chat);
        } else {
            setCurrentConversation(chat);
        }
        getMessagingService().setCurrChat(lordedexMeConversation);

        showTypingTime = -1;
        setTypingState(-1);
        initChat();
        return true;
    }


    /**
     * Validates the number unless the result is already VALID. A number that fails validation
     * still goes through preSendNotifications for its alert, and the method returns false. A
     * non-group conversation is filled again as a single chat with the normalised number before it
     * becomes current.
     */
    public boolean initChatData(String number, LordedexMeContact contact) {
        LordedexMeConversation pc;

        LordedexMeLog.i(TAG, "!!!!!initChatData number=" + number);

        String newNumber = number;
        if (numberValidationResult != NumberValidationResult.VALID) {
            newNumber = checkNumber(number);
        }

        if (newNumber == null) {
            preSendNotifications();
            return false;
        }

        if (!preSendNotifications()) {
            return false;
        }

        // The lookup uses the number as given, while the chat is filled with newNumber.
        pc = getStorageService().getConversationItemByChat(number);
        if (pc == null) {
            pc = new LordedexMeConversation();
        }

        if (!pc.isGroup()) {
            if (contact != null) {
                pc.createSingleChatWithContact(contact, newNumber);
                pc.setContactExtId(contact.getExtId());
            } else {
                pc.createSingleChat(newNumber);
            }
        }

        pc.setComplete(true);
        setCurrentConversation(pc);

        getMessagingService().setCurrChat(pc);

        showTypingTime = -1;
        setTypingState(-1);
        initChat();

        return true;
    }



    /**
     * A blocked number gets the blocked-contact alert. Otherwise the callback progress is shown,
     * and hidden again if makeCallBack reports failure.
     */
    public void callBack(String number) {
        if(Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number) != null) {
            CallHelper.blockedContactCallOrSendMessageAlert(getActivity(),number, null);

        } else {
            showCallBackProgress(callBackProgressLayout, mView, progressBar);
            if (!makeCallBack(number, callBackProgressLayout, mView)) {
                hideCallBackProgress();
            }
        }
    }


    /**
     * Hides the callback progress and enables the tab layout and the main view again.
     */
    protected void hideCallBackProgress() {
        callBackProgressLayout.setVisibility(View.GONE);
        HomeActivity.tabLayout.setEnabled(true);
        enableDisableView(mainView, true);
    }


    /**
     * Rebuilds the screen around the messaging service's current chat. Receivers are dropped first
     * because updateUI registers them again. With no current chat, an empty new conversation is
     * set and the validation result cleared. An incomplete chat is completed through initChatData,
     * which calls back here with a complete chat, so there is no loop. Icons, the owner flag and
     * the background runnables follow.
     */
    public void initChat() {
        deInitBroadcastReceivers();
        isPrivate = false;
        LordedexMeConversation chat = getMessagingService().getCurrChat();

        if (chat == null) {
            chat = new LordedexMeConversation();
            chat.setNew(true);
            chat.setGroup(false);

            setCurrentConversation(chat);
            setAdapterItems(null);
            numberValidationResult = null;
        } else {
            setCurrentConversation(chat);

            // A private chat takes its display number from its jid and its display name from the
            // stored conversation of its parent channel.
            if (LordedexMeEngineUtils.isPrivateConversation(chat.getConversationJid())) {
                chat.getConversationJid().split("/");
                privateUserName = LordedexMeEngineUtils.getE164NumberFromSid(chat.getConversationJid());
                channelPid = LordedexMeEngineUtils.getPidFromSid(chat.getConversationJid());

                LordedexMeConversation privateChat = getStorageService().getConversationItemByChat(channelPid);
                chat.setDisplayNumber(privateUserName);

                if (privateChat != null) {
                    if (privateChat.getDisplayName() != null && !privateChat.getDisplayName().isEmpty()) {
                        chat.setDisplayName(privateChat.getDisplayName());
                    }
                }
                chat.setComplete(true);

                // The user is a private follower when the channel pid does not contain their user
                // name.
                if (!channelPid.contains(getUsername())) {
                    isPrivateFollower = true;
                }


                isPrivate = true;
            }
            if (!chat.isComplete()) {
                initChatData(chat.getDisplayNumber(), null);
                return;
            }

            // The display number is validated only the first time.
            if (numberValidationResult == null) {
                checkNumber(chat.getDisplayNumber());
            }
            LordedexMeLog.i(TAG, "!!!!!intiChat with" + chat.getConversationJid());

            if (mChatScreenListener != null) {
                mChatScreenListener.setOnlineStatus(OnlineStatusEnum.TAB_FOR_INFO, -1);
                if (chat.isChannel()) {
                    mChatScreenListener.setOnlineStatus(OnlineStatusEnum.FOLLOWERS_COUNT, getString(R.string.followers_count_text, String.valueOf(chat.getLordedexMeGroup().getChanelFollowersCount())));
                }
            }
        }

        // A new chat hides the header and icons, then either shows the contact picker when the
        // intent asks for it or returns to the home screen on tab 3.
        if (chat.isNew()) {
            boolean showContacts = false;
            if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
                showContacts = getActivity().getIntent().getExtras().getBoolean("should_show_contacts", false);
            }

            headerLayout.setVisibility(View.GONE);
            calliconvisibility = false;
            searchiconvisibility = false;
            fileTransferVisible = false;
            showFileTransferIcon(fileTransferVisible);
            showSearchIcon(searchiconvisibility);
            showCallIcon(calliconvisibility);
            if (mChatScreenListener != null) {
                mChatScreenListener.setTitle("");
            }

            if (showContacts) {
                showContactList();
            } else {
                try {
                    if (MainLordedexMeActivity.getArguments() != null) {
                        MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 3);
                    }
                    ((Engine) Engine.getInstance()).getScreenService().showFragment(HomeActivity.class);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }
            }
        } else {
            // Channels hide search; other chats show the search and call icons and focus the
            // input.
            fileTransferVisible = true;
            searchiconvisibility = true;
            if (chat.isChannel()) {
                searchiconvisibility = false;
            }
            showSearchIcon(searchiconvisibility);
            hideContactList();
            messageInput.requestFocus();
            headerLayout.setVisibility(View.VISIBLE);
            messageInput.requestFocus();
            showCallIcon(true);
        }

        if (chat.isGroup()) {
            updateGroupChatUi(chat);
        }
        if (isPrivateFollower) {
            calliconvisibility = false;
            showCallIcon(false);
        }
        // isFollower starts as the inverse of the conversation's info flag; channel info may
        // change it later.
        isFollower = !chat.isInfo();
        if (chat.isChannel()) {
            List<GroupChatMember> groupChatMembers = chat.getLordedexMeGroup().getActualMembers();

            if (chat.getLordedexMeGroup() != null && chat.getLordedexMeGroup().getFiledName() != null) {
                if (mChatScreenListener != null) {
                    mChatScreenListener.setTitle(chat.getLordedexMeGroup().getFiledName());
                }
            }

            // The current user is the channel owner if listed among its actual members
            for (GroupChatMember member : groupChatMembers) {
                if (getUsername() == null) {
                    break;
                }
                if (member.getMemberJid() != null) {
                    if (member.getMemberJid().contains(getUsername())) {
                        isOwner = true;
                        break;
                    }
                }
            }
        }
        showChannelOwnerFollowView();
        // Both tasks go to the links executor: one marks messages read, the other resolves the
        // display name and posts updateUI.
        GetMessagesRunnable threadGetMessagesRunnable = new GetMessagesRunnable();
        LordedexMeApplication.getInstance().getExecutorLinks().submit(threadGetMessagesRunnable);

        ContactAndHistoryListRunnable threadRunnable = new ContactAndHistoryListRunnable(getActivity(), getJid());
        LordedexMeApplication.getInstance().getExecutorLinks().submit(threadRunnable);

        if (getLordedexMeConversation().isGroup()) {
            if (chat.getLordedexMeGroup() != null && chat.getLordedexMeGroup().getFiledName() != null) {
                if (mChatScreenListener != null) {
                    mChatScreenListener.setTitle(chat.getLordedexMeGroup().getFiledName());
                }
            }
            // Group members are reloaded from the database into the group on every call.
            GroupMembersDao groupMembersDao = new GroupMembersDao(getContext());
            getLordedexMeConversation().getLordedexMeGroup().setAllMembers(groupMembersDao.getGroupMembersById(getLordedexMeConversation().getGroupId()));
        }
    }


    public String getInnerLink() {
        return innerLink;
    }


    public void setInnerLink(String innerLink) {
        this.innerLink = innerLink;
    }


    /**
     * Channel owners get the input and file transfer. Non-owners have both hidden, all panels
     * closed and the paid-channel check started. Other conversations always show the input.
     */
    private void showChannelOwnerFollowView() {
        if (lordedexMeConversation.isChannel()) {
            if (isOwner) {
                messageSendingLayout.setVisibility(View.VISIBLE);
                fileTransferVisible = true;
                showFileTransferIcon(fileTransferVisible);
            } else {
                messageSendingLayout.setVisibility(View.GONE);
                fileTransferVisible = false;
                showFileTransferIcon(fileTransferVisible);
                showBottomViewByType(bottomViewContainer, BottomFragmentsType.HIDE_ALL);
                getIsPaidChannel(lordedexMeConversation.getConversationJid(), isFollower);
            }
        } else {
            messageSendingLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Loads one page of messages for the list. The first call after a scroll target was set passes
     * the time to storage and clears the flag. With isSearchItemLoaded false, that page comes from
     * getMessages(jid, start, count, time), and later pages from getMessages(jid, start, count).
     */
    public List<LordedexMeMessage> getConversation(String jid, int start, int count, long time) {
        List<LordedexMeMessage> lordedexMeMessageList;
        if (lordedexMeConversation.isChannel()) {
            if (!isSearchItemLoaded) {
                lordedexMeMessageList = getStorageService().getChannelConversation(jid, start, count, time);
                isSearchItemLoaded = true;
            } else {
                lordedexMeMessageList = getStorageService().getChannelConversation(jid, start, count);
            }

        } else {
            if (!isSearchItemLoaded) {
                lordedexMeMessageList = getStorageService().getMessages(jid, start, count, time);
                isSearchItemLoaded = true;
            } else {
                lordedexMeMessageList = getStorageService().getMessages(jid, start, count);
            }

        }
        return lordedexMeMessageList;

    }


    /**
     * Records the button's start offset, a 150 dp cancel range and half its measured width, fades
     * the input row out and enlarges the button.
     */
    private void recordViewsStartAnims(View v) {
        recCanMove = true;
        recBtnStartPos = v.getTranslationX();
        cancelRange = (float) LordedexMeUtils.dpToPx(150);
        recBtnMedian = v.getMeasuredWidth() / 2;
        animationCancelled = false;

        showHideRecordView(true);
        scaleMicButton(sendVoicebutton, true);
    }


    private void recordViewsMovement(View v, MotionEvent event) {
        if (recCanMove == false) {
            return;
        }
        recMoved = true;

        // Turns the touch x, which is relative to the button, into a translation centred on the
        // finger. With a median of 60, translation 0 and touch x 20, x is -40. The button only
        // moves left of where it started.
        float x = (v.getTranslationX() - recBtnMedian + event.getX());

        if (x < recBtnStartPos && Math.abs(x) > 1) {
            v.setTranslationX(x);
        }

        // Dragged beyond the cancel range: cancel the voice recording
        if (Math.abs(recBtnStartPos - v.getTranslationX()) >= cancelRange) {
            animationCancelled = true;
            recordViewsStopAnims(v);
            v.onKeyDown(0, new KeyEvent(KeyEvent.ACTION_UP, 0));
            Engine.getInstance().getSoundService().initCancelVoiceMessageSound(R.raw.cancel_voice_message);
            Engine.getInstance().getSoundService().startCancelVoiceMessageSound();
        }
    }


    /**
     * A moved button slides back over 100 ms with deceleration before it shrinks; a button that
     * never moved shrinks at once. The input row then fades back in.
     */
    private void recordViewsStopAnims(final View v1) {
        recCanMove = false;

        if (recMoved) {
            ObjectAnimator animation = UIUtils.translateXAnimation(v1, v1.getTranslationX(), recBtnStartPos, 100L);
            animation.setInterpolator(new DecelerateInterpolator());
            animation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    scaleMicButton(v1, false);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animation.start();
        } else {
            scaleMicButton(v1, false);
        }

        showHideRecordView(false);
    }


    /**
     * Finishes a recording on the main executor. Nothing happens without an output file, and a
     * cancelled recording is deleted. Otherwise the rounded duration decides: 1 second or more is
     * sent as an audio message, anything shorter is deleted.
     */
    private void tryToSendRecorded(final boolean isCanced) {
        Runnable runnable = () -> {
            getRecordService().stopRecording();
            if (getRecordService().getOutPutFileName() != null && LordedexMeFileUtils.isFileExist(getRecordService().getOutPutFileName())) {
                if (isCanced) {
                   if (getRecordService().getOutPutFileName() != null) {
                       getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                   }
                   return;
                }
                int duration = LordedexMeUtils.roundDuration(getRecordService().getRecordDuration(getRecordService().getOutPutFileName()));
                if (duration >= 1) {
                    sendAudioMessage(getRecordService().getOutPutFileName(), duration, null);
                } else {
                    getRecordService().deleteRecord(getRecordService().getOutPutFileName());
                }
            }
        };
        LordedexMeApplication.getInstance().getMainExecutor().submit(runnable);
    }

    /**
     * Counts down 30 minutes in 1-second ticks and shows elapsed time, so with 1,795,000 ms left
     * the text shows 5,000 ms. The blink starts on the main handler. It is synchronized with
     * stopRecordTimer, so a start and a stop do not interleave.
     */
    private synchronized void startRecordTimer() {
        stopRecordTimer();
        recordTimer = new CountDownTimer(1800000L, 1000) {
            @Override
            public void onTick(long l) {
                final String time = DateTimeUtils.millisToShortDHMS(1800000L - l);
                recordTimeText.post(() -> {
                    recordTimeText.setText(time);
                });
            }

            @Override
            public void onFinish() {

            }
        }.start();
        currentHandler.post(() -> {
            startRecordBlinking();
        });
    }


    /**
     * Cancels the countdown; on the text view's thread it resets the text to zero and stops the
     * blink.
     */
    private synchronized void stopRecordTimer() {
        if (recordTimer != null) {
            recordTimer.cancel();
            recordTimer = null;
        }
        if (recordTimeText != null) {
            recordTimeText.post(() -> {
                String time = DateTimeUtils.millisToShortDHMS(0L);
                recordTimeText.setText(time);
                stopRecordBlinking();
            });
        }
    }

    /**
     * Fades the mic icon from 1 to 0 over 500 ms and back, repeating until stopRecordBlinking;
     * does nothing without the icon.
     */
    private void startRecordBlinking() {
        if (recordMicIcon == null) return;
        if (recordIconBlinkAnim != null) {
            stopRecordBlinking();
        }
        recordIconBlinkAnim = UIUtils.fadeAnimation(recordMicIcon, 1, 0, 500);
        recordIconBlinkAnim.setRepeatMode(ValueAnimator.REVERSE);
        recordIconBlinkAnim.setRepeatCount(ValueAnimator.INFINITE);
        recordIconBlinkAnim.start();
    }


    private void stopRecordBlinking() {
        if (recordIconBlinkAnim == null) return;
        recordIconBlinkAnim.cancel();
        recordIconBlinkAnim = null;
    }

    
    /**
     * updateUI calls this each time it runs, replacing the listeners on the same views.
     */
    private void initListeners() {
		sendButton.setOnClickListener(view ->  {
			if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
				sendButtonClickHandler();
				// Closing the menu is posted, so it happens after the send has been handled.
				currentHandler.post(() -> {
					if (isMenuBtnViewOpen) menuContainerBtnOpenClose();
				});
			}
		});
		
		// Tapping the new-messages banner clears the list, reloads the first page and hides the
		// banner.
		infoNewMessage.setOnClickListener(v -> {
			if (swipeRefreshConversationFragment != null) {
				swipeRefreshConversationFragment.clearRecyclerView();
				swipeRefreshConversationFragment.loadMessages(0);
				infoNewMessage.setVisibility(View.GONE);
			} 
		});

		// Hold-to-record. A press with audio permission starts the recording and shows the record
		// panel. Sliding left past distCanMove cancels it. Lifting sends a recording of at least 1
		// second and deletes anything shorter.
		sendVoicebutton.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (LordedexPermissionUtils.hasPermission(getContext(), LordedexPermissionUtils.Z_PERMISSIONS_REQUEST_RECORD_AUDIO, true, null)) {
					extraTabButton.setVisibility(View.GONE);
					fileTransferButton.setVisibility(View.GONE);
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
					params.leftMargin = LordedexMeUtils.dpToPx(30);
					slideText.setLayoutParams(params);
					ViewProxy.setAlpha(slideText, 1);
					startedDraggingX = -1;
					isdown = true;
					startrecord();
					getRecordService().startRecord();
					// Stops parents from intercepting the gesture, so a horizontal slide stays
					// with the button.
					sendVoicebutton.getParent().requestDisallowInterceptTouchEvent(true);
					recordPanel.setVisibility(View.VISIBLE);
                }
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				startedDraggingX = -1;
				extraTabButton.setVisibility(View.VISIBLE);
				fileTransferButton.setVisibility(View.VISIBLE);
				if (enableContentView) {
					if (viewActionsContentView != null) {
						viewActionsContentView.setSwipingEnabled(true);
					}
				}
				// isdown is still true only when the recording was not cancelled by sliding.
				if (isdown) {
					getRecordService().stopRecording();
					stoprecord();
                    recordPanel.setVisibility(View.GONE);
					isdown = false;
					int duration = LordedexMeUtils.roundDuration(getRecordService().getRecordDuration(getRecordService().getOutPutFileName()));
					if (duration >= 1 && isFileExist(getRecordService().getOutPutFileName())) {
						sendMessageFromChatScreen(AUDIO_MESSAGE, null, getRecordService().getOutPutFileName(), duration, System.currentTimeMillis() + "", "", 0.0, 0.0);
					} else {
						if (getRecordService().getOutPutFileName() != null) {
						   getRecordService().deleteRecord(getRecordService().getOutPutFileName());
						}
					}
				} else {
					// After a slide cancel the file is deleted and orientation is released.
					if (getRecordService().getOutPutFileName() != null) {
					    getRecordService().deleteRecord(getRecordService().getOutPutFileName());
					}
					getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				}
			} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
				float x;
                // In right-to-left layouts x is negated, so sliding toward the start still gives
                // negative values.
                if (isRtl) {
                    x = -event.getX();
                } else {
                    x = event.getX();
                }
                // A slide further left than distCanMove stops the recording and clears isdown, so
                // the lift that follows deletes the file.
                if (isdown && x < -distCanMove) {
                    getRecordService().stopRecording();
                    recordPanel.setVisibility(View.GONE);
                    stoprecord();
                    isdown = false;
				}
				// From here on x is in the parent's coordinates, with the button's own x added.
				x = x + ViewProxy.getX(sendVoicebutton);
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slideText.getLayoutParams();
				if (startedDraggingX != -1) {
					float dist = (x - startedDraggingX);
					if (Build.VERSION.SDK_INT >= 17) {
						params.setMarginStart(LordedexMeUtils.dpToPx(30) + (int) dist);
					} else {
						params.leftMargin = LordedexMeUtils.dpToPx(30) + (int) dist;
					}
					slideText.setLayoutParams(params);
					// The slide text follows the finger and fades with distance: with distCanMove
					// 240 and a drag of -120, alpha is 0.5, and drags past -240 stay at 0.
					float alpha = 1.0f + dist / distCanMove;
					if (alpha > 1) {
						alpha = 1;
					}  else if (alpha < 0) {
						 alpha = 0;
					}
					ViewProxy.setAlpha(slideText, alpha);
				}
				// The drag starts once the finger reaches the slide text's far edge plus 30 dp.
				// distCanMove is then half the space left beside the text, capped at 80 dp: a 1000
				// px panel, 300 px text and 144 px for 48 dp give 278, cut to 240 where 80 dp is
				// 240 px.
				if (x <= ViewProxy.getX(slideText) + slideText.getWidth() + LordedexMeUtils.dpToPx(30)) {
					if (startedDraggingX == -1) {
						startedDraggingX = x;
						distCanMove = (recordPanel.getMeasuredWidth() - slideText.getMeasuredWidth() - LordedexMeUtils.dpToPx(48)) / 2.0f;
						if (distCanMove <= 0) {
							distCanMove = LordedexMeUtils.dpToPx(80);
						} else if (distCanMove > LordedexMeUtils.dpToPx(80)) {
							distCanMove = LordedexMeUtils.dpToPx(80);
						}
					}
				}
				// Dragging right past the resting margin snaps the text back, restores full alpha
				// and restarts drag detection.
				if (params.leftMargin > LordedexMeUtils.dpToPx(30)) {
					params.leftMargin = LordedexMeUtils.dpToPx(30);
					slideText.setLayoutParams(params);
					ViewProxy.setAlpha(slideText, 1);
					startedDraggingX = -1;
				}
			} if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                getRecordService().stopRecording();
                recordPanel.setVisibility(View.GONE);
                stoprecord();
                isdown = false;
            }
			// The event is passed to the button itself and then consumed, so this listener owns
			// the whole gesture.
			v.onTouchEvent(event);
			return true;
		});
		
		// Toggles between the emoji panel and the keyboard. The button and the input stay disabled
		// until animateBottomView's end handler enables them again.
		extraTabButton.setOnClickListener(view -> {
			if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
				view.setEnabled(false);
				messageInput.setEnabled(false);
				if (isExtraTabShown()) {
					showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.KEYBOARD);
				} else {
					showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.EMOTIONS);
					if (!lordedexMeConversation.isNew()) {
					    messageInput.requestFocus();
					}
				}
			}
		});
		
		fileTransferButton.setOnClickListener(view -> {
			if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
				if (checkNumberIsBlocked(lordedexMeConversation.getE164number())) {
					 fileTransverClickHandler();
				}
			}
		});

		messageInput.setOnTouchListener(messageInputOnTouchListener);
		
		// For a new chat, the first focus on the input hides an open panel, after which the
		// listener removes itself.
		if (lordedexMeConversation == null || lordedexMeConversation.getConversationJid() == null) {
			messageInput.setOnFocusChangeListener((view, hasFocus) -> {
				if (hasFocus) {
					if (isExtraTabShown()) {
						hideExtraTab();
						messageInput.setOnFocusChangeListener(null);
					}
				}
			});
		}
	}

    
    /**
     * Ticks every second after a one-second delay, and MyTimerTask formats the time elapsed since
     * startTime.
     */
    private void startrecord() {
		startTime = SystemClock.uptimeMillis();
		timer = new Timer();
		MyTimerTask myTimerTask = new MyTimerTask();
		timer.schedule(myTimerTask, 1000, 1000);
	}

	
	/**
	 * Cancels the tick timer and resets the text to "00:00" unless it already shows that.
	 */
	private void stoprecord() {
		if (timer != null) {
			timer.cancel();
		}
		if (recordTimeText.getText().toString().equals("00:00")) {
			return;
		}
		recordTimeText.setText("00:00");

	}

	
	private boolean isFileExist(String name) {
		File file = new File(name);
		return file.exists();
	}

    
	/**
	 * Closes what is open in priority order: the keyboard, then the panel while the gallery state
	 * is true, then the expanded search view when hideKeyboard is set. Returns whether the panel
	 * was showing or the search view collapsed. The transfer panel is always hidden and the
	 * gallery state reset.
	 */
	public boolean hideOpened(boolean hideKeyboard) {
    	boolean isKeyboardOpen = isExtraTabShown();
    	if (keyboardIsOpen) {
    		showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.HIDE_ALL);	
    	} else if (isKeyboardOpen && stateGalleryFragment) {
    		hideExtraTab();
    	} else if (hideKeyboard && isSearchViewExpanded() && collapseSearchView()) {
    		isKeyboardOpen = true;
		}
    	hideTransverTab();
		stateGalleryFragment = true;
    	return isKeyboardOpen;
    }

    
    /**
     * Logs the send for the conversation kind before the validity check, so invalid numbers are
     * counted too. Selected gallery items take priority over the text: each photo or video is sent
     * on the main executor, and the history lists refresh on the main thread. The selection is
     * cleared in the finally block even if preparing the send throws.
     */
    private void sendButtonClickHandler() {
		if (lordedexMeConversation.isChannel()) {
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.CHANNEL_ACTION.SEND_MESSAGE_TO_OWN_CHANNEL);
		} else if (lordedexMeConversation.isGroup()) {
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.GROUP_CHAT_ACTION.SEND_MESSAGE_TO_GROUP_CHAT);
		} else {
			AnalyticsEvents.getInstance().logEvent(AnalyticsEvents.PRIVATE_CHAT_ACTION.SEND_MESSAGE_TO_PRIVATE_CHAT);
		}
    	
		if (numberValidationResult != NumberValidationResult.VALID) {
			return;
		}

        if ((mIChatGalleryFragmentListener != null) && (mIChatGalleryFragmentListener.getSelectedItemsCount() > 0)) {
            try {
                // The selection is copied because it may be cleared before the executor runs.
                final List<ObjectType> selectedItems = new ArrayList<>(mIChatGalleryFragmentListener.getSelectedItems());

                setCurrentConversation(getMessagingService().getCurrChat());
                
                if (preSendNotifications() && (lordedexMeConversation != null)) {

                    LordedexMeApplication.getInstance().getMainExecutor().submit(() -> {

                        for (ObjectType object : selectedItems) {
                            switch (object.getType()) {
                                case PHOTO_ENTRY:
                                    LordedexMeMessage imageMessage = LordedexMeMessagingService
                                            .generateImageMessage(lordedexMeConversation.getConversationJid(), ((PhotoEntry)object).path, "", lordedexMeConversation.isGroup());
                                    getMessagingService().sendFile(imageMessage);
                                    break;
                                case VIDEO_ENTRY:
                                    LordedexMeMessage videoMessage = LordedexMeMessagingService
                                            .generateVideoMessage(lordedexMeConversation.getConversationJid(), ((VideoEntry)object).path, "", lordedexMeConversation.isGroup());
                                    getMessagingService().sendFile(videoMessage);
                                    break;
                            }
                        }
                        
                        // The list refresh must run on the main looper. Its exceptions are
                        // swallowed, so a failure there does not affect the files already sent.
                        final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
                        Runnable myRunnable = () -> {
                            try {
                                updatehystorylist();
                                updateConversationList();
                            } catch (Exception e) {
                                //This will catch any exception.
                            }
                        };
                        mainThreadHandler.post(myRunnable);
                    });
                }
            } finally {
                mIChatGalleryFragmentListener.clearSelectedItems();
            }
        } else {
            sendMessageFromChatScreen(TEXT_MESSAGE, null, "", 0, "", "", 0.0, 0.0);
        }
    }

    
    /**
     * Returns false, after the blocked-contact alert, only for a blocked number longer than one
     * character; null, empty and one-character numbers pass. Callers continue when it returns
     * true.
     */
    private boolean checkNumberIsBlocked(String number) {
		if (number != null && number.length() > 1 && Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number) != null) {
			CallHelper.blockedContactCallOrSendMessageAlert(getActivity(), number, null);
			return false;
		}
		return true;
	}

    
    /**
     * Shows the contact picker for starting a single chat: in the slide-out list area when that
     * layout is enabled, otherwise in main_layout, committing with state loss allowed. The
     * fragment is tagged so hideContactList can find it.
     */
    private void showContactList() {
    	ScreenTabContacts fragment = new ScreenTabContacts();
		fragment.registerItemClicksCallBack(mClickCallBacksObj);
		fragment.setListener(mChatScreenListener);
		fragment.setForWhichScreen(ScreenTabContacts.ForWhichScreen.SINGLE_CHAT, null);
		int id = R.id.main_layout;
    	if (enableContentView && listLayout != null) {
    		listLayout.setVisibility(View.VISIBLE);
    		id = listLayout.getId();
		}
    	if (getActivity() != null) {
			FragmentManager fragmentManager = this.getChildFragmentManager();
			if (fragmentManager != null && mView != null && mView.findViewById(id) != null) {
				fragmentManager.beginTransaction().replace(id, fragment, SCREEN_TYPE.TAB_CONTACTS.toString()).commitAllowingStateLoss();
			}
		}
	}

	
	private void hideContactList() {
    	if (enableContentView) {
    		if (listLayout != null) {
				listLayout.setVisibility(View.GONE);
			}
		}
    	ScreenTabContacts screenTabContacts = (ScreenTabContacts) getChildFragmentManager().findFragmentByTag(SCREEN_TYPE.TAB_CONTACTS.toString());
		if (screenTabContacts != null && getActivity() != null) {
			getChildFragmentManager().beginTransaction()
			.remove(screenTabContacts)
			.commit();
		}
	}

	
	/**
	 * Typed text is treated as a number to open; a Long opens the contact with that ext id.
	 */
	private void contactItemClickFunctional(Object obj) {
    	if (obj instanceof String) {
			inputFocusLost((String)obj);
		} else if (obj instanceof Long) {
			contactitemclickFunctional((Long)obj);
		}
    }

    
    /**
     * The panel counts as open only when it is shown and taller than 12 px.
     */
    public boolean isExtraTabShown() {
        return bottomViewContainer.isShown() && bottomViewContainer.getHeight() > 12;
    }

    
    /**
     * With the menu open, the panel is closed through the menu's CLOSE path so the menu view
     * closes too; otherwise HIDE_ALL hides it.
     */
    public void hideExtraTab() {
        if (isExtraTabShown()) {
			if (isMenuBtnViewOpen) {
				actionMenuButton = Action.CLOSE;
				menuContainerBtnOpenClose();
			} else {
				showBottomViewByType(bottomViewContainer, ScreenChat.BottomFragmentsType.HIDE_ALL);
			}			
        }
    }

    
    public boolean isSearchViewExpanded() {
    	return searchItem != null && MenuItemCompat.isActionViewExpanded(searchItem);
    }

    
    /**
     * Collapses the view and also sets the collapse-action-view flag on the item; returns false
     * only when the menu has no search item.
     */
    public boolean collapseSearchView() {
    	if (searchItem != null) {
    		 MenuItemCompat.collapseActionView(searchItem);
    		 MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    		 return true;
		}
		return false;
    }


    /**
     * SHOW slides the panel up, HIDE slides it away, OPEN_KEYBOARD slides it away slowly while the
     * keyboard opens, and DO_NOTHING leaves it in place.
     */
    public enum BottomViewAnimateState {
        SHOW, HIDE , DO_NOTHING, OPEN_KEYBOARD
    }


    /**
     * Switches the bottom panel to the given type. An existing fragment is found by its type tag;
     * otherwise one is created and a sound chosen. Whether to show, hide or swap follows from
     * whether the type repeats and whether the panel is visible. With the gallery open, a first
     * EMOTIONS tap creates the emoji fragment and gives DO_NOTHING, so only the content swaps; a
     * KEYBOARD tap then has no fragment and slides the panel away.
     */
    private void showBottomViewByType(final View bottomView, final BottomFragmentsType type) {
        if (numberValidationResult != NumberValidationResult.VALID) {
            return;
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        final FragmentTransaction transaction = fragmentManager.beginTransaction();
        // A fragment found by tag was created earlier and is only shown again.
        Fragment fragment = fragmentManager.findFragmentByTag(type.name());
        boolean isIntegrated = fragment != null;

        if (!isIntegrated) {
            switch (type) {

                case EMOTIONS:
                    if(keyboardIsOpen){
                        detectStatePlaySound(PLAY_SWITH);
                    }else{
                        detectStatePlaySound(PLAY_OPEN);

                    }
                    fragment = Fragment.instantiate(getActivity(), ChatSmilesFragment.class.getName());
                    keyboardIsOpen = false;
                    break;
                case GALLERY:
                    // Switching from the keyboard or another panel plays the switch sound; opening
                    // from nothing plays the open sound.
                    if(keyboardIsOpen || isExtraTabShown()){
                        detectStatePlaySound(PLAY_SWITH);
                    }else{
                        detectStatePlaySound(PLAY_OPEN);
                    }
                    fragment = Fragment.instantiate(getActivity(), ChatGalleryFragment.class.getName());
                    ChatGalleryFragment galleryFragment = (ChatGalleryFragment) fragment;
                    // The gallery reports selections through this listener and its state through
                    // the callback.
                    mIChatGalleryFragmentListener = galleryFragment;
                    galleryFragment.setChatGalleryListener(this);
                    break;
                case CAMERA:
                    detectStatePlaySound(PLAY_SWITH);
                    NumbersBottomSheet galleryBottomSheet = new NumbersBottomSheet();
                    galleryBottomSheet.setHasTitle(false);
                    List<BottomSheetAdapter.BottomSheetAdapterItem> list = new ArrayList<>();
                    list.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_camera, R.string.take_photo_title));
                    list.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_video, R.string.take_video_title));
                    galleryBottomSheet.setAdapter(new BottomSheetAdapter(getActivity(), list));
                    galleryBottomSheet.setOnItemClickListener(new MyOnItemClickListner() {
                        @Override
                        public void onClick(final int position) {
                            detectStatePlaySound(PLAY_SWITH);
                            if (position == 0) {
                                // Camera and video capture are ignored while
                                // chatScreenButtonsState is set, and video capture also waits
                                // while a conversion is running.
                                if (!CallingFragmentActivity.chatScreenButtonsState) {
                                    closeWithoutAnimMenuBtnView();
                                    takePhotoclickListener();
                                }
                            } else if (position == 1){
                                if (!CallingFragmentActivity.chatScreenButtonsState) {
                                    if (!VideoConverter.getInstance().isConverting()) {
                                        closeWithoutAnimMenuBtnView();
                                        takeVideoClickListener();
                                    } else {
                                        showInfoMessage(R.string.is_on_another_process);
                                    }
                                }
                            }
                        }
                    });
                    if (!galleryBottomSheet.isAdded()) {
                        galleryBottomSheet.show(getChildFragmentManager(), type.name());
                    }
                    break;
                case LOCATION:
                    detectStatePlaySound(PLAY_SWITH);
                    closeWithoutAnimMenuBtnView();
                    locationClickListener();
                    break;
                case FILE_TRANSFER:
                    detectStatePlaySound(PLAY_SWITH);
                    NumbersBottomSheet fileUBottomSheet = new NumbersBottomSheet();
                    fileUBottomSheet.setHasTitle(false);
                    List<BottomSheetAdapter.BottomSheetAdapterItem> filelList = new ArrayList<>();
                    filelList.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_file, R.string.file_message));
                    filelList.add(new BottomSheetAdapter.BottomSheetAdapterItem(R.drawable.conversation_music, R.string.audio_message));
                    fileUBottomSheet.setAdapter(new BottomSheetAdapter(getActivity(), filelList));
                    fileUBottomSheet.setOnItemClickListener(new MyOnItemClickListner() {
                        @Override
                        public void onClick(final int position) {
                            detectStatePlaySound(PLAY_SWITH);
                            if (position == 0) {
                                closeWithoutAnimMenuBtnView();
                                getScreenService().openLordedexMeFileGalleryActivity(ScreenChat.this.getActivity(), DestinationType.SELECT_DOCUMENT, null);
                            } else if (position == 1) {
                                closeWithoutAnimMenuBtnView();
                                getScreenService().openLordedexMeFileGalleryActivity(ScreenChat.this.getActivity(), DestinationType.SELECT_MEDIA_FILE, null);
                            }
                        }
                    });
                    if (!fileUBottomSheet.isAdded()) {
                        fileUBottomSheet.show(getChildFragmentManager(), type.name());
                    }
                    break;
                case KEYBOARD:
                    // Stops the keyboard listener from removing itself before the keyboard
                    // appears. Switching from a visible panel detaches the input's touch listener
                    // and disables the emoji button until animateBottomView restores them.
                    isRemoveKeyboardListener = false;
                    addKeyboardHeightChangeListener();
                    if (!isExtraTabShown()) {
                        if(!keyboardIsOpen){
                            detectStatePlaySound(PLAY_OPEN);
                        }
                    } else {
                        messageInput.setOnTouchListener(null);
                        extraTabButton.setEnabled(false);
                        showSoftKeyboard(messageInput);
                        detectStatePlaySound(PLAY_SWITH);
                    }
                    break;
                // Hides the keyboard when it is open; the state logic below hides the panel
                // itself.
                case HIDE_ALL:
                    if (keyboardIsOpen) {
                        hideKeyPad(messageInput);
                    }
                    detectStatePlaySound(PLAY_CLOSE);
                    break;
            }
        }else{
            // For a reused panel, opening from nothing plays the open sound. Tapping the gallery
            // again, or hiding it while it is current, plays the close sound. Anything else plays
            // the switch sound.
            if(!isExtraTabShown() && !keyboardIsOpen){
                detectStatePlaySound(PLAY_OPEN);
            }else{
                if(mCurrentType == BottomFragmentsType.GALLERY && isExtraTabShown() && (type == BottomFragmentsType.HIDE_ALL || type == BottomFragmentsType.GALLERY)){
                    detectStatePlaySound(PLAY_CLOSE);
                }else{
                    detectStatePlaySound(PLAY_SWITH);
                }
            }

        }

        // Only keyboard mode keeps listening for the keyboard height.
        if (type != BottomFragmentsType.KEYBOARD) {
            removeKeyboardHeightChangeListener();
        }
        // Four cases: a different type on a hidden panel shows it, and so does the same type on a
        // hidden panel. A different type on a visible panel swaps the content, and keyboard mode
        // slides the panel away. The same type on a visible panel hides it and clears both button
        // highlights.
        boolean isSame = mCurrentType != null && mCurrentType == type;
        boolean shouldShowing = !bottomView.isShown();
        boolean isHavingFragment = fragment != null;
        BottomViewAnimateState state = null;
        if (!isSame && shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, true);
            state = BottomViewAnimateState.SHOW;
        } else if (isSame && shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, true);
            state = BottomViewAnimateState.SHOW;
        } else if (!isSame && !shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, true);
            state = type == BottomFragmentsType.KEYBOARD ? BottomViewAnimateState.OPEN_KEYBOARD : BottomViewAnimateState.DO_NOTHING;
        } else if (isSame && !shouldShowing) {
            setBottomViewButtonsColorByType(mCurrentType, false);
            setBottomViewButtonsColorByType(type, false);
            state = BottomViewAnimateState.HIDE;
        }
        // The previous panel fragment is hidden, not removed, so switching back reuses it.
        if (mCurrentFragment != null) {
            transaction.hide(mCurrentFragment);
        }
        if (isHavingFragment) {
            if (!isIntegrated) {
                transaction.add(R.id.bottom_view_fragment_holder, fragment, type.name());
            }
            transaction.show(fragment);
            mCurrentFragment = fragment;
            animateBottomView(bottomView, state);
        } else if (!shouldShowing) {
            // With no fragment and a visible panel, the panel is hidden unless the keyboard is
            // opening.
            state = state == BottomViewAnimateState.OPEN_KEYBOARD ? state : BottomViewAnimateState.HIDE;
            animateBottomView(bottomView, state);
        }
        // State loss is allowed, so this can run after the activity has saved its state, for
        // example from onPause through hideOpened.
        transaction.commitAllowingStateLoss();
        mCurrentType = type;
    }


    // 1001: open panel sound, 1002: chat buttons sound, 1003: close panel sound
    private void detectStatePlaySound(int openPanelSound) {
        // Channels never play panel sounds.
        if(lordedexMeConversation.isChannel()){
            return;
        }
        switch (openPanelSound){
            case PLAY_OPEN:
                Engine.getInstance().getSoundService().initOpenPanelSound(R.raw.open_panel);
                Engine.getInstance().getSoundService().startOpenPanelSound();
                break;
            case PLAY_CLOSE:
                Engine.getInstance().getSoundService().initClosePanelSound(R.raw.close_panel);
                Engine.getInstance().getSoundService().startClosePanelSound();
                break;
            case PLAY_SWITH:
                Engine.getInstance().getSoundService().initChatButtonsSound(R.raw.chat_buttons);
                Engine.getInstance().getSoundService().startChatButtonsSound();
                break;
        }
    }


    /**
     * The send button shows while gallery items are selected, text is typed or a call session is
     * active.
     */
    @Override
    public void onSelectionChange(List<ObjectType> ids) {
        sendAndVoiceButtonsVisibility(!ids.isEmpty() || messageInput.getText().length() > 0 || LordedexMeAVSession.hasActiveSession());
    }


    @Override
    public void setStateGalleryFragment(boolean state) {
        this.stateGalleryFragment = state;
    }



    /**
     * Gaining focus sends seen receipts for the current conversation.
     */
    public void onWindowFocusChanged(boolean hasFocus){
        if(hasFocus){
            sendMessagesSeen(lordedexMeConversation);
        }

    }


    /**
     * SHOW makes the panel visible and slides it up from its own height over 200 ms, with resize
     * mode off and the keyboard hidden. HIDE sets it gone and plays a 100 ms slide down.
     * OPEN_KEYBOARD slides it down over 500 ms and hides it at the end. Every end restores resize
     * mode and re-enables the emoji button, the input and its touch listener.
     */
    void animateBottomView(final View view, final BottomViewAnimateState animateState) {
        if (animateState == null) return;
        float fromY = 0.0f;
        float toY = 0.0f;
        long time = 0;
        switch (animateState){
            case OPEN_KEYBOARD:
                fromY = 0.0f;
                toY = view.getHeight();
                time = 500;
                break;
            case HIDE:
                fromY = 0.0f;
                toY = view.getHeight();
                time = 100;
                view.setVisibility(View.GONE);
                break;
            case SHOW:
                fromY = view.getHeight();
                toY = 0.0f;
                time = 200;
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                hideKeyPad(messageInput);
                view.setVisibility(View.VISIBLE);
                break;
            default:
                return;
        }

        TranslateAnimation animation = new TranslateAnimation(0, 0, fromY, toY);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if(animateState == BottomViewAnimateState.OPEN_KEYBOARD) {
                    view.setVisibility(View.GONE);
                }
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                extraTabButton.setEnabled(true);
                messageInput.setEnabled(true);
                messageInput.setOnTouchListener(messageInputOnTouchListener);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(time);
        view.startAnimation(animation);
    }


    /**
     * Only the voice and emoji buttons change icon. While emoji is active the emoji button shows
     * the keyboard icon, matching its next tap, which switches to the keyboard.
     */
    private void setBottomViewButtonsColorByType(BottomFragmentsType type, boolean isActive) {
        if (type == null) return;
        switch (type) {

            case VOICE_RECORD:
                if (isActive) {
                    sendVoicebutton.setImageResource(R.drawable.mic_icon_active);
                }else{
                    sendVoicebutton.setImageResource(R.drawable.mic_icon);
                }
                break;

            case EMOTIONS:
                if (isActive) {
                    extraTabButton.setImageResource(R.drawable.chat_keyboard);
                } else {
                    extraTabButton.setImageResource(R.drawable.emotions_functional);
                }
                break;

        }
    }


    /**
     * Opens a chat from a contact picker click. A contact with no stored numbers gets them from
     * the device. A contact still without numbers is ignored, and one with a single number opens
     * directly. With several numbers a chooser appears: a new chat lists all numbers, any other
     * chat only the app's numbers.
     */
    private void contactitemclickFunctional(Long contactId) {
        LordedexMeContact contact = getStorageService().getContactByExtId(contactId);
        if(contact == null) {
            return;
        }

        if(contact.getNumbers() == null || contact.getNumbers().size() == 0) {
            contact = LordedexMeContactUtils.fillContactNumbers(LordedexMeApplication.getContext(), contact);
        }

        final String[] numbers = new String[contact.getNumbers().size()];
        for(int i = 0; i < contact.getNumbers().size(); i++) {
            numbers[i] = contact.getNumbers().get(i).getNumber();
        }
        if(numbers.length == 0) {
            return;
        }

        if(numbers.length == 1) {
            if(initChatData(numbers[0], contact)) {
                hideContactList();
            }
            return;
        }

        AledtDialogAdapter adapter = new AledtDialogAdapter(getActivity(), contact,
                lordedexMeConversation.isNew() ? AledtDialogAdapter.LOAD_TYPE.ALL : AledtDialogAdapter.LOAD_TYPE.PINNGLEME_CONTACTS);
        AlertDialog.Builder alertDialogBuilder = AlertDialogUtils.getAlertDialog(getActivity());
        alertDialogBuilder.setTitle(R.string.choose_number);

        final LordedexMeContact contactDetails = contact;
        alertDialogBuilder.setAdapter(adapter, (dialog, which) -> {
            // The adapter lists only the app's numbers for a stored conversation, so the number is
            // taken from the adapter's own row.
            if(initChatData(((LordedexMeNumber) adapter.getItem(which)).getNumber(), contactDetails)) {
                hideContactList();
                getMessagingService().requestOnlineStatus();
            }
        });

        // The dialog is registered so that onDetach can dismiss it.
        AlertDialog dlg = alertDialogBuilder.create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        AlertDialogUtils.setCurrentDialog(dlg);
    }


    public boolean isSystemMessage(){
        return lordedexMeConversation != null && lordedexMeConversation.isSystemMessage();
    }


    /**
     * One timer serves both directions of typing; it first runs after 500 ms and then every
     * second.
     */
    private void initTypingTimer(){
        if(typingTimer == null){
            typingTimer = new LordedexMeTimer("Typing timer");
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The peer's indicator is cleared 5 seconds after it was last shown; failing
                    // that, the user's own typing notice is withdrawn 1 second after it was sent.
                    // A "stopped" event backdates showTypingTime, so the next tick clears the
                    // indicator at once.
                    if(showTypingTime > 0 && System.currentTimeMillis() - showTypingTime >= 5000){
                        setTypingState(-1);
                        showTypingTime = -1;
                    }else if(lastTypingTime > 0 && System.currentTimeMillis() - lastTypingTime >= 1000){
                        getMessagingService().sendTyping(false);
                        lastTypingTime = -1;
                    }
                }
            };
            typingTimer.schedule(timerTask, 500, 1000);
        }
    }


    /**
     * Messages whose strict type is 112 or 113 are added to the audio player's list.
     */
    private void tryToAddSongToList(LordedexMeMessage lordedexMeMessage) {
        if(lordedexMeMessage.getMsgStrictType(false) == 112 || lordedexMeMessage.getMsgStrictType(false) == 113){
            LordedexMeLog.d(TAG, "Recieved music file in current chat");
            AudioPlayerPresenter.getInstance().addSongToList(lordedexMeMessage);
        }
    }



    /**
     * Replaces the message in the list and offers it to the player list.
     */
    public void updateItem(LordedexMeMessage model) {
        swipeRefreshConversationFragment.updateConvertToChatMessages(model);
        tryToAddSongToList(model);
        LordedexMeLog.i(TAG, "!!!!!Update Message " + model.getMsg());
    }


    /**
     * Only sends seen receipts for the current conversation.
     */
    public void replaceItem(String oldId, LordedexMeMessage model) {
        sendMessagesSeen(lordedexMeConversation);
        LordedexMeLog.i(TAG, "!!!!!Replace Message ");
    }


    // Creates the broadcast receivers and subscribes to the notifications that keep this chat screen up to date.
    private void initBroadcastReceiveres() {
        // deInitBroadcastReceivers removes this chat update listener again.
        UpdateChatService.INSTANCE.addListener(this);
        editDeleteReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String msgId = intent.getStringExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID");
                boolean isDelete = intent.getBooleanExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID_IS_DELETE", true);
                if (!isDelete) {
                    recalculateWidthMessage(getStorageService().getMessageById(msgId));
                }
            }

        };

        messageSend = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                messageSent(intent);
            }
        };

        newMessageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String phoneNumber = intent.getStringExtra("com.zalrebex.lordedex.CALL_PHONE_NUMBER");
                String numberFromJid = checkNumber(phoneNumber);
                if(preSendNotifications()) {
                    getMessagingService().setCurrChat(null);
                    initChatData(numberFromJid, null);
                }
            }
        };

        videoConvertReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                MediaFileState state = (MediaFileState) intent.getSerializableExtra("com.zalrebex.lordedex.MEDIA_FILE_STATE");
                intent.getIntExtra("com.zalrebex.lordedex.MEDIA_FILE_PROGRESS", -1);
                String messageID = intent.getStringExtra("com.zalrebex.lordedex.MESSAGE_ID");
            }
        };


        /*group receiver*/

        groupReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A matching group conversation replaces the current one with its stored copy
                // before the UI refreshes.
                String groupId = intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
                LordedexMeConversation groupConversation = getStorageService().getConversationItemByChat(groupId);
                // Leaving a room with history deletion finishes the activity, whichever group the
                // intent names.
                if (intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM_DELETE_HIST")) {
                    getActivity().finish();
                }
                // Conversations are matched by their field id.
                if (groupConversation != null && lordedexMeConversation.getConversationFildId() == groupConversation.getConversationFildId()) {
                    setCurrentConversation(groupConversation);
                    switch (intent.getAction()) {
                        case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA":
                        case "com.zalrebex.lordedex.GROUP_CHAT_JOIN_ROOM":
                        case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM":
                        case "com.zalrebex.lordedex.GROUP_CHAT_UPDATED":
                            updateGroupChatUi(groupConversation);
                            break;
                        case "com.zalrebex.lordedex.GROUP_CHAT_KICK_USER":
                        case "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM":
                            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.KICKED_OR_LEAVED_USER, "");
                            updateGroupChatUi(groupConversation);
                            break;
                        default:
                            break;
                    }
                }

            }
        };

        // Decides whether the join-call banner should show after a conference ends. The answer
        // comes from the messaging service's conference state for this jid or, when the intent
        // carries a GID, from its CONF_AVAILABLE extra for that jid. The conference's recent entry
        // is marked ended. Any exception is swallowed.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.FIRE_RECENT_FOR_UPDATE_AFTER_CONF_CALL_END,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }
                    try {
                        String groupJid = Engine.getInstance().getMessagingService().isCanJoinVideoConference().getGroupJid();
                        boolean canJoinConference = (lordedexMeConversation.getConversationJid().equals(groupJid)
                                && Engine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall());
                        if (intent.getStringExtra("GID") != null) {
                            String gid = intent.getStringExtra("GID");
                            canJoinConference = (intent.getBooleanExtra("CONF_AVAILABLE", false)) && (lordedexMeConversation.getConversationJid().equals(gid));
                        }

                        if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
                            groupCallProgressLayout.setVisibility(canJoinConference ? View.VISIBLE : View.GONE);
                        }
                        LordedexMeRecent recent = getStorageService().getRecentItemBySessionId(Engine.getInstance().getMessagingService().isCanJoinVideoConference().getCallId());
                        if (recent != null) {
                            recent.setConfCallEndStatus(true);
                            getStorageService().updateRecent(recent);
                        }
                        LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", getClass().getName(), "confCallEndBroadcastFromMessaging BroadCast Receive message");
                    } catch (Exception e) {
                    }

                    return Unit.INSTANCE;
                });

        // Reloads the list off the main thread, passing storage a size of 20, or the list's item
        // count when that is 20 or more: 57 items pass 57 and 12 pass 20. The result is merged on
        // the main looper.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.UPDATE_CHAT_MESSAGES,
                object -> {
                    new Thread(() -> {
                        LordedexMeConversation conversation = Engine.getInstance().getMessagingService().getCurrChat();
                        if (conversation != null) {
                            int size = 20;
                            RecyclerView.Adapter adapter = null;
                            if (swipeRefreshConversationFragment.getRecyclerView() != null) {
                                adapter = swipeRefreshConversationFragment.getRecyclerView().getAdapter();
                            }
                            if (adapter != null) {
                                int itemCount = swipeRefreshConversationFragment.getRecyclerView().getAdapter().getItemCount();
                                if (itemCount >= 20) {
                                    size = itemCount;
                                }
                            }
                            List<LordedexMeMessage> messages = Engine.getInstance().getStorageService().getMessages(conversation.getConversationJid(), size, 0);

                            new Handler(Looper.getMainLooper()).post(() -> {
                                if (swipeRefreshConversationFragment != null) {
                                    swipeRefreshConversationFragment.convertToChatMessages(messages);
                                }
                            });
                        }
                    }).start();
                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.CONF_CALL_JOIN_CALL_BACK,
                object -> {

                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    int type = intent.getIntExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", 0);
                    String callId = intent.getStringExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID");
                    // Join results arrive as ordinal ints. RESULT_FAILED and JOIN_NOT_ALLOWED show
                    // a message and mark the recent call ended; ADD_MEMBER_LIMIT_OR_ALREADY_JOINED
                    // only shows a message.
                    if (type == ConfCallCallBackType.RESULT_FAILED.getOrdinal()) {
                        showInfoMessage(R.string.conf_call_is_finished);
                        updateRecentAfterFinishConfCall(callId);
                    } else if (type == (ConfCallCallBackType.ADD_MEMBER_LIMIT_OR_ALREADY_JOINED.getOrdinal())) {
                        showInfoMessage(R.string.you_logined_from_another_device);
                    } else if (type == ConfCallCallBackType.JOIN_NOT_ALLOWED.getOrdinal()) {
                        showInfoMessage(R.string.the_members_limit_is_reached);
                        updateRecentAfterFinishConfCall(callId);
                    }
                    LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", getClass().getName(), "confCallJoinCallBackReceiver  BroadCast Receive message ", callId);
                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.CONF_CALL_IS_ALREADY_CREATED,
                object -> {
                    showInfoMessage(R.string.existing_conf_call);
                    return Unit.INSTANCE;
                });

        // A call-end message hides the join banner, marks the conference's recent entry ended and
        // clears the can-join flag.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE,
                object -> {
                    if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
                        groupCallProgressLayout.setVisibility(View.GONE);
                    }
                    LordedexMeRecent recent = getStorageService().getRecentItemBySessionId(Engine.getInstance().getMessagingService().isCanJoinVideoConference().getCallId());
                    if (recent != null) {
                        recent.setConfCallEndStatus(true);
                        getStorageService().updateRecent(recent);
                    }
                    getMessagingService().isCanJoinVideoConference().setCanJoinConferenceCall(false);
                    LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", getClass().getName(), "endCallReceiver  BroadCast Receive message ", " groupCallProgressLayout.setVisibility(View.GONE)");
                    return Unit.INSTANCE;
                });

        // Contact list changes refresh the title and the add-contact icon.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.UPDATE_CONTACT_LIST_UI_KEY,
                object -> {
                    updateContactName(lordedexMeConversation.getE164number());
                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.PROFILE_PICTURE_INTENT,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String msisdn = intent.getStringExtra("com.zalrebex.lordedex.PROFILE_PICTURE_USER_NUMBER");
                    // Only a picture change for this chat's number refreshes the title.
                    if (lordedexMeConversation != null && msisdn != null && msisdn.equals(lordedexMeConversation.getE164number())) {
                        updateContactName(lordedexMeConversation.getE164number());
                    }

                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.DOWNLOAD_SINGL_STICKER,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    // A finished sticker download refreshes the message that uses it; channel
                    // messages without counters get zero counters first.
                    if (intent.getBooleanExtra("download_complite", false)) {
                        String msgId = intent.getStringExtra("msg_id");
                        if (msgId != null && msgId.length() > 0) {

                            if (lordedexMeConversation.isChannel()) {
                                LordedexMeMessage message = getStorageService().getChannelMessageById(msgId);
                                if (message != null) {
                                    if (message.getLikes() == null) {
                                        addLikesAndDislikes(message);
                                    }
                                    updateItem(message);
                                }

                            } else {
                                LordedexMeMessage message = getStorageService().getMessageById(msgId);
                                if (message != null) {
                                    updateItem(message);
                                }
                            }
                        }
                    }

                    return Unit.INSTANCE;
                });

        // After login the peer's online status is requested again.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.LOGIN_SUCCESS,
                object -> {
                    getMessagingService().requestOnlineStatus();
                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.NOT_PINNGLEME_USER,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    // When balance is enabled, a message to a non-app user is reloaded from
                    // storage and offered as a paid SMS.
                    if (LordedexMeConstants.IS_BALANCE_ENABLE) {
                        LordedexMeMessage m = (LordedexMeMessage) intent.getSerializableExtra("com.zalrebex.lordedex.SERIALIZABLE_OBJECT");
                        LordedexMeMessage msg = getStorageService().getMessageById(m.getMsgId());
                        if (msg != null) {
                            sendMessageFromChatScreen(TEXT_GSM_MESSAGE, msg, "", 0, msg.getMsgId(), "", 0.0d, 0.0d);
                        }
                    }

                    return Unit.INSTANCE;
                });
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.XMPP_MESSAGES_RECEIVED,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    LordedexMeMessage message = (LordedexMeMessage) intent.getSerializableExtra("message");
                    if (lordedexMeConversation != null && lordedexMeConversation.isChannel() && message.getLikes() == null) {
                        addLikesAndDislikes(message);
                    }

                    // A message for another chat, or one that arrives while the open chat is null
                    // or new, only plays the message sound, and only when the chat sound setting
                    // is on. A message for this chat clears the typing indicator, gets the
                    // sender's contact name, is merged into the list and acknowledged as seen.
                    if (message == null || lordedexMeConversation == null || lordedexMeConversation.isNew() || !lordedexMeConversation.getConversationJid().equals(message.getChat())) {
                        if (!getConfigurationService().getBoolean(LordedexMeConstants.CHAT_SETTINGS_SOUND, false)) {
                            return Unit.INSTANCE;
                        }
                        getSoundService().msgSound();
                    } else {
                        if (lordedexMeConversation.getConversationJid().equals(message.getChat())) {
                            showTypingTime = -1;
                            setTypingState(-1);
                            LordedexMeContact cont = getStorageService().getContactByE164Number(message.getFrom());
                            if (cont != null) {
                                if (cont.getName() != null) {
                                    message.setContactName(cont.getName());
                                }
                                message.setContactExtId(cont.getExtId());
                            }
                            final LordedexMeMessage m = message;
                            swipeRefreshConversationFragment.convertToChatMessages(new ArrayList<LordedexMeMessage>() {{
                                add(m);
                            }});

                            // The message is on screen, so seen receipts go out at once.
                            sendMessagesSeen(lordedexMeConversation);
                        } else {
                            showTypingTime = -1;
                            setTypingState(-1);

                            if ((CallingFragmentActivity.chatScreenButtonsState) && getActivity() != null) {
                                Intent hideChatIntent = new Intent(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL);
                                hideChatIntent.putExtra("jid", lordedexMeConversation.getConversationJid());
                                hideChatIntent.putExtra("show", false);
                                NotificationCenter.INSTANCE.postNotificationName(NotificationType.SHOW_CHAT_IN_VIDEO_CALL, hideChatIntent);
                                Intent showVChatIntent = new Intent(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL).putExtra("jid", lordedexMeConversation.getConversationJid()).putExtra("show", false);
                                sendBroadcast(showVChatIntent);
                                LordedexMeLog.i("SHOW_CHAT_IN_VIDEO_CALL  ", "CHATfalse");
                            }
                        }
                    }
                    return Unit.INSTANCE;
                });
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.XMPP_MESSAGES_REPLACE,
                object -> {

                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String jid = intent.getStringExtra("jid");
                    String msgId1 = intent.getStringExtra("msgId1");
                    String msgId2 = intent.getStringExtra("msgId2");
                    // Handles a message id replacement for this chat only; channel messages get
                    // zero counters before replaceItem.
                    if (jid == null || lordedexMeConversation == null || lordedexMeConversation.getConversationJid() == null || !lordedexMeConversation.getConversationJid().equals(jid)) {
                        return Unit.INSTANCE;
                    }
                    LordedexMeMessage message = getStorageService().getMessageById(msgId2);
                    if (lordedexMeConversation.isChannel() && message != null) {
                        message.setLikes("0");
                        message.setDislikes("0");
                        message.setTumbState("0");
                    }
                    if (message != null) {
                        replaceItem(msgId1, message);

                    }

                    return Unit.INSTANCE;
                });

        // Edits trigger a width recalculation of the stored message; deletions are not handled
        // here.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.SEND_EDIT_OR_DELETE_BROADCAST,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String msgId = intent.getStringExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID");
                    boolean isDelete = intent.getBooleanExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID_IS_DELETE", true);
                    if (!isDelete) {
                        recalculateWidthMessage(getStorageService().getMessageById(msgId));
                    }
                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.XMPP_MESSAGES_SEND,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    messageSent(intent);
                    return Unit.INSTANCE;
                });

        // A callback request starts the callback flow for the given number.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.CALL_BACK_CALL_OUT_RECIVER,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }
                    boolean callback = intent.getBooleanExtra(LordedexMeConstants.CALL_BACK_CALL_OUT_EVENT, false);
                    if (callback) {
                        callBack(intent.getStringExtra("com.zalrebex.lordedex.CALL_PHONE_NUMBER"));
                    }
                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.START_NEW_CONVERSATION,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String number = intent.getStringExtra("com.zalrebex.lordedex.CALL_PHONE_NUMBER");
                    String numberFromJid = checkNumber(number);
                    if(preSendNotifications()) {
                        // The current chat is cleared before initChatData sets a new conversation
                        // for the given number.
                        getMessagingService().setCurrChat(null);
                        initChatData(numberFromJid, null);
                    }

                    return Unit.INSTANCE;
                });

        // Presence and typing events. Personal conversations ignore them. A typing value of 1
        // marks the peer as typing now and 0 as stopped; -1 carries no typing information and
        // clears the time. Presence is applied only when it comes from this chat's number, and for
        // blocked numbers neither presence nor typing is shown.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.INST_MESSAGES_RECEIVED,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    if (lordedexMeConversation.isPersonal()) {
                        return Unit.INSTANCE;
                    }
                    int typing = intent.getIntExtra("com.zalrebex.lordedex.typing", -1);
                    InstantMessage im = (InstantMessage) intent.getSerializableExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT");
                    if (typing != -1) {
                        // a "stopped typing" state is backdated by 5 seconds
                        if (typing == 0) {
                            showTypingTime = System.currentTimeMillis() - 5000;
                        } else {
                            showTypingTime = System.currentTimeMillis();
                        }
                        initTypingTimer();
                    } else {
                        showTypingTime = -1;
                    }
                    LordedexMeLog.i("TIMER_TYPING", "TYPING TIME ======" + showTypingTime);
                    LordedexMeLog.i("TIMER_TYPING", "TYPING STATUS ======" + typing);
                    String phoneNumber;
                    boolean isBlocked = false;
                    if (lordedexMeConversation != null && lordedexMeConversation.getE164number() != null) {
                        if (Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(lordedexMeConversation.getE164number()) != null) {
                            isBlocked = true;
                        }
                    }
                    if (im != null && lordedexMeConversation != null && lordedexMeConversation.getE164number() != null) {
                        phoneNumber = LordedexMeEngineUtils.getNumberFromJid(im.getFrom());
                        if (lordedexMeConversation.getE164number().equals(phoneNumber) && !isBlocked) {
                            setOnlineState(im);
                            LordedexMeLog.i(TAG, "!!!!!isOnline=" + im.getStatus());
                        }
                    }
                    if (!isBlocked) {
                        setTypingState(typing);
                    }

                    return Unit.INSTANCE;
                });
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.INST_SEEN,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String jid = intent.getStringExtra("jid");
                    String msgId = intent.getStringExtra("msgId");
                    // Seen receipts for this chat refresh the message; an unknown id clears the
                    // typing indicator instead. The history pane refreshes whenever the actions
                    // pane is shown.
                    if (jid != null && lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null
                            && lordedexMeConversation.getConversationJid().equals(jid)) {
                        LordedexMeMessage message = getStorageService().getMessageById(msgId);
                        if (message != null) {
                            updateItem(message);
                        } else {
                            showTypingTime = -1;
                            setTypingState(-1);
                        }
                    }

                    if (viewActionsContentView != null && viewActionsContentView.isActionsShown()) {
                        updateConversationHistory();
                    }

                    return Unit.INSTANCE;
                });
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.VOICE_MSG_UPDATE,
                object -> {
                    LordedexMeLog.d(TAG, "voiceMsgUpdateResiver");
                    return Unit.INSTANCE;
                });
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.MEDIA_FILE_CONVERT,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    MediaFileState state = (MediaFileState) intent.getSerializableExtra("com.zalrebex.lordedex.MEDIA_FILE_STATE");
                    intent.getIntExtra("com.zalrebex.lordedex.MEDIA_FILE_PROGRESS", -1);
                    String messageID = intent.getStringExtra("com.zalrebex.lordedex.MESSAGE_ID");

                    return Unit.INSTANCE;
                });

        // Full storage shows an alert whose second button opens storage settings through
        // openStorageClickListener.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.FULL_MEMORY,
                object -> {
                    AlertDialogUtils.showAlertWithMessage(getContext(), R.string.titel_pinngleme, R.string.full_memory_text,
                            R.string.close, R.string.storage_settings_text, null, openStorageClickListener, true);
                    return Unit.INSTANCE;
                });

        // Handles group events delivered through NotificationCenter the same way groupReceiver
        // handles broadcasts.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.GROUP_CHAT,
                object -> {

                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String groupId = intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
                    LordedexMeConversation groupConversation = getStorageService().getConversationItemByChat(groupId);
                    if (intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM_DELETE_HIST")) {
                        getActivity().finish();
                    }
                    if (groupConversation != null && lordedexMeConversation.getConversationFildId() == groupConversation.getConversationFildId()) {
                        setCurrentConversation(groupConversation);
                        switch (intent.getAction()) {
                            case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM_AVA":
                            case "com.zalrebex.lordedex.GROUP_CHAT_JOIN_ROOM":
                            case "com.zalrebex.lordedex.GROUP_CHAT_CHANGE_ROOM":
                            case "com.zalrebex.lordedex.GROUP_CHAT_UPDATED":
                                updateGroupChatUi(groupConversation);
                                break;
                            case "com.zalrebex.lordedex.GROUP_CHAT_KICK_USER":
                            case "com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM":
                                mChatScreenListener.setOnlineStatus(OnlineStatusEnum.KICKED_OR_LEAVED_USER, "");
                                updateGroupChatUi(groupConversation);
                                break;
                            default:
                                break;
                        }
                    }

                    return Unit.INSTANCE;
                });

        // Only the group-created broadcast reaches groupReceiver; deInitBroadcastReceivers
        // unregisters it.
        getActivity().registerReceiver(groupReceiver, new IntentFilter("com.zalrebex.lordedex.GROUP_CHAT_CREATED"));

        // On successful registration, seen receipts and pending channel likes are sent again.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.ACTION_REGISTRATION_EVENT,
                object -> {

                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    String action = intent.getAction();
                    if ("com.zalrebex.lordedex.ACTION_REGISTRATION_CHANGED".equals(action)) {
                        LordedexMeRegistrationEventArgs args = (LordedexMeRegistrationEventArgs) intent.getParcelableExtra(LordedexMeEventArgs.EXTRA_EMBEDDED);
                        if (args == null) {
                            LordedexMeLog.e(TAG, "Invalid event args");
                            return Unit.INSTANCE;
                        }
                        LordedexMeLog.i(TAG, "ScreenChat Signal Receive " + args.getEventType() + "!!!!!!!!!!");
                        switch (args.getEventType()) {
                            case REGISTRATION_OK:
                                sendMessagesSeen(lordedexMeConversation);
                                sendPendingLikes(lordedexMeConversation);
                                break;
                            default:
                                break;
                        }

                    }
                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.VOICE_RECORDING,
                object -> {

                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    MediaState state = (MediaState) intent.getSerializableExtra("com.zalrebex.lordedex.VOICE_RECORDING_STATE");
                    // The recorder's state starts or stops the recording timer and the blink.
                    switch (state) {
                        case RECORDING:
                            startRecordTimer();
                            break;
                        case STOP_RECORDING:
                            stopRecordTimer();
                            break;
                        default:
                            break;
                    }

                    return Unit.INSTANCE;
                });
        // Refreshes the conversation straight from storage, bypassing setCurrentConversation, so
        // no draft is saved and no seen receipt is sent.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.UPDATE_PINNGLEME_CONVERSATION,
                object -> {

                    if (getJid() != null) {
                        LordedexMeConversation conv = getStorageService().getConversationItemByChat(getJid());
                        if (conv != null) {
                            lordedexMeConversation = conv;
                        }
                    }

                    return Unit.INSTANCE;
                });

        // A join notice hides the follow bar.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.SEND_JOIN_BROADCAST,
                object -> {

                    followLayout.setVisibility(View.GONE);
                    return Unit.INSTANCE;
                });
    }


    /**
     * Rebuilds the message's emoji HTML and centred spans on the main executor.
     */
    private void recalculateWidthMessage(final LordedexMeMessage lordedexMeMessage) {
        LordedexMeApplication.getInstance().getMainExecutor().submit(new Runnable() {
            @Override
            public void run() {
                final StringBuilder sb = new StringBuilder();

                ChatUtils.parseEmojisResult(lordedexMeMessage.getMsg(), sb);
                Spanned result = Html.fromHtml(sb.toString(), new SmileGetterItem(getResources(), false), null);
                UIUtils.setCentredSpan(sb, result);
            }
        });

    }


    /**
     * Marks the session's recent entry ended, hides the join banner and clears the can-join flag.
     */
    private void updateRecentAfterFinishConfCall(String sessionId) {
        LordedexMeRecent recent = getStorageService().getRecentItemBySessionId(sessionId);

        if (recent != null) {
            recent.setConfCallEndStatus(true);
            getStorageService().updateRecent(recent);
        }
        if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
            groupCallProgressLayout.setVisibility(View.GONE);
        }
        getMessagingService().isCanJoinVideoConference().setCanJoinConferenceCall(false);
    }


    /**
     * Callers pass a number here. A stored contact sets the title and the conversation's ext id;
     * without a contact the title comes from the user's profile or the display name. Private
     * followers and empty numbers change nothing.
     */
    private void updateContactName(String contactName) {
        if(isPrivateFollower) {
            return;
        }
        if(contactName == null || contactName.isEmpty()) {
            return;
        }
        LordedexMeContact contact = Engine.getInstance().getContactService().getContactByNumber(contactName);
        // The add-contact icon is shown only when no contact exists: a found contact sets the flag
        // to true and passes false.
        addcontactvisibility = (contact != null);
        showAdContactIcon(!addcontactvisibility);
        if (contact != null) {
            lordedexMeConversation.setDisplayName(contact.getName());
            lordedexMeConversation.setContactExtId(contact.getExtId());
            if (!lordedexMeConversation.isGroup() && !lordedexMeConversation.isChannel()) {
                if(mChatScreenListener != null) {
                    mChatScreenListener.setTitle(contact.getName());
                }
            }
        } else {
            if(mChatScreenListener == null) {
                return;
            }
            String num = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeConversation.getDisplayName(), LordedexMeEngineUtils.getZipCode(), false);
            String name = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(num), lordedexMeConversation.getDisplayName());
            mChatScreenListener.setTitle(checkPersonalAndGetTitle(name));
        }

    }


    /**
     * Unregistering a receiver that is not registered throws IllegalArgumentException, which is
     * ignored here.
     */
    private void unregisterReceiver(FragmentActivity activity, BroadcastReceiver receiver) {
        if (activity == null || receiver == null) {
            return;
        }
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }


    /**
     * Skipped when there is no activity. removeObserver(this) drops every NotificationCenter
     * subscription of this screen.
     */
    private void deInitBroadcastReceivers() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        UpdateChatService.INSTANCE.removeListener(this);
        unregisterReceiver(activity, groupReceiver);
        NotificationCenter.INSTANCE.removeObserver(this);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_CHAT_MESSAGES);
    }


    /**
     * System chats change nothing, and channels show the follower count instead. Status 1 shows
     * online, 0 the last visit with its time, and 2 the "tap for info" hint; any other value
     * changes nothing.
     */
    private void setOnlineState(InstantMessage msg) {
        if (lordedexMeConversation.isSystemMessage()) {
            return ;
        }
        if (lordedexMeConversation.isChannel()) {
            if (mChatScreenListener != null) {
                mChatScreenListener.setOnlineStatus(OnlineStatusEnum.FOLLOWERS_COUNT, getString(R.string.followers_count_text, "" + lordedexMeConversation.getLordedexMeGroup().getChanelFollowersCount()));
                return ;
            }
        }
        if (msg.getStatus() == 1) {
            if (mChatScreenListener != null) {
                mChatScreenListener.setOnlineStatus(OnlineStatusEnum.ONLINE, -1);
            }
        } else if (msg.getStatus() == 0) {
            if (mChatScreenListener != null) {
                mChatScreenListener.setOnlineStatus(OnlineStatusEnum.LAST_VISIT, msg.getLastActivity());
            }
        } else if (msg.getStatus() == 2) {
            if (mChatScreenListener != null) {
                mChatScreenListener.setOnlineStatus(OnlineStatusEnum.TAB_FOR_INFO, -1);
            }
        }
    }


    /**
     * Runs on the UI thread: 1 shows typing, and any other value restores the previous status.
     */
    private void setTypingState(final int state) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mChatScreenListener == null) {
                        return;
                    }
                    switch (state) {
                        case 0:
                            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.PREV, -1);
                            break;
                        case 1:
                            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.TYPING, -1);
                            break;
                        default:
                            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.PREV, -1);
                            break;
                    }
                }
            });
        }
    }


    /**
     * 0 stops the animation but leaves the box visible, 1 shows and starts it, and any other value
     * hides it. The view's drawable must be an AnimationDrawable.
     */
    public void incrementalHorizontalLoading(int state) {
        AnimationDrawable progressAnimation = (AnimationDrawable) incrementingBoxView.getDrawable();

        switch (state) {
            case 0 :
                progressAnimation.stop();
                break;
            case 1 :
                animationBox.setVisibility(View.VISIBLE);
                incrementingBoxView.setVisibility(View.VISIBLE);
                progressAnimation.start();
                break;
            default:
                animationBox.setVisibility(View.GONE);
                incrementingBoxView.setVisibility(View.GONE);
                progressAnimation.stop();
        }
    }


    /**
     * Merges a sent message into the list when it belongs to this chat; channel messages get zero
     * counters first.
     */
    private void messageSent(Intent intent) {
        String jid = intent.getStringExtra("jid");
        String msgId = intent.getStringExtra("msgId");
        if (jid != null
                && lordedexMeConversation != null
                && lordedexMeConversation.getConversationJid() != null
                && lordedexMeConversation.getConversationJid().equals(jid)) {
            final LordedexMeMessage msg = getStorageService().getMessageById(msgId);

            if (msg != null) {
                if (lordedexMeConversation.isChannel()) {
                    addLikesAndDislikes(msg);
                }
                swipeRefreshConversationFragment.convertToChatMessages(new ArrayList<LordedexMeMessage>() {{
                    add(msg);
                }});
            }
        }
    }


    /**
     * Offers three choices for a message to a non-app number: send it as a paid SMS, invite the
     * number, or cancel.
     */
    private void sendSMStoGSM(final String number, final String message, final String from) {
        final DialogInterface.OnClickListener negativeClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        };

        final DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendMessageGSM(number, message, from);
            }
        };

        final DialogInterface.OnClickListener mutralClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                inviteBySMS(getActivity(), number);
            }
        };

        AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.titel_not_pinngleme_number, R.string.send_GSM_message, R.string.send, R.string.invite_btn, R.string.cancel,
                positiveClick, mutralClick, negativeClick, true);
    }


    /**
     * Sends the SMS on the sticker executor with the send button disabled meanwhile. A body of
     * "OK" broadcasts delivery, and a missing body with "Not enough credit" shows the balance
     * alert; every other result shows an error.
     */
    private void sendMessageGSM(final String to, final String message, final String from) {
        new AsyncTask<String, String, ServiceResult<String>>() {

            protected void onPreExecute() {
                super.onPreExecute();
                disable();
            };

            @Override
            protected ServiceResult<String> doInBackground(String... params) {
                return LordedexMeHTTPServices.getInstance().sendSms(to, message, false);
            }

            protected void onPostExecute(ServiceResult<String> result) {
                super.onPostExecute(result);

                if (result == null) {
                    showInfoMessage(R.string.error_message);
                } else if (result.getBody() != null) {
                    if (result.getBody().equals("OK")) {
                        sendBroadcast(new Intent("com.zalrebex.lordedex.XMPP_MESSAGE_IS_DELIVERED"));
                    } else {
                        showInfoMessage(R.string.error_message);
                    }
                } else {
                    if (result.getMessage().equals("Not enough credit")) {
                        noBalanceAlert(R.string.not_enough_credit, R.string.titel_pinngleme);
                    } else {
                        showInfoMessage(R.string.error_message);
                    }
                }
                enable();
            }

        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }


    /**
     * Needs editedMsg to be set. Unchanged text just leaves edit mode. Otherwise the stored
     * message is marked edited with the new text, and an edit message with type code 22, pointing
     * at the original id, is stored and, unless personal, sent. The list then refreshes through
     * updateChat with FORCE_UPDATE.
     */
    private void sendEditedMessage() {
        if (!preSendNotifications())
            return;
        lastTypingTime = -1;
        String msg = "";
        if (messageInput.getText() != null) {
            msg = messageInput.getText().toString();
        }
        if (msg.trim().length() == 0) {
            return;
        }
        LordedexMeLog.i(TAG, "!!!!! sendMessage XMPP_MESSAGES_SAVED");
        if (msg.equals(editedMsg.getMsg())) {
            setEditOrReplyMode(ReplyEditEnum.NONE, null);
            messageInput.setText("");
            messageInput.setTag("");
            return;
        }
        editedMsg.setMsg(msg);
        editedMsg.setEdited(true);
        getStorageService().updateMessageStatus(editedMsg);
        LordedexMeMessage editMsg = new LordedexMeMessage();
        editMsg.setTo(lordedexMeConversation.getConversationJid());
        editMsg.setChat(lordedexMeConversation.getConversationJid());
        editMsg.setFrom(getUsername());
        editMsg.setIncoming(false);
        editMsg.setGroup(lordedexMeConversation.isGroup());
        editMsg.setMsg(msg);
        editMsg.setMsgTypeByInt(22);
        editMsg.setMsgInfo("");
        editMsg.setRel(editedMsg.getMsgId());
        editMsg.setMsgId("msgId" + String.valueOf(System.currentTimeMillis()));
        editMsg.setTime(editedMsg.getTime());
        editMsg.setConvId(editedMsg.getConvId());
        editMsg.setLikes(editedMsg.getLikes());
        editMsg.setDislikes(editedMsg.getDislikes());
        editMsg.setTumbState(editedMsg.getTumbState());
        // A conversation whose jid is the user's own name is personal, and its edit is stored
        // without being sent.
        editMsg.setPersonal(lordedexMeConversation.getConversationJid().equals(getUsername()));
        recalculateWidthMessage(editedMsg);
        getMessagingService().storeOutgoingMessage(editMsg);
        if (!editMsg.isPersonal()) {
            getMessagingService().sendMessagePacket(editMsg);
        }
        messageInput.setText("");
        messageInput.setTag("");
        setEditOrReplyMode(ReplyEditEnum.NONE, null);
        Intent messagesIntent = new Intent("com.zalrebex.lordedex.XMPP_MESSAGES_UPDATE");
        messagesIntent.putExtra("jid", lordedexMeConversation.getConversationJid());
        messagesIntent.putExtra("msgId", editedMsg.getMsgId());
        messagesIntent.putExtra("FORCE_UPDATE", true);
        updateChat(messagesIntent);
    }


    /**
     * The caller decides fromReply before this method resets the mode, and the reset does not
     * clear replyMsgId. Whitespace-only text is dropped after the reset, so "   " cancels reply
     * mode without sending.
     */
    private void sendMessage(boolean fromReply) {
        if (!preSendNotifications())
            return;
        if (isEditOrReplyMode) {
            setEditOrReplyMode(ReplyEditEnum.NONE, null);
        }
        lastTypingTime = -1;
        String msg = "";
        if (messageInput.getText() != null) {
            msg = messageInput.getText().toString();
        }
        if (msg.trim().length() == 0) {
            return;
        }
        LordedexMeLog.i(TAG, "!!!!! sendMessage XMPP_MESSAGES_SAVED");

        if (fromReply) {
            getMessagingService().sendMessagePacket(replyMsgId, lordedexMeConversation.getConversationJid(), msg, lordedexMeConversation.isGroup());
        } else {
            getMessagingService().sendMessagePacket(lordedexMeConversation.getConversationJid(), msg, lordedexMeConversation.isGroup());
        }

        messageInput.setText("");
        messageInput.setTag("");
    }


    /**
     * Re-reads the current chat first, then sends the coordinates as "latitude*longitude", for
     * example "40.1*44.5".
     */
    public void sendLocation(double latitude, double longitude) {
        setCurrentConversation(getMessagingService().getCurrChat());
        if (!preSendNotifications())
            return;
        getMessagingService().sendLocation(lordedexMeConversation.getConversationJid(), String.valueOf(latitude) + "*" + String.valueOf(longitude), lordedexMeConversation.isGroup(), "");
    }


    public void sendSticker(String stickerUrl) {
        setCurrentConversation(getMessagingService().getCurrChat());
        if (!preSendNotifications())
            return;
        getMessagingService().sendSticker(stickerUrl, lordedexMeConversation.isGroup());
    }


    private void sendFile(LordedexMeMessage fileMsg) {
        setCurrentConversation(getMessagingService().getCurrChat());
        if (preSendNotifications() && lordedexMeConversation != null) {
            getMessagingService().sendFile(fileMsg);
        }
    }


    /**
     * msg is the recording's file path, and the duration in seconds goes into both the text and
     * the info. The id is "msgId" plus msgIdTime when given, otherwise the send time; the type
     * code is 4.
     */
    private void sendAudioMessage(String msg, int time, String msgIdTime) {
        setCurrentConversation(getMessagingService().getCurrChat());
        if (preSendNotifications() && lordedexMeConversation != null) {
            LordedexMeMessage audiofileMsg = new LordedexMeMessage();

            audiofileMsg.setTo(lordedexMeConversation.getConversationJid());
            audiofileMsg.setChat(lordedexMeConversation.getConversationJid());
            audiofileMsg.setIncoming(false);
            audiofileMsg.setGroup(lordedexMeConversation.isGroup());
            audiofileMsg.setFilePath(msg);
            long times = System.currentTimeMillis();

            audiofileMsg.setTime(times);
            audiofileMsg.setMsg(String.valueOf(time));
            audiofileMsg.setMsgInfo(String.valueOf(time));
            audiofileMsg.setMsgId("msgId" + (msgIdTime == null ? times : msgIdTime));
            audiofileMsg.setMsgTypeByInt(4);
            getMessagingService().sendAudioFile(audiofileMsg);
            tryToAddSongToList(audiofileMsg);
        }
    }


    /**
     * Typed text from the contact picker is treated as a number: it is checked, the picker is
     * hidden on the UI thread, the chat opens and the online status is requested. Null or empty
     * text is ignored.
     */
    private void inputFocusLost(String textToSearch) {
        LordedexMeLog.i(TAG, "!!!!!Input focus lost" + textToSearch);
        Activity activity = getActivity();
        if (textToSearch == null || textToSearch.length() <= 0) {
            return;
        }
        if (textToSearch.length() == 0) {
        } else {
            final String lookup = checkNumber(textToSearch);
            final LordedexMeContact contactInfo = null;
            if (!preSendNotifications())
                return;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    hideContactList();
                }
            });
            initChatData(lookup, contactInfo);
            getMessagingService().requestOnlineStatus();
        }
    }


    public boolean isEditOrReplyMode() {
        return isEditOrReplyMode;
    }


    /**
     * NONE tells the peer typing stopped and hides the bar. EDIT_MODE shows a 28 dp bar without
     * quoted text. REPLY_MODE needs a message: it shows the sender name (the chat's name in
     * channels) and the quoted text with emojis rendered, stores the message id for sendMessage,
     * and sizes the bar to 38 sdp.
     */
    public void setEditOrReplyMode(ReplyEditEnum onlyReplyEnum, LordedexMeMessage message) {
        replyEditEnum = onlyReplyEnum;
        switch (onlyReplyEnum) {
            case NONE:
                getMessagingService().sendTyping(false);
                isEditOrReplyMode = false;
                editMessageContainer.setVisibility(View.GONE);
                break;
            case EDIT_MODE:
                getMessagingService().sendTyping(true);
                isEditOrReplyMode = true;
                ((LinearLayout.LayoutParams) editMessageContainer.getLayoutParams()).height = LordedexMeUtils.dpToPx(28);
                editMessageContainer.setVisibility(View.VISIBLE);
                replyMessageText.setVisibility(View.GONE);
                break;
            case REPLY_MODE:
                if (message == null) {
                    return;
                }
                // Private conversations hide the title line.
                if (LordedexMeEngineUtils.getConversationType(message.getChat()) == LordedexMeEngineUtils.ConversationType.PRIVATE_CONVERSATION) {
                    editOrReplyMessageTitle.setVisibility(View.GONE);
                }
                getMessagingService().sendTyping(true);
                isEditOrReplyMode = true;
                editMessageContainer.setVisibility(View.VISIBLE);
                replyMessageText.setVisibility(View.VISIBLE);
                if (isChannel()) {
                    editOrReplyMessageTitle.setText(Engine.getInstance().getMessagingService().getCurrChat().getDisplayName());
                } else {
                    LordedexMeUtils.getNameFromLordedexMeMessage(message, editOrReplyMessageTitle, getActivity());
                }
                final String msg = message.getMsg();
                final StringBuilder builder = new StringBuilder();
                if (ChatUtils.parseEmojisResult(msg, builder)) {
                    Spanned result = Html.fromHtml(builder.toString(), new SmileGetterItem(getContext().getResources(), false), null);
                    UIUtils.setCentredSpan(builder, result);
                    CharSequence resultMessage = result == null ? LordedexMeStringUtils.emptyValue() : result;
                    LordedexMeUtils.highlightText(replyMessageText, resultMessage, "", TextView.BufferType.SPANNABLE);
                } else {
                    LordedexMeUtils.highlightText(replyMessageText, msg, "", TextView.BufferType.SPANNABLE);
                }
                this.replyMsgId = message.getMsgId();
                ((LinearLayout.LayoutParams) editMessageContainer.getLayoutParams()).height = (int) getContext().getResources().getDimension(R.dimen._38sdp);
                break;
            default:
                break;

        }
    }


    private void disable() {
        sendButton.setEnabled(false);
    }


    private void enable() {
        sendButton.setEnabled(true);

    }


    /**
     * Toggles the soft input with SHOW_FORCED, so a keyboard that is showing is hidden.
     */
    public void openKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(mainView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }


    /**
     * Ends keyboard mode first, then returns whether the panel was shown before it was hidden.
     */
    public boolean hideOpened() {
        if (keyboardIsOpen) {
            showBottomViewByType(bottomViewContainer, BottomFragmentsType.HIDE_ALL);
        }
        boolean extraTab = isExtraTabShown();
        if (extraTab) {
            hideExtraTab();
        }
        return extraTab;
    }


    /**
     * Null or empty input returns null and leaves the result unchanged. Groups accept the id as it
     * is. Other numbers are normalised to E.164 without plus using the local zip code, and a
     * failed normalisation is INVALID. Any other number is VALID, and the call icon is shown
     * unless it is the user's own number.
     */
    private String checkNumber(String _number) {
        String number = null;
        if (_number == null || _number.length() == 0) {
            number = null;
        } else if (lordedexMeConversation.isGroup()) {
            number = _number;
            numberValidationResult = NumberValidationResult.VALID;
        } else {
            number = LordedexMeEngineUtils.getE164WithoutPlus(_number, LordedexMeEngineUtils.getZipCode(), false);
            if (number == null) {
                numberValidationResult = NumberValidationResult.INVALID;
            } else {
                if (number.equals(LordedexMeEngineUtils.getCurrentRegisteredUserId())) {
                    numberValidationResult = NumberValidationResult.VALID;
                } else {
                    numberValidationResult = NumberValidationResult.VALID;
                    calliconvisibility = true;
                    showCallIcon(calliconvisibility);
                }
            }
        }
        return number;
    }


    /**
     * Returns whether sending may go on, showing any alert on the UI thread. With no activity it
     * returns false. With nothing checked it alerts "enter number", and for INVALID it alerts
     * "invalid number". VALID also shows the call icon unless the user is a private follower.
     */
    private boolean preSendNotifications() {
        Activity activity = getActivity();
        if (activity == null) {
            return false;
        }
        if (numberValidationResult == null) {
            activity.runOnUiThread(() -> showAlertWithMessage(R.string.titel_empty_field, R.string.enter_contact_number));
            return false;
        } else {
            switch (numberValidationResult) {
                case VALID: {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isPrivateFollower) {
                                calliconvisibility = true;
                                showCallIcon(calliconvisibility);
                            }
                        }
                    });
                    break;
                }
                case INVALID: {
                    activity.runOnUiThread(() -> showAlertWithMessage(R.string.titel_pinngleme, R.string.invalid_number));
                    return false;
                }
            }
        }
        return true;
    }


    /**
     * Reports the calling activity's chat-buttons flag.
     */
    public boolean isInVideoCall() {
        LordedexMeLog.i(TAG, "isInVideo" + CallingFragmentActivity.chatScreenButtonsState);
        LordedexMeLog.e("CALL_LOG_ALEX", CallingFragmentActivity.chatScreenButtonsState + " isInVideoCall " + LordedexMeAVSession.getSize());
        return CallingFragmentActivity.chatScreenButtonsState;
    }


    /**
     * When opened is false, the content ignores touches, the history pane refreshes and panels
     * close. The input controls are enabled only while opened is true.
     */
    @Override
    public void onContentStateChanged(ActionsContentView contentView, boolean opened) {
        contentView.getContentController().setIgnoreTouchEvents(!opened);
        if (!opened) {
            updateConversationHistory();
            hideOpened(true);
        }
        enableDisableButtons(opened);
    }


    private void enableDisableButtons(boolean opened) {
        extraTabButton.setEnabled(opened);
        messageInput.setEnabled(opened);
        sendVoicebutton.setEnabled(opened);
    }


    // messageType: -1 SMS to GSM, 0 text, 1 file, 2 audio, 3 sticker, 4 location
    public void sendMessageFromChatScreen(int messageType, LordedexMeMessage message, String audioPath, int audioDuration, String audioInfo, String stickerName, double latitude, double longitude) {
        // The send button is disabled during the dispatch and enabled right after, even when the
        // send continues in the background.
        disable();
        if (messageType == TEXT_GSM_MESSAGE) {
            sendSMStoGSM(LordedexMeEngineUtils.getNumberFromJid(message.getTo()), message.getMsg(), message.getMsgId());
        } else {
            switch (messageType) {
                case TEXT_MESSAGE: {
                    // Edit is any edit-or-reply state that is not reply.
                    if (isEditOrReplyMode && replyEditEnum != ReplyEditEnum.REPLY_MODE) {
                        sendEditedMessage();
                    } else {
                        sendMessage(replyEditEnum == ReplyEditEnum.REPLY_MODE);
                    }
                    break;
                }
                case FILE_MESSAGE:
                    sendFile(message);
                    break;
                case AUDIO_MESSAGE:
                    sendAudioMessage(audioPath, audioDuration, audioInfo);
                    break;
                case STICKER_MESSAGE:
                    sendSticker(stickerName);
                    break;
                case LOCATION_MESSAGE:
                    sendLocation(latitude, longitude);
                    break;
            }
        }
        enable();
        updateConversationList();
    }


    /**
     * Without the slide-out layout, or with an empty list, the history reloads. Otherwise, if the
     * top entry is another conversation the whole list reloads; if it is this one, only the newest
     * stored conversation is updated in place.
     */
    private void updatehystorylist() {
        if (!enableContentView) {
            updateConversationHistory();
        } else {
            if (mHistoryListFragment.getListAdapter().getCount() > 0) {
                Object item1 = mHistoryListFragment.getListAdapter().getItem(0);
                if (item1 instanceof LordedexMeConversation && !(((LordedexMeConversation) item1).getDisplayNumber()
                        .equals(lordedexMeConversation.getDisplayNumber()))) {
                    updateConversationHistory();
                } else {
                    LordedexMeConversation convarsation = getStorageService().getLastItem();
                    mHistoryListFragment.getListAdapter().updateSingleItem(convarsation, true, true);
                }
            } else {
                updateConversationHistory();
            }
        }
    }


    /**
     * Main-thread end of ContactAndHistoryListRunnable. Creates the history and file transfer
     * fragments once, wires the listeners, sets the title, group state and receivers, and closes
     * an open actions pane.
     */
    private void updateUI(final Bitmap defaultBackground, final String title) {
        if (getActivity() == null) {
            return;
        }
        if (defaultBackground != null) {
            backgroundImage.setImageBitmap(defaultBackground);
        }
        if (enableContentView && mHistoryListFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            mHistoryListFragment = (ScreenTabSMS) Fragment.instantiate(this.getContext(), ScreenTabSMS.class.getName());
            mHistoryListFragment.setForWhichScreen(ScreenTabSMS.ForWhichScreen.SCREEN_CHAT, null);
            // Tapping another conversation in the history pane switches to it in place: channel
            // info is requested where needed, the unread count cleared, a new list fragment
            // installed, and initChat and the background check run again. Tapping the current
            // conversation does nothing.
            mHistoryListFragment.setItemClickListener(new BaseClickListeners() {

                @Override
                public void OnClickListener(View view, int position) {
                    Object item = mHistoryListFragment.getListAdapter().getItem(position);
                    if (!enableContentView) {
                        return;
                    }
                    if (item instanceof LordedexMeConversation) {
                        LordedexMeConversation conv = (LordedexMeConversation) item;
                        if (LordedexMeEngineUtils.isPrivateConversation(conv.getConversationJid())) {
                            String pid = LordedexMeEngineUtils.getPidFromSid(conv.getConversationJid());
                            getMessagingService().sendGetChannelInfo(pid);
                        }
                        if (conv.isChannel()) {
                            getMessagingService().sendGetChannelInfo(conv.getConversationJid());
                        }
                        if (conv.getUnreadSmsCount() > 0) {
                            conv.setUnreadSmsCount(0);
                        }
                        conv.setComplete(true);
                        if (!conv.getConversationJid().equals(lordedexMeConversation.getConversationJid())) {
                            LordedexMeLog.d("5084", "OpenChatFragment");
                            openChatFragment();
                            getMessagingService().setCurrChat(conv);
                            showTypingTime = -1;
                            setTypingState(-1);
                            initChat();
                            checkUserBackground();
                        }
                    }
                }

                @Override
                public void OnLongClickListener(View view, int position) {

                }
            });
            if (mView != null) {
                if (mView.findViewById(R.id.msg_history_list_holder) != null) {
                    Bundle args = new Bundle();
                    args.putBoolean("com.zalrebex.lordedex.HAS_OPTIONS_MENU", false);
                    mHistoryListFragment.setArguments(args);
                    transaction.add(R.id.msg_history_list_holder, mHistoryListFragment);
                    transaction.commitAllowingStateLoss();
                }
            }
        }
        if (fileTransfrFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            fileTransfrFragment = (FileTransfrFragment) Fragment.instantiate(getActivity(), FileTransfrFragment.class.getName());
            transaction.add(R.id.file_transver_layout, fileTransfrFragment);
            transaction.commitAllowingStateLoss();
        }
        fileTransverLayout.setVisibility(View.GONE);
        initListeners();
        // Groups are titled by updateGroupChatUi, and new chats keep an empty title.
        if (mChatScreenListener != null && lordedexMeConversation != null && !lordedexMeConversation.isNew() && (lordedexMeConversation == null || !lordedexMeConversation.isGroup())) {
            mChatScreenListener.setTitle(checkPersonalAndGetTitle(title));
        }
        showAdContactIcon(addcontactvisibility);
        // Personal conversations get the personal status instead of the group handling.
        if (!lordedexMeConversation.isPersonal()) {
            updateGroupChatUi(lordedexMeConversation);
        } else {
            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.PERSONAL, -1);
        }
        // Registered last, once the views the handlers use are bound.
        initBroadcastReceiveres();
        processKeyDown();
    }


    /**
     * For personal conversations, the title is the "you" string when the user's own profile number
     * equals the display number; otherwise it is the profile name followed by the bracketed "you"
     * string.
     */
    private String checkPersonalAndGetTitle(String title) {
        if (lordedexMeConversation.isPersonal()) {
            Profile profile = Engine.getInstance().getLordedexMeProfileService().getMyProfile();
            if (profile != null) {
                String name = LordedexMeProfileServiceImpl.setNameByProfile(profile, profile.getNumber());
                if (LordedexMeEngineUtils.getNumberFromJidWithPlus(name).equals(lordedexMeConversation.getDisplayNumber())) {
                    return getResources().getString(R.string.you);
                } else {
                    String mTitle = name + " " + getResources().getString(R.string.bracket_you);
                    return mTitle;
                }
            }
        }
        return title;
    }


    private int getKeyboardHeight() {
        return keyBoardHeight;
    }


    private void setKeyboardHeight(int height) {
        keyBoardHeight = height;
    }


    /**
     * The saved height is never below 150 dp: a saved 300 px, on a screen where 150 dp is 450 px,
     * becomes 450.
     */
    private void setDefaultKeyBoardHeight() {
        int defKeyBoardHeight = LordedexMeUtils.dpToPx(150);

        keyBoardHeight = getConfigurationService().getInt(LordedexMeConstants.KEYBOARD_HEIGHT, defKeyBoardHeight);
        if (keyBoardHeight < defKeyBoardHeight) {
            keyBoardHeight = defKeyBoardHeight;
        }
    }


    private void addKeyboardHeightChangeListener() {
        mView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
    }


    public String getChannelDeleted() {
        return channelDeleted;
    }


    /**
     * Removing the listener also marks the keyboard as closed.
     */
    private void removeKeyboardHeightChangeListener() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mView.getViewTreeObserver().removeOnGlobalLayoutListener(onGlobalLayoutListener);
        } else {
            mView.getViewTreeObserver().removeGlobalOnLayoutListener(onGlobalLayoutListener);
        }
        keyboardIsOpen = false;

    }


    /**
     * Replaces the panel's layout params with full width and the given height.
     */
    private void setBottomViewContainerHeight(int height) {
        bottomViewContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        bottomViewContainer.requestLayout();
        bottomViewContainer.invalidate();
        bottomViewContainer.refreshDrawableState();
    }


    /**
     * Opens the recent-call info for a group member. An existing group recent with the same number
     * is reused, otherwise a new one dated now is made. The entry goes both into the shared
     * arguments and into the intent.
     */
    public void groupMemberAvatarClick(String tempComplNumber) {
        String contactName = LordedexMeEngineUtils.getNumberFromJidWithPlus(tempComplNumber);

        LordedexMeRecentGroup recent = null;
        List<LordedexMeRecentGroup> list = getRecentService().getRecentGroupList(false);
        for (LordedexMeRecentGroup rec : list) {
            if (rec.getDisplayNumber().equals(contactName)) {
                recent = rec;
                recent.setDisplayNumber(contactName);
                break;
            }
        }
        if (recent == null) {
            recent = new LordedexMeRecentGroup();
            recent.setDisplayNumber(contactName);
            recent.setDate(System.currentTimeMillis());
        }

        MainLordedexMeActivity.getArguments().putSerializable(LordedexMeConstants.RECENT_GROUP, recent);
        getScreenService().showFragment(ScreenRecentInfo.class, new Intent().putExtra(LordedexMeConstants.RECENT_GROUP, recent), null, false);
    }


    /**
     * Checked in order. The system conversation and system messages hide the input and all icons,
     * channels show the input only to owners, and other non-group chats show it. Groups always
     * show the input and the call icon and set the title and member count. File transfer stays on
     * only when the actual members contain a GROUP_OWNER entry for the user's name.
     */
    private void updateGroupChatUi(LordedexMeConversation lordedexMeConversation) {
        if (lordedexMeConversation.getConversationJid() != null && lordedexMeConversation.getConversationJid().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
            messageSendingLayout.setVisibility(View.GONE);
            showFileTransferIcon(false);
            showCallIcon(false);
            showAdContactIcon(false);
            return;
        }
        if (lordedexMeConversation.isSystemMessage()) {
            messageSendingLayout.setVisibility(View.GONE);
            showFileTransferIcon(false);
            showCallIcon(false);
            showAdContactIcon(false);
            return;
        }
        if (lordedexMeConversation.isChannel()) {
            if (isOwner) {
                messageSendingLayout.setVisibility(View.VISIBLE);
                fileTransferVisible = true;
                showFileTransferIcon(fileTransferVisible);
            } else {
                messageSendingLayout.setVisibility(View.GONE);
                fileTransferVisible = false;
                showFileTransferIcon(fileTransferVisible);
            }
            return;
        }
        if (!lordedexMeConversation.isGroup()) {
            messageSendingLayout.setVisibility(View.VISIBLE);
            return;
        }
        calliconvisibility = true;
        showCallIcon(calliconvisibility);
        LordedexMeGroup lordedexMeGroup = lordedexMeConversation.getLordedexMeGroup();
        messageSendingLayout.setVisibility(View.VISIBLE);
        if (mChatScreenListener != null) {
            if (lordedexMeGroup.getFiledName() != null) {
                mChatScreenListener.setTitle(lordedexMeGroup.getFiledName());
            } else {
                mChatScreenListener.setTitle(lordedexMeConversation.getDisplayName());
            }
            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.GROUP, (lordedexMeGroup.getActualMembers().size()) + " " + getString(R.string.members_lowercase_text));
        }
        if (lordedexMeConversation.getLordedexMeGroup().getActualMembers().contains(new GroupChatMember(getUsername(), GroupChatMember.GroupMemberType.GROUP_OWNER))) {
            messageSendingLayout.setVisibility(View.VISIBLE);
            fileTransferVisible = true;
            showFileTransferIcon(fileTransferVisible);
        } else {
            messageSendingLayout.setVisibility(View.VISIBLE);
            fileTransferVisible = false;
            showFileTransferIcon(fileTransferVisible);
        }
    }


    /**
     * Uses the messaging service's current chat when one is set. A fade runs on the executor when
     * the type differs from one already applied, or when a custom path differs from the last one;
     * otherwise the default bitmap or plain colour is applied directly. Opening a
     * default-background chat first shows the default bitmap at once, and a later switch to a
     * custom image fades it in.
     */
    private void checkUserBackground() {
        if (lordedexMeConversation == null) {
            return;
        }
        LordedexMeConversation currConversation = getMessagingService().getCurrChat();
        if (currConversation != null) {
            lordedexMeConversation = currConversation;
        }
        BG_TYPE type;
        String path = "";
        if (lordedexMeConversation.getBackgroundPath() == null
                || lordedexMeConversation.getBackgroundPath().length() <= 0
                || lordedexMeConversation.getBackgroundPath().equals(LordedexMeMainApplication.getDefaultBackgroundPath())) {
            type = BG_TYPE.DEF_BG;
        } else {
            path = lordedexMeConversation.getBackgroundPath();
            if (path.startsWith("def")) {
                type = BG_TYPE.NO_BG;
            } else {
                type = BG_TYPE.CUSTOM_BG;
            }
        }
        boolean call = false;
        boolean initializeBg = false;
        if (!type.equals(currBgType) && !currBgType.equals(BG_TYPE.INITIAL_BG)) {
            initializeBg = true;
        }
        if (type.equals(BG_TYPE.CUSTOM_BG) && !lordedexMeConversation.getBackgroundPath().equals(currentChatBackground)) {
            initializeBg = true;
        }
        if (initializeBg) {
            BackgoundRunnable callable = new BackgoundRunnable(call, path, type);
            LordedexMeApplication.getInstance().getMainExecutor().submit(callable);
        } else {
            switch (type) {
                case NO_BG: {
                    backgroundImage.setImageDrawable(new ColorDrawable(getResources().getColor(R.color.extra_tab_bg_color)));
                    break;
                }
                case DEF_BG: {
                    if (LordedexMeMainApplication.getDefaultBackground() != null) {
                        backgroundImage.setImageBitmap(LordedexMeMainApplication.getDefaultBackground());
                    }
                    break;
                }
                case CUSTOM_BG: {
                    if (call) {
                        BackgoundRunnable callable = new BackgoundRunnable(call, path, type);
                        LordedexMeApplication.getInstance().getMainExecutor().submit(callable);
                    }
                    break;
                }
            }
        }
        // The path and type are stored after every branch, for the next comparison.
        currentChatBackground = lordedexMeConversation.getBackgroundPath();
        currBgType = type;
    }


    private void initMusicPlayer(LordedexMeConversation lordedexMeConversation) {
    }


    /**
     * Stores the search hits that goNext and goPrev walk; a null list makes both do nothing.
     */
    public void setAdapterItems(List<LordedexMeMessage> searchedMessages) {
        this.searchedMessages = searchedMessages;
    }

    /**
     * Sorts oldest first; a message with a null time compares equal to everything.
     */
    private void sortMessageListByTime(List<LordedexMeMessage> list) {
        if(list == null) return;
        Collections.sort(list, new Comparator<LordedexMeMessage>() {
            @Override
            public int compare(LordedexMeMessage o1, LordedexMeMessage o2) {
                if (o1.getTime() != null && o2.getTime() != null) {
                    if (o1.getTime() > o2.getTime()) {
                        return 1;
                    } else if (o1.getTime() < o2.getTime()) {
                        return -1;
                    }
                }
                return 0;
            }
        });
    }


    /**
     * Info messages keep their counters; all others get "0" for likes, dislikes and thumb state.
     */
    private void addLikesAndDislikes(LordedexMeMessage message) {
        if (message.isInfoMessage()) {
            return;
        }
        message.setLikes("0");
        message.setDislikes("0");
        message.setTumbState("0");
    }


    /**
     * Compares the conversations with equals. A change calls onConversationChange before the field
     * is replaced, so the old conversation's draft can still be saved.
     */
    public void setCurrentConversation(LordedexMeConversation conversation) {
        boolean isEqual = (lordedexMeConversation == null && conversation == null) || (lordedexMeConversation != null && conversation != null && lordedexMeConversation.equals(conversation));
        if (!isEqual) {
            onConversationChange(lordedexMeConversation, conversation);
        }
        lordedexMeConversation = conversation;
    }


    /**
     * Saves the input as the old conversation's draft, loads the new one's draft into the input
     * with emoji spans, and sends seen receipts for the new conversation.
     */
    public void onConversationChange(LordedexMeConversation oldConversation, LordedexMeConversation newConversation) {
        LordedexMeLog.d(TAG, "__setIncompleteText__  onConversationChange()");
        saveIncompleteText(oldConversation, messageInput != null ? messageInput.getText() : "");
        if (messageInput != null) {
            String text = getUnsendedText(newConversation);
            SpannableStringBuilder emoji = new SpannableStringBuilder();
            if (ChatUtils.parseEmojisResult(text, emoji, getResources())) {
                LordedexMeUtils.highlightText(messageInput, emoji, null, TextView.BufferType.SPANNABLE);
                SmileHelper.addedSmile(messageInput, messageInput.getText());
            } else {
                SmileHelper.addedSmile(messageInput, text);
            }
        }
        sendMessagesSeen(newConversation);
    }


    /**
     * Runs on the main executor and reads the text there, so a live Editable is read at that
     * moment. Only a changed draft for a conversation with a jid is stored, followed by an update
     * posted through UpdateChatService.
     */
    public void saveIncompleteText(final LordedexMeConversation _lordedexMeConversation, final CharSequence _incompleteText) {
        Runnable saveTextTask = new Runnable() {
            @Override
            public void run() {
                if (_lordedexMeConversation != null && !TextUtils.isEmpty(_lordedexMeConversation.getConversationJid())) {
                    String text = _incompleteText == null ? "" : _incompleteText.toString();
                    if (!TextUtils.equals(_lordedexMeConversation.getIncompleteText(), text)) {
                        _lordedexMeConversation.setIncompleteText(text);
                        LordedexMeLog.d(TAG, "__setIncompleteText__  SET  jid = " + _lordedexMeConversation.getConversationJid() + " setIncompleteText = " + text);
                        getStorageService().updateConversationIncompleteText(_lordedexMeConversation.getConversationFildId(), text);
                        Intent intent = new Intent("com.zalrebex.lordedex.XMPP_MESSAGES_UPDATE");
                        intent.putExtra("jid", _lordedexMeConversation.getConversationJid());
                        UpdateChatService.INSTANCE.updateChat(intent);
                    }
                }
            }
        };
        LordedexMeApplication.getInstance().getMainExecutor().execute(saveTextTask);
    }


    /**
     * Channels never have drafts, and conversations without a jid give "".
     */
    public String getUnsendedText(LordedexMeConversation lordedexMeConversation) {
        String text = "";
        if (lordedexMeConversation != null && !TextUtils.isEmpty(lordedexMeConversation.getConversationJid())) {
            if(lordedexMeConversation.isChannel()) {
                return "";
            }
            text = lordedexMeConversation.getIncompleteText() != null ? lordedexMeConversation.getIncompleteText() : "";
            LordedexMeLog.d(TAG, "__setIncompleteText__  GET  jid = " + lordedexMeConversation.getConversationJid() + " setIncompleteText = " + text);
        }
        return text;
    }


    /**
     * The soft-key bar height is the real display height minus the usable height, for example 2340
     * - 2214 = 126 px; on API 17 and below it is 0.
     */
    public int getSoftKeysHeight(WindowManager windowManager) {
        if (Build.VERSION.SDK_INT > 17) {
            Display d = windowManager.getDefaultDisplay();

            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            d.getRealMetrics(realDisplayMetrics);

            int realHeight = realDisplayMetrics.heightPixels;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            d.getMetrics(displayMetrics);

            int displayHeight = displayMetrics.heightPixels;

            return realHeight - displayHeight;
        } else {
            return 0;
        }
    }


    /**
     * Requires a conversation to be set.
     */
    public boolean isChannel() {
        return lordedexMeConversation.isChannel();
    }


    public boolean isPrivate() {
        return isPrivate;
    }


    public boolean isPrivateFollower() {
        return isPrivateFollower;
    }


    public String getPrivateUserName() {
        return privateUserName;
    }


    private void updateConversationList() {
    }


    public void clearFragment() {
        if (swipeRefreshConversationFragment != null) {
            swipeRefreshConversationFragment.removeAllItems();
        }
    }


    public void enableRotationListner() {
    }


    public void disableRotationListner() {
    }


    @Override
    public void onContentStateInAction(ActionsContentView view, boolean inAction) {
    }


    @Override
    public void onContentStateScrolling(ActionsContentView view, float topOffset, float openPercent) {
    }


    /**
     * While the input view exists, sends amsgInt as a text message to this conversation and then
     * increments it: 1000, 1001 and so on.
     */
    private class AMSGTimerTask extends TimerTask {

        @Override
        public void run() {
            WeakReference<EditText> msgEdit = new WeakReference<>(messageInput);
            if (msgEdit.get() != null) {
                getMessagingService().sendMessagePacket(lordedexMeConversation.getConversationJid(), String.valueOf(amsgInt), lordedexMeConversation.isGroup());
                amsgInt++;
            } else {
                stopAmsgTimer();
            }
        }
    }


    private void startAmsgTimer() {
    }


    private void stopAmsgTimer() {
    }


    /**
     * Reads the unread count before marking the chat read. Outside a video call it marks the chat
     * read, refreshes the app badge, hides the notification and broadcasts the badge update.
     */
    private class GetMessagesRunnable implements Runnable {
        @Override
        public void run() {
            unreadMessageCount = Engine.getInstance().getStorageService().getUnreadMessagesCount(lordedexMeConversation.getConversationJid());

            if (!isInVideoCall()) {
                getStorageService().setChatReaded(lordedexMeConversation.getConversationJid());
                LordedexMeMainApplication.setAppIconBadge(getActivity());
                getEngine().hideMSGNotification(lordedexMeConversation.getConversationJid());
                if (getActivity() != null) {
                    Intent intentB = new Intent("com.zalrebex.lordedex.ScreenTabSms.badge");
                    intentB.putExtra("jid", lordedexMeConversation.getConversationJid());
                    sendBroadcast(intentB);
                    LordedexMeUtils.sendNotificationToObserver(NotificationCenter.NotificationType.SCREEN_TABSMS_BADGE, "com.zalrebex.lordedex.ScreenTabSms.badge", getLordedexMeConversation().getConversationJid());
                }
            }

            LordedexMeProfileServiceImpl.setNameByProfile(getLordedexMeProfileService().getMyProfile(), LordedexMeEngineUtils.getCurrentRegisteredUserId());
        }
    }


    /**
     * Resolves the conversation's display name off the main thread and posts updateUI with it.
     * Single chats use the stored contact's name and ext id, private followers keep the
     * conversation's display name, and other private or unknown chats use a profile name for the
     * number and check numbers not known as app users. Channels and groups use the display name.
     * Any exception is logged, and updateUI is then not posted.
     */
    private class ContactAndHistoryListRunnable implements Runnable {

        private final String jid;
        private final Activity context;

        public ContactAndHistoryListRunnable(Activity activity, String jid) {
            this.jid = jid;
            this.context = activity;
        }

        @Override
        public void run() {
            try {
                if (context == null)
                    return;

                String displayname = null;
                LordedexMeContact lordedexMeContact;
                if (lordedexMeConversation.getLordedexMeContact() != null) {
                    lordedexMeContact = lordedexMeConversation.getLordedexMeContact();
                } else {
                    lordedexMeContact = getContactService().getContactByNumber(lordedexMeConversation.getDisplayNumber());
                }
                if (lordedexMeContact != null && !isPrivateFollower && !isChannel() && !lordedexMeConversation.isGroup()) {
                    displayname = lordedexMeContact.getName();
                    lordedexMeConversation.setContactExtId(lordedexMeContact.getExtId());
                } else if (!isChannel() && !lordedexMeConversation.isGroup()) {
                    if (isPrivate && isPrivateFollower) {
                        displayname = lordedexMeConversation.getDisplayName();
                    } else if (isPrivate) {
                        // Private chats take the number from the display number, while plain chats
                        // below take it from the display name.
                        String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeConversation.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false);
                        displayname = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(phoneNumber), lordedexMeConversation.getDisplayNumber());
                        if (phoneNumber != null) {
                            LordedexMeNumber lordedexMeNumber = Engine.getInstance().getStorageService().getNumber(phoneNumber);
                            if (lordedexMeNumber == null || !lordedexMeNumber.isLordedexMe()) {
                                checkUnknownNumber(phoneNumber);
                            }
                        }
                    } else {
                        String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeConversation.getDisplayName(), LordedexMeEngineUtils.getZipCode(), false);
                        displayname = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(phoneNumber), lordedexMeConversation.getDisplayName());
                        if (phoneNumber != null) {
                            LordedexMeNumber lordedexMeNumber = Engine.getInstance().getStorageService().getNumber(phoneNumber);
                            if (lordedexMeNumber == null || !lordedexMeNumber.isLordedexMe()) {
                                checkUnknownNumber(phoneNumber);
                            }
                        }
                    }
                } else {
                    displayname = lordedexMeConversation.getDisplayName();
                }

                // The add-contact icon shows only for a non-group, non-new, non-system,
                // non-private chat with no contact, and for that case the number's profile is
                // fetched from the server.
                addcontactvisibility = lordedexMeContact == null && !lordedexMeConversation.isGroup() && !lordedexMeConversation.isNew() && !lordedexMeConversation.isSystemMessage() && !isPrivate();

                if (context == null)
                    return;

                if (addcontactvisibility) {
                    String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeConversation.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false);
                    Engine.getInstance().getLordedexMeProfileService().getUserProfileFromServer(phoneNumber);
                }

                setDefaultKeyBoardHeight();

                if (context == null)
                    return;

                final String dn = displayname;
                currentHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        updateUI(null, dn);
                        getMessagingService().requestOnlineStatus();
                    }
                });
            } catch (Exception e) {
                LordedexMeLog.i(TAG, e.getMessage());
            }
        }
    }


    /**
     * Loads the background off the main thread and fades it in. A loaded bitmap fades in from the
     * plain background colour. With no bitmap, as for NO_BG or a failed load, the current image
     * fades to the plain colour. The swap is posted 500 ms later and lasts 200 ms.
     */
    private class BackgoundRunnable implements Runnable {
        private String backgroundPath = "";
        private boolean lowQuality;
        private BG_TYPE typeToChange;

        BackgoundRunnable(boolean lowQuality, String backgroundPath, BG_TYPE type) {
            this.lowQuality = lowQuality;
            this.backgroundPath = backgroundPath;
            typeToChange = type;
        }

        @Override
        public void run() {
            Bitmap bitmap = null;
            switch (typeToChange) {
                case DEF_BG:
                    bitmap = LordedexMeMainApplication.getDefaultBackground();
                    break;
                case CUSTOM_BG:
                    bitmap = LordedexMeFileUtils.getChatDefaultBackgroundBitmap(backgroundPath, lowQuality);
                    break;
            }

            final TransitionDrawable td;
            if (bitmap == null) {
                td = new TransitionDrawable(
                        new Drawable[]{
                                backgroundImage.getDrawable() != null ? backgroundImage.getDrawable() : new ColorDrawable(getResources().getColor(R.color.extra_tab_bg_color)),
                                new ColorDrawable(getResources().getColor(R.color.extra_tab_bg_color))});
            } else {
                td = new TransitionDrawable(
                        new Drawable[]{
                                new ColorDrawable(getResources().getColor(R.color.extra_tab_bg_color)),
                                new BitmapDrawable(getResources(), bitmap)
                        });
            }
            currentHandler.postDelayed(() -> {
                if (backgroundImage != null) {
                    backgroundImage.setImageDrawable(td);
                    td.startTransition(200);
                }

            }, 500);
        }
    }


    /**
     * Shows elapsed recording time as mm:ss: 75,000 ms gives 1 minute and 75 - 60 = 15 seconds,
     * "01:15". The text is set on the UI thread while the activity exists.
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
            // Minutes and seconds are taken within the hour and the minute, so hours are dropped:
            // 3,675,000 ms is 61 minutes 15 seconds and shows "01:15".
            String hms = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(updatedTime)
                            - TimeUnit.HOURS.toMinutes(TimeUnit
                            .MILLISECONDS.toHours(updatedTime)),
                    TimeUnit.MILLISECONDS.toSeconds(updatedTime) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                                    .toMinutes(updatedTime)));
            long secs = TimeUnit.MILLISECONDS.toSeconds(updatedTime) -
                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
                            .toMinutes(updatedTime));
            System.out.println(secs + " hms " + hms);
            if (getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    try {
                        if (recordTimeText != null) {
                            recordTimeText.setText(hms);
                        }
                    } catch (Exception ex) {
                    }
                });
            }
        }
    }


    public interface blockNumberCallback {
        void callback(boolean state);
    }
}
