/*
 * Represents a contact row for a list adapter, with checked and pin flags. A companion check
 * compares two rows field by field to decide whether their contents match.
 */
package me.lordedex.core_utils.data.models.adapter.contacts

import app.main.common.ui.adapter.base.AdapterItem

data class ContactItem(
	val imageSource: String = "",
	val nameString: String,
	val idString: String,
	var isChecked: Boolean = false,
	var isPinngled: Boolean = false,
	val stableId: Long = -1
) : AdapterItem {

	override fun getType() = 0

	/**
	 * Carries over only imageSource, nameString, idString and isChecked. In the copy, isPinngled
	 * falls back to false and stableId to -1.
	 */
	override fun copy(): AdapterItem = ContactItem(
		imageSource = this@ContactItem.imageSource,
		nameString = this@ContactItem.nameString,
		idString = this@ContactItem.idString,
		isChecked = this@ContactItem.isChecked
	)

	override fun toString(): String {
		return "ContactItem(imageSource='$imageSource', nameString='$nameString', idString='$idString', isPinngled=$isPinngled)"
	}

	companion object {

		@JvmStatic
		fun isContactItemContentsSame(itemOld: ContactItem, itemNew: ContactItem): Boolean {
			if (itemOld.stableId != itemNew.stableId) return false
			if (itemOld.imageSource != itemNew.imageSource) return false
			if (itemOld.nameString != itemNew.nameString) return false
			if (itemOld.isChecked != itemNew.isChecked) return false
			return true
		}
	}
}
