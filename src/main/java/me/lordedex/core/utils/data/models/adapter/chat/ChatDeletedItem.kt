/*
 * Models a deleted chat message as a displayable list item. fromMessageView builds it from a
 * MessageView, and isContentSame compares it with a newer copy of the same item, logging both.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.db.message.MessageView

data class ChatDeletedItem(
    val messageText: String = "",
    val isIncoming: Boolean = true,
    override val itemType: ItemType = ItemType.DELETE,
    override val date: String = "",
    override val msgId: String,
    val isGroup: Boolean = false,
    override val profileId: String? = null,
    override val isEdited: Boolean,
    override val dateInMillis: Long,
) : DisplayableChatItem {

    /**
     * id always equals msgId, so two items with the same msgId share an id.
     */
    override val id: String
        get() = msgId

    override fun failedToRender(): Boolean = false

    /**
     * Checks only text, msgId, direction and group flag; date, dateInMillis, profileId, isEdited
     * and itemType are ignored, so two items differing only in date return true.
     */
    fun isContentSame(itemNewChat: ChatDeletedItem): Boolean {
        Logger.log("-> old item: $this \nnew item: $itemNewChat")
        if (this.messageText != itemNewChat.messageText) return false
        if (this.msgId != itemNewChat.msgId) return false
        if (this.isIncoming != itemNewChat.isIncoming) return false
        if (this.isGroup != itemNewChat.isGroup) return false

        return true
    }

    companion object {
        fun fromMessageView(message: MessageView, formattedDate: String): ChatDeletedItem {
            Logger.log("-> args: message: ${message}")
            // A null msgInfo becomes empty text; profileId is always null and isEdited always
            // false here, whatever the message holds.
            return ChatDeletedItem(
                msgId = message.id,
                messageText = (message.msgInfo ?: ""),
                isIncoming = message.isIncoming,
                itemType = ItemType.DELETE,
                isGroup = message.isGroup,
                date = formattedDate,
                profileId = null,
                isEdited = false,
                dateInMillis = message.dateOrCurrent
            )
        }
    }
}
