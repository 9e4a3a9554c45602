/*
 * Feeds each sync event to handleSyncStatus, and collectLatest cancels any handling still running
 * when a newer event arrives.
 */
package me.lordedex.feature.chats.presentation.users

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collectLatest
import me.lordedex.core.utils.data.models.db.sync.SyncEventEntity

suspend fun MultipleSelectUsersViewModel.collectSyncStatus(flowParam: Flow<SyncEventEntity?>) {
    flowParam.collectLatest { syncEvent: SyncEventEntity? ->
        handleSyncStatus(syncEvent)
    }
}
