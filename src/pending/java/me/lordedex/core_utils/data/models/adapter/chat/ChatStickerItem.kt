/*
 * Builds the chat-list row for a sticker message and reports which of its properties changed
 * against a newer row. fromMessageView resolves the sticker image into a Glide source once, at
 * construction, and stores it in glideUrl. It also pulls the pack id out of msgInfo when that
 * value splits into exactly two parts on "_". getChangedFields checks the class first and then
 * compares selected properties by name. Those names line up with softUpdateFields, which lists the
 * status fields.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import app.common.utils.DateUtils
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableChatItem
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core_utils.data.models.db.message.MessageView
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LordedexImage
import q.a.a

/**
 * glideUrl holds an already built Glide source rather than a path. stickerPackOldId and msgInfo
 * are both derived from the message's msgInfo by fromMessageView.
 */
class ChatStickerItem(
    var glideUrl: Any? = null,
    override var isEdited: Boolean = false,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var isIncoming: Boolean = true,
    override var statusDelivery: Int = StatusDelivery.NOT_DELIVERED.ordinal,
    override var itemType: Int = ItemType.STICKER.ordinal,
    override var date: String = "",
    override var messageDate: String = "",
    override var isGroup: Boolean = false,
    override var msgId: String? = null,
    var stickerPackOldId: String = "",
    var msgInfo: String = "",
    override var profileId: String? = null,
    override val messageText: String?,
    override val replyMessageID: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override var replyMessage: String?,
    override val replyIncoming: Boolean,
): DisplayableMessageChatItem {

    /**
     * Every field is passed through, including glideUrl by reference. The declared return type is
     * the wider DisplayableChatItem.
     */
    override fun copy(): DisplayableChatItem = ChatStickerItem(
        glideUrl= glideUrl,
        isEdited = isEdited , statusPreparing = statusPreparing,
        isIncoming = isIncoming, statusDelivery = statusDelivery,
        itemType = itemType, date = date, messageDate = messageDate,
        isGroup = isGroup, msgId = msgId, stickerPackOldId =  stickerPackOldId,
        msgInfo = msgInfo,
        profileId = profileId,
        messageText = messageText,
        replyMessageID = replyMessageID,
        replyMessageType = replyMessageType,
        replyAuthor = replyAuthor,
        replyImage = replyImage,
        replyMessage = replyMessage,
        replyIncoming = replyIncoming
    )

    /**
     * glideUrl is set once from buildGlideSource in fromMessageView, so this stays true until
     * glideUrl is reassigned.
     */
    override fun failedToRender(): Boolean = glideUrl == null

    override fun getSoftUpdateField(): Set<String> = softUpdateFields

    /**
     * Same contract as the location row: a class mismatch gives {"javaClass"}. Otherwise the
     * result is the names of differing properties, or the shared empty set. glideUrl is compared
     * with the Glide source's own equals.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        a.i("-> old item: $this \nnew item: $itemNew")
        val changedFields = hashSetOf<String>()
        // Exact class comparison, so subclasses count as a type change.
        if (ChatStickerItem::class.java != itemNew.javaClass) {
            changedFields.add("javaClass")
            return changedFields
        }
        else {
            itemNew as ChatStickerItem
            if (itemType != itemNew.itemType) changedFields.add(ChatStickerItem::itemType.name)
            if (glideUrl != itemNew.glideUrl) changedFields.add(ChatStickerItem::glideUrl.name)
            if (date != itemNew.date) changedFields.add(ChatStickerItem::date.name)
            if (messageDate != itemNew.messageDate) changedFields.add(ChatStickerItem::messageDate.name)
            if (isEdited != itemNew.isEdited) changedFields.add(ChatStickerItem::isEdited.name)
            if (isIncoming != itemNew.isIncoming) changedFields.add(ChatStickerItem::isIncoming.name)
            if (statusDelivery != itemNew.statusDelivery) changedFields.add(ChatStickerItem::statusDelivery.name)
            if (statusPreparing != itemNew.statusPreparing) changedFields.add(ChatStickerItem::statusPreparing.name)
            if (isGroup != itemNew.isGroup) changedFields.add(ChatStickerItem::isGroup.name)
            if (stickerPackOldId != itemNew.stickerPackOldId) changedFields.add(ChatStickerItem::stickerPackOldId.name)
        }
        a.i("-> changedFields: ${changedFields.joinToString()}")
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }



    // msgInfo is expected as two parts joined by "_"; yields the first part and the whole value
    val stickerInfo: Pair<String, String>?
        get() {
            // Reads msgInfo on every access rather than caching, so it tracks later assignments to
            // msgInfo. For example, "pack_7" gives ("pack", "pack_7"), while "a_b_c" splits into
            // three parts and gives null.
            val msg = msgInfo
            val splitMsg = msg.split("_")
            return if (splitMsg.size != 2) null else splitMsg[0] to msg
        }



    companion object {
        /**
         * Both names match the ones getChangedFields emits, for example "statusPreparing" when
         * only preparation status differs.
         */
        val softUpdateFields = setOf("statusDelivery", "statusPreparing")
        /**
         * Applies the same two-part rule as stickerInfo but takes a nullable input, returning null
         * for null.
         */
        private fun parseStickerInfo(inputInfo: String?): Pair<String, String>? {
            val msg = inputInfo ?: return null
            val splitMsg = msg.split("_")
            return if (splitMsg.size != 2) null else splitMsg[0] to msg
        }

        /**
         * A null msgInfo is stored as an empty string. messageDate is formatted as hour and
         * minute. date and isEdited keep their defaults, an empty string and false.
         */
        fun fromMessageView(message: MessageView, cookieString: String, selfID: String, dateUtils: DateUtils): ChatStickerItem {
            val result = ChatStickerItem(
                msgId = message.id,
                messageText = message.messageText,
                glideUrl = LordedexImage(
                    localPath = message.fileLocalPath,
                    cloudPath = message.fileId,
                    cookie = cookieString
                ).buildGlideSource(),
                itemType = ItemType.STICKER.ordinal,
                isIncoming = message.isIncoming,
                statusDelivery = message.statusDelivery,
                statusPreparing = message.statusPreparing,
                isGroup = message.isGroup,
                msgInfo = message.msgInfo ?: "",
                stickerPackOldId = parseStickerInfo(message.msgInfo)?.first ?: "",
                messageDate = dateUtils.formatDate("HH:mm", date =  message.dateOrCurrent),
                profileId = message.msgFrom,
                replyMessageID = message.replyMessageID,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyImage = message.getReplyImage(cookieString),
                replyMessage = message.replyText,
                replyIncoming = message.getReplyIncoming(selfID)
            )
            a.i("-> selfID: $selfID\nmessage: $message\nresult: $result")
            return result
        }
    }

}
