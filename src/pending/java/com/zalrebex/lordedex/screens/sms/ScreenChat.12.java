package com.zalrebex.lordedex.screens.sms;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.LordedexMeMainApplication;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.screens.sms.new_smile.helpers.SmileHelper;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeNumber;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeFileUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import shared.ui.actionscontentview.ActionsContentView;

public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener,
        ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener {

    private LordedexMeConversation lordedexMeConversation;

    private final String TAG = ScreenChat.class.getCanonicalName();

    private ImageView backgroundImage;
    private boolean addcontactvisibility = false;
    private List<LordedexMeMessage> searchedMessages = new ArrayList<>();

    private void initMusicPlayer(LordedexMeConversation lordedexMeConversation) {
    }

    public void setAdapterItems(List<LordedexMeMessage> searchedMessages) {
        this.searchedMessages = searchedMessages;
    }

    public enum BottomFragmentsType {
        EMOTIONS, GALLERY, CAMERA, LOCATION, FILE_TRANSFER, VOICE_RECORD, KEYBOARD, HIDE_ALL
    }

    public enum ReplyEditEnum {
        /**
         * Each mode carries a fixed number: reply 1, edit 2, none 3.
         */
        REPLY_MODE(1), EDIT_MODE(2), NONE(3);

        int value;

        ReplyEditEnum(int valNumber) {
            value = valNumber;
        }
    }

    public enum BottomViewAnimateState {SHOW, HIDE, DO_NOTHING, OPEN_KEYBOARD}

    public enum OnlineStatusEnum {ONLINE, TAB_FOR_INFO, LAST_VISIT, GROUP, SYSTEM_MESSAGE, FOLLOWERS_COUNT, TYPING, PREV, PERSONAL, KICKED_OR_LEAVED_USER}

    enum Action{OPEN_KEYBOARD, OPEN_EMOTIONS, CLOSE}

    private int amsgInt = 1000;

    private boolean isPrivateFollower = false;
    boolean isPrivate;
    int unreadMessageCount;

    private TextView recordTimeText;
    /**
     * Sorts in place, oldest first. A message with a null time compares equal to any other.
     * Because Collections.sort is stable, such pairs keep their incoming order. A null list is
     * ignored.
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

    private void addLikesAndDislikes(LordedexMeMessage message) {
        // Info messages keep their counters. All other messages are reset to "0" likes, dislikes
        // and thumb state.
        if (message.isInfoMessage()) {
            return;
        }
        message.setLikes("0");
        message.setDislikes("0");
        message.setTumbState("0");
    }

    public void setCurrentConversation(LordedexMeConversation conversation) {
        // Two nulls count as the same conversation, so no change is raised. Otherwise equality is
        // decided by the conversation's own equals.
        boolean isEqual = (lordedexMeConversation == null && conversation == null) || (lordedexMeConversation != null && conversation != null && lordedexMeConversation.equals(conversation));
        if (!isEqual) {
            // This must run before the field is reassigned, because it needs the outgoing
            // conversation to save its draft.
            onConversationChange(lordedexMeConversation, conversation);
        }
        lordedexMeConversation = conversation;
    }

    public void onConversationChange(LordedexMeConversation oldConversation, LordedexMeConversation newConversation) {
        LordedexMeLog.d(TAG, "__setIncompleteText__  onConversationChange()");
        // The draft is saved from the input before the new conversation's text replaces it.
        // Reversing these steps would store the new text under the old conversation.
        saveIncompleteText(oldConversation, messageInput != null ? messageInput.getText() : "");
        if (messageInput != null) {
            String text = getUnsendedText(newConversation);
            SpannableStringBuilder emoji = new SpannableStringBuilder();
            // If the text parses as containing emoji, the spanned result is shown. Otherwise the
            // raw text is passed straight to the smile helper.
            if (ChatUtils.parseEmojisResult(text, emoji, getResources())) {
                LordedexMeUtils.highlightText(messageInput, emoji, null, TextView.BufferType.SPANNABLE);
                SmileHelper.addedSmile(messageInput, messageInput.getText());
            } else {
                SmileHelper.addedSmile(messageInput, text);
            }
        }
        sendMessagesSeen(newConversation);
    }

    public EditText messageInput;

    public void saveIncompleteText(final LordedexMeConversation _lordedexMeConversation, final CharSequence _incompleteText) {
        // The write runs on the main executor. It is skipped when the conversation is null or has
        // an empty jid, and when the stored draft already equals the text. In those cases there is
        // no storage update and no chat update broadcast.
        Runnable saveTextTask = new Runnable() {
            @Override
            public void run() {
                if (_lordedexMeConversation != null && !TextUtils.isEmpty(_lordedexMeConversation.getConversationJid())) {
                    // A null draft is stored as an empty string.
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

    public String getUnsendedText(LordedexMeConversation lordedexMeConversation) {
        String text = "";
        // A null conversation or an empty jid yields an empty string.
        if (lordedexMeConversation != null && !TextUtils.isEmpty(lordedexMeConversation.getConversationJid())) {
            // Channels never restore a draft.
            if(lordedexMeConversation.isChannel()) {
                return "";
            }
            text = lordedexMeConversation.getIncompleteText() != null ? lordedexMeConversation.getIncompleteText() : "";
            LordedexMeLog.d(TAG, "__setIncompleteText__  GET  jid = " + lordedexMeConversation.getConversationJid() + " setIncompleteText = " + text);
        }
        return text;
    }

    /**
     * Returns the screen height minus the app's usable height in pixels. For example, a real
     * height of 1920 and a usable height of 1794 gives 126. Below API 18 it always returns 0.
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

    public boolean isChannel() {
        return lordedexMeConversation.isChannel();
    }

    public boolean isPrivate() {
        return isPrivate;
    }

    public boolean isPrivateFollower() {
        return isPrivateFollower;
    }

    private String privateUserName;

    public String getPrivateUserName() {
        return privateUserName;
    }

    SwipeRefreshConversationFragment swipeRefreshConversationFragment;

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

    private Handler currentHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };

    @Override
    public void onContentStateInAction(ActionsContentView view, boolean inAction) {
    }

    @Override
    public void onContentStateScrolling(ActionsContentView view, float topOffset, float openPercent) {
    }

    /**
     * Each tick sends the current amsgInt to the conversation's jid and then increments it, so
     * successive packets carry increasing values. Once the input view is null, the timer is
     * stopped instead.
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

    private class GetMessagesRunnable implements Runnable {
        @Override
        public void run() {
            // The unread count is read before the chat is marked read below, because marking it
            // read would lose the count.
            unreadMessageCount = Engine.getInstance().getStorageService().getUnreadMessagesCount(lordedexMeConversation.getConversationJid());

            // While in a video call the chat is left unread and the badge and notification are not
            // touched.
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
     * Resolves the name shown for the conversation off the UI thread, then posts the UI update to
     * the main looper. Any exception is logged and the update is dropped.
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
                // The conversation's attached contact wins. Otherwise the contact is looked up by
                // display number.
                if (lordedexMeConversation.getLordedexMeContact() != null) {
                    lordedexMeContact = lordedexMeConversation.getLordedexMeContact();
                } else {
                    lordedexMeContact = getContactService().getContactByNumber(lordedexMeConversation.getDisplayNumber());
                }
                // A contact's name is used only for one-to-one chats that are not private-follower
                // chats.
                if (lordedexMeContact != null && !isPrivateFollower && !isChannel() && !lordedexMeConversation.isGroup()) {
                    displayname = lordedexMeContact.getName();
                    lordedexMeConversation.setContactExtId(lordedexMeContact.getExtId());
                } else if (!isChannel() && !lordedexMeConversation.isGroup()) {
                    if (isPrivate && isPrivateFollower) {
                        displayname = lordedexMeConversation.getDisplayName();
                    } else if (isPrivate) {
                        // Private chats resolve the profile from the display number. The
                        // non-private branch below uses the display name as the number.
                        String phoneNumber = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeConversation.getDisplayNumber(), LordedexMeEngineUtils.getZipCode(), false);
                        displayname = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(phoneNumber), lordedexMeConversation.getDisplayNumber());
                        if (phoneNumber != null) {
                            LordedexMeNumber lordedexMeNumber = Engine.getInstance().getStorageService().getNumber(phoneNumber);
                            // The number is checked when storage has no record of it or the record
                            // does not mark it as a registered app user.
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

                // The add-contact prompt needs no known contact, a one-to-one chat, and a
                // conversation that is neither new, system nor private.
                addcontactvisibility = lordedexMeContact == null && !lordedexMeConversation.isGroup() && !lordedexMeConversation.isNew() && !lordedexMeConversation.isSystemMessage() && !isPrivate();

                if (context == null)
                    return;

                if (addcontactvisibility) {
                    // When the prompt applies, the profile is also requested from the server.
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
     * Builds a two-layer fade for the chat background. INITIAL_BG and NO_BG load no bitmap and
     * take the same path as a failed load.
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
            // With no bitmap, the view fades from its current drawable to the plain background
            // colour. If the view has no drawable, it fades from that colour to itself.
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
            // The drawable is applied after 500 ms and fades over 200 ms. The view is checked
            // again when the task runs.
            currentHandler.postDelayed(() -> {
                if (backgroundImage != null) {
                    backgroundImage.setImageDrawable(td);
                    td.startTransition(200);
                }

            }, 500);
        }
    }

    public enum BG_TYPE {
        INITIAL_BG, NO_BG, DEF_BG, CUSTOM_BG
    }

    private long startTime = 0;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;

    /**
     * Shows elapsed time as mm:ss, where elapsed time is timeSwapBuff plus the time since
     * startTime. Hours are dropped. For example, 3,725,000 ms is 62 min 5 s and shows "02:05".
     */
    class MyTimerTask extends TimerTask {
        public void run() {
            timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
            updatedTime = timeSwapBuff + timeInMilliseconds;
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
                // The timer thread cannot touch views, so the label is set on the UI thread.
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

    enum NumberValidationResult {
        VALID, INVALID
    }
}
