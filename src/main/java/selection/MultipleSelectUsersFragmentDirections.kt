package selection

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.ActionOnlyNavDirections
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes

/**
 * The people picker's ways out, as nav_graph_chats names them.
 */
object MultipleSelectUsersFragmentDirections {

    fun actionOpenChat(chatId: String): NavDirections = ChatsRoutes.conversation(chatId)

    fun actionCancel(): NavDirections = ActionOnlyNavDirections(R.id.action_groupSelection_cancel)

    fun actionOpenUserProfile(userId: String): NavDirections = Route(R.id.userInfoFragment, bundleOf("userId" to userId))

    private class Route(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
