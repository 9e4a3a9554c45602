/*
 * UniversalItem is a chat list item whose content is a list of message parts. It exposes msgId as
 * its id and reports which tracked fields differ from a newer item. Content sameness, editability
 * and share-out support come from the DisplayableMessageChatItem defaults. An item counts as
 * failed to render when any mention part lacks resolved text.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.universal_messages.UniversalMessagePart
import me.lordedex.core.utils.data.models.ui.universal_messages.parts.MentionPart

data class UniversalItem(
    override val isEdited: Boolean = false,
    override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override val isIncoming: Boolean = true,
    override val statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override val itemType: ItemType = ItemType.UNIVERSAL,
    override val date: String = "",
    override val isGroup: Boolean = false,
    override val msgId: String,
    override val profileId: String? = null,
    val messageParts: List<UniversalMessagePart>,
    override val replyMessageId: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override val replyMessage: String?,
    override val replyIncoming: Boolean,
    override val messageDate: String,
    override val messageText: CharSequence?,
    override val dateInMillis: Long
) : DisplayableMessageChatItem {


    /**
     * Identity rests on msgId alone, so an edited message with the same msgId is treated as the
     * same entry.
     */
    override val id: String
        get() = msgId

    /**
     * Only itemType, date, isEdited, isIncoming, statusDelivery, statusPreparing, isGroup and
     * messageParts are compared, so changes to reply fields, messageText, messageDate,
     * dateInMillis or profileId produce no entry.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        Logger.debug("-> old item: $this \nnew item: $itemNew")

        val changed = hashSetOf<String>()

        // Comparing with any other DisplayableMessageChatItem class returns just {"javaClass"} and
        // stops before the cast below, which would otherwise throw.
        if (javaClass != itemNew::class.java) {
            changed.add("javaClass")
            return changed
        }

        val newMessage = itemNew as UniversalItem

        if (itemType != newMessage.itemType) changed.add("itemType")
        if (date != newMessage.date) changed.add("date")
        if (isEdited != newMessage.isEdited) changed.add("isEdited")
        if (isIncoming != newMessage.isIncoming) changed.add("isIncoming")
        if (statusDelivery != newMessage.statusDelivery) changed.add("statusDelivery")
        if (statusPreparing != newMessage.statusPreparing) changed.add("statusPreparing")
        if (isGroup != newMessage.isGroup) changed.add("isGroup")
        if (isEdited != newMessage.isEdited) changed.add("isEdited")
        // Lists are compared element by element, so a mention part that only gained a
        // resolvedString still marks messageParts as changed.
        if (messageParts != newMessage.messageParts) {
            changed.add("messageParts")
        }

        Logger.debug("-> changedFields: ${changed.joinToString()}")

        // Returns an empty read-only set when nothing differs, otherwise the collected names.
        return if (changed.isEmpty()) emptySet() else changed
    }


    override fun isContentSame(newItem: DisplayableMessageChatItem): Boolean {
        // Explicitly picks the interface default for this check.
        return super<DisplayableMessageChatItem>.isContentSame(newItem)
    }

    override val isEditable: Boolean
        get() = super<DisplayableMessageChatItem>.isEditable
    override val isSupportShareOut: Boolean
        get() = super<DisplayableMessageChatItem>.isSupportShareOut

    // A mention part that could not be resolved to a display string cannot be rendered
    override fun failedToRender(): Boolean {
        // An empty part list, or one without mention parts, never counts as failed.
        return messageParts.any {
            when (it) {
                is MentionPart -> it.resolvedString.isNullOrEmpty()
                else -> false
            }
        }
    }

}
