package repository

import android.content.Context
import androidx.paging.PagingSource
import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.NotificationCenter
import com.zalrebex.pinngleme.core.model.channel.CreateChannelDataItem
import com.zalrebex.pinngleme.core.model.sms.ChannelMessageLikes
import com.zalrebex.pinngleme.core.model.sms.ReportMessage
import com.zalrebex.pinngleme.core.model.sms.enums.REPORT_ACTION
import com.zalrebex.pinngleme.core.services.impl.LordedexMeConfigurationService
import errors.UserVisibleException
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import items.ChannelItem
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import media.MediaUrlUtils
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.withIndex
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlin.coroutines.resume
import logging.Logger
import me.lordedex.core.data.workers.MuteOffWorker
import me.lordedex.core.data.workers.MuteTarget
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.Category
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.channels.CategoryEntity
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.channels.ChannelMember
import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesListItem
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.adapter.channels.toChannelContactItem
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.server.ReportAction
import me.lordedex.core.utils.data.models.server.http.channels.ServerLikeModel
import me.lordedex.core.utils.data.models.server.http.channels.CreateChannelData
import me.lordedex.core.utils.data.models.server.http.channels.Channel
import me.lordedex.core.utils.data.models.server.ServerMessage
import me.lordedex.core.utils.data.models.server.http.channels.ServerResponseCategory
import utils.DateUtils
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.feature.chats.data.ChannelCategory
import sharedmedia.SharedMediaUiData
import me.lordedex.core.utils.data.models.server.http.groups.UpdateChannelData

/**
 * Channels in the app's Room database, the backend's channel API (categories, channel details)
 * and the engine's room requests (join, leave, remove).
 */
