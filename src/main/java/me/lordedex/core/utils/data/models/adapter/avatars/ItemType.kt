/*
 * Integer codes that AddItem and AvatarItem report through their type property.
 */
package me.lordedex.core.utils.data.models.adapter.avatars

object ItemType {
    const val ADD = 0
    const val AVATAR = 1
}
