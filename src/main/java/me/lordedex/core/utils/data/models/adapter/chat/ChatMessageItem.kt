/*
 * Turns stored chat messages into immutable list items for a chat adapter. Four companion
 * factories read either a full Message record or a MessageView row, fill a ChatMessageItem and log
 * the result. The two typed factories then pass the item through an image step that attaches a
 * LordedexImage only for IMAGE messages. The two unknown factories skip that step.
 * getChangedFields compares an old item with its replacement and returns the names of the
 * displayed fields that differ.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger

import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LordedexImage

/**
 * One chat bubble's data. Equality and copy come from the data class. Only the factories below set
 * image, and serviceType is always left at GENERAL by them.
 */
data class ChatMessageItem(
    override val msgId: String,
    override val profileId: String? = null /* assigned to msgFrom */,
    override val messageText: CharSequence?,
    override val isIncoming: Boolean = true,
    override val itemType: ItemType = ItemType.TEXT,
    override val date: String = "",
    override val messageDate: String = "",
    override val isGroup: Boolean = false,
    override val statusDelivery: StatusDelivery,
    override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override val isEdited: Boolean = false,
    val image: LordedexImage? = null,
    val serviceType: ServiceType = ServiceType.GENERAL,
    override val replyMessageId: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override val replyMessage: String?,
    override val replyIncoming: Boolean,
    override val dateInMillis: Long
) : DisplayableMessageChatItem {
    /**
     * Factories take display strings such as formattedDate and dateTitle already formatted. The
     * caller's cookieString is only passed into images and is masked as *** in logs.
     */
    companion object {

        /**
         * Uses the stored type integer as an ordinal index into MessageType.values(). A value
         * outside 0 until values().size throws instead of falling to the else branch.
         */
        private fun applyMessageImage(item: ChatMessageItem, message: Message, cookieString: String): ChatMessageItem =
            when(MessageType.values()[message.messageEntity.type]) {
                MessageType.IMAGE -> {
                    // The file entity may be absent. Then localPath and fileId become null and
                    // isDownloaded falls back to false.
                    val fileEntity = message.fileEntity
                    // Returns a modified copy, so the item passed in is never mutated. base64 is
                    // taken from msgInfo.
                    item.copy(image = LordedexImage(
                        base64 = message.messageEntity.msgInfo,
                        localPath = fileEntity?.fileLocalPath,
                        fileId = fileEntity?.fileId,
                        cookieString = cookieString,
                        isDownloaded = fileEntity?.isDownloaded ?: false
                    ))
                }
                else -> {
                    // Every non-image type comes back as the same instance, with image still null.
                    Logger.debug("-> nothing to do here for type: ${MessageType.values()[message.messageEntity.type]}")
                    item
                }
            }

        /**
         * Mirrors applyMessageImage but reads the flattened MessageView columns. A null
         * isDownloaded is treated as false.
         */
        private fun applyMessageViewImage(item: ChatMessageItem, view: MessageView, cookieString: String): ChatMessageItem =
            when (MessageType.values()[view.type]) {
                MessageType.IMAGE -> {
                    item.copy(image = LordedexImage(
                        base64 = view.msgInfo,
                        localPath = view.fileLocalPath,
                        fileId = view.fileId,
                        cookieString = cookieString,
                        isDownloaded = view.isDownloaded ?: false
                    ))
                }
                else -> {
                    Logger.debug("-> nothing to do here for type: ${MessageType.values()[view.type]}")
                    item
                }
            }

        /**
         * Builds from the Message entity without any reply data: reply fields are null, false or
         * 0, and date stays "". So items from this path show no date title or quoted reply.
         */
        fun fromMessage(
            message: Message,
            cookieString: String,
            selfID: String,
            formattedDate: String
        ): ChatMessageItem {
            val messageEntity = message.messageEntity
            return applyMessageImage(
                ChatMessageItem(
                    msgId = messageEntity.msgId,
                    isEdited = messageEntity.isEdited,
                    messageText = messageEntity.messageText,
                    isIncoming = messageEntity.isIncoming,
                    statusDelivery = messageEntity.statusDelivery,
                    statusPreparing = messageEntity.statusPreparing,
                    messageDate = formattedDate,
                    itemType = DisplayableChatItem.itemTypeFromMessageType(messageEntity.type),
                    isGroup = messageEntity.isGroup,
                    profileId = messageEntity.msgFrom,
                    replyMessageId = null,
                    replyMessageType = 0,
                    replyAuthor = null,
                    replyImage = null,
                    replyMessage = null,
                    replyIncoming = false,
                    dateInMillis = messageEntity.date
                ),
                message,
                cookieString
            ).apply {
                // apply returns the item unchanged, so the logging here has no effect on the
                // result.
                Logger.debug("-> cookieString: ***, selfID: $selfID" +
                        "\nmessage: $message" +
                        "\nresult: $this"
                )
            }
        }

        /**
         * messageText is taken from the caller rather than from the view, so any formatting done
         * beforehand is kept. Reply fields come from the view. replyImage uses the cookie, and
         * replyIncoming is judged against selfID.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            dateTitle: String,
            formattedDate: String,
            messageText: CharSequence
        ): ChatMessageItem = applyMessageViewImage(
            ChatMessageItem(
                msgId = message.id,
                isEdited = message.isEdited,
                messageText = messageText,
                isIncoming = message.isIncoming,
                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,
                messageDate = formattedDate,
                date = dateTitle,
                itemType = DisplayableChatItem.itemTypeFromMessageType(message.type),
                isGroup = message.isGroup,
                profileId = message.msgFrom,
                replyMessageId = message.replyMessageId,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyImage = message.getReplyImage(cookieString),
                replyMessage = message.replyText,
                replyIncoming = message.getReplyIncoming(selfID),
                dateInMillis = message.dateOrCurrent
            ),
            message,
            cookieString
        ).apply { Logger.debug("-> cookieString: ***, selfID: $selfID" +
                "\nmessage: $message" +
                "\nresult: $this"
        )}

        /**
         * Fallback for messages that cannot be shown normally. itemType is forced to UNKNOWN, no
         * image is attached, and isEdited and statusPreparing keep their defaults of false and
         * WAITING.
         */
        fun unknownFromMessage(
            message: Message,
            formattedDate: String
        ): DisplayableChatItem {
            val messageEntity = message.messageEntity
            return ChatMessageItem(
                msgId = messageEntity.msgId,
                messageText = messageEntity.messageText,
                isIncoming = messageEntity.isIncoming,
                statusDelivery = messageEntity.statusDelivery,
                messageDate = formattedDate,
                itemType = ItemType.UNKNOWN,
                isGroup = messageEntity.isGroup,
                profileId = messageEntity.msgFrom,
                replyMessageId = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,
                dateInMillis = messageEntity.date
            ).apply { Logger.debug("-> message: $message" +
                    "\nresult: $this")
            }
        }

        /**
         * View-based counterpart of unknownFromMessage. Unlike that one, it also sets the date
         * title.
         */
        fun unknownFromMessageView(
            message: MessageView,
            formattedDate: String,
            date: String
        ): DisplayableChatItem = ChatMessageItem(
            msgId = message.id,
            messageText = message.messageText,
            isIncoming = message.isIncoming,
            statusDelivery = message.statusDelivery,
            messageDate = formattedDate,
            date = date,
            itemType = ItemType.UNKNOWN,
            isGroup = message.isGroup,
            profileId = message.msgFrom,
            replyMessageId = null,
            replyMessageType = 0,
            replyAuthor = null,
            replyImage = null,
            replyMessage = null,
            replyIncoming = false,
            dateInMillis = message.dateOrCurrent
        ).apply { Logger.debug("-> message: $message" +
                "\nresult: $this"
            )}
    }

    /**
     * The adapter identity is the message id, so two items with the same msgId count as the same
     * row.
     */
    override val id: String
        get() = msgId

    /**
     * Always reports a successful render, whatever the item holds.
     */
    override fun failedToRender(): Boolean {
        Logger.debug("-> need implement for: $this")
        return false
    }

    /**
     * Only eleven display fields are compared. Changes to msgId, profileId, dateInMillis or any
     * reply field produce no entry. Example: a new item differing only in statusDelivery (and
     * isEdited) yields {"isEdited", "statusDelivery"}, in hash order.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        Logger.debug("-> old item: $this \nnew item: $itemNew")
        val changedFields = hashSetOf<String>()
        // Requires the exact same runtime class, so a different implementation of the interface
        // never reaches the field checks.
        if (this::class.java == itemNew::class.java) {
            // The cast cannot fail here because the class check just passed.
            itemNew as ChatMessageItem
            if (itemType != itemNew.itemType) changedFields.add("itemType")
            if (serviceType != itemNew.serviceType) changedFields.add("serviceType")
            if (messageText != itemNew.messageText) changedFields.add("messageText")
            if (date != itemNew.date) changedFields.add("date")
            if (messageDate != itemNew.messageDate) changedFields.add("messageDate")
            if (isEdited != itemNew.isEdited) changedFields.add("isEdited")
            if (isIncoming != itemNew.isIncoming) changedFields.add("isIncoming")
            if (isGroup != itemNew.isGroup) changedFields.add("isGroup")
            if (statusPreparing != itemNew.statusPreparing) changedFields.add("statusPreparing")
            if (statusDelivery != itemNew.statusDelivery) changedFields.add("statusDelivery")
            // Relies on LordedexImage's equals. Two null images count as equal.
            if (image != itemNew.image) changedFields.add("image")
        } else {
            // A class mismatch short-circuits with the single marker "javaClass" and skips the
            // final log line.
            changedFields.add("javaClass")
            return changedFields
        }
        Logger.debug("-> changedFields: ${changedFields.joinToString()}")
        // With no differences, the shared emptySet() is returned instead of the mutable hash set.
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }
}
