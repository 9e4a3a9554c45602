/*
 * Remote mediator whose final load runs loadInBackground within the coroutine context of its
 * scope, a BaseCoroutineScope by default. Subclasses implement only loadInBackground, which
 * receives the same load type and paging state.
 */
package me.lordedex.core.utils.arch.paging

import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.arch.BaseCoroutineScope

@OptIn(androidx.paging.ExperimentalPagingApi::class)
abstract class IORemoteMediator<Key : Any, Value : Any>(
    val scope: CoroutineScope = BaseCoroutineScope()
) : RemoteMediator<Key, Value>() {
    final override suspend fun load(loadType: LoadType, state: PagingState<Key, Value>): MediatorResult {
        return withContext(scope.coroutineContext) {
            loadInBackground(loadType, state)
        }
    }

    /**
     * Its MediatorResult is handed back unchanged to the paging library.
     */
    abstract suspend fun loadInBackground(loadType: LoadType, state: PagingState<Key, Value>): MediatorResult
}
