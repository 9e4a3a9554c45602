/*
 * Handles the channel looked up for the view model's channel id: with no entity it exits,
 * otherwise it initialises the UI and records a visit.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import analytics.AnalyticsTracker
import kotlinx.coroutines.CoroutineScope
import logging.Logger
import me.lordedex.core.utils.data.models.db.channels.ChannelEntity

class ProcessChannelEntityLambda(
    private val entity: ChannelEntity?,
    private val viewModel: ChannelFeedViewModel
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        if (entity == null) {
            Logger.d("-> for id[${viewModel.channelId}] no channels in DB")
            viewModel.exit()
        } else {
            Logger.verbose("-> args: channel: $entity")
            // initUI runs before the analytics event, which sends the channel's category id
            // converted to text.
            viewModel.initUI(entity)
            AnalyticsTracker.trackEvent("channel_visit", entity.categoryId.toString())
        }
    }
}
