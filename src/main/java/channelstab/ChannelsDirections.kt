package channelstab

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import channelsearch.SearchChannelsDirections
import com.zalrebex.lordedex.R

/**
 * The routes out of the followed channels' screen: a channel's feed, the channel search, the
 * channel creation.
 */
object ChannelsDirections {

    fun actionToChannel(channelId: String): NavDirections = SearchChannelsDirections.channelScreen(channelId, null)

    fun actionToFindChannels(): NavDirections = ActionOnlyNavDirections(R.id.searchChannelsFragment)

    fun actionToCreateChannel(): NavDirections = ActionOnlyNavDirections(R.id.createChannelFragment)
}
