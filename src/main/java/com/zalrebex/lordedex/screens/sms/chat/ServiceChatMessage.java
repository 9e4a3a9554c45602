/*
 * Renders system events as one centred text line. Examples are room changes, call events, pins and
 * deletions. The row has no reply, status or info areas and no tap action. For the listed event
 * types, SearchUtils.setInfoText builds the text from the message and the chat name; any other
 * type shows the raw message text.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zalrebex.lordedex.R;
import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.lordedex.utils.SearchUtils;

public class ServiceChatMessage extends ChatMessage {

    ServiceChatMessage(Context context, ConversationView chatViewInterface) {
        super(context, chatViewInterface);
    }

    @Override
    void initContent() {
        LayoutInflater.from(contentContainer.getContext()).inflate(R.layout.message_view_system, contentContainer, true);

        TextView systemTextView = contentContainer.findViewById(R.id.group_info_text);

        // Only the types listed here get composed text. Any type not listed, including a new enum
        // value, falls to default and shows the raw message text.
        switch (message.getMsgType()) {
            case ROOM_UPDATE:
            case KICK_ROOM:
            case LEAVE_ROOM:
            case DELETE_MSG:
            case DELETED_MSG:
            case JOIN_ROOM:
            case ROOM_CALL_END:
            case ROOM_CALL_LEAVE:
            case ROOM_CALL_JOIN:
            case ROOM_CALL_START:
            case PIN_MESSAGE:
            case ROOM_KICK_MEMBER:
            case ROOM_ADD_MEMBER:
            case ROOM_ADD_ADMIN:
            case ROOM_REVOKE_ADMIN:
            case ROOM_REMOVE:
            case ROOM_CALL_VIDEO:
            case ROOM_CALL_DECLINE:
            case ROOM_CALL_CURRENT_MEMBERS:
            case CHANGE_ROOM:
            case GROUP_CREATE:
                SearchUtils.setInfoText(systemTextView.getContext(), systemTextView, message, message.getChatName());
                break;
            default:
                systemTextView.setText(message.getMsg());
                break;
        }
    }

    @Override
    protected void configureIsIncomingState() {
        messageContainer.setGravity(Gravity.CENTER);
        replyLayout.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        messageInfoLayout.setVisibility(View.GONE);
    }

    /**
     * Left empty so that a tap on a system line has no effect.
     */
    @Override
    public void handleMessageClick() {

    }
}
