package groupinfo

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes
import me.lordedex.feature.chats.presentation.users.SelectionOptions

/**
 * The group info's ways out, as nav_graph_chats names them; the image viewer is a route by id.
 */
object GroupInfoFragmentDirections {

    fun actionToAddMembers(options: SelectionOptions): NavDirections = ChatsRoutes.groupSelection(options)

    fun actionToUserInfo(profileId: String, fromChat: Boolean): NavDirections =
        Route(R.id.userInfoFragment, bundleOf("profileId" to profileId, "fromChat" to fromChat))

    fun actionToChat(groupId: String): NavDirections = ChatsRoutes.conversation(groupId)

    fun actionToSharedMedia(item: FullScreenPagerViewData): NavDirections =
        Route(R.id.fullScreenPagerFragment, bundleOf("item" to item))

    fun actionToChats(): NavDirections = ActionOnlyNavDirections(R.id.action_groupInfo_to_chats)

    private class Route(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
