/*
 * Routes a call destination string from the caller to the fragment's processNavigateToCall without
 * changing it.
 */
package me.lordedex.feature.chats.presentation.chat

internal class ChatNavigateToCallHandler(
    private val fragment: ChatFragment
) : (String) -> Unit {

    override fun invoke(destination: String) {
        handleNavigateToCall(destination)
    }

    private fun handleNavigateToCall(destination: String) {
        fragment.processNavigateToCall(destination)
    }
}
