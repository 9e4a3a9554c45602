package com.zalrebex.lordedex.screens.sms;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.audio_player.AudioPlayerPresenter;
import com.zalrebex.lordedex.call.CallHelper;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.HomeActivity;
import com.zalrebex.lordedex.screens.MediaPlayer.MediaPlayerFragment;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.dataaccess.dao.GroupMembersDao;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeTimer;
import java.util.List;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Chat screen for single, group, private and channel conversations: loads messages, shows or hides
 * the send bar by channel role, and drives the voice-record button drag.
 */
public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener, ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {
    private final String TAG = ScreenChat.class.getCanonicalName();
    public View messageSendingLayout;
    Thread backgroundTasks = null;
    public EditText messageInput;
    private LordedexMeConversation lordedexMeConversation;
    private NumberValidationResult numberValidationResult;
    private LinearLayout headerLayout;
    private ProgressBar progressBar;
    private RelativeLayout callBackProgressLayout;
    private View mView;
    private RelativeLayout mainView;
    private MediaPlayerFragment mediaPlayerFragment;
    private String privateUserName;
    private String channelPid;
    private boolean searchiconvisibility = false;
    private boolean calliconvisibility = false;
    private boolean fileTransferVisible = true;
    private ConversationActivity.ChatScreenListener mChatScreenListener;
    private long showTypingTime = -1;
    private LordedexMeTimer typingTimer;
    private int keyBoardHeight;
    private boolean isSearchItemLoaded = true;
    public boolean isOwner = false;
    public boolean isFollower = false;
    boolean isPrivate;
    private boolean isPrivateFollower = false;
    private String innerLink = "";
    private RelativeLayout bottomViewContainer;

    /**
     * Constant names also serve as child fragment tags; the gallery fragment is looked up by
     * GALLERY.name().
     */
    public enum BottomFragmentsType {
        EMOTIONS, GALLERY, CAMERA, LOCATION, FILE_TRANSFER, VOICE_RECORD, KEYBOARD, HIDE_ALL
    }

    public enum OnlineStatusEnum {
        ONLINE, TAB_FOR_INFO, LAST_VISIT, GROUP, SYSTEM_MESSAGE, FOLLOWERS_COUNT, TYPING, PREV, PERSONAL, KICKED_OR_LEAVED_USER
    }

    enum NumberValidationResult {
        VALID, INVALID
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (backgroundTasks != null) {
            backgroundTasks.interrupt();
        }
        deInitBroadcastReceivers();
        EditText messageInput = this.messageInput;
        // A null input view saves an empty draft, so the draft is still written when the view was
        // never created.
        saveIncompleteText(lordedexMeConversation, messageInput != null ? messageInput.getText() : "");
        // The keyboard height is stored so the bottom panel can be sized on the next open.
        getConfigurationService().putInt(LordedexMeConstants.KEYBOARD_HEIGHT, keyBoardHeight, true);
        AudioPlayerPresenter.getInstance().removeView(mediaPlayerFragment);
        LordedexMeLog.d(TAG, "onDestroy");
    }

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

    @Override
    public void onDetach() {
        super.onDetach();
        // The timer is cancelled and cleared so no typing update fires after the fragment leaves
        // its activity.
        if (typingTimer != null) {
            typingTimer.cancel();
            typingTimer = null;
        }
        AlertDialogUtils.dismissCurrentDialog();
        LordedexMeLog.d(TAG, "onDetach");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setConfigs(newConfig, bottomViewContainer);
        // Without an extra tab open, the input method is restarted so the keyboard picks up the
        // new configuration.
        if (!isExtraTabShown()) {
            restartImm(messageInput);
        }
        if (isExtraTabShown()) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment fragment = fm.findFragmentByTag(BottomFragmentsType.GALLERY.name());
            // Detaching and attaching rebuilds the gallery's view, so it lays out again for the
            // new orientation.
            if (fragment != null) {
                ft.detach(fragment);
                ft.attach(fragment);
                ft.commit();
            }
        }
        initAnimation(false);
    }

    /**
     * Sizes the bottom panel container: the keyboard height in portrait, or a height taken from
     * the screen in landscape, and never less than 250dp.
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
            // The landscape height is the screen height divided by 1.6, e.g. 1080px gives 675.
            setKeyboardHeight((int) (value / 1.6));
            // One eighth is taken off with integer division, e.g. 675 - 84 = 591.
            height = (getKeyboardHeight() - getKeyboardHeight() / 8);
            messageInput.setMaxLines(5);
        }
        int viewHeight = LordedexMeUtils.dpToPx(250);
        // Whatever the orientation, the container is never shorter than 250dp.
        height = viewHeight > height ? viewHeight : height;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        view.setLayoutParams(param);
        view.requestLayout();
        view.invalidate();
    }

    private void sendMessagesSeen(LordedexMeConversation lordedexMeConversation) {
        if (lordedexMeConversation == null) {
            return;
        }
        // Channels never send seen receipts.
        if (lordedexMeConversation.isChannel())
            return;
        getMessagingService().sendMessagesSeen(lordedexMeConversation.getConversationJid(), true, false);
        LordedexMeLog.i(TAG, "sendMessagesSeen");
    }

    private void sendPendingLikes(LordedexMeConversation lordedexMeConversation) {
        if (lordedexMeConversation == null) {
            return;
        }
        // Pending likes are resent only for channels.
        if (lordedexMeConversation.isChannel())
            getMessagingService().startResendingPendingLikes();
    }

    /**
     * With no conversation given, a new single chat is built from the number and contact and
     * marked complete, so initChat will not try to rebuild it.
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

        // The typing state is reset so nothing from the previous chat carries over.
        showTypingTime = -1;
        setTypingState(-1);
        initChat();
        return true;
    }

    /**
     * Validates the number, finds or creates its conversation, and opens it; returns false if the
     * number is rejected or preSendNotifications fails.
     */
    public boolean initChatData(String number, LordedexMeContact contact) {
        LordedexMeConversation pc;

        LordedexMeLog.i(TAG, "!!!!!initChatData number=" + number);

        String newNumber = number;
        // checkNumber runs only when the number has not already been marked valid.
        if (numberValidationResult != NumberValidationResult.VALID) {
            newNumber = checkNumber(number);
        }

        if (newNumber == null) {
            // Even for a rejected number, preSendNotifications still runs before returning false.
            preSendNotifications();
            return false;
        }

        if (!preSendNotifications()) {
            return false;
        }

        // The lookup uses the number as given, while a new single chat is built from the checked
        // number.
        pc = getStorageService().getConversationItemByChat(number);
        if (pc == null) {
            pc = new LordedexMeConversation();
        }

        // A group conversation keeps its own data; only single chats are rebuilt from the number.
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


    public void callBack(String number) {
        // A blocked number gets the blocked-contact alert and no call-back.
        if(Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(number) != null) {
            CallHelper.blockedContactCallOrSendMessageAlert(getActivity(),number, null);

        } else {
            showCallBackProgress(callBackProgressLayout, mView, progressBar);
            // When the call-back cannot start, the progress overlay is removed again.
            if (!makeCallBack(number, callBackProgressLayout, mView)) {
                hideCallBackProgress();
            }
        }
    }

    protected void hideCallBackProgress() {
        callBackProgressLayout.setVisibility(View.GONE);
        // This re-enables the tabs and main view that the progress overlay disabled.
        HomeActivity.tabLayout.setEnabled(true);
        enableDisableView(mainView, true);
    }

    /**
     * Rebuilds the screen for the messaging service's current chat, then loads messages and
     * contact history on the shared executor.
     */
    public void initChat() {
        // Receivers are removed first, so calling this again does not register them twice.
        deInitBroadcastReceivers();
        // The private flag is cleared on every call and set again only for private conversations.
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

            if (LordedexMeEngineUtils.isPrivateConversation(chat.getConversationJid())) {
                chat.getConversationJid().split("/");
                privateUserName = LordedexMeEngineUtils.getE164NumberFromSid(chat.getConversationJid());
                channelPid = LordedexMeEngineUtils.getPidFromSid(chat.getConversationJid());

                LordedexMeConversation privateChat = getStorageService().getConversationItemByChat(channelPid);
                // In a private conversation the display number comes from the sid, and a non-empty
                // display name is taken from the channel conversation stored under the pid.
                chat.setDisplayNumber(privateUserName);

                if (privateChat != null) {
                    if (privateChat.getDisplayName() != null && !privateChat.getDisplayName().isEmpty()) {
                        chat.setDisplayName(privateChat.getDisplayName());
                    }
                }
                chat.setComplete(true);

                // The user is a private follower when the channel pid does not contain their
                // username; such users get no call icon.
                if (!channelPid.contains(getUsername())) {
                    isPrivateFollower = true;
                }


                isPrivate = true;
            }
            if (!chat.isComplete()) {
                // initChatData marks the conversation complete before it calls back into this
                // method, so this branch does not repeat for the same conversation.
                initChatData(chat.getDisplayNumber(), null);
                return;
            }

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

        // A new, empty chat hides the header and every action icon, then shows the contact picker
        // or goes back to the home screen.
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
                        // The home screen is asked to open the tab at position 3.
                        MainLordedexMeActivity.getArguments().putInt("com.zalrebex.lordedex.CURRENT_TAB_POSITION", 3);
                    }
                    ((Engine) Engine.getInstance()).getScreenService().showFragment(HomeActivity.class);
                } catch (Exception e) {
                    LordedexMeLog.e(TAG, e.getMessage());
                }
            }
        } else {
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
        // Any conversation that is not an info conversation counts as followed.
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
                // With no username, ownership cannot be checked and the owner flag is left
                // unchanged.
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
            GroupMembersDao groupMembersDao = new GroupMembersDao(getContext());
            // Group members are read from the database on the calling thread.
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
     * In a channel only the owner sees the send bar and file transfer; other users get every
     * bottom panel closed and a paid-channel check.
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

    public List<LordedexMeMessage> getConversation(String jid, int start, int count, long time) {
        List<LordedexMeMessage> lordedexMeMessageList;
        if (lordedexMeConversation.isChannel()) {
            // A cleared flag means one load anchored at a time, as for a search result; the flag
            // is set again so later pages use plain paging.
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

    private boolean animationCancelled = false;
    private float recBtnStartPos;
    private float recBtnMedian;
    private float cancelRange;
    private boolean recCanMove;
    private boolean recMoved;
    private ImageView sendVoicebutton;

    /**
     * Records where the mic button started, a 150dp cancel distance and half its width, then shows
     * the record view and enlarges the button.
     */
    private void recordViewsStartAnims(View v) {
        recCanMove = true;
        recBtnStartPos = v.getTranslationX();
        cancelRange = (float) LordedexMeUtils.dpToPx(150);
        // The width is halved with integer division before becoming a float, e.g. 101 gives 50.
        recBtnMedian = v.getMeasuredWidth() / 2;
        animationCancelled = false;

        showHideRecordView(true);
        scaleMicButton(sendVoicebutton, true);
    }

    /**
     * Keeps the mic button centred under the finger while it is dragged left; a drag of 150dp or
     * more cancels the recording.
     */
    private void recordViewsMovement(View v, MotionEvent event) {
        if (recCanMove == false) {
            return;
        }
        recMoved = true;

        // This is the finger's position, less half the button width, expressed as a translation.
        float x = (v.getTranslationX() - recBtnMedian + event.getX());

        // The button only moves left of its start, and shifts of 1px or less are ignored.
        if (x < recBtnStartPos && Math.abs(x) > 1) {
            v.setTranslationX(x);
        }

        // Dragged beyond the cancel range: cancel the voice recording
        if (Math.abs(recBtnStartPos - v.getTranslationX()) >= cancelRange) {
            animationCancelled = true;
            // Stopping clears recCanMove, so later move events after the cancel are ignored.
            recordViewsStopAnims(v);
            // A synthetic ACTION_UP key event is sent to the button to end the recording.
            v.onKeyDown(0, new KeyEvent(KeyEvent.ACTION_UP, 0));
            Engine.getInstance().getSoundService().initCancelVoiceMessageSound(R.raw.cancel_voice_message);
            Engine.getInstance().getSoundService().startCancelVoiceMessageSound();
        }
    }

    /**
     * Hides the record view straight away; the button shrinks after a 100ms slide back if it was
     * dragged, or at once if not.
     */
    private void recordViewsStopAnims(final View v1) {
        recCanMove = false;

        if (recMoved) {
            ObjectAnimator animation = UIUtils.translateXAnimation(v1, (float) v1.getTranslationX(), (float) recBtnStartPos, 100L);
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
}
