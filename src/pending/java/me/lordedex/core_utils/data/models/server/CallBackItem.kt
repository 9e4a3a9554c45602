/*
 * Mutable price and quantity pair, both held as Double values.
 */
package me.lordedex.core_utils.data.models.server

data class CallBackItem(
    var price: Double,
    var quantity: Double
)
