package channelcategory

import androidx.navigation.NavDirections
import channelsearch.SearchChannelsDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.data.ChannelCategory
import me.lordedex.feature.chats.data.ChannelSubCategory

/**
 * The routes out of a category's screen: a channel's feed, a sub-category's screen.
 */
object CategoryDirections {

    fun toChannel(channelId: String): NavDirections = SearchChannelsDirections.channelScreen(channelId, null)

    fun toSubCategory(category: ChannelCategory, subCategory: ChannelSubCategory): NavDirections = object : NavDirections {
        override val actionId: Int = R.id.categoryFragment
        override val arguments = CategoryFragmentArgs(category, subCategory).toBundle()
    }
}
