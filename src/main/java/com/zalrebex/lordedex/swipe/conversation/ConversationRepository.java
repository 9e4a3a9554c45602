/*
 * Loads, caches and deletes messages for the conversation screen and reports the results back to a
 * ConversationInteractor. Network loads run as AsyncTasks on the application's shared executors.
 * Each task fetches in doInBackground and hands the ServiceResult to the interactor in
 * onPostExecute, on the main thread. Cache reads run synchronously against the storage service for
 * whichever chat the messaging service marks as current. Deletion marks the message as deleted,
 * queues a sync request for the conversation type, notifies UpdateChatService and then removes the
 * stored row.
 */
package com.zalrebex.lordedex.swipe.conversation;

import android.content.Intent;
import android.os.AsyncTask;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.GroupDeleteModel;
import com.zalrebex.pinngleme.core.SingleDeleteModel;
import com.zalrebex.pinngleme.core.SynchronizationManager;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.services.UpdateChatService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService;
import com.zalrebex.pinngleme.core.services.impl.LordedexMeHTTPServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Not thread-confined: its fields are written both from background tasks and from synchronous
 * callers, so their values reflect whichever call ran last.
 */
class ConversationRepository {

    /**
     * Jid of the conversation most recently loaded by a background task; starts empty until the
     * first load runs.
     */
    private String currentConversationJid = "";
    /**
     * Count shared by all load paths; the no-argument loadMessagesFromCash reads it as its start
     * count.
     */
    private int currentChatMessagesCount = 0;
    /**
     * Counts re-sign-ins triggered by failed single-conversation loads; it is only ever
     * incremented, so at most one sign-in happens per repository instance.
     */
    private int signInAttempts = 0;
    private ConversationInteractor interactor;

    ConversationRepository(ConversationInteractor interactor) {
        this.interactor = interactor;
    }

