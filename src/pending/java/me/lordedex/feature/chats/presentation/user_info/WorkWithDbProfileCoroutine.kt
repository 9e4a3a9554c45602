/*
 * Fills the UI state from a stored profile with its full name, avatar, about text and mute
 * settings, and hides the call row and the blocking spinner.
 */
package me.lordedex.feature.chats.presentation.user_info

import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

internal suspend fun UserInfoViewModel.workWithDbProfile(
    profile: Profile,
    about: String,
    isMuting: Boolean,
    mutingTime: MuteOption
) {
    val profileEntity = profile.profileEntity

    // The block button shows only when the stored isBlocked value equals the ordinal of
    // ProfileBlockedState.BLOCKED.
    uiLiveData.value = currentUiState.copy(
        isCallRowVisible = false,
        profile = profileEntity.fullName(),
        about = about,
        avatar = getAvatar(profileEntity),
        isMuting = isMuting,
        isBlockingLoading = false,
        mutingTime = mutingTime,
        isLordedex = profile.profileEntity.isLordedex,
        canShowBlockBtn = profile.profileEntity.isBlocked == ProfileBlockedState.BLOCKED.ordinal
    )
}
