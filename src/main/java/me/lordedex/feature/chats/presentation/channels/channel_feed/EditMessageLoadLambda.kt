/*
 * Suspend function object that loads one message by id from the view model's chat repository,
 * returning null when the repository has none.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.CoroutineScope
import me.lordedex.core.utils.data.models.db.message.Message

class EditMessageLoadLambda(
    private val viewModel: ChannelFeedViewModel,
    private val messageId: String
) : suspend (CoroutineScope) -> Message? {

    override suspend fun invoke(scope: CoroutineScope): Message? {

        return viewModel.chatRepository.getMessage(messageId)
    }
}
