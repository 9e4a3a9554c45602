/*
 * Holds a phone number with a default flag and compares two such items field by field, logging
 * each comparison.
 */
package me.lordedex.core.utils.data.models.adapter.profile

import logging.Logger

class ProfilePhoneNumberItem(
    val number: String = "",
    var isDefault: Boolean = false
) {
    override fun toString(): String {
        return "NumberItem(number='$number', isDefault=$isDefault)"
    }

    companion object {
        @JvmStatic
        fun isNumberItemSame(itemOld: ProfilePhoneNumberItem, itemNew: ProfilePhoneNumberItem): Boolean {
            Logger.debug("-> old item: $itemOld \n" +
                    "new item: $itemNew")
            // Items match only when both number and isDefault agree; the class itself keeps
            // identity equals.
            if (itemOld.number != itemNew.number) return false
            return itemOld.isDefault == itemNew.isDefault
        }
    }
}
