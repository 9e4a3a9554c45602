/*
 * Builds the chat-list row for a location message from a stored MessageView and works out which of
 * its display properties differ from a newer row for the same message. fromMessageView turns the
 * message, plus an optional pair of location text and encoded image, into an item whose
 * LordedexImage supplies the preview. getChangedFields compares the row with a replacement and
 * returns the names of the properties that differ. copy produces an independent item for later
 * comparison, and getSoftUpdateField exposes the field names kept in softUpdateFields.
 */
package me.lordedex.core_utils.data.models.adapter.chat

import app.common.utils.BundleFormatter
import app.common.utils.DateUtils
import me.lordedex.core_utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core_utils.data.models.db.message.MessageView
import me.lordedex.core_utils.data.models.db.message.StatusDelivery
import me.lordedex.core_utils.data.models.db.message.StatusPreparing
import me.lordedex.core_utils.data.models.ui.LordedexImage
import q.a.a

/**
 * Both location and messageText come from the first element of the location pair when built by
 * fromMessageView; image carries the preview.
 */
class ChatLocationItem(
    var location: String? = null,
    var image: LordedexImage,
    override var isIncoming: Boolean = true,
    override var statusDelivery: Int = 0,
    override var msgId: String?,
    override var itemType: Int = ItemType.LOCATION.ordinal,
    override var date: String = "",
    override var messageDate: String = "",
    override var isGroup: Boolean = false,
    override var statusPreparing: Int = StatusPreparing.WAITING.ordinal,
    override var profileId: String? = null,
    override val messageText: String?,
    override val replyMessageID: String?,
    override val replyMessageType: Int,
    override val replyAuthor: String?,
    override val replyImage: Any?,
    override var replyMessage: String?,
    override val replyIncoming: Boolean,
    override var isEdited: Boolean,
): DisplayableMessageChatItem {


    /**
     * Rendering counts as failed when the image can produce no Glide source at all.
     */
    override fun failedToRender(): Boolean = image.buildGlideSource() == null



    companion object {
        /**
         * Holds a property name, not a value, so that it matches the names getChangedFields builds
         * from property references.
         */
        val softUpdateFields = setOf("statusDelivery")
        /**
         * With locationData present, its first value becomes the location text and its second the
         * image's base64. With it null, both texts are null and base64 falls back to
         * message.msgInfo. A null isDownloaded is read as false. messageDate is the hour and
         * minute, for example "14:05". date keeps its empty default and isEdited is always false.
         */
        fun fromMessageView(message: MessageView,
                            locationData: Pair<String, String>?,
                            cookieString: String,
                            selfID: String,
                            dateUtils: DateUtils): ChatLocationItem {
            val result =  ChatLocationItem(
                locationData?.first,
                messageText = locationData?.first,
                isIncoming = message.isIncoming,
                statusDelivery = message.statusDelivery,
                itemType = ItemType.LOCATION.ordinal,
                isGroup = message.isGroup,
                msgId = message.id,
                image = LordedexImage(
                    base64 = locationData?.second ?: message.msgInfo,
                    localPath = message.fileLocalPath,
                    cloudPath = message.fileId,
                    cookie = cookieString,
                    isDownloaded = message.isDownloaded ?: false
                ),
                statusPreparing = message.statusPreparing,
                messageDate = dateUtils.formatDate("HH:mm", date =  message.dateOrCurrent),
                profileId = message.msgFrom,
                replyMessageID = message.replyMessageID,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyImage = message.getReplyImage(cookieString),
                replyMessage = message.replyText,
                replyIncoming = message.getReplyIncoming(selfID),
                isEdited = false
            )
            a.i("-> msgId: ${result.msgId}")
            return result
        }
    }

    /**
     * Logged by getChangedFields, so it shows statusDelivery and itemType as enum entries instead
     * of raw ordinals, and passes location and image text through BundleFormatter.
     */
    override fun toString(): String {
        return "LocationMessageItem(location=${location?.let{ BundleFormatter.format(it)}}, " +
                "image=${BundleFormatter.format(image.toString())}, " +
                "isIncoming=$isIncoming, " +
                "statusDelivery=${StatusDelivery.fromOrdinal(statusDelivery)}, " +
                "msgId=$msgId, " +
                "itemType=${ItemType.fromOrdinal(itemType)}, " +
                "date='$date', " +
                "isGroup=$isGroup, " +
                "preparing=${statusPreparing})"
    }

    /**
     * Creates a new item with every constructor value passed through, so later changes to this
     * item's var properties do not reach the copy. The image and replyImage objects themselves are
     * shared by reference.
     */
    override fun copy(): DisplayableMessageChatItem = ChatLocationItem(
        location = location,
        image = image,
        isIncoming = isIncoming,
        statusDelivery = statusDelivery,
        msgId = msgId,
        itemType = itemType,
        date = date,
        messageDate = messageDate,
        isGroup = isGroup,
        statusPreparing = statusPreparing,
        profileId = profileId,
        messageText = messageText,
        replyMessageID = replyMessageID,
        replyMessageType = replyMessageType,
        replyAuthor = replyAuthor,
        replyImage = replyImage,
        replyMessage = replyMessage,
        replyIncoming = replyIncoming,
        isEdited = isEdited
    )

    override fun getSoftUpdateField(): Set<String> = softUpdateFields

    /**
     * A different concrete class short-circuits to the single marker "javaClass". Otherwise each
     * compared property adds its own name. For example, an old statusDelivery of 0 against a new
     * one of 1, with nothing else changed, yields {"statusDelivery"}.
     */
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        a.i("-> old item: $this \nnew item: $itemNew")
        val changedFields = hashSetOf<String>()
        // Compares exact runtime classes, so a subclass of ChatLocationItem also counts as a
        // different type.
        if (ChatLocationItem::class.java != itemNew.javaClass) {
            changedFields.add("javaClass")
            return changedFields
        }
        else {
            // The class check above guarantees this cast succeeds and smart-casts itemNew for the
            // comparisons below.
            itemNew as ChatLocationItem
            if (location != itemNew.location) changedFields.add(ChatLocationItem::location.name)
            // This relies on LordedexImage equality, so two images count as unchanged only if that
            // equality says so.
            if (image != itemNew.image) changedFields.add(ChatLocationItem::image.name)
            if (isIncoming != itemNew.isIncoming) changedFields.add(ChatLocationItem::isIncoming.name)
            if (statusDelivery != itemNew.statusDelivery) changedFields.add(ChatLocationItem::statusDelivery.name)
            if (statusPreparing != itemNew.statusPreparing) changedFields.add(ChatLocationItem::statusPreparing.name)
            if (itemType != itemNew.itemType) changedFields.add(ChatLocationItem::itemType.name)
            if (date != itemNew.date) changedFields.add(ChatLocationItem::date.name)
            if (messageDate != itemNew.messageDate) changedFields.add(ChatLocationItem::messageDate.name)
            if (isGroup != itemNew.isGroup) changedFields.add(ChatLocationItem::isGroup.name)
        }
        a.i("-> changedFields: ${changedFields.joinToString()}")
        // An unchanged item returns the shared empty set rather than the mutable HashSet.
        return if (changedFields.isEmpty()) emptySet() else changedFields
    }
}
