package me.lordedex.feature.chats.presentation.users

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.models.db.profile.Profile

internal suspend fun createConfOrCallCoroutine(selectedUsers: List<Profile>, viewModel: MultipleSelectUsersViewModel) =
    if (selectedUsers.size == 1) {
        val userId = selectedUsers[0].profileEntity.idProfile
        viewModel.checkUserOf(userId)
        viewModel.sendViewEvent(MultipleSelectUsersViewModel.ViewEvent.Cancel)
    } else {
        viewModel.setLoading(true)
        // Default separator ", " gives titles like "Ann, Bob".
        viewModel.setGroupTitleOf(selectedUsers.joinToString { it.profileEntity.fullName })
        viewModel.setGroupDescriptionOf("Conference call")
        withContext(Dispatchers.IO) {
            me.lordedex.feature.chats.presentation.users.CreateConfOrCallCoroutine(selectedUsers)
        }
        viewModel.setLoading(false)
    }
