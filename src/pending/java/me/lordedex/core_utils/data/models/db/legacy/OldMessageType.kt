/*
 * Maps message type labels to enum constants and back: toString gives the stored label, fromString
 * looks a label up, and fromOrdinal turns a stored position back into a constant.
 */
package me.lordedex.core_utils.data.models.db.legacy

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
     * The only constant whose label differs from its name, so fromString("UPDATE_ROOM") returns
     * ROOM_UPDATE while fromString("ROOM_UPDATE") returns null.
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
    GIF("GIF");

    override fun toString(): String {
        return text
    }

    companion object {
        /**
         * Matches against the label rather than the constant name, ignoring case, and returns null
         * for a null or unmatched label.
         */
        fun fromString(text: String?): OldMessageType? {
            text?.let {
                for (type in OldMessageType.values()) {
                    if (text.equals(type.text, ignoreCase = true)) {
                        return type
                    }
                }
            }
            return null
        }

        /**
         * Relies on declaration order; valid indexes are 0 to 41 and any other throws, and
         * inserting or reordering constants changes which constant a stored index maps to.
         */
        fun fromOrdinal(i: Int): OldMessageType {
            return values()[i]
        }
    }
}
