/*
 * Prepares search results for display and submits them to the fragment's contacts adapter. First
 * the PagingData is mapped so that every item gets its avatar prepared with the fragment's context
 * and cookie string. Then the mapped data is handed to the adapter from the main dispatcher.
 */
package me.lordedex.feature.chats.presentation.users

import androidx.paging.PagingData
import androidx.paging.map

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem

internal class PagingSearchCollector(
    private val pagingData: PagingData<DisplayableUserSearchItem>,
    private val fragment: MultipleSelectUsersFragment,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // PagingData.map is lazy, so no avatar work happens at this point; prepareAvatar runs for
        // each item only as its page is loaded.
        val mapped = pagingData.map(PrepareAvatarMapper(fragment)::invoke)
        // The adapter is updated on the main thread
        withContext(Dispatchers.Main) {
            SubmitSearchResultsAction(fragment, mapped).invoke()
        }
    }

    /**
     * requireContext is read per item at load time, so it throws IllegalStateException if the
     * fragment is no longer attached by then.
     */
    private class PrepareAvatarMapper(private val fragment: MultipleSelectUsersFragment) {
        suspend operator fun invoke(item: DisplayableUserSearchItem): DisplayableUserSearchItem {
            item.prepareAvatar(fragment.requireContext(), fragment.cookieString)
            return item
        }
    }

    private class SubmitSearchResultsAction(
        private val fragment: MultipleSelectUsersFragment,
        private val pagingData: PagingData<DisplayableUserSearchItem>,
    ) {
        /**
         * submitData suspends while the adapter presents this generation, so this call can stay
         * suspended long after it starts.
         */
        suspend operator fun invoke() {
            fragment.contactsAdapter.submitData(pagingData)
        }
    }
}
