package repository

import android.content.Context
import android.provider.ContactsContract
import androidx.paging.PagingSource
import androidx.sqlite.db.SimpleSQLiteQuery
import com.zalrebex.pinngleme.LordedexMeEngine
import com.zalrebex.pinngleme.core.HTTPServices
import com.zalrebex.pinngleme.core.services.impl.LordedexMeMessagingService
import com.zalrebex.pinngleme.core.wrapper.LordedexMeWrapper
import contacts.MobileContact
import dagger.hilt.android.qualifiers.ApplicationContext
import contacts.PhoneNumber
import ids.IdUtils
import java.io.File
import java.io.IOException
import engine.EngineMessageSync
import invitation.InviteData
import invite.InviteType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.location.ServerLocationParser
import com.zalrebex.lordedex.R
import me.lordedex.core.utils.arch.ServiceResult
import me.lordedex.core.utils.arch.ServiceResultEnum
import me.lordedex.core.utils.data.DataClientApi
import me.lordedex.core.utils.data.models.adapter.chat.ChatContactItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatDeletedItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatFileItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatGifItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatLocationItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatMessageItem
import me.lordedex.core.utils.data.models.adapter.chat.ChatStickerItem
import me.lordedex.core.utils.data.models.adapter.chat.ServiceChatMessageItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.LordedexDB
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.db.group.Group
import me.lordedex.core.utils.data.models.db.group.GroupEntity
import me.lordedex.core.utils.data.models.db.group.GroupMemberEntity
import me.lordedex.core.utils.data.models.adapter.group.MediaItem
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageEntity
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.profile.Profile
import me.lordedex.core.utils.data.models.db.profile.ProfileBlockedState
import me.lordedex.core.utils.data.models.db.sync.SyncEventEntity
import me.lordedex.core.utils.data.models.db.sync.SyncStatus
import me.lordedex.core.utils.data.models.db.sync.SyncType
import me.lordedex.core.utils.data.models.server.http.channels.CreateGroupData
import me.lordedex.core.utils.data.models.wrapper.MessageForWrapper
import me.lordedex.core.utils.ui.dialog.mute.MuteOption
import me.lordedex.core.data.workers.MuteOffWorker
import me.lordedex.core.data.workers.MuteTarget
import sharedmedia.SharedMediaUiData
import okhttp3.OkHttpClient
import org.json.JSONArray
import org.json.JSONObject
import okhttp3.Request
import media.MediaUrlUtils
import utils.DateUtils
import utils.JidUtils

/**
 * The chat's data in the app's Room database; contacts come from the phone book and are checked
 * with the backend, blocking goes to the backend, files come from the file server.
 */
