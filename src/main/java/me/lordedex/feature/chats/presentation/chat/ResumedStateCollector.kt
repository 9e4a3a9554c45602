/*
 * Forwards every UI action from the flow to the fragment through one StateUpdater.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

internal class ResumedStateCollector(
    private val flow: Flow<ChatFragmentViewModel.UiAction>,
    private val fragment: ChatFragment,
) {
    suspend fun collect() {
        // A newer action cancels handling of the previous one that is still suspended.
        flow.collectLatest(StateUpdater(fragment)::emit)
    }
}
