/*
 * Decides whether a native ad goes into the gap between two adjacent feed items, using a counter
 * that the caller owns and passes in on every call.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import me.lordedex.core.utils.data.models.adapter.channels.ChannelMessagesAdItem
import me.lordedex.core.utils.data.models.adapter.channels.DisplayableChannelItem
import kotlin.jvm.internal.Ref
import utils.MessageKeys

suspend fun insertAdLambda(prev: DisplayableChannelItem?, next: DisplayableChannelItem?, messageIndex: Ref.IntRef, model: ChannelFeedViewModel): DisplayableChannelItem? {
    // When there are no neighbours there is no gap, so the counter is left unchanged.
    if (prev == null && next == null) return null

    // The counter is raised before the test, so the first gap is 1 and the fifth gap is 5.
    messageIndex.element = messageIndex.element + 1
    // An ad goes into every fifth gap, and at the end of a list shorter than that
    return if (messageIndex.element % 5 == 0 || (next == null && messageIndex.element < 5)) {
        // The ad takes the previous item's time, else the next item's time, else 0.
        val firstTS = prev?.dateTS ?: next?.dateTS ?: 0L
        // If the pool has no ad left this returns null, but the counter has still advanced.
        model.nativeAdPool.nextAd()?.let { curAd ->
            ChannelMessagesAdItem(dateTS = firstTS, itemId = MessageKeys.newId(), nativeAd = curAd, adIndex = messageIndex.element)
        }
    } else null
}
