/*
 * An extension on PickRecipientViewModel whose whole body calls showNotApplicableOf.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

internal fun PickRecipientViewModel.getMessageCoroutine() {
  showNotApplicableOf()
}
