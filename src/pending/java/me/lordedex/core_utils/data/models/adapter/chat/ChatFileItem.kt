/*
 * Adapts a stored chat message that carries a file into a display item for the chat list. The item
 * holds file metadata, delivery and preparation status ordinals, and reply details. The two
 * companion factories build an item either from a Message with its message and file entities,
 * leaving the reply fields empty, or from a flat MessageView that also fills the reply fields.
 * Once built, failedToRender decides whether the item can be shown, and getChangedFields compares
 * it with a newer item to name the fields that differ; softUpdateFields lists a subset of those
 * names. copy rebuilds an equivalent item from the current property values, and toString prints
 * the state with the cookie masked.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import app.common.utils.DateUtils
import app.common.utils.FileSizeUtils
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.message.MessageView
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing

import q.a.a

/**
 * Statuses and item type are stored as enum ordinals, so the order of constants in StatusDelivery,
 * StatusPreparing and ItemType fixes what each Int means. fileSize holds an already formatted
 * string, not a byte count.
 */
class ChatFileItem(
    var fileName: String? = null,
    var fileSize: String? = null,
    var fileType: String? = null,
    var fileLocalPath: String? = null,
    var fileID: String? = null,
    override var isEdited: Boolean = false,
    var isDownloaded: Boolean = false,
    var cookieString: String? = null,
    override var msgId: String?,
    override var isIncoming: Boolean = true,
    override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var itemType: Int = ItemType.TEXT.ordinal,
    override var isGroup: Boolean = false,
    override var date: String = "",
    override var messageDate: String = "",        // 18:00
    override var profileId: String? = null,
    override val messageText: String?,

    override val replyMessageID: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override var replyMessage: String?,
    override val replyIncoming: Boolean

) : DisplayableMessageChatItem {

    override fun copy(): DisplayableChatItem{
        // Arguments are positional and must follow the constructor order exactly, since swapping
        // two neighbouring String? parameters such as fileType and fileLocalPath would still
        // compile. Object references such as replyImage are shared with the original item, not
        // duplicated.
        return ChatFileItem(
            fileName,
            fileSize,
            fileType,
            fileLocalPath,
            fileID,
            isEdited,
            isDownloaded,
            cookieString,
            msgId,
            isIncoming,
            statusDelivery,
            statusPreparing,
            itemType,
            isGroup,
            date,
            messageDate,
            profileId,
            messageText,
            replyMessageID, replyMessageType, replyAuthor, replyImage, replyMessage, replyIncoming

        )
    }

    override fun failedToRender(): Boolean {
        // Nothing can be shown when the file is neither stored locally nor known by id
        val nullLocal = fileLocalPath == null
        val nullFileID = fileID == null
        a.a("-> nullLocal $nullLocal nullFileID: $nullFileID")
        // Worked case: a null fileLocalPath with a non-null fileID gives false, and only both null
        // gives true.
        return nullLocal && nullFileID
    }

    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        a.i("-> old item: $this \nnew item: $itemNew")
        val changedFields = HashSet<String>()

        // This compares exact runtime classes, so a subclass of ChatFileItem also counts as
        // different. In that case only the single marker name is returned, and no field comparison
        // runs.
        if (ChatFileItem::class.java != itemNew::class.java) {
            changedFields.add("javaClass")
            return changedFields
        }


        // The cast is safe after the class check above. isEdited, date and messageDate are read
        // through the interface and the rest through the cast, but both refer to the same object.
        // cookieString, profileId, messageText and the reply fields never produce an entry.
        // Example: old statusDelivery 0 and new statusDelivery 1, with everything else equal,
        // yields {statusDelivery}.
        val newItemFile = itemNew as ChatFileItem
        if (this.fileName != newItemFile.fileName) changedFields.add("fileName")
        if (this.fileSize != newItemFile.fileSize) changedFields.add("fileSize")
        if (this.fileType != newItemFile.fileType) changedFields.add("fileType")
        if (this.fileLocalPath != newItemFile.fileLocalPath) changedFields.add("fileLocalPath")
        if (this.fileID != newItemFile.fileID) changedFields.add("fileID")
        if (this.isEdited != itemNew.isEdited) changedFields.add("isEdited")
        if (this.isDownloaded != newItemFile.isDownloaded) changedFields.add("isDownloaded")
        if (this.isIncoming != newItemFile.isIncoming) changedFields.add("isIncoming")
        if (this.statusDelivery != newItemFile.statusDelivery) changedFields.add("statusDelivery")

        if (this.statusPreparing != newItemFile.statusPreparing) changedFields.add("statusPreparing")
        if (this.itemType != newItemFile.itemType) changedFields.add("itemType")
        if (this.date != itemNew.date) changedFields.add("date")
        if (this.messageDate != itemNew.messageDate) changedFields.add("messageDate")

        if (this.isGroup != newItemFile.isGroup) changedFields.add("isGroup")

        a.i("-> changedFields: ${changedFields.joinToString()}")
        // An empty result is returned as emptySet() instead of the empty HashSet.
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }

    /**
     * Every name in this set is also a name getChangedFields can emit, so a caller can intersect
     * the two sets.
     */
    override val softUpdateField: Set<String>
        get() = softUpdateFields

    override fun toString(): String {
        // Status and type ordinals are turned back into enum values here for readability.
        // messageDate, messageText and the reply fields are left out of the string.
        return "ChatFileItem(fileName=$fileName, fileSize=$fileSize, fileType=$fileType, fileLocalPath=$fileLocalPath" +
                ", fileID=$fileID, isEdited=$isEdited, isDownloaded=$isDownloaded" +
                ", cookieString=${if (cookieString == null) null else "***"}" +
                ", msgId=$msgId, isIncoming=$isIncoming, statusDelivery=" +
                "${StatusDelivery.fromOrdinal(statusDelivery)}, statusPreparing=" +
                "${StatusPreparing.fromOrdinal(statusPreparing)}, itemType=" +
                "${ItemType.fromOrdinal(itemType)}, isGroup=$isGroup, date='$date'" +
                ", profileId=$profileId)"
    }


    companion object {
        val softUpdateFields = setOf(
            "statusDelivery",
            "statusPreparing",
            "fileID"
        )

        /**
         * Reply fields are fixed to null, 0 or false, and fileType and date keep their defaults,
         * so this path never supplies reply data. A missing file entity leaves name, path and id
         * null, formats a size of 0 and sets isDownloaded to false. With both path and id null,
         * failedToRender then returns true.
         */
        fun fromMessage(message: Message, cookieString: String, selfID: String, dateUtils: DateUtils): ChatFileItem {
            val fileEntity = message.fileEntity
            val messageEntity = message.messageEntity
            val result = ChatFileItem(
                msgId = messageEntity.msgId,
                messageText = messageEntity.messageText,
                fileName = fileEntity?.fileName,
                fileSize = FileSizeUtils.formatSize(fileEntity?.fileSize ?: 0),
                fileLocalPath = fileEntity?.fileLocalPath,
                fileID = fileEntity?.fileId,
                isIncoming = messageEntity.isIncoming,
                isDownloaded = fileEntity?.isDownloaded == true,
                statusDelivery = messageEntity.statusDelivery,
                statusPreparing = messageEntity.statusPreparing,

                itemType = DisplayableChatItem.Companion.itemTypeFromMessageType(messageEntity.type),

                messageDate = dateUtils.format("HH:mm", messageEntity.date),
                isGroup = messageEntity.isGroup,
                profileId = messageEntity.msgFrom,
                cookieString = cookieString,

                replyMessageID = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false
            )
            // The cookie appears only as *** in this string, and the result's own toString masks
            // it as well.
            a.i("-> cookieString: ***, selfID: $selfID\nmessage: $message\nresult: $result")
            return result
        }

        /**
         * This differs from fromMessage in three ways: it reads a single flat view, takes the date
         * through dateOrCurrent, and fills the reply fields. The reply image lookup receives the
         * cookie, and the reply's incoming flag is decided against selfID.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            dateUtils: DateUtils
        ): ChatFileItem {

            // As in fromMessage, a null fileSize is formatted as 0 and a null isDownloaded becomes
            // false.
            val result = ChatFileItem(
                msgId = message.id,
                fileName = message.fileName,
                fileSize = FileSizeUtils.formatSize(message.fileSize ?: 0),
                fileLocalPath = message.fileLocalPath,
                fileID = message.fileId,
                isIncoming = message.isIncoming,
                isDownloaded = message.isDownloaded == true,
                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,
                itemType = DisplayableChatItem.itemTypeFromMessageType(message.type),
                messageDate = dateUtils.format("HH:mm", message.dateOrCurrent),
                isGroup = message.isGroup,
                profileId = message.msgFrom,
                cookieString = cookieString,
                messageText = message.messageText,

                replyMessageID = message.replyMessageID,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyImage = message.getReplyImage(cookieString),
                replyMessage = message.replyText,
                replyIncoming = message.getReplyIncoming(selfID)
            )
            a.i("-> cookieString: ***, selfID: $selfID\nmessage: $message\nresult: $result")
            return result
        }
    }


}
