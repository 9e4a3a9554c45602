/*
 * Holds a join-channel notification's required name and parses one from a JSON string.
 */
package me.lordedex.core.utils.data.models.server.engine

import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

@JsonClass(generateAdapter = true)
data class JoinChannelNotify(val name: String) {

    override fun toString(): String {
        return "JoinChannelNotify(name='$name')"
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String): JoinChannelNotify? {
            // Builds a new Moshi on each call, which resolves the generated adapter, so a missing
            // or null name throws.
            val moshi = Moshi.Builder().build()
            val jsonAdapter = moshi.adapter(JoinChannelNotify::class.java)
            return jsonAdapter.fromJson(json)
        }
    }
}
