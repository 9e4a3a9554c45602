/*
 * A no-argument callback that asks the fragment's view model to cancel contact selection.
 */
package me.lordedex.feature.chats.presentation.chat

internal class ChatContactCancelAction(
    private val fragment: ChatFragment
) : () -> Unit {

    override fun invoke() {
        fragment.getViewModel().cancelContactSelection()
    }
}
