/*
 * Builds a sticker list item from a stored message. It reads id, dates and statuses from the
 * message entity, builds the image source, and derives a numeric stable id. The returned item
 * keeps a link back to the message.
 */
@file:JvmName("ChannelStickerItemKt")

package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.adapter.chat.ItemType
import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.ui.LordedexImage

fun Message.toSticker(
    dateString: String,
    cookieString: String,
    fileId: String = "",
    fileLocalPath: String?
): DisplayableChannelItem {

    val messageEntity = this.messageEntity

    val messageId = this.messageEntity.msgId
    // The file id, cookie and local path all go into the image source that the item later compares
    // in areContentsTheSame.
    val localGifUri: Any? = LordedexImage(fileId = fileId, cookieString = cookieString, localPath = fileLocalPath).buildGlideSource()

    val itemType = ItemType.STICKER.ordinal
    val statusDelivery = messageEntity.statusDelivery
    val dateTS = messageEntity.date
    val statusPreparing = messageEntity.statusPreparing

    // With no sticker info, the pack id falls back to an empty string.
    val stickerPackOldId = messageEntity.getStickerInfo()?.second ?: ""
    // Numeric part of the message id, or its hash when it is not a number
    val stickerMessageId = messageEntity.msgId.replace("msgId", "").toLongOrNull() ?: messageEntity.msgId.hashCode().toLong()

    // The text is empty, counts stay at -1 and the like state stays NONE until set later; for
    // example msgId "msgId42" gives stableId 42.
    return ChannelStickerItem(
        stableId = stickerMessageId,
        message = "",
        messageId = messageId,
        itemType = itemType,
        dateTS = dateTS,
        dateString = dateString,
        statusPreparing = statusPreparing,
        statusDelivery = statusDelivery,
        glideUrl = localGifUri,
        stickerPackOldId = stickerPackOldId,
        sourceMessage = this
    )
}
