/*
 * Wraps a Message into an unknown-type channel item: messageEntity.msgId feeds both messageId and
 * doStableId, the Message becomes sourceMessage, and the other fields keep their defaults.
 */
package me.lordedex.core.utils.data.models.adapter.channels

import me.lordedex.core.utils.data.models.db.message.Message

/** Создание ChannelMessagesUnknownItem */
fun Message.toUnknownItem(dateString: String, dateTS: Long): DisplayableChannelItem {
    return ChannelMessagesUnknownItem(
        stableId = DisplayableChannelItem.doStableId(messageEntity.msgId),
        messageId = messageEntity.msgId,
        dateString = dateString,
        dateTS = dateTS,
        sourceMessage = this
    )
}
