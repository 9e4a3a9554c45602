/*
 * Stand-in for the Cafe Bazaar in-app billing helper (the store's "util/iab" code, which talks to
 * the Bazaar app's billing service). No Bazaar app or service exists here, so setup reports the
 * service as unavailable, the way the helper does on a device without Bazaar: nothing is ever
 * bought or owned.
 */
package bazaar

import android.app.Activity
import android.content.Context
import android.content.Intent

/** An operation's outcome: a response code and its message. */
class BazaarResult(val response: Int, val message: String) {

    fun isSuccess() = response == IabHelper.BILLING_RESPONSE_RESULT_OK

    fun isFailure() = !isSuccess()

    val isFailed: Boolean get() = isFailure()

    override fun toString() = "BazaarResult(response=$response, message=$message)"
}

/** A purchase of one product. */
class BazaarPurchaseItem(val sku: String, val token: String)

/** A product the store sells. */
class SkuItem(val sku: String, val title: String?, val price: Long, val priceCurrencyCode: String)

/** The products and purchases a query found. */
class Inventory {

    private val skus = HashMap<String, SkuItem>()
    private val purchases = HashMap<String, BazaarPurchaseItem>()

    fun getSkuDetails(sku: String): SkuItem? = skus[sku]

    fun hasPurchase(sku: String) = purchases.containsKey(sku)

    fun getPurchase(sku: String): BazaarPurchaseItem? = purchases[sku]
}

class IabHelper(private val context: Context, private val publicKey: String) {

    class IabHelperException(val result: BazaarResult) : Exception(result.message)

    interface SetupListener {
        fun onSetupFinished(result: BazaarResult)
    }

    interface QueryInventoryListener {
        fun onQueryInventoryFinished(result: BazaarResult?, inv: Inventory?)
    }

    interface ConsumeListener {
        fun onConsumeFinished(purchase: BazaarPurchaseItem?, result: BazaarResult)
    }

    interface PurchaseListener {
        fun onPurchaseFinished(result: BazaarResult, purchase: BazaarPurchaseItem?)
    }

    private val unavailable = BazaarResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.")

    fun startSetup(listener: SetupListener) = listener.onSetupFinished(unavailable)

    @Throws(IabHelperException::class)
    fun queryInventoryAsync(querySkuDetails: Boolean, moreSkus: List<String>, listener: QueryInventoryListener) {
        throw IabHelperException(unavailable)
    }

    fun consumeAsync(purchase: BazaarPurchaseItem, listener: ConsumeListener) = listener.onConsumeFinished(purchase, unavailable)

    fun launchPurchaseFlow(activity: Activity, sku: String, requestCode: Int, listener: PurchaseListener, extraData: String) =
        listener.onPurchaseFinished(unavailable, null)

    fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false

    fun dispose() = Unit

    companion object {
        const val BILLING_RESPONSE_RESULT_OK = 0
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3
    }
}
