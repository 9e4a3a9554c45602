/*
 * Models a date row in a chat list; it carries no message id and never reports a render failure.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem

data class DateItem(
    override val date: String = "",
    override val itemType: ItemType = ItemType.DATE,
    override val profileId: String? = null,
    override val isEdited: Boolean = false,
    override val dateInMillis: Long
) : DisplayableChatItem {
    override val msgId: String? = null
    /**
     * Two date rows with equal date text get the same id.
     */
    override val id: String get() = date
    override fun failedToRender() = false

    override fun toString(): String = "DateItem(date='$date', itemType=$itemType)"
}
