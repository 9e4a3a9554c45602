package repository

import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.model.sms.ChannelMessage
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.server.ServerMessage
import usecase.RecommendationsUseCase

/**
 * The feeds' posts, as the backend serves them for each channel: the recommended feed shows the
 * channels of the categories picked in its settings, my feed the channels the user follows. A
 * query keeps the channels whose name and the posts whose text contains it.
 */
@Singleton
class FeedRepository @Inject constructor(
    private val recommendationsUseCase: RecommendationsUseCase,
    private val database: LordedexDB,
) {

    fun fetchPage(query: String): Flow<PagingData<ServerMessage>> =
        pager(query) { recommendedChannels() }

    fun fetchMyFeedPage(query: String): Flow<PagingData<ServerMessage>> =
        pager(query) { database.channelsDAO().getMyChannels().orEmpty().filterNotNull().map { it.channelId to it.name } }

    private fun pager(query: String, channels: suspend () -> List<Pair<String, String?>>): Flow<PagingData<ServerMessage>> =
        Pager(PagingConfig(pageSize = PAGE_SIZE)) { ChannelPostsPagingSource(query, channels) }.flow

    private fun recommendedChannels(): List<Pair<String, String?>> =
        recommendationsUseCase.getCheckedCategoryIds().flatMap { categoryId ->
            HTTPServices.getChannelsByCategoryId(categoryId.toInt())
                ?.getBodyOrThrow("getCategoryWithAllChannels")?.channels.orEmpty().map { it.pid to it.subject }
        }.distinct()

    /**
     * Pages channel after channel: the key is the position of the channel in the list, each page
     * holds that channel's latest posts (publicChatGetOlder), newest first; a query's first page
     * holds the channels whose name contains it first, each as a row of its name alone.
     */
    private class ChannelPostsPagingSource(
        private val query: String,
        private val channelsOf: suspend () -> List<Pair<String, String?>>,
    ) : PagingSource<Int, ServerMessage>() {

        private var channels: List<Pair<String, String?>>? = null

        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, ServerMessage> = try {
            withContext(Dispatchers.IO) {
                val ids = channels ?: channelsOf().also { channels = it }
                val position = params.key ?: 0
                val found = ids.takeIf { position == 0 && query.isNotEmpty() }.orEmpty()
                    .filter { it.second.orEmpty().contains(query, ignoreCase = true) }
                    .map { (id, name) -> ServerMessage(msg = null, msgId = id, pid = id, senderName = name) }
                val posts = ids.getOrNull(position)?.let { (channelId, name) ->
                    HTTPServices.getChannelMessages(channelId, null, params.loadSize.toString())
                        ?.getBodyOrThrow("publicChatGetOlder").orEmpty()
                        .map { it.toServerMessage(channelId, name) }
                        .filter { query.isEmpty() || it.msg.orEmpty().contains(query, ignoreCase = true) }
                        .sortedByDescending { it.time }
                }.orEmpty()
                LoadResult.Page(
                    data = found + posts,
                    prevKey = null,
                    nextKey = if (position + 1 < ids.size) position + 1 else null,
                )
            }
        } catch (e: Exception) {
            LoadResult.Error(e)
        }

        override fun getRefreshKey(state: PagingState<Int, ServerMessage>): Int? = null
    }

    private companion object {
        const val PAGE_SIZE = 20
    }
}

/** A channel's post as the backend's publicChatGetOlder/Newer serve it, under the channel's name where given. */
fun ChannelMessage.toServerMessage(channelId: String, channelName: String? = null) = ServerMessage(
    fromLocal = from,
    toLocal = to,
    msg = msg,
    rel = rel,
    msgId = msgId.orEmpty(),
    msgType = msgType,
    msgInfo = msgInfo,
    fileRemotePath = fileRemotePath,
    time = time?.toLongOrNull(),
    pid = channelId,
    likes = likes?.toLongOrNull() ?: 0,
    dislikes = dislikes?.toLongOrNull() ?: 0,
    senderName = channelName,
)
