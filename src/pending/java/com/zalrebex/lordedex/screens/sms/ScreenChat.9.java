package com.zalrebex.lordedex.screens.sms;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.zalrebex.lordedex.Engine;
import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.screens.BaseScreen;
import com.zalrebex.lordedex.screens.CallingFragmentActivity;
import com.zalrebex.lordedex.screens.ConversationActivity.ActivityKeyEventListener;
import com.zalrebex.lordedex.screens.ConversationActivity.ChatScreenListener;
import com.zalrebex.lordedex.screens.sms.gallery.ChatGalleryFragment.ChatGalleryCallback;
import com.zalrebex.lordedex.services.impl.MediaRecordAndPlay.MediaState;
import com.zalrebex.lordedex.swipe.conversation.SwipeRefreshConversationFragment;
import com.zalrebex.lordedex.utils.AlertDialogUtils;
import com.zalrebex.pinngleme.core.NotificationCenter;
import com.zalrebex.pinngleme.core.NotificationCenter.NotificationType;
import com.zalrebex.pinngleme.core.enums.ConfCallCallBackType;
import com.zalrebex.pinngleme.core.events.LordedexMeEventArgs;
import com.zalrebex.pinngleme.core.events.LordedexMeRegistrationEventArgs;
import com.zalrebex.pinngleme.core.model.contact.LordedexMeContact;
import com.zalrebex.pinngleme.core.model.recent.LordedexMeRecent;
import com.zalrebex.pinngleme.core.model.sms.InstantMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.services.UpdateChatListener;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService.MediaFileState;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;
import com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;
import java.util.List;

import kotlin.Unit;

import shared.ui.actionscontentview.ActionsContentView;

/**
 * This is the chat screen for one conversation. It reacts to broadcasts and NotificationCenter
 * events for messages, typing, group changes and conference calls.
 */
