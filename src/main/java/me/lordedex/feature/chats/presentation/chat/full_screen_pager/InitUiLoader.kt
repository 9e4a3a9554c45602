package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import me.lordedex.core.utils.data.models.db.message.MessageWithProfile

/**
 * Initialises the full-screen-pager UI based on where it was launched from.
 * Three launch sources are dispatched here:
 *
 * **Profile launch** ([data.isProfile] == true and a local avatar path exists):
 * launches [AvatarUpdater] in the view model scope.
 *
 * **Channel-feed launch** ([data.chatId] is "MY_FEED" or "RECOMMENDED_FEED"):
 * wraps the source message of [data.channelMessageItem] into a single-item flow,
 * stores it in [FullScreenPagerViewModel.messagesFlow] and posts a refresh by
 * [FullScreenPagerViewModel.postPageChanged].
 *
 * **Chat launch** (default):
 * 1. Collects the first list of media messages from the chat repository.
 * 2. Maps every message to its file ID via [MessageFileIdExtractor].
 * 3. Finds the index of [FullScreenPagerViewData.fileMsgId] and, when found, writes
 *    it to [FullScreenPagerViewModel.lastPosition] and
 *    [FullScreenPagerViewModel.currentPosition].
 * 4. Stores the message flow in [FullScreenPagerViewModel.messagesFlow] and posts a refresh.
 */
internal class InitUiLoader(
    private val data: FullScreenPagerViewData,
    private val model: FullScreenPagerViewModel,
) {
    suspend operator fun invoke() {
        when {
            data.isProfile && data.localAvatarPath != null -> {
                // Launched without waiting; this branch never sets messagesFlow or posts a
                // refresh.
                model.viewModelScope.launch {
                    AvatarUpdater(model, data).invoke()
                }
            }
            data.chatId == "MY_FEED" || data.chatId == "RECOMMENDED_FEED" -> {
                // A missing item or source message returns without posting a refresh.
                val ch = data.channelMessageItem ?: return
                val sourceMsg = ch.sourceMessage ?: return
                // One emission of a one-item list, with no profile attached.
                model.messagesFlow = sequenceOf(listOf(MessageWithProfile(sourceMsg, null))).asFlow()
                model.postPageChanged()
                return
            }
            else -> {
                if (data.chatId == null) return
                val messagesFlow = model.chatRepository.getMediaMessages(data.chatId)
                // Only the first emission positions the pager; the full flow stored below keeps
                // later updates.
                val mess = messagesFlow.first()
                val ids = mess.map(MessageFileIdExtractor)
                val index = ids.indexOf(data.fileMsgId)
                // When the file message is absent, both positions keep their previous values.
                if (index != -1) {
                    model.lastPosition = index
                    model.currentPosition = index
                }
                model.messagesFlow = messagesFlow
                // Positions and flow are set before the refresh, so observers read them current.
                model.postPageChanged()
            }
        }
    }
}
