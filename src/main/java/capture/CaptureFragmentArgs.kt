package capture

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of captureFragment in nav_graph_chats: the chat the picture goes to and whether it
 * is a user's chat (not a group's).
 */
data class CaptureFragmentArgs(val chatId: String, val isUser: Boolean) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): CaptureFragmentArgs =
            CaptureFragmentArgs(requireNotNull(bundle.getString("chatId")) { "Argument \"chatId\" is missing" }, bundle.getBoolean("isUser", true))
    }
}
