/*
 * Reacts to contacts sync events by their state ordinal. A null event is only logged, FINISHED
 * stops listening, and ERROR shows a sync error in the search text before stopping listening.
 */
package me.lordedex.feature.chats.presentation.users

import logging.Logger
import me.lordedex.core.utils.data.models.db.sync.SyncEventEntity
import me.lordedex.core.utils.data.models.db.sync.SyncStatus
import resources.R

internal fun MultipleSelectUsersViewModel.handleSyncStatus(syncEvent: SyncEventEntity?) {
    if (syncEvent == null) {
        Logger.debug("-> received null contacts sync status")
        return
    }
    Logger.debug("-> received event: ${SyncStatus.fromOrdinal(syncEvent.state)}")
    // States other than FINISHED and ERROR are only logged.
    if (syncEvent.state == SyncStatus.FINISHED.ordinal)
       stopListening()
    if (syncEvent.state == SyncStatus.ERROR.ordinal) {
        Logger.debug("-> received error contacts sync status")
        updateSearchText(resourceManager.getString(R.string.contacts_sync_error))
         stopListening()
    }
}
