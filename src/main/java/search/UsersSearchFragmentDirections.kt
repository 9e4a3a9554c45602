package search

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes
import me.lordedex.feature.chats.presentation.users.SelectionOptions

/**
 * The people search's ways out, as nav_graph_chats names them.
 */
object UsersSearchFragmentDirections {

    fun actionToChat(chatId: String): NavDirections = ChatsRoutes.conversation(chatId)

    fun actionToSelection(options: SelectionOptions): NavDirections = ChatsRoutes.groupSelection(options)

    fun actionToProfile(userId: String): NavDirections = Route(R.id.userProfileFragment, bundleOf("userId" to userId))

    fun actionToGroupCall(groupId: String): NavDirections = Route(R.id.groupCallFragment, bundleOf("groupId" to groupId))

    private class Route(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
