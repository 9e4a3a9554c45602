/*
 * Collects a flow of paging search results and passes each emitted PagingData to the fragment's
 * processPagingUsersSearch through a small action object. Because collectLatest is used, a newer
 * emission cancels handling of the previous one that has not finished yet.
 */
package me.lordedex.feature.chats.presentation.users

import androidx.paging.PagingData

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest

import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem

class CollectWhenResumedCollector(
    private val flow: Flow<PagingData<DisplayableUserSearchItem>>,
    private val fragment: MultipleSelectUsersFragment,
) {
    /**
     * Suspends for as long as the flow keeps emitting, and cancelling the calling coroutine stops
     * the collection.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        flow.collectLatest(CollectResumedAction(fragment)::invoke)
    }

    /**
     * Holds the fragment so one action instance can serve as the handler for every emitted value.
     */
    class CollectResumedAction(private val fragment: MultipleSelectUsersFragment) {
        suspend operator fun invoke(value: PagingData<DisplayableUserSearchItem>) {
            fragment.processPagingUsersSearch(value)
        }
    }
}
