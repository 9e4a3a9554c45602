/*
 * Defines the message row stored by Room and converts it to and from its other forms: outgoing
 * drafts built for a conversation or a channel, server and push payloads, and an Android Parcel.
 * The companion's factory functions first build an entity with the primary constructor. They then
 * set the address fields in an apply block, and the chatWith, msgFrom and msgTo setters pass each
 * value through JidUtils.stripPnPrefix. Conversation drafts take their id and timestamps from a
 * process-wide atomic counter. Server batches are split into separate lists of message, file and
 * gif rows.
 */
package me.lordedex.core.utils.data.models.db.message

import android.os.Parcel
import android.os.Parcelable
import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.Index
import ids.IdUtils
import logging.Logger
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity
import me.lordedex.core.utils.data.models.db.conversations.Conversation
import me.lordedex.core.utils.data.models.server.ServerMessage
import me.lordedex.core.utils.data.models.ui.LikeState
import utils.JidUtils
import java.util.Locale
import java.util.concurrent.atomic.AtomicLong

/**
 * msgId is both the primary key and an indexed column, so each message id maps to at most one row.
 */
@Entity(
    tableName = "MessageEntity",
    indices = [Index("msgId")],
    primaryKeys = ["msgId"]
)
/**
 * The three underscored parameters are the stored address fields. Passing them to the constructor
 * skips prefix stripping, because only the chatWith, msgFrom and msgTo setters apply it.
 * statusPreparing has no default, so every caller must choose one.
 */
