package me.lordedex.feature.chats.presentation.pick_recipient

internal fun PickRecipientViewModel.sendToSingle(
  singleUserRecipientId: String
) {
  // Clears the progress indicator before navigating to the chat.
  emitStateOf(ViewState.ToggleProgress(isBusy = false))
  emitEffect(Effect.OpenChat(singleUserRecipientId))
}
