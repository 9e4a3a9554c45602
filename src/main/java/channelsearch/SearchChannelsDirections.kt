package channelsearch

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.data.ChannelCategory

/**
 * The routes out of the channel search screen: a category's channels, a channel's feed.
 */
object SearchChannelsDirections {

    fun categoryScreen(category: ChannelCategory): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.categoryFragment
        override val arguments: Bundle = bundleOf("category" to category)
    }

    fun channelScreen(channelId: String, messageId: String?): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.channelFeedFragment
        override val arguments: Bundle = bundleOf("channelId" to channelId, "messageId" to messageId)
    }
}
