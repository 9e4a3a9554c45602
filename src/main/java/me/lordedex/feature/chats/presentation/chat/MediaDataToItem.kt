/*
 * A function object that turns each MediaData into a MediaItem by delegating to MediaItem.from.
 */
package me.lordedex.feature.chats.presentation.chat

import me.lordedex.core.utils.data.models.adapter.chat.bottom.MediaData
import media.MediaItem

internal object MediaDataToItem : (MediaData) -> MediaItem by MediaItem.Companion::from
