/*
 * Models a JSON object with three required fields, status, country and countryCode, and eleven
 * optional string fields that default to null when absent.
 */
package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class IpInfoResult(
    val status: String,
    val country: String,
    val countryCode: String,
    val region: String? = null,
    val regionName: String? = null,
    val city: String? = null,
    val zip: String? = null,
    val lat: String? = null,
    val lon: String? = null,
    val timezone: String? = null,
    val isp: String? = null,
    val org: String? = null,
    val `as`: String? = null,
    val query: String? = null
)
