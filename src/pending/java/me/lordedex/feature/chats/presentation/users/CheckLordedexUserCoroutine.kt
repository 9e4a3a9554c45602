package me.lordedex.feature.chats.presentation.users

import android.view.View
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import me.lordedex.core.utils.data.models.adapter.user_search.SearchContactItem
import me.lordedex.core.utils.data.models.db.profile.Profile
import resources.R

/**
 * Lordedex users and non-contact items go straight to handleItemAction.
 */
private suspend fun MultipleSelectUsersViewModel.checkLordedexUser(item: DisplayableUserSearchItem, view: View) {
    // Contacts that are not Lordedex users are looked up by their phone numbers first
    if (item is SearchContactItem && !item.isLordedex) {
        val phones: List<Profile>? = profileRepository.getProfilesByUserId(item.id)
        // A null or empty profile list shows a message instead of asking to confirm numbers.
        if (phones.isNullOrEmpty()) {
            showMessage(resourceManager.getString(R.string.no_phone_numbers))
        } else confirmNumbers(phones)
    } else handleItemAction(item = item, view = view)
}
