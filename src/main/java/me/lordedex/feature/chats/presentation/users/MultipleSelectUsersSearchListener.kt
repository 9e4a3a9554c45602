/*
 * SearchView query listener that passes every changed query text straight to the view model's
 * searchTextChange.
 */
package me.lordedex.feature.chats.presentation.users

import me.lordedex.core.utils.ui.custom_views.SearchView

class MultipleSelectUsersSearchListener(
    private val model: MultipleSelectUsersViewModel
) : SearchView.OnQueryTextListener {

    override fun onQueryChanged(text: CharSequence) {
        model.searchTextChange(text)
    }
}
