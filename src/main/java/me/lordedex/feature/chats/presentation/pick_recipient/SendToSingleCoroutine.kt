/*
 * Handles a single recipient by hiding the progress indicator first, then opening the chat that
 * uses the recipient id as its conversation id.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientViewModel.Effect
import me.lordedex.feature.chats.presentation.pick_recipient.PickRecipientViewModel.ViewState

internal fun PickRecipientViewModel.sendToSingle(
  singleUserRecipientId: String
) {
  emitStateOf(ViewState.ToggleProgress(isShown = false))
  emitEffect(Effect.OpenChat(singleUserRecipientId))
}
