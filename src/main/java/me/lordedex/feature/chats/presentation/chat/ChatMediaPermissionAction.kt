/*
 * Permission-granted callback that launches a coroutine in the fragment's lifecycle scope and
 * calls the suspend handler with true.
 */
package me.lordedex.feature.chats.presentation.chat

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

internal class ChatMediaPermissionAction(
    private val fragment: ChatFragment,
    private val onGranted: suspend (Boolean) -> Unit
) : () -> Unit {

    override fun invoke() {
        fragment.lifecycleScope.launch {
            onGranted(true)
        }
    }
}
