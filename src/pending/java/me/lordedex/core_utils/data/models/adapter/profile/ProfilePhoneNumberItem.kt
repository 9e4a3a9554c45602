/*
 * Holds one phone number and whether it is the default. Plain instances keep identity equality, so
 * the helper compares both fields and reports a match only when number and isDefault are equal.
 */
package me.lordedex.core_utils.data.models.adapter.profile

import q.a.a

class ProfilePhoneNumberItem(
    val number: String = "",
    var isDefault: Boolean = false
) {
    override fun toString(): String {
        return "NumberItem(number='$number', isDefault=$isDefault)"
    }

    companion object{
        @JvmStatic
        fun isNumberItemSame(itemOld: ProfilePhoneNumberItem, itemNew: ProfilePhoneNumberItem) : Boolean{
            a.a("-> old item: $itemOld \nnew item: $itemNew")
            if(itemOld.number != itemNew.number) return false
            if(itemOld.isDefault != itemNew.isDefault) return false
            return true
        }
    }
}
