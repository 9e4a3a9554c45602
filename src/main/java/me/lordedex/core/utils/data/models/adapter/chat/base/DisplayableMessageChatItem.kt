/*
 * Extends the chat item contract with message text, delivery and preparation status, and reply
 * preview data. It also provides default change detection built on getChangedFields and
 * editability built on the shared edit rule.
 */
package me.lordedex.core.utils.data.models.adapter.chat.base

import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

import logging.Logger

interface DisplayableMessageChatItem : DisplayableChatItem {
    fun isContentSame(itemNew: DisplayableMessageChatItem): Boolean {
        Logger.debug("-> old item: $this \nnew item: $itemNew")
        val set = getChangedFields(itemNew)
        // A null set and an empty set both count as unchanged; only a non-empty set of changed
        // field names returns false.
        return set?.isEmpty() != false
    }

    val messageText: CharSequence?

    val messageDate: String

    val statusDelivery: StatusDelivery

    val statusPreparing: StatusPreparing

    fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String>?

    val replyMessageId: String?

    val replyIncoming: Boolean

    val replyAuthor: String?

    val replyMessage: String?

    val replyImage: Any?

    val replyMessageType: Int

    val isIncoming: Boolean

    val isGroup: Boolean

    /**
     * Delegates to canEditMessage, so both direction and item type decide.
     */
    val isEditable: Boolean
        get() = DisplayableChatItem.canEditMessage(this)
}
