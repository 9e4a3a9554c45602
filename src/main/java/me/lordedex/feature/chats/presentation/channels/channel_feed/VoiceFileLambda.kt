/*
 * Turns a recorded voice file into a message, sends it to the current channel, then hides the
 * progress indicator.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import java.io.File
import kotlinx.coroutines.CoroutineScope
import me.lordedex.core.utils.data.models.db.message.Message

class VoiceFileLambda(
    private val file: File,
    private val viewModel: ChannelFeedViewModel
) : suspend (CoroutineScope) -> Unit{

    override suspend fun invoke(scope: CoroutineScope) {

        // The message is built from the file name, the file, the current user id and the current
        // channel id, with null as the final argument.
        val message = Message.fromVoiceFileUri(
            file.name, file, viewModel.chatRepository.getCurrentUserId(),
            viewModel.currentChannelId(), null
        )
        viewModel.chatRepository.sendMessage(message)
        // Progress is hidden only after sendMessage returns; if it throws, the indicator stays
        // visible.
        viewModel.setProgressVisible(false)
    }
}
