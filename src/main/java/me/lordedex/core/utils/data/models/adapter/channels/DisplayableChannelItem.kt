/*
 * The shared base for channel feed rows. Subclasses supply the message fields, and the base
 * derives sender details from the source message and edit, media and share rules from the item
 * type. The companion maps message types to item-type ordinals and message ids to stable numeric
 * ids.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.adapter.avatars.ListItem

import logging.Logger

import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.db.message.FileEntity
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

abstract class DisplayableChannelItem : ListItem {
    /**
     * Computed once, on first use. If itemType is reassigned after that, this value does not
     * change.
     */
    private val currentType: ItemType by lazy { ItemType.fromOrdinal(itemType) }

    abstract override val type: Int
    abstract var itemType: Int
    abstract val messageId: String?
    abstract var dateTS: Long
    abstract var dateString: String
    abstract var statusPreparing: StatusPreparing
    abstract var statusDelivery: StatusDelivery
    abstract var likeState: Int
    abstract var likesCount: Int
    abstract var commentsCount: Int
    abstract var tags: String?
    abstract var file: FileEntity?
    abstract var isEdited: Boolean

    abstract val sourceMessage: Message?
    val senderName get() = sourceMessage?.messageEntity?.getSenderName()
    val senderAvatarFileId get() = sourceMessage?.messageEntity?.getSenderAvatarFileId()
    val channelId get() = sourceMessage?.messageEntity?.chatWith

    /**
     * A row gets a header only when the sender name is non-null and not blank.
     */
    val hasHeader get() = !senderName.isNullOrBlank()

    private fun isEditableType(canUserEdit: Boolean): Boolean {
        // Editing needs both the permission and a TEXT, IMG or VIDEO type; a sticker is never
        // editable.
        val canBeEdit = canUserEdit && listOf(ItemType.TEXT, ItemType.IMG, ItemType.VIDEO)
            .contains(currentType)
        return canBeEdit
    }

    /**
     * Whether the user is an admin is the only permission passed on.
     */
    fun isCanBeEdited(isAdmin: Boolean): Boolean {
        return isEditableType(isAdmin)
    }

    fun isMedia() = currentType.isMedia

    fun isShareable() = currentType.isShareable

    // Payload marker signalling that only the like state changed
    private val payloadMarker = Object()
    protected val payloadLikeState get() = payloadMarker

    companion object {

        /**
         * VIDEO and STREAM both map to VIDEO, and the six room and call events map to SERVICE. Any
         * type not listed is logged and becomes UNKNOWN.
         */
        fun fromMessageType(messageType: MessageType) : Int {
            return when (messageType) {
                MessageType.LOCATION -> ItemType.LOCATION.ordinal
                MessageType.IMAGE -> ItemType.IMG.ordinal
                MessageType.TXT -> ItemType.TEXT.ordinal
                MessageType.VIDEO, MessageType.STREAM -> ItemType.VIDEO.ordinal
                MessageType.VOICE -> ItemType.VOICE.ordinal
                MessageType.FILE -> ItemType.FILE.ordinal
                MessageType.CONTACT1 -> ItemType.CONTACT.ordinal
                MessageType.ROOM_CALL_VIDEO, MessageType.ROOM_CALL_START, MessageType.ROOM_CALL_END, MessageType.CHANGE_ROOM_AVATAR, MessageType.CHANGE_ROOM, MessageType.ROOM_ADD_MEMBER -> ItemType.SERVICE.ordinal
                MessageType.STREAM_FILE -> ItemType.STREAM_FILE.ordinal
                MessageType.STICKER -> ItemType.STICKER.ordinal
                MessageType.GIF -> ItemType.GIF.ordinal
                else -> {
                    Logger.d("-> type ${messageType.name}")
                    ItemType.UNKNOWN.ordinal
                }
            }
        }

        /**
         * Unlike toSticker, this does not strip "msgId": "123" gives 123, but "msgId123" falls
         * back to its hash code.
         */
        fun doStableId(messageId: String): Long {
            return try {
                messageId.toLong()
            } catch (e: Exception) {
                messageId.hashCode().toLong()
            }
        }

    }

}
