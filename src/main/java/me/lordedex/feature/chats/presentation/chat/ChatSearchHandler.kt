/*
 * Forwards the search show flag to the fragment's processSearch unchanged.
 */
package me.lordedex.feature.chats.presentation.chat

internal class ChatSearchHandler(
    private val fragment: ChatFragment
) : (Boolean) -> Unit {

    override fun invoke(show: Boolean) {
        handleSearch(show)
    }

    private fun handleSearch(show: Boolean) {
        fragment.processSearch(show)
    }
}
