/*
 * Collects nullable ShortProfile lists and passes each value, null included, through
 * ModelFlowItemHandler4 to the fragment; collectLatest cancels an unfinished forward once a newer
 * list arrives.
 */
package me.lordedex.feature.chats.presentation.chat

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.db.profile.ShortProfile

internal class ModelFlowCollector4(
    private val flow: Flow<List<ShortProfile>?>,
    private val fragment: ChatFragment,
) {
    suspend fun collectFlow() {
        val itemHandler = ModelFlowItemHandler4(fragment)
        flow.collectLatest { itemHandler.emit(it) }
    }
}
