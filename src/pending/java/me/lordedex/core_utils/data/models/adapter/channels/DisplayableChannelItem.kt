/*
 * Turns stored channel messages into adapter items and answers per-item questions about sharing
 * and editing. The companion's fromChannelMessageByMsgType reads the entity's type ordinal and
 * picks a builder: service, contact, unknown or messages list. Each builder fills a concrete
 * subclass with a stable id from doStableId and an item type from fromMessageType. Item types are
 * kept as ItemType ordinals in an Int, and isSupportShareOut and canEditMessage turn them back
 * with ItemType.fromOrdinal, so both depend on the ItemType order staying fixed. Stickers take the
 * separate fromStickerMessage path, which builds a Glide source from a LordedexImage.
 */
package me.lordedex.core_utils.data.models.adapter.channels

import lib.app.common.BundleFormatter
import lib.app.common.ui.adapter.items.DisplayableItem
import me.lordedex.core_utils.data.models.adapter.chat.ItemType
import me.lordedex.core_utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core_utils.data.models.db.message.FileEntity
import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.message.MessageEntity
import me.lordedex.core_utils.data.models.db.message.MessageType
import me.lordedex.core_utils.data.models.ui.LordedexImage
import q.a.a

/**
 * Subclasses supply the fields below, and the shared toString, share check and edit check read
 * them, mostly through itemType.
 */
abstract class DisplayableChannelItem : DisplayableItem {
    abstract val messageId: String
    /**
     * Holds an ItemType ordinal such as fromMessageType returns, not a MessageType ordinal.
     */
    abstract var itemType: Int
    abstract var tags: String
    abstract var dateString: String
    abstract var dateTS: String
    abstract var likesCount: Int
    abstract var commentsCount: Int
    abstract var file: FileEntity?
    abstract var statusPreparing: Int
    abstract var likeState: Int
    abstract var isEdited: Boolean
    abstract var statusDelivery: Int

    /**
     * Each item instance creates its own marker, and because Any compares by identity it equals
     * only that instance's marker.
     */
    protected val PAYLOAD_LIKE_STATE = Any()

    abstract override val type: Int

    abstract fun copy(): DisplayableItem

