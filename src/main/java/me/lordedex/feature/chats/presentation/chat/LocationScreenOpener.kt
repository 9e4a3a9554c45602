/*
 * Looks up the stored message behind a location item and, when its msgInfo has text, asks the view
 * model on the main dispatcher to open the location screen with it.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import me.lordedex.core.utils.data.models.adapter.chat.ChatLocationItem

internal class LocationScreenOpener(
    private val item: ChatLocationItem,
    private val model: ChatFragmentViewModel,
) {
    suspend fun run() {
        val id = model.chatRepository.getMessage(item.msgId)?.messageEntity?.msgInfo

        // A missing message, a missing entity or a blank msgInfo all end here: the chat id is
        // reset and no action is sent.
        if (id.isNullOrBlank()) {
            Logger.w("-> Open location screen failed, msgInfo is empty or null")
            model.setCurrentChatId()
            return
        }

        // The location screen is always opened from the main dispatcher.
        withContext(Dispatchers.Main) {
            // The first argument of OpenLocation is passed as null, and msgInfo goes in as the
            // second.
            model.sendAction(
                ChatFragmentViewModel.UiAction.OpenLocation(null, id)
            )
        }
    }
}
