/*
 * Holds an address, an optional adress, coordinates and an optional preview string, which Moshi
 * converts to and from JSON.
 */
package me.lordedex.core.utils.data.location

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ServerLocation(
    val address: String,
    var adress: String? = null,
    val longitude: Double,
    val latitude: Double,
    var previewBase64: String? = null
)
