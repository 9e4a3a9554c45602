/*
 * Models one chat message and maps messages from server history, live channel traffic, push
 * payloads and the local send path into it. Type, delivery status, preparing status and like state
 * are kept as enum ordinals and turned back into names by fromOrdinal when printed. The peer,
 * sender and target ids go through setters that strip the pn prefix. The factories set these ids
 * inside apply blocks after construction because they are not constructor parameters. Send-side
 * factories build a WAITING draft, then fill preparing status and recipient data in that order.
 */
package me.lordedex.core_utils.data.models.db.message

import java.util.Locale

import lib.app.utils.AppPrefixHelper
import lib.app.utils.BundleFormatter

import me.lordedex.core_utils.data.models.db.channels.ChannelEntity
import me.lordedex.core_utils.data.models.db.conversations.Conversation
import me.lordedex.core_utils.data.models.server.ServerMessage
import me.lordedex.core_utils.data.models.ui.LikeState

/**
 * Only constructor parameters take part in the generated equals, hashCode, copy and componentN
 * functions. The body properties below, such as chatWith and tsDelivery, are not compared, and
 * copy() leaves them at their defaults. Besides msgId, statusPreparing is the only parameter
 * without a default, so every caller must choose one.
 */
data class MessageEntity(
    var msgId: String,

    var date: Long = 0,

    var messageText: String? = "",

    var msgInfo: String? = "",

    val extra: String? = "",

    val type: Int = MessageType.TXT.ordinal,

    var isIncoming: Boolean = false,

    var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal,

    var statusPreparing: Int,

    var linkPreviewUrl: String = "",

    var isGroup: Boolean = false,

    var msgIdToRemove: String? = null,

    var msgIdToReply: String? = null,

    var notified: Boolean = true,

    var serverDelivered: Boolean = false,

    val isEdited: Boolean = false,

    val isDeleted: Boolean = false,

    var likeState: Int = LikeState.NONE.ordinal,

    var likes: Long = 0,

    var dislikes: Long = 0,

    var views: Long = 0
) {

    var isEditMessage: Boolean = false

    var progressPreparing: Int = 0

    var rel: String? = null

    /**
     * Delivery and preparing timestamps are in milliseconds; both send factories set them to the
     * creation time.
     */
    var tsDelivery: Long = 0

    var tsPreparing: Long = 0

    var sourcePreparing: String = ""

    // stored without the pn prefix
    var chatWith: String = ""
        set(value) {
            // Every assignment passes through the strip, so callers may pass prefixed or bare ids
            // and the field always holds the bare form.
            field = AppPrefixHelper.stripPnPrefix(value)
        }

    //who is sent this message
    var msgFrom: String = ""
        set(value) {
            field = AppPrefixHelper.stripPnPrefix(value)
        }

    //who should get this message
    var msgTo: String = ""
        set(value) {
            field = AppPrefixHelper.stripPnPrefix(value)
        }

    /**
     * For a sticker whose msgInfo has exactly one underscore, returns the part before it together
     * with the whole msgInfo: "pack_star" gives ("pack", "pack_star"). "a_b_c" splits into three
     * parts and gives null, as does a non-sticker type or a null msgInfo.
     */
    fun getStickerInfo(): Pair<String, String>? {
        if (type != MessageType.STICKER.ordinal) {
            return null
        }
        msgInfo?.let { stickerMsgInfo ->
            val split: List<String> = stickerMsgInfo.split("_")
            if (split.size != 2) {
                return null
            } else {
                val packNameRemote = split[0]
                val stickerRemote = stickerMsgInfo
                return Pair(packNameRemote, stickerRemote)
            }
        }

        return null
    }

    /**
     * Follows the same rules as getStickerInfo but returns the part after the underscore, so
     * "pack_star" gives "star".
     */
    fun getStickerRemoteId(): String? {
        if (type != MessageType.STICKER.ordinal) {
            return null
        }
        msgInfo?.let { stickerMsgInfo ->
            val split: List<String> = stickerMsgInfo.split("_")
            if (split.size == 2) {
                return split[1]
            }
        }

        return null
    }

    /**
     * Both checks are substring tests on the stripped chatWith, so an id containing neither marker
     * counts as neither channel nor group. isItGroup does not read the isGroup field.
     */
    fun isItChannel(): Boolean {
        return chatWith.contains("pid")
    }

    fun isItGroup(): Boolean {
        return chatWith.contains("gid")
    }

    /**
     * True only for the six room event types listed; every other type counts as an ordinary
     * message.
     */
    fun isServiceMessage(): Boolean {
        return type == MessageType.KICK_ROOM.ordinal
                || type == MessageType.JOIN_ROOM.ordinal
                || type == MessageType.CHANGE_ROOM_AVATAR.ordinal
                || type == MessageType.LEAVE_ROOM.ordinal
                || type == MessageType.ROOM_UPDATE.ordinal
                || type == MessageType.CHANGE_ROOM.ordinal
    }

    /**
     * Works on the passed message, not on this, and mutates it in place before returning the same
     * instance. Each assignment also runs through the stripping setters, so the prefix is stripped
     * twice.
     */
    fun removePnPrefix(message: MessageEntity): MessageEntity {
        message.msgFrom = AppPrefixHelper.stripPnPrefix(message.msgFrom)
        message.chatWith = AppPrefixHelper.stripPnPrefix(message.chatWith)
        message.msgTo = AppPrefixHelper.stripPnPrefix(message.msgTo)

        return message
    }

    /**
     * Decided by the sender alone and independent of the stored isIncoming field, so the two can
     * disagree. Any msgFrom other than selfId, including an empty one, counts as incoming.
     */
    fun isIncoming(selfId: String): Boolean {
        return this.msgFrom != selfId
    }

    /**
     * Ordinals are turned back into enum names, and timestamps and text go through
     * BundleFormatter. likes, dislikes, views, likeState, serverDelivered and the edited and
     * deleted flags are not printed.
     */
    override fun toString(): String {
        return "MessageEntity(" +
                "msgId='$msgId', " +
                "date=${BundleFormatter.formatTimestamp(date)}, " +
                "messageText=${messageText?.let { BundleFormatter.formatText(it) }}, " +
                "msgInfo=${msgInfo?.let { BundleFormatter.formatText(it) }}, " +
                "extra=$extra, " +
                "type=${MessageType.fromOrdinal(type)}, " +
                "isIncoming=$isIncoming, " +
                "statusDelivery=${StatusDelivery.fromOrdinal(statusDelivery)}, " +
                "statusPreparing=${StatusPreparing.fromOrdinal(statusPreparing)}, " +
                "linkPreviewUrl='$linkPreviewUrl', " +
                "isGroup=$isGroup, " +
                "msgIdToRemove=$msgIdToRemove, " +
                "msgIdToReply=$msgIdToReply, " +

                "notified=$notified, " +
                "tsDelivery=${BundleFormatter.formatTimestamp(tsDelivery)}, " +
                "tsPreparing=${BundleFormatter.formatTimestamp(tsPreparing)}, " +
                "sourcePreparing='$sourcePreparing', " +
                "progressPreparing=$progressPreparing, " +

                "chatWith='$chatWith', " +
                "msgFrom='$msgFrom', " +
                "msgTo='$msgTo')"
    }

    companion object {

        @JvmStatic
        fun getMessageType(ordinalIndex: Int): MessageType {
            // Indexes the enum array directly, so an ordinal outside the range of constants throws
            // instead of falling back to a default.
            return MessageType.values()[ordinalIndex]
        }

        @JvmStatic
        fun getMessageStatus(statusString: String): StatusDelivery {
            return when (statusString.lowercase(Locale.US)) {
                else -> {
                    q.a.a.k("-> unknown message status for string[$statusString]")
                    StatusDelivery.NOT_DELIVERED
                }
            }

        }

        /**
         * Recovers the creation time from ids shaped like the ones the send factories build:
         * "msgId1500" lowercases to "msgid1500", drops the marker and parses to 1500. Anything
         * that is not numeric after that, such as "abc", yields 0 instead of throwing. The marker
         * is removed wherever it appears, not only at the start.
         */
        fun getTsFromMessageId(messageId: String): Long {
            return try {
                messageId.lowercase(Locale.US).replace("msgid", "").toLong()
            } catch (ex: Exception) {
                0L
            }
        }

        /**
         * Wraps one channel history item with its attachment. Fields come from the swapped copy,
         * while the attachment is built from the original serverMessage. The date prefers the
         * server time and falls back to the id. A message counts as deleted only when the flag
         * equals 1, and a missing like state becomes NONE.
         */
        fun fromServerChannelMessages(channelId: String, serverMessage: ServerMessage): Message {
            val message = serverMessage.swapFromTo()
            return Message(
                MessageEntity(
                    msgId = message.msgId,
                    date = (message.time?.toLong() ?: getTsFromMessageId(message.msgId)),
                    messageText = message.msg ?: "",
                    msgInfo = message.msgInfo,
                    type = MessageType.fromString(message.msgType?.uppercase(Locale.US), message.msg).ordinal,
                    statusDelivery = StatusDelivery.DELIVERED.ordinal,
                    statusPreparing = StatusPreparing.READY.ordinal,
                    likes = message.likes ?: 0,
                    dislikes = message.dislikes ?: 0,
                    views = message.views ?: 0,
                    isDeleted = (message.deleted?.let { it == 1 } ?: false),
                    likeState = (message.currentLikeState?.toInt() ?: LikeState.NONE.ordinal)
                ).apply {
                    // chatWith is a body property, so it can only be set after construction; the
                    // channel id passed in overrides anything in the message.
                    this.chatWith = channelId
                },
                FileEntity.fromMessageType(serverMessage)
            )
        }

        @JvmStatic
        fun fromServerChannelMessagesList(channelId: String, serverList: List<ServerMessage>): Pair<List<MessageEntity>, List<FileEntity>> {

            val entities = mutableListOf<MessageEntity>()
            val entitiesFiles = mutableListOf<FileEntity>()

            serverList.forEach { message ->
                var msgInfo: String? = message.msgInfo
                // A null msgInfo counts as valid. A msgInfo of 2,000,000 characters or more is
                // replaced below by an empty string, and the message itself is kept; hasValidSize
                // uses the same limit.
                val isValidSize = msgInfo?.let {
                    it.length < 2_000_000
                } ?: true



                val messageParsed = message.swapFromTo()
                entities.add(
                    MessageEntity(
                    msgId = messageParsed.msgId,
                    date = (messageParsed.time?.toLong() ?: getTsFromMessageId(messageParsed.msgId)),
                    messageText = messageParsed.msg ?: "",
                    msgInfo = if (isValidSize) msgInfo else "",
                    type = MessageType.fromString(messageParsed.msgType?.uppercase(Locale.US), messageParsed.msg).ordinal,
                    statusDelivery = StatusDelivery.DELIVERED.ordinal,
                    statusPreparing = StatusPreparing.READY.ordinal,
                    likes = messageParsed.likes ?: 0,
                    dislikes = messageParsed.dislikes ?: 0,
                    likeState = (messageParsed.currentLikeState?.toInt() ?: LikeState.NONE.ordinal),
                    views = messageParsed.views ?: 0,
                    isEdited = (messageParsed.edited?.let { it == 1 } ?: false),
                    isDeleted = (message.deleted?.let { it == 1 } ?: false)

                ).apply {
                    this.chatWith = channelId

                }.apply {
                    q.a.a.i("-> mapping here:\nfrom ServerMessage: $message\nto MessageEntity: $this")
                })
                // The attachment is built from the original message, not from messageParsed,
                // matching the single-message mapper.
                FileEntity.fromMessageType(message)?.let { messageFileEntity ->
                    entitiesFiles.add(messageFileEntity)
                }
            }

            return entities to entitiesFiles
        }


        /**
         * Builds an incoming group message from a push data map and returns null when the group
         * id, the message id or a usable timestamp is missing. The time key is tried first, then
         * the digits after a leading "msgId", so "msgId1500" gives 1500. Unlike in
         * getTsFromMessageId, removePrefix here is case-sensitive.
         */
        fun fromGroupPush(data: Map<String, String>): MessageEntity? {
            val gid = data["jid"] ?: return null
            val msgId = data["msgId"] ?: return null
            val ts = (data["time"]?.toLongOrNull() ?: msgId.removePrefix("msgId").toLongOrNull()) ?: return null

            val msg = data["msg"] ?: ""
            val msgType = data["msg_type"]
            val fromUser = data["from_user"] ?: ""
            q.a.a.i("-> showing group message gid: $gid," +
                    " msgFrom: $fromUser," +
                    "  msg: $msg")

            return MessageEntity(
                msgId = msgId,
                date = ts,
                messageText = msg,
                msgInfo = AppPrefixHelper.stripPnPrefix(fromUser),
                type = MessageType.fromString(msgType).ordinal,
                statusDelivery = StatusDelivery.DELIVERED.ordinal,
                statusPreparing = StatusPreparing.READY.ordinal,
                likes = 0L, dislikes = 0L, views = 0L,
                isIncoming = true,
                isGroup = true,
                notified = false,
            ).apply {
                // Peer and target are both the group; the sender passes through the stripping
                // setter.
                this.chatWith = gid
                this.msgFrom = fromUser
                this.msgTo = gid
            }
        }

        /**
         * Uses the same lookup and timestamp rules as fromGroupPush, keyed by pid and msgType. A
         * type such as "CHANNEL_IMAGE" loses its prefix and is parsed as "IMAGE". isGroup stays
         * false, and channelName is only read for the log line.
         */
        fun fromChannelPush(data: Map<String, String>): MessageEntity? {
            val channelId = data["pid"] ?: return null
            val msgId = data["msgId"] ?: return null
            val ts = (data["time"]?.toLongOrNull() ?: msgId.removePrefix("msgId").toLongOrNull()) ?: return null
            val channelName = data["channelName"] ?: ""
            val msg = data["msg"] ?: ""
            val msgType = data["msgType"]
            q.a.a.i("-> showing channel message pid: $channelId " +
                    "channelName: $channelName " +
                    "msg: $msg")

            return MessageEntity(
                msgId = msgId,
                date = ts,
                messageText = msg,
                msgInfo = null,
                type = MessageType.fromString(msgType?.removePrefix("CHANNEL_")?.uppercase(Locale.US), msg).ordinal,
                statusDelivery = StatusDelivery.DELIVERED.ordinal,
                statusPreparing = StatusPreparing.READY.ordinal,
                likes = 0L, dislikes = 0L, views = 0L,
                isIncoming = true,
                notified = false
            ).apply {
                // A channel message has the channel as its peer, sender and target alike.
                this.chatWith = channelId
                this.msgFrom = channelId
                this.msgTo = channelId
            }
        }

        @JvmStatic
        fun fromReplyServerMessage(serverMessage: ServerMessage): MessageEntity {
            return MessageEntity(
                msgId = serverMessage.msgId,
                date = serverMessage.time?.toLong() ?: getTsFromMessageId(serverMessage.msgId),
                messageText = serverMessage.msg,
                statusDelivery = StatusDelivery.DELIVERED.ordinal,
                statusPreparing = StatusPreparing.READY.ordinal,
                likes = 0, dislikes = 0, views = 0,
                isIncoming = false,
                type = MessageType.TXT.ordinal
            ).apply {
                this.msgFrom = serverMessage.from
                this.msgTo = serverMessage.to
                this.chatWith = serverMessage.chat ?: serverMessage.to
            }
        }

        /**
         * Unlike fromServerChannelMessages, the channel id comes from the sender address and the
         * message is not swapped. An address without a slash leaves chatWith, msgFrom and msgTo
         * empty.
         */
        fun fromXmppChannelServerMessages(serverMessage: ServerMessage): Message {
            val channelId = getChannelIdFromMessage(serverMessage)
            return Message(
                MessageEntity(
                    msgId = serverMessage.msgId,
                    date = (serverMessage.time?.toLong() ?: getTsFromMessageId(serverMessage.msgId)),
                    messageText = serverMessage.msg ?: "",
                    msgInfo = serverMessage.msgInfo,
                    type = MessageType.fromString(serverMessage.msgType?.uppercase(Locale.US), serverMessage.msg).ordinal,
                    isIncoming = true,
                    statusDelivery = StatusDelivery.DELIVERED.ordinal,
                    statusPreparing = StatusPreparing.READY.ordinal,
                    likes = serverMessage.likes ?: 0,
                    dislikes = serverMessage.dislikes ?: 0,
                    views = serverMessage.views ?: 0,
                    isDeleted = (serverMessage.deleted?.let { it == 1 } ?: false),
                    likeState = (serverMessage.currentLikeState?.toInt() ?: LikeState.NONE.ordinal),
                    notified = false
                ).apply {
                    this.chatWith = getChannelIdFromMessage(serverMessage)
                    this.msgFrom = channelId
                    this.msgTo = channelId
                },
                FileEntity.fromMessageType(serverMessage)
            )
        }

        /**
         * Takes the second slash-separated part: "room/ch1" gives "ch1", "a/b/c" gives "b", and an
         * address with no slash gives an empty string.
         */
        private fun getChannelIdFromMessage(message: ServerMessage): String {
            val parts = message.from.split("/")
            if (parts.size > 1) {
                return parts[1]
            } else {
                q.a.a.c("-> failed to get channel id from message: \n$message")
            }
            return ""
        }

        /**
         * A null msgInfo counts as length 0 and passes; the limit matches the one used when
         * mapping channel lists.
         */
        fun MessageEntity.hasValidSize(): Boolean = (msgInfo?.length ?: 0) < 2_000_000

        /**
         * Creates the outgoing draft for a conversation. The id is "msgId" plus the current time,
         * so getTsFromMessageId gives back date. Common fields are set first; then
         * fillPreparingStatus replaces the WAITING passed to the constructor and
         * fillGroupOrProfileData sets the recipient. If the conversation has neither a group nor a
         * profile, msgTo stays empty.
         */
        fun fromTypeAndConversationForSend(type: MessageType, it: Conversation, selfId: String): MessageEntity {
            q.a.a.i("-> args: type: $type, it: $it, selfId: $selfId")
            val currentTimeMillis = System.currentTimeMillis()
            return MessageEntity(
                msgId = "msgId$currentTimeMillis",
                type = type.ordinal,
                statusPreparing = StatusPreparing.WAITING.ordinal
            ).apply {
                //common fields
                date = currentTimeMillis
                msgFrom = selfId
                chatWith = it.conversationEntity.convJid
                tsPreparing = currentTimeMillis
                statusDelivery = StatusDelivery.NOT_DELIVERED.ordinal
                tsDelivery = currentTimeMillis
            }.apply {
                fillPreparingStatus(type)
                fillGroupOrProfileData(it)
            }
        }

        /**
         * Channel variant with the same build order; the channel is both chatWith and msgTo, and
         * isGroup is false.
         */
        fun fromTypeAndChannel(type: MessageType, channelEntity: ChannelEntity, selfId: String): MessageEntity {
            q.a.a.i("-> args: type: $type, channelEntity: $channelEntity, selfId: $selfId")
            val currentTimeMillis = System.currentTimeMillis()
            return MessageEntity(
                msgId = "msgId$currentTimeMillis",
                type = type.ordinal,
                statusPreparing = StatusPreparing.WAITING.ordinal
            ).apply {
                //common fields
                date = currentTimeMillis
                msgFrom = selfId
                chatWith = channelEntity.channelId
                tsPreparing = currentTimeMillis
                statusDelivery = StatusDelivery.NOT_DELIVERED.ordinal
                tsDelivery = currentTimeMillis
            }.apply {
                fillPreparingStatus(type)
                fillChannelData(channelEntity)
            }
        }

        /**
         * A group sets isGroup and uses the group id as target; a profile clears isGroup and uses
         * the profile id. The return inside the inline let leaves the whole function, so when both
         * are present neither branch writes and msgTo and isGroup keep their previous values.
         */
        private fun MessageEntity.fillGroupOrProfileData(it: Conversation) {
            val group = it.groupEntity
            val profile = it.profileEntity

            group?.let {
                if (profile != null) {
                    q.a.a.i("-> error state: group and profile not null both")
                    return
                }
                isGroup = true
                msgTo = group.groupId
            }

            profile?.let {
                if (group != null) {
                    q.a.a.i("-> error state: group and profile not null both")
                    return
                }
                isGroup = false
                msgTo = profile.idProfile
            }
        }


        private fun MessageEntity.fillChannelData(channel: ChannelEntity) {
            isGroup = false
            msgTo = channel.channelId
        }


        /**
         * Copies only the counters and msgInfo from a freshly mapped message onto the stored one.
         * Ids, statuses, text, likeState, flags and addressing of the stored message stay as they
         * were, and newMessage is not changed.
         */
        fun safeUpdateFields(dbMessage: MessageEntity, newMessage: MessageEntity) {
            dbMessage.apply {
                likes = newMessage.likes
                dislikes = newMessage.dislikes
                views = newMessage.views
                msgInfo = newMessage.msgInfo
            }
        }

        /**
         * Text and contact messages need no preparation and start READY. The listed media types
         * and any type not listed start WAITING: IMAGE gives WAITING, TXT gives READY.
         */
        private fun MessageEntity.fillPreparingStatus(type: MessageType) {
            this.statusPreparing = when (type) {
                MessageType.TXT,
                MessageType.CONTACT1 -> StatusPreparing.READY.ordinal
                MessageType.IMAGE,
                MessageType.STICKER,
                MessageType.VIDEO,
                MessageType.FILE,
                MessageType.VOICE,
                MessageType.STREAM,
                MessageType.GIF -> StatusPreparing.WAITING.ordinal
                else -> {
                    q.a.a.c("-> implement $type here")
                    StatusPreparing.WAITING.ordinal
                }
            }
        }
    }
}
