/*
 * Sets the UI state from a plain contact, showing only its name.
 */
package me.lordedex.feature.chats.presentation.user_info

import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel

internal suspend fun UserInfoViewModel.updateContactName(contact: ContactModel) {

    // About, avatar, mute and call-row fields are cleared, and all other fields keep their current
    // values.
    uiLiveData.value = currentUiState.copy(
        isLordedex = false,
        profile = contact.name,
        about = "",
        avatar = null,
        isMuting = false,
        isBlockingLoading = false,
        canShowMuteNotification = false,
        isCallRowVisible = false
    )
}
