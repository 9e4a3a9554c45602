package repository

import androidx.paging.PagingSource
import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.Category
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.channels.CategoryEntity
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.server.http.channels.Channel
import me.lordedex.core.utils.data.models.server.http.channels.ServerResponseCategory

/**
 * Channels in the app's Room database, the backend's channel API (categories, channel details)
 * and the engine's room requests (join, leave, remove).
 */
@Singleton
class ChannelRepositoryImpl @Inject constructor(
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
) : ChannelRepository {

    private val channelsDAO get() = database.channelsDAO()

    private var rootSelected: Category? = null
    private var childSelected: Category? = null
    private var category: Category? = null
    private var subcategory: Category? = null

    override fun pagingSource(): PagingSource<Int, ChannelEntity> = channelsDAO.getAllChannelsWithCriteriaPaging(true)

    override fun observeChannel(channelId: String): Flow<ChannelEntity?> = channelsDAO.getChannelEntityById(channelId)

    override suspend fun getChannelById(channelId: String): ChannelEntity? =
        channelsDAO.getChannelEntityById(channelId).firstOrNull()

    override suspend fun fetchChannel(channelId: String): ChannelEntity? = withContext(Dispatchers.IO) {
        runCatching { HTTPServices.getChannelInfo(channelId)?.getBodyOrThrow("getChannelInfo") }
            .onFailure { Logger.warn(it, "-> channel %s", channelId) }
            .getOrNull()
            ?.let { info ->
                ChannelEntity(
                    channelId = info.pid ?: channelId,
                    name = info.subject.orEmpty(),
                    description = info.description.orEmpty(),
                    channelPrivateLink = info.private_link,
                    subscribersCount = info.count?.toLongOrNull() ?: 0L,
                )
            }
    }

    override suspend fun saveChannel(channel: ChannelEntity) {
        channelsDAO.upsert(channel)
    }

    override suspend fun loadTopChannels(): List<ServerResponseCategory> = withContext(Dispatchers.IO) {
        HTTPServices.getCategoriesWithChannels()?.getBodyOrThrow("getCategoriesWithChannels").orEmpty().map { category ->
            ServerResponseCategory(
                channels = category.channels.map {
                    Channel(it.description, it.icon, null, it.pid, it.subject.orEmpty(), it.subscribersCount, null)
                },
                id = category.id,
                name = category.name,
                totalCount = category.totalCount,
            )
        }
    }

    /** The stored categories; the backend's are fetched and stored when none is. */
    override fun rootCategories(): Flow<List<Category>> =
        channelsDAO.getAllRootCategories()
            .onStart { fetchCategoriesIfNone() }
            .map { categories -> categories.filter { it.parentId == null } }

    override fun childCategories(parentId: Long): Flow<List<Category>> = channelsDAO.getSubcategories(parentId.toInt())

    private suspend fun fetchCategoriesIfNone() = withContext(Dispatchers.IO) {
        if (channelsDAO.getAllRootCategories().first().isNotEmpty()) return@withContext
        runCatching { HTTPServices.getChannelCategories(true)?.getBodyOrThrow("getChannelCategories") }
            .onFailure { Logger.warn(it, "-> categories") }
            .getOrNull()
            ?.map { CategoryEntity(it.id.toLong(), it.categoryId?.toLongOrNull(), it.name) }
            ?.let { channelsDAO.insertAllCategories(it) }
    }

    override fun rootSelectedCategory(): Category? = rootSelected

    override fun setRootSelectedCategory(category: Category) {
        rootSelected = category
        this.category = category
    }

    override fun childSelectedCategory(): Category? = childSelected

    override fun setChildSelectedCategory(category: Category) {
        childSelected = category
    }

    override suspend fun saveChildSelection(parentId: Long) {
        category = channelsDAO.getCategoryById(parentId) ?: category
        subcategory = childSelected
    }

    override fun getCategory(): Category? = category

    override fun getSubcategory(): Category? = subcategory

    override suspend fun followChannel(channelId: String) {
        LordedexMeWrapper.sendJoinPublicRoom(channelId)
        updateSubscription(channelId, true)
    }

    override suspend fun leaveChannel(channelId: String) {
        LordedexMeWrapper.sendMemberLeave(channelId, dataClientApi.currentProfileId().orEmpty())
    }

    override suspend fun deleteChannel(channelId: String) {
        LordedexMeWrapper.sendRemoveRoom(channelId)
        channelsDAO.removeChannel(channelId)
    }

    override suspend fun updateSubscription(channelName: String, isSubscribed: Boolean) =
        channelsDAO.setChannelFollowing(channelName, isSubscribed)

    override suspend fun setMute(mute: Int, channelID: String) =
        dataClientApi.updateChannelMuteStatus(mute, channelID, System.currentTimeMillis())

    override suspend fun togglePin(channelEntity: ChannelEntity) = channelsDAO.pinChannel(channelEntity.channelId)

    override suspend fun updateDraftMessage(channelId: String, draftMessage: String?) {
        channelsDAO.updateDraftMessage(channelId, draftMessage.orEmpty(), System.currentTimeMillis())
    }

    override fun getMessagesPagingSource(channelId: String): PagingSource<Int, Message> =
        database.messageDAO().getPageSourceChannelMessagesById(channelId)

    override fun observeCounter(channelId: String): Flow<Int> = channelsDAO.getUnreadCountMessage(channelId).map { it ?: 0 }
}
