/*
 * Turns a stored message that carries a shared contact into a chat list item and tells the list
 * which of its fields changed between two versions. fromMessageView builds the item from a
 * MessageView, copy gives an independent instance for later comparison, and getChangedFields
 * returns the names of the differing properties. softUpdateField marks which of those names count
 * as a light update, so a delivery status change can be handled apart from other changes.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import lib.app.utils.DateUtils
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core_utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core_utils.data.models.db.message.MessageView
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing

/**
 * Most properties are var so an item can be changed in place. That is why copy exists: it keeps a
 * snapshot to compare against later.
 */
data class ChatContactItem(
    var contactModel: ContactModel? = null,
    override var msgId: String? = null,
    override var isIncoming: Boolean = true,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal,
    override var itemType: Int = ItemType.CONTACT.ordinal,
    override var date: String = "",
    override var messageDate: String = "",
    override var isGroup: Boolean = false,
    override var profileId: String? = null,
    override val messageText: String?,
    override val replyMessageID: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override var replyMessage: String?,
    override val replyIncoming: Boolean,
    override var isEdited: Boolean
) : DisplayableMessageChatItem {

    override fun failedToRender() = false

    /**
     * Builds a new instance field by field with named arguments. contactModel and replyImage still
     * point to the same objects as the original, so a change inside those objects shows up in both
     * copies.
     */
    override fun copy(): DisplayableChatItem = ChatContactItem(
        contactModel = contactModel,
        msgId = msgId,
        isIncoming = isIncoming,
        statusPreparing = statusPreparing,
        statusDelivery = statusDelivery,
        itemType = itemType,
        date = date,
        messageDate = messageDate,
        isGroup = isGroup,
        profileId = profileId,
        messageText = messageText,
        replyMessageID = replyMessageID,
        replyMessageType = replyMessageType,
        replyAuthor = replyAuthor,
        replyImage = replyImage,
        replyMessage = replyMessage,
        replyIncoming = replyIncoming,
        isEdited = isEdited,
    )

    /**
     * Compares item type, contact, text, the two dates, edit flag, direction, group flag and both
     * status values. msgId, profileId and the reply fields are not compared. For example, if only
     * statusDelivery goes from 0 to 1, the result is {"statusDelivery"}, which equals
     * softUpdateFields.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        q.a.a.i("-> old item: ${this@ChatContactItem} \nnew item: ${itemNew}")
        val changedFields: MutableSet<String> = mutableSetOf()
        // A different runtime class returns only "javaClass" right away. This check must stay
        // before the cast below, or that cast would throw for other item kinds.
        if (this@ChatContactItem::class.java != itemNew::class.java) {
            changedFields.add("javaClass")
            return changedFields
        }
        val itemNewChat = itemNew as ChatContactItem

        if (itemType != itemNewChat.itemType) {
            changedFields.add(::itemType.name)
        }
        if (contactModel != itemNewChat.contactModel) {
            changedFields.add(::contactModel.name)
        }
        if (messageText != itemNew.messageText) {
            changedFields.add(::messageText.name)
        }
        if (date != itemNew.date) {
            changedFields.add(::date.name)
        }
        if (messageDate != itemNew.messageDate) {
            changedFields.add(::messageDate.name)
        }
        if (isEdited != itemNew.isEdited) {
            changedFields.add(::isEdited.name)
        }
        if (isIncoming != itemNewChat.isIncoming) {
            changedFields.add(::isIncoming.name)
        }
        if (isGroup != itemNewChat.isGroup) {
            changedFields.add(::isGroup.name)
        }
        if (statusPreparing != itemNewChat.statusPreparing) {
            changedFields.add(::statusPreparing.name)
        }
        if (statusDelivery != itemNewChat.statusDelivery) {
            changedFields.add(::statusDelivery.name)
        }


        q.a.a.i("-> changedFields: ${changedFields.joinToString()}")
        // With no differences the result is an empty set. Callers can test isEmpty to decide that
        // nothing needs redrawing.
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }

    override val softUpdateField: Set<String>
        get() = softUpdateFields

    companion object {
        /**
         * Names the fields whose change alone can be applied as a soft update. Built from a
         * property reference so that renaming statusDelivery keeps this name correct.
         */
        val softUpdateFields = setOf(ChatContactItem::statusDelivery.name)

        /**
         * Both branches fill the same fields from the message. The only difference is
         * contactModel, which is left null when ContactModel.fromMsgInfo returns null. date is
         * never set here and keeps its default, while messageDate holds the time as hours and
         * minutes, for example 14:05. isEdited always starts as false.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            dateUtils: DateUtils,
        ): ChatContactItem {
            val contact: ContactModel? = ContactModel.fromMsgInfo(message.msgInfo)
            val result: ChatContactItem = if (contact != null) {
                ChatContactItem(
                    contactModel = contact,
                    messageText = message.messageText,
                    isIncoming = message.isIncoming,
                    statusDelivery = message.statusDelivery,
                    statusPreparing = message.statusPreparing,
                    itemType = ItemType.CONTACT.ordinal,
                    isGroup = message.isGroup,
                    msgId = message.id,
                    messageDate = dateUtils.formatDate("HH:mm", message.dateOrCurrent),
                    replyMessageID = message.replyMessageID,
                    replyMessageType = message.replyMessageType,
                    replyAuthor = message.replyAuthorId,
                    replyMessage = message.replyText,
                    replyImage = message.getReplyImage(cookieString),
                    replyIncoming = message.getReplyIncoming(selfID),
                    isEdited = false
                )
            } else {
                q.a.a.n("-> contact here is null - returning stub for processing it as fail state")
                // Keeps msgId and the status values, so the list can still find and update this
                // row even without a contact.
                ChatContactItem(
                    messageText = message.messageText,
                    isIncoming = message.isIncoming,
                    statusDelivery = message.statusDelivery,
                    statusPreparing = message.statusPreparing,
                    itemType = ItemType.CONTACT.ordinal,
                    isGroup = message.isGroup,
                    msgId = message.id,
                    messageDate = dateUtils.formatDate("HH:mm", message.dateOrCurrent),
                    replyMessageID = message.replyMessageID,
                    replyMessageType = message.replyMessageType,
                    replyAuthor = message.replyAuthorId,
                    replyMessage = message.replyText,
                    replyImage = message.getReplyImage(cookieString),
                    replyIncoming = message.getReplyIncoming(selfID),
                    isEdited = false
                )
            }
            q.a.a.i("-> cookieString: $cookieString, selfID: $selfID\nmessage: ${message}\nresult: ${result}")
            return result
        }
    }
}
