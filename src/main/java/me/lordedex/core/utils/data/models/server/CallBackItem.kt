/*
 * Mutable price and quantity pair, both required with no defaults.
 */
package me.lordedex.core.utils.data.models.server

data class CallBackItem (


    var price:Double,
    var quantity:Double

        )
