/*
 * Clears the current group's media through the repository, and skips the call when groupId is
 * empty.
 */
package me.lordedex.feature.chats.presentation.group

import kotlinx.coroutines.CoroutineScope

internal class ClearGroupMediaCoroutine(
    private val viewModel: GroupInfoViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        if (viewModel.groupId.isNotEmpty()) {
            viewModel.chatRepository.clearGroupMedia(viewModel.groupId)
        }
    }
}
