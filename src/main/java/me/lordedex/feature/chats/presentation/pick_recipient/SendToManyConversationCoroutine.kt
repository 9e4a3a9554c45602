/*
 * Emits a display state carrying the optional note, then opens the chat of the first checked
 * recipient.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

import logging.Logger
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientViewModel.Effect
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientViewModel.ViewState

internal fun PickRecipientViewModel.sendToManyConversation(noteToRecipient: String?) {
  emitStateOf(ViewState.DisplayMessageOrError(noteToRecipient))
  // Opens the conversation of the first checked recipient.
  val conversationId = getCheckedRecipientsOf(this).first().conversationId
  
  // When that recipient has no conversation id, the warning is logged and the screen gets Close
  // instead of OpenChat.
  if (conversationId == null) {
    Logger.warn("conversationId is null")
    emitEffect(Effect.Close)
  } else {
    emitEffect(Effect.OpenChat(conversationId))
  }
}
