package parsing

import com.google.android.gms.maps.model.LatLng
import com.squareup.moshi.Moshi
import logging.Logger
import me.lordedex.core.utils.data.location.ServerLocation
import me.lordedex.core.utils.data.location.ServerLocationJsonAdapter

/**
 * Reads and writes the JSON content of a location message.
 */
object ServerLocationParser {

    private val adapter = ServerLocationJsonAdapter(Moshi.Builder().build())

    fun parse(content: String): LatLng? = runCatching { adapter.fromJson(content) }
        .onFailure { Logger.warn(it, "-> not a location: %s", content) }
        .getOrNull()
        ?.let { location -> LatLng(location.latitude, location.longitude) }

    fun serialize(location: ServerLocation): String = adapter.toJson(location)
}
