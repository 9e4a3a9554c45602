/*
 * Asks the repository to exit and delete the view model's current group, with no result handling.
 */
package me.lordedex.feature.chats.presentation.group

import kotlinx.coroutines.CoroutineScope

internal class ExitAndDeleteCoroutine(
    private val viewModel: GroupInfoViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        viewModel.chatRepository.exitAndDeleteGroup(viewModel.groupId)
    }
}
