/*
 * Builds and compares chat entries for location messages. fromMessageView turns a MessageView,
 * plus caller-supplied location text, cookie, own id and dates, into an immutable item. It picks
 * the preview base64 from previewBase64, then sourceFileBase64, then a value pulled from msgInfo.
 * failedToRender and getChangedFields then report whether the image has any usable source and
 * which displayed fields differ from a newer item.
 */
package me.lordedex.core.utils.data.models.adapter.chat

import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.base.DisplayableMessageChatItem
import me.lordedex.core.utils.data.models.db.message.MessageView
import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.ui.LordedexImage
import me.lordedex.core.utils.data.location.ServerLocationParser

/**
 * Chat adapter item for location messages.
 *
 * The preview image uses the persisted preview or source file base64 first and is
 * extracted from msgInfo only when both are absent.
 */
data class ChatLocationItem(
    val location: String? = null,
    val image: LordedexImage,
    override val isIncoming: Boolean = true,
    override val statusDelivery: StatusDelivery,
    override val msgId: String,
    override val itemType: ItemType = ItemType.LOCATION,
    override val date: String = "",
    override val messageDate: String = "",
    override val isGroup: Boolean = false,
    override val statusPreparing: StatusPreparing = StatusPreparing.WAITING,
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
     * The identity is the message id, so two items built for the same message share an id even
     * when their content differs.
     */
    override val id: String
        get() = msgId

    /**
     * Rendering counts as failed only when buildGlideSource returns null; which of base64, local
     * path or file id it uses is decided inside LordedexImage.
     */
    override fun failedToRender(): Boolean = image.buildGlideSource() == null
    override fun getChangedFields(itemNew: DisplayableMessageChatItem): Set<String> {
        Logger.log("-> old item: ${this} \nnew item: $itemNew")
        val fields = hashSetOf<String>()
        // If the other item is a different runtime class, the result is just "javaClass" and no
        // fields are compared.
        if (itemNew.javaClass != ChatLocationItem::class.java) {
            fields.add("javaClass")
            return fields
        } else {
            itemNew as ChatLocationItem
            // Only these nine fields are checked; an item whose only change is, for example,
            // replyMessage, isEdited or dateInMillis yields an empty set.
            if (this.location != itemNew.location) fields.add("location")
            if (this.image != itemNew.image) fields.add("image")
            if (this.isIncoming != itemNew.isIncoming) fields.add("isIncoming")
            if (this.statusDelivery != itemNew.statusDelivery) fields.add("statusDelivery")
            if (this.statusPreparing != itemNew.statusPreparing) fields.add("statusPreparing")
            if (this.itemType != itemNew.itemType) fields.add("itemType")
            if (this.date != itemNew.date) fields.add("date")
            if (this.messageDate != itemNew.messageDate) fields.add("messageDate")
            if (this.isGroup != itemNew.isGroup) fields.add("isGroup")

        }
        Logger.log("-> changedFields: ${fields.joinToString()}")
        // An empty HashSet is swapped for emptySet(); a non-empty result is returned as the
        // HashSet itself.
        return fields.takeIf { it.isNotEmpty() } ?: emptySet()
    }



    companion object {


        fun fromMessageView(
            message: MessageView,
            locationData: String,
            cookieString: String,
            selfID: String,
            formattedDate: String,
            date: String
        ): ChatLocationItem {
            // locationData fills both location and messageText, isEdited is always false here, and
            // a null isDownloaded becomes false.
            return ChatLocationItem(
                location = locationData,
                image = LordedexImage(
                    base64 = message.previewBase64 ?: message.sourceFileBase64 ?: extractPreview(
                        message.msgInfo
                    ),
                    localPath = message.fileLocalPath,
                    fileId = message.fileId,
                    cookieString = cookieString,
                    isDownloaded = message.isDownloaded ?: false
                ),
                isIncoming = message.isIncoming,
                statusDelivery = message.statusDelivery,
                itemType = ItemType.LOCATION,
                statusPreparing = message.statusPreparing,
                date = date,
                messageDate = formattedDate,
                isGroup = message.isGroup,
                msgId = message.id,
                profileId = message.msgFrom,
                messageText = locationData,
                replyMessageId = message.replyMessageId,
                replyMessageType = message.replyMessageType,
                replyAuthor = message.replyAuthorId,
                replyImage = message.getReplyImage(cookieString),
                replyMessage = message.replyText,
                replyIncoming = message.getReplyIncoming(selfID),
                isEdited = false,
                dateInMillis = message.dateOrCurrent
            ).also { Logger.log("-> locationData: $locationData\nmessage: $message\nresult: $it") }
        }

        /**
         * Extracts the preview from msgInfo: the third '*'-separated part, or the parsed
         * server location's preview otherwise. Returns null for blank input.
         */
        private fun extractPreview(value: String?): String? {
            // Null, empty or whitespace-only msgInfo returns null before any split or parse.
            if (value.isNullOrBlank()) return null
            return if ("*" in value) {
                // Index 2 is the third part. For "a*b", split gives two parts, so getOrNull
                // returns null. Any thrown error is logged and also becomes null.
                runCatching { value.split("*").getOrNull(2)?.trim() }
                    .onFailure { Logger.logError(it, "-> Filed split msgInfo") }
                    .getOrNull()
            } else {
                // Without a '*', the whole string goes to the parser, and a null parse result
                // gives a null preview.
                ServerLocationParser.parse(value)?.previewBase64
            }
        }
    }
}
