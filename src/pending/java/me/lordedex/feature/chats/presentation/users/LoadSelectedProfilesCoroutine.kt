/*
 * Loads profiles for the given ids, then on the main dispatcher hands them to whichever view model
 * action matches the current selection kind.
 */
package me.lordedex.feature.chats.presentation.users

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.models.db.profile.Profile
import logging.Logger

internal suspend fun loadSelectedProfilesCoroutine(profileIds: List<String>, viewModel: MultipleSelectUsersViewModel) {
    val selectedProfiles = ArrayList<Profile>()
    viewModel.apply {
        // Lookups run on the caller's dispatcher and keep profileIds order; ids without a profile
        // are skipped, and a repeated id adds the profile twice.
        for (profileId in profileIds)
            profileRepositoryOf.getProfile(profileId)?.let {
                selectedProfiles.add(it)
            }
        // The branches set LiveData values with value, which has to happen on the main thread.
        withContext(Dispatchers.Main) {
            // ContactOptions falls into else, so the loaded profiles are discarded.
            when (selectionOptions) {
                is SelectionOptions.GroupLimitOptions -> addMembersOf(selectedProfiles)
                is SelectionOptions.ConferenceLimitOptions -> profilesLiveDataOf.value = selectedProfiles
                is SelectionOptions.AddOwnersOptions -> Logger.log("AddGroupOwners not yet implemented")
                is SelectionOptions.ConversationOptions -> addMembersToGroupOf(selectedProfiles)
                is SelectionOptions.ChannelOptions -> addMembersToChannelOf(selectedProfiles)
                else -> Unit
            }
        }
    }
}
