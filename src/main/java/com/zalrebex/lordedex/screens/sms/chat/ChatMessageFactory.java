/*
 * Picks the ChatMessage subclass for a message's type and binds the message to it. All room, call
 * and system event types share ServiceChatMessage, while GIF and any unlisted type fall back to
 * the text row. Two helpers hop through the application's link executor and then post back to the
 * activity's UI thread to show or update messages on a ConversationView.
 */
package com.zalrebex.lordedex.screens.sms.chat;

import android.app.Activity;
import android.content.Context;

import com.zalrebex.lordedex.swipe.conversation.ConversationView;
import com.zalrebex.pinngleme.LordedexMeApplication;
import com.zalrebex.pinngleme.core.model.sms.LordedexMeMessage;
import com.zalrebex.pinngleme.core.utils.LordedexMeLog;

import java.util.List;

public abstract class ChatMessageFactory {

    private static final String TAG = "ChatMessageFactory";

    /**
     * Construction inflates the row, and setMessage then configures it, so getRootView on the
     * result can be added straight to a list. A null message type throws NullPointerException at
     * the enum switch.
     */
    public static ChatMessage create(Context context, LordedexMeMessage lordedexMessage, ConversationView conversationView) {
        ChatMessage chatMessage;
        switch (lordedexMessage.getMsgType()){
            case TXT: {
                chatMessage = new TextChatMessage(context, conversationView);
                break;
            }
            case IMAGE: {
                chatMessage = new ImageChatMessage(context,  conversationView);
                break;
            }
            case LOCATION:{
                chatMessage = new LocationChatMessage(context,  conversationView);
                break;
            }
            // Video thumbnails use the same row as full videos.
            case VIDEO:
            case THUMB_VIDEO:{
                chatMessage = new VideoChatMessage(context, conversationView);
                break;
            }
            case STICKER: {
                chatMessage = new StickerChatMessage(context, conversationView);
                break;
            }
            case VOICE:{
                chatMessage = new VoiceChatMessage(context, conversationView);
                break;
            }
            case FILE:{
                chatMessage = new FileChatMessage(context, conversationView);
                break;
            }
            case STREAM_FILE:{
                chatMessage = new StreamFileChatMessage(context, conversationView);
                break;
            }
            case SYSTEM:
            case JOIN_ROOM:
            case LEAVE_ROOM:
            case KICK_ROOM:
            case DELETE_MSG:
            case DELETED_MSG:
            case ROOM_UPDATE:
            case PIN_MESSAGE:
            case ROOM_ADD_ADMIN:
            case ROOM_ADD_MEMBER:
            case ROOM_KICK_MEMBER:
            case ROOM_REVOKE_ADMIN:
            case ROOM_REMOVE:
            case GROUP_CREATE:
            case ROOM_CALL_START:
            case ROOM_CALL_JOIN:
            case ROOM_CALL_LEAVE:
            case ROOM_CALL_VIDEO:
            case ROOM_CALL_DECLINE:
            case ROOM_CALL_END:
            case ROOM_CALL_CURRENT_MEMBERS:
            case CHANGE_ROOM:
            case CHANGE_ROOM_AVATAR: {
                chatMessage = new ServiceChatMessage(context,  conversationView);
                break;
            }
            case UNREAD_INFO:{
                chatMessage = new ChatMessageUnreadInfo(context,  conversationView);
                break;
            }
            case UNKNOWN_TYPE:{
                chatMessage = new UnknownChatMessage(context,  conversationView);
                break;
            }
            // GIF messages are rendered as a text row, and a debug line is logged.
            case GIF: {
                chatMessage = new TextChatMessage(context, conversationView);
                LordedexMeLog.d(TAG, "GIF case");
                break;
            }
            default:{
                chatMessage = new TextChatMessage(context,  conversationView);
            }
        }
        // Binding happens only after the subclass is chosen, because setMessage calls that
        // subclass's initContent.
        chatMessage.setMessage(lordedexMessage);
        return chatMessage;

    }

    /**
     * Does nothing for a null activity or an empty list. A list of one goes to showMessage and a
     * longer list to showMessages, both still as lists. The view is called only on the UI thread.
     */
    public static void createFromList(final Activity context, final List<LordedexMeMessage> msgList, final ConversationView conversationView) {
        if (context == null) return;
        if (msgList.size() == 0) return;
        LordedexMeApplication.getInstance().getExecutorLinks().execute(() -> {
            if(msgList.size() == 1){
                context.runOnUiThread(() -> conversationView.showMessage(msgList));
            }else{
                context.runOnUiThread(() -> conversationView.showMessages(msgList));
            }
        });
    }

    /**
     * The single message goes to updateMessage on the UI thread after the same executor hop. It is
     * not checked for null here.
     */
    public static void updateFromList(final Activity context, final LordedexMeMessage msg, final ConversationView conversationView) {
        if (context == null) return;
        LordedexMeApplication.getInstance().getExecutorLinks().execute(() -> {
            context.runOnUiThread(() -> conversationView.updateMessage(msg));
        });
    }

}
