package me.lordedex.feature.chats.presentation.conversations

import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import me.lordedex.feature.chats.presentation.users_search.UserSearchType

/**
 * The chats tab's ways out, as nav_graph_chats names them.
 */
object ChatsRoutes {

    fun conversation(conversationId: String): NavDirections =
        Route(R.id.chatFragment, bundleOf("conversationId" to conversationId))

    fun userSearch(type: UserSearchType): NavDirections =
        Route(R.id.userSearchFragment, bundleOf("searchMode" to type))

    fun groupSelection(options: SelectionOptions): NavDirections =
        Route(R.id.groupSelectionFragment, bundleOf("options" to options))

    private class Route(override val actionId: Int, override val arguments: android.os.Bundle) : NavDirections
}
