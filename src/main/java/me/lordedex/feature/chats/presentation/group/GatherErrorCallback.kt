/*
 * Function object that forwards an error message to the view model's showError.
 */
package me.lordedex.feature.chats.presentation.group

internal class GatherErrorCallback(
    private val viewModel: GroupInfoViewModel
) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        viewModel.showError(errorMessage)
    }
}
