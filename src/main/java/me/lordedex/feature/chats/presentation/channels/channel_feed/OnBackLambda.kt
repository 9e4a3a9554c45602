/*
 * Clears the active chat id in the chat repository by setting it to an empty string.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.CoroutineScope

class OnBackLambda(private val viewModel: ChannelFeedViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {

        viewModel.chatRepository.setActiveChatId("")
    }
}
