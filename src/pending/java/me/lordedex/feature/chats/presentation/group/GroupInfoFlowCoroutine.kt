/*
 * Collects a stream of groups and processes each one through a new GroupInfoCollector.
 * collectLatest cancels unfinished processing when a newer group arrives.
 */
package me.lordedex.feature.chats.presentation.group

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.db.group.Group

internal class GroupInfoFlowCoroutine(
    private val flow: Flow<Group>,
    private val viewModel: GroupInfoViewModel
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        flow.collectLatest { group -> GroupInfoCollector(viewModel).invoke(group) }
    }
}