@Singleton
class ChatRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val database: LordedexDB,
    private val dataClientApi: DataClientApi,
    private val dateUtils: DateUtils,
    private val engineMessageSync: EngineMessageSync,
) : ChatRepository {

    private val httpClient by lazy { OkHttpClient() }

    override suspend fun getMyId(): String = dataClientApi.currentProfileId().orEmpty()

    override fun getSyncEventFlow(): Flow<SyncEventEntity?> =
        database.syncDAO().getSyncEventsByType(SyncType.CONTACTS.ordinal)

    override suspend fun importContacts() = withContext(Dispatchers.IO) {
        val contacts = readPhoneBook()
        val known = database.profileDAO().getAllProfileEntitiesSortFirstNameAscending(false)
            .mapNotNull { it.phoneBookId }.toSet()
        database.profileDAO().insertAndUpdatePhoneBookProfiles(contacts.filterNot { it.id in known }, emptyList())
    }

    /**
     * Asks the backend which of the phone book's numbers belong to its users and marks those
     * profiles; the sync event tells how it went.
     */
    override suspend fun syncContacts() = withContext(Dispatchers.IO) {
        val syncDAO = database.syncDAO()
        val type = SyncType.CONTACTS.ordinal
        runCatching { syncDAO.insert(SyncEventEntity(type, SyncStatus.STARTED.ordinal, System.currentTimeMillis())) }
        syncDAO.setSyncResult(type, SyncStatus.STARTED.ordinal, System.currentTimeMillis())
        val profiles = database.profileDAO().getAllProfilesSortFirstNameAscending(false)
        val profileByNumber = profiles.flatMap { profile ->
            profile.numberEntities.orEmpty().map { it.numberE164 to profile.profileEntity.idProfile }
        }.toMap()
        val result = runCatching { HTTPServices.checkNumbersIsLordedexMe(profileByNumber.keys.toList()) }
            .onFailure { Logger.warn(it, "-> contacts sync") }
            .getOrNull()
        if (result?.isOk == true) {
            result.body.orEmpty().mapNotNull { profileByNumber[it] }
                .forEach { database.profileDAO().setUserPinngledById(it) }
            syncDAO.setSyncResult(type, SyncStatus.FINISHED.ordinal, System.currentTimeMillis())
        } else {
            syncDAO.setSyncResult(type, SyncStatus.ERROR.ordinal, System.currentTimeMillis())
        }
    }

    override suspend fun getConversationFor(profile: Profile): Conversation? =
        database.conversationDAO().getConversationByProfileId(profile.profileEntity.idProfile)

    override suspend fun createConversation(conversation: Conversation) {
        conversation.profileEntity?.let { database.conversationDAO().insertIgnore(it) }
        database.conversationDAO().insertIgnore(conversation.conversationEntity)
    }

    override fun getConversationFlow(conversationId: String): Flow<Conversation?> =
        database.conversationDAO().getConversationById(conversationId)

    override fun getTypingFlow(conversationId: String): Flow<Boolean> =
        database.profileDAO().getProfileById(conversationId).map { it?.isTyping == true }

    override fun observeProfileText(profileId: String): Flow<String> =
        database.profileDAO().getProfileById(profileId).map { profile ->
            val lastOnline = profile?.lastOnlineTS ?: -1
            when {
                lastOnline == 0L -> context.getString(com.zalrebex.lordedex.R.string.online)
                lastOnline > 0L -> context.getString(
                    com.zalrebex.lordedex.R.string.last_seen_status,
                    android.text.format.DateUtils.getRelativeTimeSpanString(lastOnline)
                )
                else -> ""
            }
        }

    override fun getGroupById(groupId: String): Flow<Group?> = database.groupDAO().getGroupWithMembersById(groupId)

    override fun getGroupFlow(groupId: String): Flow<Group?> = database.groupDAO().getGroupById(groupId)

    override suspend fun insertGroupMember(member: GroupMemberEntity) {
        database.groupDAO().insertIgnore(member)
        LordedexMeWrapper.sendAddMember(member.idGroup, JidUtils.toJid(member.idProfile))
    }

    override suspend fun updateMemberList(groupId: String, profileId: String) {
        LordedexMeWrapper.sendKickMember(groupId, JidUtils.toJid(profileId))
    }

    override suspend fun updateMemberCount(groupId: String, added: Int) {
        database.groupDAO().getGroupEntityById(groupId)?.let { database.groupDAO().updateReplace(it.apply { membersCount += added }) }
    }

    override suspend fun updateGroupTitle(title: String, groupId: String) = withContext(Dispatchers.IO) {
        LordedexMeWrapper.sendChangeGroupName(JSONObject().put("roomUid", groupId).put("title", title).toString())
        database.groupDAO().updateGroupName(groupId, title)
    }

    override suspend fun createGroup(title: String, description: String, groupId: String, mediaFileId: String): ServiceResult<String> {
        val sent = mediaFileId.isEmpty() ||
            LordedexMeWrapper.sendChangeGroupAvatar(JSONObject().put("roomUid", groupId).put("avatar", mediaFileId).toString()) >= 0
        return ServiceResult<String>(if (sent) ServiceResultEnum.SUCCESS else ServiceResultEnum.FAILED).also { it.body = groupId }
    }

    override suspend fun updateGroupInfo(groupId: String, title: String?, description: String?) =
        database.groupDAO().updateGroupNameAndDescription(groupId, title.orEmpty(), description.orEmpty())

    override suspend fun fetchGroup(groupId: String): Result<GroupEntity?> = runCatching { database.groupDAO().getGroupEntityById(groupId) }

    override suspend fun updateGroupAvatar(groupId: String, path: String) = database.groupDAO().storeNewGroupAvatar(groupId, path)

    override suspend fun saveGroupAvatarId(groupId: String, fileId: String) = database.groupDAO().updateGroupAvatarFileId(groupId, fileId)

    override fun observeSharedMedia(groupId: String): Flow<SharedMediaUiData> =
        database.messageDAO().getAllMediaMessagesForConversationFlow(groupId).map { messages ->
            val items = messages.map { it.message }.filter { it.fileEntity != null }
                .map { MediaItem.fromMessageToGroupMediaItem(it, dataClientApi.getCookieString()) }
            SharedMediaUiData(items, context.resources.getQuantityString(R.plurals.group_media_count, items.size, items.size))
        }

    override suspend fun clearGroupMedia(groupId: String) = withContext(Dispatchers.IO) {
        database.messageDAO().getAllMediaMessagesForConversation(groupId).mapNotNull { it.fileEntity?.fileLocalPath }
            .forEach { File(it).delete() }
        database.fileDAO().removeFilesByChatWith(groupId)
    }

    override suspend fun leaveGroup(groupId: String) {
        LordedexMeWrapper.sendMemberLeave(groupId, JidUtils.toJid(getMyId()))
    }

    override suspend fun exitAndDeleteGroup(groupId: String) = withContext(Dispatchers.IO) {
        database.groupDAO().removeMembersByGroupId(groupId)
        database.groupDAO().markGroupAsDeleted(groupId)
        database.messageDAO().clearMessageByConversationId(groupId)
        database.conversationDAO().removeConversationById(groupId)
    }

    override suspend fun removeGroupMember(groupId: String, profileId: String) =
        database.groupDAO().removeMember(groupId, profileId)

    override fun getGroupMembersSource(groupId: String): PagingSource<Int, GroupMemberEntity> =
        database.groupDAO().getPagedGroupMembersByGroupId(groupId)

    override suspend fun updateGroup(group: Group) = database.groupDAO().updateGroupWithMembers(group)

    override fun getMessages(conversationId: String): PagingSource<Int, MessageView> =
        database.messageDAO().getPageSourceChatViewMessagesByIdWithFilter(
            SimpleSQLiteQuery(
                "SELECT * FROM MessageView WHERE chat_with = ? AND isDeleted = 0 ORDER BY date DESC",
                arrayOf(conversationId)
            )
        )

    /**
     * The chat list's row for a stored message, chosen by its type: text and media rows, files
     * and voice, gifs, contacts, locations, stickers, deleted messages, room events; any other
     * type shows as an unknown row.
     */
    override suspend fun toDisplayableItem(message: MessageView): DisplayableChatItem {
        val cookie = cookieString()
        val selfId = getMyId()
        val time = dateUtils.format(TIME_PATTERN, message.dateOrCurrent)
        val day = dateUtils.format(DAY_PATTERN, message.dateOrCurrent)
        return when (MessageType.fromOrdinal(message.type)) {
            MessageType.TXT, MessageType.IMAGE, MessageType.VIDEO ->
                ChatMessageItem.fromMessageView(message, cookie, selfId, day, time, message.messageText.orEmpty())
            MessageType.FILE, MessageType.VOICE -> ChatFileItem.fromMessageView(message, cookie, selfId, time, day)
            MessageType.GIF -> ChatGifItem.fromMessageView(message, cookie, selfId, time, day)
            MessageType.CONTACT1 -> ChatContactItem.fromMessageView(message, cookie, selfId, time, day)
            MessageType.LOCATION -> ChatLocationItem.fromMessageView(message, locationText(message.msgInfo), cookie, selfId, time, day)
            MessageType.STICKER -> ChatStickerItem.fromMessageView(message, cookie, selfId, time, day)
            MessageType.DELETE_MSG -> ChatDeletedItem.fromMessageView(message, time)
            MessageType.KICK_ROOM, MessageType.CHANGE_ROOM, MessageType.JOIN_ROOM, MessageType.CHANGE_ROOM_AVATAR,
            MessageType.LEAVE_ROOM, MessageType.ROOM_CALL_START, MessageType.ROOM_CALL_VIDEO, MessageType.ROOM_CALL_END ->
                ServiceChatMessageItem.serviceFromMessageView(message, time, day)
            else -> ChatMessageItem.unknownFromMessageView(message, time, day)
        }
    }

    /** A location message's row shows the address its msgInfo carries. */
    private fun locationText(msgInfo: String?): String = ServerLocationParser.parse(msgInfo)?.address ?: msgInfo.orEmpty()

    private fun cookieString(): String =
        HTTPServices.loadCookies().orEmpty().joinToString("; ") { "${it.name}=${it.value}" }

    override suspend fun getMessage(messageId: String): Message? = database.messageDAO().getMessageByMsgId(messageId)

    override suspend fun getFileByMessageId(messageId: String): FileEntity? =
        database.fileDAO().getFileEntityByMsgId(messageId)

    override suspend fun sendImage(conversationId: String, path: String, comment: String, replyMessageId: String?) =
        storeFileMessage(conversationId, path, comment, replyMessageId, MessageType.IMAGE)

    override suspend fun sendFile(conversationId: String, path: String, comment: String, replyMessageId: String?) =
        storeFileMessage(conversationId, path, comment, replyMessageId, null)

    /**
     * A text goes out through the engine's messaging service, which gives it its id and time; the
     * message is stored under them, so the engine's later news of it finds it. A sticker goes to
     * the wrapper as it is stored, a file message (a voice) once its file is on the file server.
     */
    override suspend fun sendMessage(message: Message) = withContext(Dispatchers.IO) {
        val entity = message.messageEntity
        val isText = message.fileEntity == null && entity.type != MessageType.STICKER.ordinal && entity.type != MessageType.CONTACT1.ordinal
        if (isText) {
            val messaging = LordedexMeEngine.getInstance().messagingService as LordedexMeMessagingService
            val isGroup = IdUtils.isGroupId(entity.chatWith)
            val sent = messaging.sendMessagePacket(entity.msgIdToReply.orEmpty(), entity.chatWith, entity.messageText.orEmpty(), isGroup)
            entity.msgId = sent.msgId
            entity.date = sent.time
            entity.isGroup = isGroup
            entity.statusPreparing = StatusPreparing.READY
        }
        database.messageDAO().upsert(entity)
        message.fileEntity?.let { database.fileDAO().upsert(it) }
        if (isText) engineMessageSync.syncDelivery(entity.msgId)
        database.messageDAO().updateLastMessageForConversation(entity.chatWith, database.conversationDAO(), null)
        when {
            message.fileEntity != null -> uploadAndSend(message)
            !isText -> sendToWrapper(message, null, null)
        }
    }

    override suspend fun deleteMessage(messageId: String) {
        val conversationId = database.messageDAO().getConversationIdByMsgId(messageId)
        database.messageDAO().markMessageAsDeleted(messageId)
        conversationId?.let { database.messageDAO().updateLastMessageForConversation(it, database.conversationDAO(), null) }
    }

    /** A delete for everyone goes out as the legacy chat's does, on the engine's stored copy of the message. */
    override suspend fun deleteMessage(messageId: String, deleteForAll: Boolean) {
        if (deleteForAll) withContext(Dispatchers.IO) {
            val messaging = LordedexMeEngine.getInstance().messagingService as LordedexMeMessagingService
            messaging.storageService.getMessageById(messageId)?.let { messaging.sendDeletedMessage(it) }
                ?: Logger.warn("-> no engine message to delete for everyone: $messageId")
        }
        deleteMessage(messageId)
    }

    override suspend fun editMessage(entity: MessageEntity) = withContext(Dispatchers.IO) {
        database.messageDAO().upsert(entity)
        Unit
    }

    override suspend fun markMessageSeen(messageId: String) = withContext(Dispatchers.IO) {
        val entity = database.messageDAO().getMessageEntityByMsgId(messageId) ?: return@withContext
        entity.statusDelivery = StatusDelivery.SEEN
        database.messageDAO().upsert(entity)
        // The conversation's unread count is recounted from what it counts, now without this message.
        database.conversationDAO().updateUnreadCount(entity.chatWith)
        // A group member is told as the engine names them in the group: "member/group".
        val sender = if (entity.isGroup && !entity.msgFrom.contains("/")) "${entity.msgFrom}/${entity.chatWith}" else entity.msgFrom
        (LordedexMeEngine.getInstance().messagingService as LordedexMeMessagingService).sendMessageSeen(sender, messageId)
        Unit
    }

    override suspend fun sendText(conversationId: String, imagePath: String, text: String, replySourceMessageId: String?) {
        val entity = MessageEntity(msgId = "", messageText = text, statusPreparing = StatusPreparing.WAITING).apply {
            msgFrom = getMyId()
            msgTo = conversationId
            chatWith = conversationId
            msgIdToReply = replySourceMessageId
        }
        sendMessage(Message(entity, null))
    }

    /**
     * The message waits in the database (StatusPreparing.WAITING) while its file is put on the
     * file server; then it goes to the wrapper with the file's id and is ready.
     */
    private suspend fun storeFileMessage(
        conversationId: String,
        path: String,
        comment: String,
        replyMessageId: String?,
        type: MessageType?,
    ) {
        val message = Message.fromFilePath(File(path).name, path, getMyId(), conversationId)
        val entity = message.messageEntity.let { if (type == null) it else it.copy(type = type.ordinal) }
            .apply {
                messageText = comment
                msgIdToReply = replyMessageId
            }
        message.fileEntity?.let { if (type == MessageType.IMAGE) it.msgType = type.ordinal }
        database.messageDAO().upsert(entity)
        message.fileEntity?.let { database.fileDAO().upsert(it) }
        database.messageDAO().updateLastMessageForConversation(conversationId, database.conversationDAO(), null)
        message.fileEntity?.let { uploadAndSend(Message(entity, it)) }
    }

    private suspend fun uploadAndSend(message: Message) = withContext(Dispatchers.IO) {
        val fileEntity = message.fileEntity!!
        val file = File(fileEntity.fileLocalPath.orEmpty())
        val fileId = fileEntity.msgId + "." + file.extension.ifEmpty { "jpg" }
        runCatching { MediaUrlUtils.upload(httpClient, file, fileId) }
            .onFailure { Logger.warn(it, "-> upload of %s", file) }
            .onSuccess {
                fileEntity.fileId = fileId
                fileEntity.fileRemotePath = MediaUrlUtils.url(fileId)
                database.fileDAO().upsert(fileEntity)
                sendToWrapper(message, fileId, file)
            }
        Unit
    }

    private suspend fun sendToWrapper(message: Message, fileId: String?, file: File?) {
        val json = MessageForWrapper.createJson(message, fileId, file) ?: return
        if (LordedexMeWrapper.sendMessage(json.toByteArray(), null) >= 0) {
            database.messageDAO().upsert(message.messageEntity.apply { statusPreparing = StatusPreparing.READY })
        }
    }

    override fun getFileServerUrl(): String = MediaUrlUtils.baseUrl

    override suspend fun downloadFile(fileId: String, messageId: String) = withContext(Dispatchers.IO) {
        val target = File(context.filesDir, "files/$fileId")
        val request = Request.Builder().url(MediaUrlUtils.url(fileId)).build()
        runCatching {
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("file $fileId: HTTP ${response.code}")
                target.parentFile?.mkdirs()
                target.outputStream().use { out -> response.body?.byteStream()?.copyTo(out) }
            }
        }.onSuccess {
            database.fileDAO().updateFileLocalPath(messageId, target.absolutePath, true)
        }.onFailure {
            Logger.warn(it, "-> download of $fileId")
        }
        Unit
    }

    override suspend fun downloadFile(file: FileEntity) {
        val fileId = file.fileId.ifEmpty { MediaUrlUtils.normalize(file.fileRemotePath) }
        if (fileId.isNotEmpty()) downloadFile(fileId, file.msgId)
    }

    override suspend fun getMute(conversationId: String): MuteOption =
        database.conversationDAO().getConversationEntityById(conversationId)?.muteValue ?: MuteOption.NOT_MUTED

    /** A mute for a time is ended by MuteOffWorker when the time has passed. */
    override suspend fun setMute(conversationId: String, option: MuteOption, millisWhenMuteSet: Long) {
        dataClientApi.updateConversationMuteStatus(conversationId, option, millisWhenMuteSet)
        if (option != MuteOption.NOT_MUTED && option != MuteOption.FOREVER) {
            MuteOffWorker.scheduleMuteOff(MuteTarget.CONVERSATION, conversationId, option.durationMillis, context)
        }
    }

    override suspend fun setMute(conversationId: String, position: Int, millisWhenMuteSet: Long) =
        setMute(conversationId, MuteOption.fromPosition(position), millisWhenMuteSet)

    override suspend fun saveMute(conversationId: String, option: MuteOption, millisWhenMuteSet: Long) =
        setMute(conversationId, option, millisWhenMuteSet)

    override suspend fun blockProfile(profileId: String) = changeBlocking(profileId, block = true)

    override suspend fun unblockProfile(profileId: String) = changeBlocking(profileId, block = false)

    /** Throws when the backend refuses, so the caller shows the error. */
    private suspend fun changeBlocking(profileId: String, block: Boolean) = withContext(Dispatchers.IO) {
        val result = HTTPServices.blockUnblockContact(listOf(JidUtils.toJid(profileId)), if (block) "block" else "unblock")
        result?.throwIfError() ?: throw IOException("no answer from the server")
        updateBlockedState(profileId, if (block) ProfileBlockedState.BLOCKED else ProfileBlockedState.NON_BLOCKED)
    }

    override suspend fun updateBlockedState(profileId: String, state: ProfileBlockedState) =
        database.profileDAO().setProfileBlockedState(profileId, state.ordinal)

    override suspend fun createGroup(
        title: String, description: String, members: List<Profile>, fileId: String?, localAvatar: String?, gid: String,
    ): Group = Group.fromData(title, description, members, getMyId(), fileId.orEmpty(), localAvatar, gid)

    /**
     * The group goes to the signalling server through the engine's group native, which answers
     * at once whether it was sent.
     */
    override suspend fun createGroupOnServer(data: CreateGroupData): ServiceResult<String> = withContext(Dispatchers.IO) {
        val json = JSONObject()
            .put("name", data.name)
            .put("description", data.description)
            .put("avatar", data.avatar)
            .put("members", JSONArray(data.members.map { JidUtils.toJid(it) }))
        val sent = LordedexMeWrapper.sendCreateGroup(json.toString()) >= 0
        ServiceResult(if (sent) ServiceResultEnum.SUCCESS else ServiceResultEnum.FAILED)
    }

    override suspend fun saveGroup(group: Group) = withContext(Dispatchers.IO) {
        val conversation = Conversation.fromGroup(group)
        conversation.conversationEntity.lastUpdateDate = System.currentTimeMillis()
        database.groupDAO().upsert(group)
        database.conversationDAO().insertIgnore(conversation.conversationEntity)
        Unit
    }

    override suspend fun getConversationForGroup(group: Group): Conversation? =
        database.conversationDAO().getConversationById(group.groupEntity.groupId).first()

    override suspend fun inviteUser(type: InviteType, profileId: String): InviteData? = withContext(Dispatchers.IO) {
        val number = database.profileDAO().getNumbersByProfileId(profileId).firstOrNull()?.numberE164 ?: profileId
        val text = context.getString(R.string.invitation_email_text, context.getString(R.string.application_link))
        InviteData(type, number, text, text)
    }

    /** The phone book's contacts with their numbers. */
    private fun readPhoneBook(): List<MobileContact> {
        val numbers = LinkedHashMap<Long, Pair<String, MutableList<PhoneNumber>>>()
        context.contentResolver.query(
            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
            arrayOf(
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
            ),
            null, null, null
        )?.use { cursor ->
            while (cursor.moveToNext()) {
                val id = cursor.getLong(0)
                val entry = numbers.getOrPut(id) { cursor.getString(1).orEmpty() to mutableListOf() }
                cursor.getString(2)?.let { entry.second.add(PhoneNumber(it.filter { c -> c.isDigit() || c == '+' }, it)) }
            }
        }
        return numbers.map { (id, entry) ->
            val name = entry.first.trim()
            MobileContact(id, name.substringBefore(' '), name.substringAfter(' ', ""), entry.second)
        }
    }

    private companion object {
        const val TIME_PATTERN = "HH:mm"
        const val DAY_PATTERN = "d MMMM"
    }
}
