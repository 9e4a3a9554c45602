package me.lordedex.feature.chats.presentation.balance

import bazaar.BazaarPurchaseItem
import bazaar.BazaarResult
import bazaar.SkuItem

/**
 * What InAppBazaarBilling reports from the Bazaar store.
 */
interface BazaarIapListener {

    fun onLoadingChanged(loading: Boolean)

    fun onError(message: String)

    fun onPurchaseResult(result: BazaarResult, purchase: BazaarPurchaseItem?, products: List<SkuItem>)

    fun onProductsLoaded(products: List<SkuItem>)
}
