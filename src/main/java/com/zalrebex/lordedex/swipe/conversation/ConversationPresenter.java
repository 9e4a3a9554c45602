/*
 * Keeps a ConversationView between bindView and unBindView and forwards load requests to
 * ConversationInteractor, then sends the results back to the view as chat messages. Load and show
 * calls do nothing while no view is bound, so requests made after unBindView are dropped. The
 * delete calls are passed on whether or not a view is bound.
 */
package com.zalrebex.lordedex.swipe.conversation;

import com.zalrebex.lordedex.R;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;

import java.util.List;

class ConversationPresenter {

    private ConversationInteractor interactor;
    private ConversationView view;

    ConversationPresenter() {
        // Building the presenter also builds the interactor, which in turn builds its repository,
        // so the whole chain exists from construction.
        this.interactor = new ConversationInteractor(this);
    }

    void bindView(ConversationView view) {
        this.view = view;
    }

    void unBindView() {
        this.view = null;
    }

    void showChannelMessages(List<LordedexMeMessage> items) {
        // Channel and single-conversation results both reach the view through the same
        // convertToChatMessages call.
        if(view != null)
            view.convertToChatMessages(items);

    }

    void loadChannelMessages(final String conversationId, final String conferenceDate, int plusNumber, boolean showProgress) {
        if(view != null) {
            interactor.loadChannelMessages(conversationId, conferenceDate, plusNumber, showProgress);
        }
    }

    void loadChannelMessagesAfterSpecifiedMessage(final String conversationId, final String conferenceDate, int plusNumber) {
        if(view != null) {
            // Progress is shown before the interactor's cache check, even on the path where the
            // interactor then shows nothing.
            view.showProgress();
            interactor.loadChannelMessagesAfterSpecMessage(conversationId, conferenceDate, plusNumber);
        }
    }

    void showSingleConversationMessages(List<LordedexMeMessage> items) {
        if(view != null) {
            view.convertToChatMessages(items);
        }
    }

    void hideProgress() {
    }

    void loadSingleConversationMessages(String conversationId, String conferenceDate, int plusNumber) {
        if(view != null) {
            interactor.loadSingleConversationMessages(conversationId, conferenceDate, plusNumber);
        }
    }

    void loadSingleConversationMessages(String username, String account, String conferenceName, int plusNumber) {
        if(view != null) {
            interactor.loadSingleConversationMessages(username, account, conferenceName, plusNumber);
        }
    }

    void loadSingleConversationMessagesAfterMessage(String conversationId, String conferenceDate, int plusNumber) {
        if(view != null) {
            interactor.loadSingleConversationMessagesAfterMessage(conversationId, conferenceDate, plusNumber);
        }
    }

    void showError(Throwable t) {
        if(view != null) {
            // Always shows the generic error_message string, whatever the throwable is.
            view.showError(R.string.error_message);
        }
    }

    void deleteEverywhere(List<LordedexMeMessage> list) {
        // Not guarded by a view check, so deletes still go through after unBindView.
        interactor.deleteEverywhere(list);
    }

    public void deleteMessage(LordedexMeMessage lordedexMeMessage) {
        interactor.deleteMessage(lordedexMeMessage);
    }

    public void updateChannelConversation(List<LordedexMeMessage> arrayList) {
    }

    public void updateSingleConversation(List<LordedexMeMessage> arrayList) {
    }
}
