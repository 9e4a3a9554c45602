/*
 * Converts a stored channel Message into a ChannelContactItem for the channel list, parsing the
 * contact from the message's msgInfo and copying counters, file, statuses and the source message
 * across.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.adapter.contacts.ContactModel
import me.lordedex.core.utils.data.models.db.message.MessageType

fun me.lordedex.core.utils.data.models.db.message.Message.toChannelContactItem(
    dateString: String,
    msgType: MessageType
): DisplayableChannelItem {
    val messageData = this.messageEntity

    // The contact is rebuilt from the raw msgInfo on every call, while the caller supplies the
    // display date and the message type that decides itemType.
    val contactModel = ContactModel.fromMsgInfo(messageData.msgInfo)

    return ChannelContactItem(
        stableId = DisplayableChannelItem.doStableId(messageData.msgId),
        contactModel = contactModel,
        messageId = messageData.msgId,
        itemType = DisplayableChannelItem.fromMessageType(msgType),
        dateTS = messageData.date,
        tags = "",
        dateString = dateString,
        likesCount = messageData.likes.toInt(),
        commentsCount = messageData.views.toInt(),
        file = this.fileEntity,
        statusPreparing = messageData.statusPreparing,
        likeState = messageData.likeState,
        statusDelivery = messageData.statusDelivery,
        sourceMessage = this
    )
}
