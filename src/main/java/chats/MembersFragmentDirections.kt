package chats

import androidx.navigation.NavDirections
import groupinfo.GroupInfoFragmentDirections
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes
import me.lordedex.feature.chats.presentation.users.SelectionOptions

/**
 * The members screen's ways out, as nav_graph_chats names them.
 */
object MembersFragmentDirections {

    fun actionToSelectUsers(options: SelectionOptions): NavDirections = ChatsRoutes.groupSelection(options)

    fun actionToProfile(profileId: String): NavDirections = GroupInfoFragmentDirections.actionToUserInfo(profileId, false)
}
