package com.zalrebex.lordedex.screens.sms;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.MainLordedexMeActivity;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.interfaces.BaseClickListeners;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.recent.ScreenRecentInfo;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.contact.Profile;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecentGroup;
import com.zalrebex.pinngleme.core.model.sms.GroupChatMember;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeGroup;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.signal.LordedexMeAVSession;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import java.util.List;

import shared.ui.actionscontentview.ActionsContentView;

public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener, ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {

    private final String TAG = ScreenChat.class.getCanonicalName();
    boolean enableContentView = true;
    private boolean calliconvisibility = false;
    private boolean fileTransferVisible = true;
    private boolean addcontactvisibility = false;
    private String currentChatBackground = "";
    FileTransfrFragment fileTransfrFragment = null;
    private ScreenTabSMS mHistoryListFragment = null;
    public EditText messageInput;
    private ImageView sendButton;
    private View mView;
    public View messageSendingLayout;
    private RelativeLayout bottomViewContainer;
    private ImageView backgroundImage;
    private RelativeLayout mainView;
    private ImageView sendVoicebutton;
    private ImageView extraTabButton;
    private LinearLayout fileTransverLayout;
    private LordedexMeConversation lordedexMeConversation;
    private ReplyEditEnum replyEditEnum = ReplyEditEnum.NONE;
    private boolean isEditOrReplyMode;
    private long showTypingTime = -1;
    private NumberValidationResult numberValidationResult;
    public boolean keyboardIsOpen = false;
    private int keyBoardHeight;
    public boolean isOwner = false;
    private String channelDeleted = "0";
    private ConversationActivity.ChatScreenListener mChatScreenListener;
    private boolean isPrivateFollower = false;

    enum NumberValidationResult {
        VALID, INVALID
    }

    private BG_TYPE currBgType = BG_TYPE.INITIAL_BG;

    public enum OnlineStatusEnum {
        ONLINE, TAB_FOR_INFO, LAST_VISIT, GROUP, SYSTEM_MESSAGE, FOLLOWERS_COUNT, TYPING, PREV, PERSONAL, KICKED_OR_LEAVED_USER
    }

    public enum ReplyEditEnum {
        REPLY_MODE(1), EDIT_MODE(2), NONE(3);
        int i;

        ReplyEditEnum(int i) {
            this.i = i;
        }
    }

    public enum BG_TYPE {
        INITIAL_BG, NO_BG, DEF_BG, CUSTOM_BG
    }

    public enum BottomFragmentsType {
        EMOTIONS,
        GALLERY,
        CAMERA,
        LOCATION,
        FILE_TRANSFER,
        VOICE_RECORD,
        KEYBOARD,
        HIDE_ALL;
    }

    private void enable() {
        sendButton.setEnabled(true);

    }

    /**
     * This toggles the soft input, so calling it while the keyboard is shown hides it.
     */
    public void openKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(mainView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns only whether the extra tab was open. Hiding the keyboard does not affect the result.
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
     * Returns null for a null or empty number and leaves numberValidationResult untouched, so an
     * earlier result still applies. Group ids pass through as is. Other numbers are normalized to
     * E.164 without the plus, and a failure marks them INVALID. The user's own number is valid but
     * does not turn on the call icon.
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
     * Returns true only for a VALID number. A null result (nothing checked yet) or INVALID shows
     * an alert and returns false. UI work is posted with runOnUiThread, so this may be called off
     * the UI thread.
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
                            // Private followers never get the call icon, even for a valid number.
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

    public boolean isInVideoCall() {
        LordedexMeLog.i(TAG, "isInVideo" + CallingFragmentActivity.chatScreenButtonsState);
        LordedexMeLog.e("CALL_LOG_ALEX", CallingFragmentActivity.chatScreenButtonsState + " isInVideoCall " + LordedexMeAVSession.getSize());
        return CallingFragmentActivity.chatScreenButtonsState;
    }

    /**
     * Touches on the content are ignored while it is closed. Closing also refreshes history and
     * hides open panels. Input controls are enabled only while the content is open.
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
        disable();
        if (messageType == -1) {
            sendSMStoGSM(LordedexMeEngineUtils.getNumberFromJid(message.getTo()), message.getMsg(), message.getMsgId());
        } else {
            switch (messageType) {
                case 0: {
                    // Edit is chosen only in edit mode. Reply mode, and the case where no mode is
                    // active, both go through sendMessage with the reply flag.
                    if (isEditOrReplyMode && replyEditEnum != ReplyEditEnum.REPLY_MODE) {
                        sendEditedMessage();
                    } else {
                        sendMessage(replyEditEnum == ReplyEditEnum.REPLY_MODE);
                    }
                    break;
                }
                case 1:
                    sendFile(message);
                    break;
                case 2:
                    sendAudioMessage(audioPath, audioDuration, audioInfo);
                    break;
                case 3:
                    sendSticker(stickerName);
                    break;
                case 4:
                    sendLocation(latitude, longitude);
                    break;
            }
        }
        enable();
        updateConversationList();
    }

    /**
     * When the list's first row is the current conversation, only that row is updated from the
     * store's last item. An empty list, or a different conversation on top, triggers a full
     * history refresh. A first row that is not a conversation also takes the single-row path.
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

    private void updateUI(final Bitmap defaultBackground, final String title) {
        if (getActivity() == null) {
            return;
        }
        if (defaultBackground != null) {
            backgroundImage.setImageBitmap(defaultBackground);
        }
        // The history list fragment is created once, and only when the content view is enabled. It
        // is attached only if its holder exists in the inflated layout.
        if (enableContentView && mHistoryListFragment == null) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            mHistoryListFragment = (ScreenTabSMS) Fragment.instantiate(this.getContext(), ScreenTabSMS.class.getName());
            mHistoryListFragment.setForWhichScreen(ScreenTabSMS.ForWhichScreen.SCREEN_CHAT, null);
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
                        // Clicking the conversation already open does nothing. Switching resets
                        // the typing indicator before the new chat and its background are loaded.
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
                    // commitAllowingStateLoss avoids an exception if this runs after the activity
                    // saved its state, at the cost of that transaction not being restored.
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
        // The title is set here only for existing non-group conversations. Groups get their title
        // in updateGroupChatUi.
        if (mChatScreenListener != null && lordedexMeConversation != null && !lordedexMeConversation.isNew() && (lordedexMeConversation == null || !lordedexMeConversation.isGroup())) {
            mChatScreenListener.setTitle(checkPersonalAndGetTitle(title));
        }
        showAdContactIcon(addcontactvisibility);
        if (!lordedexMeConversation.isPersonal()) {
            updateGroupChatUi(lordedexMeConversation);
        } else {
            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.PERSONAL, -1);
        }
        initBroadcastReceiveres();
        processKeyDown();
    }

    /**
     * For the personal chat, the title is "you" when the profile's number matches this
     * conversation. Otherwise it is the profile name plus the "(you)" suffix. Without a profile,
     * the given title is kept.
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
     * The stored keyboard height is floored at 150dp. For example, at density 2 a stored 200px
     * becomes 300px.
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
     * The listener method was renamed at API 16, and older releases only have
     * removeGlobalOnLayoutListener. Removing the listener also clears keyboardIsOpen, since no
     * further layout changes will update it.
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
     * Replaces the layout params with LinearLayout ones, so the container's parent must be a
     * LinearLayout.
     */
    private void setBottomViewContainerHeight(int height) {
        bottomViewContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        bottomViewContainer.requestLayout();
        bottomViewContainer.invalidate();
        bottomViewContainer.refreshDrawableState();
    }

    /**
     * Looks up the recent entry by number with plus. If none exists, a new entry stamped with the
     * current time is built. The entry is passed both through the shared activity arguments and
     * the intent.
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
     * Checks run in priority order, each returning early. The system conversation and system
     * messages get no input or icons. In channels, only the owner sees input and file transfer.
     * One-to-one chats just show input. Everything after this applies to groups only.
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
            // A group's own name wins over the conversation display name.
            if (lordedexMeGroup.getFiledName() != null) {
                mChatScreenListener.setTitle(lordedexMeGroup.getFiledName());
            } else {
                mChatScreenListener.setTitle(lordedexMeConversation.getDisplayName());
            }
            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.GROUP, (lordedexMeGroup.getActualMembers().size()) + " " + getString(R.string.members_lowercase_text));
        }
        // Relies on GroupChatMember equality. File transfer is shown only when the current user is
        // listed as GROUP_OWNER, while the input row stays visible for every group member.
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
     * Syncs this screen's conversation with the messaging service's current chat, then picks a
     * background. A null, empty or default path means the default bitmap; a path starting with
     * "def" means a plain color; anything else is a custom image file.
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
        // Reload on a worker only when the type changed from one already applied, or when a custom
        // path differs from the last one applied. On the first call (INITIAL_BG), default and
        // plain backgrounds are set directly below.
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
        // Remember what was applied, so the next call can tell whether anything changed.
        currentChatBackground = lordedexMeConversation.getBackgroundPath();
        currBgType = type;
    }

}
