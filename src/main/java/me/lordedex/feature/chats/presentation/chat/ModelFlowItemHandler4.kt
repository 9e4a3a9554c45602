/*
 * Passes each nullable ShortProfile list unchanged to the fragment's setGroupProfiles, so a null
 * emission reaches the fragment as null.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.FlowCollector
import me.lordedex.core.utils.data.models.db.profile.ShortProfile

internal class ModelFlowItemHandler4(
    private val fragment: ChatFragment,
) : FlowCollector<List<ShortProfile>?> {
    override suspend fun emit(value: List<ShortProfile>?) {
        fragment.setGroupProfiles(value)
    }
}
