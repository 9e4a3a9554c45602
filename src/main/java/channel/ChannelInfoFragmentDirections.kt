package channel

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import groupinfo.GroupInfoFragmentDirections
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes
import me.lordedex.feature.chats.presentation.users.SelectionOptions

/**
 * A channel info's ways out, as nav_graph_chats names them; the members, share and edit screens are
 * routes by id.
 */
object ChannelInfoFragmentDirections {

    fun toAllChannelMembers(chatId: String, convId: Boolean): NavDirections =
        Route(R.id.membersFragment, bundleOf("chatId" to chatId, "convId" to convId))

    fun toContactSelection(options: SelectionOptions): NavDirections = ChatsRoutes.groupSelection(options)

    fun toFullScreenPager(item: FullScreenPagerViewData): NavDirections = GroupInfoFragmentDirections.actionToSharedMedia(item)

    fun toChannels(): NavDirections = ActionOnlyNavDirections(R.id.action_channelInfo_to_channels)

    fun toUserProfile(profileId: String): NavDirections = GroupInfoFragmentDirections.actionToUserInfo(profileId, false)

    fun toShareChannelFragment(channelId: String): NavDirections =
        Route(R.id.shareChannelFragment, bundleOf("channelId" to channelId))

    fun toEditChannel(channelId: String): NavDirections = Route(R.id.editChannelFragment, bundleOf("channel" to channelId))

    private class Route(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
