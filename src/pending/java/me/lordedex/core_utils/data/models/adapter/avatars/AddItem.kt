/*
 * An avatar list entry with no data that reports type ADD; copy returns a fresh instance.
 */
package me.lordedex.core_utils.data.models.adapter.avatars

import lib.app.core.ui.adapter.items.AvatarAdapterItem

class AddItem : AvatarAdapterItem {
    fun copy(): AvatarAdapterItem {
        return AddItem()
    }

    override fun getType(): Int = ItemType.ADD
}
