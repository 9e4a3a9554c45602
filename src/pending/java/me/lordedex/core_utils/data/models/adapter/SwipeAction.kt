/*
 * Enumerates three swipe actions, in ordinal order PIN, MUTE, DELETE.
 */
package me.lordedex.core_utils.data.models.adapter

enum class SwipeAction {
    PIN,
    MUTE,
    DELETE
}
