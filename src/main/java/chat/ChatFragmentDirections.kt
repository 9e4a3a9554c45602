package chat

import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.navigation.NavDirections
import com.zalrebex.lordedex.R
import chats.PickRecipientArgs
import ids.IdUtils
import me.lordedex.feature.chats.presentation.chat.full_screen_pager.FullScreenPagerViewData
import me.lordedex.feature.chats.presentation.conversations.ChatsRoutes
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientMode
import me.lordedex.feature.chats.presentation.users.SelectionOptions
import presentation.LocationArgs

/**
 * The conversation's ways out. The destinations nav_graph_chats does not hold yet (a user's info,
 * the media picker, the video player, a message's info, a contact, the call) are routes by id.
 */
object ChatFragmentDirections {

    fun actionChatFragmentToChat(chatId: String, replace: Boolean): NavDirections =
        ChatsRoutes.conversation(chatId)

    fun actionChatFragmentToPickRecipient(mode: PickRecipientMode): NavDirections =
        Route(R.id.pickRecipientFragment, PickRecipientArgs(mode).toBundle())

    fun actionChatFragmentToUsers(options: SelectionOptions): NavDirections = ChatsRoutes.groupSelection(options)

    fun actionChatFragmentToProfile(profileId: String): NavDirections =
        Route(R.id.userInfoFragment, bundleOf("profileId" to profileId))

    /** A group's chat leads to the group's info, another to the user's. */
    fun actionChatFragmentToChatInfo(profileId: String): NavDirections =
        if (IdUtils.isGroupId(profileId)) Route(R.id.groupInfoFragment, bundleOf("groupId" to profileId))
        else Route(R.id.userInfoFragment, bundleOf("profileId" to profileId))

    fun actionChatFragmentToMediaPicker(): NavDirections = Route(R.id.mediaPickerFragment, Bundle())

    fun actionChatFragmentToCapture(chatId: String, isUser: Boolean): NavDirections =
        Route(R.id.captureFragment, bundleOf("chatId" to chatId, "isUser" to isUser))

    fun actionChatFragmentToImageViewer(messageId: String): NavDirections =
        Route(R.id.fullScreenPagerFragment, bundleOf("messageId" to messageId))

    fun actionChatFragmentToFullScreenPager(item: FullScreenPagerViewData): NavDirections =
        Route(R.id.fullScreenPagerFragment, bundleOf("item" to item))

    fun actionChatFragmentToVideoPlayer(messageId: String): NavDirections =
        Route(R.id.videoPlayerFragment, bundleOf("messageId" to messageId))

    fun actionChatFragmentToMessageInfo(messageId: String, chatId: String): NavDirections =
        Route(R.id.messageInfoFragment, bundleOf("messageId" to messageId, "chatId" to chatId))

    fun actionChatFragmentToContact(profileId: String): NavDirections =
        Route(R.id.contactFragment, bundleOf("profileId" to profileId))

    fun actionChatFragmentToCall(callId: String, profileId: String, type: Int, isGroup: Boolean, isOutgoing: Boolean): NavDirections =
        Route(R.id.callFragment, bundleOf("callId" to callId, "profileId" to profileId, "type" to type, "isGroup" to isGroup, "isOutgoing" to isOutgoing))

    fun actionChatFragmentToLocation(conversationId: String?, initialAddress: String?): NavDirections =
        Route(R.id.locationFragment, LocationArgs(conversationId, initialAddress).toBundle())

    private class Route(override val actionId: Int, override val arguments: Bundle) : NavDirections
}
