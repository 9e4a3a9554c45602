/*
 * A mutable purchase record: the token defaults to empty, while payload and sku may be null.
 */
package me.lordedex.core.utils.data.models.ui

data class LordedexPurchase(
        var purchaseToken: String = "",
        var developerPayload: String? = null,
        var sku: String? = null
)
