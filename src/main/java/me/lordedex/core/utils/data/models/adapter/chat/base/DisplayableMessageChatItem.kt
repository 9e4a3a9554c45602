package me.lordedex.core.utils.data.models.adapter.chat.base

import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

import logging.Logger

interface DisplayableMessageChatItem : DisplayableChatItem {
    fun isContentSame(itemNew: DisplayableMessageChatItem): Boolean {
        Logger.debug("-> old item: $this \nnew item: $itemNew")
        val set = getChangedFields(itemNew)
        // A null change set counts as unchanged: null or empty gives true, and any listed field
        // gives false.
        return set?.isEmpty() != false
    }

    fun getMessageText(): CharSequence

    fun getMessageDate(): String

    fun getStatusDelivery(): StatusDelivery

    fun getStatusPreparing(): StatusPreparing

    fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String>?

    fun getReplyMessageId(): String?

    fun getReplyIncoming(): Boolean

    fun getReplyAuthor(): String?

    fun getReplyMessage(): String?

    fun getReplyImage(): Any?

    fun getReplyMessageType(): Int

    fun isIncoming(): Boolean

    fun isGroup(): Boolean

    /**
     * Uses the shared rule, so only outgoing items of an editable item type qualify.
     */
    fun isEditable(): Boolean {
        return DisplayableChatItem.canEditMessage(this)
    }
}
