package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import kotlinx.coroutines.flow.first

/**
 * Resolves the channel name for the chat identified by [jid].
 *
 * Takes the first channel emitted for [jid] and invokes [callback] with its name,
 * if there is one. Called from [TitleNameLoader].
 */
internal class ChannelNameLoader(
    private val model: FullScreenPagerViewModel,
    private val jid: String,
    private val callback: (String) -> Unit,
) {
    suspend operator fun invoke() {
        // first() takes one emission and stops collecting; a null channel or name skips the
        // callback.
        model.channelRepository.observeChannel(jid).first()?.name?.let(callback)
    }
}
