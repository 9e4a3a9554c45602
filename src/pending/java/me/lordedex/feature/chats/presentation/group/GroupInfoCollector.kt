/*
 * Hands each received group to the view model's runProcessGroup and suspends until it returns.
 */
package me.lordedex.feature.chats.presentation.group

import me.lordedex.core.utils.data.models.db.group.Group

internal class GroupInfoCollector(
    private val viewModel: GroupInfoViewModel
) {
    suspend operator fun invoke(group: Group) {
        viewModel.runProcessGroup(group = group)
    }
}
