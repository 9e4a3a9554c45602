package repository

import androidx.paging.PagingSource
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.server.ReportAction
import me.lordedex.core.utils.data.models.server.http.channels.ServerLikeModel
import items.ChannelItem
import kotlinx.coroutines.flow.Flow
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.models.Category
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.channels.ChannelMember
import me.lordedex.core.utils.data.models.server.http.channels.CreateChannelData
import me.lordedex.core.utils.data.models.server.http.channels.ServerResponseCategory
import me.lordedex.feature.chats.data.ChannelCategory
import sharedmedia.SharedMediaUiData
import me.lordedex.core.utils.data.models.server.http.groups.UpdateChannelData

/**
 * Channels: the followed ones in the app's database, the categories and the channels' details
 * from the backend, leaving and removing through the engine.
 */
interface ChannelRepository {

    /** The followed channels, as the subscribed tab pages them. */
    fun pagingSource(): PagingSource<Int, ChannelEntity>

    /** The count of followed channels, again on every change of the channels. */
    fun observeChangedCount(): Flow<Int?>

    suspend fun getChannelById(channelId: String): ChannelEntity?

    /** The channel's details from the backend; null when it can't be had. */
    suspend fun fetchChannel(channelId: String): ChannelEntity?

    suspend fun saveChannel(channel: ChannelEntity)

    /** The backend's categories, each with its channels. */
    suspend fun loadTopChannels(): List<ServerResponseCategory>

    /**
     * The channels of the category (of all categories when it is null) whose name holds the query
     * (all when it is null), from the backend; those new to the device are stored.
     */
    suspend fun loadChannels(categoryId: Int?, query: String?): List<ChannelEntity>

    /** The backend's sub-categories of the category. */
    suspend fun loadSubCategories(parentId: Int): List<ChannelCategory>

    /** The subscribed list's row of the channel. */
    fun mapChannelEntity(channel: ChannelEntity): ChannelItem

    suspend fun leaveChannel(channelId: String)

    /** Adds the user to the channel's members. */
    suspend fun addMember(channelId: String, profileId: String)

    /** A page of the channel's members (limit of them from offset) as the signalling server has them; none when it does not answer. */
    suspend fun getMembers(channelId: String, offset: String, limit: String): List<ChannelMember>

    /** The owner takes the member off the channel, through the engine. */
    suspend fun unfollowMember(channelId: String, profileId: String)

    /** The owner's removal of the channel. */
    suspend fun deleteChannel(channelId: String)

    suspend fun updateSubscription(channelName: String, isSubscribed: Boolean)

    suspend fun setMute(mute: Int, channelID: String)

    suspend fun togglePin(channelEntity: ChannelEntity)

    /** Forgets the category and sub-category picked for a new channel. */
    fun clear(channelId: String?)

    /** The category picked for a new channel (the root chooser's confirmed pick). */
    fun getCategory(): Category?

    fun getSubcategory(): Category?

    /** The backend's top-level categories. */
    fun rootCategories(): Flow<List<Category>>

    /** The backend's sub-categories of the category. */
    fun childCategories(parentId: Long): Flow<List<Category>>

    fun rootSelectedCategory(): Category?

    fun setRootSelectedCategory(category: Category)

    fun childSelectedCategory(): Category?

    fun setChildSelectedCategory(category: Category)

    /** Binds the sub-category pick to the picked category parentId; fails when that is not the picked one. */
    suspend fun saveChildSelection(parentId: Long)

    /** The backend's answer whether the link is free for a new channel. */
    suspend fun checkLinkAvailability(link: String): ServiceResult<String>

    /** Creates the channel on the backend and stores it as the user's own: its id. */
    suspend fun createChannel(data: CreateChannelData): String

    fun observeChannel(channelId: String): Flow<ChannelEntity>

    /** The channel's unread posts. */
    fun observeCounter(channelId: String): Flow<Int>

    /** The channel's posts stored on the device, newest first. */
    fun getMessagesPagingSource(channelId: String): PagingSource<Int, Message>

    /** Fetches the channel's posts older than the one with the id (the newest when null) and stores them: how many came. */
    suspend fun loadOlderMessages(channelId: String, beforeMessageId: String?, count: Int): Int

    /** Stores the channel's newest posts from the backend. */
    suspend fun syncChannelMessagesWithServer(channelId: String)

    /** The feed's row of a stored post. */
    suspend fun toDisplayableItem(message: Message): DisplayableChannelItem

    /** Whether the channels' notifications are off in the settings. */
    fun getMuteStatus(): Boolean

    suspend fun updateDraftMessage(channelId: String, draftMessage: String?)

    /** Joins the channel through the engine and stores it as followed: whether the engine took the request. */
    suspend fun followChannel(channelId: String): Boolean

    suspend fun updateMembership(channelId: String, isMember: Boolean)

    suspend fun reportChannel(channelId: String, type: ReportAction, description: String): ServiceResult<String>

    suspend fun editMessage(message: MessageEntity)

    suspend fun deleteMessage(messageId: String, forEveryone: Boolean)

    /** Sends the user's like state of the post to the backend: its counts as the backend has them. */
    suspend fun setLikeState(messageId: String, from: Int, to: Int): ServiceResult<ServerLikeModel>?

    suspend fun setLocalLikeState(messageId: String, likeState: Int)

    suspend fun updateLikes(messageId: String, likes: Long, dislikes: Long, likeState: Int)

    suspend fun downloadFile(file: FileEntity)

    /** Stores the file server's link of a post's file, by its file id. */
    suspend fun fetchFileRemotePath(fileEntity: FileEntity)

    suspend fun downloadVideo(file: FileEntity)

    /** Stores the backend's name, description and follower count of the channel. */
    suspend fun refreshChannel(channelId: String)

    /** The name of the backend's category (or sub-category) with the id; null for none. */
    suspend fun getCategoryTitle(categoryId: Long): String?

    /** The file server's cookie, with which the channel's avatar is downloaded. */
    fun loadChannelPath(): String

    /** The images and videos of the channel's posts stored on the device. */
    fun observeSharedMedia(channelId: String): Flow<SharedMediaUiData>

    /** Deletes the files of the channel's posts from this device. */
    suspend fun clearMedia(channelId: String)

    /** The channel on screen (null for none). */
    fun setCurrentChannelId(channelId: String?)

    /** Where the file server serves files by id. */
    fun getFileBaseUrl(): String

    /** Changes the channel's name, description, link and avatar (those set) on the backend, then on the device. */
    suspend fun updateChannel(channelId: String, data: UpdateChannelData)
}
