/*
 * Adapts showError into a (String) -> Unit, so each text change is sent on as the error text.
 */
package me.lordedex.feature.chats.presentation.group

class TextChangeCallback(
    private val viewModel: GroupInfoViewModel,
) : (String) -> Unit {

    override fun invoke(text: String) {
        onTextChanged(text)
    }

    fun onTextChanged(text: String) {
        viewModel.showError(text = text)
    }
}
