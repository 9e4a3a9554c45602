/*
 * Three-way like state whose ordinals are NONE 0, LIKE 1, DISLIKE 2.
 */
package me.lordedex.core_utils.data.models.ui

enum class LikeState {
    NONE, LIKE, DISLIKE;

    companion object {
        fun fromOrdinal(ordinal: Int): LikeState {
            // -1 is accepted as an extra alias for NONE.
            if (ordinal == -1)
                return NONE
            // Values outside -1..2 throw ArrayIndexOutOfBoundsException from the array lookup.
            return values()[ordinal]
        }
    }
}
