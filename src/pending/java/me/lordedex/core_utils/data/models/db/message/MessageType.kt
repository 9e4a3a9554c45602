/*
 * Defines the message kinds, which MessageView keeps as ordinals. fromOrdinal turns a stored int
 * back into a constant, and fromString does the same for a server name. Both return UNKNOWN_TYPE
 * instead of failing. Because stored values are positions, inserting or reordering constants
 * changes what saved ints mean.
 */
package me.lordedex.core_utils.data.models.db.message

import java.util.Locale

import me.lordedex.core_utils.data.models.server.ServerMessage
import me.lordedex.core_utils.data.models.ui.universal_messages.UniversalMessageParser

enum class MessageType {
    TXT,
    IMAGE,
    VIDEO,
    FILE,
    STREAM,
    GIF,
    CONTACT1,
    LOCATION,
    VOICE,
    DELETE_MSG,
    STICKER,
    KICK_ROOM,
    CHANGE_ROOM,
    JOIN_ROOM,
    CHANGE_ROOM_AVATAR,
    LEAVE_ROOM,
    ROOM_UPDATE,
    STREAM_FILE,
    EDITE_MSG,
    UNKNOWN_TYPE,
    UNIVERSAL;

    override fun toString(): String = super.toString().uppercase(Locale.US)

    companion object {
        private val defaultExcludeMessageTypes  =  listOf(MessageType.DELETE_MSG , MessageType.EDITE_MSG)
        // Holds [9, 18], the ordinals of DELETE_MSG and EDITE_MSG.
        val defaultExcludeOrdinalMessageTypes =  defaultExcludeMessageTypes.map { it.ordinal }

        // Null gives UNKNOWN_TYPE directly. An out-of-range index such as 21 or -1 throws in the
        // values() lookup, and the catch also returns UNKNOWN_TYPE.
        fun fromOrdinal(integer: Int?): MessageType = try {
            when (integer == null) {
                true -> UNKNOWN_TYPE
                else -> values()[integer]
            }
        } catch (e: Exception) {
            UNKNOWN_TYPE
        }

        // Names must match a constant exactly, including case, so "txt" gives UNKNOWN_TYPE. The
        // server's UNIVERSAL name gives UNIVERSAL only when the payload is non-blank and the
        // parser supports it.
        fun fromString(name: String?, universalPayload: String? = null): MessageType {
            if (name == null) return UNKNOWN_TYPE
            if (name == ServerMessage.MessageType.UNIVERSAL.name) {
                return when {
                    universalPayload.isNullOrBlank()                           -> UNKNOWN_TYPE
                    UniversalMessageParser.isSupportThatMessage(universalPayload) -> UNIVERSAL
                    else                                                           -> UNKNOWN_TYPE
                }
            }
            return values().find { it.name == name } ?: UNKNOWN_TYPE
        }
    }

}
