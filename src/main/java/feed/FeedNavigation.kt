package feed

import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R

/**
 * The routes out of the feed tab, to destinations of nav_graph_chats.
 */
object FeedNavigation {

    fun toAddChannels(): NavDirections = ActionOnlyNavDirections(R.id.tabChannelsFragment)

    fun toConfigureRecommended(): NavDirections = ActionOnlyNavDirections(R.id.feedSetupFragment)

    fun toSearchMyFeed(): NavDirections = ActionOnlyNavDirections(R.id.searchMyFeedFragment)

    fun toSearchRecommended(): NavDirections = ActionOnlyNavDirections(R.id.searchRecommendedFeedFragment)

    fun toWelcomeFeed(): NavDirections = ActionOnlyNavDirections(R.id.feedWelcomeFragment)
}
