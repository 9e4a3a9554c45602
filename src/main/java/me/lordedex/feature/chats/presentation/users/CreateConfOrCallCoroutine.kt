/*
 * Starts a call from the selected profiles. A single profile is dialed directly by its id. Any
 * other count, including zero, becomes a group conversation titled with the joined full names,
 * followed by a group call. The group path turns loading on, runs creation on the IO dispatcher,
 * and turns loading off once that returns. Cancel is sent after a direct call or a started group
 * call, but not when conversation creation fails and an error is shown instead.
 */
package me.lordedex.feature.chats.presentation.users

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.models.db.profile.Profile
import com.zalrebex.lordedex.R

private suspend fun MultipleSelectUsersViewModel.createConfOrCall(numbers: List<Profile>) {
    val conv = createGroupAndGetConversation(numbers)
    if (conv == null) {
        showError(resourceManager.getString(R.string.conversation_create_error))
        return
    } else
        conv.also {
            Logger.debug("-> conversation here: $it")
            // Waits two seconds after the conversation exists before starting its group call.
            delay(2_000)
            // Starts the group call of the conversation jid, then
            // cancels the screen.
            callState.startGroupCall(it.conversationEntity.convJid).also { result ->
                lordedexOutHelper.handle(result)
                sendViewEvent(MultipleSelectUsersViewModel.ViewEvent.Cancel)
            }
        }
}

internal suspend fun createConfOrCallCoroutine(selectedUsers: List<Profile>, viewModel: MultipleSelectUsersViewModel) =
    if (selectedUsers.size == 1) {
        val userId = selectedUsers[0].profileEntity.idProfile
        viewModel.callNumber(userId)
        viewModel.sendViewEvent(MultipleSelectUsersViewModel.ViewEvent.Cancel)
    } else {
        viewModel.setLoading(true)
        // Joins with the default ", " separator, so profiles named Ann and Bob give the title
        // "Ann, Bob".
        viewModel.setGroupTitle(selectedUsers.joinToString { it.profileEntity.fullName() })
        viewModel.setGroupDescription("Conference call")
        withContext(Dispatchers.IO) {
            viewModel.createConfOrCall(selectedUsers)
        }
        // Also runs after a creation error, because createConfOrCall returns normally on that
        // path.
        viewModel.setLoading(false)
    }
