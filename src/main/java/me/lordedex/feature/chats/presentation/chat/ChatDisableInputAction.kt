/*
 * A no-argument callback that turns chat input off through the view model.
 */
package me.lordedex.feature.chats.presentation.chat

internal class ChatDisableInputAction(
    private val fragment: ChatFragment
) : () -> Unit {

    override fun invoke() {
        fragment.getViewModel().setInputEnabled(false)
    }
}
