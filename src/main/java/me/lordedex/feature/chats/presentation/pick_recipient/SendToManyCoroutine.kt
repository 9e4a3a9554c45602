/*
 * Suspends briefly, then sends one message to one recipient and records the outcome on the item's
 * success flag.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

import kotlinx.coroutines.delay

import logging.Logger

import me.lordedex.core.utils.data.models.adapter.pick_recipient.RecipientItem
import me.lordedex.core.utils.data.models.db.message.Message

internal suspend fun PickRecipientViewModel.sendToMany(
  item: RecipientItem,
  messageToDispatch: Message,
  noteToRecipient: String?,
  messageHash: String?
) {
  // Brief pause before each dispatch.
  delay(timeMillis = 10L)

  val result = doMessagePerUser(item, messageToDispatch, noteToRecipient, messageHash)
  
  // Any non-null result from doMessagePerUser counts as success, and null counts as failure, so
  // the outcome stays on the item itself.
  if (result == null) {
    Logger.debug("-> doMessagePerUser result is null")
    item.success = false
  } else {
    Logger.debug("-> doMessagePerUser result: $result")
    item.success = true
  }
}
