package chat

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The conversation's arguments (nav_graph_chats' chatFragment): the conversation's id, under the
 * name ChatsRoutes.conversation passes it.
 */
data class ChatNavArgs(val chatId: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChatNavArgs =
            ChatNavArgs(requireNotNull(bundle.getString("conversationId")) { "conversationId is missing" })
    }
}
