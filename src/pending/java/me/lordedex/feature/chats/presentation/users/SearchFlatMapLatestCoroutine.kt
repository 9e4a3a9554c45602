/*
 * Builds a paged user search for one (expanded, search) pair and forwards its pages to a supplied
 * flow collector. The search text is normalized as a jid with "@" before it reaches the paging
 * source factory. The factory also receives the selection listener, scope, repository and display
 * flags.
 */
package me.lordedex.feature.chats.presentation.users

import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingData
import androidx.paging.cachedIn
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOn
import me.lordedex.core.utils.data.models.adapter.user_search.DisplayableUserSearchItem
import utils.JidUtils
import search.SearchUsersPagingSourceFactory

 suspend fun MultipleSelectUsersViewModel.invokeWithCollector(
    collectCallback: FlowCollector<PagingData<DisplayableUserSearchItem>>,
    pairFlatMap: Pair<Boolean, String>
) {
    val (expanded: Boolean, search: String) = pairFlatMap
    // cachedIn keeps the loaded pages in viewModelScope so later collectors share them, and flowOn
    // moves upstream work onto IO.
    val pagingFlow = Pager(
        config = config,
        pagingSourceFactory = SearchUsersPagingSourceFactory(
            selectionListener,
            viewModelScope,
            JidUtils.normalizeJid(search, "@"),
            searchRepository,
            expanded,
            showConversations,
            inviting
        ).asPagingSourceFactory(Dispatchers.IO)
    ).flow.cachedIn(viewModelScope).flowOn(Dispatchers.IO)
    // Emits each PagingData into the caller's collector for as long as the paging flow runs.
    collectCallback.emitAll(pagingFlow)
}
