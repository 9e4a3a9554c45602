/*
 * Sits between ConversationPresenter and ConversationRepository and decides, for channel and
 * single conversations, whether messages come from the local cache or from the server. Most
 * loaders follow one rule: read the cache first, and when plusNumber is zero or more and the cache
 * holds five or fewer messages, ask the repository for server data; otherwise pass the cached list
 * to the presenter. Server results come back through the show and update methods. These convert
 * each item with the messaging service, then either give the list to the presenter or store it and
 * post UPDATE_CHAT_MESSAGES. Channel results and updates are converted off the main thread.
 */
package com.zalrebex.lordedex.swipe.conversation;

import android.os.AsyncTask;

import com.zalrebex.lordedex.Engine;
import com.zalrebex.pinngleme.core.NotificationCenter;
import me.lordedex.core.utils.arch.ServiceResult;
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeConversation;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeOfflineMessageItem;
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ConversationInteractor {

    private ConversationPresenter presenter;
    private ConversationRepository repository;

    ConversationInteractor(ConversationPresenter presenter) {
        this.presenter = presenter;
        // Each interactor creates and owns its own repository, passing itself in.
        this.repository = new ConversationRepository(this);
    }

    /**
     * Trace: plusNumber 0 with 3 cached messages only fetches from the server and shows nothing
     * now. With 20 cached messages it shows the 20, and for a channel whose username does not
     * start with "sid" it also fetches. A negative plusNumber always shows the cache, and a null
     * username skips both paths.
     */
    void loadChannelMessages(String username, String conferenceName, int plusNumber, boolean showProgress) {
        LordedexMeConversation currChat = Engine.getInstance().getMessagingService().getCurrChat();
        List<LordedexMeMessage> messages = repository.loadMessagesFromCash(plusNumber, conferenceName);
        if (username != null) {
            if(plusNumber >= 0 && messages.size() <= 5) {
                repository.loadChannelMessages(username, conferenceName, plusNumber);
            } else {
                presenter.showChannelMessages(messages);
                if (currChat !=null && currChat.isChannel() && !username.startsWith("sid")) {
                    repository.loadChannelMessages(username, conferenceName, plusNumber);
                }
            }
        }
        // Separately from the above, a group chat that is not a channel always requests an update,
        // with an empty conference name.
        if (currChat !=null && !currChat.isChannel() && currChat.isGroup()) {
            loadChannelMessagesForUpdate(username, "", plusNumber, true);
        }
    }

    void loadChannelMessagesForUpdate(String username, String conferenceName, int plusNumber, boolean showProgress){
        repository.loadChannelMessagesForUpdate(username, conferenceName, plusNumber);
    }

    void loadChannelMessagesAfterSpecMessage(String conversationId, String conferenceDate, int plusNumber) {
        List<LordedexMeMessage> messages = repository.loadMessagesFromCashAfterMsg(plusNumber, conferenceDate);
        // With plusNumber zero or more and five or fewer cached messages, nothing is shown and no
        // server request is made.
        if(plusNumber < 0 || messages.size() > 5) {
            presenter.showChannelMessages(messages);
        }
    }

    void showChannelMessages(ServiceResult<List<ChannelMessage>> response, final String conversationId, final String conferenceDate, int plusNumber) {
        if (response != null) {
            final List<LordedexMeMessage> messages = new ArrayList<>();
            if(response.getBody() != null) {
                // Converting and storing happen on a background thread; onPostExecute runs on the
                // main thread after the whole list is filled, so the presenter sees a finished
                // list.
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        for (int i = 0; i < response.getBody().size(); i++) {
                            messages.add(Engine.getInstance().getMessagingService().convertChannelMessageAndStore(response.getBody().get(i), true,false));
                        }
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void v) {
                        super.onPostExecute(v);
                        // With an empty conversationId the messages are still converted and stored
                        // but not shown.
                        if(!conversationId.isEmpty()) {
                            // Reverses the server order before display: [m1, m2, m3] is shown as
                            // [m3, m2, m1].
                            Collections.reverse(messages);
                            presenter.showChannelMessages(messages);
                        }
                    }
                }.execute();
            } else {
                presenter.hideProgress();
            }
        } else {
            presenter.hideProgress();
        }
    }

    void loadSingleConversationMessages(String username, String conferenceName, int plusNumber) {
        // The "personal" conversation reads the cache with a null conference name and shows it at
        // once, whatever its size, without asking the server.
        if(conferenceName!=null && conferenceName.equals("personal")){
            List<LordedexMeMessage> messages = repository.loadMessagesFromCash(plusNumber, null);
            presenter.showSingleConversationMessages(messages);
            return;
        }
        List<LordedexMeMessage> messages = repository.loadMessagesFromCash(plusNumber, conferenceName);
        // The system conversation always takes the cache branch; every other one follows the
        // five-message rule. The cache branch also starts a server update.
        if (!username.equals(LordedexMeConstants.LORDEDEX_SYSTEM_CONVERSATION_NAME) && plusNumber >= 0 && messages.size() <= 5) {
            repository.loadSingleConversationMessages(username, conferenceName, plusNumber);
        }else{
            presenter.showSingleConversationMessages(messages);
            loadSingleConversationMessagesForUpdate(username, conferenceName, plusNumber);
        }
    }

    void showSingleConversationMessages(ServiceResult<List<LordedexMeOfflineMessageItem>> response, final String conversationId, String conferenceDate, int plusNumber) {
        if (response != null) {
            if(response.getBody() != null) {
                List<LordedexMeMessage> messages = new ArrayList<>();
                // Walks the response backwards, so the list passed on is in reverse response
                // order; conversion runs on the calling thread.
                for (int i = response.getBody().size() - 1; i >= 0; i--) {
                    LordedexMeMessage msg = Engine.getInstance().getMessagingService().convertAndSaveMessageFromHttp(response.getBody().get(i));
                    messages.add(msg);
                }
                presenter.showSingleConversationMessages(messages);
            } else {
                presenter.hideProgress();
            }
        } else {
            presenter.hideProgress();
        }
    }

    void deleteMessage(LordedexMeMessage msg) {
        repository.deleteMessage(msg);
    }

    public void deleteEverywhere(List<LordedexMeMessage> messages) {
        repository.deleteEverywhere(messages);
    }

    /**
     * Unlike the three-argument overload, the cache branch here shows the cached messages without
     * starting a server update.
     */
    public void loadSingleConversationMessages(String username, String account, String conferenceName, int plusNumber) {
        List<LordedexMeMessage> messages = repository.loadMessagesFromCash(plusNumber, conferenceName);
        if(plusNumber >= 0 && messages.size() <= 5) {
            repository.loadSingleConversationMessages(username, account, conferenceName, plusNumber);
        } else {
            presenter.showSingleConversationMessages(messages);
        }
    }

    public void loadSingleConversationMessagesAfterMessage(String username, String conferenceName, int plusNumber) {
        // The cached messages are shown whatever their count, even when the list is empty.
        List<LordedexMeMessage> messages = repository.loadMessagesFromCashAfterMsg(plusNumber, conferenceName);
        presenter.showSingleConversationMessages(messages);
    }

    public void loadSingleConversationMessagesForUpdate(String username,
                                                        String conversationType, int position) {
        repository.loadSingleConversationMessagesForUpdate(username, conversationType, position);
    }

    public void updateSingleConversation(ServiceResult<List<LordedexMeOfflineMessageItem>> response,
                                         String conferenceDate, int nextNumber) {
        if (response != null) {
            if(response.getBody() != null) {
                // Results are stored on a new thread without calling the presenter;
                // UPDATE_CHAT_MESSAGES is posted only after every message is saved. A non-null
                // response with a null body does nothing at all.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = response.getBody().size() - 1; i >= 0; i--) {
                            LordedexMeMessage msg = Engine.getInstance().getMessagingService().converOfflineMessage(response.getBody().get(i));
                            Engine.getInstance().getMessagingService().saveOfflineSyncMessage(msg,false);
                        }
                        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_CHAT_MESSAGES, null);
                    }
                }).start();
            }
        } else {
            presenter.hideProgress();
        }
    }

    public void updateChannelMessages(ServiceResult<List<ChannelMessage>> response,
                                      String conferenceDate, String type, int nextNumber) {
        if (response != null) {
            if(response.getBody() != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike the single-conversation update, channel messages are saved in
                        // response order, from first to last.
                        for (int i = 0; i < response.getBody().size(); i++) {
                            LordedexMeMessage msg = Engine.getInstance().getMessagingService().converChannelMessage(response.getBody().get(i));
                            Engine.getInstance().getMessagingService().saveOfflineSyncMessage(msg,false);
                        }
                        NotificationCenter.INSTANCE.postNotificationName(NotificationCenter.NotificationType.UPDATE_CHAT_MESSAGES, null);
                    }
                }).start();
            }
        } else {
            presenter.hideProgress();
        }
    }
}
