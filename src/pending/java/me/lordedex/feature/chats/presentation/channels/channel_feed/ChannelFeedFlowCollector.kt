package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import profile.ProfileRepository

/**
 * Each collect subscribes to the wrapped flow again and routes every value through
 * UnreadCountCollector.
 */
class ChannelFeedFlowCollector(private val flow: Flow<ProfileRepository?>) : Flow<ProfileRepository?> {

    override suspend fun collect(collector: FlowCollector<ProfileRepository?>) {
        flow.collect(UnreadCountCollector(collector))
    }
}
