package channel

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The arguments of channelInfoFragment in nav_graph_chats: the channel shown.
 */
data class ChannelInfoArgs(val channelId: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChannelInfoArgs =
            ChannelInfoArgs(requireNotNull(bundle.getString("channelId")) { "Argument \"channelId\" is missing" })
    }
}