public class ScreenChat extends BaseScreen implements ActionsContentView.OnActionsContentListener,
        ActivityKeyEventListener, ChatGalleryCallback, UpdateChatListener {
    private RelativeLayout followLayout;
    private FrameLayout groupCallProgressLayout;
    private ChatScreenListener mChatScreenListener;
    private LordedexMeConversation lordedexMeConversation;
    private final String TAG = ScreenChat.class.getCanonicalName();
    SwipeRefreshConversationFragment swipeRefreshConversationFragment;
    private ActionsContentView viewActionsContentView;

    /**
     * This is -1 when no typing is shown. Otherwise it holds the time of the last typing event in
     * milliseconds, backdated for a stop event, and message and seen events reset it to -1.
     */
    private long showTypingTime = -1;

    /*Receiveres section*/

    DialogInterface.OnClickListener openStorageClickListener = (dialog, which) -> startActivityForResult(new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS), 0);

    /**
     * These stay null until initBroadcastReceiveres creates them.
     */
    private BroadcastReceiver editDeleteReceiver = null;
    private BroadcastReceiver messageSend = null;
    private BroadcastReceiver newMessageReceiver = null;
    private BroadcastReceiver videoConvertReceiver = null;
    private BroadcastReceiver groupReceiver = null;

    /**
     * These are the states passed to ChatScreenListener.setOnlineStatus. Group kick and leave
     * events use KICKED_OR_LEAVED_USER.
     */
    public enum OnlineStatusEnum {
        ONLINE, TAB_FOR_INFO, LAST_VISIT, GROUP, SYSTEM_MESSAGE, FOLLOWERS_COUNT, TYPING, PREV, PERSONAL, KICKED_OR_LEAVED_USER
    };

    // Creates the broadcast receivers and subscribes to the notifications that keep this chat screen up to date.
    private void initBroadcastReceiveres() {
        // This screen also registers with UpdateChatService, besides the NotificationCenter
        // observers below.
        UpdateChatService.INSTANCE.addListener(this);
        editDeleteReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String msgId = intent.getStringExtra("com.zalrebex.lordedex.SEND_EDIT_OR_DELETE_MSG_ID");
                // isDelete defaults to true, so a missing flag counts as a delete and no width
                // recalculation happens.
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
                // The chat switches only when preSendNotifications returns true. The current chat
                // is cleared before the new number's data is loaded.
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
                String groupId = intent.getStringExtra("com.zalrebex.lordedex.GROUP_CHAT_ROOMID");
                LordedexMeConversation groupConversation = getStorageService().getConversationItemByChat(groupId);
                // Leaving a room with history deletion finishes the activity. The handler still
                // goes on to the conversation check below.
                if (intent.getAction().equals("com.zalrebex.lordedex.GROUP_CHAT_LEAVE_ROOM_DELETE_HIST")) {
                    getActivity().finish();
                }
                // Group events are applied only to the conversation currently open. The stored
                // copy replaces the current one before the UI is updated.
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
                            // The kicked or left status is set before the group UI is redrawn.
                            mChatScreenListener.setOnlineStatus(OnlineStatusEnum.KICKED_OR_LEAVED_USER, "");
                            updateGroupChatUi(groupConversation);
                            break;
                        default:
                            break;
                    }
                }

            }
        };

        // Most observers below ignore the event unless the posted object is an Intent.
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.FIRE_RECENT_FOR_UPDATE_AFTER_CONF_CALL_END,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }
                    // Any exception thrown in this block is discarded, so the observer always
                    // returns Unit.INSTANCE.
                    try {
                        String groupJid = Engine.getInstance().getMessagingService().isCanJoinVideoConference().getGroupJid();
                        boolean canJoinConference = (lordedexMeConversation.getConversationJid().equals(groupJid)
                                && Engine.getInstance().getMessagingService().isCanJoinVideoConference().getCanJoinConferenceCall());
                        // A GID extra overrides the value taken from the messaging service. The
                        // banner then depends only on CONF_AVAILABLE (false when absent) and on
                        // whether the GID matches this conversation's jid.
                        if (intent.getStringExtra("GID") != null) {
                            String gid = intent.getStringExtra("GID");
                            canJoinConference = (intent.getBooleanExtra("CONF_AVAILABLE", false)) && (lordedexMeConversation.getConversationJid().equals(gid));
                        }

                        // The group call progress layout is touched only when group calls are
                        // enabled.
                        if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
                            groupCallProgressLayout.setVisibility(canJoinConference ? View.VISIBLE : View.GONE);
                        }
                        // The recent entry for the conference's call id is marked as ended and
                        // saved, so the call is no longer shown as ongoing.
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

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.UPDATE_CHAT_MESSAGES,
                object -> {
                    // Storage is read off the main thread. The resulting list is then posted back
                    // to the main looper, because RecyclerView content must be changed on the UI
                    // thread.
                    new Thread(() -> {
                        LordedexMeConversation conversation = Engine.getInstance().getMessagingService().getCurrChat();
                        if (conversation != null) {
                            // Reload at least 20 messages, or as many as the list already shows,
                            // so that older pages the user has scrolled to are not dropped. For
                            // example, 35 items reloads 35, and 12 items reloads 20.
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
                                // The fragment is checked again here because the posted block runs
                                // later, after the background query has finished.
                                if (swipeRefreshConversationFragment != null) {
                                    swipeRefreshConversationFragment.convertToChatMessages(messages, null, false, false);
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

                    // When the extra is missing, the value read is 0.
                    int type = intent.getIntExtra("com.zalrebex.lordedex.CONF_CALL_RES_VALUE", 0);
                    String callId = intent.getStringExtra("com.zalrebex.lordedex.CONF_CALL_CALL_ID");
                    // The result value is compared against ConfCallCallBackType ordinals. A failed
                    // call and a refused join also mark the recent entry as finished. The
                    // member-limit or already-joined result only shows a message, and any other
                    // value is only logged.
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

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.FINISH_CALL_AFTER_END_CALL_MESSAGE,
                object -> {
                    // Same rule as above: the progress layout is hidden only when group calls are
                    // enabled.
                    if (LordedexMeConstants.IS_GROUP_CALL_ENABLED) {
                        groupCallProgressLayout.setVisibility(View.GONE);
                    }
                    LordedexMeRecent recent = getStorageService().getRecentItemBySessionId(Engine.getInstance().getMessagingService().isCanJoinVideoConference().getCallId());
                    if (recent != null) {
                        recent.setConfCallEndStatus(true);
                        getStorageService().updateRecent(recent);
                    }
                    // Clearing the can-join flag keeps later checks of isCanJoinVideoConference
                    // from showing the group call banner again.
                    getMessagingService().isCanJoinVideoConference().setCanJoinConferenceCall(false);
                    LordedexMeLog.writeLogStructuredMode("LOG_CONFERENCE_CALL", getClass().getName(), "endCallReceiver  BroadCast Receive message ", " groupCallProgressLayout.setVisibility(View.GONE)");
                    return Unit.INSTANCE;
                });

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
                    // The name and picture are refreshed only when the changed number is this
                    // conversation's number. A missing number is ignored.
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

                    // Only completed downloads with a non-empty message id update a list item.
                    if (intent.getBooleanExtra("download_complite", false)) {
                        String msgId = intent.getStringExtra("msg_id");
                        if (msgId != null && msgId.length() > 0) {

                            // Channel messages come from channel storage. Missing likes are filled
                            // in before the item is redrawn.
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

                    // Resending happens only when balance is enabled. The message is read again
                    // from storage by id, and nothing is sent if it is no longer stored.
                    if (LordedexMeConstants.IS_BALANCE_ENABLE) {
                        LordedexMeMessage m = (LordedexMeMessage) intent.getSerializableExtra("com.zalrebex.lordedex.SERIALIZABLE_OBJECT");
                        LordedexMeMessage msg = getStorageService().getMessageById(m.getMsgId());
                        if (msg != null) {
                            sendMessageFromChatScreen(-1, msg, "", 0, msg.getMsgId(), "", 0.0d, 0.0d);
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
                    // For channels, like and dislike data is filled in before the message is
                    // shown, when it is missing.
                    if (lordedexMeConversation != null && lordedexMeConversation.isChannel() && message.getLikes() == null) {
                        addLikesAndDislikes(message);
                    }

                    // If the message belongs to another chat, or this conversation is missing or
                    // new, the only effect is a sound. The sound plays only when the chat sound
                    // setting is on, and that setting defaults to off.
                    if (message == null || lordedexMeConversation == null || lordedexMeConversation.isNew() || !lordedexMeConversation.getConversationJid().equals(message.getChat())) {
                        if (!getConfigurationService().getBoolean(LordedexMeConstants.CHAT_SETTINGS_SOUND, false)) {
                            return Unit.INSTANCE;
                        }
                        getSoundService().msgSound();
                    } else {
                        if (lordedexMeConversation.getConversationJid().equals(message.getChat())) {
                            // A message arriving from the peer clears the typing indicator.
                            showTypingTime = -1;
                            setTypingState(-1);
                            // The contact name is filled from local contacts. It is left unchanged
                            // when the contact has no name, while the external id is always copied
                            // when the contact exists.
                            LordedexMeContact cont = getStorageService().getContactByE164Number(message.getFrom());
                            if (cont != null) {
                                if (cont.getName() != null) {
                                    message.setContactName(cont.getName());
                                }
                                message.setContactExtId(cont.getExtId());
                            }
                            final LordedexMeMessage m = message;
                            // addMessage runs as the callback passed to convertToChatMessages, not
                            // directly.
                            swipeRefreshConversationFragment.convertToChatMessages(() -> addMessage(m, false, false, false));

                            // The conversation is open, so received messages are reported as seen
                            // right away.
                            sendMessagesSeen(lordedexMeConversation);
                        } else {
                            showTypingTime = -1;
                            setTypingState(-1);

                            if ((CallingFragmentActivity.chatScreenButtonsState) && getActivity() != null) {
                                Intent intent2 = new Intent(LordedexMeConstants.SHOW_CHAT_IN_VIDEO_CALL);
                                intent2.putExtra("jid", lordedexMeConversation.getConversationJid());
                                intent2.putExtra("show", false);
                                NotificationCenter.INSTANCE.postNotificationName(NotificationType.SHOW_CHAT_IN_VIDEO_CALL, intent2);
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
                    // Replacement applies only to the conversation on screen. The item with msgId1
                    // is replaced by the stored message msgId2.
                    if (jid == null || lordedexMeConversation == null || lordedexMeConversation.getConversationJid() == null || !lordedexMeConversation.getConversationJid().equals(jid)) {
                        return Unit.INSTANCE;
                    }
                    LordedexMeMessage message = getStorageService().getMessageById(msgId2);
                    // For channel messages, the like, dislike and thumb counters of the replacing
                    // message are reset to "0".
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
                    // isDelete defaults to true, so a missing flag counts as a delete and the
                    // message width is not recalculated.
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
                    // Same gate as newMessageReceiver: the current chat is cleared before the new
                    // number's chat is loaded.
                    if(preSendNotifications()) {
                        getMessagingService().setCurrChat(null);
                        initChatData(numberFromJid, null);
                    }

                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.INST_MESSAGES_RECEIVED,
                object -> {
                    Intent intent = null;
                    if (object instanceof Intent) {
                        intent = (Intent) object;
                    }
                    if (intent == null) {
                        return Unit.INSTANCE;
                    }

                    // Personal conversations ignore instant messages, so they never show typing or
                    // online state.
                    if (lordedexMeConversation.isPersonal()) {
                        return Unit.INSTANCE;
                    }
                    // When there is no typing extra, the value is -1. This clears showTypingTime
                    // and does not start the typing timer.
                    int typing = intent.getIntExtra("com.zalrebex.lordedex.typing", -1);
                    InstantMessage im = (InstantMessage) intent.getSerializableExtra("com.zalrebex.lordedex.INST_MESSAGE_OBJECT");
                    if (typing != -1) {
                        // a "stopped typing" state is backdated by 5 seconds
                        if (typing == 0) {
                            showTypingTime = System.currentTimeMillis() - 5000;
                        } else {
                            showTypingTime = System.currentTimeMillis();
                        }
                        // The timer is started only after showTypingTime is set, so it sees the
                        // new time.
                        initTypingTimer();
                    } else {
                        showTypingTime = -1;
                    }
                    LordedexMeLog.i("TIMER_TYPING", "TYPING TIME ======" + showTypingTime);
                    LordedexMeLog.i("TIMER_TYPING", "TYPING STATUS ======" + typing);
                    String phoneNumber;
                    boolean isBlocked = false;
                    if (lordedexMeConversation != null && lordedexMeConversation.getE164number() != null) {
                        // For blocked numbers, neither online state nor typing state is shown.
                        if (Engine.getInstance().getLordedexMeBlockContactService().getLordedexMeBlockNumber(lordedexMeConversation.getE164number()) != null) {
                            isBlocked = true;
                        }
                    }
                    if (im != null && lordedexMeConversation != null && lordedexMeConversation.getE164number() != null) {
                        // The sender's jid is reduced to a number so it can be compared with the
                        // conversation's E.164 number.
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
                    if (jid != null && lordedexMeConversation != null && lordedexMeConversation.getConversationJid() != null
                            && lordedexMeConversation.getConversationJid().equals(jid)) {
                        // A seen event for the open conversation refreshes that message. If the
                        // message is not in storage, the typing indicator is cleared instead.
                        LordedexMeMessage message = getStorageService().getMessageById(msgId);
                        if (message != null) {
                            updateItem(message);
                        } else {
                            showTypingTime = -1;
                            setTypingState(-1);
                        }
                    }

                    // The conversation history is refreshed only while the actions panel is shown.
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

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.FULL_MEMORY,
                object -> {
                    // The second button opens the system storage settings through
                    // openStorageClickListener.
                    AlertDialogUtils.showAlertWithMessage(getContext(), R.string.titel_pinngleme, R.string.full_memory_text,
                            R.string.close, R.string.storage_settings_text, null, openStorageClickListener, true);
                    return Unit.INSTANCE;
                });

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
                    // Same rule as groupReceiver: only the open conversation is updated, and the
                    // stored copy becomes current before the UI refresh.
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

        // Only groupReceiver is registered in this method, and only for GROUP_CHAT_CREATED.
        getActivity().registerReceiver(groupReceiver, new IntentFilter("com.zalrebex.lordedex.GROUP_CHAT_CREATED"));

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
                            // After registration succeeds, seen receipts and pending likes for
                            // this conversation are sent again.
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

                    // Only RECORDING and STOP_RECORDING drive the record timer. Other states are
                    // ignored.
                    MediaState state = (MediaState) intent.getSerializableExtra("com.zalrebex.lordedex.VOICE_RECORDING_STATE");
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
        NotificationCenter.INSTANCE.addObserver(this, NotificationType.UPDATE_PINNGLEME_CONVERSATION,
                object -> {

                    // The held conversation is replaced only when storage still has an entry for
                    // this jid. Otherwise the current object is kept.
                    if (getJid() != null) {
                        LordedexMeConversation conv = getStorageService().getConversationItemByChat(getJid());
                        if (conv != null) {
                            lordedexMeConversation = conv;
                        }
                    }

                    return Unit.INSTANCE;
                });

        NotificationCenter.INSTANCE.addObserver(this, NotificationType.SEND_JOIN_BROADCAST,
                object -> {

                    // After a join broadcast, the follow layout is hidden.
                    followLayout.setVisibility(View.GONE);
                    return Unit.INSTANCE;
                });
    }

}
