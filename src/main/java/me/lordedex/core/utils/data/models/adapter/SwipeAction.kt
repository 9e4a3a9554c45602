/*
 * Enumerates three swipe actions: pin, mute and delete.
 */
package me.lordedex.core.utils.data.models.adapter

enum class SwipeAction {
    PIN,
    MUTE,
    DELETE
}
