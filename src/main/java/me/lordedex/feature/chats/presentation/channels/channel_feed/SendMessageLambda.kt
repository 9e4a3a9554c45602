/*
 * Addresses an outgoing message to this channel and sets the current user as sender.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.data.models.db.message.Message

val sendMessageLambda: suspend (Message, ChannelFeedViewModel) -> Unit = { message, model ->
    message.messageEntity.run {
        // The message entity is changed in place.
        msgTo = model.channelId
        chatWith = model.channelId
        msgFrom = model.chatRepository.getCurrentUserId()
    }
}
