/*
 * Turns stored chat messages into list items that a chat adapter can display and compare. The
 * source is either a Message with its entity and file parts or a flat MessageView. Each companion
 * factory builds the item from the source fields and formats the send time with the "HH:mm"
 * pattern. Only afterwards does it attach an image for IMAGE messages, by setting the mutable
 * image property. Equality and hashing cover every constructor property, while getChangedFields
 * compares a narrower set of display fields and names the ones that differ, which can then be
 * checked against the two status names in softUpdateField.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import l.a.j.BundleFormatter
import l.a.j.DateFormatter
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core_utils.data.models.db.message.Message
import me.lordedex.core_utils.data.models.db.message.MessageType
import me.lordedex.core_utils.data.models.db.message.MessageView
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LordedexImage
import q.a.a

/**
 * Three integer fields hold enum ordinals: itemType for ItemType, statusPreparing for
 * StatusPreparing and replyMessageType for MessageType, which is how toString turns them back into
 * names. No factory here sets date, so it keeps its empty default. image is a var because the
 * factories fill it in after construction.
 */
data class ChatMessageItem(
    override var msgId: String?,
    override var profileId: String? = null,
    override val messageText: String?,
    override var isIncoming: Boolean = true,
    override var itemType: Int = ItemType.TEXT.ordinal,
    override var date: String = "",
    override var messageDate: String = "",
    override var isGroup: Boolean = false,
    override var statusDelivery: Int = 0,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var isEdited: Boolean = false,

    var image: LordedexImage? = null,
    var serviceType: ServiceType = ServiceType.GENERAL,

    override val replyMessageID: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override var replyMessage: String?,
    override val replyIncoming: Boolean,
) : DisplayableMessageChatItem {

    /**
     * Returns the one shared companion set, so every instance reports the same two names,
     * statusDelivery and statusPreparing.
     */
    override val softUpdateField: Set<String>
        get() = softUpdateFields

    /**
     * Passing msgId by name makes this call resolve to the generated data class copy instead of
     * this parameterless override, which would otherwise call itself. The result keeps every
     * property value, and references such as image are shared with the original.
     */
    override fun copy(): DisplayableChatItem {
        return copy(msgId = msgId)
    }

    /**
     * Only logs the item and then answers false, so no item of this class is reported as failing
     * to render.
     */
    override fun failedToRender(): Boolean{
        a.i("-> need implement for: $this")
        return false
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // The other object must be a ChatMessageItem, not just any DisplayableMessageChatItem,
        // before the nineteen constructor properties are compared one by one.
        if (other !is ChatMessageItem) return false

        if (msgId != other.msgId) return false
        if (profileId != other.profileId) return false
        if (messageText != other.messageText) return false
        if (isIncoming != other.isIncoming) return false
        if (itemType != other.itemType) return false
        if (date != other.date) return false
        if (messageDate != other.messageDate) return false
        if (isGroup != other.isGroup) return false
        if (statusDelivery != other.statusDelivery) return false
        if (statusPreparing != other.statusPreparing) return false
        if (isEdited != other.isEdited) return false
        if (image != other.image) return false
        if (serviceType != other.serviceType) return false
        if (replyMessageID != other.replyMessageID) return false
        if (replyMessageType != other.replyMessageType) return false
        if (replyAuthor != other.replyAuthor) return false
        if (replyImage != other.replyImage) return false
        if (replyMessage != other.replyMessage) return false
        if (replyIncoming != other.replyIncoming) return false

        return true
    }

    /**
     * A 31-multiplier fold over the same nineteen properties that equals compares, so equal items
     * always hash equally. Nullable values use Kotlin's Any?.hashCode, which gives 0 for null,
     * booleans count as 1 or 0, and Int overflow simply wraps. For example, with msgId and
     * profileId both null, result is still 0 after the second step.
     */
    override fun hashCode(): Int {
        var result = msgId.hashCode()
        result = 31 * result + profileId.hashCode()
        result = 31 * result + messageText.hashCode()
        result = 31 * result + (if (isIncoming) 1 else 0)
        result = 31 * result + itemType
        result = 31 * result + date.hashCode()
        result = 31 * result + messageDate.hashCode()
        result = 31 * result + (if (isGroup) 1 else 0)
        result = 31 * result + statusDelivery
        result = 31 * result + statusPreparing
        result = 31 * result + (if (isEdited) 1 else 0)
        result = 31 * result + image.hashCode()
        result = 31 * result + serviceType.hashCode()
        result = 31 * result + replyMessageID.hashCode()
        result = 31 * result + replyMessageType
        result = 31 * result + replyAuthor.hashCode()
        result = 31 * result + replyImage.hashCode()
        result = 31 * result + replyMessage.hashCode()
        result = 31 * result + (if (replyIncoming) 1 else 0)
        return result
    }

    /**
     * The message and reply texts pass through BundleFormatter.formatForLog before printing. The
     * three ordinal fields are printed as enum values through fromOrdinal rather than as raw
     * numbers.
     */
    override fun toString(): String {
        return "ChatMessageItem(msgId=$msgId, profileId=$profileId, " +
                "messageText=${messageText?.let { BundleFormatter.formatForLog(it) }}, isIncoming=$isIncoming, itemType=${ItemType.fromOrdinal(itemType)}, " +
                "date='$date', messageDate='$messageDate', isGroup=$isGroup, " +
                "statusDelivery=$statusDelivery, statusPreparing=${StatusPreparing.fromOrdinal(statusPreparing)}, isEdited=$isEdited, " +
                "image=$image, serviceType=$serviceType, replyMessageID=$replyMessageID, " +
                "replyMessageType=${MessageType.fromOrdinal(replyMessageType)}, replyAuthor=$replyAuthor, replyImage=$replyImage, " +
                "replyMessage=${replyMessage?.let { BundleFormatter.formatForLog(it) }}, replyIncoming=$replyIncoming)"
    }

    companion object {
        /**
         * These names match the strings getChangedFields emits for the two status fields. A change
         * set contained in this one therefore involves only status changes: if only statusDelivery
         * differs, getChangedFields returns {"statusDelivery"}, which lies inside this set.
         */
        val softUpdateFields = setOf("statusDelivery", "statusPreparing")

        /**
         * Reply fields are left empty, and selfID is used only in the log line. date is not set,
         * while messageDate gets the formatted entity date.
         */
        fun fromMessage(
            message: Message,
            cookieString: String,
            selfID: String,
            dateUtils: DateFormatter
        ): ChatMessageItem {
            val result = ChatMessageItem(
                msgId = message.messageEntity.msgId,
                profileId = message.messageEntity.msgFrom,
                messageText = message.messageEntity.messageText,
                isIncoming = message.messageEntity.isIncoming,
                itemType = DisplayableChatItem.itemTypeFromMessageType(message.messageEntity.type),
                messageDate = dateUtils.formatDate("HH:mm", message.messageEntity.date),
                isGroup = message.messageEntity.isGroup,
                statusDelivery = message.messageEntity.statusDelivery,
                statusPreparing = message.messageEntity.statusPreparing,
                isEdited = message.messageEntity.isEdited,
                replyMessageID = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,
            )
            // Runs after construction because it writes into the already built item and sets image
            // only when the entity type is IMAGE.
            applyMessageImage(message, result, cookieString)
            a.i("-> selfID: $selfID\nmessage: $message\nresult: $result")
            return result
        }

        /**
         * Unlike fromMessage, this fills the reply fields from the view. The reply image comes
         * from getReplyImage with the cookie string, and the reply direction comes from
         * getReplyIncoming with selfID. The time is taken from dateOrCurrent.
         */
        fun fromMessageView(
            message: MessageView,
            cookieString: String,
            selfID: String,
            dateUtils: DateFormatter
        ): ChatMessageItem {
            val result = ChatMessageItem(
                msgId = message.id,
                profileId = message.msgFrom,
                messageText = message.messageText,
                isIncoming = message.isIncoming,
                itemType = DisplayableChatItem.itemTypeFromMessageType(message.type),
                messageDate = dateUtils.formatDate("HH:mm", message.dateOrCurrent),
                isGroup = message.isGroup,
                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,
                isEdited = message.isEdited,
                replyMessageID = message.replyMessageID,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyImage = message.getReplyImage(cookieString),
                replyMessage = message.replyText,
                replyIncoming = message.getReplyIncoming(selfID),
            )
            applyMessageViewImage(message, result, cookieString)
            a.i("-> selfID: $selfID\nmessage: $message\nresult: $result")
            return result
        }

        /**
         * Builds a fallback item typed UNKNOWN. It copies identity, text, direction, group flag
         * and delivery status, forces statusPreparing to WAITING and leaves isEdited false. Reply
         * fields stay empty and no image is ever attached.
         */
        fun unknownFromMessage(
            message: Message,
            dateUtils: DateFormatter
        ): DisplayableChatItem {
            val result = ChatMessageItem(
                msgId = message.messageEntity.msgId,
                profileId = message.messageEntity.msgFrom,
                messageText = message.messageEntity.messageText,
                isIncoming = message.messageEntity.isIncoming,
                itemType = ItemType.UNKNOWN.ordinal,
                messageDate = dateUtils.formatDate("HH:mm", message.messageEntity.date),
                isGroup = message.messageEntity.isGroup,
                statusDelivery = message.messageEntity.statusDelivery,
                statusPreparing = StatusPreparing.WAITING.ordinal,
                replyMessageID = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,
            )
            a.i("-> message: $message\nresult: $result")
            return result
        }

        /**
         * Same fallback as unknownFromMessage, but it reads its fields from a MessageView and its
         * time from dateOrCurrent.
         */
        fun unknownFromMessageView(
            message: MessageView,
            dateUtils: DateFormatter
        ): DisplayableChatItem {
            val result = ChatMessageItem(
                msgId = message.id,
                profileId = message.msgFrom,
                messageText = message.messageText,
                isIncoming = message.isIncoming,
                itemType = ItemType.UNKNOWN.ordinal,
                messageDate = dateUtils.formatDate("HH:mm", message.dateOrCurrent),
                isGroup = message.isGroup,
                statusDelivery = message.statusDelivery,
                statusPreparing = StatusPreparing.WAITING.ordinal,
                replyMessageID = null,
                replyMessageType = 0,
                replyAuthor = null,
                replyImage = null,
                replyMessage = null,
                replyIncoming = false,
            )
            a.i("-> message: $message\nresult: $result")
            return result
        }

        /**
         * message.type is used as an index into MessageType.values(), so it must be a valid
         * ordinal. A value outside that range throws ArrayIndexOutOfBoundsException before
         * anything is set. Only IMAGE assigns image, and a null isDownloaded counts as not
         * downloaded because of the == true test.
         */
        private fun applyMessageViewImage(message: MessageView, messageObject: ChatMessageItem, cookieString: String) {
            when (MessageType.values()[message.type]) {
                MessageType.IMAGE ->
                    messageObject.image = LordedexImage(
                        message.msgInfo,
                        message.fileLocalPath,
                        message.fileId,
                        cookieString,
                        message.isDownloaded == true,
                    )
                else -> a.i("-> nothing to do here for type: ${MessageType.values()[message.type]}")
            }
        }

        /**
         * Works like applyMessageViewImage but reads file data from fileEntity. When fileEntity is
         * null, the path and id are passed as null and the downloaded flag falls back to false.
         */
        private fun applyMessageImage(message: Message, messageObject: ChatMessageItem, cookieString: String) {
            when (MessageType.values()[message.messageEntity.type]) {
                MessageType.IMAGE ->
                    messageObject.image = LordedexImage(
                        message.messageEntity.msgInfo,
                        message.fileEntity?.fileLocalPath,
                        message.fileEntity?.fileId,
                        cookieString,
                        message.fileEntity?.isDownloaded ?: false,
                    )
                else -> a.i("-> nothing to do here for type: ${MessageType.values()[message.messageEntity.type]}")
            }
        }
    }

    /**
     * Delegates to the interface's default behaviour; isEditable and isSupportShareOut below do
     * the same.
     */
    override fun isContentSame(itemNew: DisplayableMessageChatItem): Boolean {
        return super.isContentSame(itemNew)
    }

    override fun isEditable(): Boolean {
        return super.isEditable()
    }

    override fun isSupportShareOut(): Boolean {
        return super.isSupportShareOut()
    }

    /**
     * Compares eleven display fields. msgId, profileId and every reply field are not checked, so
     * two items that differ only in reply data yield an empty set here even though equals reports
     * them unequal.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        a.i("-> old item: $this \nnew item: $itemNew")
        val result = hashSetOf<String>()
        // A new item of any other class yields the single marker "javaClass", and no field is
        // compared.
        if (itemNew !is ChatMessageItem) {
            result.add("javaClass")
            return result
        }
        if (this.itemType != itemNew.itemType) {
            result.add("itemType")
        }
        if (this.serviceType != itemNew.serviceType) {
            result.add("serviceType")
        }
        if (this.messageText != itemNew.messageText) {
            result.add("messageText")
        }
        if (this.date != itemNew.date) {
            result.add("date")
        }
        if (this.messageDate != itemNew.messageDate) {
            result.add("messageDate")
        }
        if (this.isEdited != itemNew.isEdited) {
            result.add("isEdited")
        }
        if (this.isIncoming != itemNew.isIncoming) {
            result.add("isIncoming")
        }
        if (this.isGroup != itemNew.isGroup) {
            result.add("isGroup")
        }
        if (this.statusPreparing != itemNew.statusPreparing) {
            result.add("statusPreparing")
        }
        if (this.statusDelivery != itemNew.statusDelivery) {
            result.add("statusDelivery")
        }
        if (this.image != itemNew.image) {
            result.add("image")
        }

        a.i("-> changedFields: ${result.joinToString()}")
        // An empty result comes back as setOf() rather than the hash set that was built. A
        // non-empty result is returned as that mutable HashSet itself.
        return if (result.isEmpty()) setOf() else result
    }
}
