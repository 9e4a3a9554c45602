/*
 * Builds a GIF chat list item from either a stored Message or a MessageView, and reports which
 * displayed fields differ between two such items. Both factory functions copy message, delivery
 * and GIF attributes into the immutable data class. Each then logs its input and result with the
 * cookie masked. Only the MessageView path fills reply details and the raw date string.
 * getChangedFields compares this item with a replacement item field by field and returns the names
 * of the fields that differ, so a caller can tell what changed.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.GifEntity
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

/**
 * The GIF fields are nullable; in fromMessage a missing gifEntity leaves all five of them null.
 */
data class ChatGifItem(
    override val msgId: String, // unique identifier of the message
    override val profileId: String? = null, // unique identifier of the profile represented by the message
    override val messageText: String?,
    override val isIncoming: Boolean = true, // indicates if the message is incoming or outgoing for current user
    override val itemType: ItemType = ItemType.GIF,
    override val date: String = "",
    override val messageDate: String = "",
    override val isGroup: Boolean = false, // indicates if the message is sent to a group
    override val statusDelivery: StatusDelivery, // delivery status of the message
    override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override val isEdited: Boolean = false, // indicates if the message has been edited
    override val dateInMillis: Long,
    // reply info
    override val replyMessageId: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override val replyMessage: String?,
    override val replyIncoming: Boolean,

    // GIF data
    val gifId: String?,
    val gifUrl: String?,
    val gifPreview: String?,
    val gifWidth: Int?,
    val gifHeight: Int?
) : DisplayableMessageChatItem {

    companion object {
        /**
         * Reply fields are always cleared here and date keeps its empty default. cookieString is
         * only named, masked, in the log line, and selfID is only logged.
         */
        fun fromMessage(
            message: Message,
            cookieString: String,
            selfID: String,
            formattedDate: String
        ): ChatGifItem {
            val chatItem = ChatGifItem(
                msgId = message.messageEntity.msgId,
                messageText = message.messageEntity.messageText,
                isIncoming = message.messageEntity.isIncoming,
                statusDelivery = message.messageEntity.statusDelivery,
                statusPreparing = message.messageEntity.statusPreparing,
                itemType = ItemType.GIF,
                isGroup = message.messageEntity.isGroup,
                profileId = message.messageEntity.msgFrom,
                gifId = message.gifEntity?.id,
                gifPreview = message.gifEntity?.preview,
                gifUrl = message.gifEntity?.url,
                gifWidth = message.gifEntity?.width,
                gifHeight = message.gifEntity?.height,
                dateInMillis = message.messageEntity.date,
                // reply info
                replyMessageId = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,
                messageDate = formattedDate,
                isEdited = false
            )
            // The cookie value is a credential and is kept out of the log
            Logger.log("-> cookieString: <hidden>, selfID: $selfID\nmessage: $message\nresult: $chatItem")
            return chatItem
        }

        /**
         * Unlike fromMessage, reply details are filled here. The reply image is resolved with
         * cookieString, and the reply direction with selfId. date carries the caller's raw date
         * string alongside formattedDate.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfId: String,
            formattedDate: String,
            date: String
        ): ChatGifItem {
            val chatItem = ChatGifItem(
                msgId = message.id,
                messageText = message.messageText,
                isIncoming = message.isIncoming,
                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,
                itemType = ItemType.GIF,
                isGroup = message.isGroup,
                profileId = message.msgFrom,
                gifId = message.gifId,
                gifPreview = message.gifPreview,
                gifUrl = message.gifUrl,
                gifWidth = message.gifWidth,
                gifHeight = message.gifHeight,
                dateInMillis = message.dateOrCurrent,
                // reply info
                replyMessageId = message.replyMessageId,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyImage = message.getReplyImage(cookieString),
                replyMessage = message.replyText,
                replyIncoming = message.getReplyIncoming(selfId),
                date = date,
                messageDate = formattedDate,
                isEdited = false
            )
            // The cookie value is a credential and is kept out of the log
            Logger.log("-> cookieString: <hidden>, selfID: $selfId\nmessage: $message\nresult: $chatItem")
            return chatItem
        }
    }

    /**
     * Always returns false for a GIF item.
     */
    override fun failedToRender(): Boolean {
        return false
    }

    /**
     * The identity comes from msgId alone.
     */
    override val id: String
        get() = msgId

    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {

        Logger.log("-> old item: $this \nnew item: $itemNew")
        val changedFields = HashSet<String>()
        // The class must match exactly. An item of any other class yields the single marker
        // "javaClass" and skips the field comparison, so replacing a GIF item with another kind of
        // item returns {javaClass}.
        if (itemNew.javaClass != ChatGifItem::class.java) {
            changedFields.add("javaClass")
            return changedFields
        }
        // Despite its name, oldItem is the incoming item, and each check compares this item
        // against it. profileId, dateInMillis and all reply fields are not compared. A change only
        // to a reply preview or timestamp therefore returns an empty set.
        val oldItem = itemNew as ChatGifItem
        if (this.itemType != oldItem.itemType) changedFields.add("itemType")
        if (this.messageText != oldItem.messageText) changedFields.add("messageText")
        if (this.date != oldItem.date) changedFields.add("date")
        if (this.messageDate != oldItem.messageDate)
            changedFields.add("messageDate")
        if (this.isEdited != oldItem.isEdited) changedFields.add("isEdited")
        if (this.isIncoming != oldItem.isIncoming) changedFields.add("isIncoming")
        if (this.statusDelivery != oldItem.statusDelivery) changedFields.add("statusDelivery")
        if (this.statusPreparing != oldItem.statusPreparing) changedFields.add("statusPreparing")
        if (this.isGroup != oldItem.isGroup) changedFields.add("isGroup")
        if (this.gifId != oldItem.gifId) changedFields.add("gifId")
        if (this.gifUrl != oldItem.gifUrl) changedFields.add("gifUrl")
        if (this.gifPreview != oldItem.gifPreview) changedFields.add("gifPreview")
        if (this.gifWidth != oldItem.gifWidth) changedFields.add("gifWidth")
        if (this.gifHeight != oldItem.gifHeight) changedFields.add("gifHeight")

        Logger.log("-> changedFields: ${changedFields.joinToString()}")

        // When nothing changed, the shared empty set is returned instead of the allocated HashSet;
        // callers can test isEmpty either way.
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }
}
