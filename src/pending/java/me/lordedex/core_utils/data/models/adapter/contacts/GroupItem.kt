/*
 * Adapter row for a group header, keyed by its name, reporting ItemType.Group.
 */
package me.lordedex.core_utils.data.models.adapter.contacts

import app.core.common.ui.adapter.items.AdapterItem

class GroupItem(
    val nameString: String,
    val stableId: Long = -1
) : AdapterItem {

    override fun copy(): AdapterItem = GroupItem(nameString)

    override fun getType(): Int {
        return ItemType.Group
    }

    override fun toString(): String {
        return "GroupItem(nameString='$nameString'"
    }

    companion object {
        @JvmStatic
        fun isGroupItemContentsSame(itemOld: GroupItem, itemNew: GroupItem): Boolean {
            return itemOld.nameString == itemNew.nameString
        }
    }
}
