package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class ChatListCollectAction(
    private val fragment: ChatFragment,
    private val flow: Flow<List<Any>>
) {

    suspend fun collect() {
        // A newer list cancels an unfinished forward of the previous one.
        flow.collectLatest {
            fragment.forwardStickers(it)
        }
    }
}
