/*
 * Maps between Room column values and app types. Enums are stored as their ordinal Int, string
 * lists as JSON array text through one shared Moshi adapter, and String columns can be read as
 * CharSequence. The enum and list conversions come in to/from pairs that must stay exact inverses,
 * or stored rows read back differently.
 */
package me.lordedex.core.utils.data.models.db

import androidx.room.TypeConverter

import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import me.lordedex.core.utils.data.models.db.message.StatusDelivery
import me.lordedex.core.utils.data.models.db.message.StatusPreparing
import me.lordedex.core.utils.data.models.db.sync.SyncType
import me.lordedex.core.utils.ui.dialog.mute.MuteOption

class Converters {
    /**
     * Built once per Converters instance. The parameterized List<String> type keeps the element
     * type, which a plain List class would lose to erasure.
     */
    private val adapter = Moshi.Builder().build().adapter<List<String>>(
            Types.newParameterizedType(List::class.java, String::class.java)
    )

    @TypeConverter
    fun toSyncType(value: Int): SyncType {
        // Decodes by ordinal, so reordering or inserting SyncType constants changes what stored
        // rows mean; for example, a stored 2 becomes the third constant. An Int outside 0 until
        // values().size throws.
        return SyncType.values()[value]
    }

    @TypeConverter
    fun fromSyncType(value: SyncType): Int {
        return value.ordinal
    }

    @TypeConverter
    fun fromStatusPreparing(value: StatusPreparing): Int {
        return value.ordinal
    }

    @TypeConverter
    fun fromStatusDelivery(value: StatusDelivery): Int {
        return value.ordinal
    }

    @TypeConverter
    fun toStatusPreparing(value: Int): StatusPreparing {
        // Unlike SyncType and MuteOption, decoding here is left to the enum's own fromOrdinal.
        return StatusPreparing.fromOrdinal(value)
    }

    @TypeConverter
    fun toStatusDelivery(value: Int): StatusDelivery {
        return StatusDelivery.fromOrdinal(value)
    }

    @TypeConverter
    fun fromMute(value: MuteOption): Int {
        return value.ordinal
    }

    @TypeConverter
    fun toMute(value: Int): MuteOption {
        return MuteOption.values()[value]
    }

    @TypeConverter
    fun fromString(value: String?): ArrayList<String>? {
        // A null column stays null rather than becoming an empty list; text ["a","b"] becomes a
        // two-element list.
        return if (value == null) {
            null
        } else adapter.fromJson(value) as ArrayList<String>
    }

    @TypeConverter
    fun fromArrayList(list: java.util.ArrayList<String>): String {
        // An empty list is written as [] rather than null, so it reads back as an empty list.
        return adapter.toJson(list)
    }

    @TypeConverter
    fun toCharSequence(value: String): CharSequence {
        return value
    }
}
