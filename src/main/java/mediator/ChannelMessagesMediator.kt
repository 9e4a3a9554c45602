package mediator

import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadType
import androidx.paging.PagingState
import androidx.paging.RemoteMediator
import javax.inject.Inject
import me.lordedex.core.utils.data.models.db.message.Message
import repository.ChannelRepository

/**
 * Fills the device's store of a channel's posts from the backend as its feed is paged: the newest
 * on a refresh, then older ones than the oldest shown.
 */
@OptIn(ExperimentalPagingApi::class)
class ChannelMessagesMediator @Inject constructor(
    private val channelRepository: ChannelRepository,
) : RemoteMediator<Int, Message>() {

    private lateinit var channelId: String

    fun setChannelId(channelId: String) {
        this.channelId = channelId
    }

    override suspend fun load(loadType: LoadType, state: PagingState<Int, Message>): MediatorResult {
        val before = when (loadType) {
            LoadType.REFRESH -> null
            LoadType.PREPEND -> return MediatorResult.Success(endOfPaginationReached = true)
            // nothing shown yet: the refresh brings the newest posts, older ones come after them
            LoadType.APPEND -> state.lastItemOrNull()?.messageEntity?.msgId
                ?: return MediatorResult.Success(endOfPaginationReached = false)
        }
        return try {
            val count = channelRepository.loadOlderMessages(channelId, before, state.config.pageSize)
            MediatorResult.Success(endOfPaginationReached = count < state.config.pageSize)
        } catch (e: Exception) {
            MediatorResult.Error(e)
        }
    }
}
