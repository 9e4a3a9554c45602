/*
 * Represents a named group entry in the contacts list whose type is ItemType.Group. Two items
 * count as having the same contents when their names match, and stableId is not compared.
 */
package me.lordedex.core.utils.data.models.adapter.contacts


data class GroupItem(
  val nameString: String,
  val stableId: Long = -1
) : AdapterItem {
  override fun getType(): Int {
    return ItemType.Group
  }

  companion object {
    @JvmStatic
    fun isGroupItemContentsSame(
      itemOld: GroupItem,
      itemNew: GroupItem
    ): Boolean {
      if (!(itemOld.nameString == itemNew.nameString)) {
        return false
      }

      return true
    }
  }

  override fun toString(): String {
    return "GroupItem(nameString='$nameString'"
  }
}
