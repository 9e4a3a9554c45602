/*
 * Addresses an outgoing message to the current chat partner and from the current user, then hands
 * it to the repository either as an edit or as a new send.
 */
package me.lordedex.feature.chats.presentation.chat

import logging.Logger
import me.lordedex.core.utils.data.models.db.message.Message

internal class RawMessageSender(
    private val message: Message,
    private val model: ChatFragmentViewModel,
) {
    suspend fun run() {
        message.messageEntity.let { entity ->
            entity.msgTo = model.chatWithId()
            entity.chatWith = model.chatWithId()
            entity.msgFrom = model.getChatRepositoryOf().getMyId()
        }

        // The addressing fields are set before this branch, so edits carry them too. An edit
        // passes only the entity, while a new send passes the whole Message.
        if (message.messageEntity.isEditMessage) {
            Logger.d("-> edit message: \n$message")
            model.getChatRepositoryOf().editMessage(message.messageEntity)
        } else {
            Logger.d("-> updated message: \n$message")
            model.getChatRepositoryOf().sendMessage(message)
        }
    }
}
