package channelfeed

import android.os.Bundle
import androidx.navigation.NavArgs

/**
 * The channel feed's arguments (channelFeedFragment in nav_graph_chats): the channel's id.
 */
data class ChannelFeedFragmentArgs(val channelId: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ChannelFeedFragmentArgs =
            ChannelFeedFragmentArgs(requireNotNull(bundle.getString("channelId")) { "channelId is missing" })
    }
}
