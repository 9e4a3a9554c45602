/*
 * Defines the common contract for chat list items, plus companion helpers that classify them. The
 * helpers decide which item types can be shared out and whether a message can be edited. They also
 * turn a stored message type ordinal into a display item type or a service subtype.
 * isSupportShareOut reads the shared type list each time it is accessed, and canEditMessage
 * combines message direction with a separate list of editable types.
 */
package me.lordedex.core.utils.data.models.adapter.chat.base

import logging.Logger

import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.adapter.chat.ServiceType
import me.lordedex.core.utils.data.models.db.message.MessageType

interface DisplayableChatItem {
    fun failedToRender(): Boolean

    val msgId: String?

    val id: String

    val date: String

    val dateInMillis: Long

    val itemType: ItemType

    val profileId: String?

    val isEdited: Boolean

    /**
     * Computed on each access by list membership, so adding a type to supportedShareOutItemTypes
     * enables sharing for every item of that type.
     */
    val isSupportShareOut: Boolean
        get() = getSupportedShareOutItemTypesList().contains(itemType)

    companion object {
        private val supportedShareOutItemTypes = listOf(
            ItemType.TEXT,
            ItemType.UNIVERSAL,
            ItemType.IMG,
            ItemType.VIDEO,
            ItemType.FILE,
            ItemType.VOICE,
            ItemType.LOCATION,
            ItemType.LOCATION_TXT
        )

        fun getSupportedShareOutItemTypesList(): List<ItemType> {
            return supportedShareOutItemTypes
        }

        fun canEditMessage(item: DisplayableMessageChatItem): Boolean {
            val editableItemTypes = listOf(
                ItemType.TEXT,
                ItemType.IMG,
                ItemType.VIDEO,
                ItemType.UNIVERSAL
            )
            // Only outgoing messages qualify: an outgoing IMG is editable, an incoming TEXT is
            // not, and FILE, VOICE and LOCATION never are.
            return !item.isIncoming && editableItemTypes.contains(item.itemType)
        }

        fun itemTypeFromMessageType(messageType: Int): ItemType {
            // The ordinal indexes MessageType in declaration order, so a value below zero or at
            // least the entry count throws instead of reaching the else branch.
            return when (MessageType.entries.toTypedArray()[messageType]) {
                MessageType.TXT -> ItemType.TEXT
                MessageType.IMAGE -> ItemType.IMG
                MessageType.VIDEO -> ItemType.VIDEO
                MessageType.FILE -> ItemType.FILE
                MessageType.VOICE -> ItemType.VOICE
                MessageType.LOCATION -> ItemType.LOCATION
                // Every room and call event collapses into SERVICE here;
                // serviceTypeFromMessageEntityType supplies the specific subtype.
                MessageType.KICK_ROOM,
                MessageType.CHANGE_ROOM,
                MessageType.JOIN_ROOM,
                MessageType.CHANGE_ROOM_AVATAR,
                MessageType.LEAVE_ROOM,
                MessageType.ROOM_CALL_START,
                MessageType.ROOM_CALL_VIDEO,
                MessageType.ROOM_CALL_END -> ItemType.SERVICE
                else -> {
                    // Declared message types not listed above land here, log an error and display
                    // as UNKNOWN.
                    Logger.error("-> implement converting MessageType to ItemType for: $messageType here")
                    ItemType.UNKNOWN
                }
            }
        }

        fun serviceTypeFromMessageEntityType(messageType: Int): ServiceType {
            return when (val type = MessageType.fromOrdinal(messageType)) {
                MessageType.KICK_ROOM -> ServiceType.KICK_ROOM
                MessageType.CHANGE_ROOM -> ServiceType.CHANGE_ROOM
                MessageType.JOIN_ROOM -> ServiceType.JOIN_ROOM
                MessageType.CHANGE_ROOM_AVATAR -> ServiceType.CHANGE_AVATAR
                MessageType.LEAVE_ROOM -> ServiceType.LEFT_ROOM
                MessageType.ROOM_CALL_START -> ServiceType.CALL_START
                MessageType.ROOM_CALL_VIDEO -> ServiceType.CALL_VIDEO
                MessageType.ROOM_CALL_END -> ServiceType.CALL_END
                else -> {
                    // Non-service types are expected here, so they get only a debug log and fall
                    // back to GENERAL.
                    Logger.debug("-> return default here: $type")
                    ServiceType.GENERAL
                }
            }
        }
    }
}
