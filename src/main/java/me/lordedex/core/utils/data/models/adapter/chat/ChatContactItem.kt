/*
 * Turns a stored message that carries a shared contact into a chat list item and tells the list
 * which of its visible fields changed between two versions. The companion's fromMessageView reads
 * the contact from the message info and copies the message, delivery, reply and date data into a
 * new item. If no contact can be read, it still returns an item, with null contactModel and
 * profileId, so the message keeps its place in the list. getChangedFields is then called on the
 * old item with the new one to get the names of the fields that differ.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

/**
 * As a data class, equality and toString cover every constructor parameter, including the reply
 * fields that getChangedFields does not compare.
 */
data class ChatContactItem(
    val contactModel: ContactModel? = null,
    override val msgId: String,
    override val isIncoming: Boolean = true,


    override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override val statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override val itemType: ItemType = ItemType.CONTACT,
    override val date: String = "",
    override val messageDate: String = "",

    /**
     * [isGroup] определяет является ли группа - групповым сообщением или нет
     */
    override val isGroup: Boolean = false,
    override val profileId: String? = null,

    override val messageText: String?,
    override val replyMessageId: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override val replyMessage: String?,
    override val replyIncoming: Boolean,
    override val isEdited: Boolean,
    override val dateInMillis: Long
) : DisplayableMessageChatItem {
    /**
     * Returns false even for the fallback item whose contactModel is null.
     */
    override fun failedToRender(): Boolean = false
    /**
     * The list identity follows the message id, so the same message rebuilt with new data keeps
     * its identity.
     */
    override val id: String get() = msgId


    /**
     * Compares only the fields checked below; reply fields, profileId, replyImage and dateInMillis
     * are never reported. For example, if only statusDelivery went from NOT_DELIVERED to another
     * value, the result is {"statusDelivery"}.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        Logger.debug("-> old item: ${this}" + " \nnew item: ${itemNew}")
        val changedFields = HashSet<String>()


        // When the new item is another kind of chat item, the single marker "javaClass" is
        // returned and no field is compared. This also keeps the cast below from failing.
        if (ChatContactItem::class.java != itemNew.javaClass) {
            changedFields.add("javaClass")
            return changedFields
        }

        // The cast cannot fail here because the exact class was checked above.
        itemNew as ChatContactItem

        if (this.itemType != itemNew.itemType)
            changedFields.add("itemType")


        if (this.contactModel != itemNew.contactModel)
            changedFields.add("contactModel")

        if (this.messageText != itemNew.messageText)
            changedFields.add("messageText")


        if (this.date != itemNew.date)
            changedFields.add("date")


        if (this.messageDate != itemNew.messageDate)
            changedFields.add("messageDate")

        if (this.isEdited != itemNew.isEdited)
            changedFields.add("isEdited")

        if (this.isIncoming != itemNew.isIncoming)
            changedFields.add("isIncoming")

        if (this.isGroup != itemNew.isGroup)
            changedFields.add("isGroup")

        if (this.statusPreparing != itemNew.statusPreparing)
            changedFields.add("statusPreparing")

        if (this.statusDelivery != itemNew.statusDelivery)
            changedFields.add("statusDelivery")



        Logger.debug("-> changedFields: ${changedFields.joinToString()}")
        // With no changes the result is the shared empty set rather than the mutable set built
        // above.
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }


    companion object {
        /**
         * cookieString is used only to load the reply image, and selfID only to decide whether the
         * replied-to message was incoming. formattedDate becomes messageDate and date becomes
         * date. isEdited is always false on items built here.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            formattedDate: String,
            date: String

        ): ChatContactItem {
            // When this yields null, the fallback item below is built instead, so the method never
            // returns null.
            val contact = ContactModel.fromMsgInfo(message.msgInfo)
            var result =
                if (contact == null)
                    null
                else ChatContactItem(
                    contactModel = contact,
                    messageText = message.messageText,
                    msgId = message.id,
                    isIncoming = message.isIncoming,
                    statusDelivery = message.statusDelivery,
                    statusPreparing = message.statusPreparing,
                    messageDate = formattedDate,
                    date = date,
                    isGroup = message.isGroup,
                    profileId = message.msgFrom,
                    replyMessageId = message.replyMessageId,
                    replyMessageType = message.replyMessageType,
                    replyAuthor = message.replyAuthorId,
                    replyImage = message.getReplyImage(cookieString),
                    replyMessage = message.replyText,
                    replyIncoming = message.getReplyIncoming(selfID),
                    isEdited = false,
                    dateInMillis = message.dateOrCurrent

                )

            // The fallback copies the same message fields as the normal path, so only contactModel
            // and profileId differ from it.
            if (result == null) {
                Logger.warn("-> contact here is null - returning stub for processing it as fail state")
                result = ChatContactItem(
                    contactModel = null,
                    messageText = message.messageText,
                    msgId = message.id,
                    isIncoming = message.isIncoming,
                    statusDelivery = message.statusDelivery,
                    statusPreparing = message.statusPreparing,
                    messageDate = formattedDate,
                    date = date,
                    isGroup = message.isGroup,
                    profileId = null,
                    replyMessageId = message.replyMessageId,
                    replyMessageType = message.replyMessageType,
                    replyAuthor = message.replyAuthorId,
                    replyImage = message.getReplyImage(cookieString),
                    replyMessage = message.replyText,
                    replyIncoming = message.getReplyIncoming(selfID),
                    isEdited = false,
                    dateInMillis = message.dateOrCurrent
                )
            }
            // The cookie string is masked in the log, while the selfID and the full message and
            // result are written out.
            Logger.debug("-> cookieString: ***, selfID: $selfID\nmessage: $message\nresult: $result")
            return result

        }
    }


}
