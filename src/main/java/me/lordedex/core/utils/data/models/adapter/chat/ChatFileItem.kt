/*
 * Builds chat-list rows for file messages, either from a stored Message (a message entity plus an
 * optional file entity) or from a flattened MessageView. It also lets the adapter ask whether a
 * row can render and which fields changed between two versions of it. Both factories turn the byte
 * size into display text, map the message type to an item type and keep the cookie string on the
 * item. Only the view factory fills the reply fields and the date header; the entity factory
 * leaves them null, zero or false.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger

import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

import files.FileSizeFormatter

/**
 * Being a data class, equals and copy cover every constructor property, including cookieString and
 * replyImage, while getChangedFields compares only a subset of them.
 */
data class ChatFileItem (
    val fileName: String? = null,
    val fileSize: String? = null,
    val fileType: String? = null,
    val fileLocalPath: String? = null,
    val fileId: String? = null,
    override val isEdited: Boolean = false,
    val isDownloaded: Boolean = false,
    val cookieString: String? = null,

    override val msgId: String,
    override val isIncoming: Boolean = true,
    override val statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override val itemType: ItemType = ItemType.TEXT,
    override val isGroup: Boolean = false,
    override val date: String = "",
    override val messageDate: String = "",
    override val profileId: String? = null,

    override val messageText: String?,

    override val replyMessageId: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override val replyMessage: String?,
    override val replyIncoming: Boolean,

    override val dateInMillis: Long,
    ) : DisplayableMessageChatItem {
    /**
     * Row identity reuses msgId, so two items for the same message are treated as the same row
     * even when their content differs.
     */
    override val id: String
        get() = msgId
    companion object {
        /**
         * When fileEntity is null, name, path, id and type stay null, the size is formatted from
         * 0L and isDownloaded is false, so failedToRender returns true for the result. The date
         * header keeps its empty default because no date is passed here.
         */
        fun fromMessage(message: Message, cookieString: String, selfID: String, formattedDate: String): ChatFileItem {
            val file = message.fileEntity
            val msg = message.messageEntity

            val result = ChatFileItem(
                msgId = msg.msgId,
                messageText = msg.messageText,
                fileName = file?.fileName,
                fileSize = FileSizeFormatter.format(file?.fileSize ?: 0L),
                fileLocalPath = file?.fileLocalPath,
                fileId = file?.fileId,
                fileType = file?.fileType,
                isIncoming = msg.isIncoming,
                isDownloaded = file?.isDownloaded ?: false,
                statusDelivery = msg.statusDelivery,
                statusPreparing = msg.statusPreparing,
                itemType = DisplayableChatItem.itemTypeFromMessageType(msg.type),
                isGroup = msg.isGroup,
                replyMessageId = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,
                isEdited = false,
                messageDate = formattedDate,
                dateInMillis = msg.date,
                profileId = msg.msgFrom,
                cookieString = cookieString
            )
            // The copy with cookieString set to null keeps the cookie out of the trace log, while
            // the returned result still carries it.
            Logger.trace("-> selfID: $selfID\nmessage: $message\nresult: ${result.copy(cookieString = null)}")
            return result
        }

        /**
         * The extra date argument becomes the header field. The reply image is resolved using
         * cookieString, reply direction is derived from selfID, and dateInMillis comes from
         * dateOrCurrent rather than a raw date.
         */
        fun fromMessageView(message: MessageView, cookieString: String, selfID: String, formattedDate: String, date: String): ChatFileItem {
            val result = ChatFileItem(

                msgId = message.id,
                messageText = message.messageText,

                fileName = message.fileName,
                fileSize = FileSizeFormatter.format(message.fileSize ?: 0L),
                fileLocalPath = message.fileLocalPath,
                fileId = message.fileId,
                fileType = message.fileType,

                isIncoming = message.isIncoming,
                isDownloaded = message.isDownloaded ?: false,

                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,
                itemType = DisplayableChatItem.itemTypeFromMessageType(message.type),
                isGroup = message.isGroup,
                date = date,
                messageDate = formattedDate,
                profileId = message.msgFrom,

                replyMessageId = message.replyMessageId,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyMessage = message.replyText,

                replyImage = message.getReplyImage(cookieString),
                replyIncoming = message.getReplyIncoming(selfID),
                dateInMillis = message.dateOrCurrent,
                cookieString = cookieString
            )

            Logger.trace("-> selfID: $selfID\nmessage: $message\nresult: ${result.copy(cookieString = null)}")
            return result
        }
    }
    /**
     * Returns true only when both fileLocalPath and fileId are null, so either one alone is enough
     * to render. For example, fileId "a" with a null path gives false.
     */
    override fun failedToRender(): Boolean {
        val nullLocal = fileLocalPath == null
        val nullFileID = fileId == null
        Logger.debug("-> nullLocal $nullLocal nullFileID: $nullFileID")
        return (nullFileID && nullLocal)
    }

    /**
     * Reply fields, messageText, profileId, dateInMillis, cookieString and msgId are never
     * compared, so an update that touches only those yields an empty set.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        Logger.trace("-> old item: $this \nnew item: $itemNew")
        val changedFields = mutableSetOf<String>()
        // The class check must come before the cast below, which would otherwise throw
        // ClassCastException for another item type. In that case the result is just the single
        // marker "javaClass".
        if (ChatFileItem::class.java != itemNew.javaClass) return changedFields.apply { add("javaClass") }

        itemNew as ChatFileItem
        if (fileName != itemNew.fileName) changedFields.add("fileName")
        if (fileSize != itemNew.fileSize) changedFields.add("fileSize")
        if (fileType != itemNew.fileType) changedFields.add("fileType")
        if (fileLocalPath != itemNew.fileLocalPath) changedFields.add("fileLocalPath")
        if (fileId != itemNew.fileId) changedFields.add("fileId")

        if (isEdited != itemNew.isEdited) changedFields.add("isEdited")
        if (isDownloaded != itemNew.isDownloaded) changedFields.add("isDownloaded")

        if (isIncoming != itemNew.isIncoming) changedFields.add("isIncoming")
        if (statusDelivery != itemNew.statusDelivery) changedFields.add("statusDelivery")
        if (statusPreparing != itemNew.statusPreparing) changedFields.add("statusPreparing")
        if (itemType != itemNew.itemType) changedFields.add("itemType")
        if (date != itemNew.date) changedFields.add("date")
        if (messageDate != itemNew.messageDate) changedFields.add("messageDate")
        if (isGroup != itemNew.isGroup) changedFields.add("isGroup")
        Logger.trace("-> changedFields: ${changedFields.joinToString()}")
        // When nothing differs, the shared empty set is returned instead of the mutable one.
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }
}
