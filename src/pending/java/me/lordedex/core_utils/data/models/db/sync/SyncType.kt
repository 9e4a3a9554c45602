/*
 * Lists the kinds of sync, which fromOrdinal maps back from stored integers.
 */
package me.lordedex.core_utils.data.models.db.sync

enum class SyncType {
    CONTACTS, SETTINGS, MY_CHANNELS, TOP_CHANNELS, CONVERSATIONS, STICKERS, GROUPS, ROOMS, MUTES;

    companion object {
        fun fromOrdinal(i: Int): SyncType {
            // An index outside 0 to 8 throws.
            return values()[i]
        }
    }


}
