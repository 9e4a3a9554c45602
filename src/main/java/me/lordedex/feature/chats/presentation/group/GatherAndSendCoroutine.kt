/*
 * Saves a group's edits. It first sends a new title when it differs from the stored entity, then
 * takes the avatar upload result as a file id and sends title, description and id through
 * createGroup. A body in the response leads to a local info update and a state that leaves edit
 * mode. Any error is handed to uploadFile with a callback that shows the message.
 */
package me.lordedex.feature.chats.presentation.group

import kotlinx.coroutines.CoroutineScope
import logging.Logger
import me.lordedex.core.utils.data.models.db.group.Group

internal class GatherAndSendCoroutine(
    private val groupName: String,
    private val description: String,
    private val viewModel: GroupInfoViewModel,
    private val group: Group
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        val isGroupNameChanged = group.groupEntity.title != groupName
        if (isGroupNameChanged) {
            viewModel.chatRepository.updateGroupTitle(groupName, viewModel.groupId)
        }
        val uploadResult = viewModel.uploadImageResultIsFileId()
        // An upload error returns before createGroup, but a changed title has already been sent by
        // then.
        if (uploadResult.isError) {
            viewModel.uploadFile(
                errorContent = uploadResult.error?.message ?: "",
                resourceManager = viewModel.resourceManager,
                toError = GatherErrorCallback(viewModel),
            )
            return
        }
        val id = uploadResult.data

        // A null file id is sent as an empty string.
        val bodyResult = viewModel.chatRepository.createGroup(
            title = groupName,
            description = description,
            groupId = viewModel.groupId,
            mediaFileId = id ?: ""
        )
        if (bodyResult.isOk) {
            val body = bodyResult.body
            if (body != null) {
                viewModel.chatRepository.updateGroupInfo(
                    groupId = viewModel.groupId,
                    title = groupName,
                    description = description
                )
                viewModel.uiState.postValue(viewModel.getCurrentState().copy(
                    avatarPath = viewModel.avatarPath,
                    inEditMode = false,
                    isBusy = false
                ))
                // Reset only after the posted copy has read avatarPath, so the state keeps the new
                // path.
                viewModel.avatarPath = null
            } else {
                Logger.log("-> body is null here")
            }
        } else {
            // A failed createGroup passes its message on, and the UI state is left unchanged here.
            viewModel.uploadFile(
                errorContent = bodyResult.message,
                resourceManager = viewModel.resourceManager,
                toError = GatherRetryCallback(viewModel),
            )
        }
    }
}
