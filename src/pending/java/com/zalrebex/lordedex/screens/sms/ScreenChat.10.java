package com.zalrebex.lordedex.screens.sms;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentActivity;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.items.SmileGetterItem;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.ConversationActivity;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.lordedex.utils.ChatUtils;
import com.zalrebex.lordedex.utils.LordedexMeUtils;
import com.zalrebex.lordedex.utils.UIUtils;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import me.lordedex.core_utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.InstantMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeProfileServiceImpl;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import com.zalrebex.pinngleme.core.utils.LordedexMeStringUtils;
import java.util.ArrayList;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * Chat screen of a single conversation.
 */
public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener, ConversationActivity.ActivityKeyEventListener, ChatGalleryFragment.ChatGalleryCallback, UpdateChatListener  {
    private final String TAG = ScreenChat.class.getCanonicalName();
    public EditText messageInput;
    private RelativeLayout editMessageContainer;
    private TextView editOrReplyMessageTitle;
    private TextView replyMessageText;
    private boolean addcontactvisibility = false;
    private BroadcastReceiver groupReceiver = null;
    private ReplyEditEnum replyEditEnum = ReplyEditEnum.NONE;
    private boolean isEditOrReplyMode;
    private LordedexMeMessage editedMsg;
    private long lastTypingTime = -1;
    private LordedexMeConversation lordedexMeConversation;
    private ImageView sendButton;
    SwipeRefreshConversationFragment swipeRefreshConversationFragment;
    private ConversationActivity.ChatScreenListener mChatScreenListener;
    private FrameLayout groupCallProgressLayout;
    private ImageView incrementingBoxView;
    private RelativeLayout animationBox;
    private boolean isPrivateFollower = false;
    private String replyMsgId = "";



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
        KICKED_OR_LEAVED_USER
    }

    /**
     * The int values 1 to 3 are kept in i alongside each mode.
     */
    public enum ReplyEditEnum {
        REPLY_MODE(1),
        EDIT_MODE(2),
        NONE(3);

        int i;

        ReplyEditEnum(int value) {
            i = value;
        }
    }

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

    private void updateRecentAfterFinishConfCall(String sessionId) {
        LordedexMeRecent recent = getStorageService().getRecentItemBySessionId(sessionId);

        if (recent != null) {
            recent.setConfCallEndStatus(true);
            getStorageService().updateRecent(recent);
        }
        // The progress layout is hidden only when group calls are enabled.
        if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
            groupCallProgressLayout.setVisibility(View.GONE);
        }
        // After the call ends, joining the video conference is switched off.
        getMessagingService().isCanJoinVideoConference().setCanJoinConferenceCall(false);
    }

    private void updateContactName(String contactName) {
        // Private followers keep their title as it is and are never looked up in contacts.
        if(isPrivateFollower) {
            return;
        }
        if(contactName == null || contactName.isEmpty()) {
            return;
        }
        LordedexMeContact contact = Engine.getInstance().getContactService().getContactByNumber(contactName);
        // The add-contact icon is shown only when the number is not a saved contact.
        addcontactvisibility = (contact != null);
        showAdContactIcon(!addcontactvisibility);
        if (contact != null) {
            lordedexMeConversation.setDisplayName(contact.getName());
            lordedexMeConversation.setContactExtId(contact.getExtId());
            // Group and channel titles are not replaced by a contact name.
            if (!lordedexMeConversation.isGroup() && !lordedexMeConversation.isChannel()) {
                if(mChatScreenListener != null) {
                    mChatScreenListener.setTitle(contact.getName());
                }
            }
        } else {
            if(mChatScreenListener == null) {
                return;
            }
            // Unknown numbers get their title from the user profile found by the E.164 number
            // without '+'. If no profile name is found, the display name is used.
            String num = LordedexMeEngineUtils.getE164WithoutPlus(lordedexMeConversation.getDisplayName(), LordedexMeEngineUtils.getZipCode(), false);
            String name = LordedexMeProfileServiceImpl.setNameByProfile(Engine.getInstance().getLordedexMeProfileService().getUserProfile(num), lordedexMeConversation.getDisplayName());
            mChatScreenListener.setTitle(checkPersonalAndGetTitle(name));
        }

    }

    private void unregisterReceiver(FragmentActivity activity, BroadcastReceiver receiver) {
        if (activity == null || receiver == null) {
            return;
        }
        // Android throws IllegalArgumentException when a receiver is not registered, so
        // unregistering twice or before registering is ignored.
        try {
            activity.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
        }
    }

    private void deInitBroadcastReceivers() {
        FragmentActivity activity = getActivity();
        // Without an attached activity nothing is removed, not even the listeners that do not need
        // the activity.
        if (activity == null) {
            return;
        }
        UpdateChatService.INSTANCE.removeListener(this);
        unregisterReceiver(activity, groupReceiver);
        NotificationCenter.INSTANCE.removeObserver(this);
        NotificationCenter.INSTANCE.removeObserver(this, NotificationCenter.NotificationType.UPDATE_CHAT_MESSAGES);
    }

    private void setOnlineState(InstantMessage msg) {
        // System-message conversations never show an online state.
        if (lordedexMeConversation.isSystemMessage()) {
            return ;
        }
        // Channels show the follower count instead of presence. Without a listener, control falls
        // through to the checks below, which also need a listener and do nothing.
        if (lordedexMeConversation.isChannel()) {
            if (mChatScreenListener != null) {
                mChatScreenListener.setOnlineStatus(OnlineStatusEnum.FOLLOWERS_COUNT, getString(R.string.followers_count_text, "" + lordedexMeConversation.getLordedexMeGroup().getChanelFollowersCount()));
                return ;
            }
        }
        // Status 1 is online, 0 shows the last activity time, and 2 shows the tap-for-info hint;
        // any other value leaves the status as it is.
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
     * 1 shows typing; 0 and any other value restore the previous status.
     */
    private void setTypingState(final int state) {
        Activity activity = getActivity();
        if (activity != null) {
            // The status is posted to the UI thread; if the fragment is detached there is no
            // activity and the update is dropped.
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
     * 0 stops the animation but leaves the views visible, 1 shows the views and starts it, and any
     * other value hides them and stops it.
     */
    public void incrementalHorizontalLoading(int state) {
        // The image drawable must be an AnimationDrawable, or this cast throws ClassCastException.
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

    private void messageSent(Intent intent) {
        String jid = intent.getStringExtra("jid");
        String msgId = intent.getStringExtra("msgId");
        // Broadcasts for other conversations are ignored; jid must match the open conversation.
        if (jid != null
                && lordedexMeConversation != null
                && lordedexMeConversation.getConversationJid() != null
                && lordedexMeConversation.getConversationJid().equals(jid)) {
            final LordedexMeMessage msg = getStorageService().getMessageById(msgId);

            if (msg != null) {
                // Channel messages get their likes and dislikes filled in before they are turned
                // into chat items.
                if (lordedexMeConversation.isChannel()) {
                    addLikesAndDislikes(msg);
                }
                swipeRefreshConversationFragment.convertToChatMessages(new ArrayList<LordedexMeMessage>() {{
                    add(msg);
                }});
            }
        }
    }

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

        // The dialog offers send, invite and cancel, handled in that order by the positive,
        // neutral and negative listeners.
        AlertDialogUtils.showAlertWithMessage(getActivity(), R.string.titel_not_pinngleme_number, R.string.send_GSM_message, R.string.send, R.string.invite_btn, R.string.cancel,
                positiveClick, mutralClick, negativeClick, true);
    }

    private void sendMessageGSM(final String to, final String message, final String from) {
        new AsyncTask<String, String, ServiceResult<String>>() {

            protected void onPreExecute() {
                super.onPreExecute();
                // The send button stays disabled until the request finishes; onPostExecute
                // re-enables it on every result path.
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
                    // Only a body of "OK" counts as delivered; any other body is shown as an
                    // error.
                    if (result.getBody().equals("OK")) {
                        sendBroadcast(new Intent("com.zalrebex.lordedex.XMPP_MESSAGE_IS_DELIVERED"));
                    } else {
                        showInfoMessage(R.string.error_message);
                    }
                } else {
                    // With no body, the server's message decides whether this is a credit problem
                    // or a general error.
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

    private void sendEditedMessage() {
        if (!preSendNotifications())
            return;
        // -1 is the starting value of lastTypingTime; resetting it returns typing tracking to that
        // state after a send.
        lastTypingTime = -1;
        String msg = "";
        if (messageInput.getText() != null) {
            msg = messageInput.getText().toString();
        }
        if (msg.trim().length() == 0) {
            return;
        }
        LordedexMeLog.i(TAG, "!!!!! sendMessage XMPP_MESSAGES_SAVED");
        // Submitting the unchanged text only leaves edit mode and clears the input; nothing is
        // stored or sent.
        if (msg.equals(editedMsg.getMsg())) {
            setEditOrReplyMode(ReplyEditEnum.NONE, null);
            messageInput.setText("");
            messageInput.setTag("");
            return;
        }
        // The original message is changed in storage first; a separate edit message (type 22) then
        // carries the new text to the other side.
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
        // The edit message points back to the original through rel, so receivers know which
        // message to replace.
        editMsg.setRel(editedMsg.getMsgId());
        // Each edit gets a new id built from the current time, e.g. "msgId1700000000000"; the
        // original id stays in rel.
        editMsg.setMsgId("msgId" + String.valueOf(System.currentTimeMillis()));
        // Time, conversation, likes, dislikes and thumb state are copied from the original, so the
        // edit keeps its place and counters.
        editMsg.setTime(editedMsg.getTime());
        editMsg.setConvId(editedMsg.getConvId());
        editMsg.setLikes(editedMsg.getLikes());
        editMsg.setDislikes(editedMsg.getDislikes());
        editMsg.setTumbState(editedMsg.getTumbState());
        // A conversation whose jid is the user's own name is personal; such edits are stored but
        // never sent as packets.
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
        // FORCE_UPDATE makes the chat redraw the edited message even though its id already exists.
        updateChat(messagesIntent);
    }

    private void sendMessage(boolean fromReply) {
        if (!preSendNotifications())
            return;
        // Edit or reply mode is left before reading the input. This does not clear replyMsgId, so
        // a reply send below still uses the id of the message being answered.
        if (isEditOrReplyMode) {
            setEditOrReplyMode(ReplyEditEnum.NONE, null);
        }
        lastTypingTime = -1;
        String msg = "";
        if (messageInput.getText() != null) {
            msg = messageInput.getText().toString();
        }
        // Whitespace-only input sends nothing and is left in the field.
        if (msg.trim().length() == 0) {
            return;
        }
        LordedexMeLog.i(TAG, "!!!!! sendMessage XMPP_MESSAGES_SAVED");

        if (fromReply) {
            // With fromReply, the packet carries replyMsgId, the id saved when reply mode was last
            // entered.
            getMessagingService().sendMessagePacket(replyMsgId, lordedexMeConversation.getConversationJid(), msg, lordedexMeConversation.isGroup());
        } else {
            getMessagingService().sendMessagePacket(lordedexMeConversation.getConversationJid(), msg, lordedexMeConversation.isGroup());
        }

        messageInput.setText("");
        messageInput.setTag("");
    }

    public void sendLocation(double latitude, double longitude) {
        // The conversation is refreshed from the messaging service first, so the location goes to
        // the chat that is current now.
        setCurrentConversation(getMessagingService().getCurrChat());
        if (!preSendNotifications())
            return;
        // Coordinates are joined with '*', e.g. 40.18 and 44.51 become "40.18*44.51".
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

    private void sendAudioMessage(String msg, int time, String time2) {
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
            // Both msg and msgInfo hold the duration as text, e.g. 15 becomes "15".
            audiofileMsg.setMsg(String.valueOf(time));
            audiofileMsg.setMsgInfo(String.valueOf(time));
            // A caller-supplied id suffix is used when given; otherwise the send time is used,
            // e.g. "msgId" + 1700000000000.
            audiofileMsg.setMsgId("msgId" + (time2 == null ? times : time2));
            audiofileMsg.setMsgTypeByInt(4);
            getMessagingService().sendAudioFile(audiofileMsg);
            tryToAddSongToList(audiofileMsg);
        }
    }

    private void inputFocusLost(String textToSearch) {
        LordedexMeLog.i(TAG, "!!!!!Input focus lost" + textToSearch);
        Activity activity = getActivity();
        // Null or empty input returns at once; otherwise the contact passed to initChatData is
        // always null.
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

    public void setEditOrReplyMode(ReplyEditEnum onlyReplyEnum, LordedexMeMessage message) {
        // The mode is recorded before the switch, so a REPLY_MODE call with a null message still
        // sets replyEditEnum while leaving the views unchanged.
        replyEditEnum = onlyReplyEnum;
        switch (onlyReplyEnum) {
            // NONE hides the bar but keeps replyMsgId and editedMsg as they were.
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
                // Private conversations hide the sender title. Nothing in this method shows it
                // again.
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
                // Text with emoji markup is rendered with smiley images; plain text is shown as
                // is.
                if (ChatUtils.parseEmojisResult(msg, builder)) {
                    Spanned result = Html.fromHtml(builder.toString(), new SmileGetterItem(getContext().getResources(), false), null);
                    UIUtils.setCentredSpan(builder, result);
                    // A null rendering is replaced by an empty value, so the preview is never
                    // given null.
                    CharSequence resultMessage = result == null ? LordedexMeStringUtils.emptyValue() : result;
                    LordedexMeUtils.highlightText(replyMessageText, resultMessage, "", TextView.BufferType.SPANNABLE);
                } else {
                    LordedexMeUtils.highlightText(replyMessageText, msg, "", TextView.BufferType.SPANNABLE);
                }
                // The id is kept for sendMessage(true), which sends it as the replied-to message.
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

}
