package userinfo

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes

/**
 * The user info's ways out: the chat with the user, and the image viewer (a route by id).
 */
object UserInfoDirections {

    fun toPager(item: FullScreenPagerViewData): NavDirections = Route(R.id.fullScreenPagerFragment, bundleOf("item" to item))

    fun toChat(chatId: String): NavDirections = ChatsRoutes.conversation(chatId)

    private class Route(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
