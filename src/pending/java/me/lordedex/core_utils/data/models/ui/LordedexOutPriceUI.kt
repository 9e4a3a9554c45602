package me.lordedex.core_utils.data.models.ui

import java.io.Serializable

/**
 * Outgoing call price for a country.
 */
data class LordedexOutPriceUI(
    val country: String,
    val pricePerMinute: String,
    val creditsPerMinute: String,
    val freeMinutes: String,
    var number: String = ""
) : Serializable
