/*
 * Runs GatherAndSendCoroutine on the IO dispatcher and suspends the caller until it completes. The
 * withContext scope is passed on in place of the given coroutineScope.
 */
package me.lordedex.feature.chats.presentation.group

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.lordedex.core.utils.data.models.db.group.Group

internal class GatherAndSendLaunchCoroutine(
    private val groupName: String,
    private val description: String,
    private val viewModel: GroupInfoViewModel,
    private val group: Group
) {
    suspend operator fun invoke(coroutineScope: CoroutineScope) {
        // Anything thrown inside propagates to the caller of invoke.
        withContext(Dispatchers.IO) {
            GatherAndSendCoroutine(
                group = group,
                description = description,
                groupName = groupName,
                viewModel = viewModel
            ).invoke(this@withContext)
        }
    }
}
