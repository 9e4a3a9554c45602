package me.lordedex.feature.chats.presentation.channels.channel_feed

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** Reports a granted record-voice permission from the lifecycle scope of [ChannelFeedFragment]. */
class RecordVoicePermissionHandler(
    private val fragment: ChannelFeedFragment,
    private val onPermission: suspend (Boolean) -> Unit,
) : () -> Unit {
    override fun invoke() {
        // Fragment lifecycleScope cancels the suspend callback if the fragment is destroyed first.
        fragment.lifecycleScope.launch {
            // Always passes true; a denial is never reported from here.
            onPermission(true)
        }
    }
}
