/*
 * Legacy message kinds, each with a text that toString returns and fromString matches
 * case-insensitively. fromOrdinal maps stored ordinal positions back to constants, so declaration
 * order is part of what is stored.
 */
package me.lordedex.core.utils.data.models.db.legacy

enum class OldMessageType(private val text: String) {
    TXT("TXT"),
    IMAGE("IMAGE"),
    VIDEO("VIDEO"),
    LOCATION("LOCATION"),
    VOICE("VOICE"),
    STICKER("STICKER"),
    FILE("FILE"),
    GROUP_CREATE("GROUP_CREATE"),
    JOIN_ROOM("JOIN_ROOM"),
    LEAVE_ROOM("LEAVE_ROOM"),
    FAKE("FAKE"),
    CHANGE_ROOM_AVATAR("CHANGE_ROOM_AVATAR"),
    CHANGE_ROOM("CHANGE_ROOM"),
    KICK_ROOM("KICK_ROOM"),
    SECRET("SECRET"),
    INFO_TYPE("INFO_TYPE"),
    ENCRYPT_INFO("ENCRYPT_INFO"),
    CRYPT_STATUS("CRYPT_STATUS"),
    UNREAD_INFO("UNREAD_INFO"),
    THUMB_IMAGE("THUMB_IMAGE"),
    THUMB_VIDEO("THUMB_VIDEO"),
    SYSTEM("SYSTEM"),
    EDITE_MSG("EDITE_MSG"),
    DELETE_MSG("DELETE_MSG"),
    DELETED_MSG("DELETED_MSG"),
    /**
     * The text here is "UPDATE_ROOM", so fromString("ROOM_UPDATE") returns null while
     * fromString("update_room") returns ROOM_UPDATE.
     */
    ROOM_UPDATE("UPDATE_ROOM"),
    PIN_MESSAGE("PIN_MESSAGE"),
    ROOM_ADD_ADMIN("ROOM_ADD_ADMIN"),
    ROOM_ADD_MEMBER("ROOM_ADD_MEMBER"),
    ROOM_KICK_MEMBER("ROOM_KICK_MEMBER"),
    ROOM_REVOKE_ADMIN("ROOM_REVOKE_ADMIN"),
    ROOM_REMOVE("ROOM_REMOVE"),
    ROOM_CALL_START("ROOM_CALL_START"),
    ROOM_CALL_JOIN("ROOM_CALL_JOIN"),
    ROOM_CALL_LEAVE("ROOM_CALL_LEAVE"),
    ROOM_CALL_VIDEO("ROOM_CALL_VIDEO"),
    ROOM_CALL_DECLINE("ROOM_CALL_DECLINE"),
    ROOM_CALL_END("ROOM_CALL_END"),
    ROOM_CALL_CURRENT_MEMBERS("ROOM_CALL_CURRENT_MEMBERS"),
    STREAM_FILE("STREAM_FILE"),
    UNKNOWN_TYPE("UNKNOWN_TYPE"),
    GIF("GIF"),
    ;

    override fun toString(): String = text

    companion object {
        /**
         * Scans every constant in order; a null argument or an unmatched text yields null instead
         * of throwing.
         */
        fun fromString(text: String?): OldMessageType? = text?.let {
            values().firstOrNull { type ->
                it.equals(type.text, ignoreCase = true)
            }
        }

        /**
         * There is no bounds check: an ordinal below 0 or above 41 throws
         * ArrayIndexOutOfBoundsException, unlike FileType.fromOrdinal.
         */
        fun fromOrdinal(ordinal: Int): OldMessageType =
            values()[ordinal]
    }
}
