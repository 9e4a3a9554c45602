/*
 * Maps a stored ordinal back to one of three conversation kinds; out-of-range ordinals throw.
 */
package me.lordedex.core_utils.data.models.db.conversations

enum class ConversationType {
    SINGLE_USER,
    MULTI_USER,
    CHANNEL;

    companion object {
        fun fromOrdinal(ordinal: Int): ConversationType {
            return ConversationType.values()[ordinal]
        }
    }
}
