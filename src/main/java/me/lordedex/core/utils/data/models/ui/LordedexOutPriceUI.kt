/*
 * Holds one country's call rates as display strings; number is mutable and starts empty.
 */
package me.lordedex.core.utils.data.models.ui

import java.io.Serializable

data class LordedexOutPriceUI(
        val country: String,
        val pricePerMinute: String,
        val creditsPerMinute: String,
        val freeMinutes: String,
        var number: String = "",
) : Serializable
