/*
 * Represents one audio message in a chat list, together with its file, download and playback
 * state. The two companion factories build it from a database Message or from a MessageView.
 * Playback and download properties are mutable vars that change in place. getChangedFields
 * compares this item with a newer one and returns the names of the properties that differ.
 * softUpdateFields names the subset of those properties grouped as soft updates.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import me.lordedex.core.utils.data.models.adapter.chat.ItemType

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing

import files.FileSizeFormatter
import utils.DateUtils

/**
 * Constructor properties fall into two groups: file and playback state, declared only here, and
 * message properties required by DisplayableMessageChatItem. Only msgId and the val message and
 * reply properties have no default, so every caller must supply them.
 */
class ChatAudioItem(
    var fileName: String? = null,
    var fileSize: String? = null,
    var fileType: String? = null,
    var fileLocalPath: String? = null,
    var fileID: String? = null,
    override var isEdited: Boolean = false,
    var isDownloaded: Boolean = false,
    var cookieString: String? = null,
    var progress: Int = 0,
    var progressTs: String = "",
    var duration: Int = 0,
    var isPaused: Boolean = true,

    // message props start
    override var msgId: String?,
    override var isIncoming: Boolean = true,
    override var statusDelivery: StatusDelivery = StatusDelivery.NOT_DELIVERED,
    override var statusPreparing: StatusPreparing = StatusPreparing.WAITING,
    override var itemType: ItemType = ItemType.TEXT,
    override var isGroup: Boolean = false,
    override var date: String = "",

    override var messageDate: String = "",
    override var profileId: String? = null,
    override val messageText: String?,
    override val replyMessageId: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override var replyMessage: String?,
    override val replyIncoming: Boolean,
    override val dateInMillis: Long,
    ) : DisplayableMessageChatItem {

    /**
     * A null msgId becomes an empty string, so every item without a msgId reports the same id.
     */
    override val id: String
        get() = msgId.orEmpty()

    /**
     * Builds a new instance from the current value of every constructor property. Reference values
     * such as replyImage are shared, not duplicated. Taking a copy before mutating progress or
     * isPaused keeps the old values, which getChangedFields can then compare against the mutated
     * item.
     */
    fun copy(): DisplayableChatItem {
        return ChatAudioItem(
            fileName = fileName,
            fileSize = fileSize,
            fileType = fileType,
            fileLocalPath = fileLocalPath,
            fileID = fileID,
            isEdited = isEdited,
            isDownloaded = isDownloaded,
            cookieString = cookieString,
            progress = progress,
            progressTs = progressTs,
            duration = duration,
            isPaused = isPaused,
            msgId = msgId,
            isIncoming = isIncoming,
            statusDelivery = statusDelivery,
            statusPreparing = statusPreparing,
            itemType = itemType,
            isGroup = isGroup,
            date = date,
            messageDate = messageDate,
            profileId = profileId,
            messageText = messageText,
            replyMessageId = replyMessageId,
            replyMessageType = replyMessageType,
            replyAuthor = replyAuthor,
            replyImage = replyImage,
            replyMessage = replyMessage,
            replyIncoming = replyIncoming,
            dateInMillis = dateInMillis,
        )
    }

    /**
     * Rendering fails only when both fileLocalPath and fileID are null. For example, fileID "a"
     * with a null path returns false. cookieString is logged but does not affect the result.
     */
    override fun failedToRender(): Boolean {
        Logger.info("-> nullFileID: ${fileID == null} nullLocalPath: ${fileLocalPath == null} nullCookie: ${cookieString == null}")
        val failed = (fileLocalPath == null && fileID == null)
        return failed
    }

    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        Logger.info("-> old item: $this \nnew item: $itemNew")

        // The cast runs before the class check. When the classes differ itemCast may be null, but
        // the method has already returned by the time it would be used.
        val itemCast = (itemNew) as? ChatAudioItem

        // Exact runtime classes are compared, so even a subclass of ChatAudioItem takes this path.
        // A different class produces a single marker name instead of per-property names.
        if (this::class.java != itemNew::class.java) return hashSetOf(DisplayableChatItem::javaClass.name)

        // After the class check itemCast is non-null, so the ?. comparisons below compare real
        // values. Only the properties listed here are checked. A change limited to cookieString,
        // profileId, messageText, dateInMillis or the reply properties yields an empty set.
        val changedFields = hashSetOf<String>()
        if (fileName != itemCast?.fileName) changedFields.add(ChatAudioItem::fileName.name)
        if (fileSize != itemCast?.fileSize) changedFields.add(ChatAudioItem::fileSize.name)
        if (fileType != itemCast?.fileType) changedFields.add(ChatAudioItem::fileType.name)
        if (fileLocalPath != itemCast?.fileLocalPath) changedFields.add(ChatAudioItem::fileLocalPath.name)
        if (fileID != itemCast?.fileID) changedFields.add(ChatAudioItem::fileID.name)
        // isEdited, isIncoming, date and messageDate are declared on the interface, so they are
        // read from itemNew directly. The bound reference ::isEdited has the same name as
        // ChatAudioItem::isEdited.
        if (isEdited != itemNew.isEdited) changedFields.add(::isEdited.name)
        if (isDownloaded != itemCast?.isDownloaded) changedFields.add(ChatAudioItem::isDownloaded.name)
        if (progress != itemCast?.progress) changedFields.add(ChatAudioItem::progress.name)
        if (progressTs != itemCast?.progressTs) changedFields.add(ChatAudioItem::progressTs.name)
        if (duration != itemCast?.duration) changedFields.add(ChatAudioItem::duration.name)
        if (isPaused != itemCast?.isPaused) changedFields.add(ChatAudioItem::isPaused.name)

        if (isIncoming != itemNew.isIncoming) changedFields.add(::isIncoming.name)
        if (statusDelivery != itemCast?.statusDelivery) changedFields.add(ChatAudioItem::statusDelivery.name)
        if (statusPreparing != itemCast?.statusPreparing) changedFields.add(ChatAudioItem::statusPreparing.name)
        if (itemType != itemCast?.itemType) changedFields.add(ChatAudioItem::itemType.name)
        if (date != itemNew.date) changedFields.add(::date.name)
        if (messageDate != itemNew.messageDate) changedFields.add(::messageDate.name)
        if (isGroup != itemCast?.isGroup) changedFields.add(ChatAudioItem::isGroup.name)
        Logger.info("-> changedFields: ${changedFields.joinToString()}")
        // No differences returns emptySet(), so callers can test isEmpty() on either result.
        if (changedFields.isEmpty()) return emptySet()
        return changedFields
    }

    /**
     * Returns the companion's single shared set, not a per-instance one.
     */
    fun getSoftUpdateField(): Set<String> {
        return softUpdateFields
    }

    /**
     * Forwards to the interface's default implementation, so content comparison behaves as
     * DisplayableMessageChatItem defines it.
     */
    override fun isContentSame(itemNew: DisplayableMessageChatItem) =
        super<DisplayableMessageChatItem>.isContentSame(itemNew)

    /**
     * Editability and share-out support also come unchanged from the interface defaults.
     */
    override val isEditable get() = super<DisplayableMessageChatItem>.isEditable

    override val isSupportShareOut get() = super<DisplayableMessageChatItem>.isSupportShareOut

    /**
     * The factories and getChangedFields log the item through this string. A non-null cookieString
     * prints as *** and a null one as null. duration appears under the label total. messageText,
     * messageDate and the reply properties are not included.
     */
    override fun toString(): String {
        return "ChatAudioItem(" +
                "fileName=$fileName, " +
                "fileSize=$fileSize, " +
                "fileType=$fileType, " +
                "fileLocalPath=$fileLocalPath, " +
                "fileID=$fileID, " +
                "isEdited=${isEdited}, " +
                "isDownloaded=$isDownloaded, " +
                "cookieString=${cookieString?.let { "***" }}, " +
                "progress=$progress, " +
                "total=$duration, " +
                "isPaused=$isPaused, " +
                "msgId=$msgId, " +
                "isIncoming=${isIncoming}, " +
                "statusDelivery=$statusDelivery, " +
                "statusPreparing=$statusPreparing, " +
                "itemType=$itemType, " +
                "isGroup=$isGroup, " +
                "date='${date}" +
                "'profileId=$profileId" +
                ")"
    }

    companion object {
        /**
         * The five names come from property references, so they are the same strings that
         * getChangedFields adds for those properties. That lets its result be checked against this
         * set.
         */
        val softUpdateFields = setOf(
            ChatAudioItem::statusDelivery.name,
            ChatAudioItem::duration.name,
            ChatAudioItem::progress.name,
            ChatAudioItem::isPaused.name,
            ChatAudioItem::isDownloaded.name,
        )

        /**
         * Message data comes from messageEntity and file data from the nullable fileEntity.
         * Without a fileEntity, the file fields are null, isDownloaded is false and the size is
         * formatted from 0. The formatted time goes into messageDate while date is left empty. The
         * reply fields are fixed to null, 0 or false. selfID is used only in the log line.
         */
        fun fromMessage(message: Message, cookieString: String, selfID: String, dateUtils: DateUtils): ChatAudioItem {
            val fileEntity = message.fileEntity
            val messageEntity = message.messageEntity
            val msgId = messageEntity.msgId
            val fileName = fileEntity?.fileName
            val messageText = messageEntity.messageText
            // A missing entity or size is formatted as 0 bytes rather than left null.
            val fileSize = FileSizeFormatter.format(fileEntity?.fileSize ?: 0L)
            val fileLocalPath = fileEntity?.fileLocalPath
            val fileID = fileEntity?.fileId
            val fileType = fileEntity?.fileType
            val isIncoming = messageEntity.isIncoming
            val isDownloaded = fileEntity?.isDownloaded ?: false
            val statusDelivery = messageEntity.statusDelivery
            val statusPreparing = messageEntity.statusPreparing
            val itemType = DisplayableChatItem.itemTypeFromMessageType(messageEntity.type)
            // Only the hour and minute are kept for display. The full timestamp is kept separately
            // in dateInMillis.
            val date = dateUtils.format("HH:mm", messageEntity.date)
            val isGroup = messageEntity.isGroup
            val profileId = messageEntity.msgFrom
            return ChatAudioItem(
                msgId = msgId,
                fileName = fileName,
                fileSize = fileSize,
                fileLocalPath = fileLocalPath,
                fileID = fileID,
                fileType = fileType,
                cookieString = cookieString,
                isDownloaded = isDownloaded,

                isGroup = isGroup,
                isIncoming = isIncoming,
                statusDelivery = statusDelivery,
                statusPreparing = statusPreparing,
                itemType = itemType,
                profileId = profileId,
                date = "",
                messageText = messageText,
                messageDate = date,
                replyMessageId = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,
                dateInMillis = messageEntity.date,
            ).also {
                // Logs selfID, the source message and the built item. The item's toString masks
                // the cookie.
                Logger.info("-> selfID: $selfID\nmessage: $message\nresult: $it")
            }
        }

        /**
         * Fills the same fields as fromMessage from a flat view, and also fills the reply
         * properties. dateUtils is optional here, unlike in fromMessage.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            dateUtils: DateUtils? = null,
        ): ChatAudioItem {
            val msgId = message.id
            val fileName = message.fileName
            val messageText = message.messageText
            // A null view size is formatted as 0, as in fromMessage.
            val fileSize = FileSizeFormatter.format(message.fileSize ?: 0L)
            val fileLocalPath = message.fileLocalPath
            val fileID = message.fileId
            val fileType = message.fileType
            val isIncoming = message.isIncoming
            // A null download flag counts as not downloaded.
            val isDownloaded = message.isDownloaded ?: false
            val statusDelivery = message.statusDelivery
            val statusPreparing = message.statusPreparing
            val itemType = DisplayableChatItem.itemTypeFromMessageType(message.type)
            // Without dateUtils, messageDate stays empty. The time comes from dateOrCurrent, the
            // same value stored in dateInMillis.
            val date = dateUtils?.format("HH:mm", message.dateOrCurrent) ?: ""
            val isGroup = message.isGroup
            val profileId = message.msgFrom
            val replyMessageId = message.replyMessageId
            val replyMessageType = message.replyMessageType
            val replyAuthor = message.replyAuthorId
            val replyText = message.replyText
            // The reply image is built with the same cookieString that is stored on the item.
            val replyImage = message.getReplyImage(cookieString)
            // Whether the reply counts as incoming is decided relative to selfID. This is the one
            // place the factories use selfID beyond logging.
            val replyIncoming = message.getReplyIncoming(selfID)
            return ChatAudioItem(
                msgId = msgId,
                fileName = fileName,
                fileSize = fileSize,
                fileLocalPath = fileLocalPath,
                fileID = fileID,
                fileType = fileType,
                cookieString = cookieString,
                isDownloaded = isDownloaded,

                isGroup = isGroup,
                isIncoming = isIncoming,
                statusDelivery = statusDelivery,
                statusPreparing = statusPreparing,
                itemType = itemType,
                profileId = profileId,
                date = "",
                messageText = messageText,
                messageDate = date,
                replyMessageId = replyMessageId,
                replyMessageType = replyMessageType,
                replyAuthor = replyAuthor,
                replyImage = replyImage,
                replyMessage = replyText,
                replyIncoming = replyIncoming,
                dateInMillis = message.dateOrCurrent,
            ).also {
                // Same log as fromMessage: selfID, the view and the built item.
                Logger.info("-> selfID: $selfID\nmessage: $message\nresult: $it")
            }
        }
    }
}
