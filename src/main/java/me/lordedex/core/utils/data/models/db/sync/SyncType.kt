/*
 * Sync categories stored by ordinal, so reordering the constants changes what stored rows mean;
 * fromOrdinal(2) returns MY_CHANNELS.
 */
package me.lordedex.core.utils.data.models.db.sync

enum class SyncType {
    CONTACTS,
    SETTINGS,
    MY_CHANNELS,
    TOP_CHANNELS,
    CONVERSATIONS,
    STICKERS,
    GROUPS,
    ROOMS,
    MUTES;

    companion object {
        fun fromOrdinal(position: Int): SyncType = values()[position]
    }
}
