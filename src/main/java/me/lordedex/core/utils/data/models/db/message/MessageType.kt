/*
 * Defines every message kind and turns server type strings and stored ordinals into one, falling
 * back to UNKNOWN_TYPE instead of failing. Stored rows keep the ordinal (MessageView.type is an
 * Int that defaults to TXT.ordinal), so adding or reordering constants changes how existing rows
 * decode. fromString also looks at the message text: a universal type counts only when the parser
 * supports the text, and a tenor link turns any other type into GIF.
 */
package me.lordedex.core.utils.data.models.db.message

import java.util.Locale

import me.lordedex.core.utils.data.models.server.ServerMessage
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessageParser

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
    UNIVERSAL,

    ROOM_ADD_MEMBER,
    ROOM_CALL_START,
    ROOM_CALL_VIDEO,
    ROOM_CALL_END;

    companion object {
        /**
         * Names match exactly and case-sensitively, so "txt" gives UNKNOWN_TYPE. An unknown name
         * with a tenor link still becomes GIF, as in fromString("FOO", "x tenor.gif").
         */
        fun fromString(type: String?, message: String? = null): MessageType = when (type) {
            null -> UNKNOWN_TYPE
            ServerMessage.MessageType.UNIVERSAL.name -> if (message == null || message.isBlank() || !UniversalMessageParser.isSupportThatMessage(message)) {
                UNKNOWN_TYPE
            } else UNIVERSAL

            else -> (values().firstOrNull { it.name == type } ?: UNKNOWN_TYPE).let { messageType ->
                // a message carrying a tenor gif link is shown as a GIF
                if (messageType != GIF && message?.contains("tenor.gif") == true) {
                    GIF
                } else {
                    messageType
                }
            }
        }

        /**
         * Negative or out-of-range ordinals, such as -1 or 25, are caught and give UNKNOWN_TYPE.
         */
        fun fromOrdinal(type: Int?): MessageType =
            try {
                if (type == null) {
                    UNKNOWN_TYPE
                } else {
                    values()[type]
                }
            } catch (e: Exception) {
                UNKNOWN_TYPE
            }

        private val defaultExcludeMessageTypes =
            listOf(MessageType.DELETE_MSG, MessageType.EDITE_MSG)

        /**
         * With the constants in their present order, this is [9, 18].
         */
        val defaultExcludeOrdinalMessageTypes: List<Int> =
            defaultExcludeMessageTypes.map { it.ordinal }
    }

    override fun toString(): String {
        return super.toString().uppercase(Locale.US)
    }
}
