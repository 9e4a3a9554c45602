package me.lordedex.core.utils.data.location

import com.squareup.moshi.Moshi

/**
 * Reads the location a location message carries in its msgInfo.
 */
object ServerLocationParser {

    private val adapter = ServerLocationJsonAdapter(Moshi.Builder().build())

    /**
     * Null for a null, empty or malformed msgInfo.
     */
    fun parse(json: String?): ServerLocation? {
        if (json.isNullOrEmpty()) return null
        return runCatching { adapter.fromJson(json) }.getOrNull()
    }
}
