/*
 * Three-state like marker.
 */
package me.lordedex.core.utils.data.models.ui

enum class LikeState {
    NONE,
    LIKE,
    DISLIKE;
    companion object {
        /**
         * -1 and 0 both give NONE, 1 gives LIKE and 2 gives DISLIKE; any other value throws.
         */
        fun fromOrdinal(value: Int): LikeState {
            return when(value){
                -1 -> NONE
                else -> values()[value]
            }
        }
    }
}
