/*
 * Integer type codes that the add and avatar entries return from getType.
 */
package me.lordedex.core_utils.data.models.adapter.avatars

object ItemType {

    const val ADD = 0
    const val AVATAR = 1
}