    /**
     * Channel history goes to interactor.showChannelMessages; with a first message id it requests
     * a page of 15 before it, otherwise the default latest batch.
     */
    void loadChannelMessages(String conversationJid, final String firstMessageId, int chatMessagesCount) {
        new AsyncTask<Void, Void, ServiceResult<List<ChannelMessage>>>() {
            @Override
            protected ServiceResult<List<ChannelMessage>> doInBackground(Void... params) {
                // Written on the executor thread, not the caller's, so a later task can overwrite
                // these before this one posts.
                currentConversationJid = conversationJid;
                currentChatMessagesCount = chatMessagesCount;
                if (firstMessageId != null) {
                    return LordedexMeHTTPServices.getInstance().getChannelMessages(conversationJid, firstMessageId, String.valueOf(15), false);
                } else {
                    return LordedexMeHTTPServices.getInstance().getChannelMessages(conversationJid, null, false, null);
                }
            }

            @Override
            protected void onPostExecute(ServiceResult<List<ChannelMessage>> result) {
                // Passes this call's jid, not the shared field.
                interactor.showChannelMessages(result, conversationJid, firstMessageId, chatMessagesCount);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Same request as loadChannelMessages, but with a page of 20, and the result goes to
     * interactor.updateChannelMessages.
     */
    void loadChannelMessagesForUpdate(String conversationJid, final String firstMessageId, int chatMessagesCount) {
        new AsyncTask<Void, Void, ServiceResult<List<ChannelMessage>>>() {
            @Override
            protected ServiceResult<List<ChannelMessage>> doInBackground(Void... params) {
                currentConversationJid = conversationJid;
                currentChatMessagesCount = chatMessagesCount;
                // Here an empty id is treated like null and falls back to the unanchored request.
                if (firstMessageId != null && !firstMessageId.equals("")) {
                    return LordedexMeHTTPServices.getInstance().getChannelMessages(conversationJid, firstMessageId, String.valueOf(20), false);
                } else {
                    return LordedexMeHTTPServices.getInstance().getChannelMessages(conversationJid, null, false, null);
                }

            }

            @Override
            protected void onPostExecute(ServiceResult<List<ChannelMessage>> result) {
                // Unlike loadChannelMessages, this passes the shared field, which holds the jid of
                // whichever task most recently ran its background step.
                interactor.updateChannelMessages(result, currentConversationJid, firstMessageId, chatMessagesCount);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    void loadSingleConversationMessages(String conversationJid, final String firstMessageId, int chatMessagesCount) {
        new AsyncTask<Void, Void, ServiceResult<List<LordedexMeOfflineMessageItem>>>() {
            @Override
            protected ServiceResult<List<LordedexMeOfflineMessageItem>> doInBackground(Void... params) {
                currentConversationJid = conversationJid;
                currentChatMessagesCount = chatMessagesCount;
                // A null first message id is sent as an empty string, so the server gets no anchor
                // and returns the newest 20.
                ServiceResult<List<LordedexMeOfflineMessageItem>> items = LordedexMeHTTPServices.getInstance().loadConversationOldMessages(conversationJid, firstMessageId == null ? "" : firstMessageId, "20", false);
                // On a failed load, sign in again once with the stored credentials
                if (items == null || !items.isOk()) {
                    // The failed items are still returned as they are; the sign-in only prepares
                    // later calls and does not repeat this load.
                    if (signInAttempts < 1) {
                        LordedexMeHTTPServices.getInstance().signIn(LordedexMeConfigurationService.getInstance().getString("IDENTITY_USERNAME.com.beint.lordedex.core.c.b", ""), LordedexMeConfigurationService.getInstance().getString("IDENTITY_PASSWORD.com.beint.lordedex.core.c.b", ""));
                        signInAttempts++;
                    }
                }
                return items;
            }

            @Override
            protected void onPostExecute(ServiceResult<List<LordedexMeOfflineMessageItem>> result) {
                super.onPostExecute(result);
                interactor.showSingleConversationMessages(result, conversationJid, firstMessageId, chatMessagesCount);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Overload that also forwards a domain argument to the server call; it has no sign-in retry on
     * failure.
     */
    void loadSingleConversationMessages(String conversationJid, String domen, final String firstMessageId, int chatMessagesCount) {
        new AsyncTask<Void, Void, ServiceResult<List<LordedexMeOfflineMessageItem>>>() {
            @Override
            protected ServiceResult<List<LordedexMeOfflineMessageItem>> doInBackground(Void... params) {
                currentConversationJid = conversationJid;
                currentChatMessagesCount = chatMessagesCount;
                return LordedexMeHTTPServices.getInstance().loadConversationOldMessages(conversationJid, firstMessageId == null ? "" : firstMessageId, "20", domen, false);
            }

            @Override
            protected void onPostExecute(ServiceResult<List<LordedexMeOfflineMessageItem>> result) {
                super.onPostExecute(result);
                interactor.showSingleConversationMessages(result, conversationJid, firstMessageId, chatMessagesCount);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorSticker());
    }

    /**
     * Refresh variant that leaves the shared jid and count untouched, runs on the links executor
     * instead of the sticker one, and reports through updateSingleConversation without a jid.
     */
    void loadSingleConversationMessagesForUpdate(String conversationJid, final String firstMessageId, int chatMessagesCount) {
        new AsyncTask<Void, Void, ServiceResult<List<LordedexMeOfflineMessageItem>>>() {
            @Override
            protected ServiceResult<List<LordedexMeOfflineMessageItem>> doInBackground(Void... params) {
                return LordedexMeHTTPServices.getInstance().loadConversationOldMessages(conversationJid, firstMessageId == null ? "" : firstMessageId, "20", false);
            }

            @Override
            protected void onPostExecute(ServiceResult<List<LordedexMeOfflineMessageItem>> result) {
                super.onPostExecute(result);
                interactor.updateSingleConversation(result, firstMessageId, chatMessagesCount);
            }
        }.executeOnExecutor(LordedexMeApplication.getInstance().getExecutorLinks());
    }

    /**
     * Reads from local storage for the current chat, passing a fixed 20 and the given count, and
     * stores that count for later no-argument calls. It returns an empty list when there is no
     * current chat.
     */
    List<LordedexMeMessage> loadMessagesFromCash(int SMS_START_EACH_COUNT, String firstMessageId) {
        LordedexMeConversation pChat = Engine.getInstance().getMessagingService().getCurrChat();
        currentChatMessagesCount = SMS_START_EACH_COUNT;
        int start_each_count =  currentChatMessagesCount;
        List<LordedexMeMessage> smsList = new ArrayList<>();
        if (pChat != null) {
            if (pChat.isChannel()) {
                // The channel branch checks only for null, while the single-chat branch below also
                // skips empty ids.
                if (firstMessageId != null) {
                    // The numeric message id follows the last 'd' in the id string
                    long messageId = Long.parseLong(firstMessageId.substring(firstMessageId.lastIndexOf("d") + 1));
                    smsList = Engine.getInstance().getStorageService().getChannelConversation(pChat.getConversationJid(), 20, start_each_count, messageId);
                } else {
                    smsList = Engine.getInstance().getStorageService().getChannelConversation(pChat.getConversationJid(), 20, start_each_count);
                }
            } else {
                if (firstMessageId != null && !firstMessageId.equals("")) {
                    long messageId = Long.parseLong(firstMessageId.substring(firstMessageId.lastIndexOf("d") + 1));
                    smsList = Engine.getInstance().getStorageService().getMessages(pChat.getConversationJid(), 20, start_each_count, messageId);
                } else {
                    smsList = Engine.getInstance().getStorageService().getMessages(pChat.getConversationJid(), 20, start_each_count);
                }
            }
        }
        return smsList;
    }

    /**
     * Mirror of loadMessagesFromCash that, when given an id, reads messages after that id instead
     * of up to it. Without an id it falls back to the same unanchored queries.
     */
    List<LordedexMeMessage> loadMessagesFromCashAfterMsg(int SMS_START_EACH_COUNT, String firstMessageId) {
        LordedexMeConversation pChat = Engine.getInstance().getMessagingService().getCurrChat();
        currentChatMessagesCount = SMS_START_EACH_COUNT;
        int start_each_count = currentChatMessagesCount;
        List<LordedexMeMessage> smsList = new ArrayList<LordedexMeMessage>();
        if (pChat != null) {
            if (pChat.isChannel()) {
                if (firstMessageId != null) {
                    long messageId = Long.parseLong(firstMessageId.substring(firstMessageId.lastIndexOf("d") + 1));
                    smsList = Engine.getInstance().getStorageService().getChannelConversationAfterMsgId(pChat.getConversationJid(), 20, start_each_count, messageId);
                } else {
                    smsList = Engine.getInstance().getStorageService().getChannelConversation(pChat.getConversationJid(), 20, start_each_count);
                }
            } else {
                if (firstMessageId != null) {
                    long messageId = Long.parseLong(firstMessageId.substring(firstMessageId.lastIndexOf("d") + 1));
                    smsList = Engine.getInstance().getStorageService().getConvMessagesAfterMsgId(pChat.getConversationJid(), 20, start_each_count, messageId);
                } else {
                    smsList = Engine.getInstance().getStorageService().getMessages(pChat.getConversationJid(), 20, start_each_count);
                }
            }
        }
        return smsList;
    }

    /**
     * Re-reads the current chat using the count last stored by any load or cache call, or 0 if
     * none has run.
     */
    List<LordedexMeMessage> loadMessagesFromCash() {
        LordedexMeConversation pChat = Engine.getInstance().getMessagingService().getCurrChat();
        int start_each_count = currentChatMessagesCount;
        List<LordedexMeMessage> smsList = new ArrayList<LordedexMeMessage>();
        if (pChat != null) {
            if (pChat.isChannel()) {
                smsList = Engine.getInstance().getStorageService().getChannelConversation(pChat.getConversationJid(), 20, start_each_count);
            } else {
                smsList = Engine.getInstance().getStorageService().getMessages(pChat.getConversationJid(), 20, start_each_count);
            }
        }
        return smsList;
    }

    void deleteMessage(LordedexMeMessage lordedexMeMessage) {
        // The status change is applied before the conversation lookup, so it persists even when
        // the method returns early below.
        Engine.getInstance().getStorageService().setConversationStatus(lordedexMeMessage.getMsgId(), LordedexMeMessage.MessageType.DELETED_MSG.ordinal());
        LordedexMeConversation conversation = Engine.getInstance().getStorageService().getConversationItemByChat(lordedexMeMessage.getChat());
        if (conversation != null && conversation.getLastMessageId().longValue() == 0 && Engine.getInstance().getStorageService().getTotalMessageByJid(lordedexMeMessage.getChat()) == 0) {
            if (!conversation.isChannel()) {
            }
        }
        // Without a stored conversation no sync request or chat update is sent, and the row is not
        // deleted.
        if (conversation == null) {
            return;
        }
        // The sync request and chat update are sent before the row is removed from storage.
        doChatSynchronization(lordedexMeMessage, conversation);
        Engine.getInstance().getStorageService().deleteMessage(lordedexMeMessage.getMsgId(), true);
    }

    /**
     * Chooses the sync payload from the conversation type derived from the message's chat. Single
     * conversations use the chat jid with an empty extra field. Private ones split the
     * conversation jid, and groups use a GroupDeleteModel. Each payload gets a fresh sync id, is
     * turned into JSON and is sent and saved.
     */
    private void doChatSynchronization(LordedexMeMessage lordedexMeMessage, LordedexMeConversation conversation) {
        SingleDeleteModel singleDeleteModel;
        GroupDeleteModel groupDeleteModel;
        com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils.ConversationType type = com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils.getConversationType(lordedexMeMessage.getChat());
        if (type == com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils.ConversationType.SINGLE_CONVERSATION) {
            singleDeleteModel = new SingleDeleteModel(
                    lordedexMeMessage.getChat(),
                    0,
                    1,
                    lordedexMeMessage.getMsgId(),
                    "",
                    SynchronizationManager.INSTANCE.generateSyncId());
            SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(singleDeleteModel));
        } else if (type == com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils.ConversationType.PRIVATE_CONVERSATION) {
            String currentJid = conversation.getConversationJid();
            // The -1 limit keeps trailing empty parts. "a/b/c" gives ["a","b","c"], sending "a" as
            // the jid and "c" as the extra field, while "a/b" has two parts and sends nothing.
            String[] splitStr = currentJid.split("/", -1);
            if (splitStr.length >= 3) {
                singleDeleteModel = new SingleDeleteModel(
                        splitStr[0],
                        1,
                        1,
                        lordedexMeMessage.getMsgId(),
                        splitStr[2],
                        SynchronizationManager.INSTANCE.generateSyncId());
                SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(singleDeleteModel));
            }
        } else if (type == com.zalrebex.pinngleme.core.utils.LordedexMeEngineUtils.ConversationType.GROUP_CONVERSATION) {
            groupDeleteModel = new GroupDeleteModel(
                    lordedexMeMessage.getChat(),
                    2,
                    lordedexMeMessage.getMsgId(),
                    SynchronizationManager.INSTANCE.generateSyncId(),
                    true);
            SynchronizationManager.INSTANCE.sendAndSaveSyncRequest(SynchronizationManager.INSTANCE.toJson(groupDeleteModel));
        }
        // Runs for every conversation type, including those for which no sync request was sent.
        Intent intent = new Intent();
        intent.putExtra("msgId", lordedexMeMessage.getMsgId());
        intent.putExtra("jid", conversation.getConversationJid());
        UpdateChatService.INSTANCE.updateChat(intent);
    }

    /**
     * The first message alone decides whether the whole list goes out as channel or regular
     * deletions; an empty list sends nothing.
     */
    void deleteEverywhere(List<LordedexMeMessage> models) {
        if (!models.isEmpty()) {
            if (models.get(0).isFromChanel()) {
                Engine.getInstance().getMessagingService().sendChannelDeletedMessages(models);
            } else {
                Engine.getInstance().getMessagingService().sendDeletedMessages(models);
            }
        }
    }
}
