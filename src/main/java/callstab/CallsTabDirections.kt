package callstab

import androidx.navigation.NavDirections
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import me.lordedex.feature.chats.presentation.users_search.UserSearchType

/**
 * The calls tab's routes in nav_graph_chats: the same destinations the chats tab leads to.
 */
object CallsTabDirections {

    fun actionToUserSearch(type: UserSearchType): NavDirections = ChatsRoutes.userSearch(type)

    fun actionToUserSelection(options: SelectionOptions): NavDirections = ChatsRoutes.groupSelection(options)

    fun actionToDetails(conversationId: String): NavDirections = ChatsRoutes.conversation(conversationId)
}
