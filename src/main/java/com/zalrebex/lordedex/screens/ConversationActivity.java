/*
 * Hosts the chat fragment inside an activity with a custom toolbar, and lets the fragment drive
 * the toolbar's title, animated subtitle and typing indicator through a listener. On creation and
 * on each new intent, the extras decide the current conversation. It is looked up in storage or
 * built from the notification or a contact, then handed to the messaging service; once the
 * fragment exists, the fragment is told to reinitialise instead. The fragment returns a key
 * listener that the Back handler consults before closing the screen. A static weak reference
 * exposes the live instance between onCreate and onDestroy. Tapping the toolbar starts a
 * background thread that picks a channel, group, own-account, recent or contact info screen for
 * the current conversation.
 */
package com.zalrebex.lordedex.screens;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.channel.chat.PublicChannelInfoScreen;
import com.zalrebex.lordedex.screens.contacts.ScreenInfoContact;
import com.zalrebex.lordedex.screens.recent.ScreenRecentInfo;
import com.zalrebex.lordedex.screens.settings.more.settings.ScreenMyAccount;
import com.zalrebex.lordedex.screens.sms.AppModeNotifierActivity;
import com.zalrebex.lordedex.screens.sms.ScreenChat;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.DateTimeUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.sms.ChannelMsgNotification;
import com.zalrebex.pinngleme.core.model.sms.MsgNotification;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class ConversationActivity extends AppModeNotifierActivity implements ChatFragmentActivity {

    /**
     * Used as the log tag and also as the tag of the chat fragment added in onCreate.
     */
    private String TAG = ConversationActivity.class.getCanonicalName();
    /**
     * Implemented anonymously in onCreate and passed to the fragment's setListener, so the
     * fragment can push the title, reach the menu container and report its online state.
     */
    public interface ChatScreenListener {
        public void setTitle(String title);

        public View getMenu4Chat();

        public void setOnlineStatus(ScreenChat.OnlineStatusEnum enum4, Object arg);
    }

    /**
     * Returned by the fragment's setListener; Back asks it before closing, and a true result
     * consumes the key.
     */
    public interface ActivityKeyEventListener {
        public boolean processKeyDown();
    }

    private ActivityKeyEventListener mActivityKeyEventListener;
    /**
     * State passed to the previous setOnlineStatus call, or null before the first call; it decides
     * whether the shown text is saved as the previous subtitle and whether the next change
     * animates.
     */
    private ScreenChat.OnlineStatusEnum mOnlineStatusState;
    private ScreenChat mScreenChat;
    TextView mTitle;
    private TextSwitcher mSubTitle;
    /**
     * Text shown before a state at or after TYPING took over; the PREV state puts it back.
     */
    private String mPrevSubTitle;
    /**
     * Last text applied to the subtitle; a call with the same text returns early, leaving state
     * and color untouched.
     */
    private String mLastSubTitle;
    private LinearLayout menu4Chat;
    private int grayColor;
    private int appMainColor;
    /**
     * Color from the previous subtitle update, used as the start color of an animated change.
     */
    private int lastSubTitleColor;
    private TextView subtitle_in_tv;
    private TextView subtitle_out_tv;
    /**
     * Frame-animation image shown only while the TYPING state is active, through
     * incrementalHorizontalLoading.
     */
    private ImageView incrementingBoxView;

    /**
     * Wall-clock milliseconds recorded when the TAB_FOR_INFO text is shown, or null before that;
     * it sets the delay of the next animated subtitle change.
     */
    private Long lastOnlineStatusReqTime;

    public Long getLastOnlineStatusReqTime() {
        return lastOnlineStatusReqTime;
    }

    public void setLastOnlineStatusReqTime(Long lastOnlineStatusReqTime) {
        this.lastOnlineStatusReqTime = lastOnlineStatusReqTime;
    }

    /**
     * Weak so the static field does not keep a destroyed activity alive; it starts empty, so
     * getInstance returns null until onCreate runs.
     */
    public static WeakReference<ConversationActivity> thisWeak = new WeakReference<ConversationActivity>(null);

    /**
     * Synchronized with setInstance on the class; returns null before onCreate, after onDestroy or
     * once the activity is collected.
     */
    public static synchronized ConversationActivity getInstance() {
        return thisWeak.get();
    }

    public static synchronized void setInstance(ConversationActivity c) {
        thisWeak = new WeakReference<ConversationActivity>(c);
    }

    /**
     * Must run after mSubTitle is looked up in onCreate, because it dereferences it. Gives the
     * switcher fade in/out animations and the two single-line marquee TextViews it alternates
     * between. Both get the same size, and later the same color, so the visible one always
     * matches.
     */
    private void initSubtitle() {
        grayColor = lastSubTitleColor = ContextCompat.getColor(LordedexMeApplication.getContext(), R.color.color_white);
        appMainColor = ContextCompat.getColor(LordedexMeApplication.getContext(), R.color.color_white);
        Animation in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        Animation out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
        mSubTitle.setInAnimation(in);
        mSubTitle.setOutAnimation(out);
        subtitle_in_tv = new TextView(this);
        subtitle_out_tv = new TextView(this);
        subtitle_in_tv.setSingleLine(true);
        subtitle_out_tv.setSingleLine(true);
        // Marquee text only scrolls on a selected or focused view, so both views are selected; a
        // repeat limit of -1 scrolls forever.
        subtitle_out_tv.setSelected(true);
        subtitle_in_tv.setSelected(true);
        subtitle_in_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitle_out_tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        subtitle_in_tv.setMarqueeRepeatLimit(-1);
        subtitle_out_tv.setMarqueeRepeatLimit(-1);

        // getDimension returns pixels, which is why the size is set with COMPLEX_UNIT_PX; tablets
        // take their own dimension.
        if (!LordedexMeUtils.isTablet(this)) {
            subtitle_in_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_subtitle_regular_text_size_dp));
            subtitle_out_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.chat_subtitle_regular_text_size_dp));
        } else {
            subtitle_in_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tablet_chat_subtitle_regular_text_size_dp));
            subtitle_out_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.tablet_chat_subtitle_regular_text_size_dp));
        }
        // A TextSwitcher holds exactly two children, and each setText call cycles between them.
        mSubTitle.addView(subtitle_in_tv);
        mSubTitle.addView(subtitle_out_tv);
    }

    @Override
    public boolean processKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getChatFragment().hideOpened(true)) {
                return true;
            }
            if (getChatFragment().isTransferTabShown()) {
                getChatFragment().hideTransverTab();
            }
            if (mActivityKeyEventListener != null && mActivityKeyEventListener.processKeyDown()) {
                return true;
            }
            // Popping the screen before finish keeps the screen service's stack in step with the
            // activity.
            getScreenService().removeLastScreen();
            finish();
            return true;
        }
        return keyCode == KeyEvent.KEYCODE_BACK;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LordedexMeLog.i(TAG, "onNewIntent!!!!!");
        initChatDataFromIntent(intent);
    }

    /**
     * A jid from the notification parcel takes precedence over the plain "jid" string extra.
     * During onCreate the fragment does not exist yet, so only the current chat and current screen
     * are set; later calls reinitialise the fragment directly.
     */
    public void initChatDataFromIntent(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            Bundle bundle = intent.getExtras();
            MsgNotification noti = new MsgNotification();
            try {
                noti = bundle.getParcelable(LordedexMeConstants.NOTIFY_UNREAD_MSG);
            } catch (ClassCastException e) {
                ChannelMsgNotification csn = bundle.getParcelable(LordedexMeConstants.NOTIFY_UNREAD_MSG);
                noti.setMessage(csn.getMessageText());
                noti.setDisplayName(csn.getChannelName());
                noti.setDisplayNumber(csn.getFrom());
                noti.setGroup(false);
                noti.setJid(csn.getPid());
                noti.setRealMessage(csn.getRealMessage());
            }
            String jid = bundle.getString("jid", null);
            // A non-null notification overrides the string extra, even if its own jid is null;
            // without a notification the extra is kept.
            if (noti != null) {
                jid = noti.getJid();
            }
            if (jid != null) {
                LordedexMeConversation chatItem = getStorageService().getConversationItemByChat(jid);
                // Fragment already shown: set the current chat and ask the fragment to reload.
                if (mScreenChat != null) {
                    if (chatItem != null) {
                        chatItem.setComplete(true);
                        getMessagingService().setCurrChat(chatItem);
                        mScreenChat.initChat();
                    } else if (noti != null && noti.isGroup()) {
                        LordedexMeConversation conv = new LordedexMeConversation();
                        conv.setComplete(true);
                        conv.setConversationJid(jid);
                        conv.setDisplayNumber(noti.getDisplayNumber());
                        conv.setDisplayName(noti.getDisplayName());
                        getMessagingService().setCurrChat(conv);
                        mScreenChat.initChat();
                    } else {
                        getMessagingService().setCurrChat(null);
                        mScreenChat.initChatData(LordedexMeEngineUtils.getNumberFromJid(jid), null, null);
                    }
                } else {
                    // First launch: the fragment is not created yet, so the conversation is only
                    // stored as the messaging service's current chat.
                    LordedexMeConversation conv = getStorageService().getConversationItemByChat(jid);
                    String displayNumber = LordedexMeEngineUtils.getNumberFromJidWithPlus(jid);
                    if (conv == null) {
                        conv = new LordedexMeConversation();
                        LordedexMeContact contact = Engine.getInstance().getContactService().getContactByNumber(displayNumber);
                        // A known contact yields a single chat built from that contact; otherwise
                        // a placeholder keeps the jid and uses the notification's names, or the
                        // number for both.
                        if (contact != null) {
                            conv.createSingleChatWithContact(contact, displayNumber);
                            conv.setContactExtId(contact.getExtId());
                        } else {
                            conv.setComplete(true);
                            conv.setConversationJid(jid);
                            if (noti != null) {
                                conv.setDisplayNumber(noti.getDisplayNumber());
                                conv.setDisplayName(noti.getDisplayName());
                            } else {
                                conv.setDisplayNumber(displayNumber);
                                conv.setDisplayName(displayNumber);
                            }
                        }
                    }
                    // Conversations with the service's own number are shown as system messages
                    if (!TextUtils.isEmpty(conv.getDisplayNumber())) {
                        if (conv.getDisplayNumber().toLowerCase().contains("15550100000")) {
                            conv.setDisplayName("Lordedex");
                            conv.setSystemMessage(true);
                        }
                    }

                    // A private conversation jid is split on "/". The first part becomes the
                    // display number, and the third part names another stored conversation whose
                    // display name is borrowed; the number is the fallback. For "a/b/c" the number
                    // is "a" and "c" is looked up.
                    if (LordedexMeEngineUtils.isPrivateConversation(conv.getConversationJid())) {
                        String[] jidParts = conv.getConversationJid().split("/");
                        String number = jidParts[0];
                        conv.setDisplayNumber(number);
                        LordedexMeConversation conver = getStorageService().getConversationItemByChat(jidParts[2]);
                        if (conver != null) {
                            conv.setDisplayName(conver.getDisplayName());
                        } else {
                            conv.setDisplayName(number);
                        }
                    }
                    // The chat screen is marked current in the screen service before its
                    // conversation is set.
                    getScreenService().setCurrentScreen(ScreenChat.class.getCanonicalName());
                    getMessagingService().setCurrChat(conv);

                }
            }
            // Runs for any intent with extras, whether or not a jid was found.
            AlertDialogUtils.dismissCurrentDialog();
        } else {
            LordedexMeLog.i(TAG, "!!!!!Chat without intent");
        }
    }

    public void setIsContaactOpen(boolean isOpen) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == 0) {
            Engine.getInstance().getSoundService().initClosePanelSound(R.raw.close_panel);
            Engine.getInstance().getSoundService().startClosePanelSound();
            return;
        }
        if (requestCode == LordedexMeConstants.MAP_RESULT_CODE) {
            Double latitude = result.getDoubleExtra(LordedexMeConstants.LOCATION_LATITUDE, 0.0);
            Double longtitude = result.getDoubleExtra(LordedexMeConstants.LOCATION_LONGTITUDE, 0.0);
            mScreenChat.sendMessageFromChatScreen(ScreenChat.LOCATION_MESSAGE, null, "", 0, "", "", latitude, longtitude);
        } else if (requestCode == LordedexMeConstants.IMAGE_EDIT_RESULT_CODE) {
            mScreenChat.setStateGalleryFragment(false);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setInstance(this);

        initChatDataFromIntent(getIntent());
        LordedexMeLog.i(TAG, "onCreate!!!!!");
        setContentView(R.layout.connectivity_activity);
        // The separate toolbar shadow view is hidden on Lollipop and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View shadowView = findViewById(R.id.toolbar_shadow);
            if (shadowView != null) {
                shadowView.setVisibility(View.GONE);
            }
        }
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        menu4Chat = (LinearLayout) findViewById(R.id.menu_4_chat);

        // The clickable toolbar area runs the info lookup off the main thread.
        View v = findViewById(R.id.for_click_layout);

        if (v != null) {
            v.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    contactInfoViewClickAsycTask(mScreenChat);
                }
            });
        }

        mTitle = (TextView) findViewById(R.id.title);
        mSubTitle = (TextSwitcher) findViewById(R.id.status);
        incrementingBoxView = (ImageView) findViewById(R.id.incrementingBoxView);
        initSubtitle();
        setSupportActionBar(toolbar);

        // The action bar's own title and subtitle are cleared because mTitle and mSubTitle display
        // them instead.
        getSupportActionBar().setTitle(null);
        getSupportActionBar().setSubtitle(null);
        getSupportActionBar().setShowHideAnimationEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        mScreenChat = (ScreenChat) Fragment.instantiate(this, ScreenChat.class.getName());
        // setListener hands back the fragment's key listener, which processKeyDown consults.
        mActivityKeyEventListener = mScreenChat.setListener(new ChatScreenListener() {

            @Override
            public void setTitle(String title) {
                // A null or empty title hides the title view rather than showing blank text.
                if (title != null && !title.isEmpty()) {
                    mTitle.setText(title);
                    mTitle.setVisibility(View.VISIBLE);
                } else {
                    mTitle.setVisibility(View.GONE);
                }
            }

            @Override
            public View getMenu4Chat() {
                return menu4Chat;
            }

            @Override
            public void setOnlineStatus(final ScreenChat.OnlineStatusEnum state, final Object arg) {
                String text = null;
                int subtitle_color = 0;
                // The shown text is saved as the previous subtitle only while the previous state's
                // ordinal is below TYPING, so TYPING and later states never become what PREV
                // restores.
                if (mOnlineStatusState != null) {
                    if (mOnlineStatusState.ordinal() < ScreenChat.OnlineStatusEnum.TYPING.ordinal()) {
                        mPrevSubTitle = getTextSwitcherText(mSubTitle);
                    }
                }
                switch (state) {
                    case ONLINE:
                        text = getString(R.string.online);
                        subtitle_color = appMainColor;
                        incrementalHorizontalLoading(0);
                        break;
                    case LAST_VISIT:

                        Calendar time = new GregorianCalendar();
                        // arg is seconds before now; for example 90 places the last visit 90000 ms
                        // before the current time.
                        time.setTime(new Date(System.currentTimeMillis() - ((Long) arg) * 1000));
                        text = DateTimeUtils.getFriendlyOnlineDateString(time, false);
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                    case TYPING:
                        text = getResources().getString(R.string.subtitle_typing);
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(1);
                        break;
                    case PREV:
                        text = mPrevSubTitle;
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                    case GROUP:
                        text = (String) arg;
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                    case PERSONAL:
                        text = getResources().getString(R.string.tap_for_profile);
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                    // FOLLOWERS_COUNT is the one case that leaves the typing indicator as it was.
                    case FOLLOWERS_COUNT:
                        text = (String) arg;
                        subtitle_color = grayColor;
                        break;
                    // SYSTEM_MESSAGE leaves the text null, so the subtitle is hidden below;
                    // KICKED_OR_LEAVED_USER and the default case do the same.
                    case SYSTEM_MESSAGE:
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                    case TAB_FOR_INFO:
                        // Records when "tap for info" appeared, so the next change can keep it
                        // visible for a minimum time.
                        setLastOnlineStatusReqTime(System.currentTimeMillis());
                        text = getString(R.string.tab_for_info_contact);
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                    case KICKED_OR_LEAVED_USER:
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                    default:
                        subtitle_color = grayColor;
                        incrementalHorizontalLoading(0);
                        break;
                }
                // Null text is not skipped here while mLastSubTitle is null, so the first null
                // still hides the subtitle.
                if (mLastSubTitle != null && mLastSubTitle.equals(text)) {
                    return;
                }
                mLastSubTitle = text;
                boolean should_animate = false;
                long requestDuration = 0;
                // The delay counts from when TAB_FOR_INFO was shown; if it appeared 300 ms ago,
                // the in-animation starts 500 ms late.
                if (mOnlineStatusState == ScreenChat.OnlineStatusEnum.TAB_FOR_INFO) {
                    requestDuration = getMinAnimationStartOffsetDuration(getLastOnlineStatusReqTime());
                    should_animate = true;
                }
                if (text != null && !text.isEmpty()) {
                    if (should_animate) {
                        mSubTitle.clearAnimation();
                        mSubTitle.getInAnimation().setStartOffset(requestDuration);
                        // start_color always ends up as the previous update's color.
                        int start_color = lastSubTitleColor == subtitle_color ? subtitle_color : lastSubTitleColor;
                        final int end_color = subtitle_color;
                        // The listener paints both views in the start color when the fade begins
                        // and the end color when it ends, then removes itself so later fades are
                        // unaffected.
                        mSubTitle.getOutAnimation().setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation arg0) {
                                subtitle_in_tv.setTextColor(start_color);
                                subtitle_out_tv.setTextColor(start_color);
                            }

                            @Override
                            public void onAnimationRepeat(Animation arg0) {
                            }

                            @Override
                            public void onAnimationEnd(Animation arg0) {
                                mSubTitle.getOutAnimation().setAnimationListener(null);
                                subtitle_in_tv.setTextColor(end_color);
                                subtitle_out_tv.setTextColor(end_color);
                            }
                        });
                        mSubTitle.setText(text);
                    } else {
                        // Without animation the text is swapped in place and recolored at once.
                        mSubTitle.setCurrentText(text);
                        subtitle_in_tv.setTextColor(subtitle_color);
                        subtitle_out_tv.setTextColor(subtitle_color);
                    }
                    mSubTitle.setVisibility(View.VISIBLE);
                } else {
                    mSubTitle.setVisibility(View.GONE);
                }

                // In a private conversation the subtitle is hidden whatever the state.
                if (getMessagingService().getCurrChat() != null && LordedexMeEngineUtils.getConversationType(getMessagingService().getCurrChat().getConversationJid()) == LordedexMeEngineUtils.ConversationType.PRIVATE_CONVERSATION) {
                    mSubTitle.setVisibility(View.GONE);
                }
                LordedexMeLog.d(TAG, "_requestDuration_ = " + requestDuration + " text = " + text + " subtitle_color = " + subtitle_color);
                // State and color are stored last so the next call compares against this one.
                mOnlineStatusState = state;
                lastSubTitleColor = subtitle_color;
            }
        });
        // The fragment goes into main_layout_general under TAG; commit schedules the transaction
        // rather than running it immediately.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_layout_general, mScreenChat, TAG).commit();
    }

    /**
     * Returns "" when the switcher, its current view or its text is missing.
     */
    private String getTextSwitcherText(TextSwitcher txtSwitcher){
        String text = "";
        if(txtSwitcher != null && txtSwitcher.getCurrentView() != null){
            View v = txtSwitcher.getCurrentView();
            TextView txtView = (TextView)v;
            if(txtView != null){
                CharSequence s = txtView.getText();
                if(s != null){
                    text = s.toString();
                }
            }
        }
        return text;
    }

    // Remaining delay (up to 800 ms) since the last status request before the subtitle animation starts
    private long getMinAnimationStartOffsetDuration(Long lastReqTime) {
        long requestDuration = 800L;
        // For example, a request 300 ms ago gives 500, one 1000 ms ago gives 0, a null time gives
        // 800, and a timestamp at or after now gives 800.
        if (lastReqTime != null) {
            long nowTime = System.currentTimeMillis();
            requestDuration = nowTime - lastReqTime;
            if (requestDuration <= 0) {
                return 800L;
            } else if (requestDuration >= 800L)
                return 0l;
            requestDuration = 800L - requestDuration;
        }
        return requestDuration;
    }

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getMessagingService().setShowNotification(false);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (getChatFragment() != null) {
            getChatFragment().onWindowFocusChanged(hasFocus);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getMessagingService().setShowNotification(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        setInstance(null);
    }

    @Override
    public ScreenChat getChatFragment() {
        return mScreenChat;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Status 1 shows the image and starts the frames; 0 or any other value stops and hides it. The
     * image's drawable must be an AnimationDrawable for the cast.
     */
    public void incrementalHorizontalLoading(int status) {
        AnimationDrawable frameAnimation = (AnimationDrawable) incrementingBoxView.getDrawable();
        switch (status) {
            case 0:
                frameAnimation.stop();
                incrementingBoxView.setVisibility(View.GONE);
                break;

            case 1:
                incrementingBoxView.setVisibility(View.VISIBLE);
                frameAnimation.start();
                break;

            default:
                incrementingBoxView.setVisibility(View.GONE);
                frameAnimation.stop();
        }
    }

    /**
     * Runs on a new thread and stops early for a missing conversation, system messages, a null
     * jid, the system conversation name or private followers.
     */
    private void contactInfoViewClickAsycTask(final ScreenChat mScreenChat) {
        new Thread(new Runnable() {
            public void run() {
                if (mScreenChat.getLordedexMeConversation() == null) {
                    return;
                }
                if (mScreenChat.getLordedexMeConversation().isSystemMessage()) {
                    return;
                }
                if (mScreenChat.getLordedexMeConversation().getConversationJid() == null) {
                    return;
                }
                if (mScreenChat.getLordedexMeConversation().getConversationJid().equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME)) {
                    return;
                }
                if (mScreenChat.isChannel()) {
                    // A channel flagged "1" as deleted shows a toast and closes the chat, on the
                    // UI thread.
                    if (mScreenChat.getChannelDeleted().equals("1")) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getInstance(), R.string.deleted_channel_text, Toast.LENGTH_SHORT).show();
                                finish();
                            }
                        });
                        return;
                    }
                    // Channel info opens with FLAG_ACTIVITY_CLEAR_TOP, carrying the channel jid.
                    Intent intent = new Intent(ConversationActivity.this, PublicChannelInfoScreen.class);
                    intent.putExtra("com.zalrebex.lordedex.CHANNEL_INFO_ROOM_NAME", mScreenChat.getJid());
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                } else if (mScreenChat.isPrivateFollower()) {
                    return;
                } else {
                    // Groups open the member list, carrying the jid and the conversation itself.
                    if (mScreenChat.getLordedexMeConversation().isGroup()) {
                        Intent intent = new Intent(LordedexMeMainApplication.getContext(), GroupMembersActivity.class);
                        intent.putExtra("com.zalrebex.lordedex.CURRENT_CONVERSATION", mScreenChat.getLordedexMeConversation().getConversationJid());
                        intent.putExtra("com.zalrebex.lordedex.GET_GROUP_CHAT", mScreenChat.getLordedexMeConversation());
                        startActivity(intent);
                    } else {
                        // Single chats open nothing unless the fragment knows a contact ext id.
                        Long contactId = mScreenChat.getCurrentContactExtId();
                        if (contactId != null) {
                            String number;
                            // Private chats take the number from the private user name, others
                            // from the jid; both keep the leading plus so they compare with the
                            // user's own number.
                            if (mScreenChat.isPrivate()) {
                                number = LordedexMeEngineUtils.getNumberFromJidWithPlus(mScreenChat.getPrivateUserName());
                            } else {
                                number = LordedexMeEngineUtils.getNumberFromJidWithPlus(mScreenChat.getJid());
                            }
                            String myNumber = LordedexMeEngineUtils.getNumberFromJidWithPlus(LordedexMeEngineUtils.getCurrentRegisteredUserId());
                            Intent intent = new Intent(LordedexMeMainApplication.getContext(), BaseFragmentActivitySingle.class);
                            intent.putExtra("com.zalrebex.lordedex.selectedcontactextid", contactId);
                            intent.putExtra("com.zalrebex.lordedex.CURRENT_CONVERSATION", mScreenChat.getLordedexMeConversation().getConversationJid());
                            // Three outcomes: your own number opens the account screen, an ext id
                            // unknown to the contact service opens recent info, and a known
                            // contact opens contact info.
                            if (number.equals(myNumber)) {
                                getScreenService().showFragment(ScreenMyAccount.class);
                            } else if (getContactService().getContactByExtId(contactId) == null) {
                                if (!LordedexMeStringUtils.isNullOrEmpty(number)) {
                                    LordedexMeRecentGroup recentGroup = null;
                                    // The first recent group with an equal display number wins; if
                                    // none matches, a new one is created, dated now.
                                    for (LordedexMeRecentGroup group : getRecentService().getRecentGroupList(false)) {
                                        if (group.getDisplayNumber().equals(number)) {
                                            recentGroup = group;
                                            break;
                                        }
                                    }
                                    if (recentGroup == null) {
                                        recentGroup = new LordedexMeRecentGroup();
                                        recentGroup.setDisplayNumber(number);
                                        recentGroup.setDate(System.currentTimeMillis());
                                    }
                                    // The recent group goes into both the shared arguments and the
                                    // intent for the info fragment.
                                    MainLordedexMeActivity.getArguments().putSerializable(LordedexMeConstants.RECENT_GROUP, recentGroup);
                                    intent.putExtra(LordedexMeConstants.RECENT_GROUP, recentGroup);
                                    getScreenService().showFragment(ScreenRecentInfo.class, intent, ConversationActivity.this, false);
                                }
                            } else {
                                getScreenService().showFragment(ScreenInfoContact.class, intent, ConversationActivity.this, false);
                            }
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

}
