package feedbase

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * The route from a feed to a channel's own feed (channelFeedFragment), with the channel's id.
 */
object ChannelNavigation {

    fun open(channelId: String): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.channelFeedFragment
        override val arguments: Bundle = bundleOf("channelId" to channelId)
    }
}
