package chats

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of membersFragment in nav_graph_chats: the group or channel whose members are
 * listed (chatId), and convId, true for a channel.
 */
data class MembersFragmentArgs(val chatId: String, val convId: Boolean) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MembersFragmentArgs = MembersFragmentArgs(
            requireNotNull(bundle.getString("chatId")) { "Argument \"chatId\" is missing" },
            bundle.getBoolean("convId"),
        )
    }
}
