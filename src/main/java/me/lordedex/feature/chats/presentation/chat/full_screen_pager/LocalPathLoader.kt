package me.lordedex.feature.chats.presentation.chat.full_screen_pager

import me.lordedex.core.utils.data.models.db.message.FileEntity

/**
 * Loads the cached file path for the current message entity.
 *
 * Called from the caching work of [FullScreenPagerViewModel]. Returns the resolved
 * local path string.
 */
internal class LocalPathLoader(
    private val model: FullScreenPagerViewModel,
    private val entity: FileEntity,
) {
    /**
     * Suspends until the caching work for entity completes and returns its string unchanged.
     */
    suspend operator fun invoke(): String? = model.doCachingWorkAndGetLocalPath(entity)
}
