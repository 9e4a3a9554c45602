package gif

import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.squareup.moshi.Moshi
import com.zalrebex.pinngleme.core.utils.LordedexMeConstants
import com.zalrebex.pinngleme.core.utils.LordedexMeServicesURI
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.models.GifCategoryEntity
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.dao.readGifEntity
import me.lordedex.core.utils.data.models.server.GifResponse
import me.lordedex.core.utils.data.models.server.http.GifCategoryResponse
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import javax.inject.Inject
import javax.inject.Singleton

/**
 * The GIFs the input offers: the backend's GIF service (trending GIFs, a search or a category's
 * GIFs, page by page, and its categories) and the GIFs the user has sent, from the database.
 */
@Singleton
class GifRepository @Inject constructor(private val database: LordedexDB) {

    private val client = OkHttpClient()
    private val moshi = Moshi.Builder().build()
    private val categories = MutableStateFlow<List<GifCategoryEntity>>(emptyList())

    fun getCategories(): Flow<List<GifCategoryEntity>> = categories

    /** Fetches the service's categories; they stay as they were when it does not answer. */
    suspend fun updateCategories(key: String) {
        val response = fetch("categories", mapOf("key" to key), GifCategoryResponse::class.java) ?: return
        categories.value = response.tags.map { GifCategoryEntity(tag = it.searchterm, name = it.name) }
    }

    fun getTrendingGifs(key: String): PagingSource<String, GifEntity> = GifPagingSource("trending", mapOf("key" to key))

    /** A category's tag is looked up as a category, anything else as typed text. */
    fun searchGifs(query: String, isCategory: Boolean, key: String): PagingSource<String, GifEntity> =
        GifPagingSource("search", mapOf("q" to query, "category" to isCategory.toString(), "key" to key))

    /** The GIFs of the messages stored, the latest first. */
    fun getRecentGifs(): PagingSource<String, GifEntity> = object : PagingSource<String, GifEntity>() {
        override fun getRefreshKey(state: PagingState<String, GifEntity>): String? = null

        override suspend fun load(params: LoadParams<String>): LoadResult<String, GifEntity> = withContext(Dispatchers.IO) {
            val gifs = ArrayList<GifEntity>()
            database.query("SELECT * FROM gifs ORDER BY rowid DESC", null).use { cursor ->
                while (cursor.moveToNext()) gifs.add(readGifEntity(cursor))
            }
            LoadResult.Page(gifs.distinctBy { it.id }, null, null)
        }
    }

    private suspend fun <T> fetch(path: String, query: Map<String, String>, type: Class<T>): T? = withContext(Dispatchers.IO) {
        val url = (servicesUrl() + "v2/gifs/" + path).toHttpUrl().newBuilder().apply {
            query.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        runCatching {
            client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                if (!response.isSuccessful) return@use null
                moshi.adapter(type).fromJson(response.body!!.string())
            }
        }.onFailure { Logger.warn(it, "-> gifs %s", path) }.getOrNull()
    }

    private fun servicesUrl(): String =
        if (LordedexMeConstants.USE_LOCAL_TEST_SERVER) LordedexMeServicesURI.LORDEDEX_SERVICES_URL_LOCAL
        else LordedexMeServicesURI.LORDEDEX_SERVICES_URL

    /** Pages of the service's answer; a page's "next" is the position of the following one. */
    private inner class GifPagingSource(
        private val path: String,
        private val query: Map<String, String>,
    ) : PagingSource<String, GifEntity>() {

        override fun getRefreshKey(state: PagingState<String, GifEntity>): String? = null

        override suspend fun load(params: LoadParams<String>): LoadResult<String, GifEntity> {
            val position = params.key.orEmpty()
            val response = fetch(path, query + ("pos" to position) + ("limit" to params.loadSize.toString()), GifResponse::class.java)
                ?: return LoadResult.Error(IllegalStateException("the GIF service did not answer"))
            val gifs = response.results.mapNotNull { result ->
                val media = result.media.firstOrNull() ?: return@mapNotNull null
                GifEntity(
                    id = result.id,
                    created = result.created,
                    next = response.next,
                    preview = media.tinygif.url,
                    url = media.gif.url,
                    width = media.gif.dims.getOrElse(0) { 0 },
                    height = media.gif.dims.getOrElse(1) { 0 },
                    size = media.gif.size,
                )
            }
            val next = response.next.takeIf { it.isNotEmpty() && gifs.isNotEmpty() && it != position }
            return LoadResult.Page(gifs, null, next)
        }
    }
}
