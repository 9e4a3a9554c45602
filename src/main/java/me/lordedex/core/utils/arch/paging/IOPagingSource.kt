/*
 * Paging source whose final load runs the subclass's loadInBackground inside the coroutine context
 * of the given scope, a BaseCoroutineScope by default, so subclasses supply only loadInBackground.
 */
package me.lordedex.core.utils.arch.paging

import androidx.paging.PagingSource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.arch.BaseCoroutineScope

abstract class IOPagingSource<Key : Any, Value : Any>(
    val scope: CoroutineScope = BaseCoroutineScope()
) : PagingSource<Key, Value>() {
    final override suspend fun load(params: LoadParams<Key>): LoadResult<Key, Value> {
        return withContext(scope.coroutineContext) {
            loadInBackground(params)
        }
    }

    abstract suspend fun loadInBackground(params: LoadParams<Key>): LoadResult<Key, Value>
}
