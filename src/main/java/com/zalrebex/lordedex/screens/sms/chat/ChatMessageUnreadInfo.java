/*
 * Renders the unread-messages divider in a chat. It inflates a fixed layout into the shared
 * content container and centres it. It hides the reply, status and info areas that a normal bubble
 * shows, and it ignores taps.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;

public class ChatMessageUnreadInfo extends ChatMessage {

    ChatMessageUnreadInfo(Context context, ConversationView chatViewInterface) {
        super(context, chatViewInterface);
    }

    @Override
    void initContent() {
        LayoutInflater.from(contentContainer.getContext()).inflate(R.layout.message_row_unread_info, contentContainer, true);
    }

    @Override
    protected void configureIsIncomingState() {

        messageContainer.setGravity(Gravity.CENTER);
        replyLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        messageInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Left empty so that tapping the divider has no effect.
     */
    @Override
    public void handleMessageClick() {

    }
}
