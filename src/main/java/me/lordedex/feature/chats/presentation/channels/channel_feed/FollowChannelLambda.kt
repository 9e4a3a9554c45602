/*
 * Asks the channel repository to follow the view model's current channel, then records the outcome
 * on the main thread.
 */
package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger

class FollowChannelLambda(private val viewModel: ChannelFeedViewModel) : suspend (CoroutineScope) -> Unit {

    override suspend operator fun invoke(scope: CoroutineScope) {

        val channelRepository = viewModel.channelRepository
        Logger.info("-> followChannel: ${viewModel.channelId}")
        val following = channelRepository.followChannel(viewModel.channelId)
        // On a false result the view state is pushed again before the following state is updated,
        // and following stays false.
        if (!following) {
            Logger.info("-> followChannel is failed")
            viewModel.sendViewState()
        }
        // setFollowingState runs on Dispatchers.Main whatever the outcome, so it receives either
        // true or false.
        withContext(Dispatchers.Main) {

            viewModel.setFollowingState(following)
        }
    }
}
