/*
 * Mutable holder for a purchase token with an optional developer payload and sku.
 */
package me.lordedex.core_utils.data.models.ui

data class LordedexPurchase(
    var purchaseToken: String = "",
    var developerPayload: String? = null,
    var sku: String? = null
)
