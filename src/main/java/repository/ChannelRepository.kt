package repository

import androidx.paging.PagingSource
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.data.models.Category
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.server.http.channels.ServerResponseCategory

/**
 * Channels: the followed ones and their posts in the app's database, the categories and the
 * channels' details from the backend, following and leaving through the engine.
 */
interface ChannelRepository {

    /** The followed channels, as the subscribed tab pages them. */
    fun pagingSource(): PagingSource<Int, ChannelEntity>

    fun observeChannel(channelId: String): Flow<ChannelEntity?>

    suspend fun getChannelById(channelId: String): ChannelEntity?

    /** The channel's details from the backend; null when it can't be had. */
    suspend fun fetchChannel(channelId: String): ChannelEntity?

    suspend fun saveChannel(channel: ChannelEntity)

    /** The backend's categories, each with its channels. */
    suspend fun loadTopChannels(): List<ServerResponseCategory>

    fun rootCategories(): Flow<List<Category>>

    fun childCategories(parentId: Long): Flow<List<Category>>

    fun rootSelectedCategory(): Category?

    fun setRootSelectedCategory(category: Category)

    fun childSelectedCategory(): Category?

    fun setChildSelectedCategory(category: Category)

    /** Keeps the sub-category picked under the parent as the channel's category. */
    suspend fun saveChildSelection(parentId: Long)

    fun getCategory(): Category?

    fun getSubcategory(): Category?

    suspend fun followChannel(channelId: String)

    suspend fun leaveChannel(channelId: String)

    /** The owner's removal of the channel. */
    suspend fun deleteChannel(channelId: String)

    suspend fun updateSubscription(channelName: String, isSubscribed: Boolean)

    suspend fun setMute(mute: Int, channelID: String)

    suspend fun togglePin(channelEntity: ChannelEntity)

    suspend fun updateDraftMessage(channelId: String, draftMessage: String?)

    fun getMessagesPagingSource(channelId: String): PagingSource<Int, Message>

    /** The channel's unread posts. */
    fun observeCounter(channelId: String): Flow<Int>
}
