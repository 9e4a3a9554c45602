/*
 * Holds one contact row for a list adapter, with checked and pinned flags and an unset stableId of
 * -1. It also provides a static comparison of two versions of a row.
 */
package me.lordedex.core.utils.data.models.adapter.contacts


data class ContactItem(
    val imageSource: String = "",
    val nameString: String,
    val idString: String,

    var isChecked: Boolean = false,
    var isPinngled: Boolean = false,
    val stableId: Long = -1
) : AdapterItem {

    companion object {
        @JvmStatic
        fun isContactItemContentsSame(
            itemOld: ContactItem,
            itemNew: ContactItem
        ): Boolean {

            // Fields are compared in turn, returning false at the first difference; idString and
            // isPinngled are never checked, so a pin-only change reports equal contents.
            if (itemOld.stableId != itemNew.stableId) {
                return false
            }

            if (itemOld.imageSource != itemNew.imageSource) {
                return false
            }

            if (itemOld.nameString != itemNew.nameString) {
                return false
            }

            if (itemOld.isChecked != itemNew.isChecked) {
                return false
            }
            return true //contents are the same
        }
    }

    override fun toString(): String {
        return "ContactItem(imageSource='$imageSource', nameString='$nameString', idString='$idString', isPinngled=$isPinngled)"
    }

    /**
     * Every ContactItem reports view type 0.
     */
    override fun getType(): Int {
        return 0
    }
}
