/*
 * A date-separator chat item that carries only a date string and never fails to render; its copy
 * keeps date and itemType but resets msgId, profileId and isEdited.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem

class DateItem (override var date: String = "", override var itemType: Int = ItemType.DATE.ordinal,
                     override var msgId: String? = null,
                     override var profileId: String? = null,
                     override var isEdited: Boolean = false): DisplayableChatItem {
    override fun copy(): DisplayableChatItem = DateItem(date, itemType, null,null, false)
    override fun failedToRender(): Boolean = false
    override fun toString(): String {
        return "DateItem(date='$date', itemType=$itemType)"
    }
}