@Singleton
class ChannelRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
    private val chatRepository: ChatRepository,
    private val dateUtils: DateUtils,
) : ChannelRepository {

    private val channelsDAO get() = database.channelsDAO()

    /** The categories picked on the choosers, for the channel being created. */
    @Volatile private var rootSelected: Category? = null
    @Volatile private var childSelected: Category? = null

    @Volatile private var currentChannelId: String? = null

    override fun pagingSource(): PagingSource<Int, ChannelEntity> = channelsDAO.getAllChannelsWithCriteriaPaging(true)

    override fun observeChangedCount(): Flow<Int?> = channelsDAO.getMemberChannelsCount()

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

    override suspend fun loadChannels(categoryId: Int?, query: String?): List<ChannelEntity> = withContext(Dispatchers.IO) {
        val categoryIds = categoryId?.let(::listOf)
            ?: HTTPServices.getChannelCategories(false)?.getBodyOrThrow("getChannelCategories").orEmpty().map { it.id }
        categoryIds
            .flatMap { HTTPServices.getChannelsByCategoryId(it)?.getBodyOrThrow("getCategoryWithAllChannels")?.channels.orEmpty() }
            .distinctBy { it.pid }
            .filter { query.isNullOrEmpty() || it.subject.orEmpty().contains(query, ignoreCase = true) }
            .map { ChannelEntity(channelId = it.pid, name = it.subject.orEmpty(), description = it.description.orEmpty(), subscribersCount = it.subscribersCount.toLong()) }
            .onEach { channelsDAO.insertIgnore(it) }
    }

    override suspend fun loadSubCategories(parentId: Int): List<ChannelCategory> = withContext(Dispatchers.IO) {
        HTTPServices.getChannelCategories(true)?.getBodyOrThrow("getChannelCategories").orEmpty()
            .filter { it.categoryId == parentId.toString() }
    }

    override fun mapChannelEntity(channel: ChannelEntity) = ChannelItem(channel)

    override suspend fun leaveChannel(channelId: String) {
        LordedexMeWrapper.sendMemberLeave(channelId, dataClientApi.currentProfileId().orEmpty())
    }

    override suspend fun addMember(channelId: String, profileId: String) {
        LordedexMeWrapper.sendAddMember(channelId, profileId)
    }

    /** The server's answer to sendGetRoomUsers comes as the messaging service's channel members, told by SEND_COMPLETE_GET_MEMBERS. */
    override suspend fun getMembers(channelId: String, offset: String, limit: String): List<ChannelMember> = withTimeoutOrNull(ENGINE_ANSWER_MILLIS) {
        suspendCancellableCoroutine { continuation ->
            val answered = NotificationCenter.NotificationType.SEND_COMPLETE_GET_MEMBERS
            val observer = Any()
            NotificationCenter.addObserver(observer, answered) {
                val page = LordedexMeEngine.getInstance().messagingService.channelMembersObject
                if (page?.roomName == channelId && continuation.isActive) {
                    NotificationCenter.removeObserver(observer, answered)
                    continuation.resume(page.membersList.orEmpty().map { ChannelMember(null, null, null, null, it) })
                }
            }
            continuation.invokeOnCancellation { NotificationCenter.removeObserver(observer, answered) }
            if (LordedexMeWrapper.sendGetRoomUsers(channelId, offset, limit) < 0) {
                NotificationCenter.removeObserver(observer, answered)
                continuation.resume(emptyList())
            }
        }
    }.orEmpty()

    override suspend fun unfollowMember(channelId: String, profileId: String) {
        LordedexMeWrapper.sendKickMember(channelId, profileId)
    }

    override suspend fun deleteChannel(channelId: String) {
        LordedexMeWrapper.sendRemoveRoom(channelId)
        channelsDAO.removeChannel(channelId)
    }

    override suspend fun updateSubscription(channelName: String, isSubscribed: Boolean) =
        channelsDAO.setChannelFollowing(channelName, isSubscribed)

    /** A mute for a time is ended by MuteOffWorker when the time has passed. */
    override suspend fun setMute(mute: Int, channelID: String) {
        dataClientApi.updateChannelMuteStatus(mute, channelID, System.currentTimeMillis())
        val option = MuteOption.fromPosition(mute)
        if (option != MuteOption.NOT_MUTED && option != MuteOption.FOREVER) {
            MuteOffWorker.scheduleMuteOff(MuteTarget.CHANNEL, channelID, option.durationMillis, context)
        }
    }

    override suspend fun togglePin(channelEntity: ChannelEntity) = channelsDAO.pinChannel(channelEntity.channelId)

    override fun clear(channelId: String?) {
        rootSelected = null
        childSelected = null
    }

    override fun getCategory(): Category? = rootSelected

    override fun getSubcategory(): Category? = childSelected

    override fun rootCategories(): Flow<List<Category>> = categories(false) { it.categoryId == null }

    override fun childCategories(parentId: Long): Flow<List<Category>> =
        categories(true) { it.categoryId == parentId.toString() }

    private fun categories(withSubcategories: Boolean, keep: (ChannelCategory) -> Boolean): Flow<List<Category>> = flow {
        val found = HTTPServices.getChannelCategories(withSubcategories)?.getBodyOrThrow("getChannelCategories").orEmpty()
        emit(found.filter(keep).map { CategoryEntity(it.id.toLong(), it.categoryId?.toLongOrNull(), it.name) })
    }.flowOn(Dispatchers.IO)

    override fun rootSelectedCategory(): Category? = rootSelected

    override fun setRootSelectedCategory(category: Category) {
        if (category != rootSelected) childSelected = null
        rootSelected = category
    }

    override fun childSelectedCategory(): Category? = childSelected

    override fun setChildSelectedCategory(category: Category) {
        childSelected = category
    }

    override suspend fun saveChildSelection(parentId: Long) {
        check(rootSelected?.id == parentId) { "category $parentId is not the picked one" }
    }

    override suspend fun checkLinkAvailability(link: String): ServiceResult<String> = withContext(Dispatchers.IO) {
        runCatching { HTTPServices.validateNewChannelLink(link) }.getOrNull() ?: ServiceResult(message = "no answer")
    }

    override suspend fun createChannel(data: CreateChannelData): String = withContext(Dispatchers.IO) {
        val item = CreateChannelDataItem(data.name, data.link, data.description, data.categoryId ?: -1, data.age, data.subcategoryId ?: -1)
        val result = HTTPServices.createRoom(item) ?: error("createRoom: no answer")
        if (!result.isOk) throw UserVisibleException(result.getErrorMessage())
        val channelId = result.getBodyOrThrow("createRoom")
        channelsDAO.upsert(
            ChannelEntity(
                channelId = channelId,
                name = data.name,
                categoryId = data.categoryId?.toLong() ?: ChannelEntity.NO_CATEGORY_ID,
                subcategoryId = data.subcategoryId?.toLong() ?: ChannelEntity.NO_SUB_CATEGORY_ID,
                description = data.description,
                channelPublicLink = data.link,
                subscribersCount = 1,
                isOwner = true,
                fileIdUrl = data.avatar,
                isMember = true,
                callToOwnerEnabled = data.callToOwnerEnabled,
                chatWithOwnerEnabled = data.chatWithOwnerEnabled,
            )
        )
        channelId
    }

    /** A channel not stored when observing starts (one not followed) is fetched and stored. */
    override fun observeChannel(channelId: String): Flow<ChannelEntity> =
        channelsDAO.getChannelEntityById(channelId).withIndex()
            .onEach { if (it.index == 0 && it.value == null) refreshChannel(channelId) }.mapNotNull { it.value }

    override fun observeCounter(channelId: String): Flow<Int> =
        channelsDAO.getUnreadCountMessage(channelId).map { it ?: 0 }

    override fun getMessagesPagingSource(channelId: String): PagingSource<Int, Message> =
        database.messageDAO().getPageSourceChannelMessagesById(channelId)

    override suspend fun loadOlderMessages(channelId: String, beforeMessageId: String?, count: Int): Int = withContext(Dispatchers.IO) {
        val posts = HTTPServices.getChannelMessages(channelId, beforeMessageId, count.toString())
            ?.getBodyOrThrow("publicChatGetOlder").orEmpty()
        storePosts(channelId, posts.map { it.toServerMessage(channelId) })
        posts.size
    }

    override suspend fun syncChannelMessagesWithServer(channelId: String) = withContext(Dispatchers.IO) {
        val posts = HTTPServices.getChannelMessagesNewer(channelId, null, null)?.takeIf { it.isOk }?.body.orEmpty()
        storePosts(channelId, posts.map { it.toServerMessage(channelId) })
    }

    private suspend fun storePosts(channelId: String, posts: List<ServerMessage>) {
        val (messages, files, _) = MessageEntity.fromServerChannelMessagesList(channelId, posts)
        messages.forEach { database.messageDAO().upsert(it) }
        database.fileDAO().upsertFileEntities(files)
    }

    override suspend fun toDisplayableItem(message: Message): DisplayableChannelItem {
        val entity = message.messageEntity
        val type = entity.getMessageType()
        val dateString = dateUtils.format(DATE_FORMAT, entity.date)
        if (type == MessageType.CONTACT1) return message.toChannelContactItem(dateString, type)
        return ChannelMessagesListItem(
            msgInfo = entity.msgInfo,
            description = entity.messageText.orEmpty(),
            stableId = DisplayableChannelItem.doStableId(entity.msgId),
            cookie = "",
            messageId = entity.msgId,
            itemType = DisplayableChannelItem.fromMessageType(type),
            tags = null,
            dateString = dateString,
            likesCount = entity.likes.toInt(),
            commentsCount = entity.views.toInt(),
            file = message.fileEntity,
            dateTS = entity.date,
            statusPreparing = entity.statusPreparing,
            likeState = entity.likeState,
            isEdited = entity.isEdited,
            sourceMessage = message,
            sourceUrl = message.fileEntity?.fileRemotePath,
            localPath = message.fileEntity?.fileLocalPath,
            progressPreparing = 0,
            statusDelivery = entity.statusDelivery,
        )
    }

    override fun getMuteStatus(): Boolean =
        LordedexMeConfigurationService.getInstance().getBoolean("CHANNEL_NOTIFICATION_PERMISSION", false)

    override suspend fun updateDraftMessage(channelId: String, draftMessage: String?) {
        channelsDAO.updateDraftMessage(channelId, draftMessage.orEmpty(), System.currentTimeMillis())
    }

    override suspend fun followChannel(channelId: String): Boolean {
        val sent = LordedexMeWrapper.sendJoinPublicRoom(channelId) >= 0
        if (sent) {
            val stored = getChannelById(channelId) != null
            if (!stored) fetchChannel(channelId)?.let { saveChannel(it) }
            updateMembership(channelId, true)
            // a stored channel's count with the user last: the feed's scope may end (the user goes back) while it is fetched
            if (stored) refreshChannel(channelId)
        }
        return sent
    }

    override suspend fun updateMembership(channelId: String, isMember: Boolean) =
        channelsDAO.setChannelFollowing(channelId, isMember)

    override suspend fun reportChannel(channelId: String, type: ReportAction, description: String): ServiceResult<String> =
        withContext(Dispatchers.IO) {
            HTTPServices.sendReportMessage(ReportMessage(null, channelId, REPORT_ACTION.valueOf(type.name), description))
                ?: ServiceResult()
        }

    override suspend fun editMessage(message: MessageEntity) {
        database.messageDAO().setMessageAsEdited(message.msgId, message.messageText.orEmpty(), message.msgInfo.orEmpty())
    }

    /** The engine has no request that deletes a channel's post for everyone: it is deleted on this device either way. */
    override suspend fun deleteMessage(messageId: String, forEveryone: Boolean) = chatRepository.deleteMessage(messageId)

    override suspend fun setLikeState(messageId: String, from: Int, to: Int): ServiceResult<ServerLikeModel>? = withContext(Dispatchers.IO) {
        val channelId = database.messageDAO().getMessageEntityByMsgId(messageId)?.chatWith ?: return@withContext null
        val result = runCatching { HTTPServices.getChannelMessagesLikes(channelId, messageId, from.toString(), to.toString()) }
            .onFailure { Logger.warn(it, "-> like of %s", messageId) }.getOrNull() ?: return@withContext null
        ServiceResult<ServerLikeModel>(result.status, result.message).apply { body = result.body?.toLikeModel() }
    }

    private fun ChannelMessageLikes.toLikeModel() = ServerLikeModel(
        msgId = msgId,
        channelId = channelId,
        currentLikeState = tumbState?.toIntOrNull(),
        likes = likes?.toLongOrNull(),
        dislikes = dislikes?.toLongOrNull(),
    )

    override suspend fun setLocalLikeState(messageId: String, likeState: Int) =
        database.messageDAO().setChannelMessagesLikeStateById(messageId, likeState)

    override suspend fun updateLikes(messageId: String, likes: Long, dislikes: Long, likeState: Int) =
        database.messageDAO().updateChannelMsgLikeStateByMsgId(messageId, likes, dislikes, likeState)

    override suspend fun downloadFile(file: FileEntity) = chatRepository.downloadFile(file)

    override suspend fun fetchFileRemotePath(fileEntity: FileEntity) {
        if (fileEntity.fileId.isNotEmpty()) database.fileDAO().upsert(fileEntity.apply { fileRemotePath = MediaUrlUtils.buildRemotePath(fileId) })
    }

    override suspend fun downloadVideo(file: FileEntity) = chatRepository.downloadFile(file)

    override suspend fun refreshChannel(channelId: String) {
        val fetched = fetchChannel(channelId) ?: return
        val stored = getChannelById(channelId)
        saveChannel(
            stored?.copy(name = fetched.name, description = fetched.description, subscribersCount = fetched.subscribersCount)
                ?: fetched
        )
    }

    override suspend fun getCategoryTitle(categoryId: Long): String? = withContext(Dispatchers.IO) {
        if (categoryId == ChannelEntity.NO_CATEGORY_ID) return@withContext null
        HTTPServices.getChannelCategories(true)?.getBodyOrThrow("getChannelCategories").orEmpty()
            .firstOrNull { it.id.toLong() == categoryId }?.name
    }

    override fun loadChannelPath(): String = dataClientApi.getCookieString()

    override fun observeSharedMedia(channelId: String): Flow<SharedMediaUiData> = chatRepository.observeSharedMedia(channelId)

    override suspend fun clearMedia(channelId: String) = chatRepository.clearGroupMedia(channelId)

    override fun setCurrentChannelId(channelId: String?) {
        currentChannelId = channelId
    }

    override fun getFileBaseUrl(): String = MediaUrlUtils.baseUrl

    override suspend fun updateChannel(channelId: String, data: UpdateChannelData) = withContext(Dispatchers.IO) {
        val result = HTTPServices.updateChannel(channelId, data) ?: error("updateChannel: no answer")
        if (!result.isOk) throw UserVisibleException(result.getErrorMessage())
        val stored = getChannelById(channelId) ?: return@withContext
        saveChannel(
            stored.copy(
                name = data.name ?: stored.name,
                description = data.description ?: stored.description,
                channelPublicLink = data.link ?: stored.channelPublicLink,
                fileIdUrl = data.avatar ?: stored.fileIdUrl,
            )
        )
    }

    private companion object {
        const val DATE_FORMAT = "HH:mm"
        const val ENGINE_ANSWER_MILLIS = 10_000L
    }
}
