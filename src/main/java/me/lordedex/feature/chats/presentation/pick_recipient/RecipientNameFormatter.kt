/*
 * Formats a recipient's name through the view model's manager, using the LABELED_NAME or
 * PLAIN_NAME template depending on the showLabel flag fixed at construction.
 */
package me.lordedex.feature.chats.presentation.pick_recipient

import me.lordedex.core.utils.data.models.adapter.pick_recipient.RecipientItem


internal class RecipientNameFormatter(
  private val viewModel: PickRecipientViewModel,
  private val showLabel: Boolean
) : (RecipientItem) -> CharSequence {
  override fun invoke(item: RecipientItem): CharSequence =
    viewModel.manager().getFormattedString(if (showLabel) UiState.LABELED_NAME else UiState.PLAIN_NAME, item.name)
}
