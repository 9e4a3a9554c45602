/*
 * Function object that passes an error message unchanged to the view model's showError.
 */
package me.lordedex.feature.chats.presentation.group

internal class GatherRetryCallback(
    private val viewModel: GroupInfoViewModel
) : (String) -> Unit {
    override fun invoke(errorMessage: String) {
        viewModel.showError(errorMessage)
    }
}
