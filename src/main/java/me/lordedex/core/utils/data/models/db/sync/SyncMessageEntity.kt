/*
 * Row in sync_requests holding a request string and a type label; a syncId of 0 lets Room generate
 * the key on insert.
 */
package me.lordedex.core.utils.data.models.db.sync

import android.annotation.SuppressLint
import androidx.room.Entity
import androidx.room.PrimaryKey

@SuppressLint("ParcelCreator")
@Entity(tableName = "sync_requests")
data class SyncMessageEntity (
    @PrimaryKey(autoGenerate = true) var syncId: Int = 0,
    var request: String? = "",
    var type: String = ""
)
