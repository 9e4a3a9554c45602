/*
 * Converts a Message into a service channel item, taking the display text, date string and
 * timestamp from the caller. itemType comes from messageType through fromMessageType, and
 * messageEntity.msgId supplies both messageId and the input to doStableId.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.db.message.Message
import me.lordedex.core.utils.data.models.db.message.MessageType

/** Создание ChannelServiceMessagesItem */
fun Message.toMessageServiceItem(
    messageType: MessageType,
    dateString: String,
    message: String,
    dateTS: Long
): DisplayableChannelItem {
    return ChannelServiceMessagesItem(
        stableId = DisplayableChannelItem.doStableId(messageEntity.msgId),
        message = message,
        messageId = messageEntity.msgId,
        itemType = DisplayableChannelItem.fromMessageType(messageType),
        dateString = dateString,
        dateTS = dateTS,
        sourceMessage = this
    )
}
