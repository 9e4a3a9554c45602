/*
 * Builds a share intent that depends on the item type: text items use their source message, and
 * image, video, file and voice items use their attached file. The result is posted to the view
 * model's share LiveData together with the type, and a null intent becomes a localized error
 * message instead.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import android.content.Intent

import logging.Logger

import resources.R
import me.lordedex.core.utils.arch.Event
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import me.lordedex.core.utils.data.models.adapter.chat.ItemType

import model.ShareData

// Builds a share intent for the item and posts it, or shows an error when none could be built.
private class ShareMediaCoroutine(private val type: ItemType,
                          private val model: ChannelFeedViewModel,
                          private val item: DisplayableChannelItem) {

   suspend fun run() {
        val intent: Intent? = when (type) {
            ItemType.TEXT -> {
                val message = item.sourceMessage
                // A missing message throws IllegalArgumentException, so run ends without posting
                // either a share or an error.
                requireNotNull(message) { "message for $item is NULL" }
                model.getShareTextIntent(message)
            }
            ItemType.IMG,
            ItemType.VIDEO,
            ItemType.FILE,
            ItemType.VOICE -> {
                val file = item.file
                requireNotNull(file) { "file for $item is NULL" }
                model.getShareFileIntent(file)
            }
            else -> {
                // Any other type leaves the intent null, which leads to the share error below.
                Logger.warn("-> implement here for type: $type")
                null
            }
        }

        if (intent != null) {
            Logger.info("share intent: $intent")
            // postValue lets this suspend function deliver from a non-main thread.
            model.shareLiveData.postValue(Event(ShareData(intent, type)))
        } else {
            model.doError(model.resourceManager.getString(R.string.share_error))
        }
    }
}
