package channelfeed

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import chats.PickRecipientArgs
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import me.lordedex.feature.chats.presentation.users.SelectionOptions

/**
 * The channel feed's ways out, routes by id of nav_graph_chats (the media picker and a post's
 * info are not among its destinations yet).
 */
object ChannelFeedFragmentDirections {

    fun toUserSelection(options: SelectionOptions): NavDirections = ChatsRoutes.groupSelection(options)

    fun toMediaPicker(): NavDirections = Route(R.id.mediaPickerFragment, Bundle())

    fun toChannelInfo(channelId: String): NavDirections = Route(R.id.channelInfoFragment, bundleOf("channelId" to channelId))

    fun toChat(conversationId: String, replace: Boolean): NavDirections = ChatsRoutes.conversation(conversationId)

    fun toFullScreen(item: FullScreenPagerViewData): NavDirections =
        Route(R.id.fullScreenPagerFragment, bundleOf("item" to item))

    fun toMessageInfo(msgInfo: String): NavDirections = Route(R.id.messageInfoFragment, bundleOf("msgInfo" to msgInfo))

    fun toForward(mode: PickRecipientMode): NavDirections = Route(R.id.pickRecipientFragment, PickRecipientArgs(mode).toBundle())

    fun toFilePicker(source: String): NavDirections = Route(R.id.mediaPickerFragment, bundleOf("source" to source))

    fun toProfile(channelId: String, profileId: String, fromChat: Boolean): NavDirections =
        Route(R.id.userInfoFragment, bundleOf("channelId" to channelId, "profileId" to profileId, "fromChat" to fromChat))

    private class Route(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
