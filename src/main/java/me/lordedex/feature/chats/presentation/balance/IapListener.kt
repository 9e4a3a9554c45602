package me.lordedex.feature.chats.presentation.balance

import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails

/**
 * What InAppBilling reports from Play Billing.
 */
interface IapListener {

    fun onPurchasesQueried(purchases: List<Purchase>?)

    fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?)

    fun onSkuDetailsLoaded(skuDetails: List<SkuDetails>)

    fun onPurchaseConsumed(result: BillingResult, purchaseToken: String)
}
