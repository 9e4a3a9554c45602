/*
 * Function object that forwards each call to the view model's confirmSelection.
 */
package me.lordedex.feature.chats.presentation.users

class ConfirmSelectionAction(
    private val model: MultipleSelectUsersViewModel
) : () -> Unit {

    override fun invoke() {
        model.confirmSelection()
    }
}
