package me.lordedex.feature.chats.presentation.users

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

class MultipleSelectUsersCollector(
    private val flow: Flow<MultipleSelectUsersViewModel.ViewEvent>,
    private val fragment: MultipleSelectUsersFragment
) {

    // Hands every view event of the model to the fragment.
    suspend fun collectEvents() {
        // collectLatest cancels a still-suspended handleEvent call as soon as a newer event
        // arrives.
        flow.collectLatest { event -> fragment.handleEvent(event) }
    }
}
