/*
 * Wraps a flow of member lists so that every collect runs through a new GroupMembersFilter, and
 * callers receive the lists without the current user.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.db.profile.ShortProfile

class GroupMembersFlow(
    private val upstream: Flow<List<ShortProfile>>,
    private val model: ChatFragmentViewModel,
) : Flow<List<ShortProfile>> {
    /**
     * Nothing is filtered until collect is called, and each call builds its own filter over the
     * same upstream.
     */
    override suspend fun collect(collector: FlowCollector<List<ShortProfile>>) =
        upstream.collect(
            GroupMembersFilter(
                downstream = collector,
                model = model
            )
        )
}