data class MessageEntity(
    var msgId: String,
    var date: Long = 0,
    var messageText: String? = "",
    var msgInfo: String? = "",
    val extra: String? = "",
    val type: Int = MessageType.TXT.ordinal,
    var isIncoming: Boolean = false,
    var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    var statusPreparing: StatusPreparing,
    var linkPreviewUrl: String = "",
    var isGroup: Boolean = false,
    var msgIdToRemove: String? = null,
    var msgIdToReply: String? = null,
    var notified: Boolean = true,
    var serverDelivered: Boolean = false,
    val isEdited: Boolean = false,
    val isDeleted: Boolean = false,
    var likeState: Int = LikeState.NONE.ordinal,
    var likes: Long = 0L,
    var dislikes: Long = 0,
    var views: Long = 0L,
    var tsDelivery: Long = 0L,
    var tsPreparing: Long = 0L,
    var sourcePreparing: String = "",
    var progressPreparing: Int = 0,
    private var _chatWith: String = "",
    private var _msgFrom: String = "",
    private var _msgTo: String = "",
) : Parcelable {

    @Ignore
    var isEditMessage: Boolean = false

    /**
     * Only fromXmppChannelServerMessages and fromServerChannelMessages set this. The two sender
     * getters below read from it and return null whenever it is unset.
     */
    @Ignore var sourceMessage: ServerMessage? = null
    @Ignore var rel: String? = null

    // Simple sender info getters (data already in sourceMessage)
    fun getSenderAvatarFileId(): String? = sourceMessage?.senderAvatarFileId
    fun getSenderName(): String? = sourceMessage?.senderName

    // Getters & Setters (auto strip PN prefix)
    var chatWith: String
        get() = _chatWith
        set(value) { _chatWith = JidUtils.stripPnPrefix(value) }

    /**
     * As with chatWith, the setter stores stripPnPrefix(value), so a read returns the stripped
     * form of the last value assigned through the property. Values given to the constructor are
     * returned as passed.
     */
    var msgFrom: String
        get() = _msgFrom
        set(value) { _msgFrom = JidUtils.stripPnPrefix(value) }

    var msgTo: String
        get() = _msgTo
        set(value) { _msgTo = JidUtils.stripPnPrefix(value) }

    /**
     * Acts on the argument, not on this, and mutates it in place before returning the same
     * instance. Each assignment also goes through the stripping setter, which makes it usable on
     * entities whose backing fields were filled by the constructor.
     */
    fun removePnPrefix(message: MessageEntity): MessageEntity {
        message.msgFrom = JidUtils.stripPnPrefix(message.msgFrom)
        message.chatWith = JidUtils.stripPnPrefix(message.chatWith)
        message.msgTo = JidUtils.stripPnPrefix(message.msgTo)
        return message
    }

    override fun describeContents() = 0

    /**
     * A Parcel is read positionally, so this write order must match createFromParcel field for
     * field. Any new field has to be added at the same position in both. Booleans travel as 0/1
     * ints and enums travel by name, which createFromParcel turns back with valueOf.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(msgId)
        out.writeLong(date)
        out.writeString(messageText)
        out.writeString(msgInfo)
        out.writeString(extra)
        out.writeInt(type)
        out.writeInt(if (isIncoming) 1 else 0)
        out.writeString(statusDelivery.name)
        out.writeString(statusPreparing.name)
        out.writeString(linkPreviewUrl)
        out.writeInt(if (isGroup) 1 else 0)
        out.writeString(msgIdToRemove)
        out.writeString(msgIdToReply)
        out.writeInt(if (notified) 1 else 0)
        out.writeInt(if (serverDelivered) 1 else 0)
        out.writeInt(if (isEdited) 1 else 0)
        out.writeInt(if (isDeleted) 1 else 0)
        out.writeInt(likeState)
        out.writeLong(likes)
        out.writeLong(dislikes)
        out.writeLong(views)
        out.writeLong(tsDelivery)
        out.writeLong(tsPreparing)
        out.writeString(sourcePreparing)
        out.writeInt(progressPreparing)
        out.writeString(_chatWith)
        out.writeString(_msgFrom)
        out.writeString(_msgTo)
    }

    /**
     * Sticker msgInfo must split on "_" into exactly two parts. For "pack_42" the result is
     * ("pack", "pack_42"): the first part paired with the whole string. "a_b_c" splits into three
     * parts and gives null, as do a non-sticker type and a null msgInfo.
     */
    fun getStickerInfo(): Pair<String, String>? {
        if (type != MessageType.STICKER.ordinal) return null
        msgInfo?.let { info ->
            val parsed = info.split("_")
            if (parsed.size != 2) return null
            return parsed[0] to info
        }
        return null
    }

    /**
     * Uses the same two-part rule but returns the second part, so "pack_42" gives "42".
     */
    fun getStickerRemoteId(): String? {
        if (type != MessageType.STICKER.ordinal) return null
        return msgInfo?.split("_")?.let { if (it.size == 2) it[1] else null }
    }

    /**
     * Get MessageType enum for this message.
     */
    fun getMessageType(): MessageType = MessageType.fromOrdinal(type)

    /**
     * Check if message is from channel.
     */
    fun isFromChannel(): Boolean = IdUtils.isChannelId(chatWith)

    /**
     * Check if message is from group.
     */
    fun isFromGroup(): Boolean = IdUtils.isGroupId(chatWith)

    /**
     * Check if message is a service/system message.
     */
    fun isServiceMessage(): Boolean {
        // Exactly these six room event types count as service messages; every other type,
        // including ROOM_ADD_MEMBER, does not.
        return type == MessageType.KICK_ROOM.ordinal ||
               type == MessageType.JOIN_ROOM.ordinal ||
               type == MessageType.CHANGE_ROOM_AVATAR.ordinal ||
               type == MessageType.LEAVE_ROOM.ordinal ||
               type == MessageType.ROOM_UPDATE.ordinal ||
               type == MessageType.CHANGE_ROOM.ordinal
    }

    /**
     * Decides direction by comparing msgFrom with selfId rather than reading the stored isIncoming
     * flag, so the two can differ. An empty msgFrom counts as incoming for any non-empty selfId.
     */
    fun isIncoming(selfId: String): Boolean = msgFrom != selfId

    companion object {
        const val TABLE_NAME = "messages"

        /**
         * Holds the last value returned by nextSendTs across all instances. It starts at 0, so the
         * first call returns the current clock.
         */
        private val lastSendTs = AtomicLong(0L)

        // Current time in milliseconds, moved forward so that no two calls return the same value.
        fun nextSendTs(): Long {
            // Compare-and-set retry loop: if another thread advanced lastSendTs between get and
            // compareAndSet, the set fails and the loop reads again. Example: with prev 1000 and a
            // clock of 1000 the result is 1001; with a clock of 1500 it is 1500.
            while (true) {
                val prev = lastSendTs.get()
                val next = maxOf(System.currentTimeMillis(), prev + 1)
                if (lastSendTs.compareAndSet(prev, next)) return next
            }
        }


        @JvmField
        val CREATOR: Parcelable.Creator<MessageEntity> = object : Parcelable.Creator<MessageEntity> {
            // Reads fields in the exact order writeToParcel writes them. The !! reads match
            // strings that writeToParcel always writes non-null, and the ignored fields are
            // rebuilt at their defaults.
            override fun createFromParcel(parcel: Parcel): MessageEntity {
                return MessageEntity(
                    msgId = parcel.readString()!!,
                    date = parcel.readLong(),
                    messageText = parcel.readString(),
                    msgInfo = parcel.readString(),
                    extra = parcel.readString(),
                    type = parcel.readInt(),
                    isIncoming = parcel.readInt() != 0,
                    statusDelivery = StatusDelivery.valueOf(parcel.readString()!!),
                    statusPreparing = StatusPreparing.valueOf(parcel.readString()!!),
                    linkPreviewUrl = parcel.readString()!!,
                    isGroup = parcel.readInt() != 0,
                    msgIdToRemove = parcel.readString(),
                    msgIdToReply = parcel.readString(),
                    notified = parcel.readInt() != 0,
                    serverDelivered = parcel.readInt() != 0,
                    isEdited = parcel.readInt() != 0,
                    isDeleted = parcel.readInt() != 0,
                    likeState = parcel.readInt(),
                    likes = parcel.readLong(),
                    dislikes = parcel.readLong(),
                    views = parcel.readLong(),
                    tsDelivery = parcel.readLong(),
                    tsPreparing = parcel.readLong(),
                    sourcePreparing = parcel.readString()!!,
                    progressPreparing = parcel.readInt(),
                    _chatWith = parcel.readString()!!,
                    _msgFrom = parcel.readString()!!,
                    _msgTo = parcel.readString()!!
                )
            }

            override fun newArray(size: Int): Array<MessageEntity?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Channel sends are never marked as group, and msgTo is addressed to the channel id.
         */
        private fun MessageEntity.fillChannelData(selectedProfile: ChannelEntity) {
            isGroup = false
            msgTo = selectedProfile.channelId
        }

        private fun MessageEntity.fillPreparingStatus(messageType: MessageType) {
            // Media types start WAITING, while TXT and CONTACT1 start READY. Any other type logs a
            // warning and falls back to WAITING.
            statusPreparing = when (messageType) {
                MessageType.IMAGE, MessageType.STICKER, MessageType.VIDEO,
                MessageType.FILE, MessageType.VOICE, MessageType.STREAM, MessageType.GIF -> StatusPreparing.WAITING
                MessageType.CONTACT1, MessageType.TXT -> StatusPreparing.READY
                else -> {
                    Logger.warn("-> implement $messageType here")
                    StatusPreparing.WAITING
                }
            }
        }

        /**
         * Sets the recipient from whichever of group or profile is present. If both are present,
         * it logs and returns without touching isGroup or msgTo. If neither is present, nothing
         * changes and msgTo keeps its empty default.
         */
        private fun MessageEntity.fillGroupOrProfileData(conversationEntity: Conversation) {
            val groupEntity = conversationEntity.groupEntity
            val profileEntity = conversationEntity.profileEntity
            if (groupEntity != null) {
                if (profileEntity != null) {
                    Logger.info("-> error state: group and profile not null both")
                    return
                }
                isGroup = true
                msgTo = groupEntity.groupId
            }
            if (profileEntity != null) {
                if (groupEntity != null) {
                    Logger.info("-> error state: group and profile not null both")
                    return
                }
                isGroup = false
                msgTo = profileEntity.idProfile
            }
        }

        /**
         * Create MessageEntity for sending message (from Conversation).
         */
        fun fromTypeAndConversationForSend(
            type: MessageType,
            it: Conversation,
            selfId: String
        ): MessageEntity {
            Logger.info("-> args: type: $type, it: $it, selfId: $selfId")
            // One value from nextSendTs feeds the id, date, tsPreparing and tsDelivery, so all
            // four agree and separate calls get distinct ids; for example, 1001 gives "msgId1001".
            val now = nextSendTs()
            return MessageEntity(
                msgId = "msgId$now",
                type = type.ordinal,
                statusPreparing = StatusPreparing.WAITING
            ).apply {
                date = now
                msgFrom = selfId
                chatWith = it.conversationEntity.convJid
                tsPreparing = now
                statusDelivery = StatusDelivery.NOT_DELIVERED
                tsDelivery = now
                // The constructor's WAITING is replaced here according to the type.
                // fillGroupOrProfileData runs after chatWith is set and affects only isGroup and
                // msgTo.
                fillPreparingStatus(type)
                fillGroupOrProfileData(it)
            }
        }

        fun fromTypeAndChannel(
            type: MessageType,
            channelEntity: ChannelEntity,
            selfId: String
        ): MessageEntity {
            Logger.info("-> args: type: $type, channelEntity: $channelEntity, selfId: $selfId")
            // msgId is "msgId" followed by this millisecond value, the form getTsFromMessageId
            // parses back.
            val now = System.currentTimeMillis()
            return MessageEntity(
                msgId = "msgId$now",
                type = type.ordinal,
                statusPreparing = StatusPreparing.WAITING,
            ).apply {
                date = now
                msgFrom = selfId
                chatWith = channelEntity.channelId
                tsPreparing = now
                statusDelivery = StatusDelivery.NOT_DELIVERED
                tsDelivery = now
                fillPreparingStatus(type)
                fillChannelData(channelEntity)
            }
        }

        /**
         * Reverses the "msgId<ts>" id form: the id is lowercased with Locale.US, every "msgid" is
         * removed, and the rest is parsed. "msgId1001" gives 1001 and "MSGID5" gives 5. A
         * remainder that is not a number, such as from "abc", gives 0 instead of throwing.
         */
        fun getTsFromMessageId(messageId: String): Long {
            return try {
                messageId.lowercase(Locale.US).replace("msgid", "").toLong()
            } catch (ex: Exception) {
                0L
            }
        }

        @JvmStatic
        fun fromReplyServerMessage(serverMessage: ServerMessage): MessageEntity {
            val msgId = serverMessage.msgId
            val textMessage = serverMessage.msg
            // The server's time wins; the time parsed from the id is used only when time is null.
            val timeFromMessage = serverMessage.time ?: getTsFromMessageId(serverMessage.msgId)
            return MessageEntity(
                msgId = msgId,
                date = timeFromMessage,
                messageText = textMessage,
                type = MessageType.TXT.ordinal,
                isIncoming = false,
                statusDelivery = StatusDelivery.DELIVERED,
                statusPreparing = StatusPreparing.READY
            ).apply {
                msgFrom = serverMessage.getFrom()
                msgTo = serverMessage.getTo()
                // When the payload has no chat value, the conversation falls back to the
                // recipient.
                chatWith = serverMessage.chat ?: serverMessage.getTo()
            }
        }

        @JvmStatic
        fun getMessageStatus(statusString: String): StatusDelivery {
            return when (statusString.lowercase(Locale.US)) {
                else -> {
                    Logger.error("-> unknown message status for string[$statusString]")
                    StatusDelivery.NOT_DELIVERED
                }
            }
        }

        @JvmStatic
        fun getMessageType(ordinal: Int): MessageType = MessageType.values()[ordinal]

        /**
         * Valid means msgInfo is shorter than 2,000,000 characters; a null msgInfo counts as
         * length 0 and is valid.
         */
        fun MessageEntity.hasValidSize(): Boolean = (msgInfo?.length ?: 0) < 2000000

        /**
         * Copies only the counters and msgInfo onto dbMessage in place. Its id, text, addresses
         * and statuses are left as stored.
         */
        fun safeUpdateFields(dbMessage: MessageEntity, newMessage: MessageEntity) {
            dbMessage.likes = newMessage.likes
            dbMessage.dislikes = newMessage.dislikes
            dbMessage.views = newMessage.views
            dbMessage.msgInfo = newMessage.msgInfo
        }

        /**
         * Create MessageEntity from channel push notification data.
         *
         * @return MessageEntity or null if required fields missing
         */
        fun fromChannelPush(data: Map<String, String>): MessageEntity? {
            // pid and msgId are required. time comes from "time", or else from the digits after a
            // "msgId" prefix, and if neither parses the result is null. Example: with no "time"
            // and msgId "msgId42", date is 42.
            val pid = data["pid"] ?: return null
            val msgId = data["msgId"] ?: return null
            val time = data["time"]?.toLongOrNull() ?: msgId.removePrefix("msgId").toLongOrNull() ?: return null
            val channelName = data["channelName"] ?: ""
            val msg = data["msg"] ?: ""
            val msgTypeStr = data["msgType"]

            Logger.info("-> showing channel message pid: $pid channelName: $channelName msg: $msg")

            return MessageEntity(
                msgId = msgId,
                date = time,
                messageText = msg,
                msgInfo = null,
                type = MessageType.fromString(msgTypeStr?.removePrefix("CHANNEL_")?.uppercase(Locale.US), msg).ordinal,
                isIncoming = true,
                statusDelivery = StatusDelivery.DELIVERED,
                statusPreparing = StatusPreparing.READY,
                notified = false
            ).apply {
                // Push data names only the channel, so the conversation, sender and recipient are
                // all the pid.
                chatWith = pid
                msgFrom = pid
                msgTo = pid
            }
        }

        /**
         * For ROOM_ADD_MEMBER the channel id is msgInfo. For every other type it is the second
         * "/"-separated part of from, so "room/abc" and "room/abc/x" both give "abc". A missing
         * value logs a warning and yields "".
         */
        private fun getChannelIdFromMessage(serverMessage: ServerMessage): String {
            return when (MessageType.fromString(serverMessage.msgType)) {
                MessageType.ROOM_ADD_MEMBER -> {
                    serverMessage.msgInfo ?: run {
                        Logger.warn("-> failed to get channel id from message : \n$serverMessage")
                        ""
                    }
                }
                else -> {
                    val splittedFrom = serverMessage.getFrom().split("/")
                    return if (splittedFrom.size > 1) {
                        splittedFrom[1]
                    } else {
                        Logger.warn("-> failed to get channel id from message: \n$serverMessage")
                        ""
                    }
                }
            }
        }

        fun fromXmppChannelServerMessages(
            serverMessage: ServerMessage
        ): Message {
            // The same channel id is used for chatWith, msgFrom and msgTo, so sender and recipient
            // are the channel rather than a person.
            val from = getChannelIdFromMessage(serverMessage)
            val messageType = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg)
            val entity = MessageEntity(
                msgId = serverMessage.msgId,
                date = serverMessage.time ?: getTsFromMessageId(serverMessage.msgId),
                messageText = serverMessage.msg ?: "",
                msgInfo = with(Message) { serverMessage.getMsgInfoByMessageType() },
                type = messageType.ordinal,
                isIncoming = true,
                statusDelivery = if (serverMessage.isSeen) StatusDelivery.SEEN else StatusDelivery.DELIVERED,
                statusPreparing = StatusPreparing.READY,
                notified = false,
                isDeleted = serverMessage.deleted == 1,
                likeState = serverMessage.currentLikeState?.toInt() ?: LikeState.NONE.ordinal,
                likes = serverMessage.likes ?: 0L,
                dislikes = serverMessage.dislikes ?: 0L,
                views = serverMessage.views ?: 0L
            ).apply {
                sourceMessage = serverMessage
                chatWith = getChannelIdFromMessage(serverMessage)
                msgFrom = from
                msgTo = from
            }
            // The gif part is built only for GIF messages. The file part is whatever
            // FileEntity.fromMessageType returns for the payload.
            return Message(
                messageEntity = entity,
                fileEntity = FileEntity.fromMessageType(serverMessage),
                gifEntity = if (messageType == MessageType.GIF) GifEntity.fromServerMessage(serverMessage) else null
            )
        }

        fun fromServerChannelMessages(
            channelId: String = "",
            serverMessage: ServerMessage
        ): Message {
            // Entity fields are read from the swapped copy, while sourceMessage, FileEntity and
            // GifEntity use the original serverMessage. msgFrom and msgTo are never set, so they
            // stay "", and isIncoming keeps its false default.
            val serverMessageMapped = serverMessage.swapFromTo()
            val messageTypeString = MessageType.fromString(serverMessageMapped.msgType?.uppercase(Locale.US), serverMessageMapped.msg)
            val entity = MessageEntity(
                msgId = serverMessageMapped.msgId,
                date = serverMessageMapped.time ?: getTsFromMessageId(serverMessageMapped.msgId),
                messageText = serverMessageMapped.msg ?: "",
                msgInfo = with(Message) { serverMessageMapped.getMsgInfoByMessageType() },
                type = messageTypeString.ordinal,
                statusDelivery = if (serverMessageMapped.isSeen) StatusDelivery.SEEN else StatusDelivery.DELIVERED,
                statusPreparing = StatusPreparing.READY,
                isDeleted = serverMessageMapped.deleted == 1,
                likeState = serverMessageMapped.currentLikeState?.toInt() ?: LikeState.NONE.ordinal,
                likes = serverMessageMapped.likes ?: 0L,
                dislikes = serverMessageMapped.dislikes ?: 0L,
                views = serverMessageMapped.views ?: 0L
            ).apply {
                sourceMessage = serverMessage
                val pid = serverMessage.pid
                // The payload's pid is preferred; channelId is used only when pid is null or
                // blank. With the default channelId, chatWith can end up "".
                chatWith = if (pid.isNullOrBlank()) channelId else pid
            }
            return Message(
                messageEntity = entity,
                fileEntity = FileEntity.fromMessageType(serverMessage),
                gifEntity = if (messageTypeString == MessageType.GIF) GifEntity.fromServerMessage(serverMessage) else null
            )
        }

        @JvmStatic
        fun fromServerChannelMessagesList(
            channelId: String,
            serverList: List<ServerMessage>
        ): Triple<List<MessageEntity>, List<FileEntity>, List<GifEntity>> {
            val messageList = mutableListOf<MessageEntity>()
            val fileList = mutableListOf<FileEntity>()
            val gifList = mutableListOf<GifEntity>()

            // Each server message yields exactly one MessageEntity, but the file and gif lists
            // receive only non-null results. Positions in the three returned lists therefore do
            // not line up.
            serverList.forEach { message ->
                // oversized msgInfo is not stored
                val hasValidSize = message.msgInfo?.length?.let { it < 2000000 } ?: true
                val serverMessageMapped = message.swapFromTo()
                val messageTypeString = MessageType.fromString(serverMessageMapped.msgType?.uppercase(Locale.US), serverMessageMapped.msg)
                // isDeleted is read from the original message, while every other field comes from
                // the swapped copy.
                val entity = MessageEntity(
                    msgId = serverMessageMapped.msgId,
                    date = serverMessageMapped.time ?: getTsFromMessageId(serverMessageMapped.msgId),
                    messageText = serverMessageMapped.msg ?: "",
                    msgInfo = if (hasValidSize) with(Message) { serverMessageMapped.getMsgInfoByMessageType() } else "",
                    type = messageTypeString.ordinal,
                    statusDelivery = if (serverMessageMapped.isSeen) StatusDelivery.SEEN else StatusDelivery.DELIVERED,
                    statusPreparing = StatusPreparing.READY,
                    isEdited = serverMessageMapped.edited == 1,
                    isDeleted = message.deleted == 1,
                    likeState = serverMessageMapped.currentLikeState?.toInt() ?: LikeState.NONE.ordinal,
                    likes = serverMessageMapped.likes ?: 0L,
                    dislikes = serverMessageMapped.dislikes ?: 0L,
                    views = serverMessageMapped.views ?: 0L
                ).apply {
                    // Every entity in the batch gets the caller's channelId as its conversation,
                    // whatever pid the payload carries.
                    chatWith = channelId
                }
                Logger.info("-> mapping here:\nfrom ServerMessage: $message\nto MessageEntity: $entity")
                messageList.add(entity)
                FileEntity.fromMessageType(
                    message
                ).also {
                    if (it != null) {
                        fileList.add(it)
                    }
                }
                val gifEntity = if (messageTypeString == MessageType.GIF) {
                    GifEntity.fromServerMessage(
                        message
                    )
                } else null
                if (gifEntity != null) { gifList.add(gifEntity) }
            }

            return Triple(
                first = messageList,
                second = fileList,
                third = gifList
            )
        }
    }
}
