/*
 * A no-argument callback that tells the view model to open contacts.
 */
package me.lordedex.feature.chats.presentation.chat

internal class ChatContactsAction(
    private val fragment: ChatFragment
) : () -> Unit {

    override fun invoke() {
        fragment.getViewModel().openContacts()
    }
}
