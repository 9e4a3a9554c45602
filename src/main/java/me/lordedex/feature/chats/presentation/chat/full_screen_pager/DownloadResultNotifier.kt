package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import kotlin.jvm.internal.Ref

/**
 * Forwards the captured download result flag to [callback].
 *
 * Called from the media download in [FullScreenPagerViewModel]; [callback] surfaces
 * the result to the UI layer.
 */
internal class DownloadResultNotifier(
    private val callback: (Boolean) -> Unit,
    private val repository: Ref.BooleanRef,
) {
    suspend operator fun invoke() {
        // The ref is read when invoked, not when constructed, so later writes are seen.
        callback(repository.element)
    }
}
