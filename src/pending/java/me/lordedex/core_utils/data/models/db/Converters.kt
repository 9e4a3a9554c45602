/*
 * Converts stored column values to in-memory values and back: a string list is serialized to one
 * string and parsed again, and enum values are stored as their ordinal.
 */
package me.lordedex.core_utils.data.models.db

import h.g.c.a0.a
import h.g.c.f_2
import l.a.j.i1.c.f.b
import me.lordedex.core_utils.data.models.db.sync.SyncType

class Converters {

    fun fromArrayList(list: ArrayList<String>): String {
        val gson = f_2()
        return gson.r(list)
    }

    fun fromString(value: String?): ArrayList<String> {
        val listType = object : a<ArrayList<String>>() {}.type
        return f_2().j(value, listType)
    }

    fun fromMute(value: b): Int = value.ordinal

    /**
     * An int maps back by indexing values(), so reordering constants changes what stored rows
     * mean, and an out-of-range int throws.
     */
    fun toMute(mute: Int): b = b.values()[mute]

    fun fromSyncType(value: SyncType): Int {
        return value.ordinal
    }

    fun toSyncType(type : Int) : SyncType = SyncType.values()[type]

}
