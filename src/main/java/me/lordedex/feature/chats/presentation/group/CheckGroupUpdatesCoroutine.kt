/*
 * Refreshes a group's title and description from the repository. It fetches the group by the view
 * model's groupId and compares the result with the stored entity. Only when either field differs
 * does it write the fetched values back through updateGroupInfo and post a copy of the current UI
 * state.
 */
package me.lordedex.feature.chats.presentation.group

import kotlinx.coroutines.CoroutineScope
import logging.Logger
import me.lordedex.core.utils.data.models.db.group.GroupEntity

internal class CheckGroupUpdatesCoroutine(
    private val entity: GroupEntity,
    private val viewModel: GroupInfoViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val fetchResult = viewModel.chatRepository.fetchGroup(viewModel.groupId)
        // A failed fetch or a null value ends the call after a log line, so nothing is written or
        // posted.
        if (fetchResult.isFailure) {
            Logger.log("-> failed fetch group id: ${viewModel.groupId} error: ${fetchResult.exceptionOrNull()}")
            return
        }
        val response = fetchResult.getOrNull() ?: run {
            Logger.log("-> failed fetch group id: ${viewModel.groupId}")
            return
        }
        Logger.log("-> fetched group here: $response")
        val descriptionChanged = response.description != entity.description
        val titleChanged = response.title != entity.title
        if (descriptionChanged || titleChanged) {
            viewModel.chatRepository.updateGroupInfo(
                groupId = viewModel.groupId,
                title = response.title,
                description = response.description
            )
            // Null fields fall back to the view model's current title and description here, while
            // updateGroupInfo above receives them as fetched.
            viewModel.uiState.postValue(viewModel.getCurrentState().copy(
                title = response.title ?: viewModel.title,
                description = response.description ?: viewModel.description
            ))
        }
    }
}
