/*
 * Holds a mutable list of strings named froms and serializes itself to JSON with a Moshi instance
 * built anew on every toJson call.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class InstMessageRequestStatusList (
        var froms: List<String>
) {
        fun toJson(): String {
                val moshi: Moshi = Moshi.Builder().build()
                return moshi.adapter(InstMessageRequestStatusList::class.java).toJson(this)
        }
}