    companion object {
        /**
         * Backs both supportedShareOutItemTypesList and isSupportShareOut, so a change here
         * affects both.
         */
        private val supportedShareOutItemTypes = listOf(
            ItemType.TEXT,
            ItemType.IMG,
            ItemType.VIDEO,
            ItemType.FILE,
            ItemType.VOICE
        )

        val supportedShareOutItemTypesList: List<ItemType>
            get() = supportedShareOutItemTypes

        // Numeric ids are used as they are, any other id falls back to its hash
        fun doStableId(messageId: String): Long {
            return try {
                messageId.toLong()
            } catch (e: Exception) {
                messageId.hashCode().toLong()
            }
        }

        /**
         * Maps a message type to the ItemType ordinal that itemType stores. STREAM shares the
         * VIDEO ordinal and both room changes give SERVICE, while any unmatched type is logged and
         * gives UNKNOWN.
         */
        fun fromMessageType(messageType: MessageType): Int {
            return when (messageType) {
                MessageType.STREAM_FILE -> ItemType.STREAM_FILE.ordinal
                MessageType.TXT -> ItemType.TEXT.ordinal
                MessageType.IMAGE -> ItemType.IMG.ordinal
                MessageType.VIDEO -> ItemType.VIDEO.ordinal
                MessageType.STREAM -> ItemType.VIDEO.ordinal
                MessageType.FILE -> ItemType.FILE.ordinal
                MessageType.VOICE -> ItemType.VOICE.ordinal
                MessageType.LOCATION -> ItemType.LOCATION.ordinal
                MessageType.STICKER -> ItemType.STICKER.ordinal
                MessageType.CONTACT1 -> ItemType.CONTACT.ordinal
                MessageType.CHANGE_ROOM_AVATAR, MessageType.CHANGE_ROOM -> ItemType.SERVICE.ordinal
                else -> {
                    a.c("-> type ${messageType.name}")
                    ItemType.UNKNOWN.ordinal
                }
            }
        }

        fun fromStickerMessage(
            messageEntity: MessageEntity,
            dateString: String,
            cookieString: String,
            fileId: String = "",
            localPath: String?
        ): DisplayableChannelItem {
            val file = LordedexImage(
                localPath = localPath,
                fileId = fileId,
                cookie = cookieString
            )

            // Every "msgId" substring is removed before parsing, so "msgId42" gives 42, and if the
            // rest is not a Long the hash of the full msgId is used. doStableId differs because it
            // parses the id unchanged.
            return ChannelStickerItem(
                stableId = messageEntity.msgId.replace("msgId", "").toLongOrNull()
                    ?: messageEntity.msgId.hashCode().toLong(),
                _headername = "",
                _msgId = messageEntity.msgId,
                _itemType = ItemType.STICKER.ordinal,
                _date = dateString,
                _datestr = dateString,
                _statusPreparing = messageEntity.statusPreparing,
                _statusDelivery = messageEntity.statusDelivery,
                _stickerFile = file.buildGlideSource(),
                _stickerType = messageEntity.stickerInfo?.first ?: ""
            )
        }

        @JvmStatic
        fun fromChannelMessageByMsgType(
            channelMessage: Message,
            dateString: String,
            cookie: String
        ): DisplayableChannelItem {
            val msg = channelMessage.messageEntity
            // msg.type is a MessageType ordinal, so it is turned back into the enum before
            // dispatch.
            return when (val msg_type = MessageType.fromOrdinal(msg.type)) {
                // Both room changes reach the service builder here; every type not matched
                // above goes to the messages list item.
                MessageType.CHANGE_ROOM_AVATAR, MessageType.CHANGE_ROOM -> {
                    buildServiceItem(dateString, msg_type, msg.msgId)
                }

                MessageType.CONTACT1 -> {
                    buildContactItem(channelMessage, dateString, msg_type)
                }

                MessageType.UNKNOWN_TYPE -> {
                    buildUnknownItem(dateString, msg.msgId)
                }

                else -> {
                    buildMessagesListItem(channelMessage, dateString, msg_type, cookie)
                }
            }
        }

        private fun buildContactItem(
            channelMessage: Message,
            dateString: String,
            msg_type: MessageType
        ): DisplayableChannelItem {
            val msg = channelMessage.messageEntity
            // ContactModel.fromMsgInfo parses the contact out of msgInfo, and the file comes from
            // the Message rather than the entity.
            return ChannelContactItem(
                stableId = doStableId(msg.msgId),
                _contact = ContactModel.fromMsgInfo(msg.msgInfo),
                _msgId = msg.msgId,
                _itemType = fromMessageType(msg_type),
                _tags = "",
                _date = dateString,
                _datestr = dateString,
                _likecount = msg.likes.toInt(),
                _commentscount = msg.views.toInt(),
                _file = channelMessage.fileEntity,
                _statusPreparing = msg.statusPreparing,
                _likestate = msg.likeState,
                _statusDelivery = msg.statusDelivery
            )
        }

        private fun buildServiceItem(
            dateString: String,
            msg_type: MessageType,
            msgId: String
        ): DisplayableChannelItem {
            // Only the two room-change types reach this builder, so getServiceMessageText always
            // finds a label for them.
            return ChannelServiceMessagesItem(
                stableId = doStableId(msgId),
                _headername = getServiceMessageText(msg_type),
                _msgId = msgId,
                _itemType = fromMessageType(msg_type),
                _date = dateString
            )
        }

        private fun buildUnknownItem(dateString: String, msgId: String): DisplayableChannelItem {
            return ChannelMessagesUnknownItem(
                stableId = doStableId(msgId),
                _msgId = msgId,
                _datestr = dateString
            )
        }

        private fun getServiceMessageText(type: MessageType): String {
            return when (type) {
                MessageType.CHANGE_ROOM -> "Changed room"
                MessageType.CHANGE_ROOM_AVATAR -> "Changed room avatar"
                else -> {
                    a.c("-> type ${type.name}")
                    throw Throwable("Implement here")
                }
            }
        }

        private fun buildMessagesListItem(
            channelMessage: Message,
            dateString: String,
            msg_type: MessageType,
            cookie: String
        ): DisplayableChannelItem {
            val msg = channelMessage.messageEntity
            // msgInfo becomes the header and the body comes from getDescriptionByMsgType, so a
            // stream-file message shows only its text attribute.
            return ChannelMessagesListItem(
                stableId = doStableId(msg.msgId),
                _headername = msg.msgInfo,
                _text = getDescriptionByMsgType(msg),
                _cookie = cookie,
                _msgId = msg.msgId,
                _itemType = fromMessageType(msg_type),
                _tags = "",
                _datestr = dateString,
                _likecount = msg.likes.toInt(),
                _commentscount = msg.views.toInt(),
                _file = channelMessage.fileEntity,
                _statusPreparing = msg.statusPreparing,
                _likestate = msg.likeState,
                _isEdited = msg.isEdited,
                _progressPreparing = msg.progressPreparing,
                _statusDelivery = channelMessage.messageEntity.statusDelivery
            )
        }

        /**
         * Only STREAM_FILE messages are parsed. Every other type returns messageText as it is, and
         * a null text gives an empty string.
         */
        fun getDescriptionByMsgType(msg: MessageEntity): String {
            return when (msg.type) {
                MessageType.STREAM_FILE.ordinal -> extractTextAttribute(msg.messageText ?: "")
                else -> msg.messageText ?: ""
            }
        }

        // Takes the value of the text="..." attribute, empty when it is missing or "null"
        private fun extractTextAttribute(s: String): String {
            // For <f text="hi" />, rfrom points at text=" and rto at the closing quote before />.
            // That makes substr text="hi, whose last quote is at index 5, so the result is hi. If
            // either marker is missing, indexOf gives -1 and substring throws, and the catch turns
            // that into an empty string.
            return try {
                val rfrom = s.indexOf("text=\"")
                val rto = s.indexOf("\" />")
                val substr = s.substring(rfrom, rto)
                val result = substr.lastIndexOf("\"") + 1
                val extremalString = substr.substring(result)
                if (extremalString == "null") "" else extremalString
            } catch (e: Exception) {
                ""
            }
        }

        fun canEditMessage(
            fromMine: Boolean,
            item: DisplayableChannelItem
        ): Boolean {
            // STREAM messages map to the VIDEO ordinal, so the user's own stream also counts as
            // editable, while a sticker never does.
            val editableItemTypes = listOf(ItemType.TEXT, ItemType.IMG, ItemType.VIDEO)
            return fromMine && editableItemTypes.contains(
                ItemType.fromOrdinal(item.itemType)
            )
        }
    }

    /**
     * Both date strings pass through BundleFormatter.format, and isEdited and statusDelivery are
     * left out of the text.
     */
    override fun toString(): String {
        return "DisplayableChannelItem(" +
                "messageId=$messageId, " +
                "itemType=$itemType, " +
                "tags=$tags, " +
                "dateString='${BundleFormatter.format(dateString)}', " +
                "dateTS='${BundleFormatter.format(dateTS)}', " +
                "likesCount='$likesCount', " +
                "commentsCount='$commentsCount', " +
                "file=$file, " +
                "statusPreparing=$statusPreparing, " +
                "likeState=$likeState" +
                ")"
    }

    /**
     * For example, an item whose itemType is ItemType.STICKER.ordinal is not in the list, so this
     * is false.
     */
    val isSupportShareOut: Boolean
        get() = supportedShareOutItemTypes.contains(ItemType.fromOrdinal(itemType))

    fun isCanBeEdited(fromMine: Boolean): Boolean {
        return canEditMessage(fromMine, this)
    }
}
