/*
 * Passes each scroll state from the scroll package straight to the fragment's
 * processSmoothScrollPosition.
 */
package me.lordedex.feature.chats.presentation.chat

import scroll.ScrollState as Scroll

internal class ChatScrollHandler(
    private val fragment: ChatFragment
) : (Scroll) -> Unit {

    override fun invoke(scroll: Scroll) {
        handleScroll(scroll)
    }

    private fun handleScroll(scroll: Scroll) {
        fragment.processSmoothScrollPosition(scroll)
    }
}
