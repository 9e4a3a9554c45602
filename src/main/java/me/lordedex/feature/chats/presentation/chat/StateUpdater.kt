/*
 * Passes each UI action unchanged to the fragment's forwardNavEvent.
 */
package me.lordedex.feature.chats.presentation.chat

internal class StateUpdater(private val fragment: ChatFragment) {
    suspend fun emit(value: ChatFragmentViewModel.UiAction) {
        fragment.forwardNavEvent(value)
    }
}
