/*
 * Holds a BigDecimal balance together with a currency code string.
 */
package me.lordedex.core_utils.data.models.server

import java.math.BigDecimal

data class ServerUserBalance(
    val balance: BigDecimal,
    val currencyCode: String
)
