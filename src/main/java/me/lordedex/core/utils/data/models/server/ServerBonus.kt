package me.lordedex.core.utils.data.models.server

import com.squareup.moshi.JsonClass

/**
 * Both fields are nullable, so a missing key or a null value gives null instead of an error.
 */
@JsonClass(generateAdapter = true)
data class ServerBonus(
    val balance: Double?,
    val currencyCode: String?
)
