package utils

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingSource

/**
 * A pager of pages of 20 over the source the factory makes.
 */
fun <K : Any, V : Any> createPager(source: () -> PagingSource<K, V>): Pager<K, V> =
    Pager(PagingConfig(pageSize = 20), pagingSourceFactory = source)
