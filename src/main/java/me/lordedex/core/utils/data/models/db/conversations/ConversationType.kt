/*
 * Maps stored ordinals to conversation kinds; out-of-range ordinals throw.
 */
package me.lordedex.core.utils.data.models.db.conversations

enum class ConversationType { SINGLE_USER, MULTI_USER, CHANNEL;
    companion object {
        fun fromOrdinal(int: Int) = values()[int]
    }
}
