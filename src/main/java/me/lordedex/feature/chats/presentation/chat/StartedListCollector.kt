/*
 * Collects lists from the flow and shows each in the chat input through GifCategoriesUpdater.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class StartedListCollector(
    private val flow: Flow<List<*>>,
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        // A newer list cancels unfinished handling of the previous one.
        flow.collectLatest(GifCategoriesUpdater(fragment)::emit)
    }
}
