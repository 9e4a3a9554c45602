/*
 * Lists the kinds of service message, with a lookup by ordinal.
 */
package me.lordedex.core_utils.data.models.adapter.chat

enum class ServiceType () {
    GENERAL,
    ADDED_TO_GROUP,
    JOIN_ROOM,
    LEFT_ROOM,
    KICK_ROOM,
    CHANGE_ROOM,
    CHANGE_AVATAR,
    CHANGE_TITLE,
    CHANGE_DESCRIPTION;
    companion object {
        /**
         * Null maps to GENERAL; any other value indexes values() directly, so 1 gives
         * ADDED_TO_GROUP and anything outside 0..8 throws.
         */
        fun fromOrdinal(integer: Int?): ServiceType {
            return if(integer == null) return GENERAL else values().get(integer)
        }
    }
}
