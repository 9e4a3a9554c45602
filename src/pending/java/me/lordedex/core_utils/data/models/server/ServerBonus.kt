/*
 * Holds a balance amount and its currency code, and either one may be null.
 */
package me.lordedex.core_utils.data.models.server

data class ServerBonus(
    val balance: Double?,
    val currencyCode: String?
)
