package me.lordedex.feature.chats.presentation.channels.channel_feed

import kotlinx.coroutines.flow.FlowCollector
import profile.ProfileRepository

internal class ChannelEventHandler(
	private val fragment: ChannelFeedFragment,
) : FlowCollector<ProfileRepository> {
	/**
	 * Every emitted value reaches the fragment, including repeats of the same instance.
	 */
	override suspend fun emit(value: ProfileRepository) {
		ChannelFeedFragment.updateScrollFab(fragment, value)
	}
}
