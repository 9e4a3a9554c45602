/*
 * Counterpart of the disable action: it switches chat input back on through the view model.
 */
package me.lordedex.feature.chats.presentation.chat

internal class ChatEnableInputAction(
    private val fragment: ChatFragment
) : () -> Unit {

    override fun invoke() {
        fragment.getViewModel().setInputEnabled(true)
    }
}
