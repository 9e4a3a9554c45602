/*
 * An avatar list entry with an image path and a timestamp that reports type AVATAR, plus a static
 * content comparison over both fields.
 */
package me.lordedex.core_utils.data.models.adapter.avatars

import lib.app.core.ui.adapter.items.AvatarAdapterItem

class AvatarItem(
    val avatarPath: String,
    val ts : Long
) : AvatarAdapterItem {
    companion object {
        @JvmStatic
        fun isDateItemContentsSame(itemOld: AvatarItem, itemNew: AvatarItem): Boolean {
            return itemOld.avatarPath == itemNew.avatarPath && itemOld.ts == itemNew.ts
        }
    }
    fun copy(): AvatarAdapterItem {
        return AvatarItem(avatarPath,ts)
    }

    override fun getType(): Int = ItemType.AVATAR
}
