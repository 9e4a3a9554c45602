/*
 * Builds a share intent for a file attachment, resolving its local path through the view model and
 * logging the entity.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import android.content.Intent
import logging.Logger
import me.lordedex.core.utils.data.models.db.message.FileEntity

suspend fun shareFileIntentLambda(model: ChannelFeedViewModel, entity: FileEntity): Intent? {
    Logger.d("-> ${entity.toString()}")
    val path = model.getShareOutLocalFilePath(entity)

    // When no local path resolves this returns null, so callers must handle the case where there
    // is nothing to share.
    return if (path != null) {
        model.shareOutUtils.createFileShareIntent(path, entity.fileType)
    } else {
        Logger.w("-> broken fileLocalPath: ${entity.fileLocalPath}")
        null
    }
}
